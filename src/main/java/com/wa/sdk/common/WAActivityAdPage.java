package com.wa.sdk.common;

/**
 * A channel's activity ad page, as returned by {@link WACommonProxy#getActivityAdPage}.
 */
public class WAActivityAdPage {
}
