/*
 * Stand-in for the BPEL engine's fault class, written for this project so that its code compiles
 * and runs outside the engine. It is not the engine's class.
 */
package com.oracle.bpel.client;

import javax.xml.namespace.QName;

/**
 * A fault raised to the process, named by a qualified name.
 */
public class BPELFault extends RuntimeException {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fault name.
     */
    private final QName faultName;

    /**
     * Constructor.
     * 
     * @param faultName <code>QName</code> Fault name
     * @param cause <code>Throwable</code> Cause
     */
    public BPELFault(final QName faultName, final Throwable cause) {
        super(cause);
        this.faultName = faultName;
    }

    /**
     * Gets the fault name.
     * 
     * @return <code>QName</code>
     */
    public QName getFaultName() {
        return (this.faultName);
    }
}
