package com.wa.sdk.common.model;

/**
 * Result of a runtime permission request: one grant flag per permission, or a cancel.
 */
public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] grantedResults);

    void onCancel();
}
