/*
 * Renders the Tree component as a jstree widget and answers the ajax requests that widget sends
 * back. decode checks that the request targets this tree, copies node data from the posted "data"
 * JSON into the tree's checked, current, parent, destination-parent, previous and next nodes, and
 * queues a TreeEvent. encodeBegin branches on the "actionType" request parameter. With none, it
 * writes the styles, container and script that build the widget, whose data callback posts back
 * with actionType 'loadchildren'. Move-up, move-down and remove run a TreeHandler and write a
 * fixed reply. Load-children writes a JSON array of nodes, and any other action writes the tree's
 * success flag between markers. The private helpers build fragments of the jstree configuration,
 * and renderMenu, renderSubMenu, renderTreeCommonAttribute and loadAllChildren together write isc
 * SectionStack and tree-grid script from the loaded root children.
 */
package com.gallarel.form.render.runtime.html5.composite;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.event.TreeEvent;
import com.gallarel.form.model.component.event.TreeEventType;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.TreeHandler;
import com.gallarel.form.render.util.TreeUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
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

public class TreeRenderer extends BaseRenderer {
    /**
     * Uses the same logger category as TreeCommonUtil, so both classes' debug output appears under
     * one name.
     */
    private Log log = LogFactory.getLog("uicomponent_composite_tree");
    /**
     * Turns a tree post into tree state plus a queued event. Nothing is queued unless the request
     * names this tree. Once it does, the event is queued whether or not "data" is present or
     * parses.
     */
    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        if (log.isDebugEnabled()) {
            log.debug("received submit Tree submit request");
        }
        // Both null checks run before any request access and throw with a localized message rather
        // than failing later on a dereference.
        if (context == null) {
            throw new NullPointerException(
                    MessageUtils2
                            .getExceptionMessageString(
                                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                    new Object[] { "context" }));
        }
        if (component == null) {
            throw new NullPointerException(
                    MessageUtils2
                            .getExceptionMessageString(
                                    "com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
                                    new Object[] { "component" }));
        }
        // Matches on the component's plain id, not its client id. A missing "treeComponentId"
        // parameter gives null, so equals is false and decode returns without updating or queueing
        // anything.
        String clientId = component.getId();
        Map<String, String> requestParameterMap = context.getExternalContext()
                .getRequestParameterMap();
        String value = requestParameterMap
                .get("treeComponentId");
        if (!clientId.equals(value)) {
            return;
        }
        Tree tree = (Tree) component;
        // "data" is optional. When it is absent the node setters are skipped, but the action type
        // is still stored and the event still queued.
        String data = requestParameterMap.get("data");
        if (data != null) {
            if (log.isDebugEnabled()) {
                log.debug("handle request data");
            }
            // Any parse or cast failure is printed and swallowed. Setters that ran before the
            // failure keep their new values, and decode still goes on to queue the event.
            try {
                JSONObject jsonObject = JSONObject.fromObject(data);
                // The array is sized to the JSON array and filled in order, so checkNodes[i]
                // corresponds to the i-th posted entry. A non-object entry raises a
                // ClassCastException, which the catch below absorbs.
                if (jsonObject.has("checkedNodes")) {
                    JSONArray checknodesdata = jsonObject
                            .getJSONArray("checkedNodes");
                    MatrixTreeNode[] checkNodes = new MatrixTreeNode[checknodesdata
                            .size()];
                    int count = 0;
                    for (Iterator it = checknodesdata.iterator(); it.hasNext();) {
                        JSONObject nodedata = (JSONObject) it.next();
                        MatrixTreeNode node = TreeUtil
                                .getObjectFromData(nodedata);
                        checkNodes[count++] = node;
                    }
                    tree.setCheckNodes(checkNodes);
                }
                if (jsonObject.has("currentNode")) {
                    JSONObject currentNodedata = jsonObject
                            .getJSONObject("currentNode");
                    if (currentNodedata != null) {
                        tree.setCurrentTreeNode(TreeUtil
                                .getObjectFromData(currentNodedata));
                    }
                }
                if (jsonObject.has("parentNodeData")) {
                    JSONObject parentNodedata = jsonObject
                            .getJSONObject("parentNodeData");
                    // Unlike the other node keys, an empty parentNodeData object is skipped, so
                    // the tree keeps its previous parent node instead of receiving one built from
                    // no fields.
                    if (parentNodedata != null&&!parentNodedata.isEmpty()) {
                        tree.setParentTreeNode(TreeUtil
                                .getObjectFromData(parentNodedata));
                    }
                }
                if (jsonObject.has("destParentNodeData")) {
                    JSONObject destParentNodedata = jsonObject
                            .getJSONObject("destParentNodeData");
                    if (destParentNodedata != null) {
                        tree.setDestParentTreeNode(TreeUtil
                                .getObjectFromData(destParentNodedata));
                    }
                }
                if (jsonObject.has("previousNodeData")) {
                    JSONObject previousNodedata = jsonObject
                            .getJSONObject("previousNodeData");
                    if (previousNodedata != null) {
                        tree.setPreviousTreeNode(TreeUtil
                                .getObjectFromData(previousNodedata));
                    }
                }
                if (jsonObject.has("nextNodeData")) {
                    JSONObject nextNodedata = jsonObject
                            .getJSONObject("nextNodeData");
                    if (nextNodedata != null) {
                        tree.setNextTreeNode(TreeUtil
                                .getObjectFromData(nextNodedata));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(log.isDebugEnabled()){
            log.debug("add handle event");
        }
        // actionType may be null. It is stored on the tree and carried by the event as it stands,
        // which lets event listeners see exactly what the client sent.
        String actionType = requestParameterMap
                .get("actionType");
        tree.setCurrentActionType(actionType);
        TreeEvent treeEvent = new TreeEvent(component, actionType);
        component.queueEvent(treeEvent);
    }

    /**
     * Returning false leaves encoding of child components to the framework instead of this
     * renderer.
     */
    public boolean getRendersChildren() {
        return false;
    }

    /**
     * Writes one of four outputs chosen by the "actionType" request parameter. Null means the
     * initial page render, which writes HTML and script. The move, remove and load-children
     * actions write a JSON reply and close the writer. Any other value writes a marked result
     * object.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        if(log.isDebugEnabled()){
            log.debug("render Tree component start");
        }
        // A component that should not render produces no output for any action type.
        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
        if(!rendered){
            return;
        }
        // On an ajax request this tree writes only when it is the component being refreshed. The
        // jstree data URL below names this tree in REFRESH_COMPONENT_IDS for that purpose.
        if ((AjaxUtils.isAjaxRequest(context))
                && (!RenderKitUtils.isRefreshCurrentComponent(context, component)))
            return;
        HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
        String flag = (String) request.getSession().getAttribute("isLowIEVersion");
        String treeType = request.getParameter("treeType");
        Tree tree = (Tree) component;
        MResponseWriter writer = context.getResponseWriter();
        String clientId = tree.getClientId(context);
        RenderKitUtils.getFormId(tree, context);
        String treeID = RenderKitUtils.getMatrixComponentID(clientId);
        String DS = treeID + "_DS";
        String formTid = context.getViewRoot().getFormTId();
        StringBuffer divSB = new StringBuffer();
        
        // actionType comes from the raw request parameter. data starts as the "currentNode"
        // parameter, which the script's data callback fills; the load-children branch parses it.
        String actionType = request.getParameter("actionType");
        String data = request.getParameter("currentNode");
        // Initial render. An explicit autoDraw of false suppresses all output, while null is
        // treated like true.
        if(actionType==null){
            Boolean autoDraw = tree.getAutoDraw();
            if (autoDraw != null) {
                if (!autoDraw)
                    return;
            }
            log.debug("init tree been called");
           // 容器初始化
           divSB.append("<style>");
           divSB.append(".jstree-default .jstree-hovered{"); 
           divSB.append("background:none;");
           divSB.append("border-radius:0px;");
           divSB.append("color: blue;");
           divSB.append("text-decoration: underline;");
           divSB.append("box-shadow:none}");
           divSB.append(".jstree-default .jstree-clicked {");
           divSB.append("background: #DDDDDD;");
           divSB.append("border-radius: 0px;");
           divSB.append("box-shadow: none;}");
           divSB.append(".jstree-anchor {");
           divSB.append("padding: 0 4px 0 0px;}");
           divSB.append(".jstree-default .jstree-node-online {");
           divSB.append("background: url('" + request.getContextPath() + "/office/html5/image/openfoldericon.png') no-repeat #fff;"); 
           divSB.append("background-position: 50% 50%;");
           divSB.append("background-size: auto;}");
           divSB.append(".jstree-default .jstree-node-offline {");
           divSB.append("background: url('" + request.getContextPath() + "/office/html5/image/foldericon.png') no-repeat #fff;"); 
           divSB.append("background-position: 50% 50%;");
           divSB.append("background-size: auto;}");
           divSB.append("</style>");
           // The container takes the component display id, and the jstree selector built below
           // targets this same id.
           divSB.append("<div"); 
           //添加div Id 标记
           divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");   
           divSB.append("style='width:100%;height:100%;'></div>");
           //添加用于记录树组件ID的标签
           divSB.append("<input type=\"hidden\" name=\"matrix_treeId\"  id=\"matrix_treeId\"");
           divSB.append(" value=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\""); 
           divSB.append(" />"); 
          
           divSB.append("<script>");
           // Declares a global object named "M" plus the client id. Its getSelection returns a
           // one-element array holding the first selected node's original data, or null when
           // nothing is selected.
           divSB.append("var M" + clientId + "={};");
           //获取jstree的选中项的方法
           divSB.append("M" + clientId + ".getSelection = function(){");
           divSB.append("var treeId =document.getElementById(\"matrix_treeId\").value;");
           divSB.append("var curTree = $(\"#\"+treeId);");
           divSB.append("if(curTree){");
           divSB.append("var sel = curTree.jstree().get_selected(true);");
           divSB.append("if(!sel || sel.length === 0){return null;}");
           divSB.append("var node = sel[0].original;");
           divSB.append("var arr = new Array();");
           divSB.append("arr[0] = node;");
           divSB.append("return arr;");
           divSB.append("}");
           divSB.append("return null;");
           divSB.append("};");//函数结束分号
           
           //添加customMenu节点级菜单
           String menuStr= addNodeMenu();
           divSB.append(menuStr);
           
           //组装树标签，所有方法都和这个节点有关
           String id = "#" + RenderKitUtils.getComponentDisplayId(clientId);
           divSB.append("$(document).ready(function() {");
           // Builds the jstree options in order: core with the multiple flag and the data source,
           // then plugins, then contextmenu. setPlugins must end its text with a comma so the
           // 'contextmenu' key can follow directly.
           divSB.append("var tree=$('" + id + "').jstree({ ");
           divSB.append("'core' : {  ");
           //设置tree的selecttype决定是否支持多选
           divSB.append(setSelectionType(tree));
           //添加加载数据的方法
           divSB.append("'data' : {");
           // Requests post back to matrix.rform with form id form0 and this tree's id in
           // REFRESH_COMPONENT_IDS. The refresh check at the top of encodeBegin therefore lets the
           // reply come from this tree.
           divSB.append("'url' : '" + request.getContextPath() + "/matrix.rform?mHtml5Flag=true&MATRIX_REFRESH_FORM_ID=form0&X-Requested-With=XMLHttpRequest&REFRESH_COMPONENT_IDS=" + tree.getId() + ",',");
           //调用后台请求数据的方法
           divSB.append("'data' : function(node) {");
           divSB.append("var args = {};");
           divSB.append("var form = document.getElementById('form0');");
           divSB.append("var tagElements = form.getElementsByTagName('input'); ");
           divSB.append("for (var j = 0; j < tagElements.length; j++){");
           divSB.append("args[tagElements[j].name]=tagElements[j].value;");
           divSB.append("} ;");
           divSB.append("args.mHtml5Flag=true;");
           divSB.append("args.html5TreeFormTid='" + formTid + "';");
           divSB.append("args.actionType='loadchildren';");
           divSB.append("var curNode='';");//String
           divSB.append("var curNodeId = node.id;");
           divSB.append("if(curNodeId === '#'){");
           //构造根节点数据
           divSB.append("curNode='{\"currentNode\":{\"id\":\"RootTreeNode\",\"entityId\":\"RootTreeNode\",\"text\":\"RootTreeNode\",\"_parent_MTree0_DS\":null,\"$42c\":\"MTree0_DS\",\"_cachedLength_MTree0_DS\":1,\"isFolder\":true,\"children\":[],\"_isOpen_MTree0_DS\":true,\"$27g\":\"loaded\"}}';");
           divSB.append("args.currentNode=curNode;");
           //非根节点数据
           divSB.append("}else{");
           // Builds the node payload with single-quoted keys. For example, componentId "n1", text
           // "A" and entityId "e1" produce {'currentNode':{'id':'n1','text':'A','entityId':'e1'}}.
           // The load-children branch parses this string and reads its "currentNode" key.
           divSB.append("var cur = '';");
           divSB.append("cur=\"{'currentNode':\";");//Object
           divSB.append("cur+=\"{\";");
           divSB.append("cur+=\"'id':'\"+node.original.componentId;");
           divSB.append("cur+=\"','text':'\"+node.text;");
           divSB.append("cur+=\"','entityId':'\"+node.original.entityId+\"'\";");
           divSB.append("cur+=\"}\";");
           divSB.append("cur+=\"}\";");    
           divSB.append("args.currentNode=cur+\"\";");
           divSB.append("}");
           divSB.append("return args;},");
           //配置请求Url的类型和请求的数据格式
           divSB.append("'dataType' : 'json',");
           divSB.append("'type':'post'");
           divSB.append("}, ");
           //是否双击节点延展节点
           divSB.append("'dblclick_toggle': false");
           divSB.append(" },");
           //设置节点级别插件
           divSB.append(setPlugins(tree));
           divSB.append("'contextmenu':{'items':customMenu}");
           divSB.append("}); ");
           
           //初始化节点打开完成后的事件，设置打开的图标为online
           divSB.append("$('" + id + "').on('open_node.jstree', function(e, datas) {");
           divSB.append("var nodeId = datas.node.id;");
           divSB.append("$('" + id + "').jstree(true).set_icon(nodeId, 'jstree-node-online');");
           divSB.append("});");
           
           //初始化节点关闭完成后的事件，设置关闭的图标为offline
           divSB.append("$('" + id + "').on('close_node.jstree', function(e, datas) { ");
           divSB.append("var nodeId = datas.node.id;");
           divSB.append("$('" + id + "').jstree(true).set_icon(nodeId, 'jstree-node-offline');");
           divSB.append("});");
           
           //设置刷新节点事件
           divSB.append("$('" + id + "').on('refresh_node.jstree',function(e,datas){");
           divSB.append("var tree = jQuery.jstree.reference('" + id + "');");
           divSB.append("tree.open_node(datas.node);");
           divSB.append("datas.node.state.opened = true;");
           divSB.append("datas.node.state.loaded = true;");
           divSB.append("datas.node.state.loading = false;");
           divSB.append("});");
           
           //设置监听事件-监听Select事件，用nodeClick方法处理
           DynamicTreeNode dynamicTreeNode = null;
           List<MUIComponent> children = tree.getChildren();
           if (children != null && children.size() > 0)
           {
               for (Iterator it = children.iterator(); it.hasNext(); ) {
                   Object obj = it.next();
                   if ((obj instanceof DynamicTreeNode)){
                       dynamicTreeNode = (DynamicTreeNode)obj;
                   }
               }
           }
           
           String onSelect = dynamicTreeNode != null ? dynamicTreeNode.getOnSelect() : null;
           if ((onSelect != null) && (onSelect.trim().length() > 0))
           {
               // The handler passes the selected node's original server data to a page-level
               // nodeClick function. That function must exist on the page once a node is selected.
               divSB.append("$('" + id + "').bind('select_node.jstree',function(node,items,event){\n");
               divSB.append("nodeClick(null, items.node.original, null);\n");
               
               divSB.append("});\n"); 
           }
           
            //设置拖拽事件
         divSB.append("$('" + id + "').on('move_node.jstree',function(e,datas,position){");
         divSB.append("});");
         
         divSB.append("$('" + id + "').on('refresh.jstree',function(e,datas){");
         divSB.append("var tree = jQuery.jstree.reference('" + id + "');");
         divSB.append("});");
           
           // Exposes this tree's instance as Matrix.tree. On a page with several trees, whichever
           // ready handler runs last sets the value.
           divSB.append("Matrix.tree = jQuery.jstree.reference('" + id + "');");
           divSB.append("});");
           divSB.append("</script>");
           writer.write(divSB.toString());
           
           
        }else if(TreeEventType.CurrentActionType_MoveUp.equals(actionType)||
                TreeEventType.CurrentActionType_MoveDown.equals(actionType)||
                TreeEventType.CurrentActionType_Remove.equals(actionType)){
            Map<String, String> requestParameterMap = context.getExternalContext()
                    .getRequestParameterMap();
            String value = requestParameterMap
                    .get("treeComponentId");
            if (!clientId.equals(value)) {
                return;
            }
            // Re-reads "data" from the parameter map, replacing the currentNode value read above.
            // The parsing repeats decode's, so these setters run again in this render.
            data = requestParameterMap.get("data");
            if (data != null) {
                if (log.isDebugEnabled()) {
                    log.debug("handle request data");
                }
                try {
                    JSONObject jsonObject = JSONObject.fromObject(data);
                    if (jsonObject.has("checkedNodes")) {
                        JSONArray checknodesdata = jsonObject
                                .getJSONArray("checkedNodes");
                        MatrixTreeNode[] checkNodes = new MatrixTreeNode[checknodesdata
                                .size()];
                        int count = 0;
                        for (Iterator it = checknodesdata.iterator(); it.hasNext();) {
                            JSONObject nodedata = (JSONObject) it.next();
                            MatrixTreeNode node = TreeUtil
                                    .getObjectFromData(nodedata);
                            checkNodes[count++] = node;
                        }
                        tree.setCheckNodes(checkNodes);
                    }
                    if (jsonObject.has("currentNode")) {
                        JSONObject currentNodedata = jsonObject
                                .getJSONObject("currentNode");
                        if (currentNodedata != null) {
                            tree.setCurrentTreeNode(TreeUtil
                                    .getObjectFromData(currentNodedata));
                        }
                    }
                    if (jsonObject.has("parentNodeData")) {
                        JSONObject parentNodedata = jsonObject
                                .getJSONObject("parentNodeData");
                        if (parentNodedata != null&&!parentNodedata.isEmpty()) {
                            tree.setParentTreeNode(TreeUtil
                                    .getObjectFromData(parentNodedata));
                        }
                    }
                    if (jsonObject.has("destParentNodeData")) {
                        JSONObject destParentNodedata = jsonObject
                                .getJSONObject("destParentNodeData");
                        if (destParentNodedata != null) {
                            tree.setDestParentTreeNode(TreeUtil
                                    .getObjectFromData(destParentNodedata));
                        }
                    }
                    if (jsonObject.has("previousNodeData")) {
                        JSONObject previousNodedata = jsonObject
                                .getJSONObject("previousNodeData");
                        if (previousNodedata != null) {
                            tree.setPreviousTreeNode(TreeUtil
                                    .getObjectFromData(previousNodedata));
                        }
                    }
                    if (jsonObject.has("nextNodeData")) {
                        JSONObject nextNodedata = jsonObject
                                .getJSONObject("nextNodeData");
                        if (nextNodedata != null) {
                            tree.setNextTreeNode(TreeUtil
                                    .getObjectFromData(nextNodedata));
                        }
                    }
                } catch (Exception e) {
                    // A parse failure here returns before any TreeHandler call and before any
                    // reply is written.
                    e.printStackTrace();
                    return;
                }
            }
            // The action type is stored and an event queued as in decode. The TreeHandler call
            // then applies the change during this render.
            tree.setCurrentActionType(actionType);
            TreeEvent treeEvent = new TreeEvent(component, actionType);
            component.queueEvent(treeEvent);
            TreeHandler th = new TreeHandler();
            if (TreeEventType.CurrentActionType_MoveUp.equals(actionType)) {
                th.moveUp(tree);
            } else if (TreeEventType.CurrentActionType_MoveDown.equals(actionType)) {
                th.moveDown(tree);
            } else if (TreeEventType.CurrentActionType_Remove.equals(actionType)) {
                // Remove acts on the current tree node, which comes from the posted currentNode if
                // present and otherwise from whatever the tree already held.
                MatrixTreeNode currentNode = tree.getCurrentTreeNode();
                th.removeTreeNode(tree, currentNode);
            }
            // Writes a fixed reply and closes the writer, so nothing else reaches the response
            // after this branch.
            writer.write("{'result':true}");
            writer.close();
            
        }else if(TreeEventType.CurrentActionType_LoadChildren.equals(actionType)){
            // Parses the payload built by the script's data callback, whose top-level key is
            // "currentNode".
            JSONObject jsonObject = JSONObject.fromObject(data);
            List nodeChildren = new ArrayList();
            if(jsonObject.has("currentNode")){
                JSONObject currentNodedata = jsonObject.getJSONObject("currentNode");
                if(currentNodedata!=null){
                    tree.setCurrentTreeNode(TreeUtil.getObjectFromData(currentNodedata));
                }
            }
            
            // The current node must be non-null at this point, either from the payload or set
            // earlier. Its id selects between loading root children and loading that node's
            // children. Both paths fill the tree's node children, which are read below.
            MatrixTreeNode currentNode = tree.getCurrentTreeNode();
            TreeHandler th = new TreeHandler();
            if(MatrixTreeNode.RootNodeId.equals(currentNode.getId())){
                th.loadRootChildren(tree);
            }else{
                th.loadChildren(tree, currentNode);
            }
           
            if (log.isDebugEnabled()) {
                log.debug("send load children request");
            }
            // Produces {"identifier":"id","label":"text","items":[...]}, with one entry per loaded
            // node built by TreeUtil.buildJSONTree. Each node first receives the tree's client id.
            StringWriter sw = new StringWriter();
            JSONBuilder jsonbuilder = new JSONBuilder(sw);
            jsonbuilder.object();
            jsonbuilder = jsonbuilder.key("identifier").value("id");
            jsonbuilder = jsonbuilder.key("label").value("text");
            jsonbuilder = jsonbuilder.key("items");           
            jsonbuilder = jsonbuilder.array();
            if(tree.getNodeChildren()!=null){
                Iterator it = tree.getNodeChildren().iterator();
                while (it.hasNext()) {
                    MatrixTreeNode mtn = (MatrixTreeNode) it.next();
                    if(true){
                        log.debug("tree node is:"+mtn.getText()+"comId is:"+mtn.getComponentId());
                    }
                    mtn.setTreeId(tree.getClientId(context));
                    jsonbuilder = jsonbuilder.value(TreeUtil.buildJSONTree(mtn,(Tree)component));
                }
            }
            jsonbuilder = jsonbuilder.endArray();
            jsonbuilder.endObject();
            
            JSONObject treeData = JSONObject.fromObject(sw.toString());
            
            if (true) {
                log.debug("the treeData is:" + treeData);
            }
            
            // TreeCommonUtil reduces the items to jstree maps. It returns null when there are no
            // items, and that is written as "[]", so the client always receives a JSON array.
            JSONArray result = TreeCommonUtil.constructHtml5TreeData(treeData,tree);
            if (result != null)
             writer.write(String.valueOf(result));
            else
            {
               writer.write("[]");
            }

            writer.close();
            if (log.isDebugEnabled()) {
              log.debug("the result:" + sw.toString());
            }
            
        }else{
            if (log.isDebugEnabled()) {
                log.debug("handle other events");
            }
            StringWriter sw = new StringWriter();
            JSONBuilder jsonbuilder = new JSONBuilder(sw);
            jsonbuilder.object();
            jsonbuilder.key("result").value(tree.isSuccessful());
            jsonbuilder.endObject();
            writer.write("**<<**");
            writer.write(sw.toString());
            writer.write("**>>**");
            if (log.isDebugEnabled()) {
              log.debug("the result:" + sw.toString());
            }
            // The flag is reset after it is reported, so the next reply reads false unless
            // something sets it to true again.
            tree.setSuccessful(false);
    
        }
        
        if (log.isDebugEnabled()) {
            log.debug("rend Tree component end");
        }
    }
    
    /**
     * Builds the plugins text. "multiple" selection gets a checkbox setup with three_state.
     * Otherwise the list starts as contextmenu, types and wholerow. DND adds 'dnd', connectors
     * remove 'wholerow', and a "checkbox" appearance adds 'checkbox'. For example, DND on,
     * connectors on and appearance "checkbox" give 'plugins' :
     * ['contextmenu','types','dnd','checkbox'],.
     */
    private String setPlugins(Tree tree) {
        StringBuffer str = new StringBuffer();
        String selectionType = tree.getSelectionType();
        if ((selectionType != null) && ("multiple".equals(selectionType))) {
            str.append("ui : {  theme_name : 'checkbox'   } , ");
            str.append("plugins : ['sort','types','checkbox','themes','html_data'],");
            str.append("'checkbox' : {'keep_selected_style' : false, 'three_state':true,  'tie_selection':true }, ");
        }
        else {
            // check for enable dnd, show connectors
            str.append("'plugins' : ['contextmenu','types','wholerow'");
            if (tree != null) {
                boolean isEnableDND = tree.isEnableDND();
                boolean showConnectors = tree.getShowConnectors() == null ? false :tree.getShowConnectors().booleanValue();
                DynamicTreeNode dynamicTreeNode = null;
                String selectionAppearance = tree.getSelectionAppearance();
                if(isEnableDND){
                    str.append(",'dnd'");
                }
                // wholerow is removed by string replacement after 'dnd' may have been appended.
                // Removing ",'wholerow'" leaves the other entries and their commas intact.
                if(showConnectors){
                    String temp = str.toString();
                    if(temp.contains("wholerow")){
                        temp = temp.replace(",'wholerow'", "");
                    }
                    str.delete(0, str.length());
                    str.append(temp);
                }
                if ( "checkbox".equals(selectionAppearance)) {
                    str.append(",'checkbox'");
                }
            }
            str.append("],");
        }
        return str.toString();
    }
    
    /**
     * Returns 'multiple':true only when the tree has at least one DynamicTreeNode child and
     * selectionType is exactly "multiple", because checked is always "true". Every other case,
     * including a tree with no such child, returns 'multiple':false.
     */
    private String setSelectionType(Tree tree) {
        String selectionType = tree.getSelectionType();
        List<MUIComponent> children = tree.getChildren();
        DynamicTreeNode dynamicTreeNode = null;
        if (children != null && children.size() > 0)
        {
            for (Iterator it = children.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if ((obj instanceof DynamicTreeNode)){
                    dynamicTreeNode = (DynamicTreeNode)obj;
                }
            }
        }
        if (dynamicTreeNode != null) {
            String checked = "true";
            if (selectionType == null){
                return "'multiple':false,";
            }
            if ("multiple".equals(selectionType) && ("true".equals(checked))  ) {
                return "'multiple':true,";
            }
        } 
        return "'multiple':false,";
    }
    
    /**
     * Writes the customMenu function for the contextmenu plugin. A node's menuId string is
     * evaluated as a JavaScript expression and returned as its menu items. A node without menuId
     * gets an empty list, so it shows no menu.
     */
    private String addNodeMenu(){
        StringBuffer str = new StringBuffer();
        str.append("var customMenu = function(data){");
        str.append("var menuId = data.original.menuId;");
        str.append("if(menuId){");
        str.append("return eval(\"(\"+menuId+\")\");");
        str.append("}else{");
        str.append("return [];}};");
        return str.toString();
        
    }
    
    /**
     * Flattens an "items" JSON object into jstree maps, one level deep. It returns null when there
     * are no items. It differs from TreeCommonUtil.constructHtml5TreeData: node properties come
     * from tree.getChildren(), the root is the folder item whose entityId is "root", and duplicate
     * entityIds are kept.
     */
    private JSONArray constructHtml5TreeData(JSONObject treeData,Tree tree){
        JSONArray jsonArray = null;
        // One state map is shared by all items in the call, so every root item points at the same
        // selected and opened entries.
        HashMap stateMap = new HashMap();
        List result = new ArrayList();
        List treeNodes = tree.getChildren();
        //treedata的结构必须是jsonObject才能转换,这是第一级
        if((treeData!=null)&&(treeData.containsKey("items"))){
            JSONArray array = treeData.getJSONArray("items");
            if(array!=null&&array.size()>0){
                //遍历所有第一级节点
                for(int i=0;i<array.size();i++){
                    Map dataMap = new HashMap();
                    JSONObject obj = array.getJSONObject(i);
                    String entityId = obj.getString("entityId");
                    String text = obj.getString("text");
                    // The offline icon is set before the node-property copy, so a leaf node with
                    // its own icon replaces it. A root's online icon is set after the copy, so it
                    // is not replaced.
                    dataMap.put("icon", "jstree-node-offline");
                  //添加一个对于节点除了定义中设置的基本属性文本和图标之外可以设置的一些其他的属性的方法。 
                    Map treeNodesMap = TreeCommonUtil.getChildrenMap(treeNodes);
                    TreeCommonUtil.setCurTreeNodeOtherProperties(dataMap, entityId, treeNodesMap);
                    boolean isFolder = obj.getBoolean("isFolder");
                    if(isFolder){
                        if("root".equals(entityId))
                        {
                          stateMap.put("selected", true);
                          int openLevel = tree.getOpenLevel();
                          // openLevel - 1 > 0 needs an openLevel of 2 or more to open the root.
                          // With an openLevel of 1 the root is selected but stays closed and
                          // offline.
                          if (openLevel - 1 > 0) {
                            stateMap.put("opened", true);
                            dataMap.put("icon", "jstree-node-online");
                          }
                          dataMap.put("state", stateMap);
                          
                        }
                        // true is a placeholder meaning children exist but are not yet loaded. It
                        // becomes a list, possibly empty, when the item has a "children" key.
                        dataMap.put("children", true);
                        StringBuffer sb = new StringBuffer();
                        if((obj!=null)&&(obj.containsKey("children"))){
                            List childrenList = new ArrayList();
                            JSONArray children = obj.getJSONArray("children");
                            if(children != null && children.size()>0 ){
                                for(int k=0;k<children.size();k++){
                                    Map childrenMap = new HashMap();
                                    JSONObject childObj = children.getJSONObject(k);
                                    if(childObj!=null){
                                        // Each child key is read without a containsKey check, so
                                        // every child object must carry all of these fields.
                                        childrenMap.put("id", childObj.getString("entityId"));
                                        childrenMap.put("text", childObj.getString("text"));
                                        childrenMap.put("icon", "jstree-node-offline");
                                        childrenMap.put("menuId", childObj.getString("menuId"));
                                        childrenMap.put("componentId",childObj.getString("componentId"));
                                        childrenMap.put("isFolder",childObj.getBoolean("isFolder"));
                                        childrenMap.put("extr1",childObj.getString("extr1"));
                                        childrenMap.put("extr2",childObj.getString("extr2"));
                                        childrenMap.put("extr3",childObj.getString("extr3"));
                                        childrenMap.put("hrefTarget",childObj.getString("hrefTarget"));
                                        childrenMap.put("href",childObj.getString("href"));
                                        boolean childIsFolder = childObj.getBoolean("isFolder");
                                        if(childIsFolder){
                                            childrenMap.put("children", true);
                                        }else{
                                             childrenMap.put("children", false);
                                        }
                                        childrenList.add(childrenMap);
                                    }
                                }
                            }
                            dataMap.put("children", childrenList);
                        }
                    }else{                    
                        //解决jstree如果不指定children为false则默认为children为true，因此如果不指定字段，则不能区分文件夹和文件
                         dataMap.put("children", false);
                    }
                    result.add(dataMap);
                }
               jsonArray = JSONArray.fromObject(result);
            }
        }
        return jsonArray;    
    } 
    
    /**
     * Returns a list of comma-prefixed isc properties for a tree grid, appended after the grid's
     * ID. Defaults are filled in: autoFetchData true when null, selectionType "single",
     * selectionAppearance "rowStyle", border 0 and closedIconSuffix ''. Boolean options that may
     * be null are written only when set.
     */
    private String renderTreeCommonAttribute(MFacesContext context, Tree tree)
    {
        StringBuffer componentJS = new StringBuffer();
        Boolean autoFetchData = tree.getAutoFetchData();
        // Only an explicit false turns automatic fetching off. null and true both write
        // autoFetchData:true.
        if ((autoFetchData == null) || (autoFetchData.booleanValue()))
            componentJS.append(",autoFetchData:true");
        else {
            componentJS.append(",autoFetchData:false");
        }

        boolean canAutoFitFields = tree.getCanAutoFitFields();
        componentJS.append(",canAutoFitFields:" + canAutoFitFields);

        boolean showHover = tree.getShowHover();
        componentJS.append(",showHover:" + showHover);

        boolean showRoot = tree.getShowRoot();
        componentJS.append(",showRoot:" + showRoot);

        boolean wrapCells = tree.getWrapCells();
        componentJS.append(",wrapCells:" + wrapCells);

        boolean fixedRecordHeights = tree.getFixedRecordHeights();
        componentJS.append(",fixedRecordHeights:" + fixedRecordHeights);

        Boolean canAcceptDroppedRecords = tree.getCanAcceptDroppedRecords();
        if ((canAcceptDroppedRecords != null) && (canAcceptDroppedRecords.booleanValue())) {
            componentJS.append(",canAcceptDroppedRecords:true");
        }

        String selectionType = tree.getSelectionType();
        if (!(FacesUtils.isEmpty(selectionType)))
            componentJS.append(",selectionType:\"" + selectionType + "\"");
        else {
            componentJS.append(",selectionType:\"single\"");
        }

        String selectionAppearance = tree.getSelectionAppearance();
        if (!(FacesUtils.isEmpty(selectionAppearance)))
            componentJS.append(",selectionAppearance:\"" + selectionAppearance + "\"");
        else {
            componentJS.append(",selectionAppearance:\"rowStyle\"");
        }

        String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(tree);
        if (!(FacesUtils.isEmpty(extAttribute))) {
            componentJS.append(extAttribute);
        }

        // showConnectors, showFullConnectors and showSelectedStyle are omitted entirely when null,
        // so the client's own defaults apply.
        Boolean showConnectors = tree.getShowConnectors();
        if (showConnectors != null) {
            if (showConnectors.booleanValue())
                componentJS.append(",showConnectors:true");
            else {
                componentJS.append(",showConnectors:false");
            }

        }

        Boolean showFullConnectors = tree.getShowFullConnectors();
        if (showFullConnectors != null) {
            if (showFullConnectors.booleanValue())
                componentJS.append(",showFullConnectors:true");
            else {
                componentJS.append(",showFullConnectors:false");
            }
        }
        Boolean showSelectedStyle = tree.getShowSelectedStyle();
        if (showSelectedStyle != null) {
            if (showSelectedStyle.booleanValue())
                componentJS.append(",showSelectedStyle:true");
            else {
                componentJS.append(",showSelectedStyle:false");
            }
        }

        // Icon paths go through encodeResourceURL before being written as quoted strings.
        String nodeIcon = tree.getNodeIcon();
        if (!(FacesUtils.isEmpty(nodeIcon))) {
            componentJS.append(",nodeIcon:\"" + RenderKitUtils.encodeResourceURL(context, nodeIcon) + "\"");
        }

        String folderIcon = tree.getFolderIcon();
        if (!(FacesUtils.isEmpty(folderIcon))) {
            componentJS.append(",folderIcon:\"" + RenderKitUtils.encodeResourceURL(context, folderIcon) + "\"");
        }

        // openIconSuffix is written only when showOpenIcons is true. With it off, a configured
        // suffix is dropped.
        Boolean showOpenIcons = tree.getShowOpenIcons();
        if ((showOpenIcons != null) && (showOpenIcons.booleanValue())) {
            componentJS.append(",showOpenIcons:true");

            String openIconSuffix = tree.getOpenIconSuffix();
            if (!(FacesUtils.isEmpty(openIconSuffix)))
                componentJS.append(",openIconSuffix:\"" + openIconSuffix + "\"");
        }
        else {
            componentJS.append(",showOpenIcons:false");
        }

        String closedIconSuffix = tree.getClosedIconSuffix();
        if (!(FacesUtils.isEmpty(closedIconSuffix))) {
            componentJS.append(",closedIconSuffix:\"" + closedIconSuffix + "\"");
        }
        else {
            componentJS.append(",closedIconSuffix:''");
        }

        Boolean showPartialSelection = tree.getShowPartialSelection();
        if ((showPartialSelection != null) && (showPartialSelection.booleanValue()))
            componentJS.append(",showPartialSelection:true");
        else {
            componentJS.append(",showPartialSelection:false");
        }

        Boolean cascadeSelection = tree.getCascadeSelection();
        if ((cascadeSelection != null) && (cascadeSelection.booleanValue()))
            componentJS.append(",cascadeSelection:true");
        else {
            componentJS.append(",cascadeSelection:false");
        }

        Integer border = tree.getBorder();
        if (border != null)
            componentJS.append(",border:" + border);
        else
            componentJS.append(",border:0");
        Boolean showRollOver = tree.getShowRollOver();
        if (showRollOver != null) {
            componentJS.append(",showRollOver:" + showRollOver);
        }
        
        // Each handler attribute is written as a quoted string when it is non-empty. Its matching
        // *Action flag is written as "true" whenever the action is non-null, independent of the
        // handler text.
        if ((tree.getOnRemove() != null) && (!tree.getOnRemove().equals(""))) {
            componentJS.append(",onRemove:\"");
            componentJS.append(tree.getOnRemove());
            componentJS.append("\"");
        }

        if (tree.getOnRemoveAction() != null) {
            componentJS.append(",onRemoveAction:\"true\"");
        }

        if ((tree.getOnCheck() != null) && (!tree.getOnCheck().equals(""))) {
            componentJS.append(",onCheck:\"");
            componentJS.append(tree.getOnCheck());
            componentJS.append("\"");
        }

        if (tree.getOnCheckAction() != null) {
            componentJS.append(",onCheckAction:\"true\"");
        }

        if ((tree.getOnMoveUp() != null) && (!tree.getOnMoveUp().equals(""))) {
            componentJS.append(",onMoveUp:\"");
            componentJS.append(tree.getOnMoveUp());
            componentJS.append("\"");
        }

        if (tree.getOnMoveUpAction() != null) {
            componentJS.append(",onMoveUpAction:\"true\"");
        }

        if ((tree.getOnMoveDown() != null) && (!tree.getOnMoveDown().equals(""))) {
            componentJS.append(",onMoveDown:\"");
            componentJS.append(tree.getOnMoveDown());
            componentJS.append("\"");
        }

        if (tree.getOnMoveDownAction() != null) {
            componentJS.append(",onMoveDownAction:\"true\"");
        }

        if ((tree.getOnSelect() != null) && (!tree.getOnSelect().equals(""))) {
            componentJS.append(",onSelect:\"");
            componentJS.append(tree.getOnSelect());
            componentJS.append("\"");
        }

        if (tree.getOnSelectAction() != null) {
            componentJS.append(",onSelectAction:\"true\"");
        }

        if (tree.getOnDrop() != null && (!tree.getOnDrop().equals(""))) {
            componentJS.append(",onDropFun:\"");
            componentJS.append(tree.getOnDrop());
            componentJS.append("\"");
        }
        if (tree.getOnDropAction() != null) {
            componentJS.append(",onDropAction:\"true\"");
        }
        return componentJS.toString();
    }

    private String renderOverrideFunction(MFacesContext context, Tree tree)
    {
        // Always returns null.
        return null;
    }

    /**
     * Loads the root children, then writes a div and one script. The script holds a MatrixTree and
     * a MatrixTreeGrid for each first-level node and a SectionStack whose sections list those
     * grids. When there are no first-level nodes it writes nothing.
     */
    private void renderMenu(MFacesContext context, MUIComponent component)
    {
        Tree tree = (Tree)component;
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String javaScriptContext = request.getContextPath() + "/";
        String clientId = tree.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        loadAllChildren(tree);
        List firstLevelMenus = (ArrayList)tree.getNodeChildren();
        if ((firstLevelMenus != null) && (firstLevelMenus.size() > 0))
            try
            {
                MResponseWriter writer = context.getResponseWriter();
                StringBuffer divSB = new StringBuffer();
                divSB.append("<div");
                divSB.append(" id=\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
                divSB.append(" class=\"matrixComponentDiv\"");
                // When a style is set but has no position entry, position:relative is appended so
                // the relatively positioned SectionStack sits inside this div.
                String style = RenderKitUtils.getComponentStyleAttr(tree);
                if ((style != null) && (style.trim().length() > 0)) {
                    String position = RenderKitUtils.getComponentStyleAttr(component, "position");
                    if (FacesUtils.isEmpty(position)) {
                        style = style + ";position:relative;";
                    }

                    divSB.append(" style=\"" + style + "\"");
                }
                divSB.append(">");
                writer.write(divSB.toString());
                StringBuffer componentJS = new StringBuffer();
                componentJS.append("<script>");
                StringBuffer sections = new StringBuffer();
                boolean first = true;
                for (Iterator it = firstLevelMenus.iterator(); it.hasNext(); )
                {
                    MatrixTreeNode firstLevelMenu = (MatrixTreeNode)it.next();
                    componentJS.append(renderSubMenu(context, tree, firstLevelMenu));
                    // Grid names combine the client id and the entity id. For example, client id
                    // "f:t" and entityId "e1" give menuName "f:t_e1" and grid ID "Mf:t_e1", which
                    // renderSubMenu also derives.
                    String menuName = clientId + "_" + firstLevelMenu.getEntityId();
                    String menuID = "M" + menuName;
                    if (sections.length() > 0) sections.append(",");
                    sections.append("{");
                    sections.append("title:\""); sections.append(firstLevelMenu.getText()); sections.append("\"");
                    sections.append(",items:"); sections.append(menuID);
                    // Only the first section gets expanded:true, so the stack opens with the first
                    // menu showing.
                    if (first) {
                        sections.append(", expanded:true");
                        first = false;
                    }
                    sections.append("}");
                }

                componentJS.append("isc.SectionStack.create({");
                componentJS.append("ID:\"" + itemID + "\"");
                componentJS.append(",position: \"relative\"");
                componentJS.append(",width: \"100%\"");
                componentJS.append(",height: \"100%\"");
                componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
                if ((sections != null) && (sections.length() > 0)) {
                    componentJS.append(",sections: [");
                    componentJS.append(sections);
                    componentJS.append(" ]");
                }
                componentJS.append(" });");
                componentJS.append("</script>");
                writer.write(componentJS.toString());
            } catch (IOException e) {
                // A write failure is printed and not rethrown, and the node children are still
                // reset below.
                e.printStackTrace();
            }
        // Clears the loaded nodes after rendering, including when nothing was written, so a later
        // load starts from an empty list.
        tree.setNodeChildren(new ArrayList());
    }

    /**
     * Returns script that first creates a MatrixTree whose root has the id menuID_root and holds
     * this node's children as JSON. It then creates a grid with ID menuID whose data refers to
     * that tree. The tree must come first so that its ID exists when the grid is created.
     */
    private String renderSubMenu(MFacesContext context, Tree tree, MatrixTreeNode treeNode)
    {
        String treeId = tree.getClientId(context);
        String menuName = treeId + "_" + treeNode.getEntityId();
        String menuID = "M" + menuName;
        String menuTreeID = menuID + "_tree";
        StringBuffer componentJS = new StringBuffer();
        StringBuffer treeJS = new StringBuffer();
        treeJS.append(" isc.MatrixTree.create({ ");
        treeJS.append("ID:\"" + menuTreeID + "\"");
        treeJS.append(",modelType:\"children\"");
        treeJS.append(",autoOpenRoot:true");
        treeJS.append(",childrenProperty:\"children\"");
        treeJS.append(",nameProperty:\"text\"");
        treeJS.append(",root:{id:\"" + menuID + "_root\"");
        treeJS.append(",entityId:\"" + menuID + "_root\"");
        // A node with null children still gets an empty children array, so the tree script is
        // always well formed.
        if (treeNode.getChildren() != null) {
            StringWriter sw = new StringWriter();
            JSONBuilder jsonbuilder = new JSONBuilder(sw);
            jsonbuilder = jsonbuilder.array();

            for (Iterator it = treeNode.getChildren().iterator(); it.hasNext(); ) {
                MatrixTreeNode mtn = (MatrixTreeNode)it.next();
                mtn.setTreeId(tree.getClientId(context));
                jsonbuilder = jsonbuilder.value(TreeUtil.buildJSONTree(mtn, tree));
            }
            jsonbuilder = jsonbuilder.endArray();
            String childrens = sw.toString();
            treeJS.append(",children:" + childrens);
        } else {
            treeJS.append(",children:[]");
        }

        treeJS.append("}");
        treeJS.append("});");
        componentJS.append(treeJS);

        componentJS.append("isc.MatrixTreeGrid.create({");

        componentJS.append("ID:\"" + menuID + "\"");
        componentJS.append(",name:\"" + menuName + "\"");
        componentJS.append(",showHeader:false");
        componentJS.append(",autoDraw:false");
        componentJS.append(",data:" + menuTreeID);
        componentJS.append(renderTreeCommonAttribute(context, tree));

        componentJS.append(" });");
        return componentJS.toString();
    }

    /**
     * Sets a fresh root node as the current node and sets the load mode before loading.
     * loadRootChildren then runs with that root in place.
     */
    private void loadAllChildren(Tree tree)
    {
        TreeHandler handler = new TreeHandler();
        MatrixTreeNode treenode = new MatrixTreeNode();
        treenode.setEntityId(MatrixTreeNode.RootNodeId);
        treenode.setId(MatrixTreeNode.RootNodeId);
        tree.setCurrentTreeNode(treenode);
        tree.setLoadMode(Tree.LoadMode_LoadChildren);
        handler.loadRootChildren(tree);
    }
    
    /**
     * Returns true only for an msie user agent whose version is 9 or lower, outside design time.
     * In design time the result is false whatever the version.
     */
    public static boolean isLowIEVersion()
    { HttpServletRequest request = (HttpServletRequest)MFacesContext.getCurrentInstance().getExternalContext().getRequest();
      String userAgent = request.getHeader("USER-AGENT");
      if (userAgent == null) {
        return false;
      }
      userAgent = userAgent.toLowerCase();

      // IE 11 with trident and rv:11, and iPhone mobile agents, return false before the msie
      // check. Both tests use indexOf > 0, so a match at position 0 does not count.
      if (userAgent.indexOf("trident") > 0 && userAgent.indexOf("rv:11") > 0) {
        return false;
      }if (userAgent.indexOf("iphone") > 0 && userAgent.indexOf("mobile") > 0) {
        return false;
      }
      if (userAgent.indexOf("msie") != -1)
      {
        // Takes the text from "msie" up to the next semicolon. For example, "mozilla/4.0
        // (compatible; msie 8.0; windows nt 6.1)" gives "msie 8.0", then version 8.0, and the
        // method returns true.
        String msie = userAgent.substring(userAgent.indexOf("msie"), userAgent.indexOf(";", userAgent.indexOf("msie")));
        if (msie.indexOf(" ") != -1) {
          double version = 0.0D;
          try {
            String versionStr = msie.split(" ")[1];
            version = Double.parseDouble(versionStr);
          } catch (Exception e) {
            // A version that fails to parse becomes -1, which counts as 9 or lower and returns
            // true outside design time.
            version = -1.0D;
          }
          if ((request.getAttribute("matrix-designtime") != null) && ("true".equals(request.getAttribute("matrix-designtime").toString())))
          {
            if (version < 10.0D)
              return false;
          } else if (version <= 9.0D)
          {
            return true;
          }
        }

      }

      return false;
    }
}
