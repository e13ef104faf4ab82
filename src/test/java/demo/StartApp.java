/*
 * Launches MainActivity under Robolectric and prints the consent dialog's title, text and buttons,
 * then stops unless the tap property is set. A tap text that equals a button's label clicks that
 * button under a SecurityManager and prints the dialog, agreement, rewarded-video and finishing
 * state; any other text is matched against the dialog's clickable spans, and the started page is
 * built and its loaded asset printed as plain text.
 */
package demo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;

import demo.common.Constants;
import demo.utils.SplashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

/**
 * Starts the app the way it runs here: Robolectric hosts demo.MainActivity, and this prints what
 * the screen then shows. -Dtap=TEXT taps the dialog's button or link with that text first.
 * Kept out of the default test run: mvn -q test -Dtest=StartApp [-Dtap=同意]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) shadowOf(dialog).getView();
        Button agree = dialog.getButton(BUTTON_POSITIVE);
        Button refuse = dialog.getButton(BUTTON_NEGATIVE);
        System.out.println("Dialog title: " + ((TextView) shadowOf(dialog).getCustomTitleView()).getText());
        System.out.println("Dialog text:  " + text.getText());
        System.out.println("Buttons:      [" + agree.getText() + "] [" + refuse.getText() + "]");
        String tap = System.getProperty("tap");
        if (tap == null) {
            return;
        }
        System.out.println("Tapping " + tap);
        // Chooses a button by exact label match; null means the tap text is treated as a link
        // instead.
        Button button = tap.contentEquals(agree.getText()) ? agree : tap.contentEquals(refuse.getText()) ? refuse : null;
        if (button != null) {
            // The app ends its process on refusal: the host reports the exit instead of dying.
            System.setSecurityManager(new SecurityManager() {
                // The empty checkPermission lets every other check pass, including
                // setSecurityManager(null) in the finally block.
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    System.out.println("The app exits with status " + status);
                    throw new SecurityException("exit");
                }
            });
            try {
                button.performClick();
                // Idling runs posted work such as ad loads, so the printed readiness reflects what
                // the click caused.
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                System.setSecurityManager(null);
            }
            System.out.println("Dialog showing: " + dialog.isShowing() + "; agreed: " + SplashUtil.isAgreement(activity)
                    + "; rewarded video ready: " + ATRewardVideoAutoAd.isAdReady(Constants.videoId)
                    + "; activity finishing: " + activity.isFinishing());
            return;
        }
        // The tap text must equal a span's covered text exactly, brackets included, or no page is
        // started.
        Spanned spanned = (Spanned) text.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (tap.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
                span.onClick(text);
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The class named in the intent's component is built, so whichever page the link started
        // is shown.
        Activity page = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        System.out.println("Opened " + page.getClass().getName() + " showing " + url);
        try (InputStream asset = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // Html.fromHtml with flag 0 (legacy mode) drops the tags, leaving the page's readable
            // text.
            System.out.println(Html.fromHtml(new String(asset.readAllBytes(), StandardCharsets.UTF_8), 0).toString().trim());
        }
    }
}
