package com.wa.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network of the device, for the SDK's collected data.
 */
public class WANetworkManager {

    private static final WANetworkManager INSTANCE = new WANetworkManager();

    private ConnectivityManager mConnectivityManager;

    private WANetworkManager() {
    }

    public static WANetworkManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return the active network, or null before {@link #initialize} or when offline
     */
    public NetworkInfo getCurrentNetwork() {
        return mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
    }
}
