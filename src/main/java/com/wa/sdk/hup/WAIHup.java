package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hup.model.WAUpdateInfo;

/**
 * Base for hot-update components. No-op defaults; a callback is not called unless a subclass
 * overrides the method.
 */
public abstract class WAIHup {

    public void checkUpdate() { }

    public void checkUpdate(WACallback<WAUpdateInfo> callback) { }

    public void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback) { }
}
