package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

    
    /**
     * Writes one catalog row and then one LogicInfo row for each logic element. If the module has
     * no logics, nothing is written.
     */
    @SuppressWarnings({ "unchecked", "unused" })
    private void saveLogicCatalogAndLogicInfo (CatalogInfo catalog, Document moduleDoc) {

        //logic 业务代码逻辑catalog
        List<String> logicMidList = new ArrayList<String>();
        List<Element> logicList = (List<Element>)moduleDoc.selectNodes("//module/logics/logic");
        if(logicList != null && logicList.size() > 0) {
            for(Element logicInfo : logicList) {
                logicMidList.add(logicInfo.attribute("mid").getValue());
            }
            
            //Save logic to catalog 
            saveCatalogLogic(catalog, logicList);
            //Save logic to logic table
            saveLogicInfo(logicList);
        }
    }
    
    
    private void saveCatalogLogic(CatalogInfo catalog, List<Element> logicList) {
        for(Element logicInfo : logicList) {
            CatalogInfo logic = new CatalogInfo();
            String name = logicInfo.attribute("name").getStringValue();
            String logicMid = logicInfo.attribute("mid").getStringValue();
            String comType = logicInfo.attribute("comType").getStringValue();
            String index = logicInfo.attribute("index").getStringValue();
            String parentId = logicInfo.attribute("parentUuid").getStringValue();
            logic.setName(name);
            logic.setMid(logicMid);
            logic.setComType(comType);
            // dom4j attribute(name) returns null when the attribute is absent, so name, mid,
            // comType, index and parentUuid are all required here. The index value must also parse
            // as an integer.
            logic.setIndex(Integer.valueOf(index));
            logic.setIsPublic(1);
            logic.setCreatedDate(new Timestamp(new Date().getTime()));
            logic.setCreatedUser(this.getCurUser());
            // parentUuid from the XML is used only when no catalog is given; otherwise every entry
            // goes under that catalog.
            logic.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            logic.setType(15);  //类型为逻辑类型
            addCatalog(logic);
        }
    }
    
    private void saveLogicInfo(List<Element> logicList) {
        for(Element logic : logicList) {
            LogicInfo logicInfo = new LogicInfo();
            String name = logic.attribute("name").getStringValue();
            String logicMid = logic.attribute("mid").getStringValue();
            String location = logic.attribute("location").getStringValue();
            String tenantId = null;
            // tenantId is optional for logic and stays null when absent. Entities default it to
            // "root" instead.
            if(logic.attribute("tenantId") != null) {
                tenantId = logic.attribute("tenantId").getStringValue();
            }
            String phase = logic.attribute("phase").getStringValue();
            String comType = logic.attribute("comType").getStringValue();
            logicInfo.setName(name);
            logicInfo.setMid(logicMid);
            // The logic type is the comType attribute parsed as an integer, so comType must be
            // numeric here even though the catalog row stores it as text.
            logicInfo.setType(Integer.valueOf(comType));
            logicInfo.setCreatedDate(new Timestamp(new Date().getTime()));
            logicInfo.setCreatedUser(this.getCurUser());
            logicInfo.setLocation(location);
            logicInfo.setTenantId(tenantId);
            logicInfo.setPhase(Integer.valueOf(phase));
            this.getModuleDao().getSession().save(logicInfo);
        }
    }
    
    /**
     * Returns the saved entities, or an empty list when there are none. Entity content is later
     * matched to them by mid.
     */
    @SuppressWarnings("unchecked")
    private List<EntityInfo> saveEntityCatalogAndEntityInfo(CatalogInfo catalog, Document moduleDoc, Map<String,List<EntityProperty>> propertiesMap) {
        //entity 实体Catalog
        List<String> entityMidList = new ArrayList<String>();
        List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
        List<Element> entityList = (List<Element>)moduleDoc.selectNodes("//module/entities/entity");
        for(Element entityInfo : entityList) {
            entityMidList.add(entityInfo.attribute("mid").getValue());
        }
        if(entityList != null && entityList.size() > 0) {
            //保存实体catalog
            this.saveCatalogEntity(catalog, entityList);
            //保存实体
            entityInfoList = this.saveEntityInfo(entityList, propertiesMap);
        }
        return entityInfoList;
    }
    
    private void saveCatalogEntity(CatalogInfo catalog, List<Element> entityList) {
        for(Element entityInfo : entityList) {
            CatalogInfo entity = new CatalogInfo();
            String name = entityInfo.attribute("name").getStringValue();
            String logicMid = entityInfo.attribute("mid").getStringValue();
            String comType = entityInfo.attribute("comType").getStringValue();
            String index = entityInfo.attribute("index").getStringValue();
            String parentId = entityInfo.attribute("parentUuid").getStringValue();
            entity.setName(name);
            entity.setMid(logicMid);
            entity.setComType(comType);
            entity.setIndex(Integer.valueOf(index));
            entity.setIsPublic(1);
            entity.setType(16); //类型为实体类型
            entity.setCreatedDate(new Timestamp(new Date().getTime()));
            entity.setCreatedUser(this.getCurUser());
            entity.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            addCatalog(entity);
        }
    }
    private List<EntityInfo> saveEntityInfo(List<Element> entityList, Map<String,List<EntityProperty>> propertiesMap) {
        List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
        for(Element entity : entityList) {
            EntityInfo entityInfo = new EntityInfo();
            String mid = entity.attribute("mid").getStringValue();
            String name = entity.attribute("name").getStringValue();
            String state = entity.attribute("state").getStringValue();
            String type = entity.attribute("type").getValue();
            String tableName = "";
            String cacheType = "";
            String keyStrategy = "";
            String entityLocation = entity.attribute("entity").getStringValue();
            String phase = entity.attribute("phase").getStringValue();
            // Only type "1" entities carry tableName, cacheType and keyStrategy; other entities
            // keep empty strings. Type "1" also forces phase to 3, whatever the phase attribute
            // says.
            if("1".equals(type)) {
                tableName = entity.attribute("tableName").getStringValue();
                cacheType = entity.attribute("cacheType").getStringValue();
                keyStrategy = entity.attribute("keyStrategy").getStringValue();
                phase = "3";
            }
            // dsName falls back to "workflowDS" when the attribute is absent.
            String dsName = "workflowDS";
            if(entity.attribute("dsName") != null) {
                dsName = entity.attribute("dsName").getStringValue();
            }
            // tenantId falls back to "root" when the attribute is absent.
            String tenantId = null;
            if(entity.attribute("tenantId") != null) {
                tenantId = entity.attribute("tenantId").getValue();
            }else {
                tenantId = "root";
            }
            // entityUuid is required. It names the previous entity, whose properties are deleted
            // below. The new properties are saved under the uuid of the freshly saved entity.
            String oldEntityInfoUuid = entity.attribute("entityUuid").getStringValue();
            entityInfo.setMid(mid);
            entityInfo.setName(name);
            entityInfo.setState(Integer.valueOf(state));
            entityInfo.setTableName(tableName);
            entityInfo.setCacheType(cacheType);
            entityInfo.setKeyStrategy(keyStrategy);
            entityInfo.setEntity(entityLocation);
            entityInfo.setDsName(dsName);
            entityInfo.setType(Integer.valueOf(type));
            entityInfo.setTenantId(tenantId);
            entityInfo.setPhase(Integer.valueOf(phase));
            // The save has to come before the property loop, because each property copies
            // entityInfo.getUuid().
            this.getModuleDao().getSession().save(entityInfo);
            entityInfoList.add(entityInfo);
            
            //删除原有的实体属性
            getModuleDao().deleteOldEntityProperty(oldEntityInfoUuid);
            //保存新的实体属性
            List<EntityProperty> properties = propertiesMap.get(mid);
            // Properties are keyed by entity mid. If an entity has no entry, or an empty list, it
            // is saved without properties, but its old properties are still deleted.
            if(properties != null && properties.size() > 0) {
                for(int i = 0; i < properties.size(); i++) {
                    EntityProperty property = properties.get(i);
                    property.setEntityUuid(entityInfo.getUuid());
                    property.setCreatedDate(new Timestamp(new Date().getTime()));
                    property.setCreatedUser(getCurUser());
                    // index is overwritten with the 0-based list position. For a list of three,
                    // the indexes become 0, 1 and 2.
                    property.setIndex(i);
                    this.getModuleDao().getSession().save(property);
                }
            }
        }
        return entityInfoList;
    }
    
    @SuppressWarnings("unchecked")
    private List<CatalogInfo> saveCatalogFlow(CatalogInfo catalog, Document moduleDoc) {
        //Flow 流程Catalog
        List<Element> flowList = (List<Element>)moduleDoc.selectNodes("//module/flows/flow");
        List<String> flowMidList = new ArrayList<String>();
        
        if (flowList != null || flowList.size() > 0) {
            for (Element flowInfo : flowList) {
                flowMidList.add(flowInfo.attribute("mid").getValue());
            }
        }
        //保存流程catalog
        List<CatalogInfo> flowInfoList = saveFlow(catalog, flowList);
        
        return flowInfoList;
    }
    
    private List<CatalogInfo> saveFlow(CatalogInfo catalog, List<Element> flowList) {
        List<CatalogInfo> flowInfoList = new ArrayList<CatalogInfo>();
        for (Element flowInfo : flowList) {
            CatalogInfo flow = new CatalogInfo();
            int i = 0;
            String name = flowInfo.attribute("name").getStringValue();
            String logicMid = flowInfo.attribute("mid").getStringValue();
            String index = flowInfo.attribute("index").getStringValue();
            String parentId = "";
            // Unlike logic and entity, parentUuid is optional for flows and defaults to "".
            if(flowInfo.attribute("parentUuid") != null) {
                parentId =  flowInfo.attribute("parentUuid").getStringValue();
            }
            flow.setName(name);
            flow.setMid(logicMid);
            flow.setType(17);
            flow.setIndex(Integer.valueOf(index) + (i++));
            flow.setIsPublic(1);
            flow.setCreatedDate(new Timestamp(new Date().getTime()));
            flow.setCreatedUser(this.getCurUser());
            flow.setParentUuid(catalog == null ? parentId : catalog.getUuid());
            addCatalog(flow);
            flowInfoList.add(flow);
        }
        return flowInfoList;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void readSecurity(Map<String, Document> secMap, List<FormInfo> formInfoList) {
        List<String> formMidList = new ArrayList<String>();
        if(formInfoList.size() > 0) {
            for(FormInfo formInfo : formInfoList) {
                formMidList.add(formInfo.getMid());
            }
        }
        if(secMap.size() > 0) {
            Iterator it = secMap.keySet().iterator();
            while(it.hasNext()) {
                String xmlName = (String) it.next();
                // The mid is the text between the last "/" and the first "_". For
                // "sec/abc_auth.xml" it is "abc". A key with no "_" after its last "/" throws
                // StringIndexOutOfBoundsException.
                String mid = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.indexOf("_"));
                Document secDocument = secMap.get(xmlName);
                for(FormInfo formInfo : formInfoList) {
                    if(formInfo.getMid().equals(mid)) {
                        String formUuid = formInfo.getUuid();
                        // The scopes must be saved before the loop, because each one's uuid keys
                        // its sub-items and authorizations.
                        List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
                        for(FormSecurityScope scope : saveScopeList) {
                            String scopeUuid = scope.getUuid();
                            String scopeName = scope.getName();
                            this.handleScopeSubItem(scopeName, scopeUuid, secDocument);
                            this.handleSecurity(formUuid, scopeUuid, scopeName, secDocument);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Saves a new scope row for every scopeItem, with no check for an existing scope of the same
     * name.
     */
    @SuppressWarnings("unchecked")
    private List<FormSecurityScope> saveSecurity(String formUuid, Document secDocument) {
        List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
        List<Element> scopeList = secDocument.selectNodes("//authority/authScopeItems/scopeItem");
        if(scopeList.size() > 0) {
            for(Element formSecScope : scopeList) {
                FormSecurityScope scope = new FormSecurityScope();
                scope.setFormUuid(formUuid);
                scope.setName(formSecScope.attribute("name").getStringValue());
                getModuleDao().getSession().save(scope);
                saveScopeList.add(scope);
            }
        }
        return saveScopeList;
    }
    
    /**
     * The list is built from the XML before the delete, so the old sub-items are removed only
     * after parsing succeeds.
     */
    private void handleScopeSubItem(String scopeName, String scopeUuid, Document document) {
        List<FormSecurityScopeItem> scopeSubList = getScopeSubList(scopeName, document);
        getModuleDao().deleteSubScopeItem(scopeUuid);
        for(FormSecurityScopeItem scopeSub : scopeSubList) {
            scopeSub.setScopeUuid(scopeUuid);
            getModuleDao().getSession().saveOrUpdate(scopeSub);
        }
    }
    
    @SuppressWarnings("unchecked")
    private List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
        List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
        FormSecurityScopeItem fssi = null;
        // Matches sub-items under every scopeItem with this name, so two scopeItems sharing a name
        // contribute to the same list.
        List<Element> subScopeList = document.selectNodes("//scopeItem[@name='" + scopeName + "']/scopeSubItem");
            for (Element subElement : subScopeList) {
                fssi = convertSubElement2Obj(subElement);
                fssi.setScopeName(scopeName);
                formSecItemList.add(fssi);
            }
        return formSecItemList;
    }
    
    /**
     * Parameters are bound by position from 0 in list order, so the HQL needs exactly
     * params.size() positional placeholders.
     */
    protected void updateHql(final String hql, List params) {
        Session session = getModuleDao().getSession();
        Query query = session.createQuery(hql);
        for (int i = 0; i < params.size(); i++) {
            query.setParameter(i, params.get(i));
        }
        query.executeUpdate();
    }
    
    /**
     * type is required and must be numeric. Types 1 to 5 fill in the ids and names from their
     * child elements. Any other value yields an item with no type and no ids, which is still
     * saved.
     */
    private FormSecurityScopeItem convertSubElement2Obj(Element subScopeElement) {
        FormSecurityScopeItem fssi = new FormSecurityScopeItem();
        String type = subScopeElement.attributeValue("type");
        int subType = Integer.parseInt(type);
        if (subType == 1){
            fssi.setType(1);
            Element userElement = subScopeElement.element("user");
            if(userElement != null){
                fssi.setUserId(userElement.attributeValue("id"));
                fssi.setUserName(userElement.attributeValue("name"));
            }
        }else if (subType == 2){
            fssi.setType(2);
            Element deptElement = subScopeElement.element("dept");
            if(deptElement != null){
                fssi.setDepId(deptElement.attributeValue("id"));
                fssi.setDepName(deptElement.attributeValue("name"));
            }
        }else if (subType == 3){
            fssi.setType(3);
            Element roleElement = subScopeElement.element("role");
            if(roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
                fssi.setRoleName(roleElement.attributeValue("name"));
            }
        }else if (subType == 4){
            fssi.setType(4);
            Element deptElement = subScopeElement.element("dept");
            if(deptElement != null){
                fssi.setUserId(deptElement.attributeValue("id"));
                fssi.setUserName(deptElement.attributeValue("name"));
            }
            Element roleElement = subScopeElement.element("role");
            if(roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
                fssi.setRoleName(roleElement.attributeValue("name"));
            }
        }else if (subType == 5){
            fssi.setType(5);
            Element processElement = subScopeElement.element("process");
            if(processElement != null){
                fssi.setPdId(processElement.attributeValue("id"));
                fssi.setPdName(processElement.attributeValue("name"));
            }
            Element activityElement = subScopeElement.element("activity");
            if(activityElement != null){
                fssi.setAdId(activityElement.attributeValue("id"));
                fssi.setAdName(activityElement.attributeValue("name"));
            }
        }
        return fssi;
    }
    
    /**
     * Existing authorizations for this form and scope are deleted before the new ones are saved.
     */
    private void handleSecurity(String formUuid, String scopeUuid, String scopeName, Document document) {
        getModuleDao().deleteFormSec(formUuid, scopeUuid);
        List<FormSecurity> securityList = getSecurityList(scopeName, document);
        for(FormSecurity security : securityList) {
            security.setFormUuid(formUuid);
            security.setScopeUuid(scopeUuid);
            getModuleDao().getSession().saveOrUpdate(security);
        }
    }
    
    @SuppressWarnings("unchecked")
    private List<FormSecurity> getSecurityList(String scopeName, Document document) {
        List<FormSecurity> fsList = new ArrayList<FormSecurity>();
        List<Element> securityList = document.selectNodes("//scopeItem[@name='" + scopeName +"']/authorize/authorizeItem");
        FormSecurity fs = null;
        if(securityList != null) {
            for (Element fsItem : securityList) {
                fs = new FormSecurity();
                fs.setComponentId(fsItem.attributeValue("comId"));
                // isDisplay, isEdit and isRequired are required integers. isDefault is optional,
                // and a blank value leaves isBusOper unset.
                fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
                fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
                fs.setIsRequired(Integer.parseInt(fsItem.attributeValue("isRequired")));
                String isDefault = fsItem.attributeValue("isDefault");
                if(isDefault != null && isDefault.trim().length() > 0) {
                    fs.setIsBusOper(Integer.parseInt(isDefault));
                }
                fsList.add(fs);
            }
        }
        return fsList;
    }
    
    @SuppressWarnings({ "unused", "rawtypes" })
    private void saveFormXmlContent(Map<String, FormInfo> formInfoMap, Map<String, byte[]> xmlMap) {
        List<String> formMidList = new ArrayList<String>();
        if(xmlMap != null || xmlMap.size() > 0) {
            Iterator it = xmlMap.keySet().iterator();
            while(it.hasNext()) {
                String key = (String) it.next();
                String mid = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                formMidList.add(mid);
            }
            List<String> keyList = new ArrayList<String>();
            Map<String, byte[]> newMap = new HashMap<String, byte[]>();
            Iterator it1 = xmlMap.keySet().iterator();
            //Get Map<key, byte[]> newMap of the form files
            while(it1.hasNext()) {
                String key = (String) it1.next();
                // Only keys containing "form/" are treated as form content.
                if(key.contains("form/")) {
                    newMap.put(key, xmlMap.get(key));
                }
            }
            Iterator it2 = newMap.keySet().iterator();
            while(it2.hasNext()) {
                String key = (String) it2.next();
                keyList.add(key);
            }
            for(String key : keyList) {
                // file name is "<oldUuid>_..."; the old uuid keys formInfoMap
                String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                String oldUuid = fileName.substring(0,fileName.indexOf("_"));
                byte[] content = newMap.get(key);
                // Every form file's old uuid must be a key in formInfoMap; otherwise formInfo is
                // null and the next lines throw.
                FormInfo formInfo = formInfoMap.get(oldUuid);
                FormContent formContent = new FormContent();
                formContent.setContent(content);
                formContent.setFormUuid(formInfo.getUuid());
                formContent.setNodeUuid(formInfo.getNodeUuid());
                this.getModuleDao().getSession().save(formContent);
                // Flushing after each save sends that row's insert to the database before the next
                // file is read, so a database error is raised for the file that caused it.
                this.getModuleDao().getSession().flush();
            }
        }
        
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void saveEntityXmlContent(List<EntityInfo> entityInfoList,Map<String, byte[]> xmlMap) {
        Map<String, String> mid_uuidMap = new HashMap<String, String>();
        if(xmlMap != null || xmlMap.size() > 0) {
            Iterator it = xmlMap.keySet().iterator();
            while(it.hasNext()) {
                String key = (String) it.next();
                String mid = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
                if(entityInfoList != null && entityInfoList.size() > 0) {
                    for(EntityInfo entityInfo : entityInfoList) {
                        if(mid.equals(entityInfo.getMid())) {
                            mid_uuidMap.put(mid, entityInfo.getUuid());
                        }
                    }
                }
            }
            Iterator it1 = xmlMap.keySet().iterator();
            while(it1.hasNext()) {
                String key = (String) it1.next();
                // Any key containing "entity" anywhere in its path is read as entity content and
                // must follow the file-name pattern below.
                if(key.contains("entity")) {
                    byte[] entityXmlContent = xmlMap.get(key);
                    // file name is "<uuid>_<mid>_<contentType>.<ext>"
                    String uuid_mid = key.substring(key.lastIndexOf("/") + 1, key.lastIndexOf("_"));
                    // For "entity/u1_m1_2.xml", uuid_mid is "u1_m1" and mid is "m1".
                    String mid = uuid_mid.split("_")[1];
                    // For the same key, type is "2", the text between the last "_" and the last
                    // ".". A non-numeric type throws NumberFormatException.
                    String type = key.substring(key.lastIndexOf("_") + 1, key.lastIndexOf("."));
                    int contentType = Integer.valueOf(type);

                    // One content row is saved for each saved entity with a matching mid. A file
                    // that matches no entity is skipped.
                    for(EntityInfo entityInfo : entityInfoList) {
                        String entityMid = entityInfo.getMid();
                        if(entityMid.equals(mid)) {
                            byte[] content = null;
                            content = entityXmlContent;
                            EntityContent entityContent = new EntityContent();
                            entityContent.setContent(content);
                            entityContent.setEntityUuid(entityInfo.getUuid());
                            entityContent.setType(contentType);
                            this.getModuleDao().getSession().save(entityContent);
                        }
                    }
                    
                }
            }
        }
    }
    
    
    
    /**
     * Reads the first module element. Every attribute listed is required, and type, isPublic and
     * phase must be integers.
     */
    @SuppressWarnings("unchecked")
    private CatalogInfo updateCatalogModule(Document document, CatalogInfo catalogModule,String uuid){
        List<Element> sElements = document.selectNodes("//module");
        String moduleName = sElements.get(0).attribute("name").getStringValue();
        String moduleId = sElements.get(0).attribute("moduleId").getStringValue();
        String moduleType = sElements.get(0).attribute("type").getStringValue();
        String desc = sElements.get(0).attribute("desc").getStringValue();
        String subItems = sElements.get(0).attribute("subItems").getStringValue();
        String tenantId = sElements.get(0).attribute("tenantId").getStringValue();
        String isPublic = sElements.get(0).attribute("isPublic").getStringValue();
        String phase = sElements.get(0).attribute("phase").getStringValue();
        catalogModule.setName(moduleName);
        catalogModule.setMid(moduleId);
        catalogModule.setType(Integer.valueOf(moduleType));
        catalogModule.setDesc(desc);
        // The module is moved under the given uuid, replacing any earlier parent.
        catalogModule.setParentUuid(uuid);
        catalogModule.setCreatedUser(this.getCurUser());
        catalogModule.setSubItems(subItems);
        catalogModule.setTenantId(tenantId);
        catalogModule.setIsPublic(Integer.valueOf(isPublic));
        catalogModule.setPhase(Integer.valueOf(phase));
        // The created date and created user are reset to the current time and user on every
        // update.
        catalogModule.setCreatedDate(new Timestamp(new Date().getTime()));
        this.getModuleDao().getSession().update(catalogModule);
        // The flush sends the update to the database now rather than at commit.
        this.getModuleDao().getSession().flush();
        return catalogModule;
    }
    
}
