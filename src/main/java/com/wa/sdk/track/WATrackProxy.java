package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.Map;

/**
 * Entry of the tracking module: hands an event to every configured TRA component.
 */
public class WATrackProxy {

    /**
     * Does nothing while tracking is disabled. Each TRA platform that the event does not disable
     * gets the event under that platform's name, value and values; a platform without values of
     * its own gets the default values.
     */
    public static void trackEvent(Context context, WAEvent event) {
        if (event == null || !WASdkProperties.getInstance().isTrackingEnabled()) {
            return;
        }
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule("TRA").values()) {
            String platform = component.getPlatform();
            if (!event.isChannelEnabled(platform)) {
                continue;
            }
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(platform, component.getModule());
            if (track == null) {
                continue;
            }
            Map<String, Object> values = event.getChannelEventValues(platform);
            track.trackEvent(context, new WAEvent.Builder()
                    .setDefaultEventName(event.getChannelEventName(platform))
                    .setDefaultValue(event.getChannelValue(platform))
                    .setDefaultEventValues(values == null ? event.getDefaultEventValues() : values)
                    .build());
        }
    }
}
