/*
 * Declares a single callback through which client code receives the EIEntity a user has selected.
 */
package org.dorrorix.suggest.client;

import org.dorrorix.model.EIEntity;

public interface EntitySelectionListener {
	void onSelection(EIEntity instance);
}
