package com.norritec.d7.soa.test;

/**
 * Connection status of a meter.
 *
 */
public enum ConnectionStatus {

    /**
     * Connected
     */
    Connected,

    /**
     * Disconnected
     */
    Disconnected

}
