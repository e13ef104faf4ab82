/*
 * Robolectric tests that drive MainActivity's launch chain end to end: the consent dialog, user
 * registration in the "user_info" preferences, refusal ending the process, the policy links
 * opening WebView pages, the compliance result, ad loading and showing, and permission requests
 * whose results MainActivity forwards to SplashUtil. The tests share static state, which
 * resetStaticState clears before each one. Work posted to the main looper, such as ad loads and
 * the rewarded video's end and reward events, stays queued until idle() runs it, so several
 * assertions depend on where idle() is called.
 */
package demo;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.kgjoys.lcxx.R;
import com.taptap.sdk.core.TapTapSdkOptions;

import demo.common.Constants;
import demo.utils.AdsHelper;
import demo.utils.ComplianceHelper;
import demo.utils.SplashUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The singletons and the ad stand-ins' loaded placements outlive a test in this JVM. */
    @Before
    public void resetStaticState() {
        // setStaticField fails if no static field of that name exists, so these names must match
        // the fields in ComplianceHelper and AdsHelper.
        ReflectionHelpers.setStaticField(ComplianceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AdsHelper.class, "instance", null);
        ((Set<?>) ReflectionHelpers.getStaticField(ATRewardVideoAutoAd.class, "loaded")).clear();
        ((Set<?>) ReflectionHelpers.getStaticField(ATInterstitialAutoAd.class, "loaded")).clear();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so onCreate has
     * already begun the compliance chain and the consent dialog is up when this returns.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs everything posted to the main looper, including the ATRewardVideoAutoAd and
     * ATInterstitialAutoAd loads, which stay queued until then.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the most recent dialog and then idles, so work posted by the click also
     * runs before the caller asserts; BUTTON_POSITIVE is the agree button and BUTTON_NEGATIVE the
     * refuse button, as consentDialogShowsUntilAgreedOnce checks.
     */
    private static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void startSetsUpAdsOnTheActivityOnceConsentIsGiven() {
        MainActivity activity = launch();
        // Launching alone does not set up ads: the helper's mainActivity field stays null until
        // the user agrees.
        assertNull(ReflectionHelpers.getField(AdsHelper.getInstance(), "mainActivity"));
        tap(BUTTON_POSITIVE);
        assertSame(activity, ReflectionHelpers.getField(AdsHelper.getInstance(), "mainActivity"));
    }

    @Test
    public void firstLaunchRegistersTheUserAndLaterLaunchesKeepIt() {
        // Mode 0 is Context.MODE_PRIVATE, the same private "user_info" file the app writes.
        SharedPreferences user = launch().getSharedPreferences("user_info", 0);
        assertTrue(user.getBoolean("isCreate", false));
        long createTime = user.getLong("createTime", 0);
        String uuid = user.getString("uuid", "");
        // The defaults 0 and "" stand for a missing key, so differing from them shows that
        // registration wrote both values.
        assertNotEquals(0, createTime);
        assertNotEquals("", uuid);
        // A second launch in the same test shares the preferences; an unchanged createTime and
        // uuid show that registration runs only on the first launch.
        launch();
        assertEquals(createTime, user.getLong("createTime", 0));
        assertEquals(uuid, user.getString("uuid", ""));
    }

    @Test
    public void consentDialogShowsUntilAgreedOnce() {
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is a custom title view, not a plain dialog title, so it is read through
        // getCustomTitleView.
        assertEquals("个人信息保护指引", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        assertEquals(activity.getString(R.string.bd_privacy_policy), ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals("同意", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // The button backgrounds are checked by the drawable resource each was created from.
        assertEquals(R.drawable.drawable_button_edge, shadowOf(dialog.getButton(BUTTON_POSITIVE).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.drawable_round_edge, shadowOf(dialog.getButton(BUTTON_NEGATIVE).getBackground()).getCreatedFromResId());
        assertFalse(SplashUtil.isAgreement(activity));

        tap(BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(SplashUtil.isAgreement(null));
        launch();
        // A later launch after agreeing creates no new dialog: the latest dialog is still the one
        // dismissed above.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusingFinishesTheActivityAndEndsTheProcess() {
        MainActivity activity = launch();
        // Registers a running process with pid 4321 under this package, so the refusal path can
        // find its own process; ShadowProcess.wasKilled checks that pid afterwards.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 4321, null)));
        List<Integer> exits = new ArrayList<>();
        // This manager turns System.exit into a recorded status plus an exception so the test JVM
        // survives; the empty checkPermission lets every other check pass, including putting the
        // previous manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused in tests");
            }
        });
        // The finally block restores the previous manager whether or not the SecurityException
        // from checkExit propagates out of tap.
        try {
            tap(BUTTON_NEGATIVE);
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
        // Exactly one exit is attempted, with status 0.
        assertEquals(List.of(0), exits);
        assertFalse(SplashUtil.isAgreement(activity));
    }

    @Test
    public void privacyPolicyLinkOpensItsPage() throws Exception {
        assertLinkOpensPage("《隐私政策》", PrivateActivity.class, Constants.privacyUrl);
    }

    @Test
    public void userAgreementLinkOpensItsPage() throws Exception {
        assertLinkOpensPage("《用户协议》", AgreementActivity.class, Constants.agreementUrl);
    }

    /**
     * Clicks the span whose text equals link, then checks that the started intent names page, that
     * the page's WebView loaded url, and that the asset behind url contains an h1 opening with the
     * link text minus its first and last characters; for example 《隐私政策》 must appear as <h1>隐私政策.
     */
    private static void assertLinkOpensPage(String link, Class<? extends Activity> page, String url) throws Exception {
        MainActivity activity = launch();
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Matching is on the exact covered text, brackets included.
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(text);
            }
        }
        // If no span matched, no activity was started and this returns null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(page, started).setup().get();
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // WebView that PrivateActivity creates.
        WebView webView = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        try (InputStream asset = shown.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(asset.readAllBytes(), UTF_8).contains("<h1>" + link.substring(1, link.length() - 1)));
        }
    }

    @Test
    public void complianceStartupAfterConsentReportsPassed() {
        // A plain Activity hosts the chain, so only the callback passed here is involved, not
        // MainActivity's ad set-up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        ComplianceHelper.getInstance().begin(host, new TapTapSdkOptions("id", "token"), results::add);
        // Nothing is reported before consent.
        assertEquals(List.of(), results);
        tap(BUTTON_POSITIVE);
        assertEquals(List.of("验证通过"), results);
        // Success also leaves isRequestPermission set to true in the same preferences file.
        assertTrue(host.getSharedPreferences("user_info", 0).getBoolean("isRequestPermission", false));
    }

    @Test
    public void adsSetUpLoadsBothPlacements() {
        // init only posts the loads; without idle() neither placement would be ready yet.
        AdsHelper.getInstance().init(launch());
        idle();
        assertTrue(ATRewardVideoAutoAd.isAdReady(Constants.videoId));
        assertTrue(ATInterstitialAutoAd.isAdReady(Constants.interId));
    }

    @Test
    public void rewardedVideoRewardsOnceReadyAndAsksToWaitBefore() {
        List<String> results = new ArrayList<>();
        AdsHelper.AdResultListener listener = new AdsHelper.AdResultListener() {
            @Override
            public void onSuccess(String message) {
                results.add("success " + message);
            }

            @Override
            public void onFail(String message) {
                results.add("fail " + message);
            }
        };
        // Called before init, when nothing is loaded, so it must report the wait message through
        // onFail.
        AdsHelper.getInstance().showAdVideo(listener);
        AdsHelper.getInstance().init(launch());
        idle();
        // The video is now loaded: show removes it, posts its reload, and posts the end and reward
        // events, so the reward arrives only at the idle() below.
        AdsHelper.getInstance().showAdVideo(listener);
        // The next ad fails to preload while this one plays.
        ATRewardVideoAutoLoadListener loads = ReflectionHelpers.getStaticField(ATRewardVideoAutoAd.class, "loadListener");
        // The failed preload adds nothing to results, so the listener sees only the earlier fail
        // and the later reward.
        loads.onRewardVideoAutoLoadFail(Constants.videoId, () -> "no fill");
        idle();
        assertEquals(List.of("fail 广告准备中，请稍后再试...", "success 发放奖励"), results);
    }

    @Test
    public void interstitialShowsTheLoadedAd() {
        AdsHelper.getInstance().init(launch());
        idle();
        // show consumes the loaded interstitial and posts its reload, which is not idled here, so
        // the placement is not ready right afterwards.
        AdsHelper.getInstance().showInterVideo();
        assertFalse(ATInterstitialAutoAd.isAdReady(Constants.interId));
    }

    /**
     * Builds a listener that always returns false from OnPrivacyReject, records "finished" in
     * OnFinish, and returns finishOnRejection from OnPermissionReject.
     */
    private static SplashUtil.Listener permissionListener(List<String> finished, boolean finishOnRejection) {
        return new SplashUtil.Listener() {
            @Override
            public boolean OnPrivacyReject() {
                return false;
            }

            @Override
            public void OnFinish() {
                finished.add("finished");
            }

            @Override
            public boolean OnPermissionReject() {
                return finishOnRejection;
            }
        };
    }

    @Test
    public void permissionsNotGrantedAreRequestedAndTheForwardedResultFinishes() {
        MainActivity activity = launch();
        List<String> finished = new ArrayList<>();
        SplashUtil.show(activity, false, permissionListener(finished, false));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 100 is the request code that the forwarded result must carry for SplashUtil to act on
        // it.
        assertEquals(100, request.requestCode);
        // At the SDK level this test runs on, READ_PHONE_STATE is not among the requested
        // permissions.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION}, request.requestedPermissions);
        assertEquals(List.of(), finished);
        // Calling the activity's own onRequestPermissionsResult exercises MainActivity's
        // forwarding to SplashUtil.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(List.of("finished"), finished);
    }

    @Test
    public void allPermissionsGrantedFinishesAtOnceWithoutAnotherRequest() {
        MainActivity activity = launch();
        List<String> finished = new ArrayList<>();
        SplashUtil.show(activity, false, permissionListener(finished, false), true);
        // The first call requests permissions because none is granted yet.
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        SplashUtil.show(activity, false, permissionListener(finished, false), true);
        assertEquals(List.of("finished"), finished);
        // The same request object shows that the second call, with everything granted, made no new
        // request.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    /** Below API 29 phone state is asked for, and it alone decides whether a result finishes. */
    @Test
    public void permissionResultBelowApi29FinishesOnPhoneStateOrAllowedRejection() {
        int sdk = Build.VERSION.SDK_INT;
        // Faking SDK_INT as 28 changes what the code under test reads from Build.VERSION; the
        // finally block restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            List<String> finished = new ArrayList<>();
            MainActivity activity = launch();
            SplashUtil.show(activity, false, permissionListener(finished, false));
            String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION}, requested);
            int[] denied = {PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED};
            // With everything denied and OnPermissionReject returning false, nothing finishes.
            activity.onRequestPermissionsResult(100, requested, denied);
            assertEquals(List.of(), finished);

            activity = launch();
            // The same denials finish once OnPermissionReject returns true.
            SplashUtil.show(activity, false, permissionListener(finished, true));
            activity.onRequestPermissionsResult(100, requested, denied);
            assertEquals(List.of("finished"), finished);

            // With READ_PHONE_STATE granted to the app, a result that denies storage and location
            // still finishes, even though the listener returns false on rejection.
            shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
            activity = launch();
            SplashUtil.show(activity, false, permissionListener(finished, false));
            activity.onRequestPermissionsResult(100, requested, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
            // finished accumulates across the three rounds, so two entries mean the second and
            // third rounds finished.
            assertEquals(List.of("finished", "finished"), finished);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
