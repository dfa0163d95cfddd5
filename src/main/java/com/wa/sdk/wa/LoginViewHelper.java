package com.wa.sdk.wa;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * View helpers shared by the login and bind pages: a debounced click, an IME action that presses a
 * button, and the resend countdown of a "send code" button.
 */
public class LoginViewHelper {

    private LoginViewHelper() {
    }

    /**
     * Ignores a click that comes within a second of the last accepted one.
     */
    public abstract static class ClickListener implements View.OnClickListener {
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < 1000) {
                return;
            }
            lastClickTime = now;
            onViewClick(v);
        }

        public abstract void onViewClick(View v);
    }

    /**
     * The keyboard's action key presses the given button.
     */
    public static class EditorActionListener implements TextView.OnEditorActionListener {
        private final Button button;

        public EditorActionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            button.performClick();
            return true;
        }
    }

    /**
     * 60 s countdown on a "send code" button: disabled and showing the seconds left, then back to
     * its own text.
     */
    public static class CodeCountDownTimer extends CountDownTimer {
        private final Button button;
        private final CharSequence text;

        public CodeCountDownTimer(Button button) {
            super(60000, 1000);
            this.button = button;
            this.text = button.getText();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button.setEnabled(false);
            button.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(text);
        }
    }
}
