package com.wa.sdk.core;

/**
 * One component entry of assets/wingsdk/wa_sdk_config.xml: platform, module and the class that
 * implements it.
 */
public class WAComponent {

    private final String plaf;
    private final String module;
    private final String className;

    public WAComponent(String plaf, String module, String className) {
        this.plaf = plaf;
        this.module = module;
        this.className = className;
    }

    public String getPlaf() {
        return plaf;
    }

    public String getModule() {
        return module;
    }

    public String getClassName() {
        return className;
    }
}
