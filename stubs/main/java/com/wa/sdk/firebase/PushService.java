/*
 * Stand-in for the push service's device token (see the class comment).
 */
package com.wa.sdk.firebase;

import java.security.SecureRandom;

/**
 * Stand-in for the push service (Firebase Cloud Messaging is not served here): it registers the
 * device once per process and hands out the token it was given.
 */
public final class PushService {
    private static String token;

    public static synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return token;
    }
}
