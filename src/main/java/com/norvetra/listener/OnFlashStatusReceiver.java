/*
 * Callback a caller queries to learn whether the flash is lit.
 */
package com.norvetra.listener;

public interface OnFlashStatusReceiver {
    Boolean isFlashOn();

}
