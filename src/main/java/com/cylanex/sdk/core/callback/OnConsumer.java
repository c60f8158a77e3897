/*
 * One-method callback that receives a single value and returns nothing.
 */
package com.cylanex.sdk.core.callback;

public interface OnConsumer<T> {
    void accept(T t);
}
