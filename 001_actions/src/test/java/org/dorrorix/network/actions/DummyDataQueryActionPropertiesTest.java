package org.dorrorix.network.actions;

import junit.framework.TestCase;

/**
 * The no-argument constructor refuses to start without its institution's system properties.
 */
public class DummyDataQueryActionPropertiesTest extends TestCase {

    public void testThrowsWhenAPropertyIsMissing() {
        SystemPropertyTweaks.setSystemProperties();
        System.clearProperty(DummyDataQueryAction.PropNames.InstitutionLabel.propKey);
        try {
            new DummyDataQueryAction();
            fail("no institution label is set");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains(DummyDataQueryAction.PropNames.InstitutionLabel.propKey));
        } finally {
            SystemPropertyTweaks.setSystemProperties();
        }
    }
}
