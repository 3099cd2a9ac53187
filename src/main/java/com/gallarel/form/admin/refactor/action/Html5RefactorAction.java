/*
 * Serves the page-based rename and migrate operations on catalog components. Each method builds or
 * loads CatalogInfo nodes, uses CatalogService for lookups and duplicate checks, and hands the
 * change itself to RefactorService. It then sets request attributes and returns a result name that
 * picks the next page. Type 16 is handled apart throughout: it carries an entity path in subItems
 * and is found by full path rather than by id. Prototype scope means a new instance per bean
 * lookup, so the setter-filled fields are not shared between lookups.
 */
package com.gallarel.form.admin.refactor.action;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.refactor.service.RefactorService;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class Html5RefactorAction extends BaseAction {
    //重命名标识Action
    private String srcCompId;
    private String srcEntityPath;
    //迁移操作Action
    private String targetModuleUuid;
    private Integer cType;
    private String newCompId;
    //租户id
    private String tenantId=CommonUtil.getCurTenantId();
    private String uuid;
    @Resource
    CatalogService catalogService;
    @Resource
    RefactorService refactorService;
    //初始化页面
    public String loadCallbackPage(){
        // Shows the update message only when isUpdated is exactly "true"; a missing or other value
        // yields an empty message, so the page always receives the attribute.
        String isUpdated=request.getParameter("isUpdated");
        String msg="";
        if("true".equals(isUpdated)){
            msg="编码修改成功!";
        }
        request.setAttribute("message", msg);
        msg="";
        return "success";
    }
    /**
     * Prepares the rename form from setter-filled fields; cType must be set, because intValue on
     * null throws NullPointerException. The blank newCompId attribute leaves the input empty on
     * first display.
     */
    public String loadRenamePage(){
        CatalogInfo catalogNode=new CatalogInfo();
        catalogNode.setUuid(uuid);
        catalogNode.setType(cType);
        catalogNode.setMid(srcCompId);
        if(16==cType.intValue()){
           catalogNode.setSubItems(srcEntityPath); 
        }
        request.setAttribute("newCompId", "");
        request.setAttribute("catalogNode", catalogNode);
        return "loadRenamePage";
    }
    /**
     * Renames to newCompId unless the catalog service reports that id as a duplicate, in which
     * case the form is shown again instead.
     */
    public String reNameComponentId(){
        boolean isRepeat=false;
        try{
            CatalogInfo catalogNode=new CatalogInfo();
            catalogNode.setUuid(uuid);
            catalogNode.setType(cType);
            catalogNode.setMid(newCompId);
            catalogNode.setTenantId(tenantId);
            if(16==cType.intValue()){
                catalogNode.setSubItems(srcEntityPath); 
             }
            // The parent uuid comes from the stored record rather than the request, and is put on
            // the node before the duplicate check runs.
            CatalogInfo catalogInfo=catalogService.getCatalogByUuid(uuid);
            String parentUuid=catalogInfo.getParentUuid();
            catalogNode.setParentUuid(parentUuid);
            isRepeat=catalogService.validateIdIsRepeat(catalogNode);
            if(isRepeat){
                // The node goes back to the old id so the form shows the current id, while
                // newCompId echoes the rejected entry.
                catalogNode.setMid(srcCompId);
                request.setAttribute("idEchoMessage", "编码重复!");
                request.setAttribute("newCompId", newCompId);
                request.setAttribute("catalogNode", catalogNode);
                return "loadRenamePage";
            }
        refactorService.renameComponentId(catalogNode, srcCompId);
        request.setAttribute("msg", "true");
        request.setAttribute("refreshParent", "true");
        return "renamePage_blank";
        }catch(Exception e){
            e.printStackTrace();
            request.setAttribute("exception", e);
            return "error";
        }
    }
    /**
     * Reads srcEntityPath, srcCompId, cType and targetModuleUuid straight from the request. The
     * local tenantId and srcEntityPath shadow the fields, and cType keeps its earlier value when
     * the parameter is blank.
     */
    public String migrateComponent(){
        boolean isMigrate=false;
        String newCompPath=null;
        String tenantId=CommonUtil.getCurTenantId();
        String srcEntityPath=request.getParameter("srcEntityPath");
        System.out.println(srcEntityPath);
        srcCompId=request.getParameter("srcCompId");
        String cTypeStr=request.getParameter("cType");
        try{
            if(cTypeStr!=null&&cTypeStr.trim().length()>0){
                cType=Integer.parseInt(cTypeStr);
            }
            targetModuleUuid=request.getParameter("targetModuleUuid");
            CatalogInfo srcComp=null;
            // Type 16 is found by its full entity path; every other type is found by id, type and
            // tenant.
            if(16==cType.intValue()){
                srcComp=catalogService.getEntityNodeByFullPath(srcEntityPath, tenantId);
            }else{
                srcComp=catalogService.getComponentByDid(srcCompId, cType, tenantId);
            }
            // Moving a node into the module that already holds it ends early with "same" and the
            // tree view; a null parent uuid would throw here and be reported as an exception.
            String parentUuid=srcComp.getParentUuid();
            //自己迁移自己
            if(parentUuid.equals(targetModuleUuid)){
                request.setAttribute("isMigrate", "same");
                return "backCommonTree";
            }
            // Only type 16 gets a new full path, built from the target module and the id; other
            // types pass null.
            if(16==cType.intValue()){
                //生成新节点的全路径——cid.cid...
                newCompPath=catalogService.getNodeFullPath(targetModuleUuid, srcCompId);
            }
            //调用服务层方法操作
            isMigrate=refactorService.migrateComponent(srcComp, targetModuleUuid, newCompPath,srcEntityPath);
            // A false result from the service and a thrown exception both end on the blank page
            // with isMigrate set to "exception". Success instead sets toNewNode and refreshParent
            // on that same page.
            if(!isMigrate){
                request.setAttribute("isMigrate", "exception");
                return "renamePage_blank";
            }
            request.setAttribute("toNewNode",targetModuleUuid);
            request.setAttribute("refreshParent", "true");
        }catch(Exception e){
            e.printStackTrace();
            request.setAttribute("isMigrate", "exception");
        }
        return "renamePage_blank";
    }
    /**
     * Chooses the message by the type parameter: 14, 16 and 17 have their own text, and any other
     * or missing value keeps the general one.
     */
    public String migrateSuccess(){
        String message="迁移操作成功!";
        String compType=request.getParameter("type");
        if(Integer.toString(14).equals(compType)){
            message="迁移表单成功!";
        }else if(Integer.toString(16).equals(compType)){
            message="迁移业务对象成功!";
        }else if(Integer.toString(17).equals(compType)){
            message="迁移流程成功!";
        }
        request.setAttribute("message", message);
        return "success";
    }
    /**
     * Plain accessors for the request-bound fields and the injected services.
     */
    public String getSrcCompId() {
        return srcCompId;
    }
    public void setSrcCompId(String srcCompId) {
        this.srcCompId = srcCompId;
    }
    public String getTargetModuleUuid() {
        return targetModuleUuid;
    }
    public void setTargetModuleUuid(String targetModuleUuid) {
        this.targetModuleUuid = targetModuleUuid;
    }
    public Integer getCType() {
        return cType;
    }
    public void setCType(Integer type) {
        cType = type;
    }
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public CatalogService getCatalogService() {
        return catalogService;
    }
    public void setCatalogService(CatalogService catalogService) {
        this.catalogService = catalogService;
    }
    public RefactorService getRefactorService() {
        return refactorService;
    }
    public void setRefactorService(RefactorService refactorService) {
        this.refactorService = refactorService;
    }
    public String getNewCompId() {
        return newCompId;
    }
    public void setNewCompId(String newCompId) {
        this.newCompId = newCompId;
    }
    
    public String getSrcEntityPath() {
        return srcEntityPath;
    }
    public void setSrcEntityPath(String srcEntityPath) {
        this.srcEntityPath = srcEntityPath;
    }
}
