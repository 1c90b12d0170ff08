/*
 * Stand-in for the BPEL engine's scope variable of an element, written for this project so that
 * its code runs outside the engine. It is not the engine's class.
 */
package com.collaxa.cube.engine.types.bpel;

import org.w3c.dom.Element;

/**
 * A scope variable that holds an element.
 */
public class CXElementVariable {

    /**
     * Value.
     */
    private final Element value;

    /**
     * Constructor.
     * 
     * @param value <code>Element</code>
     */
    public CXElementVariable(final Element value) {
        this.value = value;
    }

    /**
     * Gets the element.
     * 
     * @return <code>Element</code>
     */
    public Element getValue() {
        return (this.value);
    }
}
