/*
 * Handles the designer's editing of a tree component held on the server. It adds static or dynamic
 * child nodes, deletes a node together with its subtree, returns one level of children as JSON for
 * lazy expansion, and swaps a node with a neighbouring sibling. Each action gets the Tree through
 * getMUIComponent and finds nodes with the depth-first search in getTreeNodeById. It then either
 * returns a view name, or writes a JSON payload framed by **<<** and **>>** straight to the
 * response and returns null. The fields id, type, name, parentNodeId and entityId carry request
 * values between steps and are overwritten as a side effect, so callers must not assume they keep
 * their bound values.
 */
package com.gallarel.form.admin.designer.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.StaticTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.composite.TreeNode;
import com.gallarel.form.model.config.ComponentUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * ClassName: TreeCompDesignAction Function: 树组件设计
 */
@Controller
@Scope("prototype")
public class TreeCompDesignAction extends BaseAction
{
	private static final long serialVersionUID = -2485983291248429868L;

	/**
	 * Id of the node being acted on; it is bound from the request or overwritten by addTreeNode,
	 * loadTreeModel and the move branches.
	 */
	private String id;
	
	private String entityId;
	
	/**
	 * Node kind: 0 for the tree itself, 1 for a static node and 2 for a dynamic node, as produced
	 * by loadTreeVirRoot and getNodesJsonByList.
	 */
	private Integer type;
	
	private String parentNodeId;
	
	private String name;
	

	/**
	 * type:(跳转到树组件中间页面).
	 * 
	 * @return
	 */
	public String loadTreeIndexPage() {

		return "loadTreeIndexPage";
	}
	
	/**
	 * type:(添加子节点，输出的json数据格式，提供于TreeGridModel使用).
	 * 
	 * @return
	 */
	public String addTreeNode() {
		String curNodeTypeStr = request.getParameter("curNodeType");
		String addNodeType = request.getParameter("addNodeType");
		parentNodeId = request.getParameter("parentNodeId");
		
		// Both parameters are required: a missing or non-numeric value throws
		// NumberFormatException out of the action.
		int curNodeType = Integer.parseInt(curNodeTypeStr);
		type=Integer.parseInt(addNodeType);
		Tree tree =(Tree)getMUIComponent();
		List<MUIComponent> nodeList = null;
		// 0 means the selected item is the tree root, so the new node goes into the tree's own
		// children; 1 or 2 means a node found by the id field, which must already hold that node's
		// id.
		if(curNodeType==0){
			nodeList = tree.getChildren();
		}else if(curNodeType== 1||curNodeType== 2){
			TreeNode treeNode = null;
			treeNode = getTreeNodeById(tree,id);
			nodeList = treeNode.getChildren();
		}

		String tagName=null;
		String compNum=null;
		if(type!=null&&type==1){
			StaticTreeNode staticTreeNode = new StaticTreeNode();
			tagName= staticTreeNode.getTagName();
			// The id joins the tag name with a session-scoped counter, so repeated adds of the
			// same kind get distinct ids, and the displayed name reuses the same number.
			compNum = ComponentUtil.getNewComponentNumber(request.getSession(), tagName);
			this.id=tagName+compNum;
			this.name="静态节点"+compNum;
			staticTreeNode.setId(id);
			staticTreeNode.setName(name);
			// Adding to the live children list changes the stored tree directly; no separate save
			// step follows here.
			nodeList.add(staticTreeNode);
		}else if(type!=null&&type==2){
			DynamicTreeNode dynamicTreeNode = new DynamicTreeNode();
			tagName= dynamicTreeNode.getTagName();
			compNum = ComponentUtil.getNewComponentNumber(request.getSession(), tagName);
			this.id=tagName+compNum;
			this.name="动态节点"+compNum;
			dynamicTreeNode.setId(id);
			dynamicTreeNode.setName(name);
			nodeList.add(dynamicTreeNode);
		}
		request.setAttribute("respType", "add");
		if(type!=null&&type==1){
			return "addStaticTreeNode";
		}else if(type!=null&&type==2){
			return "addDynamicTreeNode";
		}else{
			// Any add type other than 1 or 2 creates no node and routes to the error view.
			request.setAttribute("exception", "type is null");
			return "error";
		}
	}
	/**
	 * 
	 * type:(删除当前选中的树节点(包括子节点)).
	 * 
	 * @return
	 */
	public String deleteTreeNode() {
		Tree tree =(Tree)getMUIComponent();
		TreeNode treeNode = getTreeNodeById(tree,id);
		MUIComponent parentNode = treeNode.getParent();
		// Removing the node from its parent's children drops its whole subtree with it.
		parentNode.getChildren().remove(treeNode);
		System.out.println(parentNodeId);
		return "deleteTreeNode";
	}
	/**
	 * 展开树节点时，加载所点击的树节点的一级子树 type:(有2种情况  1.如果是树托动则提升一层，2.如果是加载子列表).
	 * 
	 * @return
	 */
	public String loadTreeModel()
	{
		Tree tree = null;
		try {
			String data = request.getParameter("data");
			// Without a data parameter nothing is written and no view is forwarded.
			if (data == null)
				return null;
			PrintWriter writer = response.getWriter();
			/* 树本身的参数 */
			JSONObject jsonObject = null;
			/* 当前节点 */
			jsonObject = JSONObject.fromObject(data);
			if(jsonObject.has("currentNode"))
			{
				JSONObject currentNodeData = jsonObject.getJSONObject("currentNode");
				if (currentNodeData != null)
				{
					this.entityId = currentNodeData.getString("entityId");
					this.id = currentNodeData.getString("id");
					// The expand request echoes back the id and type values this class emitted,
					// and these pick the branch below.
					this.type = currentNodeData.getInt("type");
				}
			}
			String actionType = request.getParameter("actionType");
			if (actionType != null && actionType.trim().equals("loadchildren"))
			{// 动态加载树形结构
				// RootTreeNode marks the first expansion, which answers with the virtual root of
				// type 0; expanding that root next lands in the type 0 branch and lists the tree's
				// direct children.
				if (id != null && id.trim().equals("RootTreeNode"))
				{
					tree =(Tree)getMUIComponent();
					String rootJson=loadTreeVirRoot(tree);
					writer.write(rootJson);
				}
				else
				{
					String nodesJson =null;
					if(type==0){
						tree =(Tree)getMUIComponent();
						nodesJson = getTreeData(tree);
						System.out.println(nodesJson);
						writer.write(nodesJson);
						return null;//不转发到jsp
					}else if(type==1||type==2){// TODO 加载必要的部分
						tree =(Tree)getMUIComponent();
						TreeNode treeNode = getTreeNodeById(tree,id);
						nodesJson =getTreeNodeData(treeNode);
						writer.write(nodesJson);
						return null;//不转发到jsp
					}
				}
				
			}
			if (jsonObject.has("previousNodeData"))
			{	
				JSONObject previousNodedata = jsonObject.getJSONObject("previousNodeData");
				if (previousNodedata != null)
				{
					this.id =previousNodedata.getString("id");
					tree =(Tree)getMUIComponent();
					TreeNode preTreeNode = getTreeNodeById(tree,id);
					MUIComponent parentNode = preTreeNode.getParent();
					List<MUIComponent> nodeList = parentNode.getChildren();
					System.out.println("size pre-->"+nodeList.size());
					// lastIndexOf is boxed into an Integer, so intValue below is needed to select
					// remove(int) by position rather than remove(Object).
					Integer preNodeIndex = nodeList.lastIndexOf(preTreeNode);
					System.out.println("size last-->"+nodeList.size());
					if (preNodeIndex != null)
					{
						// Moves the node one slot later, swapping it with its next sibling.
						// Example: children [A,B,C] with A at 0; removing gives [B,C], and
						// inserting at 1 gives [B,A,C].
						int curNodeIndex = preNodeIndex+1;
						MUIComponent preNode = nodeList.get(preNodeIndex);
						nodeList.remove(preNodeIndex.intValue());
						nodeList.add(curNodeIndex,preNode);
						writer.write("**<<**");
						writer.write("{\"result\":true}");
						writer.write("**>>**");
						return null;
					}
				}
			}
			if (jsonObject.has("nextNodeData"))
			{	
				JSONObject nextNodedata = jsonObject.getJSONObject("nextNodeData");
				if (nextNodedata != null)
				{
					this.id =nextNodedata.getString("id");
					tree =(Tree)getMUIComponent();
					TreeNode afterTreeNode = getTreeNodeById(tree,id);
					MUIComponent parentNode = afterTreeNode.getParent();
					List<MUIComponent> nodeList = parentNode.getChildren();
					Integer afterNodeIndex = nodeList.lastIndexOf(afterTreeNode);
					if (afterNodeIndex != null)
					{
						// Takes the sibling before the given node and reinserts it at that node's
						// old index, again swapping the pair. Example: [A,B,C] with B at 1; A at 0
						// is removed, giving [B,C], then added at 1, giving [B,A,C]. curNodeIndex
						// is an int, so remove(int) by position applies.
						int curNodeIndex = afterNodeIndex-1;
						MUIComponent curNode = nodeList.get(curNodeIndex);
						nodeList.remove(curNodeIndex);
						nodeList.add(afterNodeIndex,curNode);
						writer.write("**<<**");
						writer.write("{\"result\":true}");
						writer.write("**>>**");
						return null;
					}
				}
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return null;// 不转发到jsp
	}



	
	/**
	 * type:(先递归从树中通过节点id判断到TreeNode).
	 * 
	 * @return
	 */
	private TreeNode getTreeNodeById(Tree tree,String id){
		// Depth-first, pre-order search below the tree. The tree itself is never matched, and
		// children that are not TreeNode are skipped without descending into them. Returns the
		// first match, or null.
		if(tree.getChildCount()>0){
			List<MUIComponent> list = tree.getChildren();
			Iterator it = list.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof TreeNode){
					TreeNode node = (TreeNode) obj;
					if(id.equals(node.getId())){
						return node;
					}else{
						node=getNodeRecursion(node,id);
						if(node!=null){
							return node;
						}
					}
				}
			}
		}else{
			return null;
		}
		return null;
	}
	
	/**
	 * Same search one level down, used by getTreeNodeById for every subtree; returns null for a
	 * leaf or when no descendant matches.
	 */
	private TreeNode getNodeRecursion(TreeNode treeNode,String id){

		if(treeNode.getChildCount()>0){
			List<MUIComponent> list = treeNode.getChildren();
			Iterator it = list.iterator();
			while(it.hasNext()){
				Object obj = it.next();
				if(obj instanceof TreeNode){
					TreeNode node = (TreeNode) obj;
					if(id.equals(node.getId())){
						return  node;
					}else{
						node=getNodeRecursion(node,id);
						if(node!=null){
							return node;
						}
					}

				}
			}
		}else{
			return null;
		}
		return null;
	}
	
	/**
	 * type:(加载虚拟根节点的json串).
	 * 
	 * @return
	 */
	private String loadTreeVirRoot(Tree tree)
	{
		// Type 0 marks the root, so the client's next expand request asks for the tree's
		// first-level children.
		int rootType=0;
		StringBuffer treeData = new StringBuffer();
		treeData.append("**<<**{\"items\":[");
		treeData.append("{\"id\":\"");
		treeData.append(tree.getId());
		treeData.append("\",\"menuId\":\"MTreeMenu_Root\",\"entityId\":\"");
		treeData.append(tree.getId());
		treeData.append("\",\"text\":\"");
		treeData.append(escapeJson(tree.getName()));
		treeData.append("\",\"isFolder\":");
		treeData.append("true,\"type\":"+rootType+"}");
		treeData.append("]}**>>**");
		return treeData.toString();
	}
	/**
	 * 
	 * type:(加载TreeNode中的静态节点和动态节点数据，转换成json格式).
	 *
	 * @return
	 */
	private String getTreeNodeData(TreeNode treeNode){
		// An empty child list still yields a valid frame with an empty items array.
		StringBuffer nodesJson = new StringBuffer();
		nodesJson.append("**<<**{\"items\":[");
		if(treeNode.getChildCount()>0){
			List<MUIComponent> nodeList = treeNode.getChildren();
			nodesJson.append(getNodesJsonByList(nodeList));
		}
		nodesJson.append("]}**>>**");
		return nodesJson.toString();
	}
	
	/**
	 * 
	 * type:(加载树的一级子节点数据，转换成json格式).
	 *
	 * @return
	 */
	private String getTreeData(Tree tree){
		StringBuffer nodesJson = new StringBuffer();
		nodesJson.append("**<<**{\"items\":[");
		if(tree.getChildCount()>0){
			List<MUIComponent> nodeList = tree.getChildren();
			nodesJson.append(getNodesJsonByList(nodeList));
		}
		nodesJson.append("]}**>>**");
		return nodesJson.toString();
	}
	
	
	/**
	 * 
	 * type:(迭代一组MUIComponent,判断是静态节点还是动态节点,转换成json格式).
	 *
	 * @return
	 */
	public String getNodesJsonByList(List<MUIComponent> nodes){
		// Only StaticTreeNode and DynamicTreeNode children are emitted. Each one also overwrites
		// the type field with its kind, so after the call type holds the kind of the last emitted
		// node.
		StringBuffer nodesData = new StringBuffer(); 
		Iterator it = nodes.iterator();
		while(it.hasNext()){
			Object child = it.next();
			if(child instanceof StaticTreeNode){
				type=1;
				StaticTreeNode staticTreeNode = (StaticTreeNode) child;
				getData(staticTreeNode,nodesData,type);
			}else if(child instanceof DynamicTreeNode){
				type=2;
				DynamicTreeNode dynamicTreeNode = (DynamicTreeNode) child;
				getData(dynamicTreeNode,nodesData,type);
			}
		}
		return nodesData.toString();
	}
	
	/**
	 * 
	 * type:(生成树节点的json元素串).
	 */
	private void getData(TreeNode treeNode,StringBuffer dataSB,int type){
		String parentNodeId=treeNode.getParent().getId();
		if(treeNode!=null){
			// Every node is reported as a folder, so the client always offers to expand it.
			Boolean isFolder =  true;
			// The separating comma is left out only for the first TreeNode among the parent's
			// children, which keeps the items array well formed when all listed nodes share that
			// parent.
			if (!isFirstTreeNode(treeNode))
			{
				dataSB.append(",");
			}

			dataSB.append("{\"id\":\"");
			dataSB.append(treeNode.getId());
			dataSB.append("\",\"entityId\":\"");
			dataSB.append(treeNode.getId());
			dataSB.append("\",\"parentNodeId\":\"");
			dataSB.append(parentNodeId);
			dataSB.append("\",\"text\":\"");
			dataSB.append(escapeJson(treeNode.getName()));
			dataSB.append("\",\"isFolder\":");
			dataSB.append(isFolder);
			dataSB.append(",\"type\":");
			dataSB.append(type);
			dataSB.append("}");
		}
	}
	
	// Escapes a value for use inside a JSON string literal.
	private static String escapeJson(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	// 判断是否为父节点下的第一个TreeNode
	private boolean isFirstTreeNode(TreeNode treeNode)
	{
		List<MUIComponent> nodeList = treeNode.getParent().getChildren();
		Iterator it = nodeList.iterator();
		while (it.hasNext())
		{
			Object obj = it.next();
			if (obj instanceof TreeNode)
			{
				// Only the first TreeNode child is checked: the method returns true when that
				// child is this node and false otherwise, and non-TreeNode children before it are
				// ignored.
				if (obj == treeNode)
					return true;
				return false;
			}
		}
		return false;
	}
	
	
	
	/* getter,setter方法 */
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}
	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
