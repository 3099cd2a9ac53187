/*
 * Converts a Tree component and its nested nodes to JSON text, and builds a new Tree back from a
 * json-lib JSONObject. Writing appends straight to a caller-supplied StringBuffer. It starts at
 * convertTree2Json and recurses through one writer per node kind. Each object carries a "type"
 * string, an id, an optional name and an "options" object; levels that can hold children add a
 * child array, "nodes" on the tree and "list" on a node. Reading creates a fresh Tree, then
 * dispatches each array entry on its "type" to the matching reader, which fills a new node before
 * it is attached to its parent. Writers and readers share only key names and value kinds, so
 * adding, renaming or retyping a key on one side needs the same change on the other.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.StaticTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.cxf.common.util.StringUtils;

/**
 * Tree JSON 处理辅助类
 */
public class TreeJsonHelper {
	/**
	 * 将指定的树形元素转化成JSON 数据格式
	 * @param formStr
	 * @param tree
	 */
	public static void convertTree2Json(StringBuffer formStr, Tree tree) {
		// Writes one tree as a JSON object into formStr in the shape convertJson2Tree reads back:
		// "type", "key", optional "name", an "options" object, then the "nodes" array. The caller
		// owns formStr, and the text is appended at its current end.
		formStr.append("{");
		// The "Tree" discriminator is written for the JSON consumer, but convertJson2Tree never
		// reads it. Only entries inside the child arrays are dispatched on their "type".
		formStr.append("\"type\":");
		formStr.append("\"Tree\"");	
		formStr.append(",\"key\":");
		formStr.append("\"");
		// The tree id goes out under "key", while every node below it uses "id". convertJson2Tree
		// reads "key" for the same reason, so both sides must be renamed together.
		formStr.append(tree.getId());
		formStr.append("\"");
		String name = tree.getName();
		// A null or empty name is left out entirely, so it reads back as an unset name rather than
		// an empty one.
		if(!StringUtils.isEmpty(name)){
			formStr.append(",\"name\":");
			formStr.append("\"");
			// Every string value written here goes through escape. A quote, backslash or control
			// character inside the value therefore stays inside the JSON string instead of ending
			// it early.
			formStr.append(escape(name));
			formStr.append("\"");
		}		
		formStr.append(",\"options\":{");		
		// The tree style is written twice: as "styleText" here and again as "style" further down.
		String styleText = tree.getStyle();
		// "styleText" is always the first entry in options, even when it is empty. Every later
		// option can therefore start with a comma without tracking whether something was already
		// written.
		if (!StringUtils.isEmpty(styleText)) {
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append(escape(styleText));
			formStr.append("\"");
		}else{
			// The empty branch writes "styleText":"", so options is never opened with a comma. On
			// reading, this calls setStyle with an empty string rather than leaving the style
			// unset, because the later "style" key is skipped for an empty value.
			formStr.append("\"styleText\":");
			formStr.append("\"");
			formStr.append("\"");
		}
		// Boolean and Integer options are appended without quotes, so they come back as JSON
		// booleans and numbers. A null wrapper skips the key.
		Boolean expandAll = tree.isExpandAll();
		if (expandAll != null) {
			formStr.append(",\"expandAll\":");
			// StringBuffer.append(Boolean) writes the literal text true or false. A stored false
			// is kept, since only a null wrapper skips the key.
			formStr.append(expandAll);
		}
		// String options follow one rule: skip the key when the value is null or empty, otherwise
		// wrap it in quotes. On reading, an absent key leaves the property unset.
		String loadMode = tree.getLoadMode();
		if(!StringUtils.isEmpty(loadMode)){
			formStr.append(",\"loadMode\":");
			formStr.append("\"");
			formStr.append(escape(loadMode));
			formStr.append("\"");
		}
		String selectionType = tree.getSelectionType();
		if(!StringUtils.isEmpty(selectionType)){
			formStr.append(",\"selectionType\":");
			formStr.append("\"");
			formStr.append(escape(selectionType));
			formStr.append("\"");
		}
		
		Boolean autoDraw = tree.getAutoDraw();
		if (autoDraw != null) {
			formStr.append(",\"autoDraw\":");
			formStr.append(autoDraw);
		}
		Integer border = tree.getBorder();
		// An Integer is appended as plain decimal digits. For example, a border of 2 becomes
		// ,"border":2, which convertJson2Tree reads back with getInt.
		if (border != null) {
			formStr.append(",\"border\":");
			formStr.append(border);
		}
		
		Boolean canAcceptDroppedRecords = tree.getCanAcceptDroppedRecords();
		if (canAcceptDroppedRecords != null) {
			formStr.append(",\"canAcceptDroppedRecords\":");
			formStr.append(canAcceptDroppedRecords);
		}
		Boolean canAutoFitFields = tree.getCanAutoFitFields();
		if (canAutoFitFields != null) {
			formStr.append(",\"canAutoFitFields\":");
			formStr.append(canAutoFitFields);
		}
		Boolean cascadeSelection = tree.getCascadeSelection();
		if (cascadeSelection != null) {
			formStr.append(",\"cascadeSelection\":");
			formStr.append(cascadeSelection);
		}
		String closedIconSuffix = tree.getClosedIconSuffix();
		if(!StringUtils.isEmpty(closedIconSuffix)){
			formStr.append(",\"closedIconSuffix\":");
			formStr.append("\"");
			formStr.append(escape(closedIconSuffix));
			formStr.append("\"");
		}
		String currentActionType = tree.getCurrentActionType();
		if(!StringUtils.isEmpty(currentActionType)){
			formStr.append(",\"currentActionType\":");
			formStr.append("\"");
			formStr.append(escape(currentActionType));
			formStr.append("\"");
		}
		String extentionAttribute = tree.getExtentionAttribute();
		if(!StringUtils.isEmpty(extentionAttribute)){
			formStr.append(",\"extentionAttribute\":");
			formStr.append("\"");
			formStr.append(escape(extentionAttribute));
			formStr.append("\"");
		}
		Boolean fixedRecordHeights = tree.getFixedRecordHeights();
		if (fixedRecordHeights != null) {
			formStr.append(",\"fixedRecordHeights\":");
			formStr.append(fixedRecordHeights);
		}
		String folderIcon = tree.getFolderIcon();
		if(!StringUtils.isEmpty(folderIcon)){
			formStr.append(",\"folderIcon\":");
			formStr.append("\"");
			formStr.append(escape(folderIcon));
			formStr.append("\"");
		}
		Integer initLevel = tree.getInitLevel();
		// initLevel and openLevel follow the same rule as border: a value of zero is still
		// written, because only null is skipped.
		if (initLevel != null) {
			formStr.append(",\"initLevel\":");
			formStr.append(initLevel);
		}
		String nodeIcon = tree.getNodeIcon();
		if(!StringUtils.isEmpty(nodeIcon)){
			formStr.append(",\"nodeIcon\":");
			formStr.append("\"");
			formStr.append(escape(nodeIcon));
			formStr.append("\"");
		}
		String onCheckAction = tree.getOnCheckAction();
		if(!StringUtils.isEmpty(onCheckAction)){
			formStr.append(",\"onCheckAction\":");
			formStr.append("\"");
			formStr.append(escape(onCheckAction));
			formStr.append("\"");
		}
		String onCheck = tree.getOnCheck();
		if(!StringUtils.isEmpty(onCheck)){
			formStr.append(",\"onCheck\":");
			formStr.append("\"");
			formStr.append(escape(onCheck));
			formStr.append("\"");
		}
		String onDropAction = tree.getOnDropAction();
		if(!StringUtils.isEmpty(onDropAction)){
			formStr.append(",\"onDropAction\":");
			formStr.append("\"");
			formStr.append(escape(onDropAction));
			formStr.append("\"");
		}
		String onDrop = tree.getOnDrop();
		if(!StringUtils.isEmpty(onDrop)){
			formStr.append(",\"onDrop\":");
			formStr.append("\"");
			formStr.append(escape(onDrop));
			formStr.append("\"");
		}
		String onMoveDownAction = tree.getOnMoveDownAction();
		if(!StringUtils.isEmpty(onMoveDownAction)){
			formStr.append(",\"onMoveDownAction\":");
			formStr.append("\"");
			formStr.append(escape(onMoveDownAction));
			formStr.append("\"");
		}
		String onMoveDown = tree.getOnMoveDown();
		if(!StringUtils.isEmpty(onMoveDown)){
			formStr.append(",\"onMoveDown\":");
			formStr.append("\"");
			formStr.append(escape(onMoveDown));
			formStr.append("\"");
		}
		String onMoveUpAction = tree.getOnMoveUpAction();
		if(!StringUtils.isEmpty(onMoveUpAction)){
			formStr.append(",\"onMoveUpAction\":");
			formStr.append("\"");
			formStr.append(escape(onMoveUpAction));
			formStr.append("\"");
		}
		String onMoveUp = tree.getOnMoveUp();
		if(!StringUtils.isEmpty(onMoveUp)){
			formStr.append(",\"onMoveUp\":");
			formStr.append("\"");
			formStr.append(escape(onMoveUp));
			formStr.append("\"");
		}
		String onRemoveAction = tree.getOnRemoveAction();
		
		if(!StringUtils.isEmpty(onRemoveAction)){
			formStr.append(",\"onRemoveAction\":");
			formStr.append("\"");
			formStr.append(escape(onRemoveAction));
			formStr.append("\"");
		}
		String onRemove = tree.getOnRemove();
		if(!StringUtils.isEmpty(onRemove)){
			formStr.append(",\"onRemove\":");
			formStr.append("\"");
			formStr.append(escape(onRemove));
			formStr.append("\"");
		}
		String onSelectAction = tree.getOnSelectAction();
		if(!StringUtils.isEmpty(onSelectAction)){
			formStr.append(",\"onSelectAction\":");
			formStr.append("\"");
			formStr.append(escape(onSelectAction));
			formStr.append("\"");
		}
		String onSelect = tree.getOnSelect();
		if(!StringUtils.isEmpty(onSelect)){
			formStr.append(",\"onSelect\":");
			formStr.append("\"");
			formStr.append(escape(onSelect));
			formStr.append("\"");
		}
		String openIconSuffix = tree.getOpenIconSuffix();
		if(!StringUtils.isEmpty(openIconSuffix)){
			formStr.append(",\"openIconSuffix\":");
			formStr.append("\"");
			formStr.append(escape(openIconSuffix));
			formStr.append("\"");
		}
		Integer openLevel = tree.getOpenLevel();
		if (openLevel != null) {
			formStr.append(",\"openLevel\":");
			formStr.append(openLevel);
		}
		String selectionAppearance = tree.getSelectionAppearance();
		if(!StringUtils.isEmpty(selectionAppearance)){
			formStr.append(",\"selectionAppearance\":");
			formStr.append("\"");
			formStr.append(escape(selectionAppearance));
			formStr.append("\"");
		}
		Boolean showConnectors = tree.getShowConnectors();
		if (showConnectors != null) {
			formStr.append(",\"showConnectors\":");
			formStr.append(showConnectors);
		}
		Boolean showFullConnectors = tree.getShowFullConnectors();
		if (showFullConnectors != null) {
			formStr.append(",\"showFullConnectors\":");
			formStr.append(showFullConnectors);
		}
		Boolean showOpenIcons = tree.getShowOpenIcons();
		if (showOpenIcons != null) {
			formStr.append(",\"showOpenIcons\":");
			formStr.append(showOpenIcons);
		}
		Boolean showPartialSelection = tree.getShowPartialSelection();
		if (showPartialSelection != null) {
			formStr.append(",\"showPartialSelection\":");
			formStr.append(showPartialSelection);
		}
		Boolean showRollOver = tree.getShowRollOver();
		if (showRollOver != null) {
			formStr.append(",\"showRollOver\":");
			formStr.append(showRollOver);
		}
		Boolean showSelectedStyle = tree.getShowSelectedStyle();
		if (showSelectedStyle != null) {
			formStr.append(",\"showSelectedStyle\":");
			formStr.append(showSelectedStyle);
		}
		// Here the same tree.getStyle() value is written a second time. For a style of color:red,
		// the options hold "styleText":"color:red" and later "style":"color:red". The reader sets
		// the style from the first key and then overwrites it with the identical second value.
		String style = tree.getStyle();
		if(!StringUtils.isEmpty(style)){
			formStr.append(",\"style\":");
			formStr.append("\"");
			formStr.append(escape(style));
			formStr.append("\"");
		}
		Boolean wrapCells = tree.getWrapCells();
		if (wrapCells != null) {
			formStr.append(",\"wrapCells\":");
			formStr.append(wrapCells);
		}
		// Closes "options". The child array comes next and is a sibling of it, not part of it.
		formStr.append("}");		
		//处理tree的子节点
		formStr.append(",\"nodes\": [");
		// Only DynamicTreeNode and StaticTreeNode children are written at tree level.
		// DynamicTreeNodeType is handled only under a node, matching the types convertJson2Tree
		// accepts for "nodes".
		List list = tree.getChildren();
		// flag stays true until the first child has been handled. The separator is therefore
		// written before every later child, and an empty child list gives "[]".
		boolean flag = true;
		// Each child is cast to MUIComponent, so a child list holding any other kind of object
		// makes the cast throw ClassCastException.
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (flag == false) {
				formStr.append(",");
			}
			// Each node writer appends one complete object, including its own options and subtree.
			// The loop therefore only supplies the commas between siblings.
			if (subCom instanceof DynamicTreeNode) {
				convertDynamicTreeNode2Json(formStr, (DynamicTreeNode) subCom);
			}else if (subCom instanceof StaticTreeNode) {
				convertStaticTreeNode2Json(formStr, (StaticTreeNode) subCom);
			}
			flag = false;
		}
		formStr.append("]");	
		
		// This closes the tree object. As a worked case, a tree with id t1, no name, no set
		// options and no children produces
		// {"type":"Tree","key":"t1","options":{"styleText":""},"nodes": []}.
		formStr.append("}");
	}
	
	/**
	 * Builds a JSON-escaped copy of a string for use between double quotes. Every caller invokes
	 * it only after an isEmpty check has passed, so value is not null here.
	 */
	private static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		// The loop works on UTF-16 code units. Non-ASCII characters, including both halves of a
		// surrogate pair, are at or above the space character and are copied unchanged, which JSON
		// permits inside strings.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A quote or backslash gets a backslash placed in front of it. For example, a"b
			// becomes a\"b, and C:\x becomes C:\\x.
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			} else {
				// Every other character, including the space itself, is copied as is.
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 将静态树节点元素转化成JSON 数据格式
	 * @param formStr
	 * @param treeNode
	 */
	private static void convertStaticTreeNode2Json(StringBuffer formStr, StaticTreeNode treeNode) {
		// Writes one StaticTreeNode as a "type"/"id"/optional "name" object, with an "options"
		// object and a "list" array of its children, recursing into each child.
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"StaticTreeNode\"");	
		formStr.append(",\"id\":");
		formStr.append("\"");
		formStr.append(treeNode.getId());
		formStr.append("\"");
		String name = treeNode.getName();
		if(!StringUtils.isEmpty(name)){
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(escape(name));
			formStr.append("\"");
		}		
		formStr.append(",\"options\":{");		
		// optionsStart marks the first character after the opening brace of options. Every option
		// except icon begins with a comma, so a stray leading comma can be found and removed at
		// this exact position after all options are written.
		int optionsStart = formStr.length();
		// icon is the only option written without a leading comma. It is therefore the one entry
		// that can start the options object cleanly.
		String icon = treeNode.getIcon();
		if (!StringUtils.isEmpty(icon)) {
			formStr.append("\"icon\":");
			formStr.append("\"");
			formStr.append(escape(icon));
			formStr.append("\"");
		}
		String text = treeNode.getText();
		if (!StringUtils.isEmpty(text)) {
			formStr.append(",\"text\":");
			formStr.append("\"");
			formStr.append(escape(text));
			formStr.append("\"");
		}
		String checked = treeNode.getChecked();
		if(!StringUtils.isEmpty(checked)){
			// checked, expandable and cascade are String properties, so they are written quoted,
			// unlike the Boolean options on the tree.
			formStr.append(",\"checked\":");
			formStr.append("\"");
			formStr.append(escape(checked));
			formStr.append("\"");
		}
		String expandable = treeNode.getExpandable();
		if(!StringUtils.isEmpty(expandable)){
			formStr.append(",\"expandable\":");
			formStr.append("\"");
			formStr.append(escape(expandable));
			formStr.append("\"");
		}
		String cascade = treeNode.getCascade();
		if(!StringUtils.isEmpty(cascade)){
			formStr.append(",\"cascade\":");
			formStr.append("\"");
			formStr.append(escape(cascade));
			formStr.append("\"");
		}
		
		String menuId = treeNode.getMenuId();
		if(!StringUtils.isEmpty(menuId)){
			formStr.append(",\"menuId\":");
			formStr.append("\"");
			formStr.append(escape(menuId));
			formStr.append("\"");
		}
		String href = treeNode.getHref();
		if(!StringUtils.isEmpty(href)){
			formStr.append(",\"href\":");
			formStr.append("\"");
			formStr.append(escape(href));
			formStr.append("\"");
		}
		String hrefTarget = treeNode.getHrefTarget();
		if(!StringUtils.isEmpty(hrefTarget)){
			formStr.append(",\"hrefTarget\":");
			formStr.append("\"");
			formStr.append(escape(hrefTarget));
			formStr.append("\"");
		}
		// Removes the leading comma when icon was absent. With no icon and a text of A, options
		// first reads {,"text":"A", and the comma at optionsStart is deleted to give {"text":"A".
		// With an icon present, that character is a quote, so nothing is deleted. With no options
		// at all, the length equals optionsStart, so the check is skipped and the result is {}.
		if (formStr.length() > optionsStart && formStr.charAt(optionsStart) == ',') {
			formStr.deleteCharAt(optionsStart);
		}
		
		formStr.append("}");
		//处理tree的子节点
		formStr.append(",\"list\": [");
		// Recursion depth follows the tree depth, since each child writer calls back into these
		// methods for its own children before the loop moves on.
		List list = treeNode.getChildren();
		boolean flag = true;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (flag == false) {
				formStr.append(",");
			}
			// Below the tree level, all three node kinds may appear, including
			// DynamicTreeNodeType.
			if (subCom instanceof DynamicTreeNode) {
				convertDynamicTreeNode2Json(formStr, (DynamicTreeNode) subCom);
			}else if (subCom instanceof StaticTreeNode) {
				convertStaticTreeNode2Json(formStr, (StaticTreeNode) subCom);
			}else if (subCom instanceof DynamicTreeNodeType) {
				convertDynamicTreeNodeType2Json(formStr, (DynamicTreeNodeType) subCom);
			}
			flag = false;
		}
		formStr.append("]");	
		// This closes the node object that was opened at the top of this method. The caller adds
		// the comma before any following sibling.
		formStr.append("}");
	}
	
	/**
	 * 将动态树节点元素转化成JSON 数据格式
	 * @param formStr
	 * @param treeNode
	 */
	private static void convertDynamicTreeNode2Json(StringBuffer formStr, DynamicTreeNode treeNode) {
		// Writes one DynamicTreeNode in the same shape as a static node, with the larger set of
		// dynamic options and a recursive "list" of children of all three node kinds.
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"DynamicTreeNode\"");	
		formStr.append(",\"id\":");
		formStr.append("\"");
		formStr.append(treeNode.getId());
		formStr.append("\"");
		String name = treeNode.getName();
		if(!StringUtils.isEmpty(name)){
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(escape(name));
			formStr.append("\"");
		}		
		formStr.append(",\"options\":{");		
		// This uses the same comma-removal mark as the static writer. Here loadAllChildren is the
		// only option written without a leading comma, so any other first option has its comma
		// deleted at optionsStart below.
		int optionsStart = formStr.length();
		Boolean loadAllChildren = treeNode.getLoadAllChildren();
		// A Boolean option is written whenever it is non-null, so loadAllChildren false still
		// appears and still counts as the first entry.
		if (loadAllChildren != null) {
			formStr.append("\"loadAllChildren\":");
			formStr.append(loadAllChildren);
		}
		String icon = treeNode.getIcon();
		if(!StringUtils.isEmpty(icon)){
			formStr.append(",\"icon\":");
			formStr.append("\"");
			formStr.append(escape(icon));
			formStr.append("\"");
		}
		String entityType = treeNode.getEntityType();
		if (!StringUtils.isEmpty(entityType)) {
			formStr.append(",\"entityType\":");
			formStr.append("\"");
			formStr.append(escape(entityType));
			formStr.append("\"");
		}
		String entityId = treeNode.getEntityId();
		if (!StringUtils.isEmpty(entityId)) {
			formStr.append(",\"entityId\":");
			formStr.append("\"");
			formStr.append(escape(entityId));
			formStr.append("\"");
		}
		
		
		String relationProperty = treeNode.getRelationProperty();
		if (!StringUtils.isEmpty(relationProperty)) {
			formStr.append(",\"relationProperty\":");
			formStr.append("\"");
			formStr.append(escape(relationProperty));
			formStr.append("\"");
		}
		
		Boolean relaProIsStr = treeNode.getRelaProIsStr();
		if (relaProIsStr != null) {
			formStr.append(",\"relaProIsStr\":");
			// relaProIsStr is a Boolean, so it is written unquoted, unlike the string options
			// around it.
			formStr.append(relaProIsStr);
		}
		
		String text = treeNode.getText();
		if (!StringUtils.isEmpty(text)) {
			formStr.append(",\"text\":");
			formStr.append("\"");
			formStr.append(escape(text));
			formStr.append("\"");
		}
		String rootEntityId = treeNode.getRootEntityId();
		if (!StringUtils.isEmpty(rootEntityId)) {
			formStr.append(",\"rootEntityId\":");
			formStr.append("\"");
			formStr.append(escape(rootEntityId));
			formStr.append("\"");
		}
		String sequenceProperty = treeNode.getSequenceProperty();
		if (!StringUtils.isEmpty(sequenceProperty)) {
			formStr.append(",\"sequenceProperty\":");
			formStr.append("\"");
			formStr.append(escape(sequenceProperty));
			formStr.append("\"");
		}
		String href = treeNode.getHref();
		if(!StringUtils.isEmpty(href)){
			formStr.append(",\"href\":");
			formStr.append("\"");
			formStr.append(escape(href));
			formStr.append("\"");
		}
		String hrefTarget = treeNode.getHrefTarget();
		if(!StringUtils.isEmpty(hrefTarget)){
			formStr.append(",\"hrefTarget\":");
			formStr.append("\"");
			formStr.append(escape(hrefTarget));
			formStr.append("\"");
		}
		String checked = treeNode.getChecked();
		if(!StringUtils.isEmpty(checked)){
			formStr.append(",\"checked\":");
			formStr.append("\"");
			formStr.append(escape(checked));
			formStr.append("\"");
		}
		// extr1, extr2 and extr3 are plain strings under the same skip-if-empty rule.
		// convertJson2DynamicTreeNode reads all three back.
		String extr1 = treeNode.getExtr1();	
		if(!StringUtils.isEmpty(extr1)){
			formStr.append(",\"extr1\":");
			formStr.append("\"");
			formStr.append(escape(extr1));
			formStr.append("\"");
		}
		String extr2 = treeNode.getExtr2();	
		if(!StringUtils.isEmpty(extr2)){
			formStr.append(",\"extr2\":");
			formStr.append("\"");
			formStr.append(escape(extr2));
			formStr.append("\"");
		}
		String extr3 = treeNode.getExtr3();	
		if(!StringUtils.isEmpty(extr3)){
			formStr.append(",\"extr3\":");
			formStr.append("\"");
			formStr.append(escape(extr3));
			formStr.append("\"");
		}
		String cascade = treeNode.getCascade();
		if(!StringUtils.isEmpty(cascade)){
			formStr.append(",\"cascade\":");
			formStr.append("\"");
			formStr.append(escape(cascade));
			formStr.append("\"");
		}
		String condition = treeNode.getCondition();
		if (!StringUtils.isEmpty(condition)) {
			formStr.append(",\"condition\":");
			formStr.append("\"");
			formStr.append(escape(condition));
			formStr.append("\"");
		}
		String expandable = treeNode.getExpandable();
		if(!StringUtils.isEmpty(expandable)){
			formStr.append(",\"expandable\":");
			formStr.append("\"");
			formStr.append(escape(expandable));
			formStr.append("\"");
		}
		String loadChildrenAction = treeNode.getLoadChildrenAction();
		if(!StringUtils.isEmpty(loadChildrenAction)){
			formStr.append(",\"loadChildrenAction\":");
			formStr.append("\"");
			formStr.append(escape(loadChildrenAction));
			formStr.append("\"");
		}
		String menuId = treeNode.getMenuId();
		if(!StringUtils.isEmpty(menuId)){
			formStr.append(",\"menuId\":");
			formStr.append("\"");
			formStr.append(escape(menuId));
			formStr.append("\"");
		}
		String onDropAction = treeNode.getOnDropAction();
		if(!StringUtils.isEmpty(onDropAction)){
			formStr.append(",\"onDropAction\":");
			formStr.append("\"");
			formStr.append(escape(onDropAction));
			formStr.append("\"");
		}
		String onDrop = treeNode.getOnDrop();
		if(!StringUtils.isEmpty(onDrop)){
			formStr.append(",\"onDrop\":");
			formStr.append("\"");
			formStr.append(escape(onDrop));
			formStr.append("\"");
		}
		
		String onRemoveAction = treeNode.getOnRemoveAction();
		if(!StringUtils.isEmpty(onRemoveAction)){
			formStr.append(",\"onRemoveAction\":");
			formStr.append("\"");
			formStr.append(escape(onRemoveAction));
			formStr.append("\"");
		}
		String onRemove = treeNode.getOnRemove();
		if(!StringUtils.isEmpty(onRemove)){
			formStr.append(",\"onRemove\":");
			formStr.append("\"");
			formStr.append(escape(onRemove));
			formStr.append("\"");
		}
		String onSelectAction = treeNode.getOnSelectAction();
		if(!StringUtils.isEmpty(onSelectAction)){
			formStr.append(",\"onSelectAction\":");
			formStr.append("\"");
			formStr.append(escape(onSelectAction));
			formStr.append("\"");
		}
		String onSelect = treeNode.getOnSelect();
		if(!StringUtils.isEmpty(onSelect)){
			formStr.append(",\"onSelect\":");
			formStr.append("\"");
			formStr.append(escape(onSelect));
			formStr.append("\"");
		}
		
		
	
		Boolean selfChildren = treeNode.getSelfChildren();
		// selfChildren is a Boolean like loadAllChildren, so it is written unquoted and read back
		// with getBoolean.
		if(selfChildren != null){
			formStr.append(",\"selfChildren\":");
			formStr.append(selfChildren);
		}
		
		String style = treeNode.getStyle();
		if(!StringUtils.isEmpty(style)){
			formStr.append(",\"style\":");
			formStr.append("\"");
			formStr.append(escape(style));
			formStr.append("\"");
		}
		// This is the same leading-comma cleanup as in the static writer. If loadAllChildren was
		// null and the first option written was icon, the ,"icon" at optionsStart loses its comma.
		if (formStr.length() > optionsStart && formStr.charAt(optionsStart) == ',') {
			formStr.deleteCharAt(optionsStart);
		}
		
		formStr.append("}");
		//处理tree的子节点
		formStr.append(",\"list\": [");
		// Children of a dynamic node are dispatched over all three kinds. Each one is written in
		// full before the next comma, so sibling order in the JSON matches getChildren order.
		List list = treeNode.getChildren();
		boolean flag = true;
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (flag == false) {
				formStr.append(",");
			}
			if (subCom instanceof DynamicTreeNode) {
				convertDynamicTreeNode2Json(formStr, (DynamicTreeNode) subCom);
			}else if (subCom instanceof StaticTreeNode) {
				convertStaticTreeNode2Json(formStr, (StaticTreeNode) subCom);
			}else if (subCom instanceof DynamicTreeNodeType) {
				convertDynamicTreeNodeType2Json(formStr, (DynamicTreeNodeType) subCom);
			}
			flag = false;
		}
		formStr.append("]");	
		formStr.append("}");
	}
	
	/**
	 * 将动态树节点类型元素转化成JSON 数据格式
	 * @param formStr
	 * @param treeNode
	 */
	private static void convertDynamicTreeNodeType2Json(StringBuffer formStr, DynamicTreeNodeType treeNode) {
		// Writes a DynamicTreeNodeType as a leaf object. It has "type", "id", an optional "name"
		// and "options", but no child array, and its reader does not look for one either.
		formStr.append("{");
		formStr.append("\"type\":");
		formStr.append("\"");
		// The type text is appended in three pieces, but the output is the same quoted
		// "DynamicTreeNodeType" string the readers compare against.
		formStr.append("DynamicTreeNodeType");
		formStr.append("\"");
		formStr.append(",\"id\":");
		formStr.append("\"");
		formStr.append(treeNode.getId());
		formStr.append("\"");
		String name = treeNode.getName();
		if(!StringUtils.isEmpty(name)){
			formStr.append(",\"name\":");
			formStr.append("\"");
			formStr.append(escape(name));
			formStr.append("\"");
		}		
		formStr.append(",\"options\":{");		
		// typeExpression is the one option without a leading comma in this writer. The check after
		// the last option removes the comma left when typeExpression is empty.
		int optionsStart = formStr.length();
		String typeExpression = treeNode.getTypeExpression();
		if(!StringUtils.isEmpty(typeExpression)){
			formStr.append("\"typeExpression\":");
			formStr.append("\"");
			formStr.append(escape(typeExpression));
			formStr.append("\"");
		}
		String text = treeNode.getText();
		if (!StringUtils.isEmpty(text)) {
			formStr.append(",\"text\":");
			formStr.append("\"");
			formStr.append(escape(text));
			formStr.append("\"");
		}
		String icon = treeNode.getIcon();
		if(!StringUtils.isEmpty(icon)){
			formStr.append(",\"icon\":");
			formStr.append("\"");
			formStr.append(escape(icon));
			formStr.append("\"");
		}
		String checked = treeNode.getChecked();
		if(!StringUtils.isEmpty(checked)){
			formStr.append(",\"checked\":");
			formStr.append("\"");
			formStr.append(escape(checked));
			formStr.append("\"");
		}
		String expandable = treeNode.getExpandable();
		if(!StringUtils.isEmpty(expandable)){
			formStr.append(",\"expandable\":");
			formStr.append("\"");
			formStr.append(escape(expandable));
			formStr.append("\"");
		}
		String cascade = treeNode.getCascade();
		if(!StringUtils.isEmpty(cascade)){
			formStr.append(",\"cascade\":");
			formStr.append("\"");
			formStr.append(escape(cascade));
			formStr.append("\"");
		}
		
		String menuId = treeNode.getMenuId();
		if(!StringUtils.isEmpty(menuId)){
			formStr.append(",\"menuId\":");
			formStr.append("\"");
			formStr.append(escape(menuId));
			formStr.append("\"");
		}
		String href = treeNode.getHref();
		if(!StringUtils.isEmpty(href)){
			formStr.append(",\"href\":");
			formStr.append("\"");
			formStr.append(escape(href));
			formStr.append("\"");
		}
		String hrefTarget = treeNode.getHrefTarget();
		if(!StringUtils.isEmpty(hrefTarget)){
			formStr.append(",\"hrefTarget\":");
			formStr.append("\"");
			formStr.append(escape(hrefTarget));
			formStr.append("\"");
		}
		String extr1 = treeNode.getExtr1();	
		if(!StringUtils.isEmpty(extr1)){
			formStr.append(",\"extr1\":");
			formStr.append("\"");
			formStr.append(escape(extr1));
			formStr.append("\"");
		}
		String extr2 = treeNode.getExtr2();	
		if(!StringUtils.isEmpty(extr2)){
			formStr.append(",\"extr2\":");
			formStr.append("\"");
			formStr.append(escape(extr2));
			formStr.append("\"");
		}
		// Same cleanup as in the other node writers. When typeExpression is absent and only a text
		// of X is set, {,"text":"X" becomes {"text":"X".
		if (formStr.length() > optionsStart && formStr.charAt(optionsStart) == ',') {
			formStr.deleteCharAt(optionsStart);
		}
		
		// The first brace closes "options" and the second closes the node. There is no child array
		// between them.
		formStr.append("}");
		formStr.append("}");
	}
	
	/**
	 * 将JSON 数据格式转换成树形元素 
	 * @param item
	 * @return
	 */
	public static Tree convertJson2Tree(JSONObject item){		
		// Builds a new Tree and sets only the properties whose keys are present. Any absent key
		// leaves whatever value the Tree constructor gave that property.
		Tree tree = new Tree();
		// The tree id is read from "key", not "id", to match what convertTree2Json writes.
		if (item.containsKey("key")) {
			// getString returns the value as text. A numeric key such as 5 therefore becomes the
			// id "5".
			tree.setId(item.getString("key"));
		}
		if (item.containsKey("name")) {
			tree.setName(item.getString("name"));
		}
		
		//处理options属性
		if (item.containsKey("options")) {
			// getJSONObject expects "options" to hold a JSON object. json-lib throws when the
			// value there is of another kind.
			JSONObject props = item.getJSONObject("options");
			// "styleText" and "style" both set the tree style. "style" is read later, so when both
			// keys are present its value wins.
			if (props.containsKey("styleText")) {
				tree.setStyle(props.getString("styleText"));
			}
			if (props.containsKey("expandAll")) {
				// getBoolean accepts the unquoted true or false written by convertTree2Json, as
				// well as the quoted strings "true" and "false".
				tree.setExpandAll(props.getBoolean("expandAll"));
			}if (props.containsKey("loadMode")) {
				tree.setLoadMode(props.getString("loadMode"));
			}if (props.containsKey("selectionType")) {
				tree.setSelectionType(props.getString("selectionType"));
			}if (props.containsKey("selectionType")) {
				tree.setSelectionType(props.getString("selectionType"));
			}
			if (props.containsKey("autoDraw")) {
				tree.setAutoDraw(props.getBoolean("autoDraw"));
			}if (props.containsKey("border")) {
				// getInt requires a numeric value here. A quoted number that is not parseable
				// makes json-lib throw.
				tree.setBorder(props.getInt("border"));
			}
			if (props.containsKey("canAcceptDroppedRecords")) {
				tree.setCanAcceptDroppedRecords(props.getBoolean("canAcceptDroppedRecords"));
			}
			if (props.containsKey("canAutoFitFields")) {
				tree.setCanAutoFitFields(props.getBoolean("canAutoFitFields"));
			}
			if (props.containsKey("cascadeSelection")) {
				tree.setCascadeSelection(props.getBoolean("cascadeSelection"));
			}
			if (props.containsKey("closedIconSuffix")) {
				// String options are copied with getString exactly as stored. An explicit empty
				// string in the input therefore sets an empty value, while the writer itself
				// leaves such keys out.
				tree.setClosedIconSuffix(props.getString("closedIconSuffix"));
			}
			if (props.containsKey("currentActionType")) {
				tree.setCurrentActionType(props.getString("currentActionType"));
			}
			if (props.containsKey("extentionAttribute")) {
				tree.setExtentionAttribute(props.getString("extentionAttribute"));
			}
			if (props.containsKey("fixedRecordHeights")) {
				tree.setFixedRecordHeights(props.getBoolean("fixedRecordHeights"));
			}
			if (props.containsKey("folderIcon")) {
				tree.setFolderIcon(props.getString("folderIcon"));
			}
			if (props.containsKey("initLevel")) {
				// initLevel and openLevel are read with getInt, matching the unquoted numbers the
				// writer produces for them.
				tree.setInitLevel(props.getInt("initLevel"));
			}
			if (props.containsKey("nodeIcon")) {
				tree.setNodeIcon(props.getString("nodeIcon"));
			}
			if (props.containsKey("onCheckAction")) {
				tree.setOnCheckAction(props.getString("onCheckAction"));
			}
			if (props.containsKey("onCheck")) {
				tree.setOnCheck(props.getString("onCheck"));
			}
			if (props.containsKey("onDropAction")) {
				tree.setOnDropAction(props.getString("onDropAction"));
			}
			if (props.containsKey("onDrop")) {
				tree.setOnDrop(props.getString("onDrop"));
			}
			if (props.containsKey("onMoveDownAction")) {
				tree.setOnMoveDownAction(props.getString("onMoveDownAction"));
			}
			if (props.containsKey("onMoveDown")) {
				tree.setOnMoveDown(props.getString("onMoveDown"));
			}
			if (props.containsKey("onMoveUpAction")) {
				tree.setOnMoveUpAction(props.getString("onMoveUpAction"));
			}
			if (props.containsKey("onMoveUp")) {
				tree.setOnMoveUp(props.getString("onMoveUp"));
			}
			if (props.containsKey("onRemoveAction")) {
				tree.setOnRemoveAction(props.getString("onRemoveAction"));
			}
			if (props.containsKey("onRemove")) {
				tree.setOnRemove(props.getString("onRemove"));
			}
			if (props.containsKey("onSelectAction")) {
				tree.setOnSelectAction(props.getString("onSelectAction"));
			}
			if (props.containsKey("onSelect")) {
				tree.setOnSelect(props.getString("onSelect"));
			}
			if (props.containsKey("openIconSuffix")) {
				tree.setOpenIconSuffix(props.getString("openIconSuffix"));
			}
			if (props.containsKey("openLevel")) {
				tree.setOpenLevel(props.getInt("openLevel"));
			}
			if (props.containsKey("selectionAppearance")) {
				tree.setSelectionAppearance(props.getString("selectionAppearance"));
			}
			if (props.containsKey("showConnectors")) {
				tree.setShowConnectors(props.getBoolean("showConnectors"));
			}
			if (props.containsKey("showFullConnectors")) {
				tree.setShowFullConnectors(props.getBoolean("showFullConnectors"));
			}
			if (props.containsKey("showOpenIcons")) {
				tree.setShowOpenIcons(props.getBoolean("showOpenIcons"));
			}
			if (props.containsKey("showPartialSelection")) {
				tree.setShowPartialSelection(props.getBoolean("showPartialSelection"));
			}
			if (props.containsKey("showRollOver")) {
				tree.setShowRollOver(props.getBoolean("showRollOver"));
			}
			if (props.containsKey("showSelectedStyle")) {
				tree.setShowSelectedStyle(props.getBoolean("showSelectedStyle"));
			}
			if (props.containsKey("style")) {
				tree.setStyle(props.getString("style"));
			}	
			if (props.containsKey("wrapCells")) {
				tree.setWrapCells(props.getBoolean("wrapCells"));
			}
		}
		
		//处理子节点
		if (item.containsKey("nodes")) {
			// getJSONArray expects "nodes" to be a JSON array and throws otherwise. An empty array
			// leaves the tree with no added children.
			JSONArray nodes = item.getJSONArray("nodes");
			for (int i = 0; i < nodes.size(); i++) {
				// getJSONObject(i) throws when an array entry is not a JSON object, so a bare
				// string or number in "nodes" stops the whole conversion.
				JSONObject nodeJson = nodes.getJSONObject(i);
				// Every entry in "nodes" must carry a "type" key; json-lib's getString throws when
				// it is missing. Types other than the two handled here are skipped without error,
				// and so is DynamicTreeNodeType at tree level.
				String type = nodeJson.getString("type");
				if ("DynamicTreeNode".equals(type)) {
					DynamicTreeNode treeNode = new DynamicTreeNode();
					// Each child is filled in completely, including its own subtree, before it is
					// added to the tree. Child order follows array order.
					convertJson2DynamicTreeNode(treeNode, nodeJson);
					tree.getChildren().add(treeNode);
				}else if ("StaticTreeNode".equals(type)) {
					StaticTreeNode treeNode = new StaticTreeNode();
					convertJson2StaticTreeNode(treeNode, nodeJson);
					// Static nodes are handled like dynamic ones: the subtree is built first, then
					// the node is appended to the list returned by tree.getChildren().
					tree.getChildren().add(treeNode);
				}
			}
		}
		// The returned Tree is newly built on each call, and nothing is kept between calls.
		return tree;
	}
	
	/**
	 * 将JSON 数据格式转换成静态树节点元素
	 * @param jsonObj
	 */
	private static void convertJson2StaticTreeNode(StaticTreeNode treeNode, JSONObject jsonObj){
		// Fills an already-created StaticTreeNode from its JSON object, then builds and appends
		// its children recursively. The caller creates the node and adds it to its parent.
		if (jsonObj.containsKey("id")) {
			treeNode.setId(jsonObj.getString("id"));
		}
		if (jsonObj.containsKey("name")) {
			treeNode.setName(jsonObj.getString("name"));
		}
		
		//处理options属性
		if (jsonObj.containsKey("options")) {
			JSONObject props = jsonObj.getJSONObject("options");
			// Each option is applied only when its key exists, so reading JSON produced by
			// convertStaticTreeNode2Json leaves unset options at their defaults.
			if (props.containsKey("icon")) {
				treeNode.setIcon(props.getString("icon"));
			}
			if (props.containsKey("text")) {
				treeNode.setText(props.getString("text"));
			}
			if (props.containsKey("checked")) {
				// checked, expandable and cascade are read as strings. If the input holds an
				// unquoted JSON boolean here, getString turns it into the text true or false.
				treeNode.setChecked(props.getString("checked"));
			}
			if (props.containsKey("expandable")) {
				treeNode.setExpandable(props.getString("expandable"));
			}
			if (props.containsKey("cascade")) {
				treeNode.setCascade(props.getString("cascade"));
			}
			if (props.containsKey("menuId")) {
				treeNode.setMenuId(props.getString("menuId"));
			}
			if (props.containsKey("href")) {
				treeNode.setHref(props.getString("href"));
			}
			if (props.containsKey("hrefTarget")) {
				treeNode.setHrefTarget(props.getString("hrefTarget"));
			}			
		}		
		//处理子节点
		if (jsonObj.containsKey("list")) {
			// Children are under "list", matching the key written by convertStaticTreeNode2Json. A
			// node whose JSON lacks "list" simply gets no children added.
			JSONArray list = jsonObj.getJSONArray("list");
			for (int i = 0; i < list.size(); i++) {
				JSONObject nodeJson = list.getJSONObject(i);
				// Same type dispatch as the writer: unknown types are dropped, and a missing
				// "type" makes getString throw.
				String type = nodeJson.getString("type");
				if ("DynamicTreeNode".equals(type)){
					DynamicTreeNode node = new DynamicTreeNode();
					convertJson2DynamicTreeNode(node, nodeJson);
					treeNode.getChildren().add(node);
				}else if ("StaticTreeNode".equals(type)){
					StaticTreeNode node = new StaticTreeNode();
					convertJson2StaticTreeNode(node, nodeJson);
					treeNode.getChildren().add(node);
				}else if ("DynamicTreeNodeType".equals(type)){
					DynamicTreeNodeType node = new DynamicTreeNodeType();
					convertJson2DynamicTreeNodeType(node, nodeJson);
					treeNode.getChildren().add(node);
				}
			}
		}
	}
	
	/**
	 * 将JSON 数据格式转换成动态树节点元素
	 * @param jsonObj
	 */
	private static void convertJson2DynamicTreeNode(DynamicTreeNode treeNode, JSONObject jsonObj){
		// Fills a DynamicTreeNode from its JSON object: id and name first, then the options
		// present, then a recursive build of every child under "list".
		if (jsonObj.containsKey("id")) {
			treeNode.setId(jsonObj.getString("id"));
		}
		if (jsonObj.containsKey("name")) {
			treeNode.setName(jsonObj.getString("name"));
		}
		
		//处理options属性
		if (jsonObj.containsKey("options")) {
			JSONObject props = jsonObj.getJSONObject("options");
			if (props.containsKey("loadAllChildren")) {
				// loadAllChildren, relaProIsStr and selfChildren are the Boolean options of this
				// node. The rest are copied as strings.
				treeNode.setLoadAllChildren(props.getBoolean("loadAllChildren"));
			}
			if (props.containsKey("icon")) {
				treeNode.setIcon(props.getString("icon"));
			}
			if (props.containsKey("entityType")) {
				treeNode.setEntityType(props.getString("entityType"));
			}
			if (props.containsKey("entityId")) {
				treeNode.setEntityId(props.getString("entityId"));
			}
			if (props.containsKey("relationProperty")) {
				treeNode.setRelationProperty(props.getString("relationProperty"));
			}
			if (props.containsKey("relaProIsStr")) {
				// relaProIsStr and the other Boolean keys go through json-lib getBoolean, which
				// accepts JSON booleans or the strings "true" and "false".
				treeNode.setRelaProIsStr(props.getBoolean("relaProIsStr"));
			}
			if (props.containsKey("text")) {
				treeNode.setText(props.getString("text"));
			}			
			if (props.containsKey("rootEntityId")) {
				treeNode.setRootEntityId(props.getString("rootEntityId"));
			}
			if (props.containsKey("sequenceProperty")) {
				treeNode.setSequenceProperty(props.getString("sequenceProperty"));
			}
			if (props.containsKey("href")) {
				treeNode.setHref(props.getString("href"));
			}
			if (props.containsKey("hrefTarget")) {
				treeNode.setHrefTarget(props.getString("hrefTarget"));
			}
			if (props.containsKey("checked")) {
				treeNode.setChecked(props.getString("checked"));
			}
			if (props.containsKey("extr1")) {
				// extr1 to extr3 mirror the three keys the dynamic node writer emits.
				treeNode.setExtr1(props.getString("extr1"));
			}
			if (props.containsKey("extr2")) {
				treeNode.setExtr2(props.getString("extr2"));
			}
			if (props.containsKey("extr3")) {
				treeNode.setExtr3(props.getString("extr3"));
			}
			if (props.containsKey("cascade")) {
				treeNode.setCascade(props.getString("cascade"));
			}
			if (props.containsKey("condition")) {
				treeNode.setCondition(props.getString("condition"));
			}
			if (props.containsKey("expandable")) {
				treeNode.setExpandable(props.getString("expandable"));
			}
			if (props.containsKey("loadChildrenAction")) {
				treeNode.setLoadChildrenAction(props.getString("loadChildrenAction"));
			}
			if (props.containsKey("menuId")) {
				treeNode.setMenuId(props.getString("menuId"));
			}
			
			
			if (props.containsKey("onDropAction")) {
				treeNode.setOnDropAction(props.getString("onDropAction"));
			}
			if (props.containsKey("onDrop")) {
				treeNode.setOnDrop(props.getString("onDrop"));
			}
			if (props.containsKey("onRemoveAction")) {
				treeNode.setOnRemoveAction(props.getString("onRemoveAction"));
			}
			if (props.containsKey("onRemove")) {
				treeNode.setOnRemove(props.getString("onRemove"));
			}
			if (props.containsKey("onSelectAction")) {
				treeNode.setOnSelectAction(props.getString("onSelectAction"));
			}
			if (props.containsKey("onSelect")) {
				treeNode.setOnSelect(props.getString("onSelect"));
			}
			if (props.containsKey("selfChildren")) {
				// selfChildren is read with getBoolean, matching the unquoted value the writer
				// appends.
				treeNode.setSelfChildren(props.getBoolean("selfChildren"));
			}
			if (props.containsKey("style")) {
				treeNode.setStyle(props.getString("style"));
			}
		}
		//处理子节点
		if (jsonObj.containsKey("list")) {
			// The dispatch below repeats the one in convertJson2StaticTreeNode. Every child is
			// fully built, including its own subtree, before it is appended, so recursion depth
			// equals nesting depth.
			JSONArray list = jsonObj.getJSONArray("list");			
			for (int i = 0; i < list.size(); i++) {
				JSONObject nodeJson = list.getJSONObject(i);
				String type = nodeJson.getString("type");
				if ("DynamicTreeNode".equals(type)){
					DynamicTreeNode node = new DynamicTreeNode();
					convertJson2DynamicTreeNode(node, nodeJson);
					treeNode.getChildren().add(node);
				}else if ("StaticTreeNode".equals(type)){
					StaticTreeNode node = new StaticTreeNode();
					convertJson2StaticTreeNode(node, nodeJson);
					treeNode.getChildren().add(node);
				}else if ("DynamicTreeNodeType".equals(type)){
					DynamicTreeNodeType node = new DynamicTreeNodeType();
					convertJson2DynamicTreeNodeType(node, nodeJson);
					treeNode.getChildren().add(node);
				}
			}
		}
	}
	
	/**
	 * 将JSON 数据格式转换成动态树节点类型元素
	 * @param jsonObj
	 */
	private static void convertJson2DynamicTreeNodeType(DynamicTreeNodeType treeNode, JSONObject jsonObj){
		// Fills a DynamicTreeNodeType from id, name and options only. Any "list" key in its JSON
		// is not read, so children cannot be attached to this node kind here.
		if (jsonObj.containsKey("id")) {
			treeNode.setId(jsonObj.getString("id"));
		}
		if (jsonObj.containsKey("name")) {
			treeNode.setName(jsonObj.getString("name"));
		}
		
		//处理options属性
		if (jsonObj.containsKey("options")) {
			JSONObject props = jsonObj.getJSONObject("options");
			// The option keys read here are the same ones convertDynamicTreeNodeType2Json writes,
			// and only when present. A missing key leaves the property at its default.
			if (props.containsKey("typeExpression")) {
				treeNode.setTypeExpression(props.getString("typeExpression"));
			}
			if (props.containsKey("text")) {
				treeNode.setText(props.getString("text"));
			}
			if (props.containsKey("icon")) {
				treeNode.setIcon(props.getString("icon"));
			}
			if (props.containsKey("checked")) {
				treeNode.setChecked(props.getString("checked"));
			}
			if (props.containsKey("expandable")) {
				treeNode.setExpandable(props.getString("expandable"));
			}
			if (props.containsKey("cascade")) {
				treeNode.setCascade(props.getString("cascade"));
			}
			if (props.containsKey("menuId")) {
				treeNode.setMenuId(props.getString("menuId"));
			}
			if (props.containsKey("href")) {
				treeNode.setHref(props.getString("href"));
			}
			if (props.containsKey("hrefTarget")) {
				treeNode.setHrefTarget(props.getString("hrefTarget"));
			}
			// This reads only extr1 and extr2, matching the two extra fields that the type writer
			// emits. The dynamic node format has a third.
			if (props.containsKey("extr1")) {
				treeNode.setExtr1(props.getString("extr1"));
			}
			if (props.containsKey("extr2")) {
				treeNode.setExtr2(props.getString("extr2"));
			}
		}		
	}
}
