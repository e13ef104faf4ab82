package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's interstitial auto-loader. There is no ad network: each placement
 * loads on the main looper, and a shown ad is watched to its end, then loaded again.
 */
public class ATInterstitialAutoAd {
    private static final Set<String> loaded = new HashSet<>();
    private static ATInterstitialAutoLoadListener loadListener;

    public static void init(Context context, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        loadListener = listener;
        for (String placementId : placementIds) {
            load(placementId);
        }
    }

    public static boolean isAdReady(String placementId) {
        return loaded.contains(placementId);
    }

    public static void show(Activity activity, String placementId, ATInterstitialAutoEventListener listener) {
        if (!loaded.remove(placementId)) {
            return;
        }
        ATAdInfo adInfo = new ATAdInfo(placementId);
        listener.onInterstitialAdShow(adInfo);
        listener.onInterstitialAdVideoStart(adInfo);
        listener.onInterstitialAdVideoEnd(adInfo);
        listener.onInterstitialAdClose(adInfo);
        load(placementId);
    }

    private static void load(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            loadListener.onInterstitialAutoLoaded(placementId);
        });
    }
}
