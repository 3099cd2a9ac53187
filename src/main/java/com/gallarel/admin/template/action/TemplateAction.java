/*
 * Backs the document-template pages. It lists child templates and finds or creates a process
 * template version for a process. It deletes a template together with its synchronized flow, its
 * catalog entry and any form security scopes bound to a process. It also fills request attributes
 * for the template detail and form designer views. Queries are HQL or SQL strings built by
 * concatenating parameters passed through escapeSql; AJAX methods write JSON or plain words, while
 * getInfo and toFormDesigner return view names.
 */
package com.gallarel.admin.template.action;

import com.gallarel.admin.common.action.BaseAction;
import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.admin.security.action.SecurityUtil;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.form.admin.security.service.FormSecScopeService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.FormContainer;
import com.gallarel.servlet.FormPathContent;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 模板和模块页面的Action
 */
public class TemplateAction extends BaseAction {
    /**
     * Looked up when the action is constructed and shared by its methods; getFlowVersion and
     * toFormDesigner fetch their own local copy instead.
     */
    private DataService dataService = (DataService) MFormContext
            .getService("DataService");

    public TemplateAction() {
    }

    // 转义单引号,防止拼接查询语句时被注入
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil inside a quoted literal. Null
        // passes through and then concatenates as the word null, giving e.g. parentId = 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    // 获取记录流程名称
    public void getFlowTemplate() {
        // parentId1 selects the child templates, which are returned in cOrder order.
        String parentId1 = MFormContext.getParameter("parentId1");

        String hql = "from office.document.common.DocTemplateBO where parentId = '"
                + escapeSql(parentId1) + "' ORDER BY cOrder";
        List<DataObject> queryList = dataService.queryList(hql, null);

        try {
            PrintWriter out = response.getWriter();
            if (queryList == null || queryList.size() == 0) { // 记录对象为空，返回结果"none"
                out.write("{\"data\":\"none\"}");
                out.close();
                return;
            }

            // Each row is reduced to its id, name and flow UUID, giving e.g.
            // [{"mBizId":"a","templateName":"b","flowUuid":"c"}].
            List toList = new ArrayList();
            for (int i = 0; i < queryList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                DataObject dataObject = queryList.get(i); // 当前记录对象
                String mBizId = dataObject.getString("mBizId"); // 记录主键
                String templateName = dataObject.getString("templateName"); // 记录名称
                String flowUuid = dataObject.getString("flowUuid"); // 流程模板(同步)
                map.put("mBizId", mBizId);
                map.put("templateName", templateName);
                map.put("flowUuid", flowUuid);
                toList.add(map);
            }

            JSONArray jsonArray = JSONArray.fromObject(toList);
            out.write(jsonArray.toString());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 查询先有流程的版本
    public void getFlowVersion() {
        DataService dataService = (DataService) MFormContext
                .getService("DataService");

        // 从spring中获得Bean
        ProcessService processService = SpringContextHolder
                .getApplicationContext().getBean(ProcessService.class);

        // Replies with the process template id and version to use for the process DID pdid.
        String pdid = MFormContext.getParameter("pdid"); // 流程DID
        String ptid = ""; // 流程TID
        String version = ""; // 流程版本号

        try {
            // 获取流程执行服务接口
            MFExecutionService mfExecutionService = getMFExecutionService();

            // 根据流程DID查出所有的未同步流程,
            // 未同步流程 IS_TEMPLATE 字段为0,
            // package_tid 字段不以'c_'开头.
            String filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='"
                    + escapeSql(pdid)
                    + "' and (package_tid not in (select package_tid from wf_tmpl_package where SUBSTR(package_tid,0,2) = 'c_' ))) ";
            // Sorting newest first by PH_CREATED makes the first row the latest unsynchronized
            // template for this DID.
            String sortFilter = " ORDER BY PH_CREATED DESC ";
            List<PkgTemplateKeyInfoVO> processTmpls = processService
                    .queryPkgTemplates(filter, sortFilter, mfExecutionService);

            // When rows exist, ptid and version come from the first, newest one, and the counter j
            // stops the loop after that single pass. When there are none, a new process template
            // is created for pdid and its version is reported as 1.0.
            if (processTmpls != null && processTmpls.size() > 0) {
                int j = 0;
                for (PkgTemplateKeyInfoVO processTmpl : processTmpls) {
                    if (j == 1) {
                        break;
                    }
                    ptid = processTmpl.getPkgTid();
                    version = processTmpl.getVersion();

                    j++;
                }

            } else {
                ptid = processService.createProcessTmpl(pdid,
                        mfExecutionService, "");
                version = "1.0";
            }
            StringBuffer result = new StringBuffer();

            // Builds the reply by hand, e.g. {"ptid":"t1","version":"1.0"}.
            result.append("{\"ptid\":\"" + ptid + "\"");
            result.append(",\"version\":\"" + version + "\"}");

            PrintWriter out = response.getWriter();
            out.write(result.toString());
            out.close();
        } catch (Exception e) {

            e.printStackTrace();
            // Unlike the other handlers here, this one rethrows unchecked after printing, so a
            // failure propagates out of the action instead of leaving an empty reply.
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes in a fixed order: FlowSecurity rows first, then the synchronized flow and its
     * catalog node, then the template row itself. Only after that does it count the remaining
     * siblings under the template's parent. It replies true while siblings remain and zero when
     * none are left.
     */
    public void deleteTemplate() {
        //添加表单的处理服务接口
       FormInfoService formInfoService =SpringContextHolder.getApplicationContext().getBean(FormInfoService.class);
       //添加表单安全的处理服务接口
       FormSecScopeService formSecScopeService= SpringContextHolder.getApplicationContext().getBean(FormSecScopeService.class);

        String templateId = MFormContext.getParameter("templateId");
        // 同时删除流模板的审核要素
        String secHql = "delete from office.document.common.FlowSecurity where mBizId = '"
                + escapeSql(templateId) + "'";
        dataService.executeDelete(secHql, null);

        // 删除同步流程模板(流程cd)
        String getTemplateHql = "from office.document.common.DocTemplateBO where mBizId = '"
                + escapeSql(templateId) + "'";
        // The template row is read before it is deleted below, because the flow and catalog
        // lookups depend on its flowUuid.
        DataObject dataObject = (DataObject) dataService.queryObject(getTemplateHql, null);
        String flowUuid = dataObject.getString("flowUuid");
        String sql = ("select C_PARENT_UUID from mo_doc_template where C_UUID ='"
                + escapeSql(templateId) + "'");
        // Walks up two levels: parentId is the template's parent and newParentId the grandparent.
        // The flow's catalog node is searched under the grandparent with M_MID equal to flowUuid
        // and M_TYPE 17.
        String parentId = (String) dataService.querySqlValue(sql, null, null);
        String sql2 = ("select C_PARENT_UUID from mo_doc_template where C_UUID = '"
                + escapeSql(parentId) + "'");
        String newParentId = (String) dataService
                .querySqlValue(sql2, null, null);
        String sql3 = ("select M_UUID from mf_tmpl_catalog where M_MID = '"
                + escapeSql(flowUuid)
                + "' and  M_PARENT_UUID = '"
                + escapeSql(newParentId)
                + "' and M_TYPE = 17");
        String entityId = (String) dataService
                .querySqlValue(sql3, null, null);
        // Removes every package template sharing the flow's DID, then the catalog entry found
        // above.
        deleteSynFlow(entityId, flowUuid, getMFExecutionService());

        // 删除当前模板
        String hql = "delete from office.document.common.DocTemplateBO where mBizId = '"
                + escapeSql(templateId) + "'";
        dataService.executeDelete(hql.toString(), null);

        // 统计同级模板数量
        String hqlque = "select count(mBizId) from office.document.common.DocTemplateBO where parentId = '"
                + escapeSql(parentId) + "'";
        // Counted after the delete, so the removed template is not included. queryValue must
        // return a non-null value whose text parses as an integer.
        Integer count = Integer.parseInt(dataService.queryValue(hqlque, null)
                .toString());

        // 判断流程是否被删除,删除流程相应的安全范围
        String processId=MFormContext.getParameter("processId");
        // Scope cleanup runs only when a non-blank processId is sent, and covers every scope whose
        // items reference that process DID.
        if(processId!=null&&processId.trim().length()>0){
            String flowQuerySql="select a.M_UUID,a.M_FORM_UUID from mf_tmpl_form_se_scope a,mf_tmpl_form_se_scope_items b where a.M_UUID = b.M_SCOPE_UUID and b.M_PDID = '"
                +escapeSql(processId)+"'";
            List objects = dataService.querySqlList(flowQuerySql, null, null);
            SecFileInfo secFileInfo=null;
            if(objects != null && objects.size() > 0){
                Object[] value=null;
                for(int i=0;i<objects.size();i++){
                    // Each row holds the scope UUID at index 0 and the form UUID at index 1,
                    // matching the order of the select list.
                    value=(Object[]) objects.get(i);
                    if(value!=null && value.length>0){
                        String scopeUuid =value[0].toString();
                        String formUuid=value[1].toString();
                         secFileInfo=new SecFileInfo();
                         secFileInfo.setFormId(formUuid);
                        // The module path comes from the form UUID and is used both to republish
                        // the form's permissions and to delete the scope, after which the cached
                        // form is dropped.
                        String modulePath=FormPathContent.getInstance().getEntityFromPath(formUuid);
                         secFileInfo.setModulePath(modulePath);
                         secFileInfo.setScopeName(scopeUuid);

                        //删除绑定范围相应的表单权限
                        SecurityUtil.restPublish(formInfoService,formUuid,modulePath);
                        //删除安全范围数据
                        formSecScopeService.deleteSecScopeByUuid(secFileInfo);
                        //清除缓存中的表单
                        FormContainer.getInstance().removeForm(formUuid);
                    }
                }
            }
        }
        try {
            PrintWriter out = response.getWriter();
            if (count.intValue() != 0) {
                out.write("true");
            } else {
                out.write("zero");
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除同步流程模板
     */
    public void deleteSynFlow(String catalogId, String processDid,
            MFExecutionService service) {
        // All template versions of processDid are deleted through the execution service before the
        // catalog node is removed through the catalogDao service.
        service.getTemplateService().deletePkgTemplatesOfSameDID(processDid);
        CatalogDao catalogDao = (CatalogDao) MFormContext
                .getService("catalogDao");
        catalogDao.deleteCatalog(catalogId);
    }

    /**
     * Returns the execution service stored under the ExecutionService attribute of the current
     * session.
     */
    protected MFExecutionService getMFExecutionService() {
        return (MFExecutionService) SessionContextHolder.getSession()
                .getAttribute("ExecutionService");
    }

    /**
     * Prepares the h5CompositeModel view for the template given by mBizId. It exposes the
     * template's fields and the catalog entry of its form with type 14. It also exposes counts of
     * related Utilization, QuerySetInfo, child DocTemplateBO and StatisticsType records.
     */
    public String getInfo() {
        String uuid = "";
        DataObject obj = null;
        String name = "";
        String formMid = "";
        String formUuid = "";
        int type = 0;
        String parentUuid = "";
        // uuid 文档模板主键
        uuid = MFormContext.getParameter("mBizId");
        if (uuid != null && uuid.trim().length() > 0) {
            String curHql = "from office.document.common.DocTemplateBO where mBizId = '"
                    + escapeSql(uuid) + "'"; // 当前文档模板
            // If no template matches, obj is exposed as null and the form attributes keep their
            // empty-string defaults.
            obj = (DataObject) dataService.queryObject(curHql, null);
            if (obj != null) {
                Integer mobileform = obj.getInt("mobileform"); // h5类型
                String templateName = obj.getString("templateName"); // 模板名称
                String templateDesc = obj.getString("templateDesc"); // 模板描述
                // 模板表单UUID
                String formUuid2 = obj.getString("formUuid");
                MFormContext.setRequestAttribute("formUuid2", formUuid2);

                String hql = "from CatalogInfo where mid='"
                        + escapeSql(obj.getString("formUuid")) + "' and type=14";
                List list = dataService.queryList(hql, null);
                // Only the first matching catalog entry supplies the form name, uuid and mid.
                if (list.size() > 0) {
                    name = ((CatalogInfo) list.get(0)).getName();
                    formUuid = ((CatalogInfo) list.get(0)).getUuid();
                    formMid = ((CatalogInfo) list.get(0)).getMid();
                }

                MFormContext.setRequestAttribute("templateDesc", templateDesc);
                MFormContext.setRequestAttribute("templateName", templateName);
                MFormContext.setRequestAttribute("mobileform", mobileform);
            }
            MFormContext.setRequestAttribute("obj", obj);
        }

        // 应用sql大小
        String hqlUtilization = "from Utilization where catalogId = '" + escapeSql(uuid)
                + "'";
        // The four counts also run when mBizId is blank or missing; a null id is then compared as
        // the literal text 'null'.
        List utilList = dataService.queryList(hqlUtilization, null);
        // 查询解决方案大小
        String hqlquery = "from QuerySetInfo where catalogId = '" + escapeSql(uuid) + "'";
        List queryList = dataService.queryList(hqlquery, null);
        // 同步流程大小
        String hqlFlow = "from office.document.common.DocTemplateBO where parentId = '"
                + escapeSql(uuid) + "'";
        List flowList = dataService.queryList(hqlFlow, null);
        // 统计条件大小
        String hqlStatistic = "from StatisticsType where templateId = '"
                + escapeSql(uuid) + "'";
        List statisticList = dataService.queryList(hqlStatistic, null);

        // 统计条件个数
        MFormContext.setRequestAttribute("statisticSize", statisticList.size());
        // 应用sql个数
        MFormContext.setRequestAttribute("utilSize", utilList.size());
        // 解决方案个数
        MFormContext.setRequestAttribute("querySize", queryList.size());
        // 同步流程个数
        MFormContext.setRequestAttribute("flowSize", flowList.size());

        MFormContext.setRequestAttribute("uuid", uuid);
        MFormContext.setRequestAttribute("formName", name);
        MFormContext.setRequestAttribute("formMid", formMid);
        MFormContext.setRequestAttribute("formInfoUuid", formUuid);

        return "h5CompositeModel";
    }


    /**
     * Checks whether a mobile variant of a form exists by appending _mobile to formId, so form1
     * becomes form1_mobile. It replies with JSON: either flag false alone, or flag true with the
     * variant's node id, its catalog data when found, and the highest version under that node.
     */
    public void isSaveMobile() {
        String formId = MFormContext.getParameter("formId");
        // 后缀
        String mobileFormUuid = formId + "_mobile";

        String countSql = "select M_NODE_UUID from mf_tmpl_form where M_ID = '"
                + escapeSql(mobileFormUuid) + "'";
        Object object = dataService.querySqlValue(countSql, null, null);
        Map map = new HashMap();
        String flag = "";
        if (object != null && object.toString().trim().length() > 0) {
            String nodeId = object.toString();
            flag = "true";
            map.put("nodeId", nodeId);

            String queryMobile = "select M_UUID,M_TYPE,M_PARENT_UUID from mf_tmpl_catalog where M_MID = '"
                    + escapeSql(mobileFormUuid) + "' and M_TYPE = 14";
            Object[] querySqlValue = (Object[]) dataService.querySqlValue(
                    queryMobile, null, null);
            // querySqlValue returns one row as an array here; a null result skips the mobile
            // catalog fields.
            String uuid = querySqlValue == null ? null : querySqlValue[0].toString();
            if (uuid != null && uuid.trim().length() > 0) {
                Integer type = Integer.parseInt(querySqlValue[1].toString());
                String parentUuid = querySqlValue[2].toString();
                map.put("mobile_uuid", uuid);
                map.put("mobile_mid", mobileFormUuid);
                map.put("mobile_type", type);
                map.put("mobile_parentUuid", parentUuid);
            }
            String sqlForm = "SELECT MAX(M_VERSION) from mf_tmpl_form where M_NODE_UUID = '"
                    + escapeSql(nodeId) + "'";
            Integer version = 0;
            // The MAX query runs twice, once to test for null and once to read the value; a null
            // MAX, as with no form rows, leaves version at 0.
            if (dataService.querySqlValue(sqlForm, null, null) != null) {
                version = Integer.parseInt(dataService.querySqlValue(sqlForm,
                        null, null).toString());
            }

            map.put("version", version);
        } else {
            flag = "false";
        }
        map.put("flag", flag);
        // A found form gives e.g.
        // {"flag":"true","nodeId":"n1","version":3,"mobile_uuid":"u1",...}.
        JSONObject jsonObject = JSONObject.fromObject(map);
        try {
            PrintWriter out = response.getWriter();
            out.write(jsonObject.toString());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the form's catalog node with type 14 by formId and sets the highest saved version
     * under that node as the version request attribute. With no catalog node, version is left
     * unset and the formDesigner view is still returned.
     */
    public String toFormDesigner() {
        String formId = MFormContext.getParameter("formId");
        DataService dataService = (DataService) MFormContext
                .getService("DataService");
        String queryMobile = "select M_UUID,M_TYPE,M_PARENT_UUID from mf_tmpl_catalog where M_MID = '"
                + escapeSql(formId) + "' and M_TYPE = 14";
        Object[] querySqlValue = (Object[]) dataService.querySqlValue(
                queryMobile, null, null);
        String uuid = querySqlValue == null ? null : querySqlValue[0].toString();
        if (uuid != null && uuid.trim().length() > 0) {
            // The catalog M_UUID is used as the M_NODE_UUID of the form versions.
            String sqlForm = "SELECT MAX(M_VERSION) from mf_tmpl_form where M_NODE_UUID = '"
                    + escapeSql(uuid) + "'";
            Integer version = 0;
            if (dataService.querySqlValue(sqlForm, null, null) != null) {
                version = Integer.parseInt(dataService.querySqlValue(sqlForm,
                        null, null).toString());
            }
            request.setAttribute("version", version);
        }
        return "formDesigner";
    }
}
