/*
 * Turns tree component definitions into MatrixTreeNode data for a tree view and runs the tree's
 * server-side events. Loading starts at loadRootChildren or loadChildren. These look up a node's
 * definition by component id, call the definition's loader method expression, convert each
 * returned entity with transferEntityToMatrixTreeNode and recurse according to the tree's load
 * mode, initLevel and openLevel. Loaders that return whole subtrees go through
 * handleLoadAllChildren and handleChildren instead. Remove, select and drop prefer a handler
 * declared on the node's definition over the tree's; check and the move methods use only the
 * tree's handler, and remove and the moves fall back to DataService writes when no handler
 * applies. Every outcome is reported through tree.setSuccessful.
 */
package com.gallarel.form.render.util;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.faces.application.MethodBindingMethodExpressionAdapter2;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.StaticTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.composite.TreeNode;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 提供树控件的异步功能。方便控制处理树节点子节点的获取和属性合并 
 * 
 */
public class TreeHandler {

	/**
	 * Shared logging category for the tree component; every debug message in this class goes to
	 * it.
	 */
	private Log log = LogFactory.getLog("uicomponent_composite_tree");
	/**
	 * 
	 * 根据对象返回DynamicTreeNode 节点类型, 如果出现多个匹配，也只返回第一个匹配的。
	 */
	public MatrixTreeNode transferEntityToMatrixTreeNode(Object  entity,DynamicTreeNode component){
		
		log.debug("transferEntityToMatrixTreeNode been called");
		if(entity == null ){
			 return null;
		}

		MatrixTreeNode mrn = new MatrixTreeNode();
		
		MFacesContext  context = MFacesContext.getCurrentInstance();
		// The entity is published as the request attribute "entity" before anything is evaluated,
		// so rendered, typeExpression, idbinding and the other attribute expressions read this
		// entity; the attribute is overwritten by each later conversion.
		context.getExternalContext().getRequestMap().put("entity", entity);
		// Checked only after the entity is set, since the rendered expression may depend on it; a
		// non-rendered entity yields null, which every caller skips.
		boolean rendered = component.isRendered();
		if(!rendered) return null;
		String contextPath = context.getExternalContext().getRequestContextPath();

		DynamicTreeNodeType resultType = null; 
		boolean flag = false;
		// flag ends true when the definition recurses into itself or has any DynamicTreeNode
		// child; such a node may have children, so it is marked not loaded and left for a later
		// load request.
		flag = component.isSelfChildren();
		if(component.getChildCount()>0){
			// Picks the first DynamicTreeNodeType child whose typeExpression is true for the
			// current entity; later matches are ignored, and the loop stops early once both a type
			// and a dynamic child have been found.
			for(Object obj : component.getChildren()){
				if(resultType == null){
					if(obj instanceof DynamicTreeNodeType){
						DynamicTreeNodeType type = (DynamicTreeNodeType) obj;		
						if(TreeUtil.getValueBooleanByExpression("typeExpression",type)){
							resultType = type;
						}
					}
				}

				if(!flag){
					if(obj instanceof DynamicTreeNode){
						flag = true;
					}
				}
				
				if(flag&&resultType!=null){
					break;
				}
			}
		
		}
	
		// Example: a definition with one DynamicTreeNode child gives loaded false, while one with
		// only type children and no self-recursion gives loaded true, a leaf.
		mrn.setLoaded(!flag);
		
						
		mrn.setOnDrop(component.getOnDrop());
		// Only the marker "true" is put on the client node for a server action; the expression
		// itself stays on the component and is looked up again when the event arrives.
		if(component.getOnDropAction()!=null)
		mrn.setOnDropAction("true");
		
		mrn.setOnSelect(component.getOnSelect());
		if(component.getOnSelectAction()!=null)
		mrn.setOnSelectAction("true");
		
		mrn.setOnRemove(component.getOnRemove());
		if(component.getOnRemoveAction()!=null)
		mrn.setOnRemoveAction("true");

		log.debug("the result Type is:"+resultType);

		// No type matched, so every attribute comes from the DynamicTreeNode definition itself.
		if(resultType == null){
			// A null idbinding gives a random long as the id; later lookups still find the
			// definition because they prefer the componentId set just below.
			mrn.setId(TreeUtil.getValueStringByExpression("idbinding",component));
			if(mrn.getId()==null){
				Random r = new Random();
				mrn.setId(String.valueOf(r.nextLong()));
			}
			mrn.setCascade(component.getCascade());			
			mrn.setComponentId(component.getId());
			mrn.setExpandable(component.getExpandable());	
			mrn.setChecked(component.getChecked());
			mrn.setEntityId(component.getEntityId());
			
			mrn.setExtr1(component.getExtr1());
			mrn.setExtr2(component.getExtr2());
			mrn.setExtr3(component.getExtr3());
	
			// Hrefs are made absolute under the request context path, while null, blank and the
			// literal text "null" leave href unset; for example context path /app and href
			// page.jsf give /app/page.jsf.
			if(component.getHref()!=null&&!"".equals(component.getHref().trim())&&!"null".equals(component.getHref().trim()))
			mrn.setHref(contextPath + "/" + component.getHref());
			
			mrn.setHrefTarget(component.getHrefTarget());			
			mrn.setIcon(getTreeNodeIcon(component));
			mrn.setMenuId(component.getMenuId());	
			mrn.setStyle(component.getStyle());
			mrn.setText(component.getText());
			
					
		}else{
			// A matched type supplies the display and behaviour attributes, but componentId and
			// entityId still come from the DynamicTreeNode so later requests resolve the owning
			// definition.
			mrn.setId(TreeUtil.getValueStringByExpression("idbinding",resultType));
			log.debug("id value is:"+mrn.getId());
			if(mrn.getId()==null){
				Random r = new Random();
				mrn.setId(String.valueOf(r.nextLong()));
			}
			mrn.setCascade(resultType.getCascade());
			mrn.setComponentId(component.getId());
			mrn.setExpandable(resultType.getExpandable());	
			mrn.setChecked(resultType.getChecked());
			mrn.setEntityId(component.getEntityId());
			
			mrn.setExtr1(resultType.getExtr1());
			mrn.setExtr2(resultType.getExtr2());
			mrn.setExtr3(resultType.getExtr3());

			if(resultType.getHref()!=null&&!"".equals(resultType.getHref().trim())&&!"null".equals(resultType.getHref().trim()))
			mrn.setHref(contextPath + "/" + resultType.getHref());
			
			mrn.setHrefTarget(resultType.getHrefTarget());			
			// The icon is resolved from the definition, which repeats the type match against the
			// same request entity and prefers the matched type's icon.
			mrn.setIcon(getTreeNodeIcon(component));
			mrn.setMenuId(resultType.getMenuId());	
			mrn.setStyle(resultType.getStyle());
			mrn.setText(resultType.getText());

		}
		
		return mrn;
	}
	
	/**
	 * Converts a static definition into a client node whose id is the component id, so that id is
	 * also its lookup key; returns null when the definition is not rendered.
	 */
	public MatrixTreeNode transferStaticTreeNodeToMatrixTreeNode(StaticTreeNode component){
		boolean rendered = component.isRendered();
		if(!rendered) return null;
		
		MFacesContext  context = MFacesContext.getCurrentInstance();
		String contextPath = context.getExternalContext().getRequestContextPath();

		
		MatrixTreeNode staticnode = new MatrixTreeNode();
        
		staticnode.setCascade(component.getCascade());
		staticnode.setExpandable(component.getExpandable());	
		staticnode.setChecked(component.getChecked());
		
		// A static node counts as loaded only when its definition has no child components;
		// otherwise its children come from a later loadChildren call.
		staticnode.setLoaded(!(component.getChildCount()>0));
		if(component.getHref()!=null&&!"".equals(component.getHref().trim())&&!"null".equals(component.getHref().trim()))
		staticnode.setHref(contextPath + "/" + component.getHref());
		
		staticnode.setHrefTarget(component.getHrefTarget());		

		staticnode.setIcon(getTreeNodeIcon(component));
		staticnode.setId(component.getId());
		staticnode.setStyle(component.getStyle());
		staticnode.setMenuId(component.getMenuId());
		staticnode.setText(component.getText());
		
	
		staticnode.setOnDrop(component.getOnDrop());
		// Marks the node as static; entity nodes built by transferEntityToMatrixTreeNode leave
		// nodeType unset.
		staticnode.setNodeType("static");
		if(component.getOnDropAction()!=null)
		staticnode.setOnDropAction("true");
		
		staticnode.setOnSelect(component.getOnSelect());
		if(component.getOnSelectAction()!=null)
		staticnode.setOnSelectAction("true");

		return staticnode;
		
	}

	/**
	 * Static definitions use their own icon; dynamic ones prefer the icon of the first
	 * DynamicTreeNodeType whose typeExpression matches the current request entity and fall back to
	 * the node's icon when that is empty; any other TreeNode gets null.
	 */
	private String getTreeNodeIcon(TreeNode treeNode){
		String icon = null;
		if(treeNode instanceof StaticTreeNode){
			icon = treeNode.getIcon();
		}else if(treeNode instanceof DynamicTreeNode){
			DynamicTreeNodeType resultType = null; 
			boolean flag = false;
			
			flag = ((DynamicTreeNode)treeNode).isSelfChildren();
			if(treeNode.getChildCount()>0){
				for(Object obj : treeNode.getChildren()){
					if(resultType == null){
						if(obj instanceof DynamicTreeNodeType){
							DynamicTreeNodeType type = (DynamicTreeNodeType) obj;		
							if(TreeUtil.getValueBooleanByExpression("typeExpression",type)){
								resultType = type;
							}
						}
					}
	
					if(!flag){
						if(obj instanceof DynamicTreeNode){
							flag = true;
						}
					}
					
					if(flag&&resultType!=null){
						break;
					}
				}
			
			}
			
			if(resultType!=null)
				icon = resultType.getIcon();
			if(FacesUtils.isEmpty(icon)) {
				icon = treeNode.getIcon();
			}
		}
		
		return icon;
	}

	/**
	 * Walks up the parent chain and returns the nearest enclosing Tree, or null when a view root
	 * or a component without a parent is reached first.
	 */
	private Tree getTreeByTreeNode(TreeNode treeNode){
		Tree tree = null;
		MUIComponent component = treeNode;
		while(component.getParent()!=null&&!(component instanceof MUIViewRoot)){
			if(component.getParent() instanceof Tree){
				tree = (Tree) component.getParent();
				break;
			}
			component = component.getParent();
		}
		return tree;
	}

	/**
	 * Builds the top-level client nodes from the tree's direct children and stores them with
	 * setNodeChildren; children that are neither dynamic nor static definitions add nothing.
	 */
	public void loadRootChildren(Tree tree){
		if(log.isDebugEnabled()){
			log.debug("received load children of root tree node request");
		}
		
		List resultChildren = new ArrayList();
		MatrixTreeNode treenode = tree.getCurrentTreeNode();

		if(tree.getChildCount()>0){
			
			for(Object obj :  tree.getChildren()){
	 			if(obj instanceof DynamicTreeNode){
	 				DynamicTreeNode node = (DynamicTreeNode) obj;
	 				// Load-all definitions return a prepared subtree from one loader call and skip
	 				// the level handling below.
	 				if(node.isLoadAllChildren()){
	 					resultChildren.addAll(handleLoadAllChildren(tree, node, treenode));
	 					continue;
	 				}
					List list1 = null;
					
						 
					// The loader receives the tree's current node, the tree and the definition,
					// and must return a List or null; any other return type fails the cast.
					MethodExpression me = node.getLoadChildrenAction2(); 
					if(me!=null){

						MFacesContext context = MFacesContext.getCurrentInstance();
						MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(me);
						
						 Object o =me.invoke(context.getELContext(), new Object[]{treenode,tree,node});
						if(o!=null){
							list1 = (List)o;
						}
					}
					
				   	if(list1!=null){
				   		Iterator obIterator = list1.iterator();
				   		while(obIterator.hasNext()){
			   				Object obj1 = obIterator.next();
					   		MFacesContext.getCurrentInstance();

				   			MatrixTreeNode mtn = this.transferEntityToMatrixTreeNode(obj1,node);
				   			if(mtn==null){
				   				continue;
				   			}

							// Lazy mode (not LoadChildren and not expand-all): children are
							// preloaded only when initLevel or openLevel is positive; otherwise
							// the node keeps the loaded flag set during conversion and is fetched
							// on demand.
							if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&
									!tree.isExpandAll()				
							){
					   			// initLevel counts loaded levels and openLevel opened ones.
					   			// Example: initLevel 2 and openLevel 1 open this node and call
					   			// loadChildren with 2 and 1, so its children are loaded but closed
					   			// and their children are returned without being marked loaded.
					   			if(tree.getInitLevel()!=null&&tree.getInitLevel().intValue()>0){			  		
					   				mtn.setLoaded(true);
					   				if(tree.getOpenLevel()!=null&&tree.getOpenLevel().intValue()>0)
					   				mtn.setOpen(true);
					   				
					   				mtn.setChildren(loadChildren(tree,mtn,false,tree.getInitLevel().intValue(),tree.getOpenLevel()!=null?tree.getOpenLevel().intValue():0));	
					   			}else if(tree.getOpenLevel()!=null&&tree.getOpenLevel().intValue()>0){
					   				mtn.setLoaded(true);
					   				mtn.setOpen(true);
					   				// With only openLevel set, the same count drives both loading
					   				// and opening, so every opened level is also loaded.
					   				mtn.setChildren(loadChildren(tree,mtn,false,tree.getOpenLevel().intValue(),tree.getOpenLevel().intValue()));	
					   			}
				   			}else{
				   				// LoadChildren or expand-all mode: the whole subtree is loaded
				   				// here, because the zero level passed below never stops recursion
				   				// in that mode.
				   				mtn.setLoaded(true);
				   				if(tree.isExpandAll()){
				   					mtn.setOpen(true);
				   				}
				   				if(tree.isExpandAll()||tree.getOpenLevel()==null||tree.getOpenLevel().intValue()<=0){
					   				mtn.setChildren(loadChildren(tree,mtn,false,0,0));				   					
				   				}else{
				   					mtn.setOpen(true);
					   				// Tracing the decrement: openLevel 1 passes 0 and openLevel 2
					   				// passes 1, and both open only this node, since children open
					   				// only when the value they receive minus one is positive;
					   				// openLevel 3 also opens the children.
					   				mtn.setChildren(loadChildren(tree,mtn,false,0,tree.getOpenLevel().intValue()-1));//由于根节点设定，孩子节点根节点等级由于默认为0，
				   				}

				   			}				   			
					   		resultChildren.add(mtn);
				   		}
				   		

				   	}
	 			}else if (obj instanceof StaticTreeNode){
	 				StaticTreeNode componentNodeChild2 = (StaticTreeNode) obj;
	 				MatrixTreeNode staticnode = transferStaticTreeNodeToMatrixTreeNode(componentNodeChild2);
					if(staticnode!=null){
						if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&
								!tree.isExpandAll()){
				   			if(tree.getInitLevel()!=null&&tree.getInitLevel().intValue()>0){				   				
				   				
				   				staticnode.setLoaded(true);
				   				if(tree.getOpenLevel()!=null&&tree.getOpenLevel().intValue()>0){
				   					staticnode.setOpen(true);
				   					// Static roots also record openLevel minus one as the tree's
				   					// temporary open level; dynamic roots leave it unchanged.
				   					tree.setTempOpenLevel(tree.getOpenLevel().intValue()-1);
				   				}
				   				staticnode.setChildren(loadChildren(tree, staticnode,false,tree.getInitLevel().intValue(),tree.getOpenLevel()!=null?tree.getOpenLevel().intValue():0));			    									
				   			}else if(tree.getOpenLevel()!=null&&tree.getOpenLevel().intValue()>0){
				   				staticnode.setLoaded(true);
				   				staticnode.setOpen(true);
				   				tree.setTempOpenLevel(tree.getOpenLevel().intValue()-1);
				   				staticnode.setChildren(loadChildren(tree, staticnode,false,tree.getOpenLevel().intValue(),tree.getOpenLevel().intValue()));			    									
				   			}
						}else{
							staticnode.setLoaded(true);
			   				if(tree.isExpandAll()){
			   					staticnode.setOpen(true);
			   				}

			   				if(tree.isExpandAll()||tree.getOpenLevel()==null||tree.getOpenLevel().intValue()<=0){
				   				staticnode.setChildren(loadChildren(tree, staticnode,false,0,0));
			   				}else{
			   					staticnode.setOpen(true);
				   				staticnode.setChildren(loadChildren(tree, staticnode,false,0,tree.getOpenLevel().intValue()-1));
			   				}

						}

						resultChildren.add(staticnode);

					}
					
	 			}
	 				 		
			}
		}
		// The list replaces the tree's top-level nodes even when it is empty.
		tree.setNodeChildren(resultChildren);
		
		
	}


	/**
	 * 按照树组件定义中的 展开层次和初始化层次 （可以通过参数覆盖）复制节点属性
	 * 
	 * @param tree
	 * @param treenode
	 */
	public List loadChildren(Tree tree,MatrixTreeNode treenode,boolean isRoot,int levelNum,int openLevel){
		if(log.isDebugEnabled()){
			log.debug("received load children request");
		}
		
		// The key is the componentId when set, since entity nodes carry their definition's id
		// there; static nodes, whose conversion sets no componentId, are found by their id.
		String key = treenode.getId();
		if(treenode.getComponentId()!=null) key = treenode.getComponentId();
		TreeNode componentNode = tree.getTreeNodeById(key);
		
		List resultChildren = new ArrayList();
		if(componentNode instanceof DynamicTreeNode){
			DynamicTreeNode node = (DynamicTreeNode) componentNode;
			log.debug("node1.isSelfChildren() is:"+node.isSelfChildren());
			// A self-recursive definition calls its own loader with this node as parent, so one
			// definition describes every depth.
			if(node.isSelfChildren()){
		
				List list1 = null;		
		
				
				MethodExpression me = node.getLoadChildrenAction2();
				if(me!=null){

					MFacesContext context = MFacesContext.getCurrentInstance();
					MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(me);
					
					// Here the loader runs through the method-binding adapter with the faces
					// context, whereas loadRootChildren invokes the expression with the EL context
					// directly.
					Object o = method.invoke(context, new Object[]{treenode,tree,node});
					if(o!=null){
						list1 = (List)o;
						log.debug("the query objects result size is:"+list1.size());
					}
				}

		   		if(list1!=null){
			   		Iterator obIterator = list1.iterator();
			   		while(obIterator.hasNext()){
		   				Object obj = obIterator.next();
				   		MFacesContext.getCurrentInstance();

			   			MatrixTreeNode newmtn = this.transferEntityToMatrixTreeNode(obj,node);
			   			if(newmtn==null){
			   				continue;
			   			}
				   		log.debug("tree.getLoadMode() is:"+tree.getLoadMode()+", tree.isExpandAll() is:"+tree.isExpandAll());

			   			if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&
			   					!tree.isExpandAll()				
			   			){

				   			// Lazy mode counts down: each recursion passes levelNum and openLevel
				   			// minus one, and a child is preloaded only while levelNum minus one is
				   			// positive. Example: 3 and 2 load and open level one, load level two
				   			// closed, and return level three with its conversion flag and no
				   			// children.
				   			if(levelNum-1>0){
				   				newmtn.setLoaded(true);
				   				if(openLevel-1>0){
				   					newmtn.setOpen(true);
				   				}
				   				
				   				newmtn.setChildren(loadChildren(tree, newmtn,false,levelNum-1,openLevel-1));			    									
				   			}

			   			}else{
			   				// Eager mode marks every node loaded and recurses with no depth limit,
			   				// so it ends only where loaders return null or empty lists, entities
			   				// are not rendered or definitions have no dynamic children.
			   				newmtn.setLoaded(true);
			   				if(tree.isExpandAll()){
			   					newmtn.setOpen(true);
			   				}
			   				
			   				log.debug("openLevel is:"+openLevel);
			   				// openLevel still counts down in eager mode, opening children only
			   				// while openLevel minus one is positive; expand-all opens them all.
			   				if(tree.isExpandAll()||openLevel-1<=0){
				   				newmtn.setChildren(loadChildren(tree,newmtn,false,0,0));			   					
			   				}else{
			   					newmtn.setOpen(true);
				   				newmtn.setChildren(loadChildren(tree,newmtn,false,0,openLevel-1));			   					
			   				}

			   			}
				   		
				   
				   		resultChildren.add(newmtn);
			   		}
		   		
	
		   	}
			}
			
			
			// Each dynamic child definition adds its own entities under this node after any
			// self-recursive ones, so mixed child types appear in definition order.
			if(node.getChildCount()>0){
				Iterator it = node.getChildren().iterator();
				while(it.hasNext()){
					Object obj = it.next();
					// Children that are not TreeNodes are skipped.
					if(!(obj instanceof TreeNode)) continue;
					TreeNode componentNodeChild = (TreeNode) obj;
			 		if(componentNodeChild instanceof DynamicTreeNode){
				 		DynamicTreeNode componentNodeChild1 = (DynamicTreeNode) componentNodeChild;
	
						log.debug("componentNodeChild1.isLoadAllChildren() is:"+componentNodeChild1.isLoadAllChildren());
						if(componentNodeChild1.isLoadAllChildren()){
							
		 					resultChildren.addAll(handleLoadAllChildren(tree, componentNodeChild1, treenode));
		 					continue;
		 				}

			 			List list1 = null;		
			 			
			 			MethodExpression me = componentNodeChild1.getLoadChildrenAction2();
			 			if(me!=null){

							MFacesContext context = MFacesContext.getCurrentInstance();
							MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(me);
							
							Object o = method.invoke(context, new Object[]{treenode,tree,componentNodeChild1});
							if(o!=null){
								list1 = (List)o;
							}

			 			}
			 			
					   	if(list1!=null){
					   		Iterator obIterator = list1.iterator();
					   		while(obIterator.hasNext()){
				   				Object obj1 = obIterator.next();
					   			MatrixTreeNode newmtn = this.transferEntityToMatrixTreeNode(obj1,componentNodeChild1);
				   
				   				if(newmtn==null){
				   					continue;
				   				}
				   				log.debug("tree.getLoadMode() is:"+tree.getLoadMode()+",tree.isExpandAll() is:"+tree.isExpandAll()+",levelNum is:"+levelNum);
				   				if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&
				   						!tree.isExpandAll()				
				   				){

						   			if(levelNum-1>0){
						   				newmtn.setLoaded(true);
						   				if(openLevel-1>0){
						   					newmtn.setOpen(true);
						   				}
						   				newmtn.setChildren(loadChildren(tree, newmtn,false,levelNum-1,openLevel-1));
						   			}
						   			
	
				   				}else{
				   					newmtn.setLoaded(true);
				   					if(tree.isExpandAll()){
					   					newmtn.setOpen(true);
					   				}
					   				if(tree.isExpandAll()||openLevel-1<=0){
						   				newmtn.setChildren(loadChildren(tree,newmtn,false,0,0));			   					
					   				}else{
					   					newmtn.setOpen(true);					   					
						   				newmtn.setChildren(loadChildren(tree,newmtn,false,0,openLevel-1));			   					
					   				}				   					
				   				}
						   		
						   
						   		resultChildren.add(newmtn);
					   		}
			   		
					   	}
				
			 		}
			 		
				}
			}
			
			// A leaf definition with loadAllChildren and no self-recursion gets its whole subtree
			// from its own loader, called with this node as parent.
			if(node.getChildCount()<=0&&!node.isSelfChildren()&&node.isLoadAllChildren()){
				resultChildren.addAll(handleLoadAllChildren(tree, node, treenode));
			}

		}else if(componentNode instanceof StaticTreeNode){
			StaticTreeNode node = (StaticTreeNode) componentNode;
			// Under a static definition, dynamic children load as above, while static children are
			// converted one level deep only; their own children wait for a later request because
			// their loaded flag is false.
			if(node.getChildCount()>0){
				Iterator it = node.getChildren().iterator();
				while(it.hasNext()){
					// Every child of a static definition must be a TreeNode, or this cast throws.
					TreeNode componentNodeChild = (TreeNode) it.next();
					
			 		if(componentNodeChild instanceof DynamicTreeNode){
				 		DynamicTreeNode componentNodeChild1 = (DynamicTreeNode) componentNodeChild;
		 				if(componentNodeChild1.isLoadAllChildren()){
		 					resultChildren.addAll(handleLoadAllChildren(tree, componentNodeChild1, treenode));
		 					continue;
		 				}

			 			List list1 = null;		
			 			
			 			MethodExpression me = componentNodeChild1.getLoadChildrenAction2();
			 			if(me!=null){

							MFacesContext context = MFacesContext.getCurrentInstance();
							MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(me);
							
							Object o = method.invoke(context, new Object[]{treenode,tree,componentNodeChild1});
							if(o!=null){
								list1 = (List)o;
							}

			 			}
			 			
					   	if(list1!=null){
					   		Iterator obIterator = list1.iterator();
					   		while(obIterator.hasNext()){
				   				Object obj1 = obIterator.next();
						   		MFacesContext.getCurrentInstance();

					   			MatrixTreeNode newmtn = this.transferEntityToMatrixTreeNode(obj1,componentNodeChild1);
					   			if(newmtn==null){
					   				continue;
					   			}

								if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&
										!tree.isExpandAll()				
								){
						   			if(levelNum-1>0){
						   				newmtn.setLoaded(true);
						   				if(openLevel-1>0){
						   					newmtn.setOpen(true);
						   				}
						   				newmtn.setChildren(loadChildren(tree, newmtn,false,levelNum-1,openLevel-1));			    									
						   			}
				
								}else{
									newmtn.setLoaded(true);
					   				if(tree.isExpandAll()){
					   					newmtn.setOpen(true);
					   				}
					   				
					   				if(tree.isExpandAll()||openLevel-1<=0){
						   				newmtn.setChildren(loadChildren(tree, newmtn,false,0,0));
					   				}else{
					   					newmtn.setOpen(true);						   					
						   				newmtn.setChildren(loadChildren(tree, newmtn,false,0,openLevel-1));
					   				}

								}
						   		
						   
						   		resultChildren.add(newmtn);
					   		}
			   		
					   	}
				
			 		}else{
				 		StaticTreeNode componentNodeChild2 = (StaticTreeNode) componentNodeChild;
	
				 		MatrixTreeNode staticnode = transferStaticTreeNodeToMatrixTreeNode(componentNodeChild2);
						
						if(staticnode!=null){
							resultChildren.add(staticnode);
						}
						
			 		}
					
			 		
				}
			}

		}
		
		// Only root calls store the result on the tree; recursive calls just return the list.
		if(isRoot){
			tree.setNodeChildren(resultChildren);
		}
		return resultChildren;
		
	}
	
	
	/**
	 * Loads one level in lazy mode, because levelNum 0 makes levelNum minus one negative, and the
	 * full subtree in eager mode; the result also becomes the tree's node children.
	 */
	public List loadChildren(Tree tree,MatrixTreeNode treenode){
		return loadChildren(tree,treenode,true,0,0);
		
	}

	
	/**
	 * Acts only when the node's definition is dynamic; otherwise nothing runs and the tree's
	 * success flag keeps its previous value.
	 */
	public void removeTreeNode(Tree tree,MatrixTreeNode treenode){
		if(log.isDebugEnabled()){
			log.debug("received remove tree node request");
		}
		
		String key = treenode.getId();
		if(treenode.getComponentId()!=null) key = treenode.getComponentId();
		
		TreeNode componentNode = tree.getTreeNodeById(key);
		if(componentNode instanceof DynamicTreeNode){
			DynamicTreeNode node = (DynamicTreeNode) componentNode;
			Object o = null;
			boolean flag = false;
			// The definition's handler wins over the tree's; either receives the node, the tree's
			// parent node and the tree, and must return a non-null Boolean, which becomes the
			// success flag.
			if(node.getOnRemoveAction()!=null){		
				MFacesContext context = MFacesContext.getCurrentInstance();
				MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(node.getOnRemoveAction2());
				o = method.invoke(context, new Object[]{treenode,tree.getParentTreeNode(),tree});
				flag = ((Boolean)o).booleanValue();
			}else if(tree.getOnRemoveAction()!=null){
				MFacesContext context = MFacesContext.getCurrentInstance();
				MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnRemoveAction2());
				o = method.invoke(context, new Object[]{treenode,tree.getParentTreeNode(),tree});
				flag = ((Boolean)o).booleanValue();
			}else{
				// Without handlers, the entity is deleted through DataService with HQL built from
				// the definition's entity type and the property named in its entityId expression.
				DataService dataService = (DataService) MFormContext.getService("DataService");
				ValueExpression ve = node.getValueExpression("entityId");
				MFacesContext.getCurrentInstance();
				if(ve!=null){
					String s = ve.getExpressionString();
					// Example: the expression #{entity.code} keeps the text after the first dot
					// minus the closing brace, code, so the statement reads delete from the entity
					// type o where o.code =?.
					int idpropertyAt = s.indexOf(".");
					String idPro = s.substring(idpropertyAt+1, s.length()-1);
					// 实体id作为参数绑定，防止其破坏HQL字符串字面量
					String entityId = String.valueOf(treenode.getEntityId());
					StringBuilder deleteHql = new StringBuilder(" delete from ").append(node.getEntityType()).append(" o where o.").
						append(idPro).append(" =? ");
					dataService.executeDelete(deleteHql.toString(), new Object[]{entityId});
				}
					

				flag = true;
			}
			
			tree.setSuccessful(flag);
		}
		
		
	}


	/**
	 * Runs only the tree-level check handler, passing the current node and the checked nodes;
	 * without a handler the success flag is left unchanged.
	 */
	public void checkTreeNode(Tree tree){
		if(tree.getOnCheckAction()!=null){
			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnCheckAction2());
			
			Object o = method.invoke(context, new Object[]{tree.getCurrentTreeNode(),tree.getCheckNodes()});
			boolean flag = ((Boolean)o).booleanValue();
			tree.setSuccessful(flag);
		}
	}
	
	/**
	 * The treenode argument only selects the definition; both handlers receive the tree's current
	 * node instead. The key must resolve to a definition, since the result is used without a null
	 * check.
	 */
	public void selectTreeNode(Tree tree,MatrixTreeNode treenode){
		if(log.isDebugEnabled()){
			log.debug("received select tree node request");
		}
		
		String key = treenode.getId();
		if(treenode.getComponentId()!=null) key = treenode.getComponentId();
		Object o = null;
		
		boolean flag = false;
		
		TreeNode componentNode = tree.getTreeNodeById(key);
		if(componentNode.getOnSelectAction()!=null){
			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(componentNode.getOnSelectAction2());
			
			o = method.invoke(context, new Object[]{tree.getCurrentTreeNode()});
			flag = ((Boolean)o).booleanValue();
		}else if(tree.getOnSelectAction()!=null){
			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnSelectAction2());
			
			o = method.invoke(context, new Object[]{tree.getCurrentTreeNode()});
			flag = ((Boolean)o).booleanValue();
		}
		// With no handler the flag stays false, so the select is reported as unsuccessful.
		tree.setSuccessful(flag);
		
	}
 
	/**
	 * Finds the destination parent's definition by its componentId, or by id for static nodes, and
	 * passes the moved node, its old parent, its new parent and the tree to the handler.
	 */
	public void dropTreeNode(Tree tree){
		if(log.isDebugEnabled()){
			log.debug("received drop tree node request");
		}
		
		boolean flag = false;

		MatrixTreeNode currentNode = tree.getCurrentTreeNode();
		MatrixTreeNode sourceParentNode = tree.getParentTreeNode();
		MatrixTreeNode destParentNode = tree.getDestParentTreeNode();
		TreeNode destParentComponentNode = tree.getTreeNodeById(
				destParentNode.getComponentId()==null? destParentNode.getId():destParentNode.getComponentId());
		
		Object o = null;
		if(destParentComponentNode.getOnDropAction()!=null){

			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(destParentComponentNode.getOnDropAction2());
			
			o = method.invoke(context, new Object[]{currentNode,sourceParentNode,destParentNode,tree});
			flag = ((Boolean)o).booleanValue();
		
			tree.setSuccessful(flag);
			
		}else if(tree.getOnDropAction()!=null){

			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnDropAction2());
			
			o = method.invoke(context, new Object[]{currentNode,sourceParentNode,destParentNode,tree});
			flag = ((Boolean)o).booleanValue();
		
			tree.setSuccessful(flag);
		}
		
		// Repeats the handler's result, or reports false when neither handler exists.
		tree.setSuccessful(flag);
		
	}   
	
	
	
	/**
	 * Moves the current node one place up among siblings from the same definition; a tree-level
	 * handler takes precedence over the default sequence update.
	 */
	public void moveUp(Tree tree){
		if(log.isDebugEnabled()){
			log.debug("received move up tree node request");
		}
		MatrixTreeNode previousTreeNode = tree.getPreviousTreeNode();
		MatrixTreeNode treeNode = tree.getCurrentTreeNode();
		
		String key = treeNode.getId();
		if(treeNode.getComponentId()!=null) key = treeNode.getComponentId();
		Object o = null;
		
		TreeNode componentNode = tree.getTreeNodeById(key);
		if(componentNode instanceof DynamicTreeNode){
			DynamicTreeNode node = (DynamicTreeNode) componentNode;
			boolean flag = false;
			if(tree.getOnMoveUpAction()!=null){
				MFacesContext context = MFacesContext.getCurrentInstance();
				MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnMoveUpAction2());
				
				o = method.invoke(context, new Object[]{treeNode,previousTreeNode,tree.getParentTreeNode(),tree});
				flag = ((Boolean)o).booleanValue();
			}else if(previousTreeNode.getComponentId().equals(treeNode.getComponentId())&& node.getSequenceProperty()!=null){
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject currentObj = dataService.load(node.getEntityType(),treeNode.getEntityId());
				DataObject previousObj = dataService.load(node.getEntityType(),previousTreeNode.getEntityId());		
				// Swaps the order by shifting each stored sequence by one; for example, current 5
				// and previous 4 become 4 and 5.
				currentObj.setInt(node.getSequenceProperty(), currentObj.getInt(node.getSequenceProperty())-1);
				previousObj.setInt(node.getSequenceProperty(), previousObj.getInt(node.getSequenceProperty())+1);	
				dataService.update(currentObj);
				dataService.update(previousObj);				
				flag = true;

			}
			tree.setSuccessful(flag);
		}
	}

	public void moveDown(Tree tree){
		if(log.isDebugEnabled()){
			log.debug("received move down tree node request");
		}
		MatrixTreeNode nextTreeNode = tree.getNextTreeNode();
		MatrixTreeNode treeNode = tree.getCurrentTreeNode();
		
		String key = treeNode.getId();
		if(treeNode.getComponentId()!=null) key = treeNode.getComponentId();
		Object o = null;
		
		TreeNode componentNode = tree.getTreeNodeById(key);
		if(componentNode instanceof DynamicTreeNode){
			DynamicTreeNode node = (DynamicTreeNode) componentNode;		
			boolean flag = false;
			if(tree.getOnMoveDownAction()!=null){
				
				MFacesContext context = MFacesContext.getCurrentInstance();
				MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(tree.getOnMoveDownAction2());
				
				o = method.invoke(context, new Object[]{treeNode,nextTreeNode,tree.getParentTreeNode(),tree});
				flag = ((Boolean)o).booleanValue();
				
				
			}else if(nextTreeNode.getComponentId().equals(treeNode.getComponentId())&& node.getSequenceProperty()!=null){
				// Reached only when both nodes share a definition that names a sequence property;
				// nextTreeNode and its componentId must be non-null for the check.
				DataService dataService = (DataService) MFormContext.getService("DataService");
				DataObject currentObj = dataService.load(node.getEntityType(),treeNode.getEntityId());
				DataObject nextObj = dataService.load(node.getEntityType(),nextTreeNode.getEntityId());
				

				// Mirror of moveUp: the current sequence goes up by one and the next one down by
				// one, so 4 and 5 become 5 and 4.
				currentObj.setInt(node.getSequenceProperty(), currentObj.getInt(node.getSequenceProperty())+1);
				nextObj.setInt(node.getSequenceProperty(), nextObj.getInt(node.getSequenceProperty())-1);	
				dataService.update(currentObj);
				dataService.update(nextObj);
				flag = true;

			}
			tree.setSuccessful(flag);
		}
	}
	
	/**
	 * 
	 * 处理子节点聚合后的属性复位。
	 * 主要是包括loaded，
	 * @param tree
	 * @param component
	 * @param mtnList
	 */
	private void handleChildren(Tree tree,DynamicTreeNode component,List mtnList) {
		// A null or empty list ends this recursion.
		if(mtnList==null ||mtnList.size()<=0) return;
		MFacesContext mfc = MFacesContext.getCurrentInstance();
		String contextPath = mfc.getExternalContext().getRequestContextPath(); 
		Iterator it = mtnList.iterator();
		while(it.hasNext()){
			MatrixTreeNode newMTN = (MatrixTreeNode)it.next();
			// Every node in the subtree is tied to this definition, so later requests resolve it
			// by componentId.
			newMTN.setComponentId(component.getId());
			// LoadPartChildren marks a node loaded only when the loader gave it children, leaving
			// the rest for on-demand loading; other lazy modes mark every node unloaded unless the
			// definition loads all children, and eager modes mark every node loaded.
			if(tree.LoadMode_LoadPartChildren.equals(tree.getLoadMode())){
				if(newMTN.getChildren()!=null&&newMTN.getChildren().size()>0){
					newMTN.setLoaded(true);
					newMTN.setLoadAll(true);
				}else{
					newMTN.setLoaded(false);
					newMTN.setLoadAll(false);
				}
			}else if(!Tree.LoadMode_LoadChildren.equals(tree.getLoadMode())&&!tree.isExpandAll()&&
					!component.getLoadAllChildren()
			){
				newMTN.setLoaded(false);
				newMTN.setLoadAll(false);
			}else{
				newMTN.setLoaded(true);
				newMTN.setLoadAll(true);
			}

			// The prefix is skipped when the href already starts with the context path and a
			// slash, as for nodes built by transferEntityToMatrixTreeNode, so no path gets it
			// twice: /app/x.jsf stays, while x.jsf becomes /app/x.jsf.
			if(newMTN.getHref()!=null&&!"".equals(newMTN.getHref().trim())&&!"null".equals(newMTN.getHref().trim())&&!newMTN.getHref().startsWith(String.valueOf(contextPath)+"/"))
			newMTN.setHref(contextPath + "/" + newMTN.getHref());

			newMTN.setOnDrop(component.getOnDrop());
			if(component.getOnDropAction()!=null)
			newMTN.setOnDropAction("true");
			
			newMTN.setOnSelect(component.getOnSelect());
			if(component.getOnSelectAction()!=null)
			newMTN.setOnSelectAction("true");
			
			newMTN.setOnRemove(component.getOnRemove());
			if(component.getOnRemoveAction()!=null)
			newMTN.setOnRemoveAction("true");
			
			loadChildren(tree, newMTN);
			
			// Descends into the children the loader attached to each node, applying the same
			// definition's handlers and flags at every depth.
			handleChildren(tree, component, newMTN.getChildren());
		}
		
	}
	
	/**
	 * Calls the definition's loader once, with the parent node, the tree and the definition;
	 * returns an empty list when there is no loader or it returns null, otherwise the
	 * post-processed subtree.
	 */
	private List handleLoadAllChildren(Tree tree,DynamicTreeNode node,MatrixTreeNode mtn){
		List list = new ArrayList();
		MethodExpression me = node.getLoadChildrenAction2();
		if(me!=null){
			MFacesContext context = MFacesContext.getCurrentInstance();
			MethodBindingMethodExpressionAdapter2 method = new MethodBindingMethodExpressionAdapter2(me);
			
			Object o = method.invoke(context, new Object[]{mtn,tree,node});
			if(o!=null){
				List mtnList = (List)o;
				
				List list2 = new ArrayList();
				Iterator it = mtnList.iterator();
				while(it.hasNext()){
					Object obj = it.next();
					// DataObject results are converted like entities, and non-rendered ones are
					// dropped; any other item is kept as is and must already be a MatrixTreeNode,
					// since handleChildren casts it.
					if(obj instanceof DataObject){
						MatrixTreeNode newmtn = this.transferEntityToMatrixTreeNode(obj ,node);
						if(newmtn!=null)
						list2.add(newmtn);
					}else{
						list2.add(obj);
					}

				}
				mtnList = list2;
				
				handleChildren(tree, node, mtnList);
				list.addAll(mtnList);
			}
		}
		return list;
		
	}	
	
    
}
