package com.wa.server;

/**
 * WA server stand-in routes of the SDK core (test scope).
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register() {
    }
}
