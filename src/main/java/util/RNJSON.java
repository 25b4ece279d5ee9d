/*
 * Converts between React Native bridge containers and org.json objects in both directions,
 * recursing into nested maps and arrays through calls between the paired methods.
 * readableMapToJson and readableArrayToJson build JSON from incoming ReadableMap and ReadableArray
 * data, while jsonToWritableMap and jsonArrayToWritableArray build WritableNativeMap and
 * WritableNativeArray values to hand back. A JSONException on one entry drops only that entry. On
 * null or empty input the JSON direction returns an empty object or array, while the writable
 * direction returns null.
 */
package util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNJSON {

    /**
     * Each key is copied by its bridge type, with every number read as a double; a NaN or infinite
     * number makes put throw, so that key is simply omitted.
     */
    public static JSONObject readableMapToJson(ReadableMap readableMap) {
        if (readableMap == null) {
            return new JSONObject();
        }

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();

        if (!iterator.hasNextKey()) {
            return new JSONObject();
        }

        JSONObject json = new JSONObject();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType readableType = readableMap.getType(key);

            try {
                switch (readableType) {
                    case Null:
                        // org.json treats put with a null value as a removal, so a JS null leaves
                        // the key absent rather than mapping it to JSONObject.NULL.
                        json.put(key, null);
                        break;
                    case Boolean:
                        json.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        json.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        json.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        json.put(key, readableMapToJson(readableMap.getMap(key)));
                        break;
                    case Array:
                        json.put(key, readableArrayToJson(readableMap.getArray(key)));
                        break;
                }
            } catch (JSONException ignored) {}
        }

        return json;
    }

    public static JSONArray readableArrayToJson(ReadableArray array){
        if (array == null) {
            return new JSONArray();
        }

        JSONArray json = new JSONArray();

        // Values are written with put(i, ...) rather than appended, so a skipped element, such as
        // the NaN at index 1 of [1, NaN, 3], leaves a null-padded gap and 3 still lands at index
        // 2.
        for (int i = 0; i < array.size(); i++) {
            ReadableType readableType = array.getType(i);

            try {
                switch (readableType) {
                    case Null:
                        json.put(i, null);
                        break;
                    case Boolean:
                        json.put(i, array.getBoolean(i));
                        break;
                    case Number:
                        json.put(i, array.getDouble(i));
                        break;
                    case String:
                        json.put(i, array.getString(i));
                        break;
                    case Map:
                        json.put(i, readableMapToJson(array.getMap(i)));
                        break;
                    case Array:
                        json.put(i, readableArrayToJson(array.getArray(i)));
                        break;
                }
            } catch (JSONException ignored) {}
        }

        return json;
    }

    /**
     * Copies each value by its runtime Java type. Integers and Doubles keep their kind, while
     * Longs are widened to double, which loses precision past 2^53: 9007199254740993 arrives as
     * 9007199254740992.
     */
    public static WritableMap jsonToWritableMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Iterator<String> iterator = jsonObject.keys();

        if (!iterator.hasNext()) {
            return null;
        }

        WritableMap writableMap = new WritableNativeMap();

        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                Object objValue = jsonObject.get(key);

                if (objValue == null || objValue == JSONObject.NULL) {
                    writableMap.putNull(key);
                } else if (objValue instanceof Boolean) {
                    writableMap.putBoolean(key, (Boolean) objValue);
                } else if (objValue instanceof Integer) {
                    writableMap.putInt(key, (Integer) objValue);
                } else if (objValue instanceof Double) {
                    writableMap.putDouble(key, (Double) objValue);
                } else if (objValue instanceof Long) {
                    writableMap.putDouble(key, ((Long)objValue).doubleValue());
                } else if (objValue instanceof String) {
                    writableMap.putString(key, (String) objValue);
                } else if (objValue instanceof JSONObject) {
                    // For an empty nested object the recursive call returns null, and that null is
                    // what putMap receives; the same holds for an empty nested array passed to
                    // putArray.
                    writableMap.putMap(key, jsonToWritableMap((JSONObject) objValue));
                } else if (objValue instanceof JSONArray) {
                    writableMap.putArray(key, jsonArrayToWritableArray((JSONArray) objValue));
                } else {
                    // Any other value type, such as a Float put into the JSONObject from Java
                    // code, is left out of the map and only printed.
                    System.out.println(">>>>>>" + key + "   " + objValue.getClass().getName());
                }
            } catch (JSONException ignored) {}
        }

        return writableMap;
    }

    public static WritableArray jsonArrayToWritableArray(JSONArray jsonArray) {

        if (jsonArray == null) {
            return null;
        }

        if (jsonArray.length() <= 0) {
            return null;
        }

        WritableArray writableArray = new WritableNativeArray();

        for (int i = 0; i < jsonArray.length(); i++) {


            try {
                Object objValue = jsonArray.get(i);

                // JSONArray.get throws on a slot holding Java null, such as one left by
                // readableArrayToJson for a JS null, so that element is caught below and dropped
                // instead of pushed as null; only JSONObject.NULL reaches pushNull.
                if (objValue == null || objValue == JSONObject.NULL) {
                    writableArray.pushNull();
                } else if (objValue instanceof Boolean) {
                    writableArray.pushBoolean((Boolean) objValue);
                } else if (objValue instanceof Integer) {
                    writableArray.pushInt((Integer) objValue);
                } else if (objValue instanceof Double) {
                    writableArray.pushDouble((Double) objValue);
                } else if (objValue instanceof Long) {
                    writableArray.pushDouble(((Long) objValue).doubleValue());
                } else if (objValue instanceof String) {
                    writableArray.pushString((String) objValue);
                } else if (objValue instanceof JSONObject) {
                    writableArray.pushMap(jsonToWritableMap((JSONObject) objValue));
                } else if (objValue instanceof JSONArray) {
                    // With no final else, an element of any other type is skipped without output,
                    // so the result is shorter than the input and later elements shift down.
                    writableArray.pushArray(jsonArrayToWritableArray((JSONArray) objValue));
                }

            } catch (JSONException ignored) {}

        }

        return writableArray;
    }

}
