/*
 * One no-argument callback, invoked when a restart is signalled.
 */
package com.rendatix.tsdk;

public interface OnRestartListener {
    void onRestart();
}
