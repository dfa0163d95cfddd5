package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Result of binding an account, with the progress steps of the binding.
 */
public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    void onBindingAccount(String platform, String platformUserId);
}
