/*
 * Checks ModelSuggestionProvider over a fresh EIOntModel for class scoping, the match limit and
 * synonym matching, each by comparing the matched labels in order.
 */
package org.dorrorix.lexical;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;

public class ModelSuggestionProviderTest extends TestCase {

    private static List<String> labels(EntityMatchRequest request) throws Exception {
        List<String> labels = new ArrayList<String>();
        for (EntityMatch match : new ModelSuggestionProvider(new EIOntModel()).match(request)) {
            labels.add(match.getMatchLabel());
        }
        return labels;
    }

    public void testClassLimitsMatchesToItAndItsSubclasses() throws Exception {
        // Upper-case text still matches because the provider lowercases both the text and each
        // label.
        EntityMatchRequest request = new EntityMatchRequest("MICRO", EIURI.create(EIOntModel.NS + "Microscope"));

        assertEquals(List.of("electron microscope", "light microscope", "microscope"), labels(request));
    }

    public void testMaxMatchesHolds() throws Exception {
        EntityMatchRequest request = new EntityMatchRequest("micro");
        // The provider stops once two matches are held, so only the first two matching classes
        // remain.
        request.setMaxMatches(2);

        assertEquals(List.of("electron microscope", "light microscope"), labels(request));
    }

    public void testSynonymMatches() throws Exception {
        // The match records whichever label held the text, here a synonym.
        assertEquals(List.of("optical microscope"), labels(new EntityMatchRequest("optical")));
    }
}
