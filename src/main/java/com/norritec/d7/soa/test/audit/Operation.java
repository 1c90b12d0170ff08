package com.norritec.d7.soa.test.audit;

/**
 * The operations recorded in the audit trail.
 *
 */
public enum Operation {

    /**
     * IsCommissioned
     */
    IsCommissioned,

    /**
     * SetCommissioned
     */
    SetCommissioned,

    /**
     * SetMACID
     */
    SetMACID,

    /**
     * GetMACID
     */
    GetMACID,

    /**
     * RemoveMeterChannel
     */
    RemoveMeterChannel,

    /**
     * AddMeterChannel
     */
    AddMeterChannel,

    /**
     * ReadScalarMeter
     */
    ReadScalarMeter,

    /**
     * ReadIntervalMeter
     */
    ReadIntervalMeter,

    /**
     * GetMeter
     */
    GetMeter,

    /**
     * SetExecutionStatus
     */
    SetExecutionStatus,

    /**
     * GetExecutionStatus
     */
    GetExecutionStatus,

    /**
     * GetConnectionStatus
     */
    GetConnectionStatus,

    /**
     * SetConnectionStatus
     */
    SetConnectionStatus,

    /**
     * RemoveMeter
     */
    RemoveMeter,

    /**
     * AddMeter
     */
    AddMeter,

    /**
     * SetDeviceStatus
     */
    SetDeviceStatus,

    /**
     * GetDeviceStatus
     */
    GetDeviceStatus,

    /**
     * LoadMeterIndex
     */
    LoadMeterIndex,

    /**
     * FindMeters
     */
    FindMeters,

    /**
     * GetGroupMeters
     */
    GetGroupMeters

}
