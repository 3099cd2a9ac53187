/*
 * Carries an action type along with a source component and delivers it only to TreeListener
 * instances, whose processTreeAction receives the event and that action type.
 */
package com.gallarel.form.render.designtime.composite;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.event.MFacesEvent;
import javax.matrix.faces.event.MFacesListener;

public class TreeEvent extends MFacesEvent {

	private static final long serialVersionUID = -5330940792856569969L;
	
	/**
	 * Set once in the constructor and passed unchanged to each listener.
	 */
	private String actionType;
	
	public TreeEvent(MUIComponent component, String newActionType) {
		super(component);
		actionType = newActionType;
	}
	
	  public boolean isAppropriateListener(MFacesListener faceslistener) {
	  	return faceslistener instanceof TreeListener;
	  }

	  public void processListener(MFacesListener listener) {
		  ((TreeListener)listener).processTreeAction(this,
		  			  			  actionType);
	  }
}
