/*
 * Declares the callback that a TreeEvent invokes with itself and its action type.
 */
package com.gallarel.form.render.designtime.composite;

import javax.matrix.faces.event.MFacesListener;

public abstract interface TreeListener extends MFacesListener {

	public abstract void processTreeAction(TreeEvent event, String actionType);    
}
