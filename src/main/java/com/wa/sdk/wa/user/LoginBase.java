package com.wa.sdk.wa.user;

/**
 * Base of the SDK's login entries that open their own login page (the CN account login).
 */
public abstract class LoginBase {
}
