/*
 * Shows a privacy-agreement dialog and requests runtime permissions, then calls Listener.OnFinish.
 * All state is static and overwritten by each show call, so only one flow can run at a time, and
 * its callbacks act on the latest activity and listener. The path runs show → alertUserAgreement
 * (when privacy is asked) → checkAndRequestPermissions → finish. When the system permission prompt
 * is used, the host activity must forward its result to onRequestPermissionsResult for the flow to
 * end. Agreement is saved in "bd_userAgreementResult" preferences, so the dialog appears only
 * until the user agrees. exitGameProcess is a separate helper that finishes the activity and kills
 * the app's processes.
 */
package demo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.kgjoys.lcxx.R;

import demo.AgreementActivity;
import demo.PrivateActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SplashUtil {
    /**
     * When false, checkAndRequestPermissions skips every check and calls finish straight away.
     */
    private static boolean requestPermissions = false;


    /**
     * Set by each show call and read later by the dialog buttons, finish and the permission
     * result, so a second show call replaces the first call's listener.
     */
    private static Listener listener;
    private static Activity activity;

    private static boolean showPrivacy;

    /**
     * Reused for every check and cleared at its start, so a permission missing on an earlier pass
     * is not requested again unless it is still missing.
     */
    private final static List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * onRequestPermissionsResult acts only on results carrying this code.
     */
    final static private int REQUEST_PERMISSIONS_CODE = 100;

    /**
     * 显示隐私框和检查申请权限
     *
     * @param act         当前活动
     * @param privacy     是否显示弹窗请求隐私
     * @param onListener  用户拒绝后回调
     */
    public static void show(Activity act, boolean privacy, Listener onListener) {
        // The short form always asks for permissions after the privacy step.
        show(act, privacy, onListener, true);
    }

    /**
     * 显示隐私框和检查申请权限
     *
     * @param act          当前活动
     * @param privacy      是否显示弹窗请求隐私
     * @param onListener   用户拒绝后回调
     * @param requestPerms 是否请求权限
     */
    public static void show(Activity act, boolean privacy, Listener onListener, boolean requestPerms) {
        // The arguments are stored before branching, because the dialog's button handlers run
        // later and read these statics rather than the arguments.
        activity = act;
        showPrivacy = privacy;
        listener = onListener;
        requestPermissions = requestPerms;
        // With privacy false the dialog is skipped even if the user never agreed; isAgreement
        // still reports false in that case.
        if (showPrivacy)
        {
            alertUserAgreement();
        }
        else {
            checkAndRequestPermissions();
        }
    }

    /**
     * 杀死进程切关闭主活动
     *
     * @param context 当前上下文
     */
    public static void exitGameProcess(Context context) {
        // The activity is finished first. Then every process named after the package is killed,
        // then System.exit runs. Any exception is swallowed, so a failure partway through can
        // leave the app running.
        try {
            // The pids are collected before finish, while the running-process list still includes
            // this app.
            List<Integer> lst = getGameProcessId(context);

            if (context instanceof Activity) {
                Activity pMainActivity = (Activity) context;
                if (!pMainActivity.isFinishing()) {
                    pMainActivity.finish();
                }
            }

            Iterator<Integer> it = lst.iterator();
            while (it.hasNext()) {
                int pid = it.next();

                // Entries with pid 0 are skipped and not passed to killProcess.
                if (pid != 0) {
                    // Killing this process's own pid ends it here, so the remaining pids and
                    // System.exit may never be reached.
                    android.os.Process.killProcess(pid);
                }
            }

            // This is reached only when none of the killed pids was the current process.
            System.exit(0);

        } catch (Exception e) {

        }
    }

    /**
     * 获取应用进程信息
     *
     * @param context 当前上下文
     * @return list
     */
    private static List<Integer> getGameProcessId(Context context) {
        // Matches the process name exactly, so a secondary process such as "app.pkg:push" is not
        // collected when the package is "app.pkg".
        List<Integer> lst = new ArrayList<>();
        Iterator<ActivityManager.RunningAppProcessInfo> it = getRunningAppProcessInfos(context);
        // A null iterator means nothing was found, and the result is an empty list.
        if (it != null) {
            String packageName = context.getPackageName();
            ActivityManager.RunningAppProcessInfo app;
            while (it.hasNext()) {
                app =  it.next();
                if (app.processName.equals(packageName)) {
                    lst.add(app.pid);
                }
            }
        }
        return lst;
    }

    /**
     * 获取应用进程信息
     *
     * @param context 当前上下文
     * @return {@link Iterator<ActivityManager.RunningAppProcessInfo>}
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        // Returns null for both a null and an empty process list, so callers need only one null
        // check.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lst = manager.getRunningAppProcesses();
        if (lst == null || lst.isEmpty()) {
            return null;
        } else {
            return lst.iterator();
        }
    }

    /**
     * 用户协议和权限检查完毕后触发
     */
    private static void finish() {
        // Ends the flow. The listener must have been set by show; otherwise this throws.
        listener.OnFinish();
    }

    /**
     * 判断是否用户同意了隐私
     *
     * @param act 当前活动
     * @return boolean
     */
    public static boolean isAgreement(Activity act) {
        // A null argument falls back to the activity from the last show call, so show must have
        // run first.
        if (act == null){
            act = activity;
        }

        // 查询本地是否已经同意了协议
        SharedPreferences pref = act.getSharedPreferences("bd_userAgreementResult", Context.MODE_PRIVATE);
        // Returns false until the agree button has saved true.
        return pref.getBoolean("bd_userAgreementResult", false);
    }


    /**
     * 提示用户同意隐私请求
     */
    private static void alertUserAgreement() {

        // 查询本地是否已经同意了协议
        SharedPreferences pref = activity.getSharedPreferences("bd_userAgreementResult", Context.MODE_PRIVATE);

        // 如果已经同意，就继续检查权限
        if (pref.getBoolean("bd_userAgreementResult", false)) {
            checkAndRequestPermissions(); // 申请要用到的权限
            return;
        }

        // A light device theme is used, with a custom title and body built below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        TextView textView = new TextView(activity);
        textView.setText("个人信息保护指引");
        textView.setPadding(0,50,0,0);
        textView.setGravity(Gravity.CENTER);

        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);

        builder.setCustomTitle(textView);


        TextView infoTextView = new TextView(activity);
        // Caps the body at 1000 px so long policy text stays within that height.
        infoTextView.setMaxHeight(1000);
        // The resource must contain both "《隐…策》" and "《用…议》". If either is missing, indexOf
        // returns -1 and setSpan fails.
        String  string =  activity.getString(R.string.bd_privacy_policy);
        SpannableString msp = new SpannableString(string);



        // Example span: if "《隐" starts at 10 and "策》" at 14, the span covers 10 to 16, which
        // includes both closing characters. A tap on it opens PrivateActivity.
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, PrivateActivity.class);
                activity.startActivity(intent);
            }
        }  , string.indexOf("《隐"), string.indexOf("策》") + 2, 0);
        // Same bounds rule as above; a tap on the user-agreement title opens AgreementActivity.
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, AgreementActivity.class);
                activity.startActivity(intent);
            }
        }, string.indexOf("《用"), string.indexOf("议》") + 2, 0);
        infoTextView.setPadding(70, 70, 70, 70);
        infoTextView.setTextColor(Color.GRAY);
        infoTextView.setText(msp);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(infoTextView);
        // Agreeing saves the flag, closes the dialog and continues to the permission step.
        builder.setPositiveButton("同意", (dialog, which) -> {
            // 同意后把结果保存到本地
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("bd_userAgreementResult", true);
            // apply updates the in-memory value at once, so isAgreement sees it before the disk
            // write ends.
            editor.apply();
            dialog.dismiss();
            checkAndRequestPermissions();
        });

        // Nothing is saved on rejection, so the dialog returns on the next launch. The flow
        // continues to the permission step only if the listener returns true; on false, OnFinish
        // is never reached.
        builder.setNegativeButton("不同意", (dialog, which) -> {
            if (listener.OnPrivacyReject()) { // 不同意就回调该函数处理
                dialog.dismiss();
                checkAndRequestPermissions();
            }
        });
        final AlertDialog dialog = builder.create();

        // The back key and outside touches cannot close the dialog, so the user must press one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.drawable_round_edge);
        dialog.show();
        // The buttons exist only after show, which is why they are styled after dialog.show().
        Button btn_t = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btn_f = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // The cast relies on the button bar laying its buttons out with LinearLayout params.
        LinearLayout.LayoutParams ll_t = (LinearLayout.LayoutParams) btn_t.getLayoutParams();
        ll_t.gravity = Gravity.CENTER;
        ll_t.setMargins(30, 20, 30, 40);
        // With width 0 and equal weights of 500 each, the two buttons split the row's free width
        // in half.
        ll_t.width = 0;
        ll_t.height = 120;
        ll_t.weight = 500;
        LinearLayout.LayoutParams ll_f = (LinearLayout.LayoutParams) btn_f.getLayoutParams();
        ll_f.gravity = Gravity.CENTER;
        ll_f.setMargins(30, 20, 30, 40);
        ll_f.width = 0;
        ll_f.height = 120;
        ll_f.weight = 500;
        btn_t.setLayoutParams(ll_t);
        btn_f.setLayoutParams(ll_f);
        btn_f.setTextColor(Color.BLACK);
        btn_t.setTextColor(Color.BLACK);


        btn_f.setBackgroundResource(R.drawable.drawable_round_edge);
        btn_t.setBackgroundResource(R.drawable.drawable_button_edge);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        // 隐藏导航栏和状态栏
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Whenever the system bars reappear, this hides them again. It adds sticky immersive and
        // layout-fullscreen flags to the first set.
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });

    }

    /**
     * 权限检查，剩余的要申请的权限遍历申请权限
     */
    private static void checkAndRequestPermissions() {
        // This is the path ComplianceHelper uses: no permission is checked, and OnFinish runs at
        // once.
        if(!requestPermissions){
            finish();
            return;
        }
        mNeedRequestPMSList.clear();
        // Phone-state permission is requested only below API 29.
        if (Build.VERSION.SDK_INT < 29
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // If nothing is missing, the flow ends here synchronously. Otherwise it pauses until the
        // system prompt's result reaches onRequestPermissionsResult.
        if (mNeedRequestPMSList.size() == 0) { // 无需申请权限，直接结束
            finish();
        } else {
            // The missing permissions are copied into an array because requestPermissions takes a
            // String array.
            String[] mRequestPMSStringArray = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(mRequestPMSStringArray);
            ActivityCompat.requestPermissions(activity, mRequestPMSStringArray, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * 请求权限回调
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored and do not end the flow.
        if (requestCode == REQUEST_PERMISSIONS_CODE) { // 权限申请返回后执行
            // Granted permissions end the flow; otherwise the listener decides. When the listener
            // returns false, OnFinish is never called and the flow stops.
            if (hasNecessaryPMSGranted() || listener.OnPermissionReject()) {
                finish();
            }
        }
    }


    /**
     * 权限检查
     *
     * @return true
     */
    private static boolean hasNecessaryPMSGranted() {
        // Only phone state counts as necessary, so denied storage or location never blocks finish.
        // On API 29 and above this returns true.
        return Build.VERSION.SDK_INT >= 29
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 用户协议和权限检查回调
     */
    public interface Listener {
        /**
         * 用户没有同意隐私请求时的回调
         *
         * @return 是否结束当前弹窗
         */
        boolean OnPrivacyReject();

        /**
         * 全部检查结束后回调
         */
        void OnFinish();

        /**
         * 权限被拒绝后回调
         */
        boolean OnPermissionReject();
    }

}
