/*
 * Robolectric tests of the consent flow against the local WAServer. Each test starts AppActivity,
 * which leads to a dialog titled "Privacy preferences", through either SDK startup or an explicit
 * call. The test then waits until that dialog shows. Consent information is reset before every
 * test, so a choice made in one test does not carry into the next.
 */
package com.wa.sdk.cmp;

import static org.cocos2dx.javascript.GameTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.ump.UserMessagingPlatform;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.server.WAServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CmpTest {

    @Before
    public void startServer() {
        WAServer.start();
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
    }

    /** Runs the main looper until a consent form shows (the SDK start loads its parameters first). */
    private static AlertDialog awaitForm() throws InterruptedException {
        // The dialog is matched by its title, so another alert dialog that happens to be the
        // latest is not mistaken for the consent form.
        await(60000, 100, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing()
                    && "Privacy preferences".equals(String.valueOf(shadowOf(dialog).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showConsentPreferencesShowsTheForm() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Shows the form on request, even without the EEA test settings.
        WACmpProxy.showConsentPreferences(activity);
        awaitForm();
    }

    @Test
    public void startAsksForConsentUnderTheEeaTestSettingAndResetForgetsTheChoice() throws Exception {
        // as the log viewer's device page saves them
        WASharedPrefHelper testConfig = WASharedPrefHelper.newInstance(RuntimeEnvironment.getApplication(), "wa_sdk_ump_test_config");
        // These flags go into the same preferences file the SDK reads at start. With them set, the
        // device is treated as in the EEA, so startup asks for consent.
        testConfig.saveBoolean("wa_sdk_ump_test_debug", true);
        testConfig.saveBoolean("wa_sdk_ump_test_eea", true);

        Robolectric.buildActivity(AppActivity.class).setup();
        // Accepting records a consent choice, so the next launch would not ask again without the
        // reset flag.
        awaitForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the choice is kept unless the reset setting is on
        testConfig.saveBoolean("wa_sdk_ump_test_reset", true);
        // A fresh activity launch with reset on must bring the form back, or awaitForm times out.
        Robolectric.buildActivity(AppActivity.class).setup();
        awaitForm();
    }
}
