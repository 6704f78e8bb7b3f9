/*
 * Callback interface that receives the current timer as an int, with no unit fixed here.
 */
package com.jallenix.link.view;

/**
 * 计时监听器
 *
 */
public interface OnTimerListener {
    void onTimer( int timer );
}
