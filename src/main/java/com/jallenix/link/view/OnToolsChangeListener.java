/*
 * Callback interface that reports new tip and refresh counts, each through its own method.
 */
package com.jallenix.link.view;

/**
 * 状态栏道具变化监听器
 *
 */
public interface OnToolsChangeListener {
    void onTipChanged( int tipCount );
    void onRefreshChanged( int refreshCount );
}
