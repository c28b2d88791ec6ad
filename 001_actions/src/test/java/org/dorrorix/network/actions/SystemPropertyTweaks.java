package org.dorrorix.network.actions;

/**
 * Sets the system properties that services-config.xml reads for this node's institution.
 */
final class SystemPropertyTweaks {

    static final String INSTITUTION_URI = "http://dorrorix.org/institution/lakeside-college";
    static final String INSTITUTION_LABEL = "Lakeside College";

    static void setSystemProperties() {
        System.setProperty(DummyDataQueryAction.PropNames.InstitutionURI.propKey, INSTITUTION_URI);
        System.setProperty(DummyDataQueryAction.PropNames.InstitutionLabel.propKey, INSTITUTION_LABEL);
    }
}
