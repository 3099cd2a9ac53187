/*
 * Loads the form engine's settings once from the matrix-form.xml resource on the context class
 * loader and serves them to the rest of the engine through the MFormProperties getters.
 * getInstance builds the single instance, whose constructor creates the empty collections and then
 * calls init, which parses the document with dom4j and copies each recognised element into a
 * field. Elements that are absent leave the field at its initializer or null. Some settings are
 * turned into objects at parse time, such as validators, components, form nodes and actions. The
 * ExValues entries are only kept as raw elements and are turned into DataObjects later, on the
 * first call to getExValues. Entity-to-data-source mappings are not read from the file and are
 * filled in afterwards through addEntityAndDSMap or setEntityAndDSNameMap.
 */
package com.gallarel.form.engine.foundation;

import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.model.validator.UserDefinedValidator;
import com.gallarel.form.render.util.XMLEncoder;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MFormPropertiesImpl implements MFormProperties {
	/**
	 * Single shared instance, created lazily by getInstance and never replaced afterwards.
	 */
	private static MFormPropertiesImpl properties;

	private String mode;

	private boolean userDebugEnable;
	
	private String resourceType;
	
	private String resourceRoot;

	//流程设置
	private boolean flowEnable;

	private String requirementSec;

	private String developmentSec;

	private String implementSec;

	private String businessSec;
	
	
	private String adminSec;
	
	private String type;

	private String dbType;
	
	private boolean entityLazyInit;
	
	private boolean formLazyInit;
	
	private String schema;
	
	//是否使用本地事务,默认使用本地事务
	private boolean isLocalTX = true;

	private String dsName;
	
	
	/**
	 * Data source names from the ExtDataSources element, in document order; the primary dsName is
	 * kept apart and is not in this list.
	 */
	private List extDSNames;
	//dsName:dbType
	private Map dsNameAndDBTypeMap;
	//entityName:dsName
	private Map entityAndDsNameMap;
	
	private String errorPage;

	private boolean multiLanguage;
	
	private String rootSrc;
	
	private List exValidators;
	
	private List exValues;
	
	private String exValueCls;
	
	private ServletContext context;
	
	private List exComponents;
	
	private String version;
	
	/**
	 * Action id mapped to its impl text; only pairs where both are non-blank are stored.
	 */
	private HashMap definedActions;
	//默认不使用本地资源
	private boolean isLocalResourceEnable = false;
	//默认使用数据库资源
	private boolean isDBResourceEnable = true;
	/**
	 * Stays null unless the srcPrefix element holds non-blank text.
	 */
	private String srcPrefix;
	private boolean isTestDataEnable = false;
	
	/**
	 * FormServerNode objects built from FormNode elements with non-blank text.
	 */
	private List formNodes;
	


	
	public Map getDefinedActions() {
		return definedActions;
	}


	/**
	 * Field initializers such as isLocalTX = true and cnLength = 2 have already run before this
	 * body, so init overrides them only when the document has the matching element; the
	 * collections must exist before init because it adds to several of them.
	 */
	private MFormPropertiesImpl() {
		exValidators = new ArrayList();
		exValues = new ArrayList();
		exComponents = new ArrayList();
		definedActions = new HashMap();
		extDSNames = new ArrayList();
		entityAndDsNameMap = new HashMap();
		dsNameAndDBTypeMap = new HashMap();
		formNodes = new ArrayList();
		init();
		
	}
	private String fileUploadPath;

	/**
	 * Synchronized so concurrent first calls build and parse the configuration only once; later
	 * calls return the same object.
	 */
	public static synchronized MFormProperties getInstance() {
		if (properties == null) {
			properties = new MFormPropertiesImpl();
		}
		return properties;
	}

	/**
	 * Reads each setting in turn inside one try block. If any step throws, including a missing
	 * file, the exception is printed and parsing stops, so settings before that point keep their
	 * parsed values and later ones keep their defaults. Calling it again resets the validator,
	 * value, component and action collections, but appends to extDSNames, dsNameAndDBTypeMap and
	 * formNodes.
	 */
	public void init() {
		log.debug("init matrix form configuration file....");

		InputStream _inputStream = null;
		try {
			_inputStream = load();
			// load returns null when the resource is not on the class path; throwing here sends
			// control to the catch below, leaving every field at its default.
			if (_inputStream == null) {
				log.debug("can not find the config file:matrix_form.xml, please check it!");
				throw new Exception("can not find the config file:matrix_form.xml, please check it!");
			}

			// These three features stop the parser from fetching external general or parameter
			// entities and external DTDs while it reads the file.
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = saxReader.read(_inputStream);
			Element rootEle = document.getRootElement();

			Element modeEle = rootEle.element("mode");
			if (modeEle != null) {
				String modeValue = modeEle.getText();
				setMode(modeValue);
			}

			Element userDebugEnableEle = rootEle.element("userDebugEnable");
			if (userDebugEnableEle != null) {
				String userDebugEnableValue = userDebugEnableEle.getText();
				// Only the exact text true, in any case, enables the flag; for example " true"
				// with a space or "yes" gives false, because the text is not trimmed here.
				setUserDebugEnable("true".equalsIgnoreCase(userDebugEnableValue));
			}
			
		
			Element testDataEnableEle = rootEle.element("isTestDataEnable");
			if (testDataEnableEle != null) {
				String testDataEnableValue = testDataEnableEle.getText();
				setTestDataEnable("true".equalsIgnoreCase(testDataEnableValue));
			}

			Element resourceTypeEle = rootEle.element("resourceType");
			if (resourceTypeEle != null) {
				String resourceTypeValue = resourceTypeEle.getText();
				setResourceType(resourceTypeValue);
			}

			Element resourceRootEle = rootEle.element("resourceRoot");
			if (resourceRootEle != null) {
				String resourceRootValue = resourceRootEle.getText();
				setResourceRoot(resourceRootValue);
			}
			
			
			Element dsNameEle = rootEle.element("dsName");
			if (dsNameEle != null) {
				String dsNameValue = dsNameEle.getText();
				// Stored as raw element text without trimming; getAllDSNames and getDSName return
				// it as is.
				dsName = dsNameValue;
			}			
			
			
			// The outer element and each of its children are both named ExtDataSources; children
			// with other names are ignored.
			Element dsNamesEle = rootEle.element("ExtDataSources");
			if (dsNamesEle != null) {
				List eles = dsNamesEle.elements("ExtDataSources");
				Iterator iter = eles.iterator();
				while (iter.hasNext()) {
					Element ele = (Element) iter.next();
					String dsNameValue = ele.getText();
					String dbType = ele.attributeValue("dbType");
					if(dsNameValue!=null){
						// dbType is optional per entry; a name without it is still listed, but
						// getDBTypeByDsName returns null for it.
						if(dbType!=null)
							dsNameAndDBTypeMap.put(dsNameValue,dbType);
						
						extDSNames.add(dsNameValue);
					}
				}			
			}
			
			Element formClientsEle = rootEle.element("FormNodes");
			if (formClientsEle != null) {
				List eles = formClientsEle.elements("FormNode");
				Iterator iter = eles.iterator();
				while (iter.hasNext()) {
					Element ele = (Element) iter.next();
					String url = ele.getText();
					String app = ele.attributeValue("app");
					// Entries with blank text are skipped; the app attribute may be null and is
					// stored as is.
					if(url!=null && url.trim().length() > 0){
						FormServerNode node = new FormServerNode();
						node.setAppId(app);
						node.setUrl(url);
						formNodes.add(node);
					}
				}			
			}			

			
			
			Element versionEle = rootEle.element("version");
			if (versionEle != null) {
				String versionValue = versionEle.getText();
				version = versionValue;
			}

			Element cnLengthEle = rootEle.element("cnLength");
			if (cnLengthEle != null) {
				String cnLengthValue = cnLengthEle.getText();
				// An empty or blank element resets the value to 2; text that does not parse as an
				// int throws NumberFormatException, which ends init through the outer catch.
				if(cnLengthValue!=null && cnLengthValue.trim().length() > 0){
					cnLength = Integer.parseInt(cnLengthValue.trim());
				}else{
					cnLength = 2;
				}
			}				


			Element rootSrcEle = rootEle.element("rootSrc");
			if (rootSrcEle != null) {
				String rootSrcValue = rootSrcEle.getText();
				rootSrc = rootSrcValue;
			}			




			Element flowEnableEle = rootEle.element("flowEnable");
			if (flowEnableEle != null) {
				String flowEnableValue = flowEnableEle.getText();
				setFlowEnable("true".equalsIgnoreCase(flowEnableValue));
			}
			
			Element localTXEle = rootEle.element("isLocalTX");
			if (localTXEle != null) {
				String isLocalTX = localTXEle.getText();
				// Assigned even when the element is present but holds some other text, so an empty
				// isLocalTX element turns local transactions off.
				this.isLocalTX = "true".equalsIgnoreCase(isLocalTX);
			} 
			

			// Each of the five security settings is read only when the security element exists,
			// and each child is optional on its own.
			Element secEle = rootEle.element("security");
			if (secEle != null) {
				Element requirementEle = secEle.element("requirement");
				if (requirementEle != null) {
					String requirementValue = requirementEle.getText();
					setRequirementSec(requirementValue);
				}

				Element developmentEle = secEle.element("development");
				if (developmentEle != null) {
					String developmentValue = developmentEle.getText();
					setDevelopmentSec(developmentValue);
				}

				Element implementEle = secEle.element("implement");
				if (implementEle != null) {
					String implementValue = implementEle.getText();
					setImplementSec(implementValue);
				}

				Element businessEle = secEle.element("business");
				if (businessEle != null) {
					String businessValue = businessEle.getText();
					setBusinessSec(businessValue);
				}
				Element adminEle = secEle.element("admin");
				if (adminEle != null) {
					String adminValue = adminEle.getText();
					setAdminSec(adminValue);
				}				
			}
			Element schemaEle = rootEle.element("schema");
			if (schemaEle != null) {
				String schemaValue = schemaEle.getText();
				setSchema(schemaValue);
			}
			
			Element srcPrefixEle = rootEle.element("srcPrefix");
			if (srcPrefixEle != null) {
				String srcPrefixValue = srcPrefixEle.getText();
				// Blank text leaves srcPrefix null rather than storing an empty prefix.
				if(srcPrefixValue != null && srcPrefixValue.trim().length() > 0){
					srcPrefix = srcPrefixValue;
				}
			}
			
			Element localResourceEle = rootEle.element("localResourceEnable");
			if (localResourceEle != null) {
				String localResourceValue = localResourceEle.getText();
				// Only the text false, ignoring case and surrounding spaces, changes this field;
				// any other value leaves it as it was.
				if(localResourceValue != null && "false".equalsIgnoreCase(localResourceValue.trim())){
					isLocalResourceEnable = false;
				}
			}
			
			Element dbResourceEle = rootEle.element("dbResourceEnable");
			if (dbResourceEle != null) {
				String dbResourceValue = dbResourceEle.getText();
				// The same rule as above: the default true is switched off only by the text false.
				if(dbResourceValue != null && "false".equalsIgnoreCase(dbResourceValue.trim())){
					isDBResourceEnable = false;
				}
			}
			
			Element typeEle = rootEle.element("type");
			if (typeEle != null) {
				String typeValue = typeEle.getText();
				setType(typeValue);
			}
			
			Element errEle = rootEle.element("errorPage");
			if (errEle != null) {
				String errValue = errEle.getText();
				setErrorPage(errValue);
			}
			
			Element dbTypeEle = rootEle.element("dbType");
			if (dbTypeEle != null) {
				String dbTypeValue = dbTypeEle.getText();
				setDbType(dbTypeValue);
			}
			
			Element filePathEle = rootEle.element("fileUploadPath");
			if(filePathEle!=null){
				String value = filePathEle.getText();
				setFileUploadPath(value);
			}
			
			Element entityInitLazyEle = rootEle.element("entityInitLazy");
			if (entityInitLazyEle!=null) {
				String entityInitLazyValue = entityInitLazyEle.getText();
				setEntityLazyInit("true".equalsIgnoreCase(entityInitLazyValue));
			}
			
			Element formInitLazyEle = rootEle.element("formInitLazy");
			if (formInitLazyEle!=null) {
				String formInitLazyValue = formInitLazyEle.getText();
				setFormLazyInit("true".equalsIgnoreCase(formInitLazyValue));
			}			

			Element multiLanguageEle = rootEle.element("multiLanguage");
			if (multiLanguageEle!=null) {
				String multiLanguageValue = multiLanguageEle.getText();
				setMultiLanguage("true".equalsIgnoreCase(multiLanguageValue));
			}
			
			Element exValidatorsEle = rootEle.element("ExValidators");
			// Replaced on every init run, so validators from a previous run do not remain; type
			// and code attributes are copied even when absent, as null.
			exValidators = new ArrayList();
			if(exValidatorsEle!=null){
				List exValidatorEles = exValidatorsEle.elements("Validator");
				Iterator iter = exValidatorEles.iterator();
				while (iter.hasNext()) {
					Element exValidatorEle = (Element) iter.next();
					UserDefinedValidator validatorDef = new UserDefinedValidator();					
			        String type= exValidatorEle.attributeValue("type");   
			        String code= exValidatorEle.attributeValue("code");   
			        validatorDef.setType(type);
			        validatorDef.setCode(code);
			        exValidators.add(validatorDef);
				}   			
			}
			
			// Cleared here so that getExValues rebuilds it from the new eles on its next call.
			exValues = new ArrayList();
			Element exValuesEle = rootEle.element("ExValues");
			if(exValuesEle!=null){			
				// Only the elements are kept now; building the DataObjects is left to getExValues.
				// All child elements are kept regardless of their tag name.
				this.exValueCls = XMLEncoder.decode(exValuesEle.attributeValue("ExValueCls"));
				List eles =  exValuesEle.elements();
				this.eles = eles;				
			}	
			
			
			exComponents = new ArrayList();
			Element exComponentsEle = rootEle.element("ExComponents");
			if(exComponentsEle!=null){			
				List exComponentEles = exComponentsEle.elements("Component");
				Iterator iter = exComponentEles.iterator();
				while (iter.hasNext()) {
					Element exComponentEle = (Element) iter.next();
					UserDefinedComponent component = new UserDefinedComponent();
			        String name= exComponentEle.attributeValue("name");   
			        String icon= exComponentEle.attributeValue("icon");   
			        String dRender= exComponentEle.attributeValue("dRender");   
			        String rRender= exComponentEle.attributeValue("rRender");   
			        String type= exComponentEle.attributeValue("type");   					
			        String palletItem= exComponentEle.attributeValue("palletItem");
			        String hover=exComponentEle.attributeValue("hover");
			        component.setName(name);
			        component.setIcon(icon);
			        component.setDRender(dRender);
			        component.setRRender(rRender);
			        component.setType(type);
			        component.setHover(hover);
			        // The flag is set only for the text true in any case; otherwise the component
			        // keeps whatever palletitem value it was created with.
			        if ("true".equalsIgnoreCase(palletItem)){
			        	component.setPalletitem(true);
			        }
			        exComponents.add(component);
				}   		
				
			}
			
			definedActions = new HashMap();
			Element actionsEle = rootEle.element("DefinedActions");
			if (actionsEle != null) {
				List actionEles = actionsEle.elements("DefinedAction");  
				Iterator iter = actionEles.iterator();
				while (iter.hasNext()) {
					Element actionEle = (Element) iter.next();
			        String name= actionEle.attributeValue("id");  
			        String path= actionEle.attributeValue("impl");  
			        // A later DefinedAction with the same id replaces the earlier one in the map.
			        if(name!=null && name.trim().length()>0){
			        	if(path!=null && path.trim().length()>0){
			        		definedActions.put(name, path);
			        	}
			        }
			        
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so getInstance still returns an instance even when the
			// configuration could not be read.
			e.printStackTrace();
		} finally {
			// Closed in finally so the stream is released whether parsing finished or stopped
			// early; a failure while closing is ignored.
			if (_inputStream != null) {
				try {
					_inputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}
	
	public List getExComponents() {
		return exComponents;
	}



	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isUserDebugEnable() {
		return userDebugEnable;
	}

	public void setUserDebugEnable(boolean userDebugEnable) {
		this.userDebugEnable = userDebugEnable;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceRoot() {
		return resourceRoot;
	}

	public void setResourceRoot(String resourceRoot) {
		this.resourceRoot = resourceRoot;
	}

	public boolean isFlowEnable() {
		return flowEnable;
	}

	public void setFlowEnable(boolean flowEnable) {
		this.flowEnable = flowEnable;
	}

	public String getRequirementSec() {
		return requirementSec;
	}

	public void setRequirementSec(String requirementSec) {
		this.requirementSec = requirementSec;
	}

	public String getDevelopmentSec() {
		return developmentSec;
	}

	public void setDevelopmentSec(String developmentSec) {
		this.developmentSec = developmentSec;
	}

	public String getImplementSec() {
		return implementSec;
	}

	public void setImplementSec(String implementSec) {
		this.implementSec = implementSec;
	}

	public String getBusinessSec() {
		return businessSec;
	}

	public void setBusinessSec(String businessSec) {
		this.businessSec = businessSec;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDbType() {
		return this.dbType;
	}
	
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	
	
	public boolean isEntityLazyInit() {
		return entityLazyInit;
	}
	
	public void setEntityLazyInit(boolean initEntityAtStart) {
		this.entityLazyInit = initEntityAtStart;
	}
	public boolean isFormLazyInit() {
		return formLazyInit;
	}
	public void setFormLazyInit(boolean initFormAtStart) {
		this.formLazyInit = initFormAtStart;
	}
	
    public boolean isMultiLanguage() {
		return multiLanguage;
	}
    
    
    public void setMultiLanguage(boolean multiLanguage) {
		this.multiLanguage = multiLanguage;
	}
    
    

	/**
	 * Looks the file up on the current thread's context class loader. It returns null rather than
	 * throwing when the resource is absent, and init treats that null as a missing file.
	 */
	private InputStream load() {
		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		InputStream is = null;

		try {
			log.debug("loading matrix form configuration file: "
					+ CONFIG_FILE);

			is = classLoader.getResourceAsStream(CONFIG_FILE);

			log.debug("load matrix form configuration file: "
					+ CONFIG_FILE + " successfullty");

		} catch (Exception e) {
			log.fatal("load matrix form configuration file: "
					+ CONFIG_FILE + " error", e);
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Static, so it is ready before the singleton constructor calls init.
	 */
	private static final Log log = LogFactory.getLog("form");
	
    public String getSchema() {
		return schema;
	}
    
    public void setSchema(String value){
    	schema = value;
    }
	
    public ServletContext getServletContext() {
    	return this.context;
    }
    
    public void setServletContext(ServletContext context) {
    	this.context = context;
    }


	public List getExValidators() {
		return exValidators;
	}


	public void setExValidators(List exValidators) {
		this.exValidators = exValidators;
	}

	public String getExValueCls() {
		return exValueCls;
	}

	
	
	private List eles;
	/**
	 * Synchronized so two first callers do not both fill the shared list. It returns the cached
	 * list once it has entries; otherwise it builds one MCode DataObject per kept element.
	 */
	public synchronized List getExValues() {
		
		// An empty list is not treated as cached, so if no element produced an entry, every call
		// walks eles again.
		if (exValues!=null && exValues.size()>0)
			return exValues;
		
		if(eles!=null){
			Iterator iter = eles.iterator();			
			while (iter.hasNext()){ 
				Element valueEle = (Element) iter.next();
				String name = XMLEncoder.decode(valueEle.attributeValue("name"));
		        String value = XMLEncoder.decode(valueEle.attributeValue("value"));
				// After XMLEncoder.decode, an element missing either attribute is skipped; for
				// example name="Yes" value="1" becomes a DataObject with id "1" and name "Yes".
				if(name!=null && value !=null){
					DataObject dataObj = DataObjectHelper.getDataObjectOfEntity("com.gallarel.form.model.MCode");
					dataObj.setString("id", value);
					dataObj.setString("name", name);
					exValues.add(dataObj);
				}
	        }			
			
			return exValues;
		}
		

		
		// Reached when ExValues was absent, and it returns the empty list created by init.
		return exValues;
	}

	public boolean isLocalTX() {
		return isLocalTX;
	}
	
	public String getDSName() {
		return this.dsName;
	}
	 
	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getErrorPage() {
		return errorPage;
	}


	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}
	
    public String getAdminSec() {
		return adminSec;
	}

	public void setAdminSec(String adminSec) {
		this.adminSec = adminSec;
	}

	public String getRootSrc() {
		return rootSrc;
	}


	public List getExtDSNames() {
		return extDSNames;
	}


	/**
	 * Builds a new list on each call, with external names first and the primary dsName last. The
	 * primary name is added even when no dsName element was read, in which case the last entry is
	 * null.
	 */
	public List getAllDSNames() {
		List allDsNames = new ArrayList();
		allDsNames.addAll(extDSNames);
		allDsNames.add(dsName);
		
		return allDsNames;
	}


	/**
	 * True when at least one ExtDataSources child with text was read.
	 */
	public boolean hasExtDataSources() {
		if(extDSNames.size()>0){
			return true;
		}
		return false;
	}


	/**
	 * A null or blank dsName is ignored, so the entity keeps any mapping it already had; a
	 * repeated entity name replaces its earlier data source.
	 */
	public void addEntityAndDSMap(String entityName, String dsName) {
		if(dsName!=null && dsName.trim().length()>0)
			entityAndDsNameMap.put(entityName, dsName);		
	}


	/**
	 * Returns null for entities never mapped through addEntityAndDSMap or setEntityAndDSNameMap.
	 */
	public String getDSNameByEntity(String entityName) {
		return (String)entityAndDsNameMap.get(entityName);
	}


	/**
	 * Looks up the dbType attribute recorded for an external data source; the primary dsName is
	 * not in this map.
	 */
	public String getDBTypeByDsName(String dsName) {
		return (String)dsNameAndDBTypeMap.get(dsName);
	}


	/**
	 * A null argument is swapped for a new empty map, so getDSNameByEntity keeps working after the
	 * call. The map passed in is stored itself, so later changes the caller makes to it are seen
	 * here.
	 */
	public void setEntityAndDSNameMap(Map entityAndDsNameMap) {
		if(entityAndDsNameMap==null)
			entityAndDsNameMap =new HashMap();
		this.entityAndDsNameMap = entityAndDsNameMap;		
	}


	public Map getEntityAndDSNameMap() {
		return entityAndDsNameMap;
	}
	
    /**
     * Default used when the cnLength element is absent, and also restored by init when that
     * element is blank.
     */
    private int cnLength = 2;


	public boolean isDBResourceEnable() {
		return isDBResourceEnable;
	}


	public boolean isLocalResourceEnable() {
		return isLocalResourceEnable;
	}


	public String getSrcPrefix() {
		return srcPrefix;
	}

	private void changeEntity(){
		String oldName = null;
		String newName = null;
		//修改entityAndDsNameMap
		if(entityAndDsNameMap.containsKey(oldName)){
			String dsName =(String)entityAndDsNameMap.get(oldName);
			entityAndDsNameMap.remove(oldName);
			entityAndDsNameMap.put(newName, dsName);
		}
		
		//修改formBasicInfo,这个属于运行时的形式了，基本不用可以不处理
		
		//修改entityRefs
		String entityName = "";
		Map map = FormContainer.getInstance().getEntityRefs();
		String value = (String)map.get(entityName);
		StringUtils.replace(value, oldName, newName);
		map.put(entityName, value);
	}


	public boolean isTestDataEnable() {
		return isTestDataEnable;
	}


	public void setTestDataEnable(boolean isTestDataEnable) {
		this.isTestDataEnable = isTestDataEnable;
	}


	public List getFormNodes() {
		return formNodes;
	}


	public String getFileUploadPath() {
		return fileUploadPath;
	}


	public void setFileUploadPath(String fileUploadPath) {
		this.fileUploadPath = fileUploadPath;
	}

	public int getCnLength() {
		return cnLength;
	}


	public void setCnLength(int cnLength) {
		this.cnLength = cnLength;
	}
	
	/**
	 * Resolved relative to the root of the context class loader in load.
	 */
	private static final String CONFIG_FILE = "matrix-form.xml";
}
