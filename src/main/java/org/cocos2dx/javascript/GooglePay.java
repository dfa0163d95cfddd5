/*
 * Lazily created singleton that keeps the AppActivity passed to init. Its onCreate and
 * querySkuInApp methods have empty bodies.
 */
package org.cocos2dx.javascript;

public class GooglePay {
    private static final String TAG = "GooglePay";

    private static GooglePay _ins;
    public static GooglePay getInstance() {
        if (_ins == null) {
            _ins = new GooglePay();
        }
        return _ins;
    }


    private AppActivity activity;

    public void onCreate(AppActivity act) {

    }

    public void init(AppActivity act) {
        activity = act;
    }

    public static void querySkuInApp() {
    }


}
