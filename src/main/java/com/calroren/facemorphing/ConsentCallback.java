package com.calroren.facemorphing;

/**
 * Receives the consent status callback; the status is not used.
 */

public final class ConsentCallback implements k3.b_2 {

    /**
     * The empty body leaves all state unchanged for any status.
     */
    @Override
    public void a(final k3.a status) {
    }
}
