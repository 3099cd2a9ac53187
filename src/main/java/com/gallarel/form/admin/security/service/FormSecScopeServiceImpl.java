/*
 * Manages a form's security scopes, each with member items and per-component grants, by sending
 * every operation to either a DB-backed or a file-backed DAO. The choice is made on each call from
 * CommonUtil.getCurPhase(): phase 2 uses the file DAOs, and any other value uses the DB DAOs.
 * Outside phase 2, getSecScopeListByFid and saveSecScopeBasic also take a storeType, and storeType
 * 2 makes them read and write the form's "_sec.xml" document directly through FormSecurityHelper.
 * In file storage a scope's name serves as its id, while DB storage keys on a uuid.
 * copySecurityScope ties the other methods together: it picks the copy's name, saves the scope,
 * and then copies its members and grants onto it.
 */
package com.gallarel.form.admin.security.service;

import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.common.utils.FormSecurityHelper;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.security.foundation.FormSecScopeDao;
import com.gallarel.form.admin.security.foundation.FormSecScopeItemDao;
import com.gallarel.form.admin.security.foundation.FormSecurityDao;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.form.admin.security.model.info.SecFileInfo;
import com.gallarel.servlet.FormPathContent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 作用范围实现类
 */
@Service
@Transactional
public class FormSecScopeServiceImpl implements FormSecScopeService {
    /**
     * DB and file implementations of each DAO are injected side by side, and each method picks one
     * of the pair per call from the current phase.
     */
    @Resource(name = "formSecScopeDaoDB")
    FormSecScopeDao formSecScopeDaoDB;

    @Resource(name = "formSecScopeDaoFile")
    FormSecScopeDao formSecScopeDaoFile;

    @Resource(name = "formSecScopeItemDaoDB")
    FormSecScopeItemDao formSecScopeItemDaoDB;

    @Resource(name = "formSecScopeItemDaoFile")
    FormSecScopeItemDao formSecScopeItemDaoFile;

    @Resource(name = "formSecurityDaoDB")
    FormSecurityDao formSecurityDaoDB;

    @Resource(name = "formSecurityDaoFile")
    FormSecurityDao formSecurityDaoFile;

    /**
     * Used only to read a form's file location, so that forms loaded from the class path can be
     * recognised.
     */
    @Resource(name = "formInfoService")
    FormInfoService formInfoService;

    /**
     * This instance serves getDocument and getSecurityScopeList; the other FormSecurityHelper
     * calls here are static.
     */
    private FormSecurityHelper formSecurityHelper = new FormSecurityHelper();

    /**
     * 
     * 根据作用范围集合及候选作用范围名称，来获取最终要复制的作用范围名称
     * 
     * @param initCopyName
     *            作用范围候选名称
     * @param scopeList
     *            作用范围集合
     * @return 最终的更新名称
     */
    public String getCopiedScopeName(String initCopyName,
            List<FormSecurityScope> scopeList) {
        // Returns initCopyName unchanged when no scope has that name. On a match it derives the
        // next candidate and recurses until a free name is found. Example: with scopes "A", "A复制"
        // and "A复制1", the candidate "A复制" becomes "A复制1", which also matches and becomes "A复制2",
        // which is returned.
        String preScopeName = null;
        String copiedScopeName = null;
        for (FormSecurityScope fss : scopeList) {
            preScopeName = fss.getName();
            if (initCopyName.equals(preScopeName)) { // 相等
                if (initCopyName.endsWith("复制")) {
                    // An int appended to a String is concatenated, so "X复制" becomes "X复制1".
                    copiedScopeName = initCopyName + 1;
                } else {
                    // Only the last character is treated as the counter: "X复制9" becomes "X复制10",
                    // and "X复制10" becomes "X复制11" because only its trailing "0" is incremented. A
                    // last character that is not a digit makes Integer.parseInt throw
                    // NumberFormatException.
                    String intStr = initCopyName.substring(
                            initCopyName.length() - 1, initCopyName.length());
                    int intValue = Integer.parseInt(intStr);
                    intValue++;
                    copiedScopeName = initCopyName.substring(0,
                            initCopyName.length() - 1)
                            + intValue;
                }
                // The recursive result replaces initCopyName, so the loop's remaining iterations
                // compare against the new candidate. The recursive pass itself covers the whole
                // list, including entries already passed.
                initCopyName = getCopiedScopeName(copiedScopeName, scopeList);
            }
        }
        return initCopyName;
    }

    /**
     * 
     * 复制作用范围
     * 
     * @param formSecurityScope
     *            当前作用范围
     * @param secFileInfo
     *            信息
     * @param storeType
     *            存储数据， 1---DB 2---File
     * @return 返回复制后的作用范围（已经保存）
     */
    @Override
    public FormSecurityScope copySecurityScope(
            FormSecurityScope formSecurityScope, SecFileInfo secFileInfo,
            Integer storeType) {
        // In the file phase names act as ids, so the copy is written under a new name and every
        // member and grant is re-keyed to that name.
        if (2 == CommonUtil.getCurPhase()) {
            String scopeName = formSecurityScope.getName();
            String defaultCopeName = scopeName + "复制";
            // 根据表单ID，获取此表单已有的角色范围集合
            List<FormSecurityScope> scopeList = getSecScopeListByFid(
                    secFileInfo, storeType);
            // The name is checked against existing scopes only when the form has more than one
            // scope; with a single scope the candidate "<name>复制" is used as is.
            if (scopeList != null && scopeList.size() > 1) {
                defaultCopeName = getCopiedScopeName(defaultCopeName, scopeList);
            }
            // The source scope is re-read and then turned into the copy: it is renamed here, and
            // its uuid is set to the new name just before it is returned.
            FormSecurityScope preFss = getSecScopeByUuid(formSecurityScope,
                    secFileInfo);
            // 重置当前权限作用范围的名称
            preFss.setName(defaultCopeName);
            // copySecFileInfo addresses the copy for the saves below, while secFileInfo still
            // addresses the source scope for the reads.
            SecFileInfo copySecFileInfo = new SecFileInfo();
            copySecFileInfo.setScopeName(defaultCopeName);
            copySecFileInfo.setFormId(secFileInfo.getFormId());
            copySecFileInfo.setModulePath(secFileInfo.getModulePath());
            // The scope is saved before its members and grants are written under its name.
            saveSecScopeBasic(preFss, copySecFileInfo, storeType);
            // 设置权限作用范围成员
            List scopeItems = formSecScopeItemDaoFile
                    .getScopeItemsBySUuid(secFileInfo);
            // Each source member returned by the DAO is re-pointed at the new name and then added
            // under the copy.
            if (scopeItems != null && scopeItems.size() > 0) {
                FormSecurityScopeItem fssi = null;
                for (int i = 0; i < scopeItems.size(); i++) {
                    fssi = (FormSecurityScopeItem) scopeItems.get(i);
                    fssi.setScopeUuid(defaultCopeName);
                    // 保存权限作用范围成员
                    formSecScopeItemDaoFile.add(fssi, copySecFileInfo);
                }
            }
            // 设置权限授予
            List<FormSecurity> formSecList = formSecurityDaoFile
                    .getFormSecurityByScopeUuid(secFileInfo);
            // All grants are re-keyed first and then saved in a single call.
            if (formSecList != null && formSecList.size() > 0) {
                for (FormSecurity fs : formSecList) {
                    fs.setScopeUuid(defaultCopeName);
                }
                formSecurityDaoFile.saveFormSecList2File(formSecList,
                        copySecFileInfo);
            }
            preFss.setUuid(defaultCopeName);
            return preFss;
        } else {
            // In the DB phase the copy is a new scope named after the source plus "复制", with no
            // check against existing names in this branch. Its members and grants are cloned field
            // by field onto new objects, and the source objects are not modified.
            String preUuid = formSecurityScope.getUuid();// 查询条件，老的权限作用范围id，即将被复制的权限作用范围
            FormSecurityScope preFss = formSecScopeDaoDB.getSecurityScope(
                    formSecurityScope, secFileInfo);
            String preFormUuid = preFss.getFormUuid();// 表单id
            FormSecurityScope targetFss = new FormSecurityScope();
            targetFss.setName(preFss.getName() + "复制");
            targetFss.setFormUuid(preFss.getFormUuid());
            targetFss.setDesc(preFss.getDesc());
            // The copy is saved first, because its uuid is read only after the save, and every
            // cloned member and grant points at that uuid.
            formSecScopeDaoDB.save(targetFss, null);
            String targetUuid = targetFss.getUuid();// 获取复制出来的权限作用范围id
            SecFileInfo querySecInfo = new SecFileInfo();
            // The DB DAOs receive the source scope's uuid in SecFileInfo's scopeName field.
            querySecInfo.setScopeName(preUuid);
            List securityItems = formSecScopeItemDaoDB
                    .getScopeItemsBySUuid(querySecInfo);
            if (securityItems != null && securityItems.size() > 0) {
                FormSecurityScopeItem preScopeItem = null;
                FormSecurityScopeItem targetScopeItem = null;
                for (int i = 0; i < securityItems.size(); i++) {
                    preScopeItem = (FormSecurityScopeItem) securityItems.get(i);
                    // Only the fields for the member's type are copied: 1 userId/userName, 2
                    // depId/depName, 3 roleId/roleName, 4 both the role and dep fields, 5
                    // pdId/pdName and adId/adName. Any other type carries over just the scope uuid
                    // and the type.
                    int itemType = preScopeItem.getType();
                    targetScopeItem = new FormSecurityScopeItem();
                    targetScopeItem.setScopeUuid(targetUuid);
                    targetScopeItem.setType(itemType);
                    if (1 == itemType) {
                        targetScopeItem.setUserId(preScopeItem.getUserId());
                        targetScopeItem.setUserName(preScopeItem.getUserName());
                    } else if (3 == itemType) {
                        targetScopeItem.setRoleId(preScopeItem.getRoleId());
                        targetScopeItem.setRoleName(preScopeItem.getRoleName());
                    } else if (2 == itemType) {
                        targetScopeItem.setDepId(preScopeItem.getDepId());
                        targetScopeItem.setDepName(preScopeItem.getDepName());
                    } else if (4 == itemType) {
                        targetScopeItem.setRoleId(preScopeItem.getRoleId());
                        targetScopeItem.setRoleName(preScopeItem.getRoleName());
                        targetScopeItem.setDepId(preScopeItem.getDepId());
                        targetScopeItem.setDepName(preScopeItem.getDepName());
                    } else if (5 == itemType) {
                        targetScopeItem.setPdId(preScopeItem.getPdId());
                        targetScopeItem.setPdName(preScopeItem.getPdName());
                        targetScopeItem.setAdId(preScopeItem.getAdId());
                        targetScopeItem.setAdName(preScopeItem.getAdName());

                    }
                    formSecScopeItemDaoDB.add(targetScopeItem, null);
                }
            }
            // formSecurityDaoDB 为保存权限授予的dao
            List<FormSecurity> empowerList = formSecurityDaoDB
                    .getFormSecurityByScopeUuid(querySecInfo);
            if (empowerList != null && empowerList.size() > 0) {
                FormSecurity targetFs = null;
                for (FormSecurity tempFs : empowerList) {
                    // Each grant is cloned with the source form uuid and the copy's uuid, and its
                    // display, edit, bus-oper and required flags are copied unchanged.
                    targetFs = new FormSecurity();
                    targetFs.setFormUuid(preFormUuid);
                    targetFs.setScopeUuid(targetUuid);
                    targetFs.setComponentId(tempFs.getComponentId());
                    targetFs.setIsDisplay(tempFs.getIsDisplay());
                    targetFs.setIsEdit(tempFs.getIsEdit());
                    targetFs.setIsBusOper(tempFs.getIsBusOper());
                    targetFs.setIsRequired(tempFs.getIsRequired());
                    formSecurityDaoDB.save(targetFs);
                }
                return targetFss;
            }
            // The saved copy is returned whether or not the source had any grants.
            return targetFss;
        }
    }

    /**
     * 校验作用范围是否重复
     * 
     * @param formSecurityScope
     *            作用范围
     * @param modulePath
     *            文件路径
     * @return 非重复为true
     */
    @Override
    public boolean validateScopeName(FormSecurityScope formSecurityScope,
            String modulePath) {
        int count = 0;
        boolean isUpdate = false;
        String uuid = formSecurityScope.getUuid();
        // A non-blank uuid marks an existing scope being edited, and this is passed to the DAO's
        // count as isUpdate; a null or whitespace-only uuid means a new scope.
        if (uuid != null && uuid.trim().length() != 0) {
            isUpdate = true;
        } else {
            isUpdate = false;
        }

        // The file DAO counts same-named scopes within modulePath, while the DB DAO is given no
        // path.
        if (2 == CommonUtil.getCurPhase()) {
            count = formSecScopeDaoFile.getSeScopeNumsByName(formSecurityScope,
                    modulePath, isUpdate);
        } else {
            count = formSecScopeDaoDB.getSeScopeNumsByName(formSecurityScope,
                    null, isUpdate);
        }

        // Any match makes the name invalid; zero matches returns true.
        if (count > 0) {
            return false;
        }

        return true;
    }

    /**
     * 更新作用范围
     * 
     * @param formSecurityScope
     *            作用范围
     * @param modulePath
     *            文件路径
     */
    @Override
    public void updateSecScope(FormSecurityScope formSecurityScope,
            String modulePath) {
        int curPhase = CommonUtil.getCurPhase();
        // Both branches pass the same arguments, and only the phase decides which DAO applies the
        // update.
        if (curPhase == 2) {
            formSecScopeDaoFile.update(formSecurityScope, modulePath);
        } else {
            formSecScopeDaoDB.update(formSecurityScope, modulePath);
        }
    }

    /**
     * 删除作用范围
     * 
     * @param secFileInfo
     *            信息（作用范围 uuid 取自 scopeName）
     */
    @Override
    public void deleteSecScopeByUuid(SecFileInfo secFileInfo) {
        String uuid = secFileInfo.getScopeName();
        int curPhase = CommonUtil.getCurPhase();
        // In the file phase only the scope DAO's delete is called. In the DB phase the scope's
        // member items and grants are also deleted by the same uuid.
        if (curPhase == 2) {
            formSecScopeDaoFile.delete(secFileInfo);
        } else {
            formSecScopeDaoDB.delete(secFileInfo);
            formSecScopeItemDaoDB.deleteByScopeUuid(uuid);
            formSecurityDaoDB.deleteByScopeUuid(uuid);
        }
    }

    /**
     * 根据表单ID，获取此表单的作用范围集合
     * 
     * @param secFileInfo
     *            信息（含表单ID）
     * @param storeType
     *            存储数据， 1---DB 2---File
     * @return 作用范围集合
     */
    @Override
    public List<FormSecurityScope> getSecScopeListByFid(
            SecFileInfo secFileInfo, Integer storeType) {
        // Stays null, and is returned as null, when the _sec.xml file is created during this call
        // or its creation fails. copySecurityScope checks for null before using the list.
        List<FormSecurityScope> scopes = null;
        int curPhase = CommonUtil.getCurPhase();
        if (curPhase == 2) {
            scopes = formSecScopeDaoFile.getSecScopeListByFid(secFileInfo);
        } else if (Integer.valueOf(2).equals(storeType)) {
            // A form loaded from the class path (location "classpath:src/<path>", as MFormExecutionImpl
            // loads it) has no _sec.xml of its own: no scopes, as its run-time page finds none.
            String location = formInfoService.getFormInfoByUuid(secFileInfo.getFormId()).getFileLocation();
            // An empty list is returned here rather than null.
            if (location != null && location.startsWith("classpath:")) {
                return new ArrayList<FormSecurityScope>();
            }
            // Without a module path, the form's entity path is looked up from its form id.
            String entity = secFileInfo.getModulePath();
            if (entity == null || "".equals(entity)) { // 获取path
                FormPathContent formPathContent = FormPathContent.getInstance();
                entity = formPathContent
                        .getEntityFromPath(secFileInfo.getFormId());
            }
            String formUuid = secFileInfo.getFormId();
            String entityToUrl = FormPathContent.entityToUrl(entity, 1); // 表单路径
            // theUrl is the parent directory of the form path. The path must contain a '/', or
            // substring(0, -1) throws StringIndexOutOfBoundsException.
            int lastSlash = entityToUrl.lastIndexOf("/");
            String theUrl = entityToUrl.substring(0, lastSlash);
            File urlFile = new File(theUrl);
            // The directory is created first so that the _sec.xml file can be created inside it.
            if (!urlFile.exists()) {
                urlFile.mkdirs();
            }
            File thefile = new File(entityToUrl + "_sec.xml");
            // A missing file is created and initialised for the form, but no scopes are read from
            // it in this call.
            if (!thefile.exists()) {
                try {
                    thefile.createNewFile();
                    FormSecurityHelper.initSecurityDocument(formUuid,
                            entityToUrl + "_sec.xml");
                } catch (IOException e) {
                    // The IOException is only printed, and the method goes on to return null.
                    e.printStackTrace();
                }
            } else {
                Document docuemnt = formSecurityHelper
                        .getDocument(entityToUrl + "_sec.xml");
                // An existing file is parsed, and its scope elements are turned into the returned
                // list.
                scopes = formSecurityHelper.getSecurityScopeList(docuemnt);
            }
        } else {
            scopes = formSecScopeDaoDB.getSecScopeListByFid(secFileInfo);
        }
        return scopes;
    }

    /**
     * 
     * 保存作用范围基础数据
     * 
     * @param fss
     *            作用范围实体
     * @param secFileInfo
     *            信息
     */
    @Override
    public String saveSecScopeBasic(FormSecurityScope fss,
            SecFileInfo secFileInfo, Integer storeType) {
        // Returns the key the scope is stored under: its name for file storage (phase 2 or
        // storeType 2), or its uuid for the DB.
        String scopeUuid = null;
        int curPhase = CommonUtil.getCurPhase();
        if (curPhase == 2) {
            formSecScopeDaoFile.save(fss, secFileInfo);
            scopeUuid = fss.getName();
        } else if (Integer.valueOf(2).equals(storeType)) {
            String modulePath = secFileInfo.getModulePath();
            if (modulePath == null || "".equals(modulePath)) { // 获取path
                modulePath = FormPathContent.getInstance()
                        .getEntityFromPath(secFileInfo.getFormId());
            }
            String entityToUrl = FormPathContent.entityToUrl(modulePath, 1); // 表单路径
            Document document = null;
            // The whole _sec.xml is read, modified and rewritten: the document is loaded, the
            // scope is added to it, and the document is written back to the same path.
            document = formSecurityHelper.getDocument(entityToUrl + "_sec.xml");
            FormSecurityHelper.addSecurityScope(fss, document);
            FormSecurityHelper.writeToFile(document, entityToUrl + "_sec.xml");
            scopeUuid = fss.getName();
        } else {
            formSecScopeDaoDB.save(fss, secFileInfo);
            // The uuid is read after the save, so any uuid the DB DAO sets on fss during the save
            // is what gets returned.
            scopeUuid = fss.getUuid();
        }
        return scopeUuid;
    }

    /**
     * 根据作用范围名称，获取权限作用范围
     * 
     * @param fss
     *            要查询的权限作用范围
     * @param secFileInfo
     *            信息
     * @return 权限作用范围
     */
    @Override
    public FormSecurityScope getSecScopeByUuid(FormSecurityScope fss,
            SecFileInfo secFileInfo) {
        FormSecurityScope fsc = null;
        int curPhase = CommonUtil.getCurPhase();
        // Only the phase decides which DAO looks up the scope; unlike the list and save methods,
        // no storeType is considered here.
        if (curPhase == 2) {
            fsc = formSecScopeDaoFile.getSecurityScope(fss, secFileInfo);
        } else {
            fsc = formSecScopeDaoDB.getSecurityScope(fss, secFileInfo);
        }
        return fsc;
    }

    public FormSecScopeDao getFormSecScopeDaoDB() {
        return formSecScopeDaoDB;
    }

    /**
     * Replaces the injected DB scope DAO; no such accessors exist for the other DAOs.
     */
    public void setFormSecScopeDaoDB(FormSecScopeDao formSecScopeDaoDB) {
        this.formSecScopeDaoDB = formSecScopeDaoDB;
    }
}
