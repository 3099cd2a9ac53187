/*
 * Supplies child nodes for a template tree. loadDocTempTreeChildren returns the single FlowType
 * named by the docNode request parameter. loadSubCatalogChildren returns the DocTemplateBO rows
 * under a node that have templateStatus 1 and are either form templates or reachable by the
 * current user through FlowSecurity. In that result each form template is replaced by its
 * reachable children. Both methods query through the DataService and read the current user from
 * MFormContext.
 */
package com.gallarel.office.document.action;

import com.gallarel.api.identity.MFUser;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 发文流程树加载
 */
public class DocTempTreeMgr {

    /**
     * 加载第一级模板
     * 
     * @param mtn
     * @param tree
     * @param dtn
     * @return
     */
    public List loadDocTempTreeChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn) {
        // Returns an empty list when docNode is missing or blank, or when no FlowType matches it.
        List result = new ArrayList();
        String rootNode = MFormContext.getParameter("docNode");
        if (rootNode != null && rootNode.trim().length() > 0) {
            // 转义单引号，防止HQL注入
            String hql = "from office.document.common.FlowType where uuid = '" + rootNode.replace("'", "''") + "'";
            DataObject data = (DataObject) this.getDataService().queryObject(hql, null);

            if (data != null) {
                result.add(data);
            }
        }

        return result;
    }

    /**
     * 加载子目录
     * 
     * @param mtn
     * @param tree
     * @param dtn
     * @return
     */
    public List loadSubCatalogChildren(MatrixClientTreeNode mtn, Tree tree, DynamicTreeNode dtn) {

        List result = new ArrayList();

        // The "root" node gets no children from this method.
        if (!"root".equals(mtn.getEntityId())) {

            // hql主要用于找出符合条件的第一级模版和进入文档模版的非第一级目录模版
            String entityId = String.valueOf(mtn.getEntityId()).replace("'", "''");
            // Selects children of the node with templateStatus 1 that are either form templates or
            // have an mBizId listed in FlowSecurity, either for the current user's id or with
            // depId 'root'.
            String hql = "from office.document.common.DocTemplateBO where parentId = '" + entityId
                    + "' and templateStatus=1"
                    + " and (isFormTemplate=1 or ( mBizId in (select mBizId from office.document.common.FlowSecurity where userId = '"
                    + this.getCurUser().getUserId() + "' " + " or depId='root')))";
            List<DataObject> tempList = this.getDataService().queryList(hql, null);
            result.addAll(tempList);

            // 一级模版以其有权限的子模版代替
            for (DataObject dataObject : tempList) {
                Integer isFormTemplate = dataObject.getInt("isFormTemplate");
                if (isFormTemplate != null && isFormTemplate == 1) { // 一级模版
                    String getChildHql = "from office.document.common.DocTemplateBO where parentId='"
                            + dataObject.getString("mBizId") + "'"
                            + " and templateStatus=1 and ( mBizId in (select mBizId from office.document.common.FlowSecurity where userId = '"
                            + this.getCurUser().getUserId() + "' " + " or depId='root'))";

                    List<DataObject> tempChildList = this.getDataService().queryList(getChildHql, null);
                    result.addAll(tempChildList);

                    // 一级模版本身不予展示
                    result.remove(dataObject);
                }
            }

            return result;

        } else {
            return result;
        }

    }

    /**
     * 拼装角色Id列表，用于HQL的in条件
     * 
     * @param curUserRoleIds
     * @return
     */
    private String getRoleIdStr(List<String> curUserRoleIds) {

        // Builds a quoted, comma-separated IN list such as ('r1','r2'), or returns null for a null
        // or empty list.
        StringBuffer roleIdStr = new StringBuffer();

        if (curUserRoleIds != null && curUserRoleIds.size() > 0) {
            roleIdStr.append("(");
            for (String roleId : curUserRoleIds) {
                roleIdStr.append("'");
                roleIdStr.append(roleId);
                roleIdStr.append("'");

                if (!roleId.equals(curUserRoleIds.get(curUserRoleIds.size() - 1))) {
                    roleIdStr.append(",");
                }
            }
            roleIdStr.append(")");

            return roleIdStr.toString();
        } else {
            return null;
        }
    }

    /**
     * 拼装处室Id列表，用于HQL的in条件
     * 
     * @param curUserDepIds
     * @return
     */
    private String getDepIdStr(List<String> curUserDepIds) {

        // Builds a quoted, comma-separated IN list such as ('d1','d2'), or returns null for a null
        // or empty list.
        StringBuffer depIds = new StringBuffer();

        if (curUserDepIds != null && curUserDepIds.size() > 0) {

            depIds.append("(");

            for (String depId : curUserDepIds) {

                depIds.append("'");
                depIds.append(depId);
                depIds.append("'");

                if (!depId.equals(curUserDepIds.get(curUserDepIds.size() - 1))) {
                    depIds.append(",");
                }
            }

            depIds.append(")");

            return depIds.toString();
        } else {
            return null;
        }
    }

    private DataService getDataService() {
        return ((DataService) MFormContext.getService("DataService"));
    }

    private MFUser getCurUser() {
        return MFormContext.getUser();
    }

}// end class
