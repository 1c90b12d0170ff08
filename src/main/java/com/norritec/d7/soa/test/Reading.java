package com.norritec.d7.soa.test;

import java.util.Random;

/**
 * A reading of random values that can be written as XML.
 *
 */
public interface Reading extends XMLSerializable {

    /**
     * Source of the random reading values.
     */
    Random RANDOM = new Random();

}
