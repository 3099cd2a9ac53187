/*
 * Handles the admin actions for a tree of custom-query catalog nodes. The node kinds are
 * directories, query nodes (type 2) and basic-code items (type 4). Each handler takes its input
 * from bound fields or from a JSON "data" request parameter and calls CatalogListService to read,
 * add, update, reorder or delete nodes. It calls QueryService only to list the query sets under
 * type-2 nodes. A handler either returns a view name with request attributes set, or writes a
 * reply straight to the response and returns null. The tree loaders build JSON by hand or with
 * net.sf.json, and in doing so they overwrite the fields id, entityId, type, name, parentUUID and
 * formId. Those fields are therefore both request input and scratch space.
 */
package com.gallarel.form.admin.custom.queryset.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.custom.queryset.model.Catalog;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.CatalogListService;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 自定义查询目录
 *
 */
@Controller
@Scope("prototype")
public class CatalogListAction extends BaseAction {
    /**
     * Every catalog read, write, move and delete in this controller goes through this service.
     */
    @Resource
    CatalogListService catalogService;

    /**
     * Used only by the two tree loaders, to fetch the query sets under each type-2 catalog for
     * users who lack the admin and designer roles.
     */
    @Resource
    QueryService queryService;

    /**
     * Node primary key. It is bound from the request and reassigned by asynUpdateCodeItem and
     * addBasicItem.
     */
    private String uuid;
    private String parentId;
    /**
     * Node kind. In the code shown, 1 picks the subdirectory pages, 2 picks the query pages and is
     * treated as a leaf by the tree builders, 0 shares the subdirectory edit page, and 4 is forced
     * for basic-code items.
     */
    private int type;//目录节点类型
    private int index;//节点排序标识
    private String id;
    private String name;
    private int isEnable;
    private String formId;

    /**
     * Read once when the instance is built. Most handlers read it again before use, so the current
     * tenant at call time wins.
     */
    private String tenantId = CommonUtil.getCurTenantId();


    private String mid;
    private String oType;
    private String desc;

    /**
     * Set by addCode, updateCode and deleteCode for the tree-success views. It stays null when
     * type is neither 1 nor 2.
     */
    private String statusMessage;//tree返回结果
    private String idEchoMessage;// 验证Code是否重复

    /**
     * Node id from the request. loadDataGridData also sets it from the JSON's currentNode, and the
     * JSON builders overwrite it with each serialized node's uuid.
     */
    private String entityId;
    private String parentNodeId;
    /**
     * Parent id used for new nodes and for listing children in getCodeBasicItem. The JSON builders
     * overwrite it as well.
     */
    private String parentUUID;

    /**
     * Builds a probe Catalog from the bound parentId, type and uuid plus the current tenant. It
     * asks validateId whether the probe clashes and writes {'message':true|false} with
     * single-quoted keys. It returns null, so no view is rendered after the direct write.
     */
    public String validateCodeId() {
        PrintWriter out = null;
        try {
            tenantId = CommonUtil.getCurTenantId();
            Catalog codeBean = new Catalog();
            codeBean.setParentId(parentId);
            codeBean.setTenantId(tenantId);
            codeBean.setType(type);
            codeBean.setUuid(uuid);
            // The boolean is written as-is. true is the case in which asynUpdateCodeItem goes on
            // to save.
            boolean unRepeat = catalogService.validateId(codeBean);
            out = response.getWriter();
            out.write("{'message':" + unRepeat + "}");
        } catch (Exception e) {
            // The reply is written again in the catch block because the exception may occur before
            // the writer was fetched. The client then gets {'message':'exception'} instead of an
            // empty body.
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载自定义编码修改页面
     *
     * @return
     */
    public String loadUpdateCustomMainPage() {
        // Selects the view only; nothing is placed on the request.
        return "loadUpdateCustomMain";
    }

    /**
     * 加载基础编码修改页面
     *
     * @return
     */
    public String loadUpdateBasicMainPage() {
        return "loadUpdateBasicMain";
    }


    /**
     * Parses the whole Catalog from the JSON "data" parameter and saves it only when validateId
     * accepts it. There are three replies: no data gives false, a clash gives 'repeat', and
     * success gives true along with the node's type so the client can refresh the right branch.
     */
    public String asynUpdateCodeItem() {
        PrintWriter out = null;
        try {
            String data = request.getParameter("data");
            if (data != null) {
                out = response.getWriter();
                Catalog codeBean = CommonUtil.jsonToObj(data, Catalog.class);
                // Keeps the bound uuid in step with the parsed bean for later reads through
                // getUuid.
                uuid = codeBean.getUuid();
                tenantId = CommonUtil.getCurTenantId();
                boolean unRepeat = catalogService.validateId(codeBean);
                if (unRepeat) {
                    catalogService.updateCode(codeBean);
                    out.write("{'message':true,'type':" + codeBean.getType() + "}");
                } else {
                    out.write("{'message':'repeat'}");
                }
            } else {
                out = response.getWriter();
                out.write("{'message':false}");
            }
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 异步加载加载基础编码相关
     *
     * @return
     */
    public String loadSaveBasicItemPage() {
        // Prebuilds a blank type-4 node under the bound parent. loadUpdateCodeBasicItem fills the
        // same "codeNode" attribute and returns the same view, so one form serves both add and
        // edit.
        Catalog codeBean = new Catalog();
        codeBean.setType(4);
        codeBean.setParentId(parentId);
        request.setAttribute("codeNode", codeBean);
        return "loadSaveBasicItemPage";
    }

    /**
     * 加载基础编码信息维护
     *
     * @return
     */
    public String loadUpdateCodeBasicItem() {
        // The node is looked up by the "catalogId" request parameter rather than by a bound field.
        String fid = request.getParameter("catalogId");
        Catalog codeBean = catalogService.getCodeById(fid);
        String formId = codeBean.getFormId();
        request.setAttribute("codeNode", codeBean);
        return "loadSaveBasicItemPage";
    }

    /**
     * 上移基础编码
     *
     * @return
     */
    public String moveUpBasicItem() {
        // Expects data like {"entityId":"a","preEntityId":"b"} and asks the service to move a
        // above its neighbour b. The service's boolean is written as the message. With json-lib, a
        // missing key makes getString throw, which sends the 'exception' reply.
        System.out.println(">>>>>>>>>>>>>>>in moveUpBasicItem method");
        PrintWriter out = null;
        DataObject dataObject = null;
        String preEntityId = null;
        try {
            String data = request.getParameter("data");
            System.out.println(">>>>>>>>>>>>>>>>jsonData:" + data);
            if (data != null) {
                out = response.getWriter();
                JSONObject jsonObj = JSONObject.fromObject(data);
                entityId = jsonObj.getString("entityId");
                preEntityId = jsonObj.getString("preEntityId");
                boolean isCanMove = catalogService.moveUpNodeById(entityId, preEntityId);//is successful to move
                System.out.println(">>>>>>>>>>>>>>isCanMove =" + isCanMove);
                out.write("{'message':" + isCanMove + "}");
            } else {
                out = response.getWriter();
                out.write("{'message':false}");
            }
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 下移基础编码
     *
     * @return
     */
    public String moveDownBasicItem() {
        // Mirror of moveUpBasicItem. It reads "afterEntityId" and calls moveDownNodeById, writing
        // the same message shape.
        System.out.println(">>>>>>>>>>>>>in moveDownBasicItem method");
        PrintWriter out = null;
        DataObject dataObject = null;
        String afterEntityId = null;
        try {
            String data = request.getParameter("data");
            if (data != null) {
                out = response.getWriter();
                JSONObject jsonObj = JSONObject.fromObject(data);
                entityId = jsonObj.getString("entityId");
                afterEntityId = jsonObj.getString("afterEntityId");
                boolean isCanMove = catalogService.moveDownNodeById(entityId, afterEntityId);
                out.write("{'message':" + isCanMove + "}");
            } else {
                out = response.getWriter();
                out.write("{'message':false}");
            }
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新基础编码节点
     *
     * @return
     */
    public String updateBasicItem() {
        // Loads the stored node by uuid and overwrites only id, name and isEnable, so every other
        // column keeps its stored value. Unlike asynUpdateCodeItem, no validateId check runs
        // before saving.
        PrintWriter out = null;
        Catalog dataObject = null;
        try {
            String data = request.getParameter("data");
            if (data != null) {
                out = response.getWriter();
                JSONObject jsonObj = JSONObject.fromObject(data);
                uuid = jsonObj.getString("uuid");
                id = jsonObj.getString("id");
                name = jsonObj.getString("name");
                // getInt requires isEnable to be numeric in the JSON. Otherwise the call falls
                // into the exception reply.
                isEnable = jsonObj.getInt("isEnable");
                tenantId = CommonUtil.getCurTenantId();
                Catalog codeBean = catalogService.getCodeById(uuid);
                codeBean.setId(id);
                codeBean.setName(name);
                codeBean.setIsEnable(isEnable);
                catalogService.updateCode(codeBean);
                out.write("{'message':true}");
            } else {
                out = response.getWriter();
                out.write("{'message':false}");
            }
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加基础编码节点
     *
     * @return
     */
    public String addBasicItem() {
        // Creates a basic-code item from the JSON. Tenant and type are forced to the current
        // tenant and 4 whatever the JSON carried. The service returns the new uuid, which is
        // echoed so the client can address the new row.
        PrintWriter out = null;
        DataObject dataObject = null;
        try {
            String data = request.getParameter("data");
            if (data != null) {
                out = response.getWriter();
                tenantId = CommonUtil.getCurTenantId();
                Catalog codeItem = CommonUtil.jsonToObj(data, Catalog.class);
                codeItem.setTenantId(tenantId);
                codeItem.setType(4);
                uuid = catalogService.addCode(codeItem);
                out.write("{'message':true,'uuid':'" + uuid + "'}");
            } else {
                out = response.getWriter();
                out.write("{'message':false}");
            }
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    public String getCodeBasicItem() {
        // Lists the children of the bound parentUUID into the "data" attribute for the item grid
        // view.
        List list = catalogService.getCodesByParentId(parentUUID);
        request.setAttribute("data", list);
        return "getCodeBasicItem";
    }

    /**
     * 删除节点表单节点
     *
     * @return
     */
    public String deleteCodeItem() {
        // The writer is fetched before the delete. An IOException there goes to the catch block
        // and the delete never runs.
        PrintWriter out = null;
        try {
            out = response.getWriter();
            catalogService.deleteByUuid(uuid);
            out.write("{'message':true}");
        } catch (Exception e) {
            try {
                out = response.getWriter();
                out.write("{'message':'exception'}");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return null;
    }

    public String deleteCode() {
        // Deletes by entityId. Only type picks the success message; the delete itself does not
        // depend on type.
        catalogService.deleteByUuid(entityId);
        switch (type) {
            case 1:
                statusMessage = "删除子目录成功!";
                break;
            case 2:
                statusMessage = "删除查询成功!";
                break;
        }
        return "TreeSuccess";
    }

    /**
     * 更新前端加载页面方法
     *
     * @return
     */
    public String loadUpdateCodePage() {
        // Types 0 and 1 both open the subdirectory form, and type 2 opens the query form. Any
        // other type returns null, so no view is chosen.
        Catalog codeNode = catalogService.getCodeById(entityId);
        request.setAttribute("codeNode", codeNode);
        switch (type) {
            case 0:
                return "saveSubCatalog";
            case 1:
                return "saveSubCatalog";
            case 2:
                return "updateCodeType";
        }
        return null;
    }

    public String loadAddCodePage() {
        // New nodes start enabled (isEnable 1) under parentUUID. Only types 1 and 2 map to a page
        // here; type 0 returns null.
        Catalog codeNode = new Catalog();
        codeNode.setParentId(parentUUID);
        codeNode.setType(type);
        codeNode.setIsEnable(1);
        request.setAttribute("codeNode", codeNode);
        switch (type) {
            case 1:
                return "saveSubCatalog";
            case 2:
                return "saveCodeType";
        }
        return null;
    }

    /**
     * Same setup as loadAddCodePage; only the view names differ, with the H5 suffix.
     */
    public String h5LoadAddCodePage() {
        Catalog codeNode = new Catalog();
        codeNode.setParentId(parentUUID);
        codeNode.setType(type);
        codeNode.setIsEnable(1);
        request.setAttribute("codeNode", codeNode);
        switch (type) {
            case 1:
                return "saveSubCatalogH5";
            case 2:
                return "saveCodeTypeH5";
        }
        return null;
    }

    /**
     * The uniqueness probe carries only the submitted id and the tenant, so the check runs before
     * parent and type are set. The same bean is then filled in and either saved or sent back to
     * the form.
     */
    public String addCode() {
        tenantId = CommonUtil.getCurTenantId();
        Catalog codeBean = new Catalog();
        codeBean.setId(id);
        codeBean.setTenantId(tenantId);
        boolean unRepeat = catalogService.validateId(codeBean);

        codeBean.setParentId(parentUUID);
        codeBean.setType(type);
        codeBean.setId(id);
        codeBean.setName(name);
        codeBean.setTenantId(tenantId);
        // Only query nodes (type 2) take isEnable and formId from the request. Directories are
        // saved with whatever defaults Catalog has.
        if (type == 2) {
            codeBean.setIsEnable(isEnable);
            codeBean.setFormId(formId);
        }

        if (unRepeat) {
            catalogService.addCode(codeBean);

            switch (type) {
                case 1:
                    statusMessage = "添加子目录成功!";
                    break;
                case 2:
                    statusMessage = "添加查询成功!";
                    break;
            }
            return "TreeSuccess";
        } else {
            // On a clash the filled bean goes back as "codeNode", so the form shows what the user
            // typed, together with the duplicate-name text in "idEchoMessage".
            request.setAttribute("codeNode", codeBean);
            request.setAttribute("idEchoMessage", "名称重复");
            switch (type) {
                case 1:
                    return "saveSubCatalog";
                case 2:
                    return "saveCodeType";
            }
            return null;
        }
    }

    /**
     * Copy of addCode that returns the H5 views. A change to the rules in one should be made in
     * both.
     */
    public String h5AddCode() {
        tenantId = CommonUtil.getCurTenantId();
        Catalog codeBean = new Catalog();
        codeBean.setId(id);
        codeBean.setTenantId(tenantId);
        boolean unRepeat = catalogService.validateId(codeBean);

        codeBean.setParentId(parentUUID);
        codeBean.setType(type);
        codeBean.setId(id);
        codeBean.setName(name);
        codeBean.setTenantId(tenantId);
        if (type == 2) {
            codeBean.setIsEnable(isEnable);
            codeBean.setFormId(formId);
        }

        if (unRepeat) {
            catalogService.addCode(codeBean);

            switch (type) {
                case 1:
                    statusMessage = "添加子目录成功!";
                    break;
                case 2:
                    statusMessage = "添加查询成功!";
                    break;
            }
            return "TreeSuccessH5";
        } else {
            request.setAttribute("codeNode", codeBean);
            request.setAttribute("idEchoMessage", "名称重复");
            switch (type) {
                case 1:
                    return "saveSubCatalogH5";
                case 2:
                    return "saveCodeTypeH5";
            }
            return null;
        }
    }

    /**
     * Loads the stored node by the bound uuid and replaces only name, formId and desc. Type 1
     * returns TreeSuccess and every other type returns opTreeSuccess.
     */
    public String updateCode() {
        Catalog codeNode = catalogService.getCodeById(uuid);
        codeNode.setName(name);
        codeNode.setFormId(formId);
        codeNode.setDesc(desc);
        catalogService.updateCode(codeNode);

        switch (type) {
            case 1:
                statusMessage = "更新子目录成功!";
                break;
            case 2:
                statusMessage = "更新查询成功!";
                break;
        }
        if (type == 1) {
            return "TreeSuccess";
        } else {
            return "opTreeSuccess";
        }
    }

    /**
     * Serves the tree widget. The JSON "data" may carry currentNode, previousNodeData and
     * nextNodeData. With actionType=loadchildren it writes the children of currentNode. Each
     * present neighbour then triggers a move, and its result is appended in its own
     * "**<<**"/"**>>**" pair, so one reply can hold several framed parts.
     */
    public String loadDataGridData() {
        PrintWriter writer = null;
        try {
            String data = request.getParameter("data");
            if (data != null) {
                writer = response.getWriter();
                JSONObject jsonObject = null;
                jsonObject = JSONObject.fromObject(data);
                // currentNode supplies entityId, id and type. Without it, the values bound from
                // the request stay in place.
                if (jsonObject.has("currentNode")) {
                    JSONObject currentNodeData = jsonObject
                            .getJSONObject("currentNode");
                    if (currentNodeData != null) {
                        entityId = currentNodeData.getString("entityId");
                        parentNodeId = currentNodeData.getString("id");
                        type = currentNodeData.getInt("type");
                    }
                }
                String actionType = request.getParameter("actionType");
                if (actionType != null
                        && actionType.trim().equals("loadchildren")) {
                    // The client's placeholder "RootTreeNode" is answered with the stored record
                    // whose id is "root", wrapped together with its children by parseRoot2Json.
                    if (entityId != null && entityId.trim().equals("RootTreeNode")) {
                        //加载根节点
                        List codeNodes = new ArrayList();
                        codeNodes = null;
                        Catalog root = catalogService.getCodeById("root");
                        codeNodes = catalogService.getCodesByParentId("root");
                        String rootMsg = parseRoot2Json(root, codeNodes);
                        writer.write(rootMsg);

                    } else {
                        List list = new ArrayList();
                        // list starts as a copy of the children so that query sets can be appended
                        // after them. codeNodes stays the plain child list for the loop below.
                        List<Catalog> codeNodes = catalogService.getCodesByParentId(entityId);
                        list.addAll(codeNodes);

                        MFUser user = MFormContext.getUser();

                        boolean flag = false;
                        List<String> roleIds = user.getRoleIds();//获取登录用户的roleID
                        // Users without any of SysAdmin, SubSysAdmin or designer see the query
                        // sets in place of the query nodes. Example: children [A(type 1), Q(type
                        // 2)] with Q holding S1 and S2 give the list [A, Q, S1, S2]. flag then
                        // drops Q, so the items are A, S1, S2.
                        if ((!roleIds.contains("SysAdmin")) && (!roleIds.contains("SubSysAdmin")) && (!roleIds.contains("designer"))) {
                            flag = true;
                            for (Catalog catalog : codeNodes) {
                                int catalogType = catalog.getType();
                                if (catalogType == 2) {//查询类节点：加载其下的自定义查询
                                    List<QuerySetInfo> querySetList = queryService.getAllList(catalog.getUuid());
                                    for (QuerySetInfo querySetInfo : querySetList) {
                                        // Each query set is given the query node's parent as its
                                        // parent, so it appears as a sibling of the query node it
                                        // replaces.
                                        querySetInfo.setTemporaryParentId(catalog.getParentId());
                                        list.add(querySetInfo);
                                    }
                                }
                            }
                        }
                        String codesMsg = convertCodeListToJson(list, flag);
                        writer.write(codesMsg);
                    }
                }
                // Moves the current node above the given previous node. The result goes out as
                // {"result":...} inside its own marker pair.
                if (jsonObject.has("previousNodeData")) {
                    JSONObject previousNodedata = jsonObject
                            .getJSONObject("previousNodeData");
                    if (previousNodedata != null) {
                        String preEntityId = previousNodedata.getString("entityId");
                        Boolean canMove = catalogService.moveUpNodeById(entityId, preEntityId);
                        System.out.println(preEntityId);
                        writer.write("**<<**");
                        writer.write("{\"result\":" + canMove + "}");
                        writer.write("**>>**");
                    }
                }
                // Moves the current node below the given next node, framed the same way as the up
                // move.
                if (jsonObject.has("nextNodeData")) {
                    JSONObject nextNodedata = jsonObject
                            .getJSONObject("nextNodeData");
                    if (nextNodedata != null) {
                        String nextEntityId = nextNodedata.getString("entityId");
                        Boolean canMove = catalogService.moveDownNodeById(entityId, nextEntityId);
                        writer.write("**<<**");
                        writer.write("{\"result\":" + canMove + "}");
                        writer.write("**>>**");
                    }
                }
            }
        } catch (Exception e) {
            // Writes the "====[...]====" status frame (the same markers as writeAjaxStart and
            // writeAjaxEnd) and then rethrows. The container therefore still sees the failure
            // after the client has received a status.
            e.printStackTrace();
            try {
                writer = response.getWriter();
                writer.write("====[RPCResponse.status=200;]====");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * jsTree-style loader. The "root" parameter names the node, "forMove" selects a move, and
     * "actionType=loadchildren" asks for the children. Replies use JSONArray instead of hand-built
     * strings and have no marker framing.
     */
    public String loadDataGridDataH5() {
        PrintWriter writer = null;
        // 获取树结构节点id：root或者节点上的uuid
        String nodeId = request.getParameter("root");
        // forMove is "previousNodeData" for an up move and "nextNodeData" for a down move. The
        // neighbour comes from "otherNodeId".
        String forMove = request.getParameter("forMove");
        // 设置编码格式为UTF-8
        response.setCharacterEncoding("utf-8");
        // The charset has to be set before getWriter, because a servlet writer's encoding is fixed
        // once it is obtained.
        try {
            writer = response.getWriter();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (forMove != null && !"".equals(forMove)) {
            // forMove值为previousNodeData代表上移节点，为nextNodeData代表下移节点
            String otherNodeId = request.getParameter("otherNodeId");
            if ("previousNodeData".equals(forMove) && otherNodeId != null
                    && !"".equals(otherNodeId)) {
                // 上移节点
                catalogService.moveUpNodeById(nodeId, otherNodeId);
            }
            if ("nextNodeData".equals(forMove) && otherNodeId != null
                    && !"".equals(otherNodeId)) {
                // 下移节点
                catalogService.moveDownNodeById(nodeId, otherNodeId);
            }
            // A move request ends here with an empty body. The service result is not reported.
            return null;
        }
        String actionType = request.getParameter("actionType");
        List<Map> listAll = new ArrayList<Map>();
        if (actionType != null
                && actionType.trim().equals("loadchildren")) {
            List<Catalog> list = new ArrayList<Catalog>();
            List<QuerySetInfo> querySetInfoList = new ArrayList<QuerySetInfo>();
            // "0" stands for the level above the root. In that case only the stored "root" record
            // is returned, and it is tagged as type 0.
            if (nodeId != "0" && !"0".equals(nodeId)) {
                list = catalogService.getCodesByParentId(nodeId);
                MFUser user = MFormContext.getUser();
                List<String> roleIds = user.getRoleIds();//获取登录用户的roleID
                if ((!roleIds.contains("SysAdmin")) && (!roleIds.contains("SubSysAdmin")) && (!roleIds.contains("designer"))) {
                    for (Catalog catalog : list) {
                        int catalogType = catalog.getType();
                        if (catalogType == 2) {//查询类节点：加载其下的自定义查询
                            List<QuerySetInfo> querySetList = queryService.getAllList(catalog.getUuid());
                            for (QuerySetInfo querySetInfo : querySetList) {
                                querySetInfoList.add(querySetInfo);
                            }
                        }
                    }
                }
            } else {
                Catalog root = catalogService.getCodeById("root");
                list.add(root);
            }
            // Type-2 catalogs are skipped in every case. Admin users therefore see only
            // directories, while other users see directories followed by the query sets collected
            // above.
            for (Catalog catalog : list) {
                if (catalog.getType() == 2) {
                    continue;
                }
                // 创建Map并写入相关节点信息
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("id", catalog.getUuid());
                jsonMap.put("text", catalog.getName());
                if (catalog.getType() == 2) {
                    jsonMap.put(
                            "icon", request.getContextPath()
                                    + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
                } else {
                    // Non-query entries use an icon class name rather than an image path. They are
                    // always flagged as having children, so the tree offers to expand them.
                    jsonMap.put("icon", "jstree-node-offline");
                    // 添加children值代表此节点是否有子节点
                    jsonMap.put("children", true);
                }
                // 设置type为当前节点type，如果是目录集合则type为0
                if (nodeId != "0" && !"0".equals(nodeId)) {
                    jsonMap.put("type", catalog.getType());
                } else {
                    jsonMap.put("type", 0);
                }
                jsonMap.put("formId", catalog.getFormId());
                Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
                stateMap.put("opened", false);
                stateMap.put("disabled", false);
                stateMap.put("selected", false);
                jsonMap.put("state", stateMap);
                listAll.add(jsonMap);
            }
            // Query sets are added as type-2 leaves, with an image icon under the webapp context
            // path and no children flag.
            for (QuerySetInfo querySetInfo : querySetInfoList) {
                // 创建Map并写入相关节点信息
                Map<String, Object> jsonMap = new HashMap<String, Object>();
                jsonMap.put("id", querySetInfo.getUuid());
                jsonMap.put("text", querySetInfo.getQueryName());
                jsonMap.put(
                        "icon", request.getContextPath()
                                + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png");
                jsonMap.put("formId", querySetInfo.getFormId());
                jsonMap.put("type", 2);
                Map<String, Boolean> stateMap = new HashMap<String, Boolean>();
                stateMap.put("opened", false);
                stateMap.put("disabled", false);
                stateMap.put("selected", false);
                jsonMap.put("state", stateMap);
                listAll.add(jsonMap);
            }
            // 使用net.sf.json工具类直接利用list返回jsonArray类型数据
            JSONArray jsonArray = JSONArray.fromObject(listAll);
            // Concatenating with "" turns the JSONArray into its JSON text.
            writer.write(jsonArray + "");
        }
        // The writer is closed on every non-move path, so a request without loadchildren gets an
        // empty body.
        writer.close();
        return null;
    }

    /**
     * Maps a Catalog onto the SDO entity QueryList. type goes to "isCatalog", name goes to
     * "queryName", and the uuid fills both "id" and "uuid".
     */
    private DataObject convertBeanToDataObj(Catalog codeNode) {
        DataObject dataObj = DataObjectHelper
                .getDataObjectOfEntity("com.gallarel.form.admin.customer.model.QueryList");
        dataObj.setString("id", codeNode.getUuid());
        dataObj.setString("parentId", codeNode.getParentId());
        dataObj.setInt("isCatalog", codeNode.getType());
        dataObj.setString("queryName", codeNode.getName());
        dataObj.setString("desc", codeNode.getDesc());
        dataObj.setString("tenantId", codeNode.getTenantId());
        dataObj.setString("uuid", codeNode.getUuid());
        dataObj.setInt("index", codeNode.getIndex());
        return dataObj;
    }

    /**
     * Converts each SDO object in order through convertDataObject. The result has the same length
     * as the input.
     */
    private List<Catalog> convertDataObjectList(List<DataObject> dObjList) {
        List<Catalog> codeBeans = new ArrayList<Catalog>();
        for (DataObject dobj : dObjList) {
            codeBeans.add(convertDataObject(dobj));
        }
        return codeBeans;
    }

    /**
     * Copies only id, order (as index), parentId, tenantId, type and uuid. Name, formId and desc
     * stay at Catalog's defaults.
     */
    private Catalog convertDataObject(DataObject dataObject) {
        Catalog codeBean = new Catalog();
        codeBean.setId(dataObject.getString("id"));
        codeBean.setIndex(dataObject.getInt("order"));
        codeBean.setParentId(dataObject.getString("parentId"));
        codeBean.setTenantId(dataObject.getString("tenantId"));
        codeBean.setType(dataObject.getInt("type"));
        codeBean.setUuid(dataObject.getString("uuid"));
        return codeBean;
    }

    /**
     * 讲list转换为Json
     *
     * @param codeList
     * @return
     */
    private String convertCodeListToJson(List codeList, boolean flag) {
        StringBuffer jsonStr = new StringBuffer();
        // 构造树所需要的结构
        jsonStr.append("**<<**");
        jsonStr.append("{\"items\":[");
        boolean isFolder = true;
        for (int i = 0; i < codeList.size(); i++) {
            Object node = codeList.get(i);
            if (node instanceof Catalog) {

                if (((Catalog) node).getType() == 2 && flag) {
                    continue;
                }

                // A comma is added only when the buffer does not end in '[', that is, before every
                // item but the first one written. A skipped first entry therefore leaves no
                // leading comma.
                if (jsonStr.charAt(jsonStr.length() - 1) != '[') {
                    jsonStr.append(",");
                }

                // The values are staged in the instance fields and read back by the shared
                // appender below. After the loop these fields hold the last node written.
                id = ((Catalog) node).getUuid();
                entityId = ((Catalog) node).getUuid();
                type = ((Catalog) node).getType();
                name = ((Catalog) node).getName();
                parentUUID = ((Catalog) node).getParentId();
                formId = ((Catalog) node).getFormId();
                isFolder = true;

                // Query nodes and query sets are leaves, so the tree shows them as non-expandable.
                if (((Catalog) node).getType() == 2) {
                    isFolder = false;
                }
            } else if (node instanceof QuerySetInfo) {
                if (jsonStr.charAt(jsonStr.length() - 1) != '[') {
                    jsonStr.append(",");
                }

                id = ((QuerySetInfo) node).getUuid();
                entityId = ((QuerySetInfo) node).getUuid();
                type = 2;
                name = ((QuerySetInfo) node).getQueryName();
                parentUUID = ((QuerySetInfo) node).getTemporaryParentId();
                formId = ((QuerySetInfo) node).getFormId();
                isFolder = false;
            }
            jsonStr.append("{\"id\"" + ":\"");
            // escapeJsonString returns null for a null value, and StringBuffer appends that as the
            // text null. A missing formId therefore appears as "null" inside quotes.
            jsonStr.append(escapeJsonString(id));
            jsonStr.append("\",\"entityId\"" + ":\"");
            jsonStr.append(escapeJsonString(entityId));
            jsonStr.append("\",\"text\"" + ":\"");
            jsonStr.append(escapeJsonString(name));
            jsonStr.append("\",\"parentNodeId\"" + ":\"");
            jsonStr.append(escapeJsonString(parentUUID));
            jsonStr.append("\",\"formId\"" + ":\"");
            jsonStr.append(escapeJsonString(formId));
            jsonStr.append("\",\"isFolder\"" + ":");
            jsonStr.append(isFolder);
            jsonStr.append(",\"type\"" + ":");
            jsonStr.append(type);
            jsonStr.append("}");
        }
        jsonStr.append("]}");
        jsonStr.append("**>>**");
        return jsonStr.toString();
    }

    /**
     * Builds the framed root reply, with the root object carrying its children inline and the
     * loaded and open flags set so the client shows the root expanded. When the root is null, the
     * items array is empty.
     */
    public String parseRoot2Json(Catalog rootInfo, List codeList) {
        String rootMid = rootInfo != null ? rootInfo.getUuid() : null;
        // The children are serialized first because parseList2JsonArray overwrites the same
        // fields. The root's values are assigned afterwards; done the other way round, the root
        // object would carry the last child's id and name.
        String childArray = parseList2JsonArray(codeList, rootMid);
        StringBuffer rootJsonBuf = new StringBuffer();
        rootJsonBuf.append(CommonUtil.getTreeJsonStart());
        rootJsonBuf.append("{\"items\":[");
        if (rootInfo != null) {
            id = rootInfo.getUuid();
            entityId = rootInfo.getUuid();
            type = rootInfo.getType();
            name = rootInfo.getName();
            parentUUID = rootInfo.getParentId();
            formId = rootInfo.getFormId();
            boolean isFolder = true;
            if (type == 2) {
                isFolder = false;
            }

            rootJsonBuf.append("{\"id\"" + ":\"");
            rootJsonBuf.append(escapeJsonString(id));
            rootJsonBuf.append("\",\"entityId\"" + ":\"");
            rootJsonBuf.append(escapeJsonString(entityId));
            rootJsonBuf.append("\",\"text\"" + ":\"");
            rootJsonBuf.append(escapeJsonString(name));
            rootJsonBuf.append("\",\"parentNodeId\"" + ":\"");
            rootJsonBuf.append(escapeJsonString(parentUUID));
            rootJsonBuf.append("\",\"formId\"" + ":\"");
            rootJsonBuf.append(escapeJsonString(formId));
            rootJsonBuf.append("\",\"isFolder\"" + ":");
            rootJsonBuf.append(isFolder);
            rootJsonBuf.append(",\"type\"" + ":");
            rootJsonBuf.append(type);
            rootJsonBuf.append(",\"loaded\"" + ":true");
            rootJsonBuf.append(",\"_isOpen_MTree0_DS\"" + ":true");
            rootJsonBuf.append(",\"children\"" + ":");
            rootJsonBuf.append(childArray);
            rootJsonBuf.append("}");
        }
        rootJsonBuf.append("]}");
        rootJsonBuf.append(CommonUtil.getTreeJsonEnd());
        return rootJsonBuf.toString();
    }

    /**
     * Unframed JSON array of Catalog nodes, with a comma before every element after index 0. Every
     * element is cast to Catalog, so a QuerySetInfo in the list would throw ClassCastException.
     */
    private String parseList2JsonArray(List codeList, String parentNodeId) {
        StringBuffer jsonStr = new StringBuffer();
        jsonStr.append("[");
        Catalog node = null;
        for (int i = 0; i < codeList.size(); i++) {
            if (i != 0) {
                jsonStr.append(",");
            }
            node = (Catalog) codeList.get(i);
            id = node.getUuid();
            entityId = node.getUuid();
            type = node.getType();
            name = node.getName();
            parentUUID = node.getParentId();
            formId = node.getFormId();
            boolean isFolder = true;
            if (type == 2) {
                isFolder = false;
            }

            jsonStr.append("{\"id\"" + ":\"");
            jsonStr.append(escapeJsonString(id));
            jsonStr.append("\",\"entityId\"" + ":\"");
            jsonStr.append(escapeJsonString(entityId));
            jsonStr.append("\",\"text\"" + ":\"");
            jsonStr.append(escapeJsonString(name));
            jsonStr.append("\",\"parentNodeId\"" + ":\"");
            jsonStr.append(escapeJsonString(parentUUID));
            jsonStr.append("\",\"formId\"" + ":\"");
            jsonStr.append(escapeJsonString(formId));
            jsonStr.append("\",\"isFolder\"" + ":");
            jsonStr.append(isFolder);
            jsonStr.append(",\"type\"" + ":");
            jsonStr.append(type);
            jsonStr.append("}");
        }
        jsonStr.append("]");
        return jsonStr.toString();
    }

    private static String escapeJsonString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\'' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * 删除结果
     */

    public String delete() {
        // The uuid comes from the JSON "data" parameter and shadows the field. This handler calls
        // service.delete, not deleteByUuid. Without data it writes nothing and returns null.
        String data = request.getParameter("data");
        if (data != null && data.length() > 0) {
            JSONObject jsonObj = JSONObject.fromObject(data);
            String uuid = jsonObj.getString("uuid");
            catalogService.delete(uuid);
            try {
                // The reply is written and the writer closed, yet the method still returns a view
                // name. Whatever that view renders comes after an already-closed body.
                response.getWriter().write("{'result':true}");
                response.getWriter().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "deleSuccess";
        }
        return null;
    }

    /**
     * 删除目录树的某个节点
     *
     * @return
     */
    public String deleteH5() {
        // Deletes the node named by entityId and prints true. If delete throws, the exception
        // propagates and nothing is printed.
        boolean flag = false;
        catalogService.delete(entityId);
        flag = true;
        try {
            response.getWriter().print(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据uuid获取具体的树节点对象
     *
     * @return
     */

    public String getListById() {
        // Reads uuid from the request parameter, not from the bound field, and exposes the node as
        // "catalog".
        String uuid = request.getParameter("uuid");
        Catalog catalog = catalogService.getListById(uuid);
        request.setAttribute("catalog", catalog);
        return "getList";
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Closing half of the "====[...]====" frame that loadDataGridData's error path writes
     * literally.
     */
    protected String writeAjaxEnd() {
        return "]====";
    }

    /**
     * Opening half of that same frame.
     */
    protected String writeAjaxStart() {
        return "====[";
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * After a tree load, this returns the type of the last node serialized, not the requested one.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getoType() {
        return oType;
    }

    public void setoType(String oType) {
        this.oType = oType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getIdEchoMessage() {
        return idEchoMessage;
    }

    public void setIdEchoMessage(String idEchoMessage) {
        this.idEchoMessage = idEchoMessage;
    }

    public CatalogListService getCatalogService() {
        return catalogService;
    }

    public void setCatalogService(CatalogListService catalogService) {
        this.catalogService = catalogService;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * After a tree load this holds the uuid of the last serialized node, because the JSON builders
     * reassign it.
     */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    /**
     * The JSON builders also overwrite this with each node's parent id.
     */
    public String getParentUUID() {
        return parentUUID;
    }

    public void setParentUUID(String parentUUID) {
        this.parentUUID = parentUUID;
    }
}
