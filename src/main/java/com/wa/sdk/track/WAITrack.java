package com.wa.sdk.track;

/**
 * Base for tracking (TRA) components. No-op defaults.
 */
public abstract class WAITrack {

    public void setUserId(String userId) { }

    /**
     * @return the login-funnel reporter of this platform, or null
     */
    public WAILoginTrack getLoginTrackInstance() {
        return null;
    }
}
