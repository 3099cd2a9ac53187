/*
 * Emits design-time script for a tree: an isc.MDTreeGrid of fixed 200px size whose data is an
 * isc.Tree literal built from the component's TreeNode children. A second call adds the grid to
 * its visible parent at its visible index. getTreeData opens the root, getData writes each node
 * depth-first and recurses into its TreeNode children, and isFirstTreeNode decides whether a comma
 * goes before a node. Children that are not TreeNode instances are skipped at every level.
 */
package com.gallarel.form.render.designtime.composite;

import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.composite.TreeNode;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeRenderer extends BaseRenderer {
	
	private Log log = LogFactory.getLog("uicomponent_composite_tree");
	
	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
		if (log.isDebugEnabled()) log.debug("render Tree component start");
		
		Tree tree = (Tree) component;
		String clientId = tree.getClientId(context);
        String treeID = RenderKitUtils.getMatrixComponentID(clientId);
        String treeDataSourceID = treeID + "_DS";
        StringBuffer componentJS = new StringBuffer();
        componentJS.append("isc.MDTreeGrid.create({");
        componentJS.append("ID:\"" + treeID + "\"");
        componentJS.append(",id:\"" + clientId + "\"");
        componentJS.append(",name:\"" + clientId + "\"");
        
        String position = FormDesignerHelper.getFormLayoutType();//先获取本component的layout的position标识
        componentJS.append(",position:\"" + position + "\"");  
 
        componentJS.append(",isMDComponent:true");  
        
        componentJS.append(",componentType:'" + component.getTagName() + "'");
    	
        componentJS.append(",width:\"200px\"");
        componentJS.append(",height:\"200px\"");
       
        componentJS.append(",autoFetchData:true");
        componentJS.append(",showHover:false");
        componentJS.append(",autoDraw:false");
        // The returned isc.Tree.create(...) call is placed directly as the data value, not as a
        // quoted string.
        String treeData = getTreeData(context, tree);
        componentJS.append(",data:").append(treeData);
        componentJS.append("});");
        
        
        String parentID = RenderKitUtils.getVisibledParentIDForDesigntime(context, component);
        int index= RenderKitUtils.getVisibledIndexForDesigntime(context, component);
        componentJS.append("isc.MH.addComponent(" + parentID + "," + treeID + "," + index + ");");
        MResponseWriter writer = context.getResponseWriter();
        writer.write(componentJS.toString());
        
	}

	/**
	 * For top-level nodes A (with child B) and C, the root part reads
	 * children:[{title:"A",children:[{title:"B"}]},{title:"C"}] inside
	 * root:{autoOpenRoot:true,...}.
	 */
	private String getTreeData(MFacesContext context, Tree tree) {
		StringBuffer treeDataSB = new StringBuffer();
		treeDataSB.append("isc.Tree.create({");
		treeDataSB.append("modelType:\"children\"");
		treeDataSB.append(",nameProperty:\"title\"");
		treeDataSB.append(",childrenProperty:\"children\"");
		treeDataSB.append(",root:{autoOpenRoot:true,children:[");
		if(tree.getChildCount()>0){
			int i = 0;
			for (Object child : tree.getChildren()) {				
				if(child instanceof TreeNode){
					TreeNode treeNode = (TreeNode)child;
					getData(treeNode, treeDataSB);
				}
			}
		}
		treeDataSB.append("]}");
		treeDataSB.append("})");
		return treeDataSB.toString();
	}

	/**
	 * Writes a node and, recursively, its TreeNode children as {title:"...",children:[...]}, with
	 * the name escaped for a script string literal.
	 */
	private void getData(TreeNode treeNode, StringBuffer dataSB) {
		if(treeNode==null)return;
		// A comma goes before every node except the first TreeNode among its parent's children,
		// which keeps the list valid even when non-TreeNode children sit between nodes.
		if(!isFirstTreeNode(treeNode)){
			dataSB.append(",");
		}
		
		dataSB.append("{");
		dataSB.append("title:\"" + StringEscapeUtils.escapeJavaScript(treeNode.getName()) + "\"");
		// The count includes children of any type, so a node whose children are all non-TreeNode
		// writes an empty children:[] array.
		if(treeNode.getChildCount()>0){
			dataSB.append(",children:[");
			for (Object child : treeNode.getChildren()) {
				if(child instanceof TreeNode){
					TreeNode childTreeNode = (TreeNode)child;
					getData(childTreeNode, dataSB);
				}					
			}
			dataSB.append("]");
		}
		dataSB.append("}");
	}
	
	// 判断是否为TreeNode的父容器下的第一个TreeNode
	private boolean isFirstTreeNode(TreeNode treeNode){
		// Only the first TreeNode in the parent's list decides the result. For children [x, A, B]
		// where x is not a TreeNode, A returns true and B returns false. The final false is
		// reached only when the list holds no TreeNode.
		List list = treeNode.getParent().getChildren();
		for (Object temp:list){
			if(temp instanceof TreeNode){
				if(temp == treeNode)
					return true;
				else
					return false;
			}
				
		}
		return false;
	}
}
