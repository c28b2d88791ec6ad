/*
 * Tests DummyDataQueryAction in its two construction modes, using an institution taken from the
 * Spring services context. One mode passes the label and URI straight in and runs a query through
 * QueryTestUtils. The other checks that the no-argument constructor reads those same values from
 * two system properties. It fails when they are absent and succeeds when they are set. Whatever
 * property values existed before the test are put back afterwards.
 */
package org.dorrorix.network.actions;

import junit.framework.TestCase;

import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.services.InstitutionRegistry;
import org.jalvivik.node.actions.QueryAction;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class DummyDataQueryActionTest extends TestCase {

    /**
     * Refilled in setUp before each test method; its institution supplies the label and URI used
     * in both tests.
     */
    private InstitutionRegistry institutionRegistry;

    protected void setUp() throws Exception {
        // Properties are set first so they are already in place when the context below is loaded.
        SystemPropertyTweaks.setSystemProperties();
        final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("services-config.xml");
        institutionRegistry = context.getBean(InstitutionRegistry.class);
        // The context is closed right after lookup, so both tests use the registry bean after its
        // context has shut down.
        context.close();
    }

    public void testPerform() throws Exception {
        final EIEntity university = institutionRegistry.getInstitution();
        // Explicit-argument constructor, so this path does not depend on the system properties at
        // all.
        final QueryAction queryAction =
                new DummyDataQueryAction(university.getLabel(), university.getURI().toString());
        final SearchRequest request = QueryTestUtils.searchRequestForUniversity(university);
        QueryTestUtils.doPerformTest(queryAction, request);
    }

    public void testInitViaSystemProps() throws Exception {

        final EIEntity university = institutionRegistry.getInstitution();

        /* See if succeeds/fails appropriately, depending on whether its values
           are provided as system properties.
          */
        // Save the old system property values, so they can be restored after the test
        final String oldURIVal = System.getProperty(
                DummyDataQueryAction.PropNames.InstitutionURI.propKey);
        final String oldLabelVal = System.getProperty(
                DummyDataQueryAction.PropNames.InstitutionLabel.propKey);

        // The outer try exists so the finally block restores both properties even when an
        // assertion fails.
        try {

            try {
                // Both keys are cleared so the no-argument constructor has no source for its
                // values.
                System.clearProperty(
                        DummyDataQueryAction.PropNames.InstitutionURI.propKey);
                System.clearProperty(
                        DummyDataQueryAction.PropNames.InstitutionLabel.propKey);
                /* Should fail if we ARE NOT passing the arg, AND we ARE
                   NOT setting the system properties.
                  */
                new DummyDataQueryAction();
                // fail throws an assertion Error rather than an Exception, so the catch below does
                // not swallow it.
                fail("Should have thrown if no config object was passed in, "
                     + "and config values were NOT provided as sys props");
            } catch (final Exception e) {
                // expected
            }

            // With both keys set to the university's values, the same constructor must now
            // complete; any exception it throws fails the test.
            System.setProperty(DummyDataQueryAction.PropNames.InstitutionURI
                    .propKey, university.getURI().toString());
            System.setProperty(DummyDataQueryAction.PropNames.InstitutionLabel
                    .propKey, university.getLabel());
            // Should work now, now that property values are set.
            new DummyDataQueryAction();

        } finally { // Restore to previous state, old values or unset
            // A null saved value means the key was unset before; setProperty rejects null values,
            // so the key is cleared instead.
            if (oldURIVal == null) {
                System.clearProperty(
                        DummyDataQueryAction.PropNames.InstitutionURI.propKey);
            } else {
                System.setProperty(
                        DummyDataQueryAction.PropNames.InstitutionURI.propKey,
                        oldURIVal);
            }
            if (oldLabelVal == null) {
                System.clearProperty(
                        DummyDataQueryAction.PropNames.InstitutionLabel
                                .propKey);
            } else {
                System.setProperty(
                        DummyDataQueryAction.PropNames.InstitutionLabel
                                .propKey, oldLabelVal);
            }
        }
    }
}
