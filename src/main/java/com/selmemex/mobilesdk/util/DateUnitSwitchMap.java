/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.selmemex.mobilesdk.util;

public final class DateUnitSwitchMap {
}
