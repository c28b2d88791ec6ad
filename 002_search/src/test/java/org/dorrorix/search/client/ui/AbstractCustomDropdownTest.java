/*
 * GWT test run in the SearchUI module. It fires a native click on the dropdown's box and expects
 * the popup to open. It then calls select and expects the new text, a hidden popup and exactly one
 * value-change event carrying that text.
 */
package org.dorrorix.search.client.ui;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

public class AbstractCustomDropdownTest extends GWTTestCase {

    static class Dropdown extends AbstractCustomDropdown {
        Dropdown() {
            super("All");
        }

        Widget box() {
            // Relies on the dropdown's widget being a HorizontalPanel with the clickable box at
            // index 0; a different layout breaks this cast.
            return ((HorizontalPanel) getWidget()).getWidget(0);
        }
    }

    @Override
    public String getModuleName() {
        return "org.dorrorix.search.SearchUI";
    }

    public void testClickOpensPopupAndSelectSetsText() {
        Dropdown dropdown = new Dropdown();
        RootPanel.get().add(dropdown);
        List<String> changes = new ArrayList<String>();
        dropdown.addValueChangeHandler(event -> changes.add(event.getValue()));

        DomEvent.fireNativeEvent(Document.get().createClickEvent(1, 0, 0, 0, 0, false, false, false, false),
                dropdown.box());
        assertTrue(dropdown.popup.isShowing());

        dropdown.select("Reagent");
        assertEquals("Reagent", dropdown.getText());
        assertFalse(dropdown.popup.isShowing());
        assertEquals(1, changes.size());
        assertEquals("Reagent", changes.get(0));
    }
}
