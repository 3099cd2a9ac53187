/*
 * Decodes tree submissions into node objects on a Tree component and renders either the
 * client-side tree script or a JSON reply, depending on the action type stored during decode.
 * decode acts only when the request's treeComponentId matches the component id: it parses the JSON
 * "data" parameter into MatrixTreeNode values, stores the actionType and queues a TreeEvent.
 * encodeBegin then branches on that stored action type: none means a full render of a div plus a
 * MatrixTreeGrid script; load-children writes the node children as JSON between **<<** and **>>**
 * markers; anything else writes a success flag. When the browser check passes and treeType names
 * an icon menu, a SectionStack of per-node tree grids is rendered instead, after TreeHandler loads
 * the root's children.
 */
package com.gallarel.form.render.runtime.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.event.TreeEvent;
import com.gallarel.form.model.component.event.TreeEventType;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.TreeHandler;
import com.gallarel.form.render.util.TreeRenderHelper;
import com.gallarel.form.render.util.TreeUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 树的管理器<br>
 */
public class TreeRenderer extends BaseRenderer{
	
	/**
	 * Logger under a fixed category name shared by every instance of this renderer; most calls are
	 * guarded by isDebugEnabled so message strings are only built when debugging.
	 */
	private Log log = LogFactory.getLog("uicomponent_composite_tree");

	public TreeRenderer() {
		super();
	}

	/**
	 * @see com.gallarel.form.render.abstracts.BaseRenderer#decode(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent)
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {
		// Both arguments are checked before use; a null raises NullPointerException carrying a
		// localized message naming the missing parameter.
		if(log.isDebugEnabled())
			log.debug("received submit Tree submit request");
		if (context == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"context"}));
        }
        if (component == null) {
            throw new NullPointerException(
                MessageUtils2.getExceptionMessageString(
                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                    new Object[]{"component"}));
        }	
        // Matched against the treeComponentId request parameter; on a mismatch, or when that
        // parameter is absent, the method returns before anything is decoded or queued, so other
        // trees on the page ignore this submission.
        String clientId = component.getId();
		Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
		
		String value = requestParameterMap.get("treeComponentId");
		if (!clientId.equals(value)) {
            return;
        }
		Tree tree = (Tree) component;
		
		// The optional data parameter holds one JSON object whose keys select which node slots of
		// the Tree are filled; keys that are absent leave the Tree's earlier values untouched.
		String data = requestParameterMap.get("data");
		if(data != null){
			if(log.isDebugEnabled())
				log.debug("handle request data");
			try{
				// Any failure here (malformed JSON, a non-object array element, a conversion
				// error) is printed and swallowed; the action type is still recorded and the event
				// still queued below.
				JSONObject jsonObject = JSONObject.fromObject(data);
				
				if(jsonObject.has("checkedNodes") ){
			        JSONArray checkNodesData = jsonObject.getJSONArray("checkedNodes");
			        // The array is sized from the JSON array and filled in submission order, e.g.
			        // three checked node objects give a three-element array; a failure partway
			        // throws before setCheckNodes, so no partial array is stored.
			        MatrixTreeNode[] checkNodes = new MatrixTreeNode[checkNodesData.size()];
			        int count = 0;
			        for(Iterator it = checkNodesData.iterator();it.hasNext();){
			        	JSONObject nodedata = (JSONObject)it.next();
			        	MatrixTreeNode treeNode = TreeUtil.getObjectFromData(nodedata);
			        	checkNodes[count++] = treeNode;
			        }
			        tree.setCheckNodes(checkNodes);
				}
				
				if(jsonObject.has("currentNode")){
					JSONObject currentNodedata = jsonObject.getJSONObject("currentNode");
					if(currentNodedata != null){
						tree.setCurrentTreeNode(TreeUtil.getObjectFromData(currentNodedata));
					}
				}
				
				// Unlike the other node keys, an empty JSON object here is skipped, so "{}" does
				// not replace the parent node.
				if(jsonObject.has("parentNodeData")){
					JSONObject parentNodedata = jsonObject.getJSONObject("parentNodeData");
					if(parentNodedata != null && !parentNodedata.isEmpty()){
						tree.setParentTreeNode(TreeUtil.getObjectFromData(parentNodedata));
					}
				}
				
				if(jsonObject.has("destParentNodeData")){
					JSONObject destParentNodedata = jsonObject.getJSONObject("destParentNodeData");
					if(destParentNodedata != null){
						tree.setDestParentTreeNode(TreeUtil.getObjectFromData(destParentNodedata));
					}
				}
				
				if(jsonObject.has("previousNodeData")){
					JSONObject previousNodedata = jsonObject.getJSONObject("previousNodeData");
					if(previousNodedata != null){
						tree.setPreviousTreeNode(TreeUtil.getObjectFromData(previousNodedata));
					}
				}
				
				if(jsonObject.has("nextNodeData")){
					JSONObject nextNodedata = jsonObject.getJSONObject("nextNodeData");
					if(nextNodedata != null){
						tree.setNextTreeNode(TreeUtil.getObjectFromData(nextNodedata));
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		//添加到可以处理事件的队列
		if(log.isDebugEnabled())
			log.debug("add handle event");
		
		// May be null when the client sends no actionType; encodeBegin treats a null action type
		// as an initial full render.
		String actionType = requestParameterMap.get("actionType");
		
		tree.setCurrentActionType(actionType);
		
		//treeHandleEvent
		TreeEvent treeEvent = new TreeEvent(component,actionType);
		// The event carries the same action type that was stored on the Tree, so listeners and the
		// later encode step see one consistent value.
		component.queueEvent(treeEvent);
	}
	
	/**
	 * Returning false leaves child rendering to the framework rather than to this renderer.
	 */
	public boolean getRendersChildren() {
		return false;
	}
	
	/**
	 * @see com.gallarel.form.render.abstracts.BaseRenderer#encodeBegin(javax.matrix.faces.context.MFacesContext, javax.matrix.faces.component.MUIComponent)
	 */
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if(log.isDebugEnabled())
			log.debug("render Tree component start");
		// Nothing is written when the component is not to be rendered, or on an ajax request that
		// does not target this component for refresh.
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
		if(!rendered)return;
		if(AjaxUtils.isAjaxRequest(context) && !RenderKitUtils.isRefreshCurrentComponent(context, component))return;
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String flag = (String)request.getSession().getAttribute("isLowIEVersion");
		String treeType = request.getParameter("treeType");
		
		// Once the session flag is "true" this branch is taken on every later request in the
		// session without rechecking the user agent, because the flag is written back as "true" on
		// entry.
		if("true".equals(flag) || (!this.isLowIEVersion()) ){
			request.getSession().setAttribute("isLowIEVersion", "true");
			// Only the SIconMenu and LIconMenu tree types switch to menu rendering; any other
			// treeType falls through to the normal tree output below.
			if(treeType != null && (treeType.equals("SIconMenu") || treeType.equals("LIconMenu"))) {
				//如果是Menu,加载为Menu
				//如 ：treeType='SIconMenu' treeType='LIconMenu'
				renderMenu(context, component);
				return;
			}
		}

		Tree tree = (Tree)component;
		MResponseWriter writer = context.getResponseWriter();
		String clientId = tree.getClientId(context);
		RenderKitUtils.getFormId(tree, context);
		// treeID names the client-side grid object, and treeDataID (treeID plus "_DS") is the
		// script identifier the grid's data option refers to.
		String treeID = RenderKitUtils.getMatrixComponentID(clientId);
		String treeDataID = treeID+"_DS";
		
		// A null action type means no tree action was submitted, so the whole component (container
		// div and creation script) is emitted.
		if(tree.getCurrentActionType()==null){
			//初始化
			Boolean autoDraw = tree.getAutoDraw();
			// Only an explicit false skips output; a null autoDraw still renders, and in that case
			// nothing at all is written, not even the div.
			if(autoDraw!=null && autoDraw == false){
				return;
			}
			log.debug("init tree been called");
			StringBuffer divSB = new StringBuffer();
			//构造Tree需要div
			divSB.append("<div");
			divSB.append(" id=\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
			divSB.append(" class=\"matrixComponentDiv\"");
			String style = RenderKitUtils.getComponentStyleAttr(tree);
			// When a style exists but sets no position, relative positioning is appended, e.g.
			// "width:200px" becomes "width:200px;position:relative;".
			if(style!=null && style.trim().length()>0){
				String position = RenderKitUtils.getComponentStyleAttr(component, "position");
				if(FacesUtils.isEmpty(position)){
					style += ";position:relative;";
				}
				divSB.append(" style=\""+style+"\"");
			}
			divSB.append(">");
			writer.write(divSB.toString());
			
			writer.write("<script>");
			//构造数据
			String treeStr = TreeRenderHelper.renderTree(context, component, tree);
			if(!FacesUtils.isEmpty(treeStr)){
				writer.write(treeStr);
			}
			
			StringBuffer componentJS = new StringBuffer();
			componentJS.append("isc.MatrixTreeGrid.create({");
			componentJS.append("ID:\""+treeID+"\"");
			componentJS.append(",name:\""+clientId+"\"");
			componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
			componentJS.append(",position:\"relative\"");
			componentJS.append(",cellHeight:25");
			componentJS.append(",showHeader:false");
			componentJS.append(",showCellContextMenus:true");
			componentJS.append(",leaveScrollbarGap:false");
			
			// The data option is only added when the helper produced script, so an empty result
			// yields a grid with no bound data.
			if(!FacesUtils.isEmpty(treeStr)){
				componentJS.append(",data:"+treeDataID);
			}
			
			//添加属性
			componentJS.append(this.renderTreeCommonAttribute(context, tree));
			
			componentJS.append("});");
			writer.write(componentJS.toString());
			
			//添加到parentLayOut 中
			String addParentStr = RenderKitUtils.addToParentLayoutPanel(tree, context);
			if(!FacesUtils.isEmpty(addParentStr)){
				writer.write(addParentStr);
			}
			
			//页面加载和缩放时调整树自身的大小
			writer.write("isc.Page.setEvent(isc.EH.LOAD,\""+treeID+".resizeTo('100%','100%');\");");
			writer.write("isc.Page.setEvent(isc.EH.RESIZE,\""+treeID+".resizeTo(0,0);"+treeID+".resizeTo('100%','100%');\",null);");
			
			writer.write("</script>");
			writer.write("</div>");
		}
		else if(TreeEventType.CurrentActionType_LoadChildren.equals(tree.getCurrentActionType())){
			//需要加载数据
			//直接重新加载数据
			if(log.isDebugEnabled())
				log.debug("send load children request");
			// Builds {"identifier":"id","label":"text","items":[...]}, one item per node child,
			// each built by TreeUtil after the node is stamped with this tree's client id; with
			// null children, items is an empty array.
			StringWriter sw = new StringWriter();
			JSONBuilder jsonbuilder = new JSONBuilder(sw);
			jsonbuilder.object();
			jsonbuilder = jsonbuilder.key("identifier").value("id");//唯一标识符
			jsonbuilder = jsonbuilder.key("label").value("text");//在树中显示的名字
			jsonbuilder = jsonbuilder.key("items");//items中包含有索引列表
			jsonbuilder = jsonbuilder.array();
			if(tree.getNodeChildren()!=null){
				for(Iterator it = tree.getNodeChildren().iterator();it.hasNext();){
					MatrixTreeNode mtn = (MatrixTreeNode)it.next();
					mtn.setTreeId(tree.getClientId(context));
					jsonbuilder = jsonbuilder.value(TreeUtil.buildJSONTree(mtn, (Tree)component));
				}
			}
			jsonbuilder = jsonbuilder.endArray();
			jsonbuilder.endObject();
			
			// The markers delimit the JSON payload inside the ajax response body; the other-event
			// branch below uses the same pair.
			writer.write("**<<**");
			writer.write(sw.toString());
			writer.write("**>>**");
			//reset
			tree.setNodeChildren(new ArrayList<MatrixTreeNode>());
			if(log.isDebugEnabled())
				log.debug("the result:"+sw.toString());
		}
		else{
			if(log.isDebugEnabled())
				log.debug("handle other events");
			StringWriter sw = new StringWriter();
			JSONBuilder jsonbuilder = new JSONBuilder(sw);
			jsonbuilder.object();
			// Produces e.g. {"result":true}; the flag is then reset to false, so a following
			// action reports false unless something sets it again.
			jsonbuilder.key("result").value(tree.isSuccessful());
			jsonbuilder.endObject();
			writer.write("**<<**");
			writer.write(sw.toString());
			writer.write("**>>**");
			if(log.isDebugEnabled())
				log.debug("the result:"+sw.toString());
			tree.setSuccessful(false);
		}
		if(log.isDebugEnabled())
			log.debug("rend Tree component end");
	}

	/**
	 * 处理TreeCommon的公共属性
	 * @param context
	 * @param tree
	 * @return
	 */
	private String renderTreeCommonAttribute(MFacesContext context,Tree tree){
		// Returns a run of ",key:value" fragments, each starting with a comma, so the caller must
		// already have written at least one key inside the object literal; both the main grid and
		// every menu grid append it, so they share these settings.
		StringBuffer componentJS = new StringBuffer();
		Boolean autoFetchData = tree.getAutoFetchData();
		// Only an explicit false turns fetching off; null or true both emit true.
		if(autoFetchData!=null && autoFetchData == false){
			componentJS.append(",autoFetchData:false");
		}else{
			componentJS.append(",autoFetchData:true");
		}
		boolean canAutoFitFields = tree.getCanAutoFitFields();
		componentJS.append(",canAutoFitFields:"+canAutoFitFields);
		boolean showHover = tree.getShowHover();
		componentJS.append(",showHover:"+showHover);
		boolean showRoot = tree.getShowRoot();
		componentJS.append(",showRoot:"+showRoot);
		boolean wrapCells = tree.getWrapCells();
		componentJS.append(",wrapCells:"+wrapCells);
		boolean fixedRecordHeights = tree.getFixedRecordHeights();
		componentJS.append(",fixedRecordHeights:"+fixedRecordHeights);
		
		// Emitted only when explicitly true; otherwise the key is left out and the client default
		// applies.
		Boolean canAcceptDroppedRecords = tree.getCanAcceptDroppedRecords();
		if(canAcceptDroppedRecords!=null && canAcceptDroppedRecords==true){
			componentJS.append(",canAcceptDroppedRecords:true");
		}
		
		// An empty or missing selectionType defaults to "single", and an empty selectionAppearance
		// to "rowStyle".
		String selectionType = tree.getSelectionType();
		if(!FacesUtils.isEmpty(selectionType)){
			componentJS.append(",selectionType:\""+selectionType+"\"");
		}else{
			componentJS.append(",selectionType:\"single\"");
		}
		String selectionAppearance = tree.getSelectionAppearance();
		if(!FacesUtils.isEmpty(selectionAppearance)){
			componentJS.append(",selectionAppearance:\""+selectionAppearance+"\"");
		}else{
			componentJS.append(",selectionAppearance:\"rowStyle\"");
		}
		
		// Extension attributes are appended after the selection settings and before the connector
		// options.
		String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(tree);
		if(!FacesUtils.isEmpty(extAttribute)){
			componentJS.append(extAttribute);
		}
		
		// These three tri-state options are written only when set, true or false; a null leaves
		// the key out entirely.
		Boolean showConnectors = tree.getShowConnectors();
		if(showConnectors != null){
			if(showConnectors){
				componentJS.append(",showConnectors:true");
			}else{
				componentJS.append(",showConnectors:false");
			} 
		}
		
		Boolean showFullConnectors = tree.getShowFullConnectors();
		if(showFullConnectors != null){
			if(showFullConnectors){
				componentJS.append(",showFullConnectors:true");
			}else{
				componentJS.append(",showFullConnectors:false");
			} 
		}

		Boolean showSelectedStyle = tree.getShowSelectedStyle();
		if(showSelectedStyle != null){
			if(showSelectedStyle){
				componentJS.append(",showSelectedStyle:true");
			}else{
				componentJS.append(",showSelectedStyle:false");
			} 
		}
		
		// Icon paths go through encodeResourceURL before being quoted into the script; empty
		// values are omitted.
		String nodeIcon = tree.getNodeIcon();
		if(!FacesUtils.isEmpty(nodeIcon)){
			componentJS.append(",nodeIcon:\""+RenderKitUtils.encodeResourceURL(context, nodeIcon)+"\"");
		}

		String folderIcon = tree.getFolderIcon();
		if(!FacesUtils.isEmpty(folderIcon)){
			componentJS.append(",folderIcon:\""+RenderKitUtils.encodeResourceURL(context, folderIcon)+"\"");
		}

		// openIconSuffix is only written when showOpenIcons is explicitly true; a null or false
		// writes showOpenIcons:false and no suffix.
		Boolean showOpenIcons = tree.getShowOpenIcons();
		if(showOpenIcons != null && showOpenIcons){
			componentJS.append(",showOpenIcons:true");
			String openIconSuffix = tree.getOpenIconSuffix();
			if(!FacesUtils.isEmpty(openIconSuffix)){
				componentJS.append(",openIconSuffix:\""+openIconSuffix+"\"");
			}
		}else{
			componentJS.append(",showOpenIcons:false");
		}

		// Without a configured value the closed suffix is set to an empty string literal rather
		// than being omitted.
		String closedIconSuffix = tree.getClosedIconSuffix();
		if(!FacesUtils.isEmpty(closedIconSuffix)){
			componentJS.append(",closedIconSuffix:\""+closedIconSuffix+"\"");
		}else{
			componentJS.append(",closedIconSuffix:''");
		}

		Boolean showPartialSelection = tree.getShowPartialSelection();
		if(showPartialSelection != null && showPartialSelection){
			componentJS.append(",showPartialSelection:true");
		}else{
			componentJS.append(",showPartialSelection:false");
		}
		
		Boolean cascadeSelection = tree.getCascadeSelection();
		if(cascadeSelection != null && cascadeSelection){
			componentJS.append(",cascadeSelection:true");
		}else{
			componentJS.append(",cascadeSelection:false");
		}

		// A null border is written as border:0.
		Integer border = tree.getBorder();
		if(border != null){
			componentJS.append(",border:"+border+"");
		}else{
			componentJS.append(",border:0");
		}
		
		Boolean showRollOver = tree.getShowRollOver();
		if(showRollOver!=null){
			componentJS.append(",showRollOver:"+showRollOver);
		}
		
		// Each handler string is placed between double quotes exactly as configured; a companion
		// "...Action" key with the string value "true" is added whenever the action getter is
		// non-null, whatever its value.
		if(tree.getOnRemove()!=null && !tree.getOnRemove().equals("")){
			componentJS.append(",onRemove:\"");
			componentJS.append(tree.getOnRemove());
			componentJS.append("\"");
		}
		if(tree.getOnRemoveAction()!=null){
			componentJS.append(",onRemoveAction:\"true\"");
		}
		
		if(tree.getOnCheck()!=null && !tree.getOnCheck().equals("")){
			 componentJS.append(",onCheck:\"");
			 componentJS.append(tree.getOnCheck());
			 componentJS.append("\"");
		}
		if(tree.getOnCheckAction()!=null){
			componentJS.append(",onCheckAction:\"true\"");
		}
		
		if(tree.getOnMoveUp()!=null && !tree.getOnMoveUp().equals("")){
			 componentJS.append(",onMoveUp:\"");
			 componentJS.append(tree.getOnMoveUp());
			 componentJS.append("\"");
		}
		if(tree.getOnMoveUpAction()!=null){
			componentJS.append(",onMoveUpAction:\"true\"");
		}
		
		if(tree.getOnMoveDown()!=null && !tree.getOnMoveDown().equals("")){
			 componentJS.append(",onMoveDown:\"");
			 componentJS.append(tree.getOnMoveDown());
			 componentJS.append("\"");
		}
		if(tree.getOnMoveDownAction()!=null){
			componentJS.append(",onMoveDownAction:\"true\"");
		}
		
		if(tree.getOnSelect()!=null && !tree.getOnSelect().equals("")){
			componentJS.append(",onSelect:\"");
			componentJS.append(tree.getOnSelect());
			componentJS.append("\"");
		}
		if(tree.getOnSelectAction()!=null){
			componentJS.append(",onSelectAction:\"true\"");
		}
		
		// The drop handler is written under the key onDropFun, not onDrop.
		if(tree.getOnDrop()!=null && !tree.getOnDrop().equals("")){
			componentJS.append(",onDropFun:\"");
			componentJS.append(tree.getOnDrop());
			componentJS.append("\"");
		}
		if(tree.getOnDropAction()!=null){
			componentJS.append(",onDropAction:\"true\"");
		}
		
		return componentJS.toString();
	}
	
	private String renderOverrideFunction(MFacesContext context,Tree tree){
		return null;
	}
	
	/**
	 * 实现为menu的形式
	 * @param context FacesContext
	 * @param component uicomponent
	 */
	private void renderMenu(MFacesContext context, MUIComponent component){
		// Renders each first-level node as a section whose items are a separate tree grid built by
		// renderSubMenu; the first section starts expanded.
		Tree tree = (Tree)component;
		HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
		String scontext = request.getContextPath()+"/";
		String clientId = tree.getClientId(context);
		String itemID = RenderKitUtils.getMatrixComponentID(clientId);
		//先遍历树,获取子节点
		loadAllChildren(tree);
		List<MatrixTreeNode> firstLevelMenus = (ArrayList)tree.getNodeChildren();

		// With no first-level nodes nothing is written, but the children are still cleared at the
		// end.
		if(firstLevelMenus!=null && firstLevelMenus.size()>0){
			try {
				MResponseWriter writer = context.getResponseWriter();
				
				StringBuffer divSB = new StringBuffer();
				//构造Tree需要div
				divSB.append("<div");
				divSB.append(" id=\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
				divSB.append(" class=\"matrixComponentDiv\"");
				String style = RenderKitUtils.getComponentStyleAttr(tree);
				if(style!=null && style.trim().length()>0){
					String position = RenderKitUtils.getComponentStyleAttr(component, "position");
					if(FacesUtils.isEmpty(position)){
						style += ";position:relative;";
					}
					divSB.append(" style=\""+style+"\"");
				}
				divSB.append(">");
				writer.write(divSB.toString());
				
				StringBuffer componentJS = new StringBuffer();
				componentJS.append("<script>");
				
				String menuName;
				String menuID;
	            boolean firstMenu = true;
	            StringBuffer sections = new StringBuffer();
	            
				// E.g. clientId "tree1" with first-level entity ids 1 and 2 gives grids Mtree1_1
				// and Mtree1_2 and sections {title:...,items:Mtree1_1,
				// expanded:true},{title:...,items:Mtree1_2}; each grid's script is appended before
				// the SectionStack that refers to it.
				for (Iterator<MatrixTreeNode> it = firstLevelMenus.iterator(); it.hasNext();) {
					MatrixTreeNode firstLevelMenu = it.next();
					componentJS.append(renderSubMenu(context, tree, firstLevelMenu));
					menuName = clientId+"_"+firstLevelMenu.getEntityId();
					menuID = "M"+menuName;
					// A comma is inserted only between entries, so the sections list never starts
					// with one.
					if(sections.length() > 0)
						sections.append(",");
					sections.append("{");
					sections.append("title:\"");
					sections.append(firstLevelMenu.getText());
			        sections.append("\"");
			        sections.append(",items:");
			        sections.append(menuID);
			        sections.append(firstMenu? ", expanded:true": "");
			        sections.append("}");
			        firstMenu=false;
				}
				componentJS.append("isc.SectionStack.create({");
				componentJS.append("ID:\""+itemID+"\"");
				componentJS.append(",position: \"relative\"");
				componentJS.append(",width: \"100%\"");
				componentJS.append(",height: \"100%\"");
				componentJS.append(",displayId:\""+RenderKitUtils.getComponentDisplayId(clientId)+"\"");
				
                if(sections!=null && sections.length() > 0) {
                    componentJS.append(",sections: [");
                    componentJS.append(sections);
                    componentJS.append(" ]");
                }
				
				componentJS.append(" });");
				
				//add to parent
				String addParentStr = RenderKitUtils.addToParentLayoutPanel(tree, context);
				if(!FacesUtils.isEmpty(addParentStr)){
					componentJS.append(addParentStr);
				}
				
				componentJS.append("</script>");
				writer.write(componentJS.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//清空节点
		tree.setNodeChildren(new ArrayList<MatrixTreeNode>());		
	}
	
    /**
     * Emits two objects for one first-level node: a MatrixTree data model whose synthetic root
     * holds the node's children as JSON, and a MatrixTreeGrid with autoDraw false bound to it
     * through data. The grid ID "M" plus treeId_entityId must match the items name renderMenu puts
     * in the section list.
     */
    private String renderSubMenu(MFacesContext context, Tree tree,MatrixTreeNode treeNode)
    {
    	String treeId = tree.getClientId(context);
        String menuName = treeId+"_"+treeNode.getEntityId();
        String menuID = "M"+menuName;
        String menuTreeID = menuID+"_tree";
        StringBuffer componentJS = new StringBuffer();
        StringBuffer treeJS = new StringBuffer();
		treeJS.append(" isc.MatrixTree.create({ ");
		treeJS.append("ID:\""+menuTreeID+"\"");
		treeJS.append(",modelType:\"children\"");
		treeJS.append(",autoOpenRoot:true");
		treeJS.append(",childrenProperty:\"children\"");
		treeJS.append(",nameProperty:\"text\"");
		treeJS.append(",root:{id:\""+menuID+"_root\"");
		treeJS.append(",entityId:\""+menuID+"_root\"");

		// Each child is stamped with this tree's client id before conversion; a null child list
		// gives an empty children array.
		if(treeNode.getChildren() != null){
			StringWriter sw = new StringWriter();
			JSONBuilder jsonbuilder = new JSONBuilder(sw);
			jsonbuilder = jsonbuilder.array();
			for(Iterator<MatrixTreeNode> it = treeNode.getChildren().iterator();it.hasNext();){
				MatrixTreeNode mtn = it.next();
				mtn.setTreeId(tree.getClientId(context));
				jsonbuilder = jsonbuilder.value(TreeUtil.buildJSONTree(mtn, tree));
			}
			jsonbuilder = jsonbuilder.endArray();
			String childrens = sw.toString();
			treeJS.append(",children:"+childrens);
		}else{
			treeJS.append(",children:[]");
		}
		treeJS.append("}");
		treeJS.append("});");
		componentJS.append(treeJS);
		
		componentJS.append("isc.MatrixTreeGrid.create({");
		componentJS.append("ID:\""+menuID+"\"");
		componentJS.append(",name:\""+menuName+"\"");
		componentJS.append(",showHeader:"+false);
		componentJS.append(",autoDraw:"+false);
		componentJS.append(",data:"+menuTreeID);
		componentJS.append(renderTreeCommonAttribute(context, tree));
		componentJS.append(" });");
        
		return componentJS.toString();
    }
	
	/**
	 * 把所有的children给加载出来
	 */
	private void loadAllChildren(Tree tree){
		TreeHandler handler = new TreeHandler();
		MatrixTreeNode treenode = new MatrixTreeNode();
		treenode.setEntityId(MatrixTreeNode.RootNodeId);
		treenode.setId(MatrixTreeNode.RootNodeId);
		tree.setCurrentTreeNode(treenode);
		tree.setLoadMode(Tree.LoadMode_LoadChildren);
		handler.loadRootChildren(tree);
	}
	 
	
    /**
     * Static check of the current request's User-Agent header. It returns true only at runtime for
     * a UA containing "msie" whose parsed version is 9 or below, or cannot be parsed. A missing
     * header, an IE 11 UA (trident with rv:11), or an iPhone mobile UA returns false.
     */
    public static boolean isLowIEVersion(){
		HttpServletRequest request = (HttpServletRequest)MFacesContext.getCurrentInstance().getExternalContext().getRequest(); 
		String userAgentHeader = request.getHeader("USER-AGENT");
		if( userAgentHeader == null ){
			return false;
		}
		String userAgent = userAgentHeader.toLowerCase();
		if( userAgent.indexOf("trident") > 0 && userAgent.indexOf("rv:11") > 0 ){
			//IE 11 的UA中并没有包含msie的字符串
			return false;
		}
		//iPhone手机可以直接采用高版本IE的渲染。
		if( (userAgent.indexOf("iphone") > 0) &&(userAgent.indexOf("mobile") > 0) ){
			return false;
		}
		String msie = "msie";
		if( userAgent.indexOf(msie) != -1 ){
			// Takes the text from "msie" up to the next semicolon, e.g. "mozilla/4.0 (compatible;
			// msie 8.0; windows nt 6.1)" gives "msie 8.0", whose second space-separated part
			// parses to 8.0.
			String msieVersion = userAgent.substring(userAgent.indexOf(msie),userAgent.indexOf(";",userAgent.indexOf(msie)) );
			if( msieVersion.indexOf(" ") != -1){
				double version = 0;
				try{
					String arrays[] = msieVersion.split(" ");
					//取得IE版本号
					String versionStr = arrays[1];
					version = Double.parseDouble(versionStr);
				}catch(Exception e){
					// An unparsable version becomes -1, which the runtime check below treats as 9
					// or below and so returns true.
					version = -1;
				}
				// At design time every path returns false: versions below 10 return here, and the
				// rest fall through to the final return.
				if( request.getAttribute("matrix-designtime") != null && "true".equals(request.getAttribute("matrix-designtime").toString()) ){
					//在设计时，所有低版本的IE都要采用高版本模式
					if( version < 10 ) return false;
				}else{
					//在运行时，10以下（8,9）等版本的IE均采用低版本兼容模式
					if (version <= 9) {
						return true;
					} else {
						return false;
					}				
				}
			}
		}
		return false;
	}
}
