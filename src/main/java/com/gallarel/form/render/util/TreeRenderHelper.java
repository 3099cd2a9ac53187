/*
 * Builds the JavaScript text that creates an isc.MatrixTree data object for a tree component, with
 * its ID, owner, form, field names and a fixed root node. renderTree calls getRootNodeData for the
 * root definition and, outside preview mode, appends a page-load handler that opens the root
 * folder once. getRootNodeMenuId picks a menu ID for a dynamic or static tree node by scanning its
 * children.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.StaticTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.composite.TreeNode;

import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class TreeRenderHelper {
	
	/**
	 * Written into every generated tree: children are read from the "children" field and node
	 * labels from "text".
	 */
	private static String MODEL_TYPE="children";
	private static String OWNER_TYPE="tree";
	private static String CHILDREN_PROPERTY="children";
	private static String NAME_PROPERTY = "text";
	
	public static String renderTree(MFacesContext context,MUIComponent component, Tree tree) {
		String ownerId = component.getClientId(context);//树ID
		String ownerID = RenderKitUtils.getMatrixComponentID(ownerId);
		// If RenderKitUtils returns "tree1", the data object's ID is "tree1_DS", which the load
		// handler below also refers to.
		String treeID = ownerID+"_DS";
		
		String formId = RenderKitUtils.getFormId(component, context);
		StringBuffer treeJS = new StringBuffer();
		treeJS.append(" isc.MatrixTree.create({ ");
		treeJS.append("ID:\"" + treeID + "\"");//ID
		treeJS.append(",modelType:\"" + MODEL_TYPE + "\"");
		treeJS.append(",ownerType:\"" + OWNER_TYPE + "\"");
		treeJS.append(",formId:\"" + formId + "\"");// 表单ID
		// When the component is itself the Tree, autoOpenRoot is written as false and its own
		// client ID is the owner; otherwise the passed tree's client ID is.
		if(component instanceof Tree){
			treeJS.append(",autoOpenRoot:"+Boolean.FALSE);// 是否展开根节点
			treeJS.append(",ownerId:\"" + ownerId + "\"");// TREE 唯一标识ID
		}else{
			treeJS.append(",ownerId:\"" + tree.getClientId(context) + "\"");// TREE 唯一标识ID
		}
		treeJS.append(",childrenProperty:\"" + CHILDREN_PROPERTY+ "\"");
		treeJS.append(",nameProperty:\"" + NAME_PROPERTY+ "\"");

		String rootJS = getRootNodeData(context,tree);
		if(!FacesUtils.isEmpty(rootJS)){
			treeJS.append("," + rootJS);//ROOT 节点定义
		}	
		treeJS.append("});");
		
		String mode = context.getExternalContext().getRequestParameterMap().get("mode");
		if(!"preview".equals(mode)){//非预览模式
			// For "tree1_DS" this emits
			// isc.Page.setEvent('load','tree1_DS.openFolder(tree1_DS.root)',isc.Page.FIRE_ONCE);
			// so the root opens once on load.
			treeJS.append("isc.Page.setEvent('load','").append(treeID).append(".openFolder(").append(treeID).append(".root)',"+"isc.Page.FIRE_ONCE);");
		}
		
		return treeJS.toString();
	}

	
	private static String getRootNodeData(MFacesContext context,Tree tree){
		StringBuffer rootSB = new StringBuffer();
		// The root's id, entityId and text field all take MatrixTreeNode.RootNodeId.
		rootSB.append("root:{id:\""+MatrixTreeNode.RootNodeId+"\"");
		rootSB.append(",entityId:\""+MatrixTreeNode.RootNodeId+"\"");
		rootSB.append(",").append(NAME_PROPERTY).append(":\""+MatrixTreeNode.RootNodeId+"\"");
		rootSB.append("}");
		return rootSB.toString();
	}

	/**
	 * 查找树根节点的菜单ID
	 */
	private static String getRootNodeMenuId(TreeNode treeNode){
		String menuId=null;
		if(treeNode instanceof DynamicTreeNode){
			DynamicTreeNode dynamicTreeNode = ((DynamicTreeNode)treeNode);
			DynamicTreeNodeType resultType = null;
			boolean flag = false;
			// The scan keeps the first DynamicTreeNodeType child whose typeExpression evaluates
			// true; flag starts from isSelfChildren, turns true at the first DynamicTreeNode
			// child, and the loop stops once both hold.
			flag = dynamicTreeNode.isSelfChildren();
			if(dynamicTreeNode.getChildCount()>0){
				Iterator it = dynamicTreeNode.getChildren().iterator();
				while(it.hasNext()){
					Object obj=it.next();
					if(resultType==null&&obj instanceof DynamicTreeNodeType){
						DynamicTreeNodeType type=(DynamicTreeNodeType)obj;
						if(TreeUtil.getValueBooleanByExpression("typeExpression",type)){
							resultType=type;
						}
					}
					if(!flag&&obj instanceof DynamicTreeNode){
						flag=true;
					}
					if(flag&&resultType!=null){
						break;
					}
				}
				
			}
			// A matching type's menu ID wins over the node's own; static nodes return their own,
			// and other node types give null.
			if(resultType!=null){
				menuId=resultType.getMenuId();
			}else{
				menuId=dynamicTreeNode.getMenuId();
			}
		}else if(treeNode instanceof StaticTreeNode){
			menuId=treeNode.getMenuId();
		}
		return menuId;
	}
	
}
