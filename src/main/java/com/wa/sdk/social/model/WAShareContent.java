package com.wa.sdk.social.model;

/**
 * Base of share contents, each built by its own {@link Builder}.
 */
public abstract class WAShareContent<P extends WAShareContent, E extends WAShareContent.Builder> {

    protected WAShareContent(Builder builder) {
    }

    public abstract static class Builder<P extends WAShareContent, E extends Builder> {

        public abstract P build();
    }
}
