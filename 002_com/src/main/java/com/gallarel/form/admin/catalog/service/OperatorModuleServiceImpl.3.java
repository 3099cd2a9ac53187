package com.gallarel.form.admin.catalog.service;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

/**
 * Builds dom4j XML for catalog exports and for the form authority file, and parses incoming XML.
 * Every public method runs within a transaction.
 */
@Service
@Transactional
public class OperatorModuleServiceImpl implements OperatorModuleService {

    private void exportCatalog(Element element, CatalogInfo catalogInfo) {
        Element catalog = element.addElement("catalog");
        catalog.addAttribute("catalogUuid", catalogInfo.getUuid());
        catalog.addAttribute("mid", catalogInfo.getMid());
        catalog.addAttribute("name", catalogInfo.getName());
        // Concatenating with an empty string turns a null wrapper into the text "null" rather than
        // leaving the attribute out. The same holds for every + "" attribute in this class.
        catalog.addAttribute("type", catalogInfo.getType() + "");
        catalog.addAttribute("parentUuid", catalogInfo.getParentUuid());
        catalog.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
        catalog.addAttribute("phase", catalogInfo.getPhase() + "");
        catalog.addAttribute("comType", catalogInfo.getComType() + "");
        catalog.addAttribute("subItems", catalogInfo.getSubItems());
    }

    // Returns the form with the highest version among those whose state is not 0
    private FormInfo getLastNewFormInfo(List<FormInfo> formsList) {
        // Returns null when the list is empty or every form has state 0. Ties keep the earlier
        // form, because only a strictly higher version replaces it. Example: states [0,1,1] with
        // versions [5,2,3] gives the third form, since the version-5 form has state 0.
        FormInfo lastForm = null;
        for (int i = 0; i < formsList.size(); i++) {
            FormInfo formInfo = formsList.get(i);
            if (formInfo.getState().intValue() != 0) {
                lastForm = formInfo;
                // The first form with a non-zero state becomes the starting candidate, and only
                // the forms after it are compared against it.
                for (int j = i + 1; j < formsList.size(); j++) {
                    FormInfo networkForm = formsList.get(j);
                    if (networkForm.getState().intValue() != 0) {
                        if (lastForm.getVersion().intValue() < networkForm.getVersion().intValue()) {
                            lastForm = networkForm;
                        }
                    }
                    // The scan ends once the inner loop reaches the last element, so the outer
                    // loop never goes past the first non-zero form. If that form is itself the
                    // last element, the inner loop does not run and the final return gives it
                    // back.
                    if (j == formsList.size() - 1) {
                        return lastForm;
                    }
                }

            }
        }
        return lastForm;
    }

    /**
     * Every form element repeats the catalog's attributes, including its uuid. The forms are told
     * apart by formInfoId and version.
     */
    private void exportAllForm(Element element, List<FormInfo> formsList, CatalogInfo catalogInfo) {
        for (FormInfo formInfo : formsList) {
            Element form = element.addElement("form");
            form.addAttribute("uuid", catalogInfo.getUuid());
            form.addAttribute("mid", catalogInfo.getMid());
            form.addAttribute("name", catalogInfo.getName());
            form.addAttribute("index", catalogInfo.getIndex() + "");
            form.addAttribute("comType", catalogInfo.getComType());
            // A null or blank tenant id is exported as "root". The other export methods apply the
            // same rule.
            if (catalogInfo.getTenantId() == null || catalogInfo.getTenantId().trim().length() <= 0) {
                form.addAttribute("tenantId", "root");
            } else {
                form.addAttribute("tenantId", catalogInfo.getTenantId());
            }
            form.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
            form.addAttribute("subItems", catalogInfo.getSubItems());
            form.addAttribute("type", catalogInfo.getType() + "");
            form.addAttribute("phase", catalogInfo.getPhase() + "");
            form.addAttribute("createdUser", catalogInfo.getCreatedUser());
            form.addAttribute("createdDate", catalogInfo.getCreatedDate() + "");
            form.addAttribute("parentUuid", catalogInfo.getParentUuid());

            form.addAttribute("formInfoId", formInfo.getUuid());
            // A null or empty ftid is written as an empty string.
            if (formInfo.getFtid() != null && formInfo.getFtid().length() > 0) {
                form.addAttribute("ftid", formInfo.getFtid());
            } else {
                form.addAttribute("ftid", "");
            }
            form.addAttribute("desc", formInfo.getDesc());
            form.addAttribute("state", formInfo.getState() + "");
            form.addAttribute("version", formInfo.getVersion() + "");
        }
    }

    private void exportLastNewForm(Element element, FormInfo formInfo, CatalogInfo catalogInfo) {
        Element form = element.addElement("form");
        form.addAttribute("uuid", catalogInfo.getUuid());
        form.addAttribute("mid", catalogInfo.getMid());
        form.addAttribute("name", catalogInfo.getName());
        form.addAttribute("index", catalogInfo.getIndex() + "");
        form.addAttribute("comType", catalogInfo.getComType());
        if (catalogInfo.getTenantId() != null && catalogInfo.getTenantId().trim().length() != 0) {
            form.addAttribute("tenantId", catalogInfo.getTenantId());
        } else {
            form.addAttribute("tenantId", "root");
        }
        form.addAttribute("isPublic", catalogInfo.getIsPublic() + "");
        form.addAttribute("subItems", catalogInfo.getSubItems());
        form.addAttribute("type", catalogInfo.getType() + "");
        form.addAttribute("phase", catalogInfo.getPhase() + "");
        form.addAttribute("createdUser", catalogInfo.getCreatedUser());
        form.addAttribute("createdDate", catalogInfo.getCreatedDate() + "");
        form.addAttribute("parentUuid", catalogInfo.getParentUuid());

        // With no form, the element carries only the catalog attributes. It has no formInfoId,
        // ftid, desc, state or version.
        if (formInfo != null) {
            form.addAttribute("formInfoId", formInfo.getUuid());
            if (formInfo.getFtid() != null && formInfo.getFtid().length() > 0) {
                form.addAttribute("ftid", formInfo.getFtid());
            } else {
                form.addAttribute("ftid", "");
            }
            form.addAttribute("desc", formInfo.getDesc());
            form.addAttribute("state", formInfo.getState() + "");
            form.addAttribute("version", formInfo.getVersion() + "");
        }
    }

    private void addLogicElements(Element module, List<LogicInfo> logics, List<CatalogInfo> logicModules) {
        // The logics element is always added, even when there are no logic modules, so the
        // exported module always has this section.
        Element logicsElement = module.addElement("logics");
        if (logicModules.size() > 0) {
            for (int i = 0; i < logicModules.size(); i++) {
                Element logicElement = logicsElement.addElement("logic");
                CatalogInfo moduleComp = logicModules.get(i);
                logicElement.addAttribute("uuid", moduleComp.getUuid());
                logicElement.addAttribute("mid", moduleComp.getMid());
                logicElement.addAttribute("name", moduleComp.getName());
                logicElement.addAttribute("index", moduleComp.getIndex() + "");
                logicElement.addAttribute("comType", moduleComp.getComType());
                // Logic records are paired with catalog entries by position, so logics must hold
                // at least as many items as logicModules, in the same order.
                LogicInfo logicInfo = logics.get(i);
                logicElement.addAttribute("location", logicInfo.getLocation());
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    logicElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    logicElement.addAttribute("tenantId", "root");
                }

                logicElement.addAttribute("isPublic", moduleComp.getIsPublic() + "");
                logicElement.addAttribute("subItems", moduleComp.getSubItems());
                logicElement.addAttribute("type", moduleComp.getType() + "");
                logicElement.addAttribute("phase", moduleComp.getPhase() + "");
                logicElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                logicElement.addAttribute("parentUuid", moduleComp.getParentUuid());
            }
        }
    }

    private void addEntityElements(Element module, List<EntityInfo> entityInfos, List<CatalogInfo> entityModules) {
        // The entities element is always present, even when it is empty.
        Element entitiesElement = module.addElement("entities");
        if (entityModules.size() > 0) {
            for (int i = 0; i < entityModules.size(); i++) {
                Element entityElement = entitiesElement.addElement("entity");
                CatalogInfo moduleComp = entityModules.get(i);
                entityElement.addAttribute("uuid", moduleComp.getUuid());
                entityElement.addAttribute("mid", moduleComp.getMid());
                entityElement.addAttribute("name", moduleComp.getName());
                entityElement.addAttribute("index", moduleComp.getIndex() + "");
                entityElement.addAttribute("comType", moduleComp.getComType());
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    entityElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    entityElement.addAttribute("tenantId", "root");
                }
                entityElement.addAttribute("isPublic", moduleComp.getIsPublic() + "");
                entityElement.addAttribute("subItems", moduleComp.getSubItems());
                entityElement.addAttribute("phase", moduleComp.getPhase() + "");
                entityElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                // The catalog type is written as nodeType because the type attribute of an entity
                // element holds the entity's own type, added below.
                entityElement.addAttribute("nodeType", moduleComp.getType() + "");
                entityElement.addAttribute("parentUuid", moduleComp.getParentUuid());

                // Entity records are paired by index with entityModules in the same way. State and
                // type are converted with toString, so neither may be null.
                EntityInfo entityInfo = entityInfos.get(i);
                entityElement.addAttribute("state", entityInfo.getState().toString());
                entityElement.addAttribute("type", entityInfo.getType().toString());
                entityElement.addAttribute("tableName", entityInfo.getTableName());
                entityElement.addAttribute("cacheType", entityInfo.getCacheType());
                entityElement.addAttribute("keyStrategy", entityInfo.getKeyStrategy());
                entityElement.addAttribute("entity", entityInfo.getEntity());
                entityElement.addAttribute("sequenceName", entityInfo.getSequenceName());
                entityElement.addAttribute("dsName", entityInfo.getDsName());// 数据源
                entityElement.addAttribute("entityUuid", entityInfo.getUuid());
            }
        }
    }

    private void addFlowElements(Element module, List<CatalogInfo> flowModules) {
        // Flows are built from catalog entries alone, with no companion list. The flows element is
        // always present.
        Element flowsElement = module.addElement("flows");
        if (flowModules.size() > 0) {
            for (final CatalogInfo moduleComp : flowModules) {
                Element flowElement = flowsElement.addElement("flow");
                flowElement.addAttribute("mid", moduleComp.getMid());
                flowElement.addAttribute("name", moduleComp.getName());
                flowElement.addAttribute("index", moduleComp.getIndex() + "");
                flowElement.addAttribute("comType", moduleComp.getComType());
                flowElement.addAttribute("type", moduleComp.getType() + "");
                flowElement.addAttribute("createdDate", moduleComp.getCreatedDate() + "");
                if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
                    flowElement.addAttribute("tenantId", moduleComp.getTenantId());
                } else {
                    flowElement.addAttribute("tenantId", "root");
                }
                flowElement.addAttribute("phase", moduleComp.getPhase() + "");
                flowElement.addAttribute("createdUser", moduleComp.getCreatedUser());
                flowElement.addAttribute("desc", moduleComp.getDesc());
            }
        }
    }

    /**
     * 增加权限控制文件的根节点
     * @param document
     * @param formInfo
     * @return
     */
    public Element addRootElement(Document document, FormInfo formInfo) {
        // The authScopeItems child created here is the container that addSecurityScope looks up,
        // so this must run first.
        Element root = document.addElement("authority");
        root.addComment("表单授权配置文件 注释区");
        root.addAttribute("fid", formInfo.getMid());
        root.addElement("authScopeItems");
        return root;
    }

    /**
     * 增加权限范围
     * @param secScope
     * @param document
     */
    public void addSecurityScope(FormSecurityScope secScope, Document document) {
        Element rootElement = document.getRootElement();
        Element authScopeItemsElement = rootElement.element("authScopeItems");
        Element scopeItemElement = authScopeItemsElement.addElement("scopeItem");
        scopeItemElement.addAttribute("uuid", secScope.getUuid());
        scopeItemElement.addAttribute("name", secScope.getName());
        Element scopeDescElement = scopeItemElement.addElement("desc");
        if (secScope.getDesc() != null)
            scopeDescElement.addText(secScope.getDesc());
        // An empty authorize element is created up front. saveSecMsg fills it later, or clears it
        // first if it already has children.
        scopeItemElement.addElement("authorize"); // 权限配置节点
    }

    /**
     * 向权限xml文档添加权限范围的细项目 如：添加所属用户 所属角色 所属部门 等
     * @param scopeItemlist
     * @param document
     */
    public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist, Document document) {
        for (FormSecurityScopeItem fssi : scopeItemlist) {
            int subType = fssi.getType();
            String scopeName = fssi.getScopeUuid();
            // This needs a scopeItem with this uuid already added by addSecurityScope. Otherwise
            // selectSingleNode returns null and the next line throws. The scope uuid goes inside a
            // single-quoted XPath literal, and the first match in document order is used.
            Element scopeItemElement = (Element) document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
            Element scopeSubItemElement = scopeItemElement.addElement("scopeSubItem");
            scopeSubItemElement.addAttribute("type", Integer.toString(subType));
            addScopeSubDetailByType(scopeSubItemElement, fssi, subType);
        }
    }

    /**
     * 增加授权范围细项目xml细节
     * @param scopeSubItemElement
     * @param fssi
     * @param subType
     */
    private void addScopeSubDetailByType(Element scopeSubItemElement, FormSecurityScopeItem fssi, int subType) {
        Element detailElement = null;
        // Types 1 to 3 add a single user, dept or role element. Type 4 adds both dept and role,
        // and type 5 adds process and activity. Any other value leaves the scopeSubItem with only
        // its type attribute.
        if (subType == 1) {
            detailElement = scopeSubItemElement.addElement("user");
            detailElement.addAttribute("id", fssi.getUserId());
            detailElement.addAttribute("name", fssi.getUserName());
        } else if (subType == 2) {
            detailElement = scopeSubItemElement.addElement("dept");
            detailElement.addAttribute("id", fssi.getDepId());
            detailElement.addAttribute("name", fssi.getDepName());
        } else if (subType == 3) {
            detailElement = scopeSubItemElement.addElement("role");
            detailElement.addAttribute("id", fssi.getRoleId());
            detailElement.addAttribute("name", fssi.getRoleName());
        } else if (subType == 4) {
            detailElement = scopeSubItemElement.addElement("dept");
            detailElement.addAttribute("id", fssi.getDepId());
            detailElement.addAttribute("name", fssi.getDepName());
            detailElement = scopeSubItemElement.addElement("role");
            detailElement.addAttribute("id", fssi.getRoleId());
            detailElement.addAttribute("name", fssi.getRoleName());
        } else if (subType == 5) {
            detailElement = scopeSubItemElement.addElement("process");
            detailElement.addAttribute("id", fssi.getPdId());
            detailElement.addAttribute("name", fssi.getPdName());
            detailElement = scopeSubItemElement.addElement("activity");
            detailElement.addAttribute("id", fssi.getAdId());
            detailElement.addAttribute("name", fssi.getAdName());
        }
    }

    /**
     * 将权限配置信息保存到XML文档中
     * @param fsList
     * @param scopeName
     * @param document
     */
    public void saveSecMsg(List<FormSecurity> fsList, String scopeName, Document document) {
        if (fsList == null)
            return;
        // Same rule as addSecScopeSub: the scopeItem for scopeName must already exist in the
        // document built by addRootElement and addSecurityScope.
        Element scopeItemElement = (Element) document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
        Element authorizeElement = scopeItemElement.element("authorize");
        // Existing children are cleared so that saving again replaces the authorisation items
        // instead of appending duplicates. An empty fsList therefore leaves an empty authorize
        // element, while a null list returns above without touching the document.
        if (authorizeElement == null) {
            authorizeElement = scopeItemElement.addElement("authorize");
        } else {
            deleteSubElement(authorizeElement);
        }
        Element authorizeSubElement = null;
        for (FormSecurity fs : fsList) {
            String scopeUuid = fs.getScopeUuid();
            // Only entries for this scope are written. Entries for other scopes in the same list
            // are skipped.
            if (scopeUuid.equals(scopeName)) {
                authorizeSubElement = authorizeElement.addElement("authorizeItem");
                authorizeSubElement.addAttribute("comId", fs.getComponentId());
                authorizeSubElement.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
                authorizeSubElement.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
                authorizeSubElement.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
                // The attribute is named isDefault but carries the isBusOper value. Readers of
                // this file depend on that name.
                authorizeSubElement.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
            }
        }
    }

    private void deleteSubElement(Element targerElement) {
        // Only element children are visited and removed. Text and comment nodes under the element
        // stay.
        Iterator<Element> iters = targerElement.elementIterator();
        Element deleteElement = null;
        while (iters.hasNext()) {
            deleteElement = iters.next();
            targerElement.remove(deleteElement);
        }
    }


    /**
     * 传入实体属性对象列表，返回该列表的xml文件的byte数组
     * @param properties
     * @param entityType
     * @return
     * @throws IOException
     */
    private byte[] writePropListToXml(List<EntityProperty> properties, String entityType) throws IOException {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("MEntity");
        root.addAttribute("type", entityType);
        Element propElement = null;
        for (EntityProperty prop : properties) {
            propElement = root.addElement("property").addAttribute("mid", prop.getMid());
            propElement.addElement("name").addText(prop.getName());
            propElement.addElement("colName").addText(prop.getColName() != null ? prop.getColName() : "");
            // The type and uiType values are converted with toString, so properties must not have
            // them null. The other optional values fall back to empty text.
            propElement.addElement("type").addText(prop.getType().toString());
            //关联实体uuid
            propElement.addElement("relatedObject").addText(prop.getProEntityUuid() != null ? prop.getProEntityUuid() : "");
            // The length, precision, default value and flag columns are written only for the
            // entityObject type. Other types get just the shared fields.
            if ("entityObject".equals(entityType)) {
                propElement.addElement("uiType").addText(prop.getUiType().toString());
                propElement.addElement("length").addText(prop.getLength() != null ? prop.getLength().toString() : "");
                propElement.addElement("precision").addText(prop.getPrecision() != null ? prop.getPrecision().toString() : "");
                propElement.addElement("defaultValue").addText(prop.getDefaultValue() != null ? prop.getDefaultValue() : "");
                propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
                propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
                propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
            }
            propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
            propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());
        }
        StringWriter out = new StringWriter();
        // The dom4j OutputFormat encoding defaults to UTF-8, so the XML declaration matches the
        // UTF-8 bytes returned below.
        OutputFormat outputFormat = OutputFormat.createPrettyPrint();
        XMLWriter writer = new XMLWriter(out, outputFormat);
        writer.write(document);
        writer.close();
        return out.toString().getBytes("utf-8");
    }

    /**
     * 通过输入流获取Dom4j的Document对象
     * @param input
     * @return
     */
    public Document getDocument(InputStream input) {
        Document document = null;
        SAXReader reader = new SAXReader();
        try {
            // keep external entities and DTDs from being resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // If the parser does not support one of these features, the error is only printed and
            // reading still goes ahead.
            e.printStackTrace();
        }
        try {
            document = reader.read(input);
        } catch (DocumentException e) {
            // A parse failure is printed and null is returned, so callers must handle a null
            // document.
            e.printStackTrace();
        }
        return document;
    }
}
