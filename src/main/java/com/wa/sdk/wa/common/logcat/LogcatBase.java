/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.wa.sdk.wa.common.logcat;

public abstract class LogcatBase {
}
