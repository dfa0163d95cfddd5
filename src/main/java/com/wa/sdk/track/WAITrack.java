package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Base for tracking (TRA) components. No-op defaults.
 */
public abstract class WAITrack {

    public void setUserId(String userId) { }

    /**
     * Sends one event; {@link WATrackProxy} hands over this platform's name, value and values as
     * the event's defaults.
     */
    public void trackEvent(Context context, WAEvent event) { }

    /**
     * @return the login-funnel reporter of this platform, or null
     */
    public WAILoginTrack getLoginTrackInstance() {
        return null;
    }
}
