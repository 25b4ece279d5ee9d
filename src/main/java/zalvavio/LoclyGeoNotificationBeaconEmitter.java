/*
 * Tracks beacons reported by ranging scans and turns them into enter and exit events for the
 * processor. Each beacon is keyed by its three identifiers and stored with its last-seen time. A
 * first sighting fires an enter event. While the main activity is awake, a timer fires an exit
 * event for any beacon unseen for over ten seconds. A region exit drops every tracked beacon whose
 * key starts with the region's first identifier. Activity wake and sleep calls start or stop the
 * timer and pass the foreground state on to the processor.
 */
package zalvavio;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class LoclyGeoNotificationBeaconEmitter {

    private LoclyGeoNotificationProcessor processor;
    /**
     * Each value is a raw map holding the latest Beacon under "beacon" and its last ranging time
     * in millis under "time"; the concurrent map is needed because the timer thread iterates and
     * removes while ranging callbacks insert.
     */
    private ConcurrentHashMap<String, HashMap> beacons;
    private Timer expirer;

    public LoclyGeoNotificationBeaconEmitter(Context context) {
        processor = new LoclyGeoNotificationProcessor(context);
        beacons = new ConcurrentHashMap<String, HashMap>();
    }

    public void mainActivityDidAwaken() {
        this.rescheduleExpirer();
        processor.mainActivityDidAwaken();
    }

    public void mainActivityDidSleep() {
        this.killExpirer();
        processor.mainActivityDidSleep();
    }

    private void killExpirer() {
        if (expirer != null) {
            expirer.cancel();
            expirer.purge();
            expirer = null;
        }
    }

    private void rescheduleExpirer() {
        // The old timer is cancelled first, so repeated wake calls never leave two timers running
        // and sending duplicate exits.
        killExpirer();
        expirer = new Timer();
        expirer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, HashMap>> it = beacons.entrySet().iterator();
                while (it.hasNext()) {
                    HashMap v = it.next().getValue();

                    // With a one-second period, a beacon last ranged at time 0 is exited at the
                    // first tick after 10000 ms, so between 10 and 11 seconds later.
                    if (System.currentTimeMillis() - (Long)v.get("time") > 10000) {
                        processor.didExitBeacon((Beacon)v.get("beacon"));
                        it.remove();
                    }
                }
            }
        }, 2000, 1000);
    }

    public void didEnterRegion(Region region) {
        processor.didEnterBeaconRegion(region);
    }

    public void didExitRegion(Region region) {
        Iterator<Map.Entry<String, HashMap>> it = beacons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HashMap> pair = it.next();
            String k = pair.getKey();
            // Matching is a string prefix test on the concatenated key, using only the region's
            // first identifier.
            if (k.startsWith(region.getId1().toString())) {
                HashMap v = pair.getValue();
                processor.didExitBeacon((Beacon) v.get("beacon"));
                it.remove();
            }
        }
        processor.didExitBeaconRegion(region);
    }

    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        for (Beacon beacon : beacons) {
            String k = beaconIdentifier(beacon);
            // Enter is sent only for a key not yet tracked; a known beacon just gets its time and
            // Beacon object refreshed below.
            if (!this.beacons.containsKey(k)) {
                processor.didEnterBeacon(beacon);
            }
            HashMap v = new HashMap();
            v.put("beacon", beacon);
            v.put("time", System.currentTimeMillis());
            this.beacons.put(k, v);
        }
        // The processor gets the whole batch only after the per-beacon enter events have been
        // sent.
        processor.didRangeBeacons(beacons);
    }

    private String beaconIdentifier(Beacon beacon) {
        // The three identifiers are joined with no separator.
        return beacon.getId1().toString() + beacon.getId2().toString() + beacon.getId3().toString();
    }
}
