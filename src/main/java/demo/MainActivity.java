package demo;

import android.app.Activity;
import android.os.Bundle;

import com.taptap.sdk.core.TapTapSdkOptions;

import demo.utils.AdsHelper;
import demo.utils.ComplianceHelper;
import demo.utils.SplashUtil;

/**
 * Launcher activity. It starts registration, the privacy dialog and the compliance startup, and
 * sets up ads once that chain reports success. It has no layout: the dialog shows over it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TapTapSdkOptions options = new TapTapSdkOptions("YOUR_CLIENT_ID", "YOUR_CLIENT_TOKEN");
        ComplianceHelper.getInstance().begin(this, options, new ComplianceHelper.PrivacyCallback() {
            @Override
            public void onSuccess(String success) {
                AdsHelper.getInstance().init(MainActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
