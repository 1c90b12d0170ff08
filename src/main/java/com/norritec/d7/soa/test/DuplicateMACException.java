package com.norritec.d7.soa.test;

/**
 * A MAC ID that is already held by another meter.
 *
 */
public class DuplicateMACException extends Exception {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The meter that brought the MAC ID (optional).
     */
    private final Meter newMeter;

    /**
     * The meter that holds the MAC ID (optional).
     */
    private final Meter existingMeter;

    /**
     * Constructor.
     * 
     * @param message String
     */
    public DuplicateMACException(final String message) {
        super(message);
        this.newMeter = null;
        this.existingMeter = null;
    }

    /**
     * Constructor.
     * 
     * @param newMeter <code>Meter</code> The meter that brought the MAC ID, or null
     * @param existingMeter <code>Meter</code> The meter that holds the MAC ID, or null
     */
    public DuplicateMACException(final Meter newMeter, final Meter existingMeter) {
        this.newMeter = newMeter;
        this.existingMeter = existingMeter;
    }

    /**
     * Get the meter that brought the MAC ID.
     * 
     * @return <code>Meter</code>, or null
     */
    public Meter getNewMeter() {
        return (this.newMeter);
    }

    /**
     * Get the meter that holds the MAC ID.
     * 
     * @return <code>Meter</code>, or null
     */
    public Meter getExistingMeter() {
        return (this.existingMeter);
    }

}
