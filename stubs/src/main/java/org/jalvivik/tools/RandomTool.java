/*
 * Stand-in for the outside library org.jalvivik (no registry serves it): random test values,
 * written from their callers in this project.
 */
package org.jalvivik.tools;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Random values for tests.
 */
public final class RandomTool {

    private static final SecureRandom random = new SecureRandom();

    private RandomTool() {
    }

    /**
     * Returns a random string of letters and digits, safe in file content, XML and properties.
     */
    public static String randomString() {
        return new BigInteger(80, random).toString(36);
    }
}
