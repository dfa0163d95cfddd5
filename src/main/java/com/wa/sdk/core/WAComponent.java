package com.wa.sdk.core;

/**
 * One component entry of assets/wingsdk/wa_sdk_config.xml: platform, module and the class that
 * implements it.
 */
public class WAComponent {

    private final String platform;
    private final String module;
    private final String className;

    public WAComponent(String platform, String module, String className) {
        this.platform = platform;
        this.module = module;
        this.className = className;
    }

    public String getPlatform() {
        return platform;
    }

    public String getModule() {
        return module;
    }

    public String getClassName() {
        return className;
    }
}
