/*
 * Stand-in for Google's User Messaging Platform (consent form provider), which is not served here.
 * Plain: the consent state lives in this process's preferences and the form is an AlertDialog.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class UserMessagingPlatform {

    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return sConsentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        showPrivacyOptionsForm(activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              final ConsentForm.OnConsentFormDismissedListener listener) {
        final ConsentInformation info = getConsentInformation(activity);
        if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError(1, "Activity is finishing"));
            return;
        }
        DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                info.setConsent(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        // The form is built locally each time, whereas UMP loads its form from the network. So
        // here no load error can occur, and the only FormError is for a finishing activity.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMessage(info.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED
                        ? (info.isConsentGiven() ? "You consented." : "You did not consent.")
                        : "Do you consent to the processing of your data?")
                .setPositiveButton("Consent", choice)
                .setNegativeButton("Do not consent", choice)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }
}
