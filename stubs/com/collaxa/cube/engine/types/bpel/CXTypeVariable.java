/*
 * Stand-in for the BPEL engine's scope variable of a simple type, written for this project so
 * that its code runs outside the engine. It is not the engine's class.
 */
package com.collaxa.cube.engine.types.bpel;

/**
 * A scope variable that holds a value other than an element.
 */
public class CXTypeVariable {

    /**
     * Value.
     */
    private final Object value;

    /**
     * Constructor.
     * 
     * @param value Object
     */
    public CXTypeVariable(final Object value) {
        this.value = value;
    }

    /**
     * Gets the value.
     * 
     * @return Object
     */
    public Object getValue() {
        return (this.value);
    }
}
