/*
 * Runs the start-up gate before the app proceeds: it records a local user, obtains privacy
 * consent, then runs TapTap compliance and finally calls the caller back. begin stores the
 * activity, SDK options and callback, then runs initLogin. On first run, initLogin writes a
 * creation flag, a creation time and a uuid to "user_info" preferences and logs an analytics
 * "register" event. initLogin then opens SplashUtil's privacy dialog with permission requests
 * turned off. Once the user agrees, checkAntiAddiction initializes the TapTap SDK and starts
 * compliance with the stored uuid. Result 500 leads to privacyFinish, which sets a flag and calls
 * the callback.
 */
package demo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.taptap.sdk.compilance.TapTapCompliance;
import com.taptap.sdk.compilance.TapTapComplianceCallback;
import com.taptap.sdk.compilance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ComplianceHelper {
    private static ComplianceHelper instance;
    /**
     * Set only by begin and read by every later step, so begin must be the entry point.
     */
    private Activity appActivity;

    private TapTapSdkOptions options;
    public static ComplianceHelper self;

    /**
     * Called once compliance returns 500; it is not called if the user rejects privacy, because
     * the process exits.
     */
    private PrivacyCallback privacyCallback;

    /**
     * Creates the instance on first use. The SplashUtil and compliance callbacks go back through
     * it, so they act on the same stored activity and callback.
     */
    public static ComplianceHelper getInstance(){
        if(instance==null){
            instance = new ComplianceHelper();
        }
        return instance;
    }
    /**
     * The context must be an Activity, or the cast throws. Options and callback are stored before
     * initLogin, because the dialog callbacks use them later.
     */
    public void begin(Context context,TapTapSdkOptions options,PrivacyCallback callback){
        appActivity = (Activity) context;
        privacyCallback = callback;
        this.options = options;
        initLogin();
    }
    private void initLogin(){
        SharedPreferences prefs =appActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The flag is false only before the first successful commit, so the block below runs once
        // per install unless the app data is cleared.
        boolean isCreate=prefs.getBoolean("isCreate", false);

        if(isCreate==false){ //判断用户是否注册
            Log.e("User","User Create");
            //注册
            SharedPreferences.Editor editor= prefs.edit();
            editor.putBoolean("isCreate", true);  //记录创建成功

            editor.putLong("createTime", System.currentTimeMillis()); //创建时间

            // This uuid is the user id that checkAntiAddiction later reads and passes to compliance
            // startup.
            editor.putString("uuid",UUID.randomUUID().toString()+new Random(10).nextFloat()); //uuid
            // The register analytics event is sent only in this first-run branch.
            MobclickAgent.onEvent(appActivity, "register");
            // commit writes synchronously, so the uuid is already on disk before the privacy
            // dialog can lead to checkAntiAddiction.
            editor.commit();


        }else{
            Log.e("User","User is Create");
        }

        //判断是否同意隐私
        SplashUtil.show(appActivity, true, new SplashUtil.Listener() {
            // Rejecting privacy ends the app. Returning false stops SplashUtil from moving on to
            // the permission step.
            @Override
            public boolean OnPrivacyReject() {
                SplashUtil.exitGameProcess(appActivity);
                return false;
            }

            // With the final argument false, SplashUtil skips permission requests, so this runs
            // right after agreement, or at once if agreement was saved earlier.
            @Override
            public void OnFinish() {
                //隐私已经通过
                getInstance().checkAntiAddiction();
            }

            @Override
            public boolean OnPermissionReject() {
                return true;
            }
        },false);
    }
    public void checkAntiAddiction(){
        // Reads the uuid saved by initLogin, so compliance startup gets the same user id on every
        // launch.
        SharedPreferences prefs =appActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String uuid = prefs.getString("uuid","");
        final TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(false, false);
        // The SDK is initialized only after privacy agreement, and again on every checkAntiAddiction call.
        TapTapSdk.init(appActivity, options,complianceOptions);
        // A new callback is registered on every checkAntiAddiction call, before startup, so the
        // startup result is delivered to it.
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int i, Map<String, ?> map) {
                // Only two codes are handled: 500 finishes the gate and 9002 restarts compliance
                // with the same uuid. Any other code leaves the flow waiting.
                switch (i) {
                    case 500:
                        getInstance().privacyFinish();
                        break;
                    case 9002:
                        // 重新启动防沉迷
                        TapTapCompliance.startup(instance.appActivity,uuid);
                        break;
                }
            }
        });
        TapTapCompliance.startup(appActivity,uuid);
    }
    /**
     * Records on the first pass that this step was reached, then calls the callback. The callback
     * runs on every pass, not only the first.
     */
    private void privacyFinish(){
        SharedPreferences prefs = appActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        boolean isRequestPermission= prefs.getBoolean("isRequestPermission", false);
        if (isRequestPermission==false) {
            SharedPreferences.Editor editor=prefs.edit();
            editor.putBoolean("isRequestPermission", true);    //请求隐私成功
            editor.commit();
        }
        privacyCallback.onSuccess("验证通过");
    }
    /**
     * Receives the single success signal once privacy and compliance have both passed.
     */
    public interface PrivacyCallback {

        public void onSuccess(String success);

    }
}
