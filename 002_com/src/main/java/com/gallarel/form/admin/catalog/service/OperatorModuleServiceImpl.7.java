package com.gallarel.form.admin.catalog.service;

import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.api.MFormContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

    /**
     * Syncs type 14 catalog rows under a module with the form elements of the module XML and
     * returns the rows it updated or created. Old rows of other types are ignored here, and rows
     * with no matching element are left untouched.
     */
    private List<CatalogInfo> updateSubCatalogFormNodes(Document document,
            List<CatalogInfo> oldCatalogSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> formElements = document.selectNodes("//module/forms/form");
        Map<String, CatalogInfo> catalogForms = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogFormInfo : oldCatalogSubNodes) {
            if (catalogFormInfo.getType() == 14) {
                // Old rows are keyed by mid. If two old rows share a mid, the later one in the
                // list wins.
                catalogForms.put(catalogFormInfo.getMid(), catalogFormInfo);
            }
        }
        Map<String, Element> formMap = new HashMap<String, Element>();
        for (Element form : formElements) {
            // dom4j attribute() returns null when the attribute is absent, so every attribute read
            // here without a null check requires that attribute on each element.
            String catalogFormUuid = form.attribute("uuid").getStringValue();
            // Elements are deduplicated by uuid and the first occurrence wins. Iterating a HashMap
            // later means the rows are processed, and returned, in no fixed order, not in document
            // order.
            if (!formMap.keySet().contains(catalogFormUuid)) {
                formMap.put(catalogFormUuid, form);
            }
        }
        List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();
        Iterator it = formMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element formElement = formMap.get(key);
            String name = formElement.attribute("name").getStringValue();
            String index = formElement.attribute("index").getStringValue();
            String comType = formElement.attribute("comType").getStringValue();
            String tenantId = formElement.attribute("tenantId").getStringValue();
            String isPublic = formElement.attribute("isPublic").getStringValue();
            String type = formElement.attribute("type").getStringValue();
            String phase = formElement.attribute("phase").getStringValue();
            String createdUser = formElement.attribute("createdUser").getStringValue();
            String mid = formElement.attribute("mid").getStringValue();
            String parentUuid = formElement.attribute("parentUuid").getStringValue();
            // Matching to an existing row uses mid while deduplication uses uuid. Two elements
            // with different uuids but the same mid both write to the same row, and the last one
            // processed wins.
            CatalogInfo catalogFormInfo = catalogForms.get(mid);
            // When a new module node is given, its uuid replaces the parentUuid from the XML, so
            // every row is reattached under that node.
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }

            if (catalogFormInfo != null) {
                catalogFormInfo.setName(name);
                // Integer.valueOf throws NumberFormatException for an empty or non-numeric
                // attribute, which aborts the import.
                catalogFormInfo.setIndex(Integer.valueOf(index));
                catalogFormInfo.setComType(comType);
                catalogFormInfo.setTenantId(tenantId);
                catalogFormInfo.setIsPublic(Integer.valueOf(isPublic));
                catalogFormInfo.setType(Integer.valueOf(type));
                catalogFormInfo.setPhase(Integer.valueOf(phase));
                // The created date is reset to the current time even for an existing row, so it
                // reflects the last import, not the first creation.
                catalogFormInfo.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogFormInfo.setCreatedUser(createdUser);

                catalogFormInfo.setMid(mid);
                catalogFormInfo.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogFormInfo);
                // Updates are flushed one row at a time, while new rows are only saved and reach
                // the database at the next flush or at commit.
                getModuleDao().getSession().flush();
                catalogFormList.add(catalogFormInfo);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogFormList.add(catalog);
            }
        }
        return catalogFormList;
    }

    /**
     * Same sync as for forms but for type 15 logic rows. A missing tenantId is tolerated and
     * defaults to "root".
     */
    private List<CatalogInfo>
            updateSubCatalogLogicNodes(Document moduleDoc, List<CatalogInfo> oldModuleSubNodes,
                    CatalogInfo newCatalogModuleNode) {
        List<Element> logicElements = moduleDoc.selectNodes("//module/logics/logic");
        Map<String, CatalogInfo> catalogLogics = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogLogicInfo : oldModuleSubNodes) {
            if (catalogLogicInfo.getType() == 15) {
                catalogLogics.put(catalogLogicInfo.getMid(), catalogLogicInfo);
            }
        }
        Map<String, Element> logicMap = new HashMap<String, Element>();
        for (Element form : logicElements) {
            String catalogLogicUuid = form.attribute("uuid").getStringValue();
            if (!logicMap.keySet().contains(catalogLogicUuid)) {
                logicMap.put(catalogLogicUuid, form);
            }
        }
        List<CatalogInfo> catalogLogicList = new ArrayList<CatalogInfo>();
        Iterator it = logicMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element formElement = logicMap.get(key);
            String name = formElement.attribute("name").getStringValue();
            String index = formElement.attribute("index").getStringValue();
            String comType = formElement.attribute("comType").getStringValue();
            String tenantId = null;
            if (formElement.attribute("tenantId") != null) {
                tenantId = formElement.attribute("tenantId").getStringValue();
            } else {
                tenantId = "root";
            }
            String isPublic = formElement.attribute("isPublic").getStringValue();
            String type = formElement.attribute("type").getStringValue();
            String phase = formElement.attribute("phase").getStringValue();
            String createdUser = formElement.attribute("createdUser").getStringValue();
            String mid = formElement.attribute("mid").getStringValue();
            String parentUuid = formElement.attribute("parentUuid").getStringValue();
            CatalogInfo catalogLogic = catalogLogics.get(mid);
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            if (catalogLogic != null) {
                catalogLogic.setName(name);
                catalogLogic.setIndex(Integer.valueOf(index));
                catalogLogic.setComType(comType);
                catalogLogic.setTenantId(tenantId);
                catalogLogic.setIsPublic(Integer.valueOf(isPublic));
                catalogLogic.setType(Integer.valueOf(type));
                catalogLogic.setPhase(Integer.valueOf(phase));
                catalogLogic.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogLogic.setCreatedUser(createdUser);
                catalogLogic.setMid(mid);
                catalogLogic.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogLogic);
                getModuleDao().getSession().flush();
                catalogLogicList.add(catalogLogic);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogLogicList.add(catalog);
            }
        }
        return catalogLogicList;
    }

    /**
     * Same sync for type 16 entity rows. The stored type comes from the nodeType attribute; the
     * type attribute is read but must still exist.
     */
    private List<CatalogInfo> updateSubCatalogEntityNodes(Document moduleDoc,
            List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> entityElements = moduleDoc.selectNodes("//module/entities/entity");
        Map<String, CatalogInfo> catalogEntities = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogEntityInfo : oldModuleSubNodes) {
            if (catalogEntityInfo.getType() == 16) {
                catalogEntities.put(catalogEntityInfo.getMid(), catalogEntityInfo);
            }
        }
        Map<String, Element> entityMap = new HashMap<String, Element>();
        for (Element entity : entityElements) {
            String catalogEntityUuid = entity.attribute("uuid").getStringValue();
            if (!entityMap.keySet().contains(catalogEntityUuid)) {
                entityMap.put(catalogEntityUuid, entity);
            }
        }
        List<CatalogInfo> catalogEntityList = new ArrayList<CatalogInfo>();
        Iterator it = entityMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element entityElement = entityMap.get(key);
            String name = entityElement.attribute("name").getStringValue();
            String index = entityElement.attribute("index").getStringValue();
            String comType = entityElement.attribute("comType").getStringValue();
            String tenantId = "root";
            if (entityElement.attribute("tenantId") != null) {
                tenantId = entityElement.attribute("tenantId").getStringValue();
            }
            String isPublic = entityElement.attribute("isPublic").getStringValue();
            entityElement.attribute("type").getStringValue();
            String nodeType = entityElement.attribute("nodeType").getStringValue();
            String phase = entityElement.attribute("phase").getStringValue();
            String createdUser = entityElement.attribute("createdUser").getStringValue();
            String mid = entityElement.attribute("mid").getStringValue();
            String parentUuid = entityElement.attribute("parentUuid").getStringValue();
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            CatalogInfo catalogEntity = catalogEntities.get(mid);
            if (catalogEntity != null) {
                catalogEntity.setName(name);
                catalogEntity.setIndex(Integer.valueOf(index));
                catalogEntity.setComType(comType);
                catalogEntity.setTenantId(tenantId);
                catalogEntity.setIsPublic(Integer.valueOf(isPublic));
                // nodeType, not type, becomes the row type for both updated and new rows.
                catalogEntity.setType(Integer.valueOf(nodeType));
                catalogEntity.setPhase(Integer.valueOf(phase));
                catalogEntity.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogEntity.setCreatedUser(createdUser);
                catalogEntity.setMid(mid);
                catalogEntity.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogEntity);
                getModuleDao().getSession().flush();
                catalogEntityList.add(catalogEntity);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setComType(comType);
                catalog.setTenantId(tenantId);
                catalog.setIsPublic(Integer.valueOf(isPublic));
                catalog.setType(Integer.valueOf(nodeType));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setCreatedUser(createdUser);
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogEntityList.add(catalog);
            }
        }
        return catalogEntityList;
    }

    /**
     * Same sync for type 17 flow rows. Unlike the other kinds, flows are deduplicated by mid, and
     * comType, isPublic and createdUser are never set.
     */
    private List<CatalogInfo> updateSubCatalogFlowNodes(Document moduleDoc,
            List<CatalogInfo> oldModuleSubNodes, CatalogInfo newCatalogModuleNode) {
        List<Element> flowElements = moduleDoc.selectNodes("//module/flows/flow");
        Map<String, CatalogInfo> catalogFlows = new HashMap<String, CatalogInfo>();
        for (CatalogInfo catalogFlowInfo : oldModuleSubNodes) {
            if (catalogFlowInfo.getType() == 17) {
                catalogFlows.put(catalogFlowInfo.getMid(), catalogFlowInfo);
            }
        }
        Map<String, Element> flowMap = new HashMap<String, Element>();
        for (Element flow : flowElements) {
            // The key is mid, so two flow elements with the same mid collapse into one even if
            // their uuids differ.
            String catalogFlowUuid = flow.attribute("mid").getStringValue();
            if (!flowMap.keySet().contains(catalogFlowUuid)) {
                flowMap.put(catalogFlowUuid, flow);
            }
        }
        List<CatalogInfo> catalogFlowList = new ArrayList<CatalogInfo>();
        Iterator it = flowMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Element flowElement = flowMap.get(key);
            String name = flowElement.attribute("name").getStringValue();
            String index = flowElement.attribute("index").getStringValue();
            String tenantId = flowElement.attribute("tenantId").getStringValue();
            String type = flowElement.attribute("type").getStringValue();
            String phase = flowElement.attribute("phase").getStringValue();
            String mid = flowElement.attribute("mid").getStringValue();
            String parentUuid = flowElement.attribute("parentUuid").getStringValue();
            CatalogInfo catalogFlow = catalogFlows.get(mid);
            if (newCatalogModuleNode != null) {
                parentUuid = newCatalogModuleNode.getUuid();
            }
            if (catalogFlow != null) {
                catalogFlow.setName(name);
                catalogFlow.setIndex(Integer.valueOf(index));
                catalogFlow.setTenantId(tenantId);
                catalogFlow.setType(Integer.valueOf(type));
                catalogFlow.setPhase(Integer.valueOf(phase));
                catalogFlow.setCreatedDate(new Timestamp(new Date().getTime()));
                catalogFlow.setMid(mid);
                catalogFlow.setParentUuid(parentUuid);
                getModuleDao().getSession().update(catalogFlow);
                getModuleDao().getSession().flush();
                catalogFlowList.add(catalogFlow);
            } else {
                CatalogInfo catalog = new CatalogInfo();
                catalog.setName(name);
                catalog.setIndex(Integer.valueOf(index));
                catalog.setTenantId(tenantId);
                catalog.setType(Integer.valueOf(type));
                catalog.setPhase(Integer.valueOf(phase));
                catalog.setCreatedDate(new Timestamp(new Date().getTime()));
                catalog.setMid(mid);
                catalog.setParentUuid(parentUuid);
                getModuleDao().getSession().save(catalog);
                catalogFlowList.add(catalog);
            }
        }
        return catalogFlowList;
    }

    /**
     * Returns formInfoId of every form element in document order. Duplicates are kept and an empty
     * document gives an empty list.
     */
    private List<String> getFormInfoUuidListByDoc(Document moduleDoc) {
        List<Element> formElements = moduleDoc.selectNodes("//module/forms/form");

        List<String> formInfoUuidList = new ArrayList<String>();
        for (Element element : formElements) {
            String formInfoUuid = element.attribute("formInfoId").getStringValue();
            formInfoUuidList.add(formInfoUuid);
        }

        return formInfoUuidList;
    }

    /**
     * Creates or updates one FormInfo per form element and returns them in document order. Unlike
     * the catalog step, elements are not deduplicated, so repeated elements are each processed.
     */
    private List<FormInfo> updateFormInfo(Document moduleDoc, List<FormInfo> oldFormInfoList,
            List<CatalogInfo> newCatalogFormList, List<String> formInfoUuidList) {

        List<FormInfo> formInfoList = new ArrayList<FormInfo>();
        MFormContext.getUser();
        List<Element> formElements = moduleDoc.selectNodes("//module/forms/form");

        // An old FormInfo is reused only if its uuid equals some formInfoId from the document. All
        // others stay in the database unchanged.
        Map<String, FormInfo> map = new HashMap<String, FormInfo>();
        if (oldFormInfoList != null && oldFormInfoList.size() > 0) {
            for (String uuid : formInfoUuidList) {
                for (FormInfo formInfo : oldFormInfoList) {
                    if (formInfo.getUuid().equals(uuid)) {
                        map.put(uuid, formInfo);
                    }
                }
            }
        }
        for (Element form : formElements) {
            String name = form.attribute("name").getStringValue();
            String formMid = form.attribute("mid").getStringValue();
            String ftid = form.attribute("ftid").getStringValue();
            String type = form.attribute("type").getStringValue();
            String tenantId = form.attribute("tenantId").getStringValue();
            String phase = form.attribute("phase").getStringValue();
            String version = form.attribute("version").getStringValue();
            String state = form.attribute("state").getStringValue();
            form.attribute("uuid").getStringValue();
            String forminfoId = form.attribute("formInfoId").getStringValue();
            String createdUser = form.attribute("createdUser").getStringValue();
            String createdDate = form.attribute("createdDate").getStringValue();

            FormInfo formInfo = map.get(forminfoId);
            // Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
            // throws IllegalArgumentException otherwise. It is parsed before the branch, so a bad
            // date fails both paths.
            Timestamp thisDate = Timestamp.valueOf(createdDate);

            if (formInfo != null) {
                // 改文件中
                formInfo.setName(name);
                formInfo.setMid(formMid);
                formInfo.setFtid(ftid);
                formInfo.setTenantId(tenantId);
                formInfo.setType(Integer.valueOf(type));
                formInfo.setPhase(Integer.valueOf(phase));
                formInfo.setVersion(Integer.valueOf(version));
                formInfo.setState(Integer.valueOf(state));
                formInfo.setCreatedDate(thisDate);
                formInfo.setCreatedUser(createdUser);
                // The last-modified date is set to the file's created date, not to the current
                // time.
                formInfo.setLastModifiedDate(thisDate);

                getModuleDao().getSession().update(formInfo);
                getModuleDao().getSession().flush();
                formInfoList.add(formInfo);
            } else {
                // 直接新增
                FormInfo newForm = new FormInfo();
                newForm.setName(name);
                newForm.setMid(formMid);
                newForm.setFtid(ftid == null && !"".equals(ftid) ? "" : UUID.randomUUID().toString());
                newForm.setTenantId(tenantId);
                newForm.setType(Integer.valueOf(type));
                newForm.setPhase(Integer.valueOf(phase));
                // The version in the file is replaced for new forms: the highest stored version
                // for this mid plus one. For example, a stored maximum of "3" gives 4.
                version = getModuleDao().getMaxVersion(formMid);
                newForm.setVersion(Integer.valueOf(version).intValue() + 1);
                newForm.setState(Integer.valueOf(state));
                newForm.setCreatedDate(Timestamp.valueOf(createdDate));
                newForm.setCreatedUser(createdUser);
                newForm.setLastModifiedDate(thisDate);
                // The node link comes from the catalog row with the same mid. If several match,
                // the last one wins; if none match, nodeUuid stays unset.
                for (CatalogInfo catalog : newCatalogFormList) {
                    if (catalog.getMid().equals(formMid)) {
                        newForm.setNodeUuid(catalog.getUuid());
                    }
                }
                getModuleDao().getSession().save(newForm);
                getModuleDao().getSession().flush();
                formInfoList.add(newForm);
            }
        }
        return formInfoList;

    }

    /**
     * Replaces the permission data of each form that has an entry "module/auth/<mid>_au.xml" in
     * secMap. Forms with no entry keep their current permissions.
     */
    private void updateSecurity(List<FormInfo> newFormInfoList, List<FormInfo> oldFormInfoList,
            Map<String, Document> secMap) {
        for (FormInfo formInfo : newFormInfoList) {
            String mid = formInfo.getMid();
            // 找到文件
            String key = new StringBuilder("module/auth/").append(mid).append("_au.xml")
                    .toString();
            Document doc = secMap.get(key);
            if (doc != null) {
                String formUuid = formInfo.getUuid();

                // 删除旧版权限
                getModuleDao().deleteOldSecurity(formUuid);

                // 添加新版文件记录
                List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, doc);

                // 新增文件对应权限
                for (FormSecurityScope scope : saveScopeList) {
                    // Each scope's sub-items are written before its security rows, and both use
                    // the uuid assigned to the scope when it was saved.
                    String scopeUuid = scope.getUuid();
                    String scopeName = scope.getName();

                    // 新增 scopsubitem
                    handleScopeSubItem(scopeName, scopeUuid, doc);

                    // 新增 根据不同目标节点（scopsubitem）生成相应数据
                    handleSecurity(formUuid, scopeUuid, scopeName, doc);
                }
            }
        }
    }

    /**
     * Creates or updates a LogicInfo per logic element, matched by mid. Existing logics with no
     * element are left as they are.
     */
    private void updateLogicInfoList(Document moduleDoc) {
        List<Element> logicElementList = moduleDoc.selectNodes("//module/logics/logic");

        List<String> midList = new ArrayList<String>();
        if (logicElementList != null) {
            for (Element logicElement : logicElementList) {
                String mid = logicElement.attribute("mid").getStringValue();
                midList.add(mid);
            }
        }
        Map<String, LogicInfo> map = new HashMap<String, LogicInfo>();
        List<LogicInfo> logicInfoList = getModuleDao().getLogicListByMids(midList);

        // Stored logics are keyed by mid; if several share a mid, the last one in the returned
        // list wins.
        if (logicInfoList != null) {
            for (String mid : midList) {
                for (LogicInfo logicInfo : logicInfoList) {
                    String logicMid = logicInfo.getMid();
                    if (logicMid.equals(mid)) {
                        map.put(mid, logicInfo);
                    }
                }
            }
        }

        for (Element logicElement : logicElementList) {
            String mid = logicElement.attribute("mid").getStringValue();
            String name = logicElement.attribute("name").getStringValue();
            String location = logicElement.attribute("location").getStringValue();
            String tenantId = logicElement.attribute("tenantId").getStringValue();
            String phase = logicElement.attribute("phase").getStringValue();
            LogicInfo logicInfo = map.get(mid);
            if (logicInfo != null) {
                // 更新
                logicInfo.setMid(mid);
                logicInfo.setName(name);
                logicInfo.setLocation(location);
                logicInfo.setTenantId(tenantId);
                logicInfo.setPhase(Integer.valueOf(phase));
                // As with the catalog rows, the created date is reset to now on update, and type
                // is always forced to 2.
                logicInfo.setCreatedDate(new Timestamp(new Date().getTime()));
                logicInfo.setLastModifiedUser(getCurUser());
                logicInfo.setType(2);
                getModuleDao().getSession().update(logicInfo);
                // Updates are flushed per row, while new logics are only saved and reach the
                // database at the next flush or at commit.
                getModuleDao().getSession().flush();
            } else {
                // 增加
                LogicInfo logic = new LogicInfo();
                logic.setMid(mid);
                logic.setName(name);
                logic.setLocation(location);
                logic.setTenantId(tenantId);
                logic.setPhase(Integer.valueOf(phase));
                logic.setCreatedDate(new Timestamp(new Date().getTime()));
                logic.setLastModifiedUser(getCurUser());
                logic.setType(2);
                getModuleDao().getSession().save(logic);
            }
        }
    }

}
