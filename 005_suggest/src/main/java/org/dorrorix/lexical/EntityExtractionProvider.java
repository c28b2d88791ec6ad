package org.dorrorix.lexical;

import java.util.List;

/**
 * Finds the entities whose names match a piece of text.
 */
public interface EntityExtractionProvider {

    List<EntityMatch> match(EntityMatchRequest request);
}
