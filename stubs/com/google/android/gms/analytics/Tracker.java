/* Stand-in for Google Analytics (not served here): a hit is logged, never sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> params) {
        Log.d("Analytics", "hit (not sent): " + params);
    }
}
