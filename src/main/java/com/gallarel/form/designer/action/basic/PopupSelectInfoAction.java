/*
 * Edits the popup select dialog among the children of a container component, using a copy kept in
 * the session until it is committed. The container is the sub-component map entry for the
 * parentType request parameter, or else the session's COMPONENT_MODEL. edit stores a clone of the
 * existing dialog, or a new one, under popupSelectDialog plus SUBCOMPONETN_SUFFIX and exposes it
 * as request attribute var, and editPart exposes that entry again. complete moves the entry into
 * the container and replies with its info, and remove takes every dialog out. edit must run before
 * complete, because complete reads the entry that edit writes.
 */
package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;

public class PopupSelectInfoAction  extends AbstractComponentAction {

	/**
	 * Makes a fresh dialog and runs the base class's initBasicInfo on it; calling through super
	 * means a subclass override of that method is not used here.
	 */
	protected PopupSelectDialog getNewComponent() {
		PopupSelectDialog selectInfo = new PopupSelectDialog();
		super.initBasicInfo(selectInfo);
		return selectInfo;
	}

	private MUIComponent getContainerComponent(){
		MUIComponent component=null;
		// For a parentType of grid the key is grid plus the suffix. A blank or missing parameter,
		// a missing map or a missing entry all fall back to the whole component in
		// COMPONENT_MODEL.
		String parentComponentType=getRequest().getParameter("parentType");
		if(parentComponentType!=null && parentComponentType.trim().length()>0){
		   Map map=(Map)getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		   if(map!=null){
			   component=(MUIComponent)map.get(parentComponentType+ActionConstants.SUBCOMPONETN_SUFFIX);
		   }
		}
		if(component==null){
			component=(MUIComponent)getRequest().getSession().getAttribute(ActionConstants.COMPONENT_MODEL);
		}
		return component;
	}
	
	private PopupSelectDialog getInsideSelectDialog(){
		MUIComponent component=getContainerComponent();
		PopupSelectDialog selectDialog=null;
		if(component!=null){
			// Each match overwrites the previous one, so with several dialogs the last is
			// returned; with none, or with no container, the result is null.
			Iterator iter=component.getChildren().iterator();
			while(iter.hasNext()){
				Object obj=iter.next();
				if(obj instanceof PopupSelectDialog){
					selectDialog=(PopupSelectDialog)obj;
				}
			}
			return selectDialog;
		}
		return selectDialog;
	}
	
	@Override
	public MUIComponent edit(){
		PopupSelectDialog selectDialog=getInsideSelectDialog();
		if(selectDialog==null){
			selectDialog=getNewComponent();
		}else{
			// The result of cloneComponent, not the dialog in the tree, is what goes into the
			// session map and what later calls read.
			selectDialog=(PopupSelectDialog)FormDesignerHelper.cloneComponent(selectDialog);
		}
		
		Map map=(Map)getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if(map==null){
			map=new HashMap();
		}
		map.put("popupSelectDialog"+ActionConstants.SUBCOMPONETN_SUFFIX, selectDialog);	
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL,map);
		// The view reads the dialog from the var request attribute, so the return value is null.
		getRequest().setAttribute("var",selectDialog);
		
		
		return null;
	}
	
	/**
	 * Backslash-escapes backslash, both quote marks, newline and carriage return. Because each
	 * character is handled once, backslashes added here are never escaped again; for example it's
	 * becomes it\'s. A null value gives null, which the concatenation in complete writes as the
	 * text null.
	 */
	private static String escapeInfo(Object value){
		if(value==null){
			return null;
		}
		String s=value.toString();
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<s.length();i++){
			char c=s.charAt(i);
			switch(c){
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public void complete() {
		Map map=(Map)getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if(map==null){
			map=new HashMap();
		}
		PopupSelectDialog selectDialog=(PopupSelectDialog)map.get("popupSelectDialog"+ActionConstants.SUBCOMPONETN_SUFFIX);
		
		PopupSelectDialog oldSelectDialog=getInsideSelectDialog();
		if(oldSelectDialog!=null){
			// replace every existing dialog with the edited one
			MUIComponent component=getContainerComponent();
			// Matching dialogs are first collected into a separate list and only then removed,
			// because removing from the children while iterating them can throw
			// ConcurrentModificationException on standard lists.
			List list=new ArrayList();
			Iterator iter=component.getChildren().iterator();
			while(iter.hasNext()){
				Object obj=iter.next();
				if(obj instanceof PopupSelectDialog){
					list.add(obj);
				}
			}
			Iterator iter1=list.iterator();
			while(iter1.hasNext()){
				Object obj=iter1.next();
				component.getChildren().remove(obj);
			}
			// The edited dialog is appended at the end of the children, not at the old dialog's
			// position.
			component.getChildren().add(selectDialog);
		}else{
			MUIComponent component=getContainerComponent();
			component.getChildren().add(selectDialog);
		}

		// info is escaped before it is concatenated into this JSON-like text.
		String result="{'info':'"+escapeInfo(selectDialog.getInfo())+"'}";
		super.setResult(result);
	}
	
	@Override
	protected MUIComponent getSubComponent(){
		// Reads the entry under getKey and gives null when the map or the entry is missing; unlike
		// edit, editPart and complete, it does not use the fixed popupSelectDialog key.
		Object obj=this.getModelFromSession(ActionConstants.SUBCOMPONENT_MODEL);
		if(obj!=null){
			Map subComMap=(Map)obj;
			String subItemKey=getKey();
			Object subItemObj=subComMap.get(subItemKey);
			if(subItemObj!=null){
				return (MUIComponent)subItemObj;
			}
		}
		return null;
	}

	@Override
	public void editPart() throws FormDesignerException {
		Map map=(Map)getRequest().getSession().getAttribute(ActionConstants.SUBCOMPONENT_MODEL);
		if(map==null){
			map=new HashMap();
		}
		// The fixed key is tried first, then getTempComponent, and only if both give null does the
		// call throw.
		MUIComponent component=(MUIComponent)map.get("popupSelectDialog"+ActionConstants.SUBCOMPONETN_SUFFIX);
		if (component == null) {
			component=getTempComponent();
		}
		if (component == null) {
			throw new FormDesignerException("invalid component");
		}
		getRequest().setAttribute("var",component);
	}
	
	/**
	 * Removes every dialog from the container with the same two-pass removal as complete and
	 * replies with an empty info value.
	 */
	public void remove() {
		MUIComponent component=getContainerComponent();
		List list=new ArrayList();
		Iterator iter=component.getChildren().iterator();
		while(iter.hasNext()){
			Object obj=iter.next();
			if(obj instanceof PopupSelectDialog){
				list.add(obj);
			}
		}
		Iterator iter1=list.iterator();
		while(iter1.hasNext()){
			Object obj=iter1.next();
			component.getChildren().remove(obj);
		}
		
		String result="{'info':''}";
		System.out.println(":::::::::::::::::::::: the result is:"+result);
		super.setResult(result);
	}

}
