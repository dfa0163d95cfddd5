/*
 * Holds one parsed SDK config: a version string and a two-level map from platform name to module
 * name to component, which addComponent fills as the parser reads the file. Both levels are
 * TreeMaps, so iteration always runs in key order.
 */
package com.wa.sdk.core;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A parsed SDK config file: its version and its components, by platform and then by module.
 */
public class WASdkConfig {

    private final String version;
    private final Map<String, SortedMap<String, WAComponent>> supportedComponents = new TreeMap<>();

    public WASdkConfig(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, SortedMap<String, WAComponent>> getSupportedComponents() {
        return supportedComponents;
    }

    /**
     * A second component with the same platform and module replaces the first. Platform and module
     * must be non-null, because a TreeMap with natural ordering rejects null keys.
     */
    void addComponent(WAComponent component) {
        SortedMap<String, WAComponent> modules = supportedComponents.get(component.getPlatform());
        if (modules == null) {
            modules = new TreeMap<>();
            supportedComponents.put(component.getPlatform(), modules);
        }
        modules.put(component.getModule(), component);
    }
}
