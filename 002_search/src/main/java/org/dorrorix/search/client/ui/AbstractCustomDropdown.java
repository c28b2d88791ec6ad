/*
 * Builds a dropdown-like widget from a clickable label and an arrow button. Clicks on either part
 * go to onClick, which toggles a popup shown under the label. Subclasses fill the popup with
 * setPopupContent and call select to record a choice, which updates the label, fires a value
 * change and hides the popup. The popup is created once in the constructor and reused for every
 * opening.
 */
package org.dorrorix.search.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;

public abstract class AbstractCustomDropdown extends Composite implements HasValueChangeHandlers<String>, ClickHandler {

	private final PushButton button = new PushButton(new Image(GWT.getModuleBaseURL() + "drop_arrow.png"));
	private final Label box;
	private String allItemsLabel;
	private String select;
	protected PopupPanel popup = null;
	
	public AbstractCustomDropdown(String allItemsLabel) 
	{
		this.allItemsLabel = allItemsLabel;
		HorizontalPanel p = new HorizontalPanel();
		p.setStyleName("CustomDropdown");
		box = new Label();
		box.setStyleName("CustomDropdown-TextBox");
		box.addClickHandler(this);
		p.add(box);
		// Giving the label's cell the full width leaves the button only the room it needs.
		p.setCellWidth(box, "100%");
		button.setStyleName("CustomDropdown-DropButton");
		button.addClickHandler(this);
		p.add(button);
		initWidget(p);
		// Runs after initWidget so that box and button already exist when createPopupPanel
		// registers their elements as auto-hide partners.
		createPopupPanel();
	}
	
	public String getAllItemsLabel()
	{
		return allItemsLabel;
	}

	public void setText(String select) 
	{
		String oldSelect = this.select;
		this.select = select;
		box.setText(select);
		// Fires only when the value actually changes, so calling setText("A") twice notifies
		// handlers once.
		ValueChangeEvent.fireIfNotEqual(this, oldSelect, select);
	}
	
	public String getText()
	{
		return select;
	}
	
	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<String> handler) 
	{
		return addHandler(handler, ValueChangeEvent.getType());
	}

	protected void createPopupPanel()
	{
		popup = new PopupPanel(true);
		popup.setStyleName("CustomDropdown-PopupPanel");
		
		// The partners keep a click on the label or the button from auto-hiding the popup before
		// onClick runs; without them that click would close the popup and onClick would at once
		// reopen it.
		popup.addAutoHidePartner(box.getElement());
		popup.addAutoHidePartner(button.getElement());
		// Placeholder shown until a subclass replaces it through setPopupContent.
		final Label l = new Label("Loading...");
		popup.setWidget(l);
		
		popup.addCloseHandler(new CloseHandler<PopupPanel>() 
		{
			@Override
			public void onClose(CloseEvent<PopupPanel> event) 
			{
			}
		});
	}
	
	protected void setPopupContent(Widget content)
	{
		popup.setWidget(content);
	}

	protected void displayPopup()
	{
		popup.showRelativeTo(box);
	}
	
	@Override
	public void onClick(ClickEvent event) 
	{
		if (popup.isShowing()) {
			popup.hide();
		} 
		else 
		{
			displayPopup();
		}
	}
	
	protected void select(String selectedLabel) 
	{
		setText(selectedLabel);
		popup.hide();
	}
	
}
