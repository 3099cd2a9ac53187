/*
 * Builds jsTree-style node data for an HTML5 tree from a JSON payload of "items" combined with the
 * Tree component's configured MatrixTreeNode children, and turns DynamicTreeNodeType type
 * expressions into a query condition string. constructHtml5TreeData is the main path. For each
 * item it builds a map, marks the root node opened, overlays properties from the matching
 * MatrixTreeNode and converts "children" into leaf maps or a boolean flag. The MatrixTreeNode is
 * found through getChildrenMap, keyed by entityId, and copied by setCurTreeNodeOtherProperties.
 * Icon path fixing reads the request from the current MFacesContext, so it needs an active faces
 * request. The output of getTreeNodeTypeCondition is meant to feed convertList2Condition.
 */
package com.gallarel.office.html5;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * tree 数据的格式
 * */
public class TreeCommonUtil {

	static final String DEPT_ENTITY = "foundation.org.Department" ; 
	static final String USER_ENTITY = "foundation.org.User" ;
	static final String ROLE_ENTITY = "foundation.org.Role" ; 
	
	/**
	 * CSS class names stored in "icon" for nodes that have no image path; ONLINE is used for an
	 * opened root.
	 */
	public static final String JSTREE_NODE_OFFLINE = "jstree-node-offline" ; 
	public static final String JSTREE_NODE_ONLINE = "jstree-node-online" ; 
	
	public static final boolean ON_SEPARATOR_BEFORE = true ; 
	public static final boolean ON_SEPARATOR_AFTER = true ; 
	
	public static final boolean OFF_SEPARATOR_BEFORE = false ; 
	public static final boolean OFF_SEPARATOR_AFTER = false ; 
	
	/**
	 * Takes the text between the first "{" and the first "}" of each typeExpression, replaces "=="
	 * with "=", then drops everything up to the first ".". For example "${node.type==A}" becomes
	 * "type=A". Only expressions whose toString contains "ValueExpression" are used, and a null or
	 * empty list gives an empty list.
	 */
	public static List<String> getTreeNodeTypeCondition(List<MUIComponent> componentList){
		List<String> condition = new ArrayList<String>();
		String value ="" ;
		if(componentList != null && componentList.size() > 0){
			for(MUIComponent muiComponent : componentList){
				if(muiComponent instanceof DynamicTreeNodeType){
					DynamicTreeNodeType nodeType = (DynamicTreeNodeType)muiComponent ;
					 ValueExpression ve = nodeType.getValueExpression("typeExpression");
					 String strVe = ve != null ? ve.toString() : null ; 
					 if(strVe!= null && strVe.trim().length() > 0){
						 if(strVe.contains("ValueExpression")){
							 //ValueExpression[${menuType==WINDOWTATB}]
							 value = strVe.substring(strVe.indexOf("{")+1, strVe.indexOf("}"));
							 if(value.contains("==")){
								 value = value.replace("==", "=");
							 }
							 if(value.contains(".")){
								 value = value.substring(value.indexOf(".")+1);
							 }
							 condition.add(value);
						 }
					 }
				}
			}
		}
		return condition ; 
	}
	
	/**
	 * ORs the positive conditions inside parentheses and appends each condition containing "!=" or
	 * "<>" with " and ". For example ["a=1","b=2","c!=3"] gives "( a=1 or  b=2 ) and c!=3". A null
	 * or empty list gives "".
	 */
	public static String convertList2Condition(List<String> condition){
		StringBuffer str = new StringBuffer();
		String condStr = "" ; 
		if(condition != null && condition.size() > 0){
			for(String cond : condition){
				if(!cond.contains("!=") && !cond.contains("<>")){
					str.append(" " + cond) ; 
					str.append(" or ");
				}
			}
			condStr = str.toString() ;
			if(condStr.endsWith("or ")){
				// The buffer always ends with " or ", so its last "o" starts that trailing
				// connector and the cut removes it.
				condStr = condStr.substring(0, condStr.lastIndexOf("o"));
			}
			condStr = "(" + condStr  + ")" ; 
			
			// The buffer is cleared and reused to collect the negated conditions.
			str.delete(0, str.length());
			for(String cond : condition){
				if(cond.contains("!=") || cond.contains("<>")){
					str.append(" and ");
					str.append(cond);
				}
			}
			condStr += str.toString() ; 
			
		}
		return condStr ; 
	}
	
	/**
	 * Looks up the data service by its registered name "DataService".
	 */
	public static DataService getDataService()
	{
		return (DataService)MFormContext.getService("DataService");
	}
	
	
	/**
	 * Casts the external context's response, so this only works inside a servlet-backed faces
	 * request.
	 */
	public static HttpServletResponse getResponse(){
		MFacesContext facesContext = MFacesContext.getCurrentInstance() ;
		return (HttpServletResponse)facesContext.getExternalContext().getResponse() ;
		
	}
	
          
	public static HttpServletRequest getRequest(){
		MFacesContext facesContext = MFacesContext.getCurrentInstance() ;
		return (HttpServletRequest)facesContext.getExternalContext().getRequest() ;
		
	}
	
	/**
	 * Overlays the configured MatrixTreeNode for entityId onto dataObj, replacing keys such as
	 * "id" and "text" already there. Nothing happens when the map is null, empty or lacks
	 * entityId. "isFolder" is true only when expandable is "true", ignoring case.
	 */
	public static void setCurTreeNodeOtherProperties(Map dataObj , String entityId , Map treeNodesMap ){
		if(treeNodesMap != null && treeNodesMap.keySet().size() > 0 && treeNodesMap.containsKey(entityId)){
			MatrixTreeNode treeNode = (MatrixTreeNode)treeNodesMap.get(entityId) ; 
			
			dataObj.put("componentId", treeNode.getComponentId()) ;
			dataObj.put("id", treeNode.getId()) ;
			dataObj.put("isFolder", ("true".equalsIgnoreCase(treeNode.getExpandable())) ? true : false) ;
			
			dataObj.put("extr1", treeNode.getExtr1()) ;
			dataObj.put("extr2", treeNode.getExtr2()) ;
			dataObj.put("extr3", treeNode.getExtr3()) ;
			dataObj.put("text", treeNode.getText()) ;
			dataObj.put("menuId", treeNode.getMenuId()) ;
			dataObj.put("entityId", treeNode.getEntityId()) ;
			dataObj.put("href", treeNode.getHref() ) ; 
			dataObj.put("hrefTarget", treeNode.getHrefTarget()) ; 
			dataObj.put("checked", treeNode.getChecked()) ; 
			dataObj.put("cascade", treeNode.getCascade()) ; 
			boolean ol = treeNode.isLoaded() ; 
			boolean la = treeNode.isLoadAll() ; 
			// Both conditions hold for either value, so "loaded" and "loadAll" are always copied.
			if(ol || !ol){
				dataObj.put("loaded", treeNode.isLoaded()) ; 
			}
			//loadAll 
			if(la || !la){
				dataObj.put("loadAll", treeNode.isLoadAll()) ;
			}
		
			String onSelect = treeNode.getOnSelect() ; 
			if(onSelect != null && onSelect.trim().length() > 0){
				dataObj.put("onSelect", treeNode.getOnSelect()) ; 
			}
			// Only non-expandable nodes get an image icon, made relative to the context path. With
			// context "/app", "img/a.png" and "/img/a.png" both become "/app/img/a.png", and
			// "/app/x.png" stays unchanged.
			if(!("true".equalsIgnoreCase(treeNode.getExpandable()))){
				HttpServletRequest request = getRequest() ;
				String contextPath = request.getContextPath() ;
				String icon = treeNode.getIcon() ;
				
				if(!icon.startsWith(contextPath)){
					if(icon.startsWith("/")){
						icon = contextPath + icon; 
					}else{
						icon = contextPath +"/"+ icon; 
					}
				}
				dataObj.put("icon", icon) ; 
			}
		}
	}
	
	/**
	 * Indexes only MatrixTreeNode entries by entityId; a later node with the same entityId
	 * replaces an earlier one.
	 */
	public static Map getChildrenMap(List treeNodes){
		Map treeNodeMap = new HashMap() ; 
		if(treeNodes != null && treeNodes.size() > 0){
			Iterator it = treeNodes.iterator() ; 
			Object obj = null ; 
			while(it.hasNext()){
				obj = it.next() ;
				if(obj instanceof MatrixTreeNode){
					MatrixTreeNode mObj = (MatrixTreeNode)obj ; 
					if(mObj != null){
						treeNodeMap.put(mObj.getEntityId() , mObj) ;
					}
				}
			}
		}
		return treeNodeMap ; 
	}
	
	
	/**
	 * True only for a DynamicTreeNode whose rootEntityId equals entityId; any other component
	 * gives false.
	 */
	public static boolean IsRootTreeNode(MUIComponent mUIComponent , String entityId){
		boolean rtn = false ; 
		if(mUIComponent != null && mUIComponent instanceof DynamicTreeNode){
			String rootEntityId = ((DynamicTreeNode)mUIComponent).getRootEntityId() ; 
			if(rootEntityId.equals(entityId)){
				rtn = true ; 
			}
			
		}
		return rtn ; 
		
	}
	
	/**
	 * Returns null when jsonObj is null, has no "items", or "items" is empty. Otherwise it returns
	 * one map per item in input order.
	 */
	public static JSONArray constructHtml5TreeData(JSONObject jsonObj , Tree tree){
		JSONArray root = null ;
		
		// One map instance is shared as "state" by every root node built in this call.
		Map treeState = new HashMap() ; 
		List data = new ArrayList() ; 
		List treeNodeChildren = tree.getNodeChildren() ; 
		
		if(jsonObj != null && jsonObj.containsKey("items")){
			JSONArray rootNodes = jsonObj.getJSONArray("items") ;
			JSONObject curNode = null ; 
			String entityId = "" ; 
			String text = "" ; 
			String componentId = "" ; 

			if(rootNodes != null && rootNodes.size() > 0){
				for(int i = 0 ; i < rootNodes.size() ; i ++){
					Map dataObj = new HashMap() ; 
					curNode = rootNodes.getJSONObject(i) ;
					entityId = curNode.getString("entityId") ; 
					text = curNode.getString("text") ;
					componentId = curNode.getString("componentId") ;
					
					dataObj.put("icon", JSTREE_NODE_OFFLINE) ;
					
					// Rebuilt for each item from the same tree children, so every iteration gets
					// an equal map.
					Map treeNodesMap = getChildrenMap(treeNodeChildren) ;
					
					//if entityId == rootEntityId,then add "state:{opened:true}" 
					boolean isRootNode = IsRootTreeNode(tree.getTreeNodeById(componentId) , entityId) ; 
					// An openLevel of 1 or more opens the root and switches its icon to the online
					// class. An openLevel of 0 still attaches the shared state map.
					if(isRootNode){
						int openLevel = tree.getOpenLevel() ;
						if((openLevel-1) >= 0){
							treeState.put("opened", true) ; 
							dataObj.put("icon", JSTREE_NODE_ONLINE) ;
						}
						dataObj.put("state", treeState) ;
					}
					
					// copy the properties of the matching tree node
					setCurTreeNodeOtherProperties(dataObj , entityId ,treeNodesMap) ; 
					
					// if folder is true , than add chidlren .
					
					boolean isFolder = curNode.getBoolean("isFolder") ; 
					
					// The folder flag comes from the JSON item, not from the overlay. "children"
					// true stays when no "children" array is present and is replaced by the leaf
					// list when one is.
					if(isFolder){
						dataObj.put("children" , true) ; 
						StringBuffer sqlSB = new StringBuffer() ; 
						
						if(curNode != null && curNode.containsKey("children") ){
							//根据curNode去查child 
							List leafData = new ArrayList() ;
							JSONObject leafNode = null ;
							JSONArray leafNodes = curNode.getJSONArray("children") ; 
							
							if(leafNodes != null && leafNodes.size() > 0){
								for(int k = 0 ; k < leafNodes.size() ; k ++){
									Map leafDataObj = new HashMap() ;
									leafNode = leafNodes.getJSONObject(k) ; 
									if(leafNode != null){
										// Both "id" and "entityId" take the JSON entityId.
										leafDataObj.put("id", leafNode.getString("entityId")) ; 
										leafDataObj.put("entityId", leafNode.getString("entityId")) ; 
										leafDataObj.put("text", leafNode.getString("text")) ; 
										leafDataObj.put("icon", JSTREE_NODE_OFFLINE) ; 
										leafDataObj.put("menuId", leafNode.getString("menuId")) ; 
										leafDataObj.put("componentId", leafNode.getString("componentId")) ; 
										leafDataObj.put("isFolder", leafNode.getBoolean("isFolder")) ; 
										
										//loaded 
										if(leafNode.getBoolean("loaded") || !(leafNode.getBoolean("loaded"))){
											leafDataObj.put("loaded", leafNode.getBoolean("loaded")) ; 
										}
										//loadAll 
										if(leafNode.getBoolean("loadAll") || !(leafNode.getBoolean("loadAll"))){
											leafDataObj.put("loadAll", leafNode.getBoolean("loadAll")) ;
										}
										
										// "onSelect" is copied only when it is non-empty.
										if(leafNode.getString("onSelect") != null && !"".equals(leafNode.getString("onSelect"))){
										    leafDataObj.put("onSelect", leafNode.getString("onSelect")) ; 
										}
										if(leafNode.containsKey("extr1")){
											leafDataObj.put("extr1", leafNode.getString("extr1")) ; 
										}
										
										if(leafNode.containsKey("extr2")){
											leafDataObj.put("extr2", leafNode.getString("extr2")) ; 
										}
										
										if(leafNode.containsKey("extr3")){
											leafDataObj.put("extr3", leafNode.getString("extr3")) ; 
										}
										
										if(leafNode.containsKey("hrefTarget")){
											leafDataObj.put("hrefTarget", leafNode.getString("hrefTarget")) ; 
										}
										if(leafNode.containsKey("href")){
											leafDataObj.put("href", leafNode.getString("href")) ; 
										}
										if(leafNode.containsKey("cascade")){
											leafDataObj.put("cascade", leafNode.getString("cascade")) ; 
										}
										
										boolean leafIsFolder = leafNode.getBoolean("isFolder") ; 
										// Folder leaves keep the offline class and "children"
										// true. Non-folder leaves get a context-relative icon, as
										// in setCurTreeNodeOtherProperties, and "children" false.
										if(leafIsFolder){
											leafDataObj.put("children" , true) ; 
										}else{
											HttpServletRequest request = getRequest() ;
											String contextPath = request.getContextPath() ;
											String icon = leafNode.getString("icon") ;
											
											if(!icon.startsWith(contextPath)){
												if(icon.startsWith("/")){
													icon = contextPath + icon; 
												}else{
													icon = contextPath +"/"+ icon; 
												}
											}
											leafDataObj.put("icon", icon) ; 
											
											leafDataObj.put("children" , false) ; 
										}
										leafData.add(leafDataObj) ; 
									}
								}
							}
							dataObj.put("children" , leafData) ;
						}
					}else{
						dataObj.put("children" , false) ;
					}
					data.add(dataObj) ; 
				}
				
				// Serializes the list of maps, including any nested leaf lists, into the JSON
				// array returned to the client.
				root = JSONArray.fromObject(data) ; 
			}
		}
		return root ; 
	}	
}
