package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's rewarded-video auto-loader. There is no ad network: each placement
 * loads on the main looper, and a shown ad starts at once, loads the next while it plays, and is
 * watched to its end on the main looper.
 */
public class ATRewardVideoAutoAd {
    private static final Set<String> loaded = new HashSet<>();
    private static ATRewardVideoAutoLoadListener loadListener;

    public static void init(Context context, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        loadListener = listener;
        for (String placementId : placementIds) {
            load(placementId);
        }
    }

    public static boolean isAdReady(String placementId) {
        return loaded.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATRewardVideoAutoEventListener listener) {
        if (!loaded.remove(placementId)) {
            return;
        }
        ATAdInfo adInfo = new ATAdInfo(placementId);
        listener.onRewardedVideoAdPlayStart(adInfo);
        load(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdPlayEnd(adInfo);
            listener.onReward(adInfo);
            listener.onRewardedVideoAdClosed(adInfo);
        });
    }

    private static void load(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            loadListener.onRewardVideoAutoLoaded(placementId);
        });
    }
}
