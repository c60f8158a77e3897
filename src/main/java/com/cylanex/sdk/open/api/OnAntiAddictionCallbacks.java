/*
 * Callback type for anti-addiction events; it declares no methods to implement.
 */
package com.cylanex.sdk.open.api;

public interface OnAntiAddictionCallbacks {
}
