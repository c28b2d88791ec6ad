/*
 * GWT entry point that adds a LabelDropdown to the page element with id "dropdown". The popup is a
 * vertical list of Labels with the all-items label first, and the box starts showing that label.
 */
package org.dorrorix.search.example.client;

import org.dorrorix.search.client.ui.AbstractCustomDropdown;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Example: a dropdown whose popup lists a few labels; a click on one puts it in the box.
 */
public class DropdownExample implements EntryPoint {

    static class LabelDropdown extends AbstractCustomDropdown {
        LabelDropdown(String allItemsLabel, String... labels) {
            super(allItemsLabel);
            VerticalPanel list = new VerticalPanel();
            list.add(item(allItemsLabel));
            for (String label : labels) {
                list.add(item(label));
            }
            setPopupContent(list);
            setText(allItemsLabel);
        }

        private Label item(String label) {
            Label item = new Label(label);
            // The lambda captures this item's own label, so a click selects exactly the text the
            // item shows.
            item.addClickHandler(event -> select(label));
            return item;
        }
    }

    @Override
    public void onModuleLoad() {
        RootPanel.get("dropdown").add(new LabelDropdown("All types", "Instrument", "Reagent", "Software"));
    }
}
