/*
 * Stand-in for the outside library org.jalvivik (no registry serves it): the node runtime's
 * configuration, written from its callers in this project.
 */
package org.jalvivik.tools.config;

import java.io.File;

/**
 * The node runtime's home folder and mode. The home folder is the system property
 * <code>spin.home</code>, by default <code>.spin</code> in the user's home folder. In test mode
 * configuration lives under <code>&lt;home&gt;/test/conf</code>, else under
 * <code>&lt;home&gt;/conf</code>.
 */
public final class SPINRuntimeConfig {

    public static final String HOME_DIR_PROPERTY = "spin.home";

    private static volatile boolean runtimeTest = false;

    private SPINRuntimeConfig() {
    }

    public static String getHomeDir() {
        return System.getProperty(HOME_DIR_PROPERTY, System.getProperty("user.home") + File.separator + ".spin");
    }

    /**
     * Switches to test mode and makes sure the test configuration folder exists.
     */
    public static void setRuntimeTest() {
        runtimeTest = true;
        new File(getHomeDir(), "test/conf").mkdirs();
    }

    public static boolean isRuntimeTest() {
        return runtimeTest;
    }
}
