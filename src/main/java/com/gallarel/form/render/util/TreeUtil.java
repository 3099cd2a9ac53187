/*
 * Helpers for the tree component: reading and writing a component's EL bindings, creating SDO data
 * objects from a dotted entity name with its XSD defined on first use, and converting tree nodes
 * to and from the client's JSON. buildJSONTree applies getDataFromObject down a node's children,
 * while getObjectFromData maps one JSON object back to a node. The EL and JSON methods read the
 * current MFacesContext, so they need an active request.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.impl.HelperProvider2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeUtil {
	private static Log log = LogFactory.getLog("uicomponent_composite_tree");

	/**
	 * Sets value through the component's binding for the attribute named expression; with no
	 * binding nothing happens.
	 */
	public static void setValueStringByExpression(String expression,
			MUIComponent component, Object value
			) {

		ValueExpression _ve = component.getValueExpression(expression);
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (_ve != null) {
			_ve.setValue(context.getELContext(), value);
		}
	}

	/**
	 * Gives the bound value's toString, or null for a missing binding or a null value.
	 */
	public static String getValueStringByExpression(String expression,
			MUIComponent component
			) {
		ValueExpression _ve = component.getValueExpression(expression);
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (_ve != null) {
			Object _result = _ve.getValue(context.getELContext());
			if(_result!=null){
				return _result.toString();
			}
		}
		return null;
	}

	/**
	 * Only a case-insensitive "true" gives true; "yes", a missing binding or a null value give
	 * false.
	 */
	public static boolean getValueBooleanByExpression(String expression,
			MUIComponent component
			) {
		ValueExpression _ve = component.getValueExpression(expression);
		MFacesContext context = MFacesContext.getCurrentInstance();
		if (_ve != null) {
			Object _result = _ve.getValue(context.getELContext());
			if(_result!=null){
				return Boolean.parseBoolean(_result.toString());
			}
		}
		return false;
	}

	public static DataObject generateDataObject(String entityName,
			ClassLoader cl) {
		String entityPath = entityName.replaceAll("\\.", "/");
		String uri = "http://" + entityPath.substring(
				0, entityPath.lastIndexOf("/"));
		String xsdFile = new StringBuilder(entityPath).append(".xsd").toString();
		String entityType = entityPath
				.substring(entityPath.lastIndexOf("/") + 1);
		Type type = HelperProvider2.getTypeHelper()
				.getType(uri, entityType);
	
		List types = null;
		// The schema is loaded from cl only while the type is unregistered, so later calls for the
		// same entity reuse it.
		if (type == null) {
			InputStream ins = cl.getResourceAsStream(xsdFile);
			try {
				types = defineType(ins);
			} finally {
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						log.debug("failed to close schema stream", e);
					}
				}
			}
		}
		DataObject data = HelperProvider2.getDefaultContext().getDataFactory()
				.create(uri, entityType);
		return data;
	}

	/**
	 * Synchronized so schemas are defined into the shared default context one at a time.
	 */
	public synchronized static List defineType(InputStream ins) {
		List types = HelperProvider2.getDefaultContext().getXSDHelper()
				.define(ins, null);
		return types;

	}

	/**
	 * Absent keys give null rather than reaching getString, so optional fields stay unset.
	 */
	private static String getStringFromJSONObject(String key, JSONObject jsonobj) {
		String result = null;

		if (jsonobj.has(key)) {
			result = jsonobj.getString(key);
		}
		return result;
	}

	public static MatrixTreeNode getObjectFromData(JSONObject jsonobj) {
		MatrixTreeNode treenode = new MatrixTreeNode();

		log.debug("the vlaue isFolder:" + treenode.getExpandable() +
				",id is:" + treenode.getId()
				+ ",entityId:" + treenode.getEntityId()
				+ ",text:" + treenode.getText()
				+ ",ex1:" + treenode.getExtr1()
				+ ",ex2:" + treenode.getExtr2() + ",ex3:"
				+ treenode.getExtr3());

		treenode.setId(getStringFromJSONObject("id", jsonobj));
		treenode.setEntityId(getStringFromJSONObject("entityId", jsonobj));

		String icon = getStringFromJSONObject("icon", jsonobj);
		// Strips the request context path so the node keeps a context-relative icon: with context
		// "/app", "/app/img/a.png" becomes "/img/a.png", and getDataFromObject adds it back
		// through encodeResourceURL. Every occurrence is removed, not just a leading one.
		if (!FacesUtils.isEmpty(icon)) {
			icon = icon.replace(MFacesContext.getCurrentInstance()
					.getExternalContext().getRequestContextPath(), "");
		}
		treenode.setIcon(icon);

		treenode.setText(getStringFromJSONObject("text", jsonobj));
		treenode.setMenuId(getStringFromJSONObject("menuId", jsonobj));

		// loaded keeps the node's default when the key is absent.
		if (jsonobj.has("loaded")) {
			treenode.setLoaded(jsonobj.getBoolean("loaded"));
		}

		treenode.setHref(getStringFromJSONObject("href", jsonobj));
		treenode.setHrefTarget(getStringFromJSONObject("hrefTarget", jsonobj));
		treenode.setStyle(getStringFromJSONObject("style", jsonobj));
		treenode.setChecked(getStringFromJSONObject("checked", jsonobj));
		treenode.setExpandable(getStringFromJSONObject("expandable", jsonobj));
		treenode.setCascade(getStringFromJSONObject("cascade", jsonobj));
		treenode.setComponentId(getStringFromJSONObject("componentId", jsonobj));

		treenode.setExtr1(getStringFromJSONObject("extr1", jsonobj));
		treenode.setExtr2(getStringFromJSONObject("extr2", jsonobj));
		treenode.setExtr3(getStringFromJSONObject("extr3", jsonobj));

		return treenode;
	}

	public static JSONObject getDataFromObject(MatrixTreeNode node, Tree tree) {
		log.debug("getDataFromObject been called");
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("id", node.getId());
		jsonobj.put("entityId", node.getEntityId());

		if (!FacesUtils.isEmpty(node.getIcon())) {
			jsonobj.put(
					"icon",
					RenderKitUtils.encodeResourceURL(MFacesContext
							.getCurrentInstance(), node.getIcon()));
		}
		// isFolder is true only for an expandable value equal to "true" ignoring case; null or any
		// other text gives false.
		jsonobj.put("isFolder", "true".equalsIgnoreCase(node.getExpandable()));
		String text = node.getText();
		// Blank or whitespace-only text becomes a fixed placeholder so no label is empty.
		if (text == null || text.trim().length() == 0) {
			text = "无";
		}
		jsonobj.put("text", text);
		jsonobj.put("menuId", node.getMenuId());
		jsonobj.put("loaded", node.isLoaded());
		log.debug("the vlaue isFolder:" + node.getExpandable() +
				",id is:" + node.getId()
				+ ",entityId:" + node.getEntityId()
				+ ",text:" + node.getText()
				+ ",ex1:" + node.getExtr1()
				+ ",ex2:" + node.getExtr2() + ",ex3:"
				+ node.getExtr3());

		// Written only for a loaded, open node, under a key that embeds the component id of the
		// node's tree.
		if (node.isLoaded() && node.isOpen()) {
			jsonobj.put("_isOpen_" + RenderKitUtils
					.getMatrixComponentID(node.getTreeId()) + "_DS", true);
		}
		jsonobj.put("href", node.getHref());
		jsonobj.put("hrefTarget", node.getHrefTarget());
		jsonobj.put("style", node.getStyle());
		// "checkbox" writes checked, falling back to false when the node has none; "none" marks
		// the node unselectable; any other appearance adds neither key.
		if ("checkbox".equals(tree.getSelectionAppearance())) {
			if (node.getChecked() != null) {
				jsonobj.put("checked", node.getChecked());
			} else {
				jsonobj.put("checked", false);
			}

		} else if ("none".equals(tree.getSelectionAppearance())) {
			jsonobj.put("canSelect", false);
		}

		jsonobj.put("nodeType", node.getNodeType());
		jsonobj.put("loadAll", node.isLoadAll());
		// Action keys appear only when set, while the plain handler keys are put as they stand.
		if (node.getLoadAction() != null) {
			jsonobj.put("loadAction", node.getLoadAction());
		}

		jsonobj.put("onSelect", node.getOnSelect());
		if (node.getOnSelectAction() != null) {
			jsonobj.put("onSelectAction", node.getOnSelectAction());
		}

		jsonobj.put("onDropFun", node.getOnDrop());
		if (node.getOnDropAction() != null) {
			jsonobj.put("onDropAction", node.getOnDropAction());
		}

		jsonobj.put("onRemove", node.getOnRemove());
		if (node.getOnRemoveAction() != null) {
			jsonobj.put("onRemoveAction", node.getOnRemoveAction());
		}
		jsonobj.put("cascade", node.getCascade());
		jsonobj.put("componentId", node.getComponentId());
		jsonobj.put("extr1", node.getExtr1());
		jsonobj.put("extr2", node.getExtr2());
		jsonobj.put("extr3", node.getExtr3());

		return jsonobj;
	}

	/**
	 * Builds the node's JSON and nests its children's JSON under "children"; a node with a null or
	 * empty child list gets no "children" key.
	 */
	public static JSONObject buildJSONTree(MatrixTreeNode node, Tree tree) {
		JSONObject json = getDataFromObject(node, tree);
		if (node.getChildren() != null && node.getChildren().size() > 0) {
			JSONArray childArray = new JSONArray();
			Iterator it = node.getChildren().iterator();
			while (it.hasNext()) {
				MatrixTreeNode child = (MatrixTreeNode) it.next();
				// Each child takes the parent's tree id before it is serialized, so every
				// descendant's open-marker key names the same tree; this changes the child nodes
				// themselves. Children must be MatrixTreeNode instances or the cast fails.
				child.setTreeId(node.getTreeId());
				JSONObject childJson = TreeUtil.buildJSONTree(child, tree);
				childArray.add(childJson);
			}
			json.put("children", childArray);
			return json;
		} else {
			return json;
		}
	}

	public static List loadChildren(final Tree tree,
			final DynamicTreeNode dynamicTreeNode
			) {
		return new ArrayList();
	}

	public static boolean removeTreeNode(Tree tree) {
		return false;
	}

	public static boolean dropTreeNode(Tree tree) {
		return false;
	}

	public static boolean moveUp(Tree tree) {
		return false;
	}

	public static boolean moveDown(Tree tree) {
		return false;
	}

}
