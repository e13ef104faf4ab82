package com.anythink.core.api;

import android.content.Context;

/**
 * Stand-in for the ad SDK's set-up calls. There is no ad network here, so setting up does
 * nothing; the auto-loaders below serve their placements without it.
 */
public class ATSDK {

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void start() {
    }
}
