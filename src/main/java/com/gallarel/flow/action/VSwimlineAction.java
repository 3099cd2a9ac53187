/*
 * Adds a vertical swimline to the process or to the container's activity set, refusing it when
 * that container already holds a swimline whose orientation value is 2. On refusal create returns
 * null and sets the result to "disable" at process level or "false" in an activity set. On success
 * the swimline is added and its id becomes the result.
 */
package com.gallarel.flow.action;

import com.gallarel.template.object.resource.OrienType;
import com.gallarel.template.object.resource.Swimline;

import java.util.Iterator;
import java.util.List;

public class VSwimlineAction extends ActivityAction {
	
    public Object create() {
    	Swimline swimline = new Swimline(getNewComponentId(),ActionConstants.SWIMLINE_NAME);
    	swimline.setOrienType(OrienType.VERTICAL);
		
    	if ( ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType()) ) {
    		List swimlines = getProcessModel().getSwimlines();
    		Swimline swimlineInfo = null;
    		boolean hasHSwimline = false;
    		// The scan stops at the first match, and an empty list allows the swimline.
    		for(Iterator i = swimlines.iterator(); i.hasNext();){
    			swimlineInfo = (Swimline)i.next();
    			// 2: 水平泳道
    			if(swimlineInfo.getOrienType().getValue() == 2){
    				hasHSwimline = true;
    				break;
    			}
    		}
    		if(hasHSwimline){
    			super.setResult("disable");
    			return null;
    		}else{
    			getProcessModel().addSwimline(swimline);
    		}
    	}else{
    		List swimlines = getProcessModel().getActivitySet(getContainerId()).getSwimlines();
    		Swimline swimlineInfo = null;
    		boolean hasHSwimline = false;
    		for(Iterator i = swimlines.iterator(); i.hasNext();){
    			swimlineInfo = (Swimline)i.next();
    			if(swimlineInfo.getOrienType().getValue() == 2){
    				hasHSwimline = true;
    				break;
    			}
    		}
    		if(hasHSwimline){
    			super.setResult("false");
    			return null;
    		}else{
    			getProcessModel().getActivitySet(getContainerId()).addSwimline(swimline);
    		}
    	}
		super.setResult(swimline.getId());
		return swimline;
	}


	public void update() throws FlowDesignerException {
	}

}
