/*
 * Creates a horizontal swimline, either in the process or in the activity set named by
 * containerId. If that container already has a swimline with orientation value 1, nothing is added
 * and the result is "disable". update does nothing.
 */
package com.gallarel.flow.action;

import com.gallarel.template.object.resource.OrienType;
import com.gallarel.template.object.resource.Swimline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HSwimlineAction extends ActivityAction
{

	@Override
	public Object create()
	{
		// The swimline's id comes from getNewComponentId and it starts with the default swimline
		// name.
		Swimline swimline = new Swimline(getNewComponentId(), ActionConstants.SWIMLINE_NAME);
		swimline.setOrienType(OrienType.HORIZONTAL);

		if (ActionConstants.CONTAINER_PROCESS_TYPE.equals(getContainerType()))
		{
			List swimlines = getProcessModel().getSwimlines();
			boolean hasVSwimline = false;
			for(Iterator iter = swimlines.iterator();iter.hasNext();){
				Swimline swimlineInfo = (Swimline)iter.next();
				// Any existing swimline with orientation value 1 blocks the add.
				if(swimlineInfo.getOrienType().getValue() == 1){
					hasVSwimline = true;
					break;
				}
			}
			if(hasVSwimline){
				super.setResult("disable");
				return null;
			}else{
				getProcessModel().addSwimline(swimline);
			}
			
			
		}
		else
		{
			List swimlines = getProcessModel().getActivitySet(getContainerId()).getSwimlines();
			// An activity set with no swimline list is given a new empty list, so the check and
			// the add below have a target.
			if(swimlines == null){
				swimlines = new ArrayList();
				getProcessModel().getActivitySet(getContainerId()).setSwimlines(swimlines);
			}
			boolean hasVSwimline = false;
			for(Iterator iter = swimlines.iterator();iter.hasNext();){
				Swimline swimlineInfo = (Swimline)iter.next();
				if(swimlineInfo.getOrienType().getValue() == 1){
					hasVSwimline = true;
					break;
				}
			}
			if(hasVSwimline){
				super.setResult("disable");
				return null;
			}else{
				getProcessModel().getActivitySet(getContainerId()).addSwimline(swimline);
			}
		}
		// On success the result is the new swimline's id.
		super.setResult(swimline.getId());
		return swimline;
	}

	@Override
	public void update() throws FlowDesignerException
	{

	}

}
