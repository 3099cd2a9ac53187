/*
 * Carries a tree action name from the tree component to a TreeListener, which chooses the tree
 * operation by that name.
 */
package com.gallarel.form.model.component.event;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;

public class TreeEvent extends MFacesEvent {
	private static final long serialVersionUID = -5330940792856569969L;
	/**
	 * Expected to be one of the TreeEventType strings; any other value makes TreeListener do
	 * nothing.
	 */
	private String actionType;

    public TreeEvent(MUIComponent component, String newActionType) {
        super(component);
        actionType = newActionType;
    }

    public boolean isAppropriateListener(MFacesListener listener) {
        return (listener instanceof TreeListener);
    }

    public void processListener(MFacesListener listener) {
    	((TreeListener)listener).processTreeAction(this, actionType);
    }
}
