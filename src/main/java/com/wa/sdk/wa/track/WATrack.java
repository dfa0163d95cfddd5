/*
 * Turns each game event into an Event stamped with the current SDK properties, then posts it to
 * the server on a single background thread, in the order events were tracked. A post that cannot
 * reach the server puts the Event into a file cache, which is opened on the first trackEvent. A
 * later post with result code 200 then drains that cache, oldest first. getLoginTrackInstance
 * hands out one shared LoginTrackReporter, and setUserId only asks for waiting ROI events.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.EventResponseException;
import com.wa.sdk.wa.EventSendException;
import com.wa.sdk.wa.EventSender;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.LoginTrackReporter;
import com.wa.sdk.wa.ObjectFileCache;
import com.wa.sdk.wa.RoiEventSender;
import com.wa.sdk.wa.ValidationException;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The WINGA TRA component: each event becomes an {@link Event} filled from WASdkProperties and is
 * posted to the WA server on a background thread, in order. Events that cannot reach the server
 * are kept in an {@link ObjectFileCache} and sent after the next event that gets through.
 */
public class WATrack extends WAITrack {

    /**
     * With one worker thread, tasks run strictly in submission order, so cached events are drained
     * right after the send that succeeded and never alongside another send.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private LoginTrackReporter mLoginTrack;
    /**
     * Opened once, under the lock on this, from the first Context given to trackEvent; later
     * contexts do not change the file.
     */
    private ObjectFileCache mCache;

    /**
     * A login has set the user: the ROI events the server holds for this user are tracked now.
     */
    @Override
    public void setUserId(String userId) {
        // Empty ids and the VALUE_INVALID marker trigger nothing; the id itself is not stored
        // here.
        if (!StringUtil.isEmpty(userId) && !WASdkProperties.VALUE_INVALID.equals(userId)) {
            new RoiEventSender().sendWaitingEvents();
        }
    }

    @Override
    public synchronized WAILoginTrack getLoginTrackInstance() {
        if (mLoginTrack == null) {
            mLoginTrack = new LoginTrackReporter();
        }
        return mLoginTrack;
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // Filled on the caller's thread, so the event carries user, server, session and level as
        // they are at tracking time, not when the worker runs it.
        final Event waEvent = new Event(properties.getSdkAppId(), properties.getDeviceId(), new EventSender(),
                event.getDefaultEventName(), event.getDefaultValue());
        waEvent.setUserId(properties.getUserId());
        waEvent.setGameUserId(properties.getGameUserId());
        waEvent.setServerId(properties.getServerId());
        waEvent.setSessionId(properties.getSessionId());
        waEvent.setAppSessionId(properties.getAppSessionId());
        waEvent.setFingerId(properties.getSdkFingerId());
        waEvent.setPublishChannel(properties.getChannel());
        waEvent.addUserDefine("level", String.valueOf(properties.getLevel()));
        waEvent.addUserDefine(event.getDefaultEventValues());
        synchronized (this) {
            if (mCache == null) {
                mCache = ObjectFileCache.open(new File(context.getFilesDir(), "wa_sdk_event_cache"));
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(waEvent);
            }
        });
    }

    private void send(Event event) {
        long sendTime = System.currentTimeMillis();
        WAResult result;
        try {
            result = event.post();
        } catch (EventSendException e) {
            LogUtil.e(LogTags.TAG, "Track", "send fail, kept for later: " + LogUtil.getStackTrace(e));
            // The unsent event is kept for the next successful send, and code -1 marks this case
            // in the logged result.
            if (mCache != null) {
                mCache.put(event);
            }
            result = new WAResult(-1, e.getMessage());
        } catch (EventResponseException | ValidationException e) {
            LogUtil.e(LogTags.TAG, "Track", "event " + event.getEvent() + " dropped: " + e.getMessage());
            result = new WAResult(-2, e.getMessage());
        }
        WALogcat.logEvent(event, sendTime, System.currentTimeMillis(), result);
        // Example: event A throws EventSendException and is cached; event B then returns 200, so A
        // is posted right after B on the same thread.
        if (result.getCode() == 200 && mCache != null) {
            sendCached();
        }
    }

    /** Sends the kept events, oldest first, until one fails to reach the server. */
    private void sendCached() {
        Object cached;
        while ((cached = mCache.getOldest()) != null) {
            try {
                ((Event) cached).post();
            } catch (EventSendException e) {
                // The server is still unreachable, so the oldest event stays and the rest wait for
                // the next success.
                return;
            } catch (EventResponseException | ValidationException e) {
                LogUtil.e(LogTags.TAG, "Track", "kept event dropped: " + e.getMessage());
            }
            // Reached after a successful post or a refused one, so a refused cached event is
            // removed rather than retried forever.
            mCache.removeOldest(true);
        }
    }
}
