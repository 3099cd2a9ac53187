/*
 * Reads and edits an XML form security configuration with dom4j. The configuration is a set of
 * scopeItem elements, each found by its name attribute and holding a desc, scopeSubItem entries
 * and an authorize block of authorizeItem entries. The private helpers selectScopeItems and
 * childElements walk from a scope name down to those children, and the read methods turn what they
 * find into FormSecurity, FormSecurityScope, AuthorizationScope, AuthorizationScopeItem and
 * AuthorizationInfo objects. getFormSecurityInfoByPath parses a file once through getDocument,
 * then builds both the scope map and the authorization map from that same Document. The static add
 * methods change the given Document in place and do not write any file.
 */
package com.gallarel.form.util;

import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.model.form.security.AuthorizationInfo;
import com.gallarel.form.model.form.security.AuthorizationScope;
import com.gallarel.form.model.form.security.AuthorizationScopeItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FormSecurityHelper {

    /**
     * Replaces each backslash with an asterisk, so "C:\a\b" becomes "C:*a*b"; null is returned
     * unchanged. The pattern "\\\\" is the regex for one literal backslash.
     */
    public static String getTempAbsPath(String absolutePath){
        if (absolutePath != null){
            absolutePath = absolutePath.replaceAll("\\\\", "*");
        }
        return absolutePath;
    }
    
    /**
     * Reverses getTempAbsPath, so "C:*a*b" becomes "C:\a\b"; the replacement is written as an
     * escaped backslash because replaceAll gives backslash a special meaning there. An asterisk
     * that was already in the path before getTempAbsPath also comes back as a backslash.
     */
    public static String convertTempAbsPath(String tempAbsPath){
        if (tempAbsPath != null){
            tempAbsPath = tempAbsPath.replaceAll("\\*", "\\\\");
        }
        return tempAbsPath;
    }
    /**
     * 获得该表单的安全信息集合
     * @param scopeName
     * @param document
     * @return
     */
    public List<FormSecurity> getSecurityList(String scopeName,Document document) {
        
        List<FormSecurity> fsList = new ArrayList<FormSecurity>();
        
        // Gathers the authorizeItem children of every authorize element under every scopeItem with
        // this name, so items from several same-named scopes come back as one list. An unknown
        // name yields an empty list.
        List<Element> securityList = childElements(childElements(selectScopeItems(scopeName, document), "authorize"), "authorizeItem");
        
        FormSecurity fs = null;
        
        Element fsItem = null;
        
        if (securityList != null){
            for (Iterator<Element> sItr = securityList.iterator(); sItr.hasNext();) {
                
                fsItem = sItr.next();
                
                fs = new FormSecurity();
                
                fs.setComponentId(fsItem.attributeValue("comId"));
                // isDisplay and isEdit must be integer attributes; a missing or non-numeric value
                // makes Integer.parseInt throw NumberFormatException, which ends the whole call
                // and returns no partial list.
                fs.setIsDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay")));
                fs.setIsEdit(Integer.parseInt(fsItem.attributeValue("isEdit")));
                
                String isDefault = fsItem.attributeValue("isDefault");
                // isDefault is optional, so a blank or absent value leaves isBusOper at whatever
                // FormSecurity starts with.
                if(isDefault != null && isDefault.trim().length()>0){
                	fs.setIsBusOper(Integer.parseInt(isDefault));
                }
                
                fsList.add(fs);
            }
            return fsList;
        }else{
            return fsList;
        }
    }

    /**
     * Returns null when the file is missing or is not well-formed XML; the error is only printed,
     * so callers get null rather than an exception.
     */
    public Document getDocument(String xmlFile){

        Document document = null;

        SAXReader reader = new SAXReader();

        // 禁止加载外部实体
        try{
            // The three features are set in order inside one try, so if the reader rejects one,
            // the ones after it are not applied and parsing still goes ahead.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }catch(SAXException e){

            e.printStackTrace();

        }

        InputStream input = null;

        try{

            input = new FileInputStream(xmlFile);

            document = reader.read(input);

        }catch(FileNotFoundException e1){

            e1.printStackTrace();

        }catch(DocumentException e){

            e.printStackTrace();

        }finally{

            // input is still null when the file could not be opened; otherwise the stream is
            // closed here whether reading succeeded or threw.
            if(input != null){
                try{
                    input.close();
                }catch(IOException e){

                    e.printStackTrace();

                }
            }
        }

        return document;
    }
    
    /**
     * 获得该表单的安全作用域列表信息
     * @param document
     * @return
     */
    public List<FormSecurityScope> getSecurityScopeList(Document document){
        
        List<FormSecurityScope> fssList = new ArrayList<FormSecurityScope>();
        
        FormSecurityScope fss = null;
        
        // The form id comes from the root's fid attribute and is copied onto every scope built
        // below.
        String formId = document.getRootElement().attributeValue("fid");
        
        // "//scopeItem" matches scopeItem elements at any depth, in document order.
        List<Element> sElements = document.selectNodes("//scopeItem");
        
        String scopeName = null;
        
        if (sElements != null && sElements.size() > 0){
            
            for(Iterator<Element> sItr = sElements.iterator();sItr.hasNext();){
                
                Element ele = sItr.next();
                
                fss = new FormSecurityScope();
                
                // Each scopeItem must carry a name attribute; the name also serves as the scope's
                // uuid.
                scopeName = ele.attribute("name").getStringValue();
                fss.setName(scopeName);
                                
                fss.setUuid(scopeName);
                
                fss.setFormUuid(formId);
                
                Element descEle = ele.element("desc");
                
                if (descEle != null){
                    fss.setDesc(descEle.getTextTrim());
                }
                
                fssList.add(fss);
            }
            return fssList;
        }else{
            return fssList;
        }
    }

    /**
     * Appends a scopeItem with uuid and name attributes, a desc child (left empty when getDesc is
     * null) and an empty authorize child. The root must already have an authScopeItems child. The
     * read methods find scopes by name, not by uuid.
     */
    public static void addSecurityScope(FormSecurityScope secScope, Document document) {

        Element root = document.getRootElement();

        Element authScopeItems = root.element("authScopeItems");

        Element scopeItem = authScopeItems.addElement("scopeItem");

        scopeItem.addAttribute("uuid", secScope.getUuid());

        scopeItem.addAttribute("name", secScope.getName());

        Element descEle = scopeItem.addElement("desc");

        if(secScope.getDesc() != null){
            descEle.addText(secScope.getDesc());
        }

        scopeItem.addElement("authorize");

    }

    public static void formAuthorize(List<FormSecurity> formSecurityList, String scopeName, Document document) {
        Element root = document.getRootElement();

        List<Element> scopeItems = selectScopeItems(scopeName, document);
        Element scopeItem = scopeItems.isEmpty() ? null : scopeItems.get(0);

        // The first scopeItem with this name must exist and already hold an authorize child, as
        // addSecurityScope creates; the new authorizeItem gets empty attribute values.
        Element authorize = scopeItem.element("authorize");

        Element authorizeItem = authorize.addElement("authorizeItem");
        authorizeItem.addAttribute("compId", "");
        authorizeItem.addAttribute("isCanDisplay", "");
        authorizeItem.addAttribute("isCanEdit", "");
    }
    
    /**
     * Returns null when no scopeItem has this name; otherwise it uses the first match in document
     * order.
     */
    public static FormSecurityScope getSecScopeById(String scopeName, Document document){
        
        FormSecurityScope fss = null;
        List<Element> scopeItems = selectScopeItems(scopeName, document);
        Element scopeItem = scopeItems.isEmpty() ? null : scopeItems.get(0);
        if (scopeItem != null){
            fss = new FormSecurityScope();
            fss.setFormUuid(document.getRootElement().attributeValue("fid"));
            fss.setName(scopeItem.attributeValue("name"));
            Element descEle = scopeItem.element("desc");
            if (descEle != null){
                // Unlike getSecurityScopeList, this keeps the desc text untrimmed.
                fss.setDesc(descEle.getText());
            }
        }
        return fss;
    }
    /**
     * 读取xml格式的安全配置文件，返回表单安全信息：FormSecurityInfo
     * @param secFilePath
     * @return
     */
    public FormSecurityInfo getFormSecurityInfoByPath(String secFilePath) {
    	// Parsing happens once, and both map builders below scan the same Document.
    	Document document = getDocument(secFilePath);
    	FormSecurityInfo secus = new FormSecurityInfo("form");
    	
    	// Scopes are keyed by scope name; authorizations are keyed by scopeName_componentId.
    	HashMap<String /*scopeTid*/,AuthorizationScope /*scopeJsonObject*/> scopes = getSecurityScopeList2(document);
    	secus.setScopes(scopes);
    	Map<String /*comTid*/,AuthorizationInfo /*authocc*/> map = getSecurityAuthList2(document);
        secus.setAuthorizationInfos((HashMap) map);
    	
    	return secus;
    }
    /**
     * 获得该表单的安全作用域列表信息
     * @param document
     * @return
     */
    @SuppressWarnings("rawtypes")
	public HashMap getSecurityScopeList2(Document document){
    	// The map is keyed by scope name, so a later scopeItem with the same name replaces the
    	// earlier entry. getScopeSubList2 has by then already merged the sub items of every scope
    	// sharing that name. For example, two scopes named "A" give one entry whose items come
    	// from both.
    	HashMap<String /*scopeTid*/,AuthorizationScope /*scopeJsonObject*/> fssList = new HashMap<String /*scopeTid*/,AuthorizationScope /*scopeJsonObject*/>();
        
        AuthorizationScope fss = null;
        
        String formId = document.getRootElement().attributeValue("fid");
        
        List<Element> sElements = document.selectNodes("//scopeItem");
        
        String scopeName = null;
        
        if (sElements != null && sElements.size() > 0){
            
            for(Iterator<Element> sItr = sElements.iterator();sItr.hasNext();){
                
                Element ele = sItr.next();
                
                fss = new AuthorizationScope();
                
                scopeName = ele.attribute("name").getStringValue();
                
                fss.setName(scopeName);
                                
                fss.setUuid(scopeName);
                
                fss.setFormTid(formId);
                
                List<AuthorizationScopeItem> subItems = getScopeSubList2(scopeName, document);
                fss.setItems(subItems);
                
                fssList.put(scopeName, fss);
            }
            return fssList;
        }else{
            return fssList;
        }
    }
    /**
     * 编译授权信息
     * @param document
     * @return
     */
    @SuppressWarnings("rawtypes")
	public HashMap getSecurityAuthList2(Document document){
        
    	HashMap<String /*comTid*/,AuthorizationInfo /*authocc*/> authMap = new HashMap<String /*comTid*/,AuthorizationInfo /*authocc*/>();
        
        AuthorizationScope fss = null;
        
        String formId = document.getRootElement().attributeValue("fid");
        
        List<Element> sElements = document.selectNodes("//scopeItem");
        
        String scopeName = null;
        
        if (sElements != null && sElements.size() > 0){
            
            for(Iterator<Element> sItr = sElements.iterator();sItr.hasNext();){
                
                Element ele = sItr.next();
                
                fss = new AuthorizationScope();
                
                scopeName = ele.attribute("name").getStringValue();
                
                // Called once for each scopeItem, so a name that appears twice is processed twice.
                // Because selectScopeItems returns both matches each time, the second pass puts
                // the same keys again.
                getSecurityList2(scopeName, document, authMap);
            }
            return authMap;
        }else{
            return authMap;
        }
    }
    /**
     * 将该作用域的授权项放入map，键为 作用域名_组件ID
     * @param scopeName
     * @param document
     * @param map
     */
    public void getSecurityList2(String scopeName,Document document, Map map) {
        
        List<FormSecurity> fsList = new ArrayList<FormSecurity>();
        
        // Uses the same traversal as getSecurityList, so all scopes sharing this name contribute
        // items.
        List<Element> securityList = childElements(childElements(selectScopeItems(scopeName, document), "authorize"), "authorizeItem");
        
        AuthorizationInfo fs = null;
        
        Element fsItem = null;
        
        if (securityList != null){
            for (Iterator<Element> sItr = securityList.iterator(); sItr.hasNext();) {
                
                fsItem = sItr.next();
                
                fs = new AuthorizationInfo();
                
                fs.setComponentId(fsItem.attributeValue("comId"));
                // Only the value 1 means true. isDefault is optional, as in getSecurityList; when
                // it is blank, busEnable stays false.
                fs.setDisplay(Integer.parseInt(fsItem.attributeValue("isDisplay"))==1?true:false);
                fs.setEditable(Integer.parseInt(fsItem.attributeValue("isEdit"))==1?true:false);
                String isDefault = fsItem.attributeValue("isDefault");
                if(isDefault != null && isDefault.trim().length()>0){
                    fs.setBusEnable(Integer.parseInt(isDefault)==1?true:false);
                }
                
                // With scope "manager" and comId "title" the key is "manager_title"; a later item
                // with the same key replaces the earlier one, and a missing comId gives
                // "manager_null".
                map.put(scopeName+"_"+fs.getComponentId(), fs);
            }
            return ;
        }else{
            return ;
        }
    }
    
    
    /**
     * 获得某个作用域下各子项的安全信息
     * 
     * @param scopeName
     * @param document
     * @return
     */
    public List<AuthorizationScopeItem> getScopeSubList2(String scopeName, Document document) {
        
        List<AuthorizationScopeItem> formSecItemList = new ArrayList<AuthorizationScopeItem>();
        
        AuthorizationScopeItem fssi = null;
        
        // Only direct scopeSubItem children of the matching scopeItem elements are taken.
        List<Element> subScopeList = childElements(selectScopeItems(scopeName, document), "scopeSubItem");
        
        int i = 0;
        
        for (Iterator<Element> subIt = subScopeList.iterator(); subIt.hasNext();) {
            
            Element subElement = subIt.next();
            
            fssi = convertSubElement2Obj2(subElement);
            
            fssi.setScopeUuid(scopeName);
            // The uuid is the item's position counted across all matching scopes, so the first is
            // "0" and the second "1". The ids shift if the sub items are reordered.
            fssi.setUuid(Integer.toString(i));
            
            formSecItemList.add(fssi);
            i++;
        }
        return formSecItemList;
    }

    /**
     * String.valueOf turns a null scopeName into "null", so null matches only a scopeItem named
     * "null", and elements without a name never match. The result is an empty list rather than
     * null when nothing matches.
     */
    private static List<Element> selectScopeItems(String scopeName, Document document) {
        List<Element> result = new ArrayList<Element>();
        List<Element> items = document.selectNodes("//scopeItem");
        if (items != null) {
            for (Element item : items) {
                if (String.valueOf(scopeName).equals(item.attributeValue("name"))) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the direct children with the given name of each parent, in the order of the
     * parents.
     */
    private static List<Element> childElements(List<Element> parents, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Element parent : parents) {
            List<Element> children = parent.elements(name);
            result.addAll(children);
        }
        return result;
    }
    /**
     * 转化scopesub为对象
     * @param subScopeElement
     * @return
     */
    public AuthorizationScopeItem convertSubElement2Obj2(Element subScopeElement){
        
        AuthorizationScopeItem fssi = new AuthorizationScopeItem();
        
        String type = subScopeElement.attributeValue("type");
        
        // type must be an integer attribute, or parseInt throws. Types outside 1 to 5 return an
        // item with no type set and no ids.
        int subType = Integer.parseInt(type);
        
        //subComponent的类型
        if(subType == 1){
            
            // The id is read from the child element that matches the type: user for 1, dept for 2,
            // role for 3, dept and role for 4, process and activity for 5. A missing child leaves
            // that id unset.
            fssi.setType(1);
            
            Element userElement = subScopeElement.element("user");
            
            if (userElement != null){
                fssi.setUserId(userElement.attributeValue("id"));
            }
        }else if (subType == 2){
            
            fssi.setType(2);
            
            Element deptElement = subScopeElement.element("dept");
            
            if (deptElement != null){
                fssi.setDepId(deptElement.attributeValue("id"));
            }          
          
        }else if (subType == 3){
            
            fssi.setType(3);
            
            Element roleElement = subScopeElement.element("role");
            
            if (roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
            }            
            
        }else if (subType == 4){
            
            fssi.setType(4);
            
            Element deptElement = subScopeElement.element("dept");
            
            if (deptElement != null){
                fssi.setUserId(deptElement.attributeValue("id"));
            }
            
            Element roleElement = subScopeElement.element("role");
            
            if (roleElement != null){
                fssi.setRoleId(roleElement.attributeValue("id"));
            }  
        }else if (subType == 5){
            fssi.setType(5);
           
            Element processElement = subScopeElement.element("process");
            if (processElement != null){
                fssi.setPdid(processElement.attributeValue("id"));
            }
            
            Element activityElement = subScopeElement.element("activity");
            
            if (activityElement != null){
                fssi.setAdid(activityElement.attributeValue("id"));
            }
        }
        return fssi;
    }
}
