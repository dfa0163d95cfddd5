/*
 * Implements the login tracking hooks of WAILoginTrack by turning each hook into a WAEvent with a
 * fixed default event name and tracking it with the given context. Each method builds a fresh
 * HashMap from its arguments, so no state is kept between calls. Hooks that take nothing beyond
 * the context send events with no values. The two ghwPostThirdPartyLogin overloads share one event
 * name and differ only in whether an errorMsg value is added.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

/** Reporter: tracks login flow events as default WAEvents. */
public class LoginTrackReporter extends WAILoginTrack {

    @Override
    public void ghwCallLoginUI(Context context, int loginWaySize) {
        // The int count is stored boxed under the fixed key loginWayCount.
        Map<String, Object> values = new HashMap<>();
        values.put("loginWayCount", loginWaySize);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_call_login_ui")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwShowLoginWindow(Context context, boolean visible, int loginWaySize) {
        Map<String, Object> values = new HashMap<>();
        // Both the visibility flag and the count are sent, so an event for a hidden window still
        // reports how many login ways there were.
        values.put("showDialog", visible);
        values.put("loginWayCount", loginWaySize);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_show_login_window")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwShowLoginWindowSuccess(Context context) {
        // No values map is set for this event; only the event name is sent.
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_show_login_window_success")
                .build();
        event.track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platform) {
        Map<String, Object> values = new HashMap<>();
        // platformName holds the string the caller passes, such as the "WINGA" name that
        // MobileLoginView uses.
        values.put("platformName", platform);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_platform_login")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platform, String status) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platform);
        // status is sent as given; MobileLoginView passes "-100" on cancel and "400" on error.
        values.put("loginStatus", status);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_third_party_login")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platform, String status, String failReason) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platform);
        values.put("loginStatus", status);
        // failReason is added under errorMsg, on top of the same two values the shorter overload
        // sends.
        values.put("errorMsg", failReason);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_third_party_login")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_login_way")
                .build();
        event.track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String errorMsg) {
        Map<String, Object> values = new HashMap<>();
        // The errorMsg argument is stored under the loginWayCount key.
        values.put("loginWayCount", errorMsg);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_login_way")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String errorMsg) {
        Map<String, Object> values = new HashMap<>();
        // The errorMsg argument is stored under the loginStatus key.
        values.put("loginStatus", errorMsg);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_post_wing_login")
                .setDefaultEventValues(values).build();
        event.track(context);
    }

    @Override
    public void ghwPrivacyClick(Context context, int privacyAgree) {
        Map<String, Object> values = new HashMap<>();
        // The privacyAgree int is sent under status without conversion.
        values.put("status", privacyAgree);
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_privacy_click")
                .setDefaultEventValues(values).build();
        event.track(context);
    }
}
