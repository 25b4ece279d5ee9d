/*
 * Chooses one localized string from data that is either a plain string, returned as is, or a JSON
 * object keyed by language. The preferred key wins, then each fallback in array order, then the
 * first key the object yields. Any other data type, an empty object or a JSONException gives null.
 */
package util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language {

    public static String languageValue(String langKey, JSONArray langKeyFallbacks, Object data){
        try {
            if ( data instanceof String) {
                return (String)data;
            }

            if ( !(data instanceof JSONObject)) return null;

            JSONObject langData = (JSONObject)data;

            // A null langKey goes straight to the fallbacks.
            if (langKey != null && langData.optString(langKey, null) != null) {
                return langData.getString(langKey);
            }

            for (int i = 0; i < langKeyFallbacks.length(); i++){
                if (langData.optString(langKeyFallbacks.getString(i), null) != null) {
                    return langData.getString(langKeyFallbacks.getString(i));
                }
            }

            // No preferred or fallback language present: use the first available entry
            Iterator<String> keys = langData.keys();
            if (keys.hasNext()) {
                return langData.optString(keys.next(), null);
            }

            return null;

        } catch (JSONException ignored) {
            return null;
        }
    }

}
