/*
 * Attach once with create, then toggle with setVisible and query with isShowing.
 */
package com.cylanex.sdk.core.window;

public interface IFloatWindowProvider {
    /**
     * 把内容View加入窗口（默认隐藏）
     */
    IFloatWindowProvider create();

    void setVisible(boolean isVisible);

    boolean isShowing();
}
