package com.wa.sdk;

/**
 * A channel's activity analytics, as returned by WACommonProxy.getActivityAnalytics.
 */
public class WAActivityAnalytics {
}
