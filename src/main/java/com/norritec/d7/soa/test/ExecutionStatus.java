package com.norritec.d7.soa.test;

/**
 * Execution status of a meter.
 *
 */
public enum ExecutionStatus {

    /**
     * Success
     */
    Success,

    /**
     * Failure
     */
    Failure

}
