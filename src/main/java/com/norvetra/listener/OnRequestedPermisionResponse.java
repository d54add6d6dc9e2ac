/*
 * Callback base: the no-argument OnResponse returns false, and the Boolean overload does nothing.
 */
package com.norvetra.listener;

public abstract class OnRequestedPermisionResponse {
    public Boolean OnResponse() {
        return false;
    }

    public void OnResponse(Boolean isFlashOn) {

    }
}
