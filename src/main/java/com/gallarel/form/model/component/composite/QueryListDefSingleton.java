/*
 * Loads query-list definitions from XML files under querylist/ on the classpath, and offers
 * per-request helpers over the JSON that describes the display fields. getQueryDef keeps each
 * parsed QueryListDef in a request attribute keyed by its id and calls praseXml only when the
 * attribute is missing. praseXml opens the file through load, reads it with dom4j, and fills the
 * definition one section at a time. For parent tables it also asks DataService for the table and
 * column names. getTable2FieldMap and getFieldMap both start from getDisplayField, which parses
 * the displayFieldDef_Str parameter and caches the result in the request under
 * displayFieldDef_Arr.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.app.MAppProperties;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class QueryListDefSingleton {
	
	/**
	 * The JVM creates the enum constant once, on first use, so the single instance is built lazily
	 * and needs no extra locking.
	 */
	enum SingletonEnum{
		INSTANCE;
		private QueryListDefSingleton queryListDefSingleton = new QueryListDefSingleton();
	    public QueryListDefSingleton getInstnce(){
	        return queryListDefSingleton;
	    }
	}
	
	/**
	 * Log output goes under the MAppProperties category, not under this class's name.
	 */
	private final static Log log = LogFactory.getLog(MAppProperties.class);
	
	private final static String PATH="querylist/";
	
	private final static String DISPLAY_FIELD_DEF_ARR="displayFieldDef_Arr";
	private final static String DISPLAY_FIELD_DEF_STR="displayFieldDef_Str";
	
	private QueryListDefSingleton() {	}

	public static QueryListDefSingleton getInstance(){
	    return SingletonEnum.INSTANCE.getInstnce();
	}
	/**
	 * Any exception inside the try is printed and swallowed, so callers always get a QueryListDef
	 * holding whatever was filled before the failure. Examples are a missing file, a selectInfo
	 * item without AS, a non-numeric status, or a table without fromInfo or pk.
	 */
	@SuppressWarnings("unchecked")
	public QueryListDef praseXml(String fileName) {
		DataService  dataService  =(DataService) MFormContext.getService("DataService") ;
		 log.debug("init matrix application configuration file....");
		 QueryListDef queryListDef = new  QueryListDef() ;
		InputStream _inputStream = null;
		try {
			// load returns null when the resource is absent. That path throws here and lands in
			// the catch below, leaving an empty definition.
			_inputStream =this.load(fileName);
			
			if(_inputStream ==null){
				log.debug("can not find the config file:"+"matrix-application.xml"+", please check it!");
				throw new Exception("can not find the config file:"+"matrix-application.xml"+", please check it!");
			}
			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(_inputStream);
			Element rootEle = document.getRootElement();
			
			Element formIdELe = rootEle.element("formId");
			if(formIdELe!=null){
				String  fromId = formIdELe.getText();
				queryListDef.setFormId(fromId);
			}
			
			Element isRelatedServiceItemELe = rootEle.element("isRelatedServiceItem");
			if(isRelatedServiceItemELe!=null){
				
				String  isRelatedServiceItemValue = isRelatedServiceItemELe.getText();
				queryListDef.setRelatedServiceItem("true".equalsIgnoreCase(isRelatedServiceItemValue));
			}
			
			Element relServiceItemAssociationELe = rootEle.element("relServiceItemAssociation");
			if(relServiceItemAssociationELe!=null){
				
				String  relServiceItemAssociation = relServiceItemAssociationELe.getText();
				// A bare name is prefixed with "MO.", so "owner" becomes "MO.owner"; "X.owner" is
				// kept as it is.
				if(relServiceItemAssociation.indexOf(".")==(-1)){
					queryListDef.setRelServiceItemAssociation("MO."+relServiceItemAssociation);
				}else{
					queryListDef.setRelServiceItemAssociation(relServiceItemAssociation);
				}
				
				String  type  = relServiceItemAssociationELe.attributeValue("type");
				
				queryListDef.setRelServiceItemType(type);
				
			}
			
			
			
			Element serviceTypeELe = rootEle.element("serviceType");
			if(serviceTypeELe!=null){
				
				String  serviceTypeValue = serviceTypeELe.getText();
				
				queryListDef.setServiceType(serviceTypeValue);
				
			}
			
			Element selectInfoELe= rootEle.element("selectInfo");
			if(selectInfoELe!=null){
				
				Map fieldMap=queryListDef.getSelectInfos();
				
				String selectInfoELeValue= selectInfoELe.getText();
				
				// The text is upper-cased before splitting, so keys and expressions are stored in
				// upper case: "name as n, id as i" gives N→NAME and I→ID. Splitting on " AS "
				// needs a space on both sides of the keyword.
				String[] arr = selectInfoELeValue.toUpperCase().split(",");
				for(String item : arr){
					
					String[] fields = item.split(" AS ");
					if(fields.length!=2){
						throw new java.lang.RuntimeException("selectInfo needs keyword:AS ");
					}
					fieldMap.put(fields[1].trim(), fields[0].trim());
				}
			}
			
			Element mainTablesEle = rootEle.element("MainTables");
			
			if(mainTablesEle!=null){
				Iterator<Element>  it =mainTablesEle.elementIterator("MainTable");
				JSONArray mainTables=new JSONArray();
				
				String mainTableName = mainTablesEle.attributeValue("name");
				queryListDef.setMainTableName(mainTableName);
				
				String status = mainTablesEle.attributeValue("status");
				if(status!=null&&status.trim().length()>0){
				    queryListDef.setStatus(Integer.valueOf(status));
				}else{
				    // When the status attribute is missing or blank, status defaults to 2.
				    queryListDef.setStatus(2);
                }
				int index=0;
				while (it.hasNext()) {
					Element mainTableEle = it.next();
					JSONObject jsonObject  = new JSONObject();
					
					Element fromInfoEle = mainTableEle.element("fromInfo");
					if(fromInfoEle!=null){
						String formInfo = fromInfoEle.getText();
						jsonObject.put("fromInfo", formInfo);
					}
					
					Element associationEle = mainTableEle.element("association");
					if(associationEle!=null){
						String association = associationEle.getText();
						jsonObject.put("association", association);
					}
					
					Element pkEle = mainTableEle.element("pk");
					if(pkEle!=null){
						String  pk = pkEle.getText();
						jsonObject.put("pk", pk);
					}
					
					// Tables with an association are appended after slot 0. When such a table is
					// the first element it is also placed at slot 0, which holds the main table's
					// place until a table without an association arrives.
					if(jsonObject.containsKey("association")&&jsonObject.get("association")!=""){
						if(index==0){  
							mainTables.add(0,jsonObject);
							index++;
						}
						mainTables.add(jsonObject);
					}else{
						// A table without an association takes slot 0, replacing whatever is
						// there. It also sets the definition's table name, alias and pk, so the
						// last such table in the file wins.
						if(mainTables.size()>0&&mainTables.get(0)!=null){
							mainTables.remove(0);
						}
						mainTables.add(0,jsonObject);
						String formInfo = jsonObject.getString("fromInfo").trim();
						// fromInfo is split on single spaces: "T_ORDER o" gives table T_ORDER and
						// alias o. A single token such as "T_ORDER" sets both to T_ORDER.
						String[] arr = formInfo.split(" ");
						if(arr.length>0){
							queryListDef.setTableName(arr[0]);
							queryListDef.setAlias(arr[arr.length-1]);
						}
							
						queryListDef.setPk(jsonObject.getString("pk"));
					}
					index++;
				}
				queryListDef.setMainTables(mainTables);
			}
			
			Element parentTablesEle = rootEle.element("ParentTables");
			if(parentTablesEle!=null){
				JSONArray parentTables = new JSONArray();
				Iterator<Element> it = parentTablesEle.elementIterator("ParentTable");
				
				while (it.hasNext()) {
					Element parentTableEle = it.next();
					JSONObject jsonObject  = new JSONObject();
					
					Element entityEle = parentTableEle.element("entity");
					String entity  = null;
					if(entityEle!=null){
						entity =entityEle.getText();
						
						// Maps the entity name to its physical table through mf_tmpl_entity. The
						// fk lookup below reuses this entity value.
						String tableName = (String) dataService.querySqlValue("select M_TABLE_NAME from mf_tmpl_entity where M_ENTITY = '"+entity+"'", null,null);
						jsonObject.put("entity", entity);
						jsonObject.put("tableName", tableName);
					}
					
					Element nameEle = parentTableEle.element("name");
					if(nameEle!=null){
						String name =nameEle.getText();
						jsonObject.put("name", name);
					}
					
					Element formIdEle = parentTableEle.element("formId");
					if(formIdEle!=null){
						String formId =formIdEle.getText();
						jsonObject.put("formId", formId);
					}
					
					Element fkEle = parentTableEle.element("fk");
					if(fkEle!=null){
						String  fk = fkEle.getText();
						// Maps the fk property id to its column name among the entity's property
						// rows.
						String fkColumn = (String) dataService.querySqlValue("SELECT  M_COL_NAME from  mf_tmpl_entity me LEFT JOIN mf_tmpl_entity_property mp on me.M_UUID=mp.M_ENTITY_UUID WHERE me.m_entity = '"+entity+"' AND mp.M_MID='"+fk+"'", null,null);
						jsonObject.put("fk", fk);
						jsonObject.put("fkColumn", fkColumn);
					}
					parentTables.add(jsonObject);
				}
				queryListDef.setParentTables(parentTables);
			}
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally{
			 // The stream is closed here on both success and failure; an error on close is only
			 // logged.
			 if(_inputStream!=null){
				 try {
					 _inputStream.close();
				 } catch(IOException e){
					 log.debug("close file error: "+fileName, e);
				 }
			 }
		 }
		
		return queryListDef;
	}
	
	
	private InputStream load(String fileName) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream is = null ;
      
        // The suffix is added only when ".xml" appears nowhere in the name, so "orders" is loaded
        // as "querylist/orders.xml".
        if(fileName.indexOf(".xml")==(-1)){
        	fileName +=".xml";
        }
        
        try {
        	log.debug("loading  file: "+fileName);
        	is = classLoader.getResourceAsStream(PATH+fileName);
        	log.debug("load  file: "+fileName+" successfullty");
        } catch(Exception e){
        	log.fatal("load  file: "+fileName+" error",e);
            e.printStackTrace();
        }
        
        return is;
    }

	
	public  QueryListDef getQueryDef(String id){
		QueryListDef queryListDef  =null;
		queryListDef = (QueryListDef) MFormContext.getRequestAttribute(id);
		
		// praseXml never returns null. After the first call for an id within a request, the stored
		// result is reused, even when that parse failed.
		if(queryListDef==null){
			queryListDef = QueryListDefSingleton.getInstance().praseXml(id);
			MFormContext.setRequestAttribute(id, queryListDef);
		}
		return queryListDef;
	}
	
	
	public JSONArray getDisplayField(){
		JSONArray fieldArr=(JSONArray) MFormContext.getRequestAttribute(DISPLAY_FIELD_DEF_ARR);
		
		// The parsed array is stored in the request, or null when the parameter is empty. A stored
		// null does not count as cached, so the parameter is read again on the next call.
		if(fieldArr==null){
			String str=MFormContext.getParameter(DISPLAY_FIELD_DEF_STR);
			if(!FacesUtils.isEmpty(str)){
				fieldArr=JSONArray.fromObject(str);
			}	
			
			MFormContext.setRequestAttribute(DISPLAY_FIELD_DEF_ARR, fieldArr);
		}
		return fieldArr;
	}
	
	  public LinkedHashMap<String,List>  getTable2FieldMap(){
	    	JSONArray jsonArray = this.getDisplayField();
	    	LinkedHashMap<String,List> tableMap = new LinkedHashMap<String,List>();
	    	// Without display-field JSON, both map builders return an empty map rather than null.
	    	if(jsonArray==null){
	    		return tableMap;
	    	}
	    	int length = jsonArray.size();
	    	for(int i=0; i<length; i++){
	    		JSONObject jsonObject = (JSONObject) jsonArray.get(i);
	    		// Fields with a missing or empty tableName are left out. Groups keep the order in
	    		// which each table first appears: fields a(T1), b(T2), c(T1) give T1→[a,c] and
	    		// T2→[b].
	    		if(jsonObject.containsKey("tableName")&&jsonObject.get("tableName")!=null&&!"".equals(jsonObject.getString("tableName"))){
	    			if(tableMap.containsKey(jsonObject.getString("tableName"))){
	    				tableMap.get(jsonObject.getString("tableName")).add(jsonObject);
	    			}else{
	    				List<JSONObject> list = new ArrayList<JSONObject>();
	    				list.add(jsonObject);
	    				tableMap.put(jsonObject.getString("tableName"), list);
	    			}
	    		}
	    	}
	    	return tableMap;
	    }
	  
	
	  public LinkedHashMap<String,JSONObject>  getFieldMap(){
	    	JSONArray jsonArray = this.getDisplayField();
	    	LinkedHashMap<String,JSONObject> fieldMap = new LinkedHashMap<String,JSONObject> ();
	    	if(jsonArray==null){
	    		return fieldMap;
	    	}
	    	int length = jsonArray.size();
	    	for(int i=0; i<length; i++){
	    		JSONObject jsonObject = (JSONObject) jsonArray.get(i);
	    		// Keys are the field id. A repeated id replaces the earlier object but keeps the
	    		// first key's position in iteration order.
	    		fieldMap.put(jsonObject.getString("id"), jsonObject);
	    	}
	    	return fieldMap;
	    }
	
	
	
}
