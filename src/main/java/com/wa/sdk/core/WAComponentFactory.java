package com.wa.sdk.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the component configured for a platform and module, once; later calls return the same
 * instance. Platform aliases are resolved by {@link WASdkProperties#getComponent}.
 */
public final class WAComponentFactory {

    private static final Map<String, Object> mInstances = new HashMap<>();

    private WAComponentFactory() {
    }

    /**
     * @return the component, or null when it is not configured or cannot be created
     */
    public static Object createComponent(String platform, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(platform, module);
        if (component == null) {
            return null;
        }
        String className = component.getClassName();
        synchronized (mInstances) {
            Object instance = mInstances.get(className);
            if (instance == null) {
                try {
                    instance = Class.forName(className).getDeclaredConstructor().newInstance();
                    mInstances.put(className, instance);
                } catch (Exception | LinkageError e) {
                    // android.util.Log, not LogUtil: LogUtil would ask for the CMN component again.
                    Log.e("WA_INTERFACE_4.3.0", "create component " + platform + "/" + module + " fail: " + e);
                    return null;
                }
            }
            return instance;
        }
    }
}
