package com.norvetra.lantern;

/**
 * Contract for a flash: switch it on or off and report whether it is lit.
 */
interface FlashController {

    void on();
    void off();
    boolean isFlashOn();
}
