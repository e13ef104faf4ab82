package com.taptap.sdk.compilance;

import android.app.Activity;

import java.util.Collections;

/**
 * Stand-in for the age-compliance SDK. There is no real-name or play-time server here: startup
 * answers the registered callback with 500, the code that lets the user play.
 */
public class TapTapCompliance {
    private static TapTapComplianceCallback callback;

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String userId) {
        if (callback != null) {
            callback.onComplianceResult(500, Collections.emptyMap());
        }
    }
}
