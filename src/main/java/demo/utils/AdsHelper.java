/*
 * Manages one rewarded-video placement and one interstitial placement through the AnyThink SDK.
 * init must run first: it stores the activity that every show call uses, starts the SDK and begins
 * auto-loading both placements. showAdVideo shows a reward video only if one is already loaded. It
 * reports the outcome to the caller's listener, which the load listener and the show listener
 * share through videoListener and videoPlaying. Each report clears videoListener, so one show call
 * hears at most once. showInterVideo shows an interstitial when one is ready and reports nothing.
 */
package demo.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialAutoEventListener;
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.anythink.splashad.api.ATSplashAd;

import demo.MainActivity;
import demo.common.Constants;

/**
 * Single shared helper; callers reach it through getInstance, so the activity and pending listener
 * set by one call are seen by the next.
 */
public class AdsHelper {
    private static AdsHelper instance;
    /**
     * Activity passed to every show call; it is null until init runs, so no show method may be
     * called before init.
     */
    private Activity mainActivity;

    private ATSplashAd splashAd;

    private Activity splashContext;

    private AdResultListener splashListener;
    /**
     * Listener of the current reward-video show. A load failure, a play failure, a close or a
     * reward may each report to it first; whichever does then sets it to null, so later callbacks
     * from the same show are ignored.
     */
    private AdResultListener videoListener;
    /**
     * Set to false when a show begins and to true when playback starts, so an auto-load failure
     * that arrives mid-play is not taken as this show's result.
     */
    private boolean videoPlaying;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdsHelper getInstance(){
        if(instance == null){
            instance = new AdsHelper();
        }
        return instance;
    }

    public void init(Context context){
        // The context must be a MainActivity, or this cast throws ClassCastException before any
        // SDK setup runs.
        mainActivity = (MainActivity) context;


        // Network debug logging and the integration check are switched on before init; start is
        // called after init with the app id and key.
        ATSDK.setNetworkLogDebug(true);
        ATSDK.integrationChecking(context);
        ATSDK.init(context,"YOUR_APP_ID","YOUR_APP_KEY");
        ATSDK.start();

        // A load failure goes to the listener of a pending show call whose ad has not started
        // playing, if there is one, and is then cleared so it reports only once.
        ATRewardVideoAutoAd.init(context, new String[]{Constants.videoId}, new ATRewardVideoAutoLoadListener() {

            // Nothing is stored on load success, because showAdVideo asks the SDK directly whether
            // an ad is ready.
            @Override
            public void onRewardVideoAutoLoaded(String placementId) {
            }

            @Override
            public void onRewardVideoAutoLoadFail(String placementId, AdError errorCode) {
                // Every load failure is logged, even when no show is pending.
                Log.d("AdsHelper",errorCode.getFullErrorInfo());
                if(videoListener != null && !videoPlaying){
                    videoListener.onFail(errorCode.getFullErrorInfo());
                    videoListener = null;
                }
            }
        });
        // The interstitial placement is set to auto-load in the same way, but its load results are
        // ignored.
        ATInterstitialAutoAd.init(context, new String[]{Constants.interId}, new ATInterstitialAutoLoadListener() {

            @Override
            public void onInterstitialAutoLoaded(String placementId) {

            }

            @Override
            public void onInterstitialAutoLoadFail(String placementId, AdError errorCode) {

            }
        });
    }

    /**
     * Shows a loaded reward video and reports back at most once. Example: the user watches to the
     * reward, so onReward sends onSuccess("发放奖励") and clears the listener, and the close that
     * follows finds null and stays silent. If the user closes before the reward, onClosed sends
     * onFail with the placement id as its message. If no ad is ready, the listener fails at once.
     */
    public void showAdVideo(AdResultListener listener){
        if(ATRewardVideoAutoAd.isAdReady(Constants.videoId)){
            // Both fields are set before show because the callbacks read them. videoPlaying is
            // reset because a previous show may have left it true.
            videoListener = listener;
            videoPlaying = false;
            ATRewardVideoAutoAd.show(mainActivity, Constants.videoId, new ATRewardVideoAutoEventListener() {

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    // From here on, auto-load failures no longer report to this show's listener.
                    videoPlaying = true;
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo atAdInfo) {
                    // A playback failure ends the show with the SDK's full error text, unless an
                    // earlier callback has already reported.
                    if(videoListener != null){
                        videoListener.onFail(errorCode.getFullErrorInfo());
                        videoListener = null;
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    // A listener is still present here only if no reward arrived first, so closing
                    // early counts as a failure.
                    if(videoListener != null){
                        videoListener.onFail(atAdInfo.getPlacementId());
                        videoListener = null;
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    // The reward is the only success path; clearing the listener makes the later
                    // close callback a no-op.
                    if(videoListener != null){
                        videoListener.onSuccess("发放奖励");
                        videoListener = null;
                    }
                }
            });
        }else {
            // In this branch videoListener is not replaced, so a listener from an earlier show
            // that is still pending remains in place.
            listener.onFail("广告准备中，请稍后再试...");
        }
    }
    /**
     * Shows an interstitial only when the SDK reports one ready; otherwise it returns silently.
     * All of its callbacks are empty, so the caller gets no outcome.
     */
    public void showInterVideo(){
        if(ATInterstitialAutoAd.isAdReady(Constants.interId)) {
            ATInterstitialAutoAd.show(mainActivity, Constants.interId, new ATInterstitialAutoEventListener() {
                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {

                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {

                }
            });
        }

    }

    /**
     * Result callback for reward videos. onSuccess carries a reward message. onFail carries either
     * an error text, the placement id on early close, or a not-ready notice.
     */
    public interface AdResultListener {

        public void onSuccess(String message);
        public void onFail(String message);

    }
}
