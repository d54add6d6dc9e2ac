/*
 * Callback that hands the current flash state to a UI updater.
 */
package com.norvetra.listener;

public interface OnUpdateFlashUI {
    void onUpdateUI(Boolean isFlashOn);
}
