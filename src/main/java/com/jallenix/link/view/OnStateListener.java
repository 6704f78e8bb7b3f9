/*
 * Callback interface that receives a game state as a single int whenever it changes.
 */
package com.jallenix.link.view;

/**
 * 游戏状态的集监听接口
 *
 */
public interface OnStateListener {
    void OnStateChanged( int state );
}
