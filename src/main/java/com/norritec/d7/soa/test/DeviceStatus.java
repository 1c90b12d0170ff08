package com.norritec.d7.soa.test;

/**
 * Device status of a meter.
 *
 */
public enum DeviceStatus {

    /**
     * Active
     */
    Active,

    /**
     * Inactive
     */
    Inactive

}
