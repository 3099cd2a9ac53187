package com.gallarel.office.document.common.template.service;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.queryset.service.QueryService;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.custom.utilization.service.UtilizationService;
import com.gallarel.form.admin.entity.foundation.EntityContentDao;
import com.gallarel.form.admin.entity.foundation.EntityInfoDao;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.admin.form.foundation.FormContentDao;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.form.service.FormContentService;
import com.gallarel.form.admin.form.service.FormInfoService;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.custom.datasource.foundation.FormVarTreeEditDao;
import com.gallarel.office.custom.datasource.service.FormVarTreeEditService;

import commonj.sdo.DataObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;
import java.io.File;
import com.gallarel.form.admin.form.model.FormContent;
import com.gallarel.form.admin.security.model.FormSecurity;
import com.gallarel.form.admin.security.model.FormSecurityScope;
import com.gallarel.form.admin.security.model.FormSecurityScopeItem;
import com.gallarel.servlet.FormPathContent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import com.gallarel.form.admin.common.utils.XmlInputStream;
import com.gallarel.form.engine.FormValue;
import com.gallarel.form.engine.container.ResourceContainer;
import com.gallarel.form.util.DataObjectHelper;
import java.io.FileOutputStream;
import java.util.zip.ZipInputStream;
import com.gallarel.api.identity.MFUser;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.designer.util.FormModelUtils;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.WFTmplException;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.transition.Transition;
import com.gallarel.template.storage.db.PackageTemplateStore;
import com.gallarel.template.storage.db.StoreFactory;
import com.gallarel.template.storage.xml.BasicXPDLParser;
import com.gallarel.template.storage.xml.XPDLXMLException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import com.gallarel.form.admin.custom.queryset.model.Options;
import com.gallarel.form.admin.custom.utilization.model.UtiliOptions;
import com.gallarel.template.object.util.XMLEncoder;
import com.gallarel.template.storage.xml.Util;
import java.util.UUID;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.catalog.foundation.OperatorModuleDao;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.persistent.MyBatisHelper;
import java.io.PrintWriter;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormProperties;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Spring service whose public methods run in a transaction that rolls back on any Exception,
 * checked ones included. Many steps below catch and print their own exceptions, and importTemplate
 * turns failures into the "import failed" message, so those failures end the call normally and
 * never reach this rollback rule.
 */
@Service
@Transactional(rollbackFor = { Exception.class })
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {

	// Logger named "MatrixLogic"; getLatestFTIDByFDID writes a debug trace of each lookup to it,
	// and a fatal entry when the query fails.
	private static final Log log = LogFactory.getLog("MatrixLogic");

	// Logger named "MatrixSQL"; only the SQL text built in getLatestFTIDByFDID is written to it,
	// and only at debug level.
	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");

	
	// Catalog tree operations for the import: finding the target parent by uuid, adding flow
	// nodes, adding form nodes as components, and building full node paths for generated query
	// objects.
	@Resource
	private CatalogService catalogService;
	// Used by saveFormVars2DB to find the parent catalog of the form node, and the existing
	// catalog and entity of each generated query object. convertDataSourceMap2Latest is static and
	// fetches its own instance from MFormContext instead.
	@Resource
	private FormInfoService formInfoService;
	// In saveFormVars2DB, checks for or creates the form's catalog node, then saves copied form
	// variables as catalogs and entities.
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource
	FormContentService formContentService;
	// Stores the generated MyBatis mapping of each query object in saveFormVars2DB.
	@Resource
	EntityContentService entityContentService;
	// getEntityPropertyMap overwrites this injected reference with the bean registered as
	// "entityPropertyService" in MFormContext.
	@Resource
	private EntityPropertyService entityPropertyService;
	// Stores imported utilization records and their display options; saveUtilizationOption also
	// clears earlier options through it.
	@Resource
	private UtilizationService utilizationService;
	// Plays the same part as utilizationService, for query settings and their options.
	@Resource
	private QueryService queryService;
	// Lists the process package templates of a flow for export in getFlowEntityMap.
	@Resource
	ProcessService processService;
	
	// Persists the rewritten form XML in saveFormXmlContent.
	@Resource(name = "formContentDao") 
	FormContentDao formContentDao;
	@Resource(name = "entityInfoDao")
	EntityInfoDao entityInfoDao;
	// Loads an entity's properties for export in getEntityPropertyMap.
	@Resource(name = "entityPropertyDao")
	EntityPropertyDao entityPropertyDao;
	@Resource(name = "entityContentDao")
	EntityContentDao entityContentDao;
	// Gives the next free index under a catalog for a node type (14 for forms, 17 for flows) when
	// the import creates catalog nodes.
	@Resource
	FormVarTreeEditDao formVarTreeDao;
	
	
	// Import state is kept in static fields. importTemplate writes all five at its start, and the
	// save methods that follow read them instead of taking parameters, so they are shared by every
	// instance and request and keep the last import's values afterwards. This one is the catalog
	// uuid under which the new form template, form catalogs and flow catalogs are placed.
	private static String newParentId;
	// Compared with the templateType attribute of template.xml; a mismatch stops importTemplate
	// before anything is saved.
	private static String currentTemplateType; //模板类型

	// Name given to the imported form template and to the new form catalogs and FormInfo records,
	// in place of the exported names.
	private static String inputFormName;
	// Form mid that takes the place of the exported form mid. New form catalogs and FormInfo
	// records get it ("_mobile" appended for the mobile form), and flow templates, utilizations
	// and queries point to it.
	private static String inputFormId;
	// Parsed again in saveFlowTemplate, saveFlowCatalog and saveFlowXmlContent, which rename a
	// flow whenever an object's recordFlowId equals the exported flow id.
	private static String flowNameAndStr;
	
	/**
	 * 导出表单模板
	 */
	@Override
	public String exportTemplate(HttpServletRequest request, HttpServletResponse response) {
		
		// The DataService is looked up from MFormContext on each call rather than injected. The
		// HQL below is built by string concatenation, with single quotes doubled in every value
		// placed in a literal.
		DataService dataService = getDataService();
		
		// templateId is the mBizId of the form template record; its flow templates, utilizations
		// and queries are found through it as parentId or catalogId. nodeId is first a FlowType
		// uuid, then the catalog node whose children are exported.
		String templateId = request.getParameter("templateId"); //当前模板文件夹
		String nodeId = request.getParameter("nodeId");  //操作对象节点id	
		
		//导出类型
		String exportType = "new";
		
		//导出模板xml
		
		//当前节点记录（单引号转义，防止HQL注入）
		DataObject templateInfo =
				(DataObject)dataService.queryObject("from office.document.common.FlowType where uuid = '"
						+ String.valueOf(nodeId).replace("'", "''") + "'", null);
		// template.xml is built only when nodeId matches a FlowType row. The steps that follow
		// write into adminRoot and serialize adminDocument, so callers must pass a nodeId that has
		// such a row.
		Element adminRoot = null;
		Document adminDocument = null;
		if (templateInfo != null) {
			adminDocument = DocumentHelper.createDocument();
			adminRoot = addRootElement(adminDocument, templateInfo); //添加根节点
		}
		
		//查询条件
		StringBuffer selectHql = new StringBuffer();
		
		//表单模板
		DataObject formTemplateInfo = (DataObject)dataService.queryObject("from office.document.common.DocTemplateBO where mBizId = '"
								+ String.valueOf(templateId).replace("'", "''") + "'", null);
		// Besides writing the formTemplate element, this appends mid and subItems conditions to
		// selectHql. addFlowTemplateElements then appends one mid condition per flow, and the
		// finished filter picks the catalog children exported below, so both calls must come
		// before the catalog queries.
		addFormTemplateElements(adminRoot, formTemplateInfo, selectHql); //添加节点
		
		// Names the download: a formUuid of "Leave" gives "Leave.zip"; without a form template
		// record the name is just ".zip".
		String exportFormMid = "";
		if (formTemplateInfo != null) {
			exportFormMid = formTemplateInfo.getString("formUuid");
		}
		
		//流程模板
		List<DataObject> flowTemplateList = dataService.queryList("from office.document.common.DocTemplateBO where parentId = '"
					+ String.valueOf(templateId).replace("'", "''") + "' and isFormTemplate = 2 order by cOrder", null);
		
		//添加流程模板节点
		addFlowTemplateElements(adminRoot, flowTemplateList, selectHql);
		
		//查询参数维护表
		List<Utilization> utilizationList = dataService.queryList("from Utilization where catalogId = '"
					+ String.valueOf(templateId).replace("'", "''") + "' order by cOrder", null);
		// Utilizations and queries are read with catalogId equal to templateId and sorted by their
		// order column, so template.xml lists them in display order.
		addUtilizationElements(adminRoot, utilizationList);
		
		//查询维护表
		List<QuerySetInfo> queryList = dataService.queryList("from QuerySetInfo where catalogId = '"
					+ String.valueOf(templateId).replace("'", "''") + "' order by corder", null);
		addQueryElements(adminRoot, queryList);
		
		//压缩包
		ZipOutputStream zip = null;
		
		//压缩文件流
		Map<String, InputStream> moduleXmlMap = new HashMap<String, InputStream>();
		// template.xml shares moduleXmlMap with module.xml. That map enters contentList only
		// inside the branch below, so when no catalog child matches the filter, the archive
		// receives no entries at all.
		InputStream templateStream = null;
		try {
			templateStream = new ByteArrayInputStream(adminDocument.asXML().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		moduleXmlMap.put("template.xml", templateStream);
		
		//结果集(文件Map)
		List<Map<String, InputStream>> contentList = new ArrayList<Map<String, InputStream>>();
		
		// a template of class 1 (documents) keeps the forms and flows it makes under the folder 'Regular templates', whatever
		// its own; those it was given from its own folder lie there
		if (formTemplateInfo != null && "1".equals(formTemplateInfo.getString("templateClass")) && dataService.queryList("from CatalogInfo where"
				+ " parentUuid = ? and (" + selectHql + ")", new Object[] { nodeId }).isEmpty()) {
			// Reached only when the document template is of class 1 and the filter finds no child
			// under the FlowType node; the same filter is then applied to the children of this
			// fixed catalog node.
			nodeId = "402881e64f866d3e014f86f959b3004f";
		}
		//当前节点业务应用记录
		CatalogInfo catalogInfo = getModuleDao().getCatalogModuleInfo(nodeId);		
		// module.xml exists only when the catalog node is found; the branch below also reads
		// catalogInfo's parent uuid to build the module path.
		Element root = null;
		Document document = null;
		if (catalogInfo != null) {
			document = DocumentHelper.createDocument();
			root = addRootElement(document, catalogInfo); //添加根节点
		}
		
		
		// Selects the children of the node that match the filter built so far. For a form "Leave"
		// with one flow "LeaveFlow" and one form variable bound to "app.Leave", the condition
		// reads mid = 'Leave' or mid = 'Leave_mobile' or subItems = 'app.Leave' or mid =
		// 'LeaveFlow'.
		List<CatalogInfo>  subModuleCatalogInfoList =dataService.queryList("from CatalogInfo where parentUuid = '" + 
										String.valueOf(nodeId).replace("'", "''") + "' and (" + selectHql + ")",null);
		
		//catalog树：子节点
		if (subModuleCatalogInfoList != null && subModuleCatalogInfoList.size() > 0) {
			
			//mid集合
			List<String> formMidList = new ArrayList<String>();		//表单模板mid列表
			List<String> entityMidList = new ArrayList<String>();	//业务模型mid列表
			List<String> flowMidList = new ArrayList<String>();		//流程mid列表
			
			//uuid集合
			List<String> formUuidList = new ArrayList<String>();		//表单模板uuid列表
			List<String> entityUuidList = new ArrayList<String>();	//业务模型uuid列表
			List<String> flowUuidList = new ArrayList<String>();		//流程uuid列表
			
			//catalog树集合
			List<CatalogInfo> catalogFormList = new ArrayList<CatalogInfo>();	//表单模板catalog列表
			List<CatalogInfo> catalogEntityList = new ArrayList<CatalogInfo>();	//业务模型catalog列表
			List<CatalogInfo> catalogFlowList = new ArrayList<CatalogInfo>();		//流程模板catalog列表
			
			//子catalog模块
			CatalogInfo subModule;
			
			// Children are sorted by catalog type: 14 form template, 16 business entity, 17 flow
			// template. Other types are not exported.
			for (int i = 0; i < subModuleCatalogInfoList.size(); i++) {
				subModule = subModuleCatalogInfoList.get(i);
		
				if (subModule.getType() == 14) { //是否是表单模板
					
					formMidList.add(subModule.getMid());
					formUuidList.add(subModule.getUuid());					
					catalogFormList.add(subModule);
				}
				if (subModule.getType() == 16) { //是否是业务对象模块
					entityMidList.add(subModule.getMid());
					entityUuidList.add(subModule.getUuid());
					catalogEntityList.add(subModule);
				}
				if (subModule.getType() == 17) { //是否是流程模板模块
					flowMidList.add(subModule.getMid());
					flowUuidList.add(subModule.getUuid());
					catalogFlowList.add(subModule);
				}
			}
			
			//业务模型
			List<EntityInfo> entityList = getEntityListByMids(entityMidList);
			//获取当前业务应用相对路径
			String subCatalogMid = getModuleDao().getCurCatalogPath(catalogInfo.getParentUuid(), catalogInfo);
			//获取当前业务应用下的业务模型entity树
			List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
			// getEntityListByMids loads the entity records for the type 16 children and adjusts
			// those in phase 1. subCatalogMid is this module's relative catalog path, used as a
			// filter on each entity's path.
			if (entityList != null && entityList.size() > 0) {
				for (EntityInfo entityInfo : entityList) {
					if (entityInfo.getEntity() != null) { //检测业务模型是否属于当前业务应用
						// A plain substring test: an entity whose path is "org.app.Leave" is kept
						// for a module path "app", as is any path that contains those characters
						// anywhere.
						if (entityInfo.getEntity().contains(subCatalogMid)) {
							entityInfoList.add(entityInfo);
						}
					}
				}
			}
					
			//获取业务模型对应的Catalog
			Map<String, CatalogInfo> catalogSubModuleMap = new HashMap<String, CatalogInfo>();
			// Indexes the entity catalog nodes by mid so they can be lined up with entityInfoList
			// next.
			for (CatalogInfo catalog : catalogEntityList) {
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			
			//按照业务模型顺序，排列相关业务模型Catalog
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
			// Builds the catalog list in the same order as entityInfoList, because
			// addEntityElements pairs the two lists by position; an entity without a matching node
			// adds nothing here.
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				CatalogInfo entity = catalogSubModuleMap.get(mid);
				if (entity != null) {
					catalogEntityInfoList.add(entity);
				}
			}

			//相关所有表单模板
			Map<String, List<FormInfo>> formsMap = new HashMap<String, List<FormInfo>>();
			// Key format is "<catalog uuid>_<catalog mid>". The result is null when no form
			// catalog has FormInfo rows, and every consumer below checks for that.
			formsMap = getFormsMap(catalogFormList);

			//（新）添加新模板表单
			addNewFormElements(root, catalogFormList, formsMap, exportType);

			//（新）添加表单实体
			addEntityElements(root, entityInfoList, catalogEntityInfoList);

			//（新）导出流程	
			addFlowElements(root, catalogFlowList);
		
			//业务应用(模块)文件
			InputStream moduleStream = null;
			// module.xml holds the forms, entities and flows elements written by the three calls
			// above.
			try {
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			moduleXmlMap.put("module.xml", moduleStream);

			//文件流(表单内容，表单授权文件)
			Map<String, InputStream> formContentMap = getFormContenMap(catalogFormList, formsMap, exportType);
			// Both maps use the same latest FormInfo per catalog that addNewFormElements wrote, so
			// the content and authority file names refer to records listed in module.xml.
			Map<String, InputStream> formAuthMap = getFormAuthMap(catalogFormList, formsMap, exportType);
			
			//实体内容
			Map<String, InputStream> entityContentMap = getEntityContentMap(entityInfoList);
			//实体属性
			Map<String, InputStream> entityPropertyMap = getEntityPropertyMap(entityInfoList);

			//流程文件Map			
			Map<String, InputStream> flowContentMap = getFlowEntityMap(catalogFlowList, request, exportType);
			
			
			// Each map's keys become entry paths under "template/", such as
			// "template/form/<uuid>_<mid>.xml" and "template/flow/<ptid>_<pdid>_<status>.xml",
			// which importTemplate later sorts by name.
			contentList.add(moduleXmlMap);
			contentList.add(formContentMap);
			contentList.add(formAuthMap);
			contentList.add(entityContentMap);
			contentList.add(entityPropertyMap);
			contentList.add(flowContentMap);

		}	
		
        //获取文件输出流
        byte[] content = new byte[1024];
        try {
        	// The zip writes straight into the servlet response; nothing is staged on disk.
        	zip = new ZipOutputStream(response.getOutputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}     
        for (Map<String, InputStream> contentMap : contentList) {
        	Iterator it = contentMap.keySet().iterator();
        	
        	while (it.hasNext()) {
        		String fileName = (String)it.next();
        		
        		try {
        			InputStream inputStream = contentMap.get(fileName);
        			ZipEntry ze = new ZipEntry("template/" + fileName);
                    zip.putNextEntry(ze);
                    // The same content type and attachment header are set again for every entry.
                    response.setContentType("text/octet-stream;charset=utf-8");
                    response.setHeader("Content-Disposition", "attachment;filename="
                            + URLEncoder.encode(exportFormMid + ".zip", "UTF-8"));
                    int len = 0;
                    // Copies each stream in 1 KB chunks through the shared buffer, and closes it
                    // once its entry is written.
                    while ((len = inputStream.read(content)) != -1) {
                        zip.write(content, 0, len);
                    }
                    inputStream.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        
		
        try {
			// Closing the zip writes its central directory; the archive cannot be read without it.
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
       
		
		// The result is "success" whenever no unchecked exception escapes; IO errors above are
		// only printed.
		return "success";
	}
	
	
	/**
	 * 添加业务模板节点
	 */
	public Element addRootElement(Document doc, DataObject templateInfo) {
		// Overloaded with the CatalogInfo and FormInfo versions below. The compile-time type of
		// the second argument picks the root name, here "template".
		return doc.addElement("template");
	}
	
		
	/**
	 * 表单模板节点
	 */
	public Element addFormTemplateElements(Element root, DataObject formTemplateInfo,StringBuffer selectHql) {
		// The formTemplate element is always added, even with no record, because readTemplateCode,
		// importTemplate and saveFormTemplate all read the first formTemplate node of
		// template.xml.
		Element formTemplate = root.addElement("formTemplate");
		formTemplate.addComment("表单模板内容");
		
		if (formTemplateInfo != null) {
			//获取表单模板相关属性
			String mBizId = formTemplateInfo.getString("mBizId");
			String templateName = formTemplateInfo.getString("templateName");
			int templateType = formTemplateInfo.getInt("templateType");
			String templateDesc = formTemplateInfo.getString("templateDesc");
			String templateStatus = formTemplateInfo.getString("templateStatus");
			int cOrder = formTemplateInfo.getInt("cOrder");
			
			int isContainForm = formTemplateInfo.getInt("isContainForm");
			String formUuid = formTemplateInfo.getString("formUuid");
			String parentId = formTemplateInfo.getString("parentId");
			
			int templateClass = formTemplateInfo.getInt("templateClass");
			int type = formTemplateInfo.getInt("type");
			int isFormTemplate = formTemplateInfo.getInt("isFormTemplate");
			int mobileform = formTemplateInfo.getInt("mobileform");
			
			//属性值转换
			formTemplate.addAttribute("uuid", isConvertNull(mBizId));
			formTemplate.addAttribute("templateName", isConvertNull(templateName));
			formTemplate.addAttribute("templateType", isConvertNull(String.valueOf(templateType)));
			formTemplate.addAttribute("templateDesc", isConvertNull(templateDesc));
			formTemplate.addAttribute("templateStatus", isConvertNull(templateStatus));
			formTemplate.addAttribute("cOrder", String.valueOf(cOrder));
			formTemplate.addAttribute("isContainForm", String.valueOf(isContainForm)); //是否包含表单
			formTemplate.addAttribute("formUuid", isConvertNull(formUuid)); //业务对象模板mid
			formTemplate.addAttribute("parentId", isConvertNull(parentId)); //父节点
			
			
			formTemplate.addAttribute("templateClass", String.valueOf(templateClass)); //模板类型
			formTemplate.addAttribute("type", String.valueOf(type)); //表单的分类
			formTemplate.addAttribute("isFormTemplate", String.valueOf(isFormTemplate)); //是否有表单模板
			formTemplate.addAttribute("mobileform", String.valueOf(mobileform)); //是否有移动版表单模板
			
			//业务模型
			if (formUuid != null && formUuid.trim().length() > 0) {
				
				// Quotes are doubled because the value goes into an HQL literal. A formUuid of
				// "Leave" starts the filter with mid = 'Leave' or mid = 'Leave_mobile', covering
				// the desktop and the mobile form catalogs.
				String formUuidLiteral = formUuid.replace("'", "''");
				selectHql.append("mid = '" + formUuidLiteral + "' or mid = '" + formUuidLiteral + "_mobile' ");
				
				//获取最新FDID
				String toFid = getLatestFTIDByFDID(formUuid);
				
				//查询关联业务
				if (toFid != null && toFid.trim().length() > 0) {
					//获取FormContent		
					FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
					// toFid names the newest stored form version, and its model lists the
					// variables whose entities join the filter, so the entity catalogs the form
					// uses are exported with it. With no stored version, toFid is null and the
					// scan is skipped.
					FormContentHelper helper = new FormContentHelper();
					
					try {
						FormModel model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
						List<FormVariable> formVars = model.getFormVariables();
						
						// For each variable, the entity path is appended as or subItems =
						// '<entity>'. Table variables whose id ends in "AllListVar" first add the
						// path of their derived query object.
						for (FormVariable formVariable : formVars) { //关联表单、列表查询数据模型
							String formVariableId = formVariable.getId(); //变量Id
							String entityId = formVariable.getEntity(); //变量关联业务实体
									
							//查找虚拟类（全部表格变量，批量全部表格变量）
							if (formVariableId.endsWith("AllListVar") || formVariableId.endsWith("RAllListVar")) {
								
								// The dot must sit after position 0. For an entity
								// "app.docs.LeaveItem", pathPrefix is "app.docs." and objectCode
								// is "LeaveItem", so the extra condition is subItems =
								// 'app.docs.MQLeaveItem'.
								if (entityId.indexOf(".") > 0) {
									String pathPrefix = entityId.substring(0, entityId.lastIndexOf(".") + 1); //所在包路径
									String objectCode = entityId.substring(entityId.lastIndexOf(".") + 1); //业务模型名
										
									selectHql.append("or subItems = '" + pathPrefix.replace("'", "''") + "MQ"
											+ objectCode.replace("'", "''") + "' ");
								}
							}
							
							//查询条件
							selectHql.append("or subItems = '" + String.valueOf(entityId).replace("'", "''") + "' ");
						}
					} catch (Exception e) {
						// A parse failure is printed, and the filter keeps whatever conditions
						// were appended before it.
						e.printStackTrace();
					}
				}
			}
		}
		
		
		return root;
	}
	
	
	/**
	 * 流程模板节点
	 */
	public void addFlowTemplateElements(Element root,List<DataObject> flowTemplateList,StringBuffer selectHql) {
		// The flowTemplates container is always written, possibly empty; the import iterates over
		// its children.
		Element flowTemplates = root.addElement("flowTemplates");
		flowTemplates.addComment("流程模板内容");
		
		// Every DocTemplateBO field of the flow is copied to an attribute, and the flow's mid is
		// appended to the filter; String.valueOf makes a null flowUuid the text "null".
		for (DataObject flowTemplateInfo : flowTemplateList) {
			//获取流程模板相关属性
			String mBizId = flowTemplateInfo.getString("mBizId");
			String templateName = flowTemplateInfo.getString("templateName");
			int templateType = flowTemplateInfo.getInt("templateType");
			String templateDesc = flowTemplateInfo.getString("templateDesc");
			String templateStatus = flowTemplateInfo.getString("templateStatus");
			int cOrder = flowTemplateInfo.getInt("cOrder");
			
			int isContainForm = flowTemplateInfo.getInt("isContainForm");
			String formUuid = flowTemplateInfo.getString("formUuid");
			String parentId = flowTemplateInfo.getString("parentId");
			
			int templateClass = flowTemplateInfo.getInt("templateClass");
			int type = flowTemplateInfo.getInt("type");
			int isFormTemplate = flowTemplateInfo.getInt("isFormTemplate");
			int mobileform = flowTemplateInfo.getInt("mobileform");
			
			int isSupportFlow = flowTemplateInfo.getInt("isSupportFlow"); //是否有流程
			String flowUuid = flowTemplateInfo.getString("flowUuid"); //流程的mid
			String positionName = flowTemplateInfo.getString("positionName"); //初始化流水号存放的字段
			String position = flowTemplateInfo.getString("position"); //初始化流水号存放的字段
			String securityInfo = flowTemplateInfo.getString("securityInfo"); // 密级choose
			String securityIds = flowTemplateInfo.getString("securityIds"); // 密级
			String dateType = flowTemplateInfo.getString("dateType"); // 到期时间类型
			Float dateValue = flowTemplateInfo.getFloat("dateValue"); // 到期时间间隔
			Date dateOut = flowTemplateInfo.getDate("dateOut"); // 到期时间
			int isContainWord = flowTemplateInfo.getInt("isContainWord"); // 是否包含文件
			int wordType = flowTemplateInfo.getInt("wordType"); // 文件类型
			int isRecHisVersion = flowTemplateInfo.getInt("isRecHisVersion"); // 是否需要记录历史版本
			int isPublic = flowTemplateInfo.getInt("isPublic"); // 公开标识
			String formAndFlowTitle = flowTemplateInfo.getString("formAndFlowTitle"); // 表单与流程标题
			int isContainChildForm = flowTemplateInfo.getInt("isContainChildForm"); // 是否包含子表单
			String formSecurityInfo = flowTemplateInfo.getString("formSecurityInfo"); //子表单密级choose
			String formSecurityIds = flowTemplateInfo.getString("formSecurityIds"); //子表单密级
			int importance = flowTemplateInfo.getInt("importance"); //重要性
			
			
			//查询
			selectHql.append("or mid = '" + String.valueOf(flowUuid).replace("'", "''") + "' ");
			
			//属性值转换
			Element flowTemplate = flowTemplates.addElement("flowTemplate");	
			// saveFlowTemplate reads these attributes back by name through
			// attribute(...).getStringValue(), so each name written here must stay as it is for
			// archives to import.
			flowTemplate.addAttribute("uuid", isConvertNull(mBizId));
			flowTemplate.addAttribute("templateName", isConvertNull(templateName));
			flowTemplate.addAttribute("templateType", String.valueOf(templateType));
			flowTemplate.addAttribute("templateDesc", isConvertNull(templateDesc));
			flowTemplate.addAttribute("templateStatus", isConvertNull(templateStatus));
			flowTemplate.addAttribute("cOrder", String.valueOf(cOrder));
			flowTemplate.addAttribute("isContainForm", String.valueOf(isContainForm)); //是否包含表单
			flowTemplate.addAttribute("formUuid", isConvertNull(formUuid)); //业务对象模板mid
			flowTemplate.addAttribute("parentId", isConvertNull(parentId)); //父节点
			
			
			flowTemplate.addAttribute("templateClass", String.valueOf(templateClass)); //模板类型
			flowTemplate.addAttribute("type", String.valueOf(type)); //表单的分类
			flowTemplate.addAttribute("isFormTemplate", String.valueOf(isFormTemplate)); //是否有表单模板
			flowTemplate.addAttribute("mobileform", String.valueOf(mobileform)); //是否有移动版表单模板
			
			
			flowTemplate.addAttribute("isSupportFlow", String.valueOf(isSupportFlow)); //是否有流程
			flowTemplate.addAttribute("flowUuid", isConvertNull(flowUuid)); //流程的mid
			flowTemplate.addAttribute("positionName", isConvertNull(positionName)); //初始化流水号存放的字段
			flowTemplate.addAttribute("position", isConvertNull(position)); //初始化流水号存放的字段

			flowTemplate.addAttribute("securityInfo", isConvertNull(securityInfo)); //密级choose
			flowTemplate.addAttribute("securityIds", isConvertNull(securityIds)); //密级

			flowTemplate.addAttribute("dateType", isConvertNull(dateType)); //到期时间类型
			// A null dateValue is written as the text "null", and saveFlowTemplate stores the
			// attribute text unchanged.
			flowTemplate.addAttribute("dateValue", dateValue + ""); //到期时间间隔
			//到期时间
			if (dateOut != null) {
				// The date's toString text. saveFlowTemplate parses it with the pattern yyyy-MM-dd
				// HH:mm:ss, so a java.sql.Timestamp text reads back because DateFormat.parse
				// ignores its trailing fraction; a text in another layout fails to parse and
				// leaves dateOut unset.
				flowTemplate.addAttribute("dateOut", dateOut + ""); //到期时间
			} else {
				flowTemplate.addAttribute("dateOut", ""); //到期时间
			}
			flowTemplate.addAttribute("isContainWord", String.valueOf(isContainWord)); //是否包含文件
			flowTemplate.addAttribute("wordType", String.valueOf(wordType)); //文件类型
			
			flowTemplate.addAttribute("isRecHisVersion", String.valueOf(isRecHisVersion)); //是否需要记录历史版本
			flowTemplate.addAttribute("isPublic", String.valueOf(isPublic)); //公开标识
			flowTemplate.addAttribute("formAndFlowTitle", isConvertNull(formAndFlowTitle)); //表单与流程标题
			flowTemplate.addAttribute("isContainChildForm", String.valueOf(isContainChildForm)); //是否包含子表单

			flowTemplate.addAttribute("formSecurityInfo", isConvertNull(formSecurityInfo)); //子表单密级choose
			flowTemplate.addAttribute("formSecurityIds", isConvertNull(formSecurityIds)); //子表单密级
			flowTemplate.addAttribute("importance", String.valueOf(importance)); //重要性
		}	
		
	}
	


/*
 * 模板的导入导出
 */




	@SuppressWarnings("unchecked")
	public void addUtilizationElements(Element root, List<Utilization> utilizationList) {
		// Each Utilization becomes one element. Short fields are attributes and booleans are
		// "true" or "false". The longer display, sort and condition settings are CDATA children,
		// so their JSON and markup survive unescaped.
		getDataService();
		Element utilizations = root.addElement("utilizations");
		utilizations.addComment("应用设置内容");
		for (Utilization ut : utilizationList) {
			String uuid = ut.getUuid();
			String name = ut.getName();
			String catalogId = ut.getCatalogId();
			String formId = ut.getFormId();
			String displayItems = ut.getDisplayItems();
			String displayItemsVal = ut.getDisplayItemsVal();
			String mobileDisplayItems = ut.getMobileDisplayItems();
			String mobileDisplayItemsVal = ut.getMobileDisplayItemsVal();
			String sortSet = ut.getSortSet();
			String sortSetVal = ut.getSortSetVal();
			String addFormId = ut.getAdd();
			String addPowerId = ut.getAddPower();
			String addTitle = ut.getAddTitle();
			String editFormId = ut.getEdit();
			String editPowerId = ut.getEditPower();
			String editTitle = ut.getEditTitle();
			boolean isAdd = ut.isIsAdd();
			boolean isEdit = ut.isIsEdit();
			boolean isDel = ut.isDel();
			boolean isLog = ut.isLog();
			boolean isImport = ut.isImportFunc();
			boolean isExport = ut.isExport();
			boolean isSelect = ut.isSelect();
			boolean isPrint = ut.isPrint();
			String sysQueryCondition = ut.getSysQueryCondition();
			String sysQueryConditionVal = ut.getSysQueryConditionVal();
			String authName = ut.getAuthority();
			String authId = ut.getAuthId();
			int cOrder = ut.getcOrder();
			String desc = ut.getDescription();

			Element utilization = utilizations.addElement("utilization");
			utilization.addAttribute("uuid", isConvertNull(uuid));
			utilization.addAttribute("name", isConvertNull(name));
			utilization.addAttribute("catalogId", isConvertNull(catalogId));
			utilization.addAttribute("formId", isConvertNull(formId));
			utilization.addAttribute("addFormId", isConvertNull(addFormId));
			utilization.addAttribute("addPowerId", isConvertNull(addPowerId));
			utilization.addAttribute("addTitle", isConvertNull(addTitle));
			utilization.addAttribute("editFormId", isConvertNull(editFormId));
			utilization.addAttribute("editPowerId", isConvertNull(editPowerId));
			utilization.addAttribute("editTitle", isConvertNull(editTitle));
			// saveUtilization restores these flags by comparing the text with "true".
			utilization.addAttribute("isAdd", isAdd + "");
			utilization.addAttribute("isEdit", isEdit + "");
			utilization.addAttribute("isDel", isDel + "");
			utilization.addAttribute("isLog", isLog + "");
			utilization.addAttribute("isImport", isImport + "");
			utilization.addAttribute("isExport", isExport + "");
			utilization.addAttribute("isSelect", isSelect + "");
			utilization.addAttribute("isPrint", isPrint + "");
			utilization.addAttribute("authName", isConvertNull(authName));
			utilization.addAttribute("authId", isConvertNull(authId));
			utilization.addAttribute("cOrder", cOrder + "");
			utilization.addAttribute("desc", isConvertNull(desc));

			Element displayItemsElement = utilization.addElement("displayItems");
			displayItemsElement.addCDATA(displayItems);
			Element displayItemsValElement = utilization.addElement("displayItemsVal");
			displayItemsValElement.addCDATA(displayItemsVal);

			Element mobileDisplayItemsElement = utilization.addElement("mobileDisplayItems");
			mobileDisplayItemsElement.addCDATA(mobileDisplayItems);
			Element mobileDisplayItemsValElement = utilization.addElement("mobileDisplayItemsVal");
			mobileDisplayItemsValElement.addCDATA(mobileDisplayItemsVal);

			Element sortSetElement = utilization.addElement("sortSet");
			sortSetElement.addCDATA(sortSet);
			Element sortSetValElement = utilization.addElement("sortSetVal");
			sortSetValElement.addCDATA(sortSetVal);
			Element sysQueryConditionElement = utilization.addElement("sysQueryCondition");
			sysQueryConditionElement.addCDATA(sysQueryCondition);
			Element sysQueryConditionValElement = utilization.addElement("sysQueryConditionVal");
			sysQueryConditionValElement.addCDATA(sysQueryConditionVal);

		}
	}

	@SuppressWarnings("deprecation")
	public void addQueryElements(Element root, List<QuerySetInfo> queryList) {
		getDataService();
		Element querys = root.addElement("querys");
		querys.addComment("查询设置内容");
		// Same layout as the utilization elements, plus the power attribute and the user input
		// condition pair. QuerySetInfo getters with other names fill the shared element names
		// displayItems, sortSet and so on, which saveQuery reads back.
		for (QuerySetInfo qu : queryList) {
			String uuid = qu.getUuid();
			String name = qu.getQueryName();
			String catalogId = qu.getCatalogId();
			String formId = qu.getFormId();
			String displayItems = qu.getShowListName();
			String displayItemsVal = qu.getShowListVal();
			String mobileDisplayItems = qu.getShowMobileListName();
			String mobileDisplayItemsVal = qu.getShowMobileListVal();
			String sortSet = qu.getSortName();
			String sortSetVal = qu.getSortContent();
			String power = qu.getPower();
			String sysQueryCondition = qu.getSysQuerCondition();
			String sysQueryConditionVal = qu.getSysQuerConditionVal();
			String userInputCondition = qu.getUserInputCondition();
			String userInputConditionVal = qu.getUserInputConditionVal();
			String authName = qu.getAuthValue();
			String authId = qu.getAuthId();
			int cOrder = qu.getCorder();
			String desc = qu.getDescription();

			Element query = querys.addElement("query");
			query.addAttribute("uuid", isConvertNull(uuid));
			query.addAttribute("name", isConvertNull(name));
			query.addAttribute("catalogId", isConvertNull(catalogId));
			query.addAttribute("formId", isConvertNull(formId));
			query.addAttribute("power", isConvertNull(power));
			query.addAttribute("authName", isConvertNull(authName));
			query.addAttribute("authId", isConvertNull(authId));
			query.addAttribute("cOrder", cOrder + "");
			query.addAttribute("desc", isConvertNull(desc));

			Element displayItemsElement = query.addElement("displayItems");
			displayItemsElement.addCDATA(displayItems);
			Element displayItemsValElement = query.addElement("displayItemsVal");
			displayItemsValElement.addCDATA(displayItemsVal);

			Element mobileDisplayItemsElement = query.addElement("mobileDisplayItems");
			mobileDisplayItemsElement.addCDATA(mobileDisplayItems);
			Element mobileDisplayItemsValElement = query.addElement("mobileDisplayItemsVal");
			mobileDisplayItemsValElement.addCDATA(mobileDisplayItemsVal);

			Element sortSetElement = query.addElement("sortSet");
			sortSetElement.addCDATA(sortSet);
			Element sortSetValElement = query.addElement("sortSetVal");
			sortSetValElement.addCDATA(sortSetVal);

			Element sysQueryConditionElement = query.addElement("sysQueryCondition");
			sysQueryConditionElement.addCDATA(sysQueryCondition);
			Element sysQueryConditionValElement = query.addElement("sysQueryConditionVal");
			sysQueryConditionValElement.addCDATA(sysQueryConditionVal);

			Element userInputConditionElement = query.addElement("userInputCondition");
			userInputConditionElement.addCDATA(userInputCondition);
			Element userInputConditionValElement = query.addElement("userInputConditionVal");
			userInputConditionValElement.addCDATA(userInputConditionVal);
		}
	}

	// Root of module.xml; the CatalogInfo argument only selects this overload.
	public Element addRootElement(Document doc, CatalogInfo catalogInfo) {
		return doc.addElement("module");
	}

	// Delegates to the OperatorDao bean, which getModuleDao looks up on each call.
	public String getCurModulePath(String parentUuid) {
		return getModuleDao().getCurModulePath(parentUuid);
	}

	// The list comes from OperatorDao by catalog mid. The loop below edits the objects in place,
	// and the same list is returned, null included.
	public List<EntityInfo> getEntityListByMids(List<String> entityMidList) {
		List<EntityInfo> entityInfoList = getModuleDao().getEntityListByMids(entityMidList);
		// phase 为 1 的实体改为 phase 3，并设为 root 租户
		if (entityInfoList != null) {
			Iterator<EntityInfo> iter = entityInfoList.iterator();

			while (iter.hasNext()) {
				EntityInfo entityInfo = iter.next();
				Integer phase = entityInfo.getPhase();
				if (phase != null && phase == 1) {
					entityInfo.setPhase(3);
					entityInfo.setTenantId("root");
				}
			}
			return entityInfoList;
		}
		return entityInfoList;

	}

	// Collects the FormInfo rows of each form catalog under "<uuid>_<mid>"; uuid "c1" and mid
	// "Leave" give "c1_Leave". Catalogs with no rows get no key, and an empty result comes back as
	// null, not as an empty map.
	public Map<String, List<FormInfo>> getFormsMap(List<CatalogInfo> catalogFormList) {
		Map<String, List<FormInfo>> formInfoMap = new HashMap<String, List<FormInfo>>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String catalogFormMid = catalogForm.getMid();
				String catalogFormUuid = catalogForm.getUuid();
				List<FormInfo> formInfoList = getModuleDao().getFormInfoListByMid(catalogFormMid);
				if (formInfoList != null && formInfoList.size() > 0) {
					formInfoMap.put(catalogFormUuid + "_" + catalogFormMid, formInfoList);
				}
			}

		}
		if (formInfoMap != null && formInfoMap.size() > 0) {
			return formInfoMap;
		}
		return null;
	}

	// Delegates to the OperatorDao bean.
	public EntityContent getEntityByUuidAndType(String uuid, int type) {
		return getModuleDao().getEntityByUuidAndType(uuid, type);
	}

	public Map<String, InputStream> getFlowEntityMap(List<CatalogInfo> catalogFlowList, HttpServletRequest request, String exportType) {
		Map<String, InputStream> flowContentMap = new HashMap<String, InputStream>();
		for (int i = 0; i < catalogFlowList.size(); i++) {
			// The flow catalog's mid is the package definition id. Only package templates with
			// IS_TEMPLATE=0 that are not selected by the 'c_' subquery are listed, newest first by
			// PH_CREATED.
			String pdid = catalogFlowList.get(i).getMid();
			// The execution service comes from the HTTP session attribute "ExecutionService", so
			// export needs a session that holds one.
			MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
			// 查询所有流程
			String filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='" + String.valueOf(pdid).replace("'", "''") + "' and (package_tid not in (select package_tid from wf_tmpl_package where SUBSTR(package_tid,0,2) = 'c_' ))) ";
			String sortFilter = " ORDER BY PH_CREATED DESC ";
			// 所有流程
			List<PkgTemplateKeyInfoVO> processTmpls = processService.queryPkgTemplates(filter, sortFilter, service);
			List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
			if (processTmpls != null && processTmpls.size() > 0) {
				// For export type "new", only the first template of the newest-first list is kept,
				// which is the latest package. For any other type the list stays empty and nothing
				// of this flow is exported.
				if (exportType != null && "new".equals(exportType)) {
					processTmplList.clear();
					int j = 0;
					for (PkgTemplateKeyInfoVO processTmpl : processTmpls) {
						if (j == 1) {
							break;
						}
						processTmplList.add(processTmpl);
						j++;

					}
				}

				for (PkgTemplateKeyInfoVO processTmpl : processTmplList) {
					String pkgTID = processTmpl.getPkgTid();
					if (pkgTID != null && pkgTID.trim().length() > 0) {
						WorkflowPackage flowPkg = service.getTemplateService().getPkgTemplate(pkgTID);
						PublicationStatus status = processTmpl.getPublicationStatus();

						if (flowPkg != null) {
							flowPkg.setPkgTID(pkgTID);
							BasicXPDLSerializer serializer = new BasicXPDLSerializer();
							// The name joins the package template id, the flow mid and the
							// publication status value with "_". saveFlowXmlContent splits on "_"
							// and takes parts 0, 1 and 2, so the three parts must themselves be
							// free of "_" to come back intact.
							String fileName = "flow/" + processTmpl.getPkgTid() + "_" + catalogFlowList.get(i).getMid() + "_" + status.getValue() + ".xml";
							// The package is serialized to XPDL; the import parses it back with
							// BasicXPDLParser.
							Document doc = serializer.getDocument(flowPkg, "", "");
							InputStream inputStream = null;
							try {
								inputStream = new ByteArrayInputStream(doc.asXML().getBytes("utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							flowContentMap.put(fileName, inputStream);
						}
					}
				}
			}
		}
		return flowContentMap;
	}

	// Writes one "entityproperty/<mid>.xml" per entity. importTemplate keys the parsed properties
	// by the file name up to its first dot, which is the mid.
	public Map<String, InputStream> getEntityPropertyMap(List<EntityInfo> entityInfoList) {
		Map<String, InputStream> entityPropertyMap = new HashMap<String, InputStream>();
		entityPropertyService = (EntityPropertyService) MFormContext.getService("entityPropertyService");
		if (entityInfoList != null && entityInfoList.size() > 0) {
			// 创建临时文件存放的路径
			File fileDir = new File("module/entityproperty");
			fileDir.mkdirs();
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				String entityUuid = entityInfo.getUuid();
				String entityType = "";
				// Type 1 is written as "entityObject" and type 2 as "queryObject"; other types get
				// an empty type. parseUploadEntityXml skips only "queryObject" files.
				if (entityInfo.getType() == 1) {
					entityType = "entityObject";
				}
				if (entityInfo.getType() == 2) {
					entityType = "queryObject";
				}
				List<EntityProperty> properties = null;
				byte[] outputBytes = null;
				if (entityUuid != null) {
					properties = entityPropertyDao.getPropertiesByEntityId(entityUuid, false);
				}
				if (properties != null) {
					// writePropListToXml produces pretty-printed bytes; they are parsed again and
					// serialized compactly with asXML before being stored.
					try {
						outputBytes = writePropListToXml(properties, entityType, entityUuid);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				InputStream inputStream = new ByteArrayInputStream(outputBytes);
				Document document = getDocument(inputStream);
				InputStream proInput = null;
				try {
					proInput = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String fileName = "entityproperty/" + mid + ".xml";

				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}
		return entityPropertyMap;
	}

	public void addNewFormElements(Element root, List<CatalogInfo> catalogFormList, Map<String, List<FormInfo>> formsMap, String exportType) {

		// "forms" is added even when there are no form catalogs.
		Element forms = root.addElement("forms");
		Map<String, CatalogInfo> catalogFormMap = new HashMap<String, CatalogInfo>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				catalogFormMap.put(catalogForm.getUuid() + "_" + catalogForm.getMid(), catalogForm);
			}
		}
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String uuid_mid = catalogForm.getUuid() + "_" + catalogForm.getMid();

				List<FormInfo> formsList = null;
				if (formsMap != null && formsMap.size() > 0) {
					formsList = formsMap.get(uuid_mid);
				}
				if (exportType != null && exportType.trim().length() > 0) {

					// Only export type "new" writes anything: one form element per catalog, built
					// from the version chosen by getLastNewFormInfo.
					if (formsList != null && formsList.size() > 0 && "new".equals(exportType)) {
						FormInfo formInfo = getLastNewFormInfo(formsList);
						exportLastNewForm(forms, formInfo, catalogForm);
					}

				}

			}

		}
	}

	// Pairs catalogEntityList.get(i) with entityList.get(i), so entityList must hold at least as
	// many items, in the same order. The node's own type goes to "nodeType" and the entity's type
	// to "type", which getEntityInfos reads to skip query objects (type 2).
	public void addEntityElements(Element root, List<EntityInfo> entityList, List<CatalogInfo> catalogEntityList) {
		Element entities = root.addElement("entities");
		if (catalogEntityList.size() > 0) {
			CatalogInfo moduleComp = null;

			for (int i = 0; i < catalogEntityList.size(); i++) {
				Element entity = entities.addElement("entity");
				moduleComp = catalogEntityList.get(i);
				entity.addAttribute("uuid", isConvertNull(moduleComp.getUuid()));
				entity.addAttribute("mid", isConvertNull(moduleComp.getMid()));
				entity.addAttribute("name", isConvertNull(moduleComp.getName()));
				entity.addAttribute("index", moduleComp.getIndex() + "");
				entity.addAttribute("comType", isConvertNull(moduleComp.getComType()));
				// A blank tenant is exported as "root"; getEntityInfos also falls back to "root"
				// when the attribute is absent.
				if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
					entity.addAttribute("tenantId", isConvertNull(moduleComp.getTenantId()));

				} else {
					entity.addAttribute("tenantId", "root");

				}
				entity.addAttribute("isPublic", moduleComp.getIsPublic() + "");
				entity.addAttribute("subItems", isConvertNull(moduleComp.getSubItems()));
				entity.addAttribute("phase", moduleComp.getPhase() + "");
				entity.addAttribute("createdUser", isConvertNull(moduleComp.getCreatedUser()));
				entity.addAttribute("nodeType", moduleComp.getType() + "");
				entity.addAttribute("parentUuid", isConvertNull(moduleComp.getParentUuid()));
				EntityInfo entityInfo = entityList.get(i);
				entity.addAttribute("state", entityInfo.getState() + "");
				entity.addAttribute("type", entityInfo.getType() + "");
				entity.addAttribute("tableName", isConvertNull(entityInfo.getTableName()));
				entity.addAttribute("cacheType", isConvertNull(entityInfo.getCacheType()));
				entity.addAttribute("keyStrategy", isConvertNull(entityInfo.getKeyStrategy()));
				entity.addAttribute("entity", isConvertNull(entityInfo.getEntity()));
				entity.addAttribute("sequenceName", isConvertNull(entityInfo.getSequenceName()));
				entity.addAttribute("dsName", isConvertNull(entityInfo.getDsName()));
				entity.addAttribute("entityUuid", isConvertNull(entityInfo.getUuid()));
			}
		}
	}

	// Writes one flow element per flow catalog node; saveFlowCatalog reads back its name and mid
	// and renames them through the flow mapping.
	public void addFlowElements(Element root, List<CatalogInfo> catalogFlowList) {
		Element flows = root.addElement("flows");
		if (catalogFlowList.size() > 0) {
			CatalogInfo moduleComp;
			Iterator it = catalogFlowList.iterator();
			while (it.hasNext()) {
				Element flow = flows.addElement("flow");
				moduleComp = (CatalogInfo) it.next();
				flow.addAttribute("mid", isConvertNull(moduleComp.getMid()));
				flow.addAttribute("name", isConvertNull(moduleComp.getName()));
				flow.addAttribute("index", moduleComp.getIndex() + "");
				flow.addAttribute("comType", isConvertNull(moduleComp.getComType()));
				flow.addAttribute("type", moduleComp.getType() + "");
				flow.addAttribute("createdDate", moduleComp.getCreatedDate() + "");

				if (moduleComp.getTenantId() != null && moduleComp.getTenantId().trim().length() > 0) {
					flow.addAttribute("tenantId", isConvertNull(moduleComp.getTenantId()));

				} else {
					flow.addAttribute("tenantId", "root");

				}
				flow.addAttribute("phase", moduleComp.getPhase() + "");
				flow.addAttribute("createdUser", isConvertNull(moduleComp.getCreatedUser()));
				flow.addAttribute("desc", isConvertNull(moduleComp.getDesc()));
			}
		}
	}

	// Starts from the first form and replaces it with any later form whose state is not 0 and
	// whose version is higher. Versions [1, 3 with state 0, 2] give version 2, because 3 is passed
	// over for its state. The first form is the starting choice whatever its state; an empty list
	// gives null, and a one-item list gives its only item.
	public FormInfo getLastNewFormInfo(List<FormInfo> formsList) {
		FormInfo lastNewForm = null;
		for (int i = 0; i < formsList.size(); i++) {
			FormInfo form = formsList.get(i);
			lastNewForm = form;

			for (int j = i + 1; j < formsList.size(); j++) {
				FormInfo next = formsList.get(j);
				if (next.getState() != 0 && lastNewForm.getVersion() < next.getVersion()) {
					lastNewForm = next;

				}
				// Returning at the last inner index means the outer loop only ever runs with i = 0
				// once the list has two or more items.
				if (j == formsList.size() - 1) {
					return lastNewForm;
				}
			}
		}
		return lastNewForm;
	}




	// The catalog fields describe the node, and the FormInfo fields describe the chosen version.
	// formInfoId is the old FormInfo uuid: saveFormInfo maps it to the new record, and it also
	// starts the form content file name, which lets addNewCoordination match the two.
	public void exportLastNewForm(Element forms,FormInfo formInfo,CatalogInfo moduleComp){
		Element form = forms.addElement("form");
		form.addAttribute("uuid", isConvertNull(moduleComp.getUuid()));
		form.addAttribute("mid", isConvertNull(moduleComp.getMid()));
		form.addAttribute("name", isConvertNull(moduleComp.getName()));
		form.addAttribute("index", String.valueOf(moduleComp.getIndex()));
		form.addAttribute("comType", isConvertNull(moduleComp.getComType()));
		if(moduleComp.getTenantId()==null||moduleComp.getTenantId().trim().length()==0){
			form.addAttribute("tenantId", "root");
		}else{
			form.addAttribute("tenantId", isConvertNull(moduleComp.getTenantId()));
		}
		form.addAttribute("isPublic", String.valueOf(moduleComp.getIsPublic()));
		form.addAttribute("subItems", isConvertNull(moduleComp.getSubItems()));
		form.addAttribute("type", String.valueOf(moduleComp.getType()));
		form.addAttribute("phase", String.valueOf(moduleComp.getPhase()));
		form.addAttribute("createdUser", isConvertNull(moduleComp.getCreatedUser()));
		form.addAttribute("createdDate", String.valueOf(moduleComp.getCreatedDate()));

		form.addAttribute("parentUuid", isConvertNull(moduleComp.getParentUuid()));
		if(formInfo!=null){
			form.addAttribute("formInfoId", isConvertNull(formInfo.getUuid()));
			if(formInfo.getFtid()!=null&&formInfo.getFtid().length()>0){
				form.addAttribute("ftid", isConvertNull(formInfo.getFtid()));
			}else{
				form.addAttribute("ftid", "");
			}
			form.addAttribute("desc", isConvertNull(formInfo.getDesc()));
			form.addAttribute("state", String.valueOf(formInfo.getState()));
			form.addAttribute("version", String.valueOf(formInfo.getVersion()));
		}
	}

	// Writes "form/<FormInfo uuid>_<mid>.xml" for the latest version of each form catalog.
	public Map<String, InputStream> getFormContenMap(List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType){
		/** form.xml 流集合 */
		Map<String,InputStream> formContentMap = new HashMap<String, InputStream>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				String uuid_mid = catalogForm.getUuid() + "_" + catalogForm.getMid();
				if(formsMap!=null&&formsMap.size()>0){
					List<FormInfo> formsList = formsMap.get(uuid_mid);
					if(formsList!=null&&formsList.size()>0&&exportType!=null&&"new".equals(exportType)){
						/** new 获取最版本的 formInfo */
						FormInfo lastNewForm = getLastNewFormInfo(formsList);
						if(lastNewForm!=null){
							String fileName =  "form/" + lastNewForm.getUuid() + "_" + lastNewForm.getMid() + ".xml";
							InputStream inputStream = null;
							// Store type 2 keeps the form in a file whose path FormPathContent
							// derives from the uuid; it is read here with ".xml" appended. Other
							// store types read the latest FormContent bytes from the database.
							if(Integer.valueOf(2).equals(lastNewForm.getStoreType())){
								String path = FormPathContent.getInstance().getEntityFromPath(lastNewForm.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(path, FormPathContent.FORM);
								
								// If the file cannot be opened, the map gets a null stream under
								// this name.
								try {
									inputStream = new FileInputStream(entityToUrl + ".xml");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								
								
							}else{
								FormContent formContent = getModuleDao().getLastNewContent(lastNewForm);
								byte[] content = formContent.getContent();
								inputStream = new ByteArrayInputStream(content);
							}
							
							formContentMap.put(fileName, inputStream);
						}
					}
				}
			}

		}
		return formContentMap;
	}

	// Builds "auth/<mid>_<state>_au.xml" for the latest version of each form catalog, from its
	// security scopes, scope items and permissions.
	public Map<String, InputStream> getFormAuthMap(List<CatalogInfo> catalogFormList,Map<String, List<FormInfo>> formsMap, String exportType){
		/** formUuid */
		List<String> formUuidList = new ArrayList<String>();
		/** authority.xml 流集合 */
		Map<String,InputStream> formAuthMap = new HashMap<String, InputStream>();
		List<FormInfo> formList = new ArrayList<FormInfo>();
		if(catalogFormList!=null&&catalogFormList.size()>0){
			for(CatalogInfo catalogForm:catalogFormList){
				String uuid_mid = catalogForm.getUuid() + "_" + catalogForm.getMid();
				if(formsMap!=null&&formsMap.size()>0){
					List<FormInfo> formsList = formsMap.get(uuid_mid);
					
					if(formsList!=null&&formsList.size()>0&&exportType!=null&&"new".equals(exportType)){
						/** new 获取最版本的 formInfo */
						FormInfo lastNewForm = getLastNewFormInfo(formsList);
						if(lastNewForm!=null){
							// formUuidList grows over all catalogs while formList is cleared each
							// time, so the scope queries for a later catalog also cover earlier
							// forms. The per-form filters below keep only the rows whose form uuid
							// matches.
							formUuidList.add(lastNewForm.getUuid());
							formList.clear();
							formList.add(lastNewForm);
						}
					}
					List<FormSecurityScope> scopeItemList = null;
					/** 获取数据相关信息 */
					if(formUuidList!=null&&formUuidList.size()>0){
						/** 获取安全配置范围list */
						scopeItemList = getModuleDao().getSecScopeItemList(formUuidList);
					}
					List<FormSecurityScopeItem> subScopeItemList = null;
					// Each level loads only if the previous one is non-empty: scopes, then their
					// sub items, then permissions. A form whose scopes have no sub items therefore
					// gets no permissions and no authority file.
					if(scopeItemList!=null&&scopeItemList.size()>0){
						subScopeItemList = getModuleDao().getSecSubScopeItemList(scopeItemList);
					}
					List<FormSecurity> securityList = null;
					if(subScopeItemList!=null&&subScopeItemList.size()>0){
						securityList = getModuleDao().getSecurityList(scopeItemList);
					}
					/** 生成 authority.xml */
					if(formList!=null&&formList.size()>0){
						for(FormInfo formInfo:formList){
							// Store type 2 forms take their authority content straight from the
							// file at the mapped path, without the ".xml" suffix used for form
							// content.
							if(Integer.valueOf(2).equals(formInfo.getStoreType())){
								String entityFromPath = FormPathContent.getInstance().getEntityFromPath(formInfo.getUuid());
								String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.FORM);
								InputStream input = null;
								try {
									input = new FileInputStream(entityToUrl);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								// For mid "Leave" and state 1 the name is "auth/Leave_1_au.xml";
								// saveDataSecurity recovers "Leave" from it.
								String fileName = "auth/" + formInfo.getMid() + "_" + formInfo.getState() + "_au.xml";
								formAuthMap.put(fileName, input);
							}else{
								Document doc = DocumentHelper.createDocument();
								// 创建并添加根节点
								addRootElement(doc,formInfo);
								String formUuid = formInfo.getUuid();
								/** 安全配置范围list不为空时生成 */
								if(scopeItemList!=null&&scopeItemList.size()>0){
									/** 过滤出来当前模块的安全范围list */
									List<FormSecurityScope> formScopeList = new ArrayList<FormSecurityScope>();
									List<String> scopeUuidList = new ArrayList<String>();
									// Keeps this form's scopes together with their uuids, so the
									// sub items can be filtered by scope uuid next.
									for(FormSecurityScope scope:scopeItemList){
										if(formUuid.equals(scope.getFormUuid())){
											formScopeList.add(scope);
											/** 将安全配置范围uuid存入list集合*/
											scopeUuidList.add(scope.getUuid());
										}
									}


									/** 过滤出来当前模块的安全范围具体list */
									List<FormSecurityScopeItem> formScopeItemList = new ArrayList<FormSecurityScopeItem>();
									if(subScopeItemList!=null&&subScopeItemList.size()>0){
										for(FormSecurityScopeItem scopeItem:subScopeItemList){
											if(scopeUuidList.contains(scopeItem.getScopeUuid())){
												formScopeItemList.add(scopeItem);
											}
										}
									}
									/** 过滤出来当前模块的权限list */
									List<FormSecurity> formSecList = new ArrayList<FormSecurity>();
									if(securityList!=null&&securityList.size()>0){
										for(FormSecurity security:securityList){
											if(formUuid.equals(security.getFormUuid())){
												formSecList.add(security);
											}
										}
									}

									// Order matters: the scopeItem elements must exist before
									// addSecScopeSub and saveSecMsg look them up by uuid. The file
									// is written only when the form has at least one permission.
									if(formSecList!=null&&formSecList.size()>0){
										//生成多条权限数据 
										for (FormSecurityScope formScope : formScopeList) {
											 // 往authScopeItems元素中添加多个范围节点  
											addSecurityScope(formScope,doc);                   
										}
										
										// 往具体范围下添加多条scopeItem
										addSecScopeSub(formScopeItemList,doc);
										
										// saveSecMsg receives all of the form's permissions each
										// time and keeps those whose scope uuid equals the scope
										// given.
										for(FormSecurityScope formScope : formScopeList){
										    // 往scopeItem节点下添加authorize节点和多条具体权限
										    saveSecMsg(formSecList,formScope.getUuid(),doc);
										}
									}

									String fileName = "auth/" + formInfo.getMid() + "_" + formInfo.getState() + "_au.xml";
									InputStream authStream = null;
									if(formSecList!=null&&formSecList.size()>0){
										try {
											authStream = new ByteArrayInputStream(doc.asXML().getBytes("utf-8"));
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										formAuthMap.put(fileName, authStream);
									}

								}
							}
						}
					}
				}
			}
		}
		
		
		return formAuthMap;
	}

	// Builds "entitycontent/<uuid>_<mid>_<type>.xml" entries from the entity contents, which
	// contentMap keys by "<entity uuid>_<content type>".
	public Map<String, InputStream> getEntityContentMap(List<EntityInfo> entityInfoList){
		Map<String,EntityContent> contentMap = new HashMap<String,EntityContent>();
		List<EntityContent> entityContentList = getModuleDao().getEntityContentList(entityInfoList);
		if(entityContentList!=null&&entityContentList.size()>0){
			for(EntityContent entityContent:entityContentList){
				String entityInfoUuid = entityContent.getEntityUuid();
				int type = entityContent.getType();
				contentMap.put(entityInfoUuid + "_" + type, entityContent);
			}
		}
		
		//support path type
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for(EntityInfo entityInfo:entityInfoList){
				// Store type 2 entities keep their contents in files. An existing "<path>.xml"
				// becomes type 2, "<path>.ds" type 1 and "<path>_mybatis.xml" type 3, each
				// overriding a database row with the same key.
				if(Integer.valueOf(2).equals(entityInfo.getStoreType())){
					String entityFromPath = FormPathContent.getInstance().getEntityFromPath(entityInfo.getUuid());
					String entityToUrl = FormPathContent.entityToUrl(entityFromPath, FormPathContent.ENTITY);
					File fileXml = new File(entityToUrl + ".xml");
					File fileDs = new File(entityToUrl + ".ds");
					File fileMybatis = new File(entityToUrl + "_mybatis.xml");
					if(fileXml.exists()){
						try {
							FileInputStream fileInput = new FileInputStream(fileXml);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							fileInput.close();
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(2);
							contentMap.put(entityInfo.getUuid() + "_" + 2, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					if(fileDs.exists()){
						try {
							FileInputStream fileInput = new FileInputStream(fileDs);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							fileInput.close();
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(1);
							contentMap.put(entityInfo.getUuid() + "_" + 1, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					if(fileMybatis.exists()){
						try {
							FileInputStream fileInput = new FileInputStream(fileMybatis);  
							ByteArrayOutputStream out = new ByteArrayOutputStream();   
							byte [] buffer = new byte[4096];  
							int n = 0;  
							while ((n = fileInput.read(buffer )) != -1) {  
								out.write(buffer,0,n );  
							}  
							fileInput.close();
							byte[] contentBytes = out.toByteArray();
							EntityContent content = new EntityContent();
							content.setContent(contentBytes);
							content.setType(3);
							contentMap.put(entityInfo.getUuid() + "_" + 3, content);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
					
				}
			}
			
		}
		

		Map<String,EntityInfo> entityInfoMap = new HashMap<String,EntityInfo>();
		Map<String, InputStream> entityContentMap = new HashMap<String, InputStream>();
		if(entityInfoList!=null&&entityInfoList.size()>0){
			for(EntityInfo entityInfo:entityInfoList){
				entityInfoMap.put(entityInfo.getUuid(), entityInfo);
			}
			for(int i=0;i<entityInfoList.size();i++){
				String uuid = entityInfoList.get(i).getUuid();
				String mid = entityInfoList.get(i).getMid();
				int type = entityInfoList.get(i).getType();
				// The contents an entity needs depend on its type: type 1 needs contents 1 and 2,
				// type 2 needs 3 and 2, and type 3 needs 2. If a needed content is absent, nothing
				// is written for that entity; other entity types write nothing.
				switch(type){
				case 1:
					EntityContent content1 = contentMap.get(uuid + "_1");
					EntityContent content2 = contentMap.get(uuid + "_2");
					if(content1!=null&&content2!=null){
						byte[] cont1 = content1.getContent();
						byte[] cont2 = content2.getContent();
						String fileName1 = "entitycontent/" + uuid + "_" + mid + "_" + content1.getType() + ".xml";
						String fileName2 = "entitycontent/" + uuid + "_" + mid + "_" + content2.getType() + ".xml";
						InputStream inputStream1 = new ByteArrayInputStream(cont1);
						entityContentMap.put(fileName1, inputStream1);
						InputStream inputStream2 = new ByteArrayInputStream(cont2);
						entityContentMap.put(fileName2, inputStream2);
					}

					break;
				case 2:
					EntityContent qContent3 = contentMap.get(uuid + "_3");
					EntityContent qContent2 = contentMap.get(uuid + "_2");
					if(qContent2!=null&&qContent3!=null){
						byte[] qCont3 = qContent3.getContent();
						byte[] qCont2 = qContent2.getContent();
						String qFileName3 = "entitycontent/" + uuid + "_" + mid + "_" + qContent3.getType() + ".xml";
						String qFileName2 = "entitycontent/" + uuid + "_" + mid + "_" + qContent2.getType() + ".xml";
						InputStream qInputStream3 = new ByteArrayInputStream(qCont3);
						entityContentMap.put(qFileName3, qInputStream3);
						InputStream qInputStream2 = new ByteArrayInputStream(qCont2);
						entityContentMap.put(qFileName2, qInputStream2);
					}
					break;
				case 3:
					EntityContent bContent2 = contentMap.get(uuid + "_2");
					if(bContent2!=null){
						byte[] bCont2 = bContent2.getContent();
						String bFileName2 = "entitycontent/" + uuid + "_" + mid + "_" + bContent2.getType() + ".xml";
						InputStream bInputStream2 = new ByteArrayInputStream(bCont2);
						entityContentMap.put(bFileName2, bInputStream2);
					}
					break;
				}
			}
			return entityContentMap;
		}else{
			return entityContentMap;

		}


	}
	
	// Writes the MEntity document that parseUploadEntityXml reads on import: root attributes type
	// and entityUuid, then one property element per EntityProperty, with child elements named as
	// the parser expects.
	public byte[] writePropListToXml(List<EntityProperty> properties,String entityType,String entityUuid) throws IOException{
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("MEntity");
		root.addAttribute("type", isConvertNull(entityType));
		root.addAttribute("entityUuid", isConvertNull(entityUuid));
		Element propElement = null;
		for(EntityProperty prop:properties){
			propElement = root.addElement("property").addAttribute("mid", isConvertNull(prop.getMid()));
			propElement.addElement("name").addText(prop.getName());
			propElement.addElement("colName").addText(prop.getColName()!=null?prop.getColName():"");
			// Every property must have a type, and entity object properties a uiType, since both
			// are turned into text with no null check.
			propElement.addElement("type").addText(prop.getType().toString());
			if(prop.getIndex()!=null)
				propElement.addElement("index").addText(prop.getIndex().toString());
			else
				propElement.addElement("index").addText("0");
			propElement.addElement("relatedObject").addText(prop.getProEntityUuid()!=null?prop.getProEntityUuid():"");
			// Length, precision, default value and the required, key and column flags exist only
			// for entity objects, and the parser fills them only for that type.
			if("entityObject".equals(entityType)){
				propElement.addElement("uiType").addText(prop.getUiType().toString());
				propElement.addElement("length").addText(prop.getLength()!=null?prop.getLength().toString():"");
				propElement.addElement("precision").addText(prop.getPrecision()!=null?prop.getPrecision().toString():"");
				propElement.addElement("defaultValue").addText(prop.getDefaultValue()!=null?prop.getDefaultValue():"");
				propElement.addElement("isRequired").addText(Boolean.valueOf(prop.getIsRequired()).toString());
				propElement.addElement("isKey").addText(Boolean.valueOf(prop.getIsKey()).toString());
				propElement.addElement("isCol").addText(Boolean.valueOf(prop.getIsCol()).toString());
			}
			propElement.addElement("isSystemCol").addText(Boolean.valueOf(prop.getIsSystemCol()).toString());
			propElement.addElement("enabled").addText(Boolean.valueOf(prop.getEnabled()).toString());

		}
		StringWriter out = new StringWriter();
		// The result is the pretty-printed whole document as UTF-8 bytes.
		OutputFormat outputFormat = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(out, outputFormat);
		writer.write(document);//将document中内容写入out中
		writer.close();//这里执行关闭操作
		return out.toString().getBytes("utf-8");
	}
	
	// 创建并添加根节点
	public Element addRootElement(Document doc,FormInfo formInfo) {
		// 添加根节点
		Element root = doc.addElement("authority");
		// root添加注释
		root.addComment("表单授权配置文件 注释区");
		// Root of an authority file: the form mid as fid, and an empty authScopeItems element that
		// addSecurityScope fills.
		root.addAttribute("fid", isConvertNull(formInfo.getMid()));
		// 添加范围节点的容器
		root.addElement("authScopeItems");
		return root;
	}

	/**
	 * 往authScopeItems中添加范围节点
	 * @param secScope
	 * @param document
	 */
	public void addSecurityScope(FormSecurityScope secScope,Document document){
		// Adds one scopeItem with uuid, name, an optional desc text and an empty authorize
		// element, which saveSecMsg later clears and fills.
		Element root = document.getRootElement();
		Element authScopeItems = root.element("authScopeItems");
		Element scopeItem = authScopeItems.addElement("scopeItem");
		scopeItem.addAttribute("uuid", isConvertNull(secScope.getUuid()));
		scopeItem.addAttribute("name", isConvertNull(secScope.getName()));
		Element descEle = scopeItem.addElement("desc");
		if(secScope.getDesc()!=null){
			descEle.addText(secScope.getDesc());
		}
		scopeItem.addElement("authorize");

	}

	/**
	 * 往对应的scopeItem节点下添加scopeSubItem
	 * @param scopeItemlist
	 * @param document
	 */
	public void addSecScopeSub(List<FormSecurityScopeItem> scopeItemlist,Document document){
		/** 获取安全配置范围子项list */
		for(FormSecurityScopeItem fssi : scopeItemlist){
			// Each sub item goes under the scopeItem whose uuid equals its scope uuid, so that
			// scope must have been added first. The uuid is placed in the XPath literal as it is.
			int subType = fssi.getType();
			String scopeName = fssi.getScopeUuid();
			Element scopeItem = (Element)document.selectSingleNode( "//scopeItem[@uuid='"+scopeName+"']" );
			Element scopeSubItem = scopeItem.addElement("scopeSubItem");
			scopeSubItem.addAttribute("type", Integer.toString(subType));
			addScopeSubDetailByType(scopeSubItem,fssi,subType);
		}

	}


	

	// Writes the principal of one sub item by type: 1 user, 2 department, 3 role, 4 department and
	// role, 5 process and activity; any other type leaves only the type attribute.
	// convertSubElement2Obj reads the same element names back.
	@SuppressWarnings("unchecked")
	//add item to authorize element
	public void addScopeSubDetailByType(Element scopeSubItem, FormSecurityScopeItem fssi, int subType) {
		Element scopeSub = null;
		if (subType == 1) {//1.user
			scopeSub = scopeSubItem.addElement("user");
			scopeSub.addAttribute("id", isConvertNull(fssi.getUserId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getUserName()));
		} else if (subType == 2) {//2.dept
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", isConvertNull(fssi.getDepId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getDepName()));
		} else if (subType == 3) {//3.role
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", isConvertNull(fssi.getRoleId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getRoleName()));
		} else if (subType == 4) {//4.department and role
			scopeSub = scopeSubItem.addElement("dept");
			scopeSub.addAttribute("id", isConvertNull(fssi.getDepId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getDepName()));
			scopeSub = scopeSubItem.addElement("role");
			scopeSub.addAttribute("id", isConvertNull(fssi.getRoleId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getRoleName()));
		} else if (subType == 5) {//process
			scopeSub = scopeSubItem.addElement("process");
			scopeSub.addAttribute("id", isConvertNull(fssi.getPdId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getPdName()));
			scopeSub = scopeSubItem.addElement("activity");
			scopeSub.addAttribute("id", isConvertNull(fssi.getAdId()));
			scopeSub.addAttribute("name", isConvertNull(fssi.getAdName()));
		}
	}

	// write the authorize items of the scope into the document
	public void saveSecMsg(final List<FormSecurity> fsList, final String scopeName, final Document document) {
		// Clears the scope's authorize element and adds one authorizeItem for each permission of
		// that scope. A null list leaves the document as it is.
		if (fsList == null) {
			return;
		}
		Element scopeItem = (Element)document.selectSingleNode("//scopeItem[@uuid='" + scopeName + "']");
		Element authorize = scopeItem.element("authorize");
		if (authorize == null) {
			authorize = scopeItem.addElement("authorize");	
		} else {
			deleteSubElement(authorize);
		}
		Element authorizeSub = null;
		for (final FormSecurity fs : fsList) {
			final String scopeUuid = fs.getScopeUuid();
			if (scopeUuid.equals(scopeName)) {
				authorizeSub = authorize.addElement("authorizeItem");
				authorizeSub.addAttribute("comId", isConvertNull(fs.getComponentId()));
				authorizeSub.addAttribute("isDisplay", Integer.toString(fs.getIsDisplay()));
				authorizeSub.addAttribute("isEdit", Integer.toString(fs.getIsEdit()));
				authorizeSub.addAttribute("isRequired", Integer.toString(fs.getIsRequired()));
				// isBusOper is written under the name isDefault, and getSecurityList reads
				// isDefault back into setIsBusOper.
				authorizeSub.addAttribute("isDefault", Integer.toString(fs.getIsBusOper()));
			}
		}
	}

	// resolve the uploaded template archive for the given file uuid inside the upload folder
	private static File resolveTemplateFile(final File baseDir, final String fileUuid) throws IOException {
		// The archive name is "<fileUuid>_template.zip". Comparing canonical paths keeps the
		// result inside baseDir: a fileUuid of "../x" resolves to a file beside the folder and
		// raises IOException instead.
		final File file = new File(baseDir, fileUuid + "_template.zip");
		final String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid template file name: " + fileUuid);
		}
		return file;
	}

	// escape backslashes and double quotes for a JSON string value
	private static String escapeJson(final String s) {
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; a"b becomes a\"b, and null becomes "null".
		return String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	//delete all sub element
	public void deleteSubElement(final Element element) {
		// Removes every child element of the given element; its attributes and text stay.
		Iterator<Element> iters = element.elementIterator();
		Element child = null;
		while (iters.hasNext()) {
			child = iters.next();
			element.remove(child);
		}
	}

	/**
	 * reading template code
	 */
	@Override
	public String readTemplateCode(final InputStream input, final StringBuffer codeStr
			, final String fileUuid, final HttpServletRequest request, final HttpServletResponse response) {
	    
		// Saves the upload as the archive named after fileUuid in /uploadFiles, which
		// importTemplate later reopens with the same fileUuid, then appends a JSON fragment
		// without outer braces to codeStr. For a form "Leave" titled "Leave form" and one flow
		// "F1" titled "Approve", it appends "formInfo":{"Leave":"Leave
		// form"},"flowInfo":{"F1":"Approve"}.
		String outPath = "";
		FileOutputStream os = null;
	    try {
	      final String path = request.getSession().getServletContext().getRealPath("/uploadFiles");
	      final File tempFile = new File(path);
	      if (!tempFile.exists()) {
	        tempFile.mkdirs();
	      }
	      // If resolveTemplateFile rejects the name, outPath stays "" and opening it below fails,
	      // so the method answers "file is wrong".
	      outPath = resolveTemplateFile(tempFile, fileUuid).getPath();
	      os = new FileOutputStream(outPath);
	      byte[] bs = new byte[1024];
	      int len = 0;
	      while ((len = input.read(bs)) != -1) {
	        os.write(bs, 0, len);
	        os.flush();
	      }
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        if (os != null) {
	          os.close();
	        }
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	    
	    String messgage = "readSuccess";
	    InputStream inputStream = null;
	    try {
	      inputStream = new FileInputStream(outPath);
	    } catch (FileNotFoundException e2) {
	      e2.printStackTrace();
	    }
	    if (inputStream == null) {
	      return "file is wrong";
	    }
	    ZipInputStream zipInput = new ZipInputStream(inputStream);
	    ZipEntry entry = null;
	    Document templateDocument = null;
	    try {
	      entry = zipInput.getNextEntry();
	    } catch (IOException e1) {
	      e1.printStackTrace();
	    }
	    try {
	      while (entry != null) {
	        // Any entry whose name ends in template.xml is parsed; if several do, the last one
	        // wins. ZipInputStream.read stops at the end of the current entry, so the parser sees
	        // only this entry.
	        if (entry.getName().endsWith("template.xml")) {
	          final XmlInputStream templateXml = new XmlInputStream(zipInput);
	          templateDocument = getDocument(templateXml);
	        }
	        entry = zipInput.getNextEntry();
	      }
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (Exception e) {
	      e.printStackTrace();
	    } finally { 
	      if (zipInput != null) {
	        try {
	          zipInput.closeEntry();
	        } catch (Exception e) {
	        }
	        try {
	          zipInput.close();
	        } catch (Exception e) {
	        }
	      }
	    }
	    if (templateDocument != null) {
	    	
	    	// Only the first formTemplate element counts, and its formUuid and templateName
	    	// attributes must be present.
	    	List<Element> sElements = templateDocument.selectNodes("//formTemplate");
	    	
	    	String formId = sElements.get(0).attribute("formUuid").getStringValue();
	    	String formName = sElements.get(0).attribute("templateName").getStringValue();
	    	
	    	codeStr.append("\"formInfo\":{");
	    	codeStr.append("\"" + escapeJson(formId) + "\":\"" + escapeJson(formName) + "\"");
			codeStr.append("},");
			
			final List<Element> elements = templateDocument.selectNodes("//template/flowTemplates/flowTemplate");
			codeStr.append("\"flowInfo\":{");
			final Map<String,String> idNameMap = new HashMap<String, String>();
			// flag puts a comma before every flow pair except the first.
			boolean flag = false;
			for (final Element element : elements) {
				final String flowUuid = element.attribute("flowUuid").getStringValue();
				final String flowName = element.attribute("templateName").getStringValue();
				if(flag) {
					codeStr.append(",");
				}
				codeStr.append("\"" + escapeJson(flowUuid) + "\":\"" + escapeJson(flowName) + "\"");
				flag = true;
			}
			codeStr.append("}");
			
			return messgage;
	    } else {
	      // Returned when no template.xml entry could be parsed.
	      messgage = "file is wrong";
	    }
		return messgage;
	}

	/**
	 * 导入保存
	 */
	@Override
	public synchronized String importTemplate(String parentId, String type, String formId, 
			String formName, String idNameStr, String fileUuid, HttpServletRequest request, HttpServletResponse response) {
		
		// synchronized stops a second import on this service from overwriting the static import
		// state while the first is still using it.
		newParentId = parentId;
		currentTemplateType = type;
		inputFormName = formName;
		inputFormId = formId;
		flowNameAndStr = idNameStr;
		
		//entity property
	    List<EntityProperty> properties = new ArrayList<EntityProperty>();
	    List<EntityProperty> copyProperties = new ArrayList<EntityProperty>();
	    Map<String, List<EntityProperty>> propertiesMap = new HashMap<String, List<EntityProperty>>();
	    Map<String, List<EntityProperty>> copyPropertiesMap = new HashMap<String, List<EntityProperty>>();
		
		// Entry contents are buffered in memory, keyed by entry name or, for flows, by the file
		// name without folder and extension.
		final Map<String, byte[]> formContentMap = new HashMap<String, byte[]>();
		final Map<String, byte[]> entityContentMap = new HashMap<String, byte[]>();
		final Map<String, Document> secMap = new HashMap<String, Document>();
		final Map<String, Document> flowMap = new HashMap<String, Document>();
		
		// The archive is read from the same upload folder that readTemplateCode wrote to.
		final File uploadDir = new File(request.getSession().getServletContext().getRealPath("/uploadFiles"));
		
		InputStream input = null;
		try {
			input = new FileInputStream(resolveTemplateFile(uploadDir, fileUuid));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		ZipInputStream zipInput = new ZipInputStream(input);
		ZipEntry entry = null;
		try {
			entry = zipInput.getNextEntry();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Document templateDocument = null;
		Document moduleDocument = null;
		try {
			while (entry != null) {
				// Entries are tested in this order and the first match wins.
				// "template/form/c1_Leave.xml" goes to formContentMap,
				// "template/auth/Leave_1_au.xml" to secMap, and "template/flow/P1_F1_3.xml" to
				// flowMap under "P1_F1_3".
				if (entry.getName().endsWith("module.xml")) {
					final XmlInputStream moduleXml = new XmlInputStream(zipInput);
					moduleDocument = getDocument(moduleXml);
				} else if (entry.getName().endsWith("template.xml")) {
					final XmlInputStream templateXml = new XmlInputStream(zipInput);
					templateDocument = getDocument(templateXml);
				} else if (entry.getName().contains("form/")) {
					final XmlInputStream formContentXml = new XmlInputStream(zipInput);
					final byte[] formContent = getByteArray(formContentXml);
					formContentMap.put(entry.getName(), formContent);
				} else if (entry.getName().contains("entitycontent/")) {
					final XmlInputStream entityContnetXml = new XmlInputStream(zipInput);
					final byte[] entityContent = getByteArray(entityContnetXml);
					entityContentMap.put(entry.getName(), entityContent);
				} else if (entry.getName().contains("entityproperty/")) {
				    
				  //EntityProperty
			      String filePath = entry.getName();
			      String fileName = filePath.substring(filePath.lastIndexOf("/")+1);
				      
			      XmlInputStream propertyContentXml = new XmlInputStream(zipInput);
			      Document doc = getDocument(propertyContentXml);
			      properties = parseUploadEntityXml(doc);
			      // The entity name is the file name up to its first dot: "Leave" for
			      // "entityproperty/Leave.xml".
			      String entityName = fileName.substring(0,fileName.indexOf("."));
			      if(properties!= null && properties.size()>0){
			          propertiesMap.put(entityName, properties);
			      }
			      
                  // The document is parsed a second time to get separate property objects.
                  // convertDataSourceMap2Latest rewrites the mids of the desktop form's properties
                  // in place, and the mobile form uses this untouched copy.
                  copyProperties = parseUploadEntityXml(doc);
                  if(copyProperties!= null&&copyProperties.size()>0){
                      copyPropertiesMap.put(entityName, copyProperties);
                  }
					
				} else if(entry.getName().endsWith("_au.xml")) {
					final XmlInputStream secXml = new XmlInputStream(zipInput);
					final Document doc = getDocument(secXml);
					secMap.put(entry.getName(), doc);
				} else if (entry.getName().contains("flow/") && entry.getName().endsWith("xml")) {
					final String id = entry.getName().substring(entry.getName().
							lastIndexOf("/") + 1, entry.getName().lastIndexOf("."));
					final XmlInputStream secXml = new XmlInputStream(zipInput);
					final Document doc = getDocument(secXml);
					flowMap.put(id, doc);
				}
				entry = zipInput.getNextEntry();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipInput != null) {
				try{ zipInput.closeEntry(); } catch(Exception e) {}
                try { zipInput.close();} catch (Exception e) {}
			}
		}
		
		// The archive's type must equal the type the caller passed: archive type 3 with caller
		// type 2 returns "error in type" before anything is saved. Without a template.xml the
		// check is skipped.
		if (templateDocument != null) {
			final List<Element> elements = templateDocument.selectNodes("//template/formTemplate");
			final String templateType = elements.get(0).attribute("templateType").getStringValue();
			if (!currentTemplateType.equals(templateType)) {
				return "error in type";
			}
		}
		
		
		String message = "";
		try {
			// Any exception from the import steps is printed and reported as "import failed";
			// because it is caught here, it never reaches the transaction's rollback rule.
			message = addNewCoordination(templateDocument, moduleDocument, propertiesMap, 
					copyPropertiesMap, secMap, formContentMap, entityContentMap, flowMap, request, response);
		} catch (Exception e) {
			e.printStackTrace();
			message = "import failed";
		}
		return message;
	}

	public String addNewCoordination(Document templateDocument,
			Document moduleDocument, Map<String, List<EntityProperty>> propertiesMap, 
			Map<String, List<EntityProperty>> copyPropertiesMap, 
			Map<String, Document> secMap, Map<String, byte[]> formContentMap,
			Map<String, byte[]> entityContentMap, Map<String, Document> flowMap,
			HttpServletRequest request, HttpServletResponse response) {
		
		// The message stays "import successful" unless a form model step throws. Failures inside
		// saveFormTemplate or the catalog steps propagate to importTemplate instead.
		String message = "import successful";
		
		final List<FormInfo> formInfoList = new ArrayList<FormInfo>();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		
		// Runs first because the new mBizId it returns is the parent of the flow templates and the
		// catalog id of utilizations and queries saved later.
		String mBizId = saveFormTemplate(templateDocument);
		
		final CatalogInfo catalog = catalogService.getCatalogByUuid(newParentId);
		final Map<String, FormInfo> uuidFormInfoMap = new HashMap<String, FormInfo>();
		final Map<String, FormInfo> midFormInfoMap = new HashMap<String, FormInfo>();
		// Fills the two maps that lead from the old FormInfo uuid and from the old form mid to the
		// new records.
		saveFormCatalogAndFormInfo(catalog, moduleDocument, uuidFormInfoMap, midFormInfoMap);
		
		String formInfoUuid = "";
		String formInfoMid = "";
		String mobileFormInfoUuid = "";
		String mobileFormInfoMid = "";
		
		// The desktop and mobile keys are told apart by the new mid's "_mobile" suffix; with
		// several forms of one kind, the last in HashMap order wins.
		for (Iterator it = uuidFormInfoMap.keySet().iterator(); it.hasNext();) {
			final String key = (String)it.next();
			final FormInfo formInfo = uuidFormInfoMap.get(key);
			formInfoList.add(formInfo);
			
			if (!formInfo.getMid().endsWith("_mobile")) {
				formInfoUuid = key;
			} else {
				mobileFormInfoUuid = key;
			}
			
		}
		
		for (Iterator it = midFormInfoMap.keySet().iterator(); it.hasNext();) {
			final String key = (String)it.next();
			final FormInfo formInfo = midFormInfoMap.get(key);
			if (!formInfo.getMid().endsWith("_mobile")) {
				formInfoMid = key;
			} else {
				mobileFormInfoMid = key;
			}
		}
		
		entityInfoList = getEntityInfos(moduleDocument);
		// parse and import the form contents
		if (formContentMap != null && formContentMap.size() > 0) {

			for (Iterator it = formContentMap.keySet().iterator(); it.hasNext();) {
				final String key = (String)it.next();
				if (key.contains("form/")) {
					// For "template/form/c1_Leave.xml", fileName is "c1_Leave" and oldUuid is
					// "c1": the exported FormInfo uuid, which uuidFormInfoMap leads to the new
					// record.
					final String fileName = key.substring(key.lastIndexOf("/") + 1, key.indexOf("."));
					final String oldUuid = fileName.substring(0, fileName.indexOf("_"));
					String formType = "";
					// Flow templates, flow catalogs, flow packages, data security, utilizations
					// and queries are imported only inside this desktop branch, once per matching
					// form entry, because they need the new template id and both form models.
					if (formInfoUuid.equals(oldUuid)) {
						formType = "computer";
						final FormInfo formInfo = uuidFormInfoMap.get(oldUuid);
						final byte[] content = formContentMap.get(key);
						
						try {
							final InputStream inputStream = new ByteArrayInputStream(content);
							final FormContentHelper helper = new FormContentHelper();
							final FormModel oldModel = helper.parseDocument(inputStream, true);
							final FormModel newModel = importFormModel(oldModel, entityInfoList,
									propertiesMap, formInfo, formType, request, response);
							saveFlowTemplate(templateDocument, mBizId);
							saveFlowCatalog(catalog, moduleDocument);
							saveFlowXmlContent(flowMap, request, oldModel, newModel);
							saveDataSecurity(secMap, formInfo, formInfoMid, oldModel, newModel);
							saveUtilization(templateDocument, mBizId);
							saveQuery(templateDocument, mBizId);
						} catch(Exception e) {
							e.printStackTrace();
							message = "import failed";
						}
					}
					
					// The mobile form only gets its model imported, with the separate property
					// copies; importFormModel skips saving form variables for it.
					if (mobileFormInfoUuid.equals(oldUuid)) {
						formType = "mobile";
						final FormInfo formInfo = uuidFormInfoMap.get(oldUuid);
						final byte[] content = formContentMap.get(key);
						
						try {
							final InputStream inputStream = new ByteArrayInputStream(content);
							final FormContentHelper helper = new FormContentHelper();
							final FormModel oldModel = helper.parseDocument(inputStream, true);
							importFormModel(oldModel, entityInfoList,
									copyPropertiesMap, formInfo, formType, request, response);
						} catch(Exception e) {
							e.printStackTrace();
							message = "import failed";
						}
					}
				}
			}
		} 
		
		
		
		return message;
	}

	public String saveFormTemplate(Document templateDoc) {
		String mBizId = "";
		// Creates the new document template from the first formTemplate element. The name, parent
		// and form id come from the caller's static values, not from the archive.
		final DataObject docTemplateBO = DataObjectHelper.getDataObjectOfEntity("office.document.common.DocTemplateBO");
		if (templateDoc != null) {
			final List<Element> elements = templateDoc.selectNodes("//template/formTemplate");
			final String templateName = inputFormName;
			final String templateDesc = elements.get(0).attribute("templateDesc").getStringValue();
			final String templateType = elements.get(0).attribute("templateType").getStringValue();
			final String templateClass = elements.get(0).attribute("templateClass").getStringValue();
			final String isFormTemplate = elements.get(0).attribute("isFormTemplate").getStringValue();
			final String templateStatus = elements.get(0).attribute("templateStatus").getStringValue();
			final String type = elements.get(0).attribute("type").getStringValue();
			final String parentId = newParentId;
			final String formUuid = inputFormId;
			final String isContainForm = elements.get(0).attribute("isContainForm").getStringValue();
			final String mobileform = elements.get(0).attribute("mobileform").getStringValue();
			final FormValue formValue = new FormValue();
			mBizId = formValue.getUUID();
			docTemplateBO.set("mBizId", mBizId);
			docTemplateBO.set("templateName", templateName);
			docTemplateBO.set("templateDesc", templateDesc);
			// isInteger accepts only digit strings, so an empty or negative attribute leaves that
			// field unset.
			if (isInteger(templateType)) {
				docTemplateBO.set("templateType", Integer.parseInt(templateType));
			}
			if (isInteger(templateClass)) {
				docTemplateBO.set("templateClass", Integer.parseInt(templateClass));
			}
			
			if (isInteger(isFormTemplate)) {
				docTemplateBO.set("isFormTemplate", Integer.parseInt(isFormTemplate));
			}
			if (isInteger(templateStatus)) {
				docTemplateBO.set("templateStatus", Integer.parseInt(templateStatus));
			}
			if (isInteger(type)) {
				docTemplateBO.setInt("type", Integer.parseInt(type));
			}
			docTemplateBO.set("parentId", parentId);
			docTemplateBO.set("formUuid", formUuid);
			if (isInteger(isContainForm)) {
				docTemplateBO.set("isContainForm", Integer.parseInt(isContainForm));
			}
			
			if (isInteger(mobileform)) {
				docTemplateBO.set("mobileform", Integer.parseInt(mobileform));
			}
			
			// set cOrder; quotes in the parent id are doubled to keep the literal intact
			final String hql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId='" + 
					String.valueOf(parentId).replace("'", "''") + "'";
			// New records go last among their siblings: a largest cOrder of 4 gives 5, and a
			// parent with no children gives 0.
			Object maxIndexObj = getDataService().queryValue(hql, null);
			if (maxIndexObj != null) {
				Integer maxIndex = Integer.parseInt(maxIndexObj.toString());
				docTemplateBO.set("cOrder", maxIndex + 1);
			} else {
				docTemplateBO.set("cOrder", 0);
			}
			
			final List basicFormIds = ResourceContainer.getBasicFormIds();
			// A type 3 template also adds the new form id to ResourceContainer's basic form ids.
			if ("3".equals(templateType)) {
				basicFormIds.add(formUuid);
				ResourceContainer.setBasicFormIds(basicFormIds);
			}
			
			getDataService().save(docTemplateBO);
		}
		// The result is "" when there is no template document, and the caller still passes it on
		// as the parent id.
		return mBizId;
	}







	// JSON array mapping each recorded flow id ("recordFlowId") to its new "flowId" and "flowName"

	// Saves the flow templates described in the imported template document under the given parent
    public void saveFlowTemplate(Document templateDoc, String mBizId) {
		// Each flowTemplate element becomes a new DocTemplateBO whose parent is the new form
		// template's mBizId and whose formUuid is the new form id.
		FormModelUtils util=new FormModelUtils();
		if (templateDoc != null) {
			List<Element> elements = templateDoc.selectNodes("//template/flowTemplates/flowTemplate");
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String templateName = element.attribute("templateName").getStringValue();
				String templateType = element.attribute("templateType").getStringValue();
				String templateDesc = element.attribute("templateDesc").getStringValue();
				String templateStatus = element.attribute("templateStatus").getStringValue();
				String isContainForm = element.attribute("isContainForm").getStringValue();
				String oldMid=element.attribute("formUuid").getStringValue();
				String newMid=inputFormId;

				String parentId=mBizId;
				String templateClass = element.attribute("templateClass").getStringValue();
				String type = element.attribute("type").getStringValue();
				String isFormTemplate = element.attribute("isFormTemplate").getStringValue();
				String mobileform = element.attribute("mobileform").getStringValue();
				String isSupportFlow = element.attribute("isSupportFlow").getStringValue();
				String flowUuid = element.attribute("flowUuid").getStringValue();
				JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
				Iterator<Object> it = jsonArr.iterator();
				while (it.hasNext()){
					JSONObject obj =(JSONObject) it.next();
					String recordFlowId = (String) obj.get("recordFlowId");
					// When an object's recordFlowId equals the exported flow id, its flowId and
					// flowName take the place of the flow's id and name; a later matching object
					// overrides an earlier one.
					if(recordFlowId.equals(flowUuid)){
						// replace the recorded flow with the newly created one
						 flowUuid = (String) obj.get("flowId");
						 templateName = (String) obj.get("flowName");

					}

				}
				String positionName = element.attribute("positionName").getStringValue();
				String position = element.attribute("position").getStringValue();
				String securityInfo = element.attribute("securityInfo").getStringValue();
				String securityIds = element.attribute("securityIds").getStringValue();
				String dateType = element.attribute("dateType").getStringValue();
				String dateValue = element.attribute("dateValue").getStringValue();
				String dateOut = element.attribute("dateOut").getStringValue();
				String isContainWord = element.attribute("isContainWord").getStringValue();
				String wordType = element.attribute("wordType").getStringValue();
				String isRecHisVersion = element.attribute("isRecHisVersion").getStringValue();
				String isPublic = element.attribute("isPublic").getStringValue();
				String formAndFlowTitle = element.attribute("formAndFlowTitle").getStringValue();
				String isContainChildForm = element.attribute("isContainChildForm").getStringValue();
				element.attribute("formSecurityInfo").getStringValue();
				element.attribute("formSecurityIds").getStringValue();
				String importance = element.attribute("importance").getStringValue();


				DataObject docTemplateBO = DataObjectHelper.getDataObjectOfEntity(
						"office.document.common.DocTemplateBO");

				FormValue formValue = new FormValue();
				// Each record gets a fresh mBizId from FormValue.
				docTemplateBO.set("mBizId", formValue.getUUID());
				docTemplateBO.set("templateName", templateName);
				if(isInteger(templateType)) {
					docTemplateBO.set("templateType", Integer.parseInt(templateType));
				}
				docTemplateBO.set("templateDesc", templateDesc);
				if(isInteger((templateStatus))){
					docTemplateBO.set("templateStatus", Integer.parseInt(templateStatus));
				}
				// Same ordering rule as saveFormTemplate, counted among the flows of the new form
				// template.
				String hql = "select max(cOrder) from office.document.common.DocTemplateBO where parentId='"
						+ parentId + "'";
				Object maxIndexObj = getDataService().queryValue(hql, null);

				if (maxIndexObj != null) {
					Integer maxIndex=Integer.parseInt(maxIndexObj.toString());
					docTemplateBO.set("cOrder", maxIndex + 1);
				} else {
					docTemplateBO.set("cOrder", 0);
				}

				if(isInteger(isContainForm)){
					docTemplateBO.set("isContainForm",Integer.parseInt(isContainForm));
				}
				docTemplateBO.set("formUuid", newMid);
				docTemplateBO.set("parentId", parentId);
				if (isInteger(templateClass)) {
					docTemplateBO.set("templateClass", Integer.parseInt(templateClass));
				}
				if(isInteger(type)){
					docTemplateBO.set("type",Integer.parseInt(type));
				}
				if(isInteger(isFormTemplate)){
					docTemplateBO.set("isFormTemplate",Integer.parseInt(isFormTemplate));
				}
				if(isInteger(mobileform)){
					docTemplateBO.set("mobileform",Integer.parseInt(mobileform));
				}
				if (isInteger(isSupportFlow)){
					docTemplateBO.set("isSupportFlow",Integer.parseInt(isSupportFlow));
				}
				docTemplateBO.set("flowUuid", flowUuid);
				docTemplateBO.set("positionName", positionName);
				docTemplateBO.set("position", position);
				docTemplateBO.set("securityInfo", securityInfo);
				docTemplateBO.set("securityIds", securityIds);
				docTemplateBO.set("dateType", dateType);
				docTemplateBO.set("dateValue", dateValue);

				// A non-blank dateOut that does not start with this pattern is printed as a parse
				// error, and dateOut stays unset.
				if (dateOut!=null&&dateOut.trim().length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						Date nowDate=sdf.parse(dateOut);
						docTemplateBO.set("dateOut",nowDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if(isInteger(isContainWord)){
					docTemplateBO.set("isContainWord", Integer.parseInt(isContainWord));
				}
				if (isInteger(wordType)){
					docTemplateBO.set("wordType", Integer.parseInt(wordType));
				}
				if(isInteger(isRecHisVersion)){
					docTemplateBO.set("isRecHisVersion", Integer.parseInt(isRecHisVersion));
				}
				if(isInteger(isPublic)){
					docTemplateBO.set("isPublic", Integer.parseInt(isPublic));
				}
				if(formAndFlowTitle!=null&&formAndFlowTitle.trim().length()>0) {
					// The title is passed through replaceStr with the exported form mid and the
					// new one.
					docTemplateBO.set("formAndFlowTitle", util.replaceStr(formAndFlowTitle,oldMid,newMid));
				}else {
					docTemplateBO.set("formAndFlowTitle","");
				}
				if(isInteger(isContainChildForm)){
					docTemplateBO.set("isContainChildForm",Integer.parseInt(isContainChildForm));
				}
				// The child form security attributes are read above, but the new record always
				// stores them empty.
				docTemplateBO.set("formSecurityInfo","");
				docTemplateBO.set("formSecurityIds","");
				if(isInteger(importance)) {
				  docTemplateBO.set("importance", Integer.parseInt(importance));
				}
				getDataService().save(docTemplateBO);
			}
		}
	}


    // Creates a catalog entry for every flow listed in the module document
	public List<CatalogInfo> saveFlowCatalog(CatalogInfo catalog, Document moduleDoc) {
		// Node type 17, index from getCurIndex under the target catalog, public, current user and
		// time. Name and mid come from the flow mapping when a recordFlowId equals the exported
		// mid.
		List<Element> flowList = moduleDoc.selectNodes("//module/flows/flow");
		List<CatalogInfo> flowInfoList = new ArrayList<CatalogInfo>();
		for (Element flowInfo : flowList) {
			String flowName=flowInfo.attribute("name").getStringValue();
			String flowId=flowInfo.attribute("mid").getStringValue();
			JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
			Iterator<Object> it = jsonArr.iterator();
			while (it.hasNext()){
				JSONObject obj =(JSONObject) it.next();
				String recordFlowId = (String) obj.get("recordFlowId");
				if(recordFlowId.equals(flowId)){
					// replace the recorded flow with the newly created one
					flowId = (String) obj.get("flowId");
					flowName = (String) obj.get("flowName");

				}

			}

			String parentId="";
			if(flowInfo.attribute("parentUuid")!=null) {
				parentId = flowInfo.attribute("parentUuid").getStringValue();
			}
			// The exported parentUuid is read and then replaced; parentId takes effect only when
			// catalog is null.
			parentId = newParentId;

			CatalogInfo flowCatalog = new CatalogInfo();
			flowCatalog.setName(flowName);
			flowCatalog.setMid(flowId);
			flowCatalog.setType(17);
			int index = formVarTreeDao.getCurIndex(catalog.getUuid(), 17);
			flowCatalog.setIndex(index);

			flowCatalog.setIsPublic(1);
			flowCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			flowCatalog.setCreatedUser(this.getCurUser());
			flowCatalog.setParentUuid(catalog == null ? parentId : catalog.getUuid());
			catalogService.addCatalog(flowCatalog);
			flowInfoList.add(flowCatalog);
		}
		return flowInfoList;
	}

	/**
	 * Parses each flow XML, rewrites the form references from the old form to the new one
	 * and uploads the result as a flow template.
	 * @param flowMap flow documents keyed by "ptid_pdid_status"
	 */
	private void saveFlowXmlContent(Map<String, Document> flowMap, HttpServletRequest request,FormModel oldModel, FormModel newModel){
		// The map key "P1_F1_3" gives ptid "P1", pdid "F1" and status "3"; pdid selects the new
		// flow id and name from the mapping.
		FormModelUtils util=new FormModelUtils();
		String oldMid = oldModel.getId();
		String newMid=newModel.getId();
		Connection conn=null;

		MFUser curUser =MFormContext.getUser();
		if (flowMap != null && flowMap.size()>0) {
			Iterator it = flowMap.keySet().iterator();
			while (it.hasNext()) {
				String id = (String) it.next();
				String ptid=id.split("_")[0];
				String pdid=id.split("_")[1];
				String status=id.split("_")[2];
				Document secXml = flowMap.get(id);
				if(secXml!=null) {
					InputStream in=null;
					try {
						in= new ByteArrayInputStream(secXml.asXML().getBytes("utf-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					MFExecutionService  mfExecutionService =(MFExecutionService) request.getSession().getAttribute("ExecutionService");

					BasicXPDLParser parser  = new BasicXPDLParser();
					WorkflowPackage flowPkg = null;
					try {
						flowPkg = parser.parse(in);
					} catch (XPDLXMLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String flowId = "";
					String flowName = "";
					// If no object of the mapping has a recordFlowId equal to pdid, the package id
					// and name are set to "".
					JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
					Iterator<Object> its = jsonArr.iterator();
					while (its.hasNext()){
						JSONObject obj =(JSONObject) its.next();
						String recordFlowId = (String) obj.get("recordFlowId");
						if(recordFlowId.equals(pdid)){
							// replace the recorded flow with the newly created one
							flowId = (String) obj.get("flowId");
							flowName = (String) obj.get("flowName");
						}

					}
					flowPkg.setId(flowId);
					flowPkg.setName(flowName);

					flowPkg.getPackageHeader().setCreated(new Date());

					// Clearing the template ids leaves them for the upload to assign; the creation
					// time becomes now and the submitter becomes the current user.
					flowPkg.setPkgTID(null);
					flowPkg.setSubmitUserId(curUser.getUserId());
					flowPkg.setSubmitUserName(curUser.getUserName());

					// status "3" means the flow was released
					String str="UNDER_REVISION";
					// Any status other than "3" becomes UNDER_REVISION; the same choice is applied
					// below to the process's redefinable header.
					if("3".equals(status)) {
						str="RELEASED";
					}
					flowPkg.setPublicationStatus(str);

					HashMap processes = flowPkg.getWorkflowProcesses();
					// Only the first process in the package's map is changed.
					WorkflowProcess process =(WorkflowProcess) processes.values().iterator().next();
					process.getProcessHeader().setValidFrom(null);
					process.getProcessHeader().setValidTo(null);

					process.setPTID(null);

					process.setId(flowId);
					process.setName(process.getName());
					if ("3".equals(status)) {
						process.getRedefinableHeader().setPublicationStatus(PublicationStatus.RELEASED);
					}else {
						process.getRedefinableHeader().setPublicationStatus(PublicationStatus.UNDER_REVISION);
					}


					// Assignment conditions, assignment ids, department values and, below,
					// transition conditions are passed through replaceStr with the old and new
					// form ids, since the flow can refer to the form by its id.
					List activities = process.getActivities();

					for(int i=0;i<activities.size();i++) {

						Activity act = (Activity)activities.get(i);
						for(int j=0;j<act.getAssignWorkers().size();j++) {
							ActivityAssignment assignment =(ActivityAssignment) act.getAssignWorkers().get(j);
							Condition condition = assignment.getCondition();
							if (condition != null) {
								String conditionValue = condition.getValue();
								if(conditionValue!=null&&conditionValue.trim().length()>0) {
									condition.setValue(util.replaceStr(conditionValue,oldMid,newMid));
								}
							}
							String actAssignId = assignment.getActAssignId();
							if(actAssignId!=null&&actAssignId.trim().length()>0) {
								assignment.setActAssignId(util.replaceStr(actAssignId,oldMid,newMid));
							}
							String depValue = assignment.getDepValue();
							if(depValue!=null&&depValue.trim().length()>0) {
								assignment.setDepValue(util.replaceStr(depValue,oldMid,newMid));
							}
						}
					}
					List transitions = process.getTransitions();
					Iterator iter = transitions.iterator();

					while (iter.hasNext()) {
						Transition transition = (Transition) iter.next();
						Condition condition = transition.getCondition();
						if (condition != null) {
							String conditionValue = condition.getValue();
							if(conditionValue!=null&&conditionValue.trim().length()>0) {
								condition.setValue(util.replaceStr(conditionValue,oldMid,newMid));
							}
						}

					}

					PackageTemplateStore store = StoreFactory.getTemplateStore();
					try {
						// The package is uploaded under the execution service user's id.
						conn = DBHelper.getConnection();
						store.uploadTemplate(flowPkg, mfExecutionService.getMFUser().getUserId(), conn);
					} catch (WFTmplException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Saves the data security scopes of the form whose mid matches the security document name.
	 * @param secMap security documents keyed by file name
	 * @param formInfo the imported form
	 */
	private void saveDataSecurity(Map<String, Document> secMap, FormInfo formInfo,String formInfoMid,FormModel oldModel, FormModel newModel) {
		// formInfoMid is the exported desktop form mid that addNewCoordination found. Only the
		// authority document with that mid is imported, and it goes onto the new form's uuid.
		if(secMap.size()>0) {
			Iterator it = secMap.keySet().iterator();
			while (it.hasNext()) {
				String xmlName = (String) it.next();
				// For "template/auth/Leave_1_au.xml", lastIndexOf("_au.xml") finds the suffix, and
				// the "_" before it sits just before "1", so the text between the last "/" and
				// that "_" is "Leave".
				String mid = xmlName.substring(xmlName.lastIndexOf("/") + 1, xmlName.lastIndexOf("_", xmlName.lastIndexOf("_au.xml") - 1));
				Document secDocument = secMap.get(xmlName);
				if (mid.equals(formInfoMid)) {
					String formUuid = formInfo.getUuid();

					List<FormSecurityScope> saveScopeList = saveSecurity(formUuid, secDocument);
					// Each saved scope then gets its sub items and permissions, looked up in the
					// document by scope name.
					for (FormSecurityScope scope : saveScopeList) {
						String scopeUuid = scope.getUuid();
						String scopeName = scope.getName();
						handleScopeSubItem(scopeName, scopeUuid, secDocument);
						handleSecurity(formUuid, scopeUuid, scopeName, secDocument, oldModel, newModel);
					}
				}
			}
		}
	}



	/**
	 * Saves the security scopes listed in the document for the given form.
	 * @param formUuid
	 * @param document
	 * @return the saved scopes
	 */
	private List<FormSecurityScope> saveSecurity(String formUuid, Document document) {
		// Creates one scope per scopeItem with the form uuid and the exported name. The exported
		// scope uuid is not carried over; the caller reads each scope's uuid after this save.
		List<FormSecurityScope> saveScopeList = new ArrayList<FormSecurityScope>();
		List<Element> scopeList = document.selectNodes("//authority/authScopeItems/scopeItem");
		if (scopeList.size() > 0) {
			for (Element e : scopeList) {
				FormSecurityScope scope = new FormSecurityScope();
				scope.setFormUuid(formUuid);
				scope.setName(e.attribute("name").getStringValue());
				getModuleDao().getSession().save(scope);
				saveScopeList.add(scope);
			}

		}
		return saveScopeList;
	}

	/**
	 * Replaces the sub items of a scope with those from the document.
	 * @param scopeName
	 * @param scopeUuid
	 * @param document
	 */
	private void handleScopeSubItem(String scopeName, String scopeUuid, Document document) {
		List<FormSecurityScopeItem> scopeSubList = this.getScopeSubList(scopeName, document);
		// Scopes are matched by name in getScopeSubList, so two scopes with the same name in the
		// document each receive the sub items of both.
		getModuleDao().deleteSubScopeItem(scopeUuid);
		for (FormSecurityScopeItem scopeSub : scopeSubList) {
			scopeSub.setScopeUuid(scopeUuid);
			getModuleDao().getSession().saveOrUpdate(scopeSub);
		}
	}

	/**
	 * Reads the sub items of the named scope from the document.
	 * @param scopeName
	 * @return
	 */
	private List<FormSecurityScopeItem> getScopeSubList(String scopeName, Document document) {
		List<FormSecurityScopeItem> formSecItemList = new ArrayList<FormSecurityScopeItem>();
		FormSecurityScopeItem fssi = null;
		// match the scope name in code so names with quotes cannot break the XPath
		List<Element> scopeItems = document.selectNodes("//scopeItem");
		for (Element scopeItem : scopeItems) {
			String itemName = scopeItem.attributeValue("name");
			if (itemName == null || !itemName.equals(scopeName)) {
				continue;
			}
			// Each scopeSubItem is turned into an object by convertSubElement2Obj and tagged with
			// the scope name.
			List<Element> subScopeList = scopeItem.elements("scopeSubItem");
			for (Element subElement : subScopeList) {
				fssi = convertSubElement2Obj(subElement);
				fssi.setScopeName(scopeName);
				formSecItemList.add(fssi);
			}
		}
		return formSecItemList;
	}


	
	
	// Form the import writes into; saveUtilization and saveQuery put it on every record they
	// create.
	//导入的时候，要导入到哪个表单
	// JSON array text whose objects carry recordFlowId, flowId and flowName; convertSubElement2Obj
	// uses it to map an exported process id to the one in this system.
	//流程名称，id
	
	private FormSecurityScopeItem convertSubElement2Obj( Element subScopeElement ){
		// Reverses addScopeSubDetailByType. The type attribute must hold an integer; a type
		// outside 1 to 5 yields an item with no type set.
		FormSecurityScopeItem fssi = new FormSecurityScopeItem();
		String type = subScopeElement.attributeValue("type");
		int subType = Integer.parseInt(type);
		if ( subType == 1 ){ //用户
			fssi.setType(1);
			Element userElement = subScopeElement.element("user");
			if ( userElement != null ){
				fssi.setUserId( userElement.attributeValue("id") );
				fssi.setUserName( userElement.attributeValue("name") );
			}
		}else if ( subType == 2 ){ //部门
			fssi.setType(2);
			Element deptElement = subScopeElement.element("dept");
			if ( deptElement != null ){
				fssi.setDepId( deptElement.attributeValue("id") );
				fssi.setDepName( deptElement.attributeValue("name") );
			}
		}else if ( subType == 3 ){ //角色
			fssi.setType(3);
			Element roleElement = subScopeElement.element("role");
			if ( roleElement != null ){
				fssi.setRoleId( roleElement.attributeValue("id") );
				fssi.setRoleName( roleElement.attributeValue("name") );
			}
		}else if ( subType == 4 ){ //部门角色
			fssi.setType(4);
			Element deptElement = subScopeElement.element("dept");
			if ( deptElement != null ){
				fssi.setDepId( deptElement.attributeValue("id") );
				fssi.setDepName( deptElement.attributeValue("name") );
			}
			Element roleElement = subScopeElement.element("role");
			if ( roleElement != null ){
				fssi.setRoleId( roleElement.attributeValue("id") );
				fssi.setRoleName( roleElement.attributeValue("name") );
			}
		}else if ( subType == 5 ){ //流程节点
			fssi.setType(5);
			Element processElement = subScopeElement.element("process");
			// A process id is mapped through the flow mapping: recordFlowId "F1" with flowId "F9"
			// and flowName "Approve" stores F9 and Approve. Without a match the exported id and
			// name are kept; a blank id leaves the process unset.
			if ( processElement != null && processElement.attributeValue("id") != null && processElement.attributeValue("id").trim().length() > 0 ){
				String newPdid = "";
				String newPdName = "";
				JSONArray jsonArr = JSONArray.fromObject(flowNameAndStr);
				Iterator<Object> its = jsonArr.iterator();
				while(its.hasNext()){ JSONObject obj = (JSONObject) its.next();
					String recordFlowId = (String) obj.get("recordFlowId");
					if( recordFlowId.equals(processElement.attributeValue("id")) ){
						newPdid = (String) obj.get("flowId");
						newPdName = (String) obj.get("flowName");
					}
				}
				if ( newPdid != null && newPdid.trim().length()>0 ){
					fssi.setPdId( newPdid );
					fssi.setPdName( newPdName );
				}else{
					fssi.setPdId( processElement.attributeValue("id") );
					fssi.setPdName( processElement.attributeValue("name") );
				}
			}
			Element activityElement = subScopeElement.element("activity");
			if ( activityElement != null ){
				fssi.setAdId( activityElement.attributeValue("id") );
				fssi.setAdName( activityElement.attributeValue("name") );
			}
		}
		return fssi;
	}
	
	// Existing permissions of the form and scope are deleted first. Each imported permission is
	// then tied to the new form and scope, with its component id and control set passed through
	// replaceStr with the old and new form ids.
	private void handleSecurity(String formUuid, String scopeUuid, String scopeName, Document document, FormModel oldModel, FormModel newModel ){
		FormModelUtils util = new FormModelUtils();
		String oldMid = oldModel.getId();
		String newMid = newModel.getId();
		
		getModuleDao().deleteFormSec( formUuid, scopeUuid );
		List<FormSecurity> securityList = getSecurityList( scopeName, document );
		for ( FormSecurity security : securityList ){
			String componentId = security.getComponentId();
			if ( componentId != null && componentId.trim().length() > 0 ){
				security.setComponentId( util.replaceStr(componentId, oldMid, newMid) );
			}
			security.setFormUuid(formUuid);
			security.setScopeUuid(scopeUuid);
			
			String controlSet = security.getControlSet();
			if ( controlSet != null && controlSet.trim().length() > 0 ){
				security.setControlSet( util.replaceStr(controlSet, oldMid, newMid) );
			}
			getModuleDao().getSession().saveOrUpdate(security);
		}
	}
	
	private List<FormSecurity> getSecurityList(String scopeName ,Document document) {
		List<FormSecurity> fsList = new ArrayList<FormSecurity>();
		// scopeName is bound as an XPath variable instead of being concatenated into the expression
		XPath xpath = DocumentHelper.createXPath("//scopeItem[@name=$scopeName]/authorize/authorizeItem");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("scopeName", String.valueOf(scopeName));
		xpath.setVariableContext(variables);
		// isDisplay, isEdit and isRequired must hold integers, or parseInt throws; isDefault is
		// optional.
		List<Element> securityList = xpath.selectNodes(document);
		if ( securityList != null ){
			for ( Element fsItem : securityList ){
				FormSecurity fs = new FormSecurity();
				fs.setComponentId( fsItem.attributeValue("comId") );
				fs.setIsDisplay( Integer.parseInt(fsItem.attributeValue("isDisplay")) );
				fs.setIsEdit( Integer.parseInt(fsItem.attributeValue("isEdit")) );
				fs.setIsRequired( Integer.parseInt(fsItem.attributeValue("isRequired")) );
				String isDefault = fsItem.attributeValue("isDefault");
				if ( isDefault != null && isDefault.trim().length() > 0 )
					fs.setIsBusOper( Integer.parseInt(isDefault) );
				fsList.add(fs);
			}
			return fsList;
		}else{
			return fsList;
		}
	}

	// Creates one utilization per exported one under the new form template. Each gets a fresh
	// uuid, and they are numbered 1, 2, 3 in document order, whatever cOrder was exported.
	public void saveUtilization(Document templateDoc, String mBizId) throws Exception {
		String formId = inputFormId;
		
        if(templateDoc != null) {
            List<Element> elements=templateDoc.selectNodes("//template/utilizations/utilization");
            int index = 1;
            for(Element element:elements) {
            	String name = element.attribute("name").getStringValue();
                String xmlFormId = element.attribute("formId").getStringValue();
                // The exported add and edit form ids are read but not kept; setAdd and setEdit
                // below take the new form id.
                element.attribute("addFormId").getStringValue();
                String addPowerId = element.attribute("addPowerId").getStringValue();
                String addTitle = element.attribute("addTitle").getStringValue();
                element.attribute("editFormId").getStringValue();
                String editPowerId = element.attribute("editPowerId").getStringValue();
                String editTitle = element.attribute("editTitle").getStringValue();
                String isAdd = element.attribute("isAdd").getStringValue();
                String isEdit = element.attribute("isEdit").getStringValue();
                String isDel = element.attribute("isDel").getStringValue();
                String isLog = element.attribute("isLog").getStringValue();
                String isImport = element.attribute("isImport").getStringValue();
                String isExport = element.attribute("isExport").getStringValue();
                String isSelect = element.attribute("isSelect").getStringValue();
                String isPrint = element.attribute("isPrint").getStringValue();
                String authName = element.attribute("authName").getStringValue();
                String authId = element.attribute("authId").getStringValue();
                String desc = element.attribute("desc").getStringValue();
                //显示字段
                String displayItems = XMLEncoder.decode(Util.elementAsString(element, "displayItems"));
                String displayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "displayItemsVal"));
                //移动端显示字段
                String mobileDisplayItems = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItems"));
                String mobileDisplayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItemsVal"));
                //排序
                String sortSet = XMLEncoder.decode(Util.elementAsString(element, "sortSet"));
                String sortSetVal = XMLEncoder.decode(Util.elementAsString(element, "sortSetVal"));
                //系统条件
                String sysQueryCondition = XMLEncoder.decode(Util.elementAsString(element, "sysQueryCondition"));
                String sysQueryConditionVal = XMLEncoder.decode(Util.elementAsString(element, "sysQueryConditionVal"));
                
                Utilization ut = new Utilization();
                String uuid = UUID.randomUUID().toString();
                ut.setUuid(uuid);
                ut.setName(name);
                ut.setCatalogId(mBizId);
                ut.setFormId(formId);
                ut.setAdd(formId);
                ut.setAddPower(addPowerId);
                ut.setAddTitle(addTitle);
                ut.setEdit(formId);
                ut.setEditPower(editPowerId);
                ut.setEditTitle(editTitle);
                ut.setIsAdd("true".equals(isAdd) ? true : false);
                ut.setIsEdit("true".equals(isEdit) ? true : false);
                ut.setDel("true".equals(isDel) ? true : false);
                ut.setLog("true".equals(isLog) ? true : false);
                ut.setImportFunc("true".equals(isImport) ? true : false);
                ut.setExport("true".equals(isExport) ? true : false);
                ut.setSelect("true".equals(isSelect) ? true : false);
                ut.setPrint("true".equals(isPrint) ? true : false);
                ut.setAuthority(authName);
                ut.setAuthId(authId);
                ut.setDescription(desc);
                ut.setcOrder(index);
                
                // If the archive came from a form with the same id, settings are kept as they are.
                // Otherwise the old form id is replaced in the display, sort and condition values,
                // and the option JSON comes back rewritten from saveUtilizationOption. The system
                // condition text itself is unchanged in both branches.
                if(formId.equals(xmlFormId)) {
                	ut.setDisplayItems(displayItems);
                	ut.setDisplayItemsVal(displayItemsVal);
                	ut.setMobileDisplayItems(mobileDisplayItems);
                	ut.setMobileDisplayItemsVal(mobileDisplayItemsVal);
                    if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	// Options are stored under the new utilization uuid, type 1 for desktop
                    	// and 2 for mobile.
                    	saveUtilizationOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    }
                    if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	saveUtilizationOption(mobileDisplayItemsVal, uuid, xmlFormId,formId, 2);
                    }
                    ut.setSortSet(sortSet);
                    ut.setSortSetVal(sortSetVal);
                    ut.setSysQueryCondition(sysQueryCondition);
                    ut.setSysQueryConditionVal(sysQueryConditionVal);
                    
                }else {
                	FormModelUtils util = new FormModelUtils();
                	ut.setDisplayItems(util.replaceStr(displayItems, xmlFormId, formId));
                	if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	JSONArray jsonArray = saveUtilizationOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    	if(jsonArray != null) {
                    		ut.setDisplayItemsVal(jsonArray.toString());
                    	}
                    }
                	ut.setMobileDisplayItems(util.replaceStr(mobileDisplayItems, xmlFormId, formId));
                	if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	JSONArray jsonArray = saveUtilizationOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    	if(jsonArray != null) {
                    		ut.setMobileDisplayItemsVal(jsonArray.toString());
                    	}
                    }
                	ut.setSortSet(util.replaceStr(sortSet, xmlFormId, formId));
                	ut.setSortSetVal(util.replaceStr(sortSetVal, xmlFormId, formId));
                    ut.setSysQueryCondition(sysQueryCondition);
                    ut.setSysQueryConditionVal(util.replaceStr(sysQueryConditionVal, xmlFormId, formId));
                }
                utilizationService.addCode( ut );
                index++;
            }
        }
	}

	// Parses data as a JSON array, deletes existing options of the record and type, and adds one
	// UtiliOptions per object. Each object is read with getString for name, edType, enType,
	// formId, codeId, options, style, width and dataType, which json-lib refuses for an absent
	// key; the last five are set only when non-empty.
	public JSONArray saveUtilizationOption(String data,String mBizId,String xmlFormId, String formId,int type) {
		JSONArray jsonArray = null;
       
        if(data.length() > 0 && !data.isEmpty()) {
        	jsonArray = new JSONArray();
        	jsonArray = JSONArray.fromObject(data);
        	utilizationService.deleteOp(mBizId, type);
        	for (int i = 0; i < jsonArray.size(); i++) {
        		JSONObject jsonData = jsonArray.getJSONObject(i);
        		UtiliOptions newOp = new UtiliOptions();
        		newOp.setName(jsonData.getString("name"));
        		newOp.setEdType(jsonData.getString("edType"));
        		newOp.setEnType(jsonData.getString("enType"));
        		if(formId.equals(xmlFormId)) {
        			newOp.setFormId(jsonData.getString("formId"));
        		}else {
        			// String.replace swaps every occurrence: "Leave.title" with xmlFormId "Leave"
        			// and formId "Trip" becomes "Trip.title". The value is written back into the
        			// object so the returned array carries the new ids.
        			String newFormId = jsonData.getString("formId").replace(xmlFormId, formId);
        			jsonData.put("formId", newFormId);
        			newOp.setFormId(newFormId);
        		}
    			
    			newOp.setmBizId(mBizId);
    			if(jsonData.getString("codeId").length() > 0 && !jsonData.getString("codeId").isEmpty()) {
    				newOp.setCodeId(jsonData.getString("codeId"));
    			}
    			if(jsonData.getString("options").length() > 0 && !jsonData.getString("options").isEmpty()) {
    				newOp.setOptions(jsonData.getString("options"));
    			}
    			if(jsonData.getString("style").length() > 0 && !jsonData.getString("style").isEmpty()) {
    				newOp.setStyle(jsonData.getString("style"));
    			}
    			if(jsonData.getString("width").length() > 0 && !jsonData.getString("width").isEmpty()) {
    				newOp.setWidth(jsonData.getString("width"));
    			}
    			if(jsonData.getString("dataType").length() > 0 && !jsonData.getString("dataType").isEmpty()) {
    				newOp.setDataType(jsonData.getString("dataType"));
    			}
    			newOp.setType(type);
       			utilizationService.addOption(newOp);
        	}
        }
        return jsonArray;
    }

	// Works like saveUtilization for query settings: fresh uuid, the new form id, numbers 1, 2, 3
	// in document order, condition texts kept and their values rewritten when the form ids differ.
	public void saveQuery(Document templateDoc, String mBizId) throws Exception {
		String formId = inputFormId;
		
        if(templateDoc != null) {
            List<Element> elements=templateDoc.selectNodes("//template/querys/query");
            int index = 1;
            for(Element element:elements) {
            	String name = element.attribute("name").getStringValue();
                String xmlFormId = element.attribute("formId").getStringValue();
                String power = element.attribute("power").getStringValue();
                String authName = element.attribute("authName").getStringValue();
                String authId = element.attribute("authId").getStringValue();
                String desc = element.attribute("desc").getStringValue();
                //显示字段
                String displayItems = XMLEncoder.decode(Util.elementAsString(element, "displayItems"));
                String displayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "displayItemsVal"));
                //移动端显示字段
                String mobileDisplayItems = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItems"));
                String mobileDisplayItemsVal = XMLEncoder.decode(Util.elementAsString(element, "mobileDisplayItemsVal"));
                //排序
                String sortSet = XMLEncoder.decode(Util.elementAsString(element, "sortSet"));
                String sortSetVal = XMLEncoder.decode(Util.elementAsString(element, "sortSetVal"));
                //系统条件
                String sysQueryCondition = XMLEncoder.decode(Util.elementAsString(element, "sysQueryCondition"));
                String sysQueryConditionVal = XMLEncoder.decode(Util.elementAsString(element, "sysQueryConditionVal"));
                //用户输入条件
                String userInputCondition = XMLEncoder.decode(Util.elementAsString(element, "userInputCondition"));
                String userInputConditionVal = XMLEncoder.decode(Util.elementAsString(element, "userInputConditionVal"));
                
                QuerySetInfo qu = new QuerySetInfo();
                String uuid = UUID.randomUUID().toString();
                qu.setUuid(uuid);
                qu.setCatalogId(mBizId);
                qu.setQueryName(name);
                qu.setFormId(formId);
                qu.setPower(power);
                qu.setAuthValue(authName);
                qu.setAuthId(authId);
                qu.setDescription(desc);
                qu.setCorder(index);
                if(formId.equals(xmlFormId)) {
                	qu.setShowListName(displayItems);
                	qu.setShowListVal(displayItemsVal);
                	qu.setShowMobileListName(mobileDisplayItems);
                	qu.setShowMobileListVal(mobileDisplayItemsVal);
                    if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                    	saveQueryOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                    }
                    if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	saveQueryOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    }
                    qu.setSortName(sortSet);
                    qu.setSortContent(sortSetVal);
                    qu.setSysQuerCondition(sysQueryCondition);
                    qu.setSysQuerConditionVal(sysQueryConditionVal);
                    qu.setUserInputCondition(userInputCondition);
                    qu.setUserInputConditionVal(userInputConditionVal);
                }else {
                	FormModelUtils util = new FormModelUtils();
                	qu.setShowListName(util.replaceStr(displayItems, xmlFormId, formId));
                	if (displayItemsVal != null && displayItemsVal.trim().length() > 0){
                		JSONArray jsonArray = saveQueryOption(displayItemsVal, uuid, xmlFormId, formId, 1);
                		if(jsonArray != null) {
                			qu.setShowListVal(jsonArray.toString());
                		}
                    }
                	qu.setShowMobileListName(util.replaceStr(mobileDisplayItems, xmlFormId, formId));
                	if (mobileDisplayItemsVal != null && mobileDisplayItemsVal.trim().length() > 0){
                    	JSONArray jsonArray = saveQueryOption(mobileDisplayItemsVal, uuid, xmlFormId, formId, 2);
                    	if(jsonArray != null) {
                    		qu.setShowMobileListVal(jsonArray.toString());
                    	}
                    }
                	qu.setSortName(util.replaceStr(sortSet, xmlFormId, formId));
                	qu.setSortContent(util.replaceStr(sortSetVal, xmlFormId, formId));
                	qu.setSysQuerCondition(sysQueryCondition);
                	qu.setSysQuerConditionVal(util.replaceStr(sysQueryConditionVal, xmlFormId, formId));
                	qu.setUserInputCondition(userInputCondition);
                	qu.setUserInputConditionVal(util.replaceStr(userInputConditionVal, xmlFormId, formId));
                }
                queryService.addCode(qu);
                index++;
            }
        }
	}
	
	// Works like saveUtilizationOption, producing Options records through queryService.
	public JSONArray saveQueryOption(String data,String mBizId,String xmlFormId,String formId, int type) {
		JSONArray jsonArray = null;
       
        if(data.length() > 0 && !data.isEmpty()) {
        	jsonArray = new JSONArray();
        	jsonArray = JSONArray.fromObject(data);
        	queryService.deleteOp(mBizId, type);
        	for (int i = 0; i < jsonArray.size(); i++) {
        		JSONObject jsonData = jsonArray.getJSONObject(i);
        		Options newOp = new Options();
        		newOp.setName(jsonData.getString("name"));
        		newOp.setEdType(jsonData.getString("edType"));
        		newOp.setEnType(jsonData.getString("enType"));
        		if(formId.equals(xmlFormId)) {
        			newOp.setFormId(jsonData.getString("formId"));
        		}else {
    				String newFormId = jsonData.getString("formId").replace(xmlFormId, formId);
    				jsonData.put("formId", newFormId);
        			newOp.setFormId(newFormId);
        		}
        		
    			newOp.setmBizId(mBizId);
    			if(jsonData.getString("codeId").length() > 0 && !jsonData.getString("codeId").isEmpty()) {
    				newOp.setCodeId(jsonData.getString("codeId"));
    			}
    			if(jsonData.getString("options").length() > 0 && !jsonData.getString("options").isEmpty()) {
    				newOp.setOptions(jsonData.getString("options"));
    			}
    			if(jsonData.getString("style").length() > 0 && !jsonData.getString("style").isEmpty()) {
    				newOp.setStyle(jsonData.getString("style"));
    			}
    			if(jsonData.getString("width").length() > 0 && !jsonData.getString("width").isEmpty()) {
    				newOp.setWidth(jsonData.getString("width"));
    			}
    			if(jsonData.getString("dataType").length() > 0 && !jsonData.getString("dataType").isEmpty()) {
    				newOp.setDataType(jsonData.getString("dataType"));
    			}
    			newOp.setType(type);
       			queryService.addOption(newOp);
        	}
        }
        return jsonArray;
    }
	
	// Attaches the node under its parent: the parent is loaded by uuid, the node is appended to
	// its children, and both are linked. The update and flush write the change at once.
	public void addCatalog(CatalogInfo catalogInfo) {
		String parentUuid = catalogInfo.getParentUuid();
		CatalogInfo parentCata = (CatalogInfo) getModuleDao().getSession().load(CatalogInfo.class, parentUuid);
		List<CatalogInfo> childList = parentCata.getChildren();
		childList.add(catalogInfo);
		parentCata.setChildren(childList);
		catalogInfo.setParent(parentCata);
		getModuleDao().getSession().update(parentCata);
		getModuleDao().getSession().flush();
	}

	
	
	
	//注入FormVarTreeEditDao的实现类对象，目的是获取目录Index,添加菜单的时候获取index用的
	
	

	//保存表单目录结构和表单的基本信息
	public void saveFormCatalogAndFormInfo(CatalogInfo catalog, Document moduleDoc,Map<String, FormInfo> uuidFormInfoMap,
			Map<String, FormInfo> midFormInfoMap){
		
		// With no form elements, the two maps stay empty and no form content is imported.
		List<Element> formList = moduleDoc.selectNodes("//module/forms/form");
		
		if(formList != null && formList.size() > 0){
			List<CatalogInfo> catalogFormList = saveCatalogForm(catalog,formList);
			
			saveFormInfo(formList, catalogFormList,uuidFormInfoMap,midFormInfoMap);
		}
	}
	
	//生成表单目录结构信息
	public List<CatalogInfo> saveCatalogForm(CatalogInfo catalog,List<Element> formList){
		// Creates one form catalog per distinct new mid. Exported mids ending in "_mobile" become
		// "<inputFormId>_mobile", named "<inputFormName>(移动表单)"; all others become inputFormId. So
		// at most one desktop and one mobile node are created, and later duplicates are skipped.
		List<String> catalogFormMidList = new ArrayList<String>();
		
		List<CatalogInfo> catalogFormInfoList = new ArrayList<CatalogInfo>();
		for(Element formInfo:formList){
			CatalogInfo formCatalog = new CatalogInfo();
			//表单名称
			String name = formInfo.attribute("name").getStringValue();
			//表单mid 即表ID
			String formMid = formInfo.attribute("mid").getStringValue();
			if(formMid.endsWith("_mobile")){
				name = inputFormName+"(移动表单)";
				formMid = inputFormId+"_mobile";
			}else{
				name = inputFormName;
				formMid = inputFormId;
			}
			//表单类型
			String comType = formInfo.attribute("comType").getStringValue();
			//表单阶段
			String phase = formInfo.attribute("phase").getStringValue();
			//租户ID
			String tenantId = formInfo.attribute("tenantId").getStringValue();
			//表单种类
			String type = formInfo.attribute("type").getStringValue();
			
			String isPublic = formInfo.attribute("isPublic").getStringValue();
			String parentId = formInfo.attribute("parentUuid").getStringValue();
			// The exported parent is read and then replaced by newParentId, which is passed to
			// addComponent.
			parentId = newParentId;
			
			if (catalogFormMidList.contains(formMid)) {
				continue;
			}
			catalogFormMidList.add(formMid);
			//存入数据
			formCatalog.setName(name);
			formCatalog.setMid(formMid);
			formCatalog.setComType(comType);
			if(isInteger(type)){
				formCatalog.setType(Integer.valueOf(type));
			}
			//Index
			int index = formVarTreeDao.getCurIndex(catalog.getUuid(), 14);
			// The index comes from getCurIndex under the target catalog for type 14.
			formCatalog.setIndex(index);
			formCatalog.setParentUuid(catalog==null?parentId:catalog.getUuid());
			formCatalog.setCreatedUser(getCurUser());
			if(isInteger(isPublic)){
				formCatalog.setIsPublic(Integer.valueOf(isPublic));
			}
			formCatalog.setTenantId(tenantId);
			if(isInteger(phase)){
				formCatalog.setPhase(Integer.valueOf(phase));
			}
			formCatalog.setCreatedDate(new Timestamp(new Date().getTime()));
			catalogService.addComponent(formCatalog, parentId);
			
			catalogFormInfoList.add(formCatalog);
		}
		return catalogFormInfoList;
		
	}
	
	//生成表单相关信息，并记录原表单ID、原mid与新表单记录的映射关系
	public void saveFormInfo(List<Element> formList,List<CatalogInfo> catalogFormList,Map<String, FormInfo> uuidFormInfoMap,
			Map<String, FormInfo> midFormInfoMap){
		// Creates a FormInfo for every form element, without the duplicate check of
		// saveCatalogForm, renamed the same way and linked to the catalog node with the same new
		// mid.
		for(int i=0; i< formList.size(); i++){
			Element form = formList.get(i);
			FormInfo formInfo = new FormInfo();
			
			String name = form.attribute("name").getStringValue();
			String formMid = form.attribute("mid").getStringValue();
			if(formMid.endsWith("_mobile")){
				name = inputFormName+"(移动表单)";
				formMid = inputFormId+"_mobile";
			}else{
				name = inputFormName;
				formMid = inputFormId;
			}
			
			String ftid = null;
			if(form.attribute("ftid") != null){
				ftid = form.attribute("ftid").getStringValue();
				// A non-empty exported ftid is replaced by a fresh random uuid and an empty one
				// stays empty; without the attribute the ftid is left unset.
				formInfo.setFtid(ftid == null || "".equals(ftid) ? "" : UUID.randomUUID().toString());
			}
			//版本号
			String version = null;
			if(form.attribute("version") != null){
				version = form.attribute("version").getStringValue();
				if(isInteger(version)){
					formInfo.setVersion(Integer.valueOf(version));
				}
			}
			
			//状态
			String state = null;
			if(form.attribute("state") != null){
				state = form.attribute("state").getStringValue();
				if(isInteger(state)){
					formInfo.setState(Integer.valueOf(state));
				}
			}
			String phase = form.attribute("phase").getStringValue();
			String tenantId = form.attribute("tenantId").getStringValue();
			String type = form.attribute("type").getStringValue();
			
			String createdUser = form.attribute("createdUser").getStringValue();
			// The exported creator is read and then replaced by the current user's id.
			createdUser = MFormContext.getUser().getUserId();
			
			Timestamp newTimestamp = new Timestamp(new Date().getTime());
			
			formInfo.setMid(formMid);
			formInfo.setName(name);
			formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
			formInfo.setOperator(getCurUser());
			if(isInteger(type)){
				formInfo.setType(Integer.valueOf(type));
			}
			formInfo.setTenantId(tenantId);
			if(isInteger(phase)){
				formInfo.setPhase(Integer.valueOf(phase));
			}
			formInfo.setCreatedDate(newTimestamp);
			formInfo.setCreatedUser(createdUser);
			//更新nodeUuid
			for(CatalogInfo catalogInfo:catalogFormList){
				String catalogMid = catalogInfo.getMid();
				if(catalogMid != null && catalogMid.equals(formMid)){
					formInfo.setNodeUuid(catalogInfo.getUuid());
				}
			}
			getModuleDao().getSession().save(formInfo);
			// Flushing here makes the new record's uuid available for the map values below and for
			// the form content saved later.
			getModuleDao().getSession().flush();
			
			// Keys are the exported FormInfo uuid and mid, which addNewCoordination matches
			// against the form content file names.
			if(form.attribute("formInfoId") != null){
				String oldFormInfoId = form.attribute("formInfoId").getStringValue();
				uuidFormInfoMap.put(oldFormInfoId, formInfo);
			}
			if(form.attribute("mid") != null){
				String oldFormInfoMid = form.attribute("mid").getStringValue();
				midFormInfoMap.put(oldFormInfoMid, formInfo);
			}
		}
	}

	//重新定义 formContent formVarList和formEvenList中的id,表单主表和明细表要重新定义个名称
	private FormModel importFormModel(FormModel oldModel, List<EntityInfo> entityInfoList,
			Map<String, List<EntityProperty>> propertiesMap,
			FormInfo newFormInfo, String formType, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//表单Id
		String oldMid = oldModel.getId();
		//判断表ID是否是移动表单
		if(oldMid.endsWith("_mobile")){
			// Both mids lose "_mobile", so desktop and mobile forms produce the same variable and
			// entity names: "Leave_mobile" and "Trip_mobile" become "Leave" and "Trip".
			oldMid = oldMid.replace("_mobile", "");
		}
		//根据导入表单信息确定新的mid
		String newMid = newFormInfo.getMid();
		if(newMid.endsWith("_mobile")){
			newMid = newMid.replace("_mobile", "");
		}
		FormContentHelper helper = new FormContentHelper(); 
		//通过FormContentHelper生成新表单模型
		FormModel newModel = helper.cloneFormModel(oldModel);
		// The clone takes the new FormInfo uuid as both template ids and the new base mid as its
		// id.
		newModel.setFtid(newFormInfo.getUuid());
		newModel.setFormTId(newFormInfo.getUuid());
		newModel.setId(newMid);
		newModel.setName(newFormInfo.getName());	
		
		// This rebuilds the variables and converts the model; the "_mobile" suffix is added back
		// only afterwards.
		Map newDatasources = convertDataSourceMap2Latest(oldModel, newModel, entityInfoList, propertiesMap,oldMid,newMid);
		
		//移动表单的id追加_mobile后缀
		if("mobile".equals(formType)){
			if(!newModel.getId().endsWith("_mobile")){
				newModel.setId(newModel.getId()+"_mobile");
			}
		}
		
		//保存新表单模型的XML内容
		saveFormXmlContent(newFormInfo,newModel);
		// Only the desktop form saves its variables as catalogs and entities. The returned model
		// keeps the base id, which callers use for id replacement in flows and security.
		if("computer".equals(formType)){
		// 生成各个表单对应的FormVar
			saveFormVars2DB(newModel, newDatasources, request, response);
		}
		return newModel;
	}
	
	//构建新表单的数据源映射，并将旧表单模型转换为新表单模型
	private static Map convertDataSourceMap2Latest(FormModel oldModel,
			FormModel newModel,List<EntityInfo> entityInfoList,Map<String, List<EntityProperty>> propertiesMap,
			String oldMid,String newMid) {
		
		//表单Id
		String fdid = newModel.getId();
		
		// The map built here has these entries: "RootTreeNode" holds the form's catalog node, the
		// new mid holds the new variable list, each new variable id holds its entity's properties,
		// and "isRefer" holds all new variable ids.
		Map<String, List> newDatasources = new HashMap<String, List>();
		
		FormInfoService formInfoService = (FormInfoService)MFormContext.getService("formInfoService");
		// fdid is the base mid at this point, so a mobile form looks up the desktop form's catalog
		// node.
		CatalogInfo formCata = formInfoService.getFormCatalogInfoByFdid(fdid);
		List rootList = new ArrayList();
		rootList.add(formCata);
		newDatasources.put("RootTreeNode", rootList);
		
		if( newModel != null && newDatasources != null){
			List<FormVariable> formVariables = newModel.getFormVariables();
			
			if( formVariables != null && formVariables.size() > 0 && newDatasources != null){
				List<EntityInfo> entityInfos = entityInfoList;
				List<EntityProperty> entityProperties = new ArrayList<EntityProperty>();
			
				//汇总所有EntityProperty
				Iterator it = propertiesMap.keySet().iterator();
				// All imported properties from every entity file are pooled first.
				while(it.hasNext()){
					String key = (String)it.next();
					List<EntityProperty> properties = propertiesMap.get(key);
					for(EntityProperty entityProperty:properties){
						entityProperties.add(entityProperty);
					}
				}
				
				//选取旧表单相关的字段
				Map<String, List<EntityProperty>> entityProMap = new HashMap<String, List<EntityProperty>>();
				for(FormVariable formVar : formVariables){
					//FormVar 的EntityName属性例如：EntityName="DataTest.REFChildBDEntityAllListVar"
					String entity = formVar.getEntity();
					//在EntityInfo列表中查找与之对应的记录
					EntityInfo curEntityInfo = null;
					if(entityInfos != null && entityInfos.size() > 0){
						for(EntityInfo entityInfo : entityInfos){
							// A variable's entity is matched exactly against the exported entity
							// paths; the first match supplies the entity uuid whose properties it
							// gets.
							if(entity.equals(entityInfo.getEntity())){
								curEntityInfo = entityInfo;
								break;
							}
						}
					}
					List<EntityProperty> pros = new ArrayList<EntityProperty>(); 
					if(curEntityInfo != null){
						
						String uuid = curEntityInfo.getUuid();
						if(entityProperties != null && entityProperties.size() > 0){
							for( EntityProperty pro : entityProperties){
								if(uuid.equals(pro.getEntityUuid())){
									// Property mids are rewritten in place: with old "Leave" and
									// new "Trip", "LeaveItem" becomes "TripItem".
									pro.setMid(pro.getMid().replace(oldMid, newMid));
									pros.add(pro);
								}
							}
						}
						
						entityProMap.put(entity, pros);
					}
				}
				
				List isReferList = new ArrayList();
				//根据新表单重新创建FormVariable
				List<FormVariable> curFormVariables = constructNewFormVars(formVariables,oldMid,newMid,newModel);
				if(curFormVariables != null && curFormVariables.size() > 0){
					newDatasources.put(newMid, curFormVariables);
					for(FormVariable  curFormVar : curFormVariables){
						// This lookup uses the variables' old entity paths, which
						// constructNewFormVars copies unchanged, so it must come before
						// updateEntityInFormVars rewrites them.
						if(entityProMap != null && entityProMap.containsKey(curFormVar.getEntity())){
							newDatasources.put(curFormVar.getId(), entityProMap.get(curFormVar.getEntity()));
						}
						isReferList.add(curFormVar.getId());
					}
				}
				
				updateEntityInFormVars(curFormVariables,oldMid,newMid);
				// The model's list is cleared and replaced by the rebuilt variables.
				newModel.getFormVariables().clear();
				newModel.setFormVariables(curFormVariables);
				
				if(isReferList != null && isReferList.size() > 0){
					newDatasources.put("isRefer", isReferList);
				}
				
			}
			
		}
		String curFormParentUuid = getCurFormParentUuid(newMid);
		
		StringBuffer pathStr = new StringBuffer();
		// path is the dotted chain of parent catalog mids of the new form.
		String path = getEntityPath(pathStr,curFormParentUuid);
		
		//获得原表单对应的数据源集合
		Map<String, List> oldDatasources = CommonHelper.getFormDataSource(oldModel);
		// convertFormModel receives both models, both source maps, the path and both mids.
		FormModelUtils util = new FormModelUtils();
		//将旧表单模型按新mid转换到新表单模型
		util.convertFormModel(oldModel, newModel, oldDatasources, newDatasources,path,oldMid,newMid);
		
		return newDatasources;
	}
	

	//重新定义formVariables中的菜单路径
	private static void updateEntityInFormVars(List<FormVariable> curFormVariables,String oldFormDid,
			String formDid) {
		// Gives each variable an entity of "<path>.<name>", where the path comes from the form's
		// parent catalog chain. With chain "app.docs" and form "Trip", a DataObject gets
		// "app.docs.Trip" and a list "TripItemAllListVar" gets "app.docs.TripItem". Other types,
		// and lists whose id ends in neither suffix, get an empty entity.
		for(FormVariable formVar : curFormVariables){
			
			String type = formVar.getType();
			
			String entity = formVar.getEntity();
			
			String curFormParentUuid = getCurFormParentUuid(formDid);
			
			String path = "";
			
			StringBuffer pathStr = new StringBuffer();
			
			path = getEntityPath(pathStr,curFormParentUuid);
			
			if(!"".equals(path)){
				path += ".";
			}
			String newEntityPath = "";
			if("DataObject".equals(type)){		
				
				newEntityPath = path+formDid;
			}else if("List".equals(type)){
				
				String formVarId = formVar.getId();
				
				if(formVarId.contains("REF")){
					
					formVarId = formVarId.replace("REF", "");
				}
				
				// "REF" is removed first, and "RAllListVar" is tested before "AllListVar" so its R
				// goes with it: "TripChildRAllListVar" gives "app.docs.TripChild".
				if(formVarId.endsWith("RAllListVar")){
					newEntityPath = path+formVarId.replace("RAllListVar", "");
				}else if(!formVarId.endsWith("RAllListVar") && formVarId.endsWith("AllListVar")){
					newEntityPath = path+formVarId.replace("AllListVar", "");
				}
				
			}
			formVar.setEntity(newEntityPath);
		}
	}
	
     //根据表单mid获取目录
	 private static String getCurFormParentUuid(String formDid){	 
		 
		//单引号转义，防止拼接HQL时被注入
		String hql="from CatalogInfo ci where ci.mid='"+String.valueOf(formDid).replace("'", "''")+"' and ci.type=14";
		
		// Returns the parent uuid of the type 14 catalog with this mid, or null when there is
		// none.
		CatalogInfo catalogInfo = (CatalogInfo)getDataService().queryObject(hql, null);
		
		if(catalogInfo != null){
			return catalogInfo.getParentUuid();
		}
		return null;
	}

	 //递归拼接上级目录的mid路径
	private static String getEntityPath(StringBuffer str, String id) {
		// Walks up from a catalog uuid to "root", putting each node's mid in front. Starting empty
		// at "c3" (mid "docs", parent "c2") gives "docs"; at "c2" (mid "app", parent "root") it
		// gives "app.docs"; "root" ends the walk. The StringBuffer carries the result between
		// calls.
		String pathSoFar = str.toString();
		if(!"root".equals(id)){
			str.delete(0, str.toString().length());
			//单引号转义，防止拼接HQL时被注入
			String hql = "from CatalogInfo ci where ci.uuid='"+String.valueOf(id).replace("'", "''")+"'";
			CatalogInfo catalogInfo = (CatalogInfo)getDataService().queryObject(hql, null);
			str.append(catalogInfo.getMid());
			if(pathSoFar != null && pathSoFar.trim().length() > 0){
				str.append(".");
				str.append(pathSoFar);
			}
			getEntityPath(str,catalogInfo.getParentUuid());
		}
		return str.toString();
	}

	
	//将生成的新的表单变模型数据记录到数据库FormContent中
	private void saveFormXmlContent(FormInfo formInfo,FormModel model){
		
		// Serializes the model with genDocument in XMLWriter's default compact format, and stores
		// it as a FormContent bound to the form uuid and the catalog node.
		FormContentHelper helper = new FormContentHelper(); 
		FormContent formContent = new FormContent();
		formContent.setFormUuid(formInfo.getUuid());
		formContent.setNodeUuid(formInfo.getNodeUuid());
		ByteArrayOutputStream formBos = null;
		formBos =  new ByteArrayOutputStream();
		Document document = helper.genDocument(model,true);
		try {
			XMLWriter output = new XMLWriter(formBos);
			output.write(document);
			output.close();
			byte[]  bytesContent = formBos.toByteArray();
			formContent.setContent(bytesContent);
			formContentDao.addFormContent(formContent);
		} catch (IOException e) {
			
			e.printStackTrace();
		}finally{
			try {
				if(formBos!=null) formBos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//解析moduleDoc，生成EntityInfo模型实体
	private static List<EntityInfo> getEntityInfos(Document moduleDoc) {
		// Builds EntityInfo objects from the entity elements of module.xml; the result is only
		// held in memory and used to match variables to properties.
		List<Element> entityList = moduleDoc.selectNodes("//module/entities/entity");
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		if(entityList != null && entityList.size() > 0){
			for(Element entity:entityList){
				EntityInfo entityInfo = new EntityInfo();
				//表ID
				String mid = entity.attribute("mid").getStringValue();
				//表描述名称
				String name = entity.attribute("name").getStringValue();
				//状态
				String state = entity.attribute("state").getStringValue();
				//类型
				String type = entity.attribute("type").getValue();
				
				//类型为2的实体不导入
				if("2".equals(type)){
					// Query objects (type 2) are not imported; saveFormVars2DB generates new ones.
					continue;
				}
				
				//这些属性 只有当导入为表时才进行读取
				String tableName = "";
				String cacheType = "";
				String keyStrategy = "";
				String entityLocation = entity.attribute("entity").getStringValue();
				String phase = entity.attribute("phase").getStringValue();
				
				// Table entities (type 1) take their table name, cache type and key strategy from
				// the archive, and are always set to phase 3.
				if("1".equals(type)){
					tableName = entity.attribute("tableName").getStringValue();
					cacheType = entity.attribute("cacheType").getStringValue();
					keyStrategy = entity.attribute("keyStrategy").getStringValue();
					phase = "3";
				}
				
				String dsName = "workflowDS";				
				if(entity.attribute("dsName") != null){
					dsName = entity.attribute("dsName").getStringValue();
				}
				
				String tenantId = null;
				if(entity.attribute("tenantId") != null ){
					tenantId = entity.attribute("tenantId").getValue();
				}else{
					//未提供租户ID时默认为"root"
					tenantId = "root";
				}
				//原样保留 EntityInfo 对应的 UUID
				String entityUuid = entity.attribute("entityUuid").getStringValue();
				// Keeping the exported entity uuid lets convertDataSourceMap2Latest match
				// properties, whose entityUuid comes from the same export.
				entityInfo.setUuid(entityUuid);
				entityInfo.setMid(mid);
				entityInfo.setName(name);
				if(isInteger(state)){
					entityInfo.setState(Integer.valueOf(state));
				}
				entityInfo.setTableName(tableName);
				entityInfo.setCacheType(cacheType);
				entityInfo.setKeyStrategy(keyStrategy);
				entityInfo.setEntity(entityLocation);
				entityInfo.setDsName(dsName);
				if(isInteger(type)){
					entityInfo.setType(Integer.valueOf(type));
				}
				entityInfo.setTenantId(tenantId);
				if(isInteger(phase)){
					entityInfo.setPhase(Integer.valueOf(phase));
				}
				entityInfoList.add(entityInfo);
			}
			
			return entityInfoList;
		}
		
		return entityInfoList;
	}
	
	//为了使生成的模型EntityName对应的变量名称一致，需要根据新数据库实际情况生成EntityName字段
	private static List<FormVariable> constructNewFormVars(List<FormVariable> formVariables,String oldFormDid, String formDid,FormModel model) {
		// Builds fresh variables from the old ones. Ids are renamed for the new form, while
		// description, entity, initial type and value, and type are copied.
		List<FormVariable> curFormVariables = new ArrayList<FormVariable>();
		for(FormVariable formVar : formVariables){
			FormVariable var = new FormVariable();
			
			String formVarId = formVar.getId();
			
			if(formVarId != null && formVarId.trim().length()>0){
				
				// "LeaveItemAllListVar" with old "Leave" and new "Trip" becomes
				// "TripItemAllListVar".
				formVarId = formVarId.replace(oldFormDid, formDid );
			}
			
			String type = formVar.getType();
			
			String entity = formVar.getEntity();
			//获取点加1位置  substring 这个方法，第二个参数就是结尾，结尾是不包含在其中的，所以+1
			int doti= entity.lastIndexOf(".")+1;
			String newEntityPath = "";
			
			if("DataObject".equals(type)){
				
				// The main variable is always "<form>EntityVar", for example "TripEntityVar".
				formVarId = formDid+"EntityVar";
			}else if("List".equals(type)){
				
				// Lists drop "REF" and end in "AllListVar": "REFLeaveChild" becomes
				// "REFTripChild", then "TripChild", then "TripChildAllListVar".
				if(formVarId.contains("REF")){
					formVarId = formVarId.replace("REF", "");
				}
				
				if(!formVarId.endsWith("AllListVar")){
					formVarId += "AllListVar";
				}
			}
			var.setDesc(formVar.getDesc());
			var.setEntity(formVar.getEntity());
			var.setId(formVarId);
			var.setInitType(formVar.getInitType());
			var.setInitValue(formVar.getInitValue());
			// 主表变量以表单名称命名，其余变量保持原名称
			if(formVarId.endsWith("EntityVar") && "DataObject".equals(type)){
				// The main variable is named after the model, with the 主表 suffix.
				var.setName(model.getName()+"主表");
			}else{
				var.setName(formVar.getName());
			}
			var.setType(formVar.getType());
			curFormVariables.add(var);
		}
		
		return curFormVariables;
	}
	


	

	// Saves the desktop form's variables as catalogs and entities. Then, for each list variable,
	// it creates or updates a query object whose SQL joins the child table with the main table.
	public void saveFormVars2DB(FormModel model, Map<String, List> map,HttpServletRequest request,HttpServletResponse response) {
		int phase = CommonUtil.getCurPhase();
		String tenantId = CommonUtil.getCurTenantId();
		if (model != null) {
			String fdid = model.getId();
			List<FormVariable> variables = model.getFormVariables();
			FormVariable formVariable = null;
			for (Iterator iterator = variables.iterator(); iterator.hasNext();) {
				formVariable = (FormVariable) iterator.next();
				//动态表单
				if("DataObject".equals(formVariable.getType())) {
					String entity = formVariable.getEntity();
					//含公文实例对象的表单不处理
					if("office.document.common.DocInstanceBO".equals(entity)) {
						// Returns without saving anything when a DataObject variable is bound to
						// the document instance entity.
						return;
					}
				}
			}
			if(map != null && map.size()>0) {
				CatalogInfo currentNode = null;
		    	if (map.containsKey("RootTreeNode")) {
					currentNode = (CatalogInfo)(map.get("RootTreeNode")).get(0);
					// Reuses the form's catalog node when it exists and creates it otherwise; its
					// parent receives the variables' catalogs.
					String uuid = formVarTreeEditService.hasCurCatalogNode(currentNode);//uuid 表单对象 uuid或空
					if(uuid == null || uuid.trim().length()==0){
						uuid =  formVarTreeEditService.saveCurCatalogNode(currentNode);
					}
					CatalogInfo parent = formInfoService.getParent(uuid);//表单信息的  inst 目录信息
					String parentId = parent.getUuid();  ///inst 目录信息 id
					
					//查询表单的所有变量
					if(map.containsKey(fdid)){
						// Variables are found under the form's id key, which
						// convertDataSourceMap2Latest set to the base mid.
						List<FormVariable> fVars = map.get(fdid);
						if(fVars != null && fVars.size()>0){
							/*复制直接保存目录和 属性、 对象 
							 */
							formVarTreeEditService.saveFormVars2CataAndEntity4Copy(fVars,parentId,parent,map);
							
							//标记为已发布，并更新 目录 和对象属性
							model.setPublished(true);
							// The model was just marked published, so this branch always runs and
							// the entity content below is saved as published.
							boolean isPush = model.isPublished();
							if (isPush) {
								//区分主表 子表
								FormVariable mainVar = null;
								List<FormVariable> listVars = new ArrayList<FormVariable>();
								List<EntityProperty> mainVarPros = new ArrayList<EntityProperty>();
								Map<String,List<EntityProperty>> proMap = new HashMap<String,List<EntityProperty>>();
								for (FormVariable formVar : fVars) {
									// The DataObject variable is the main table (with several, the
									// last wins), and the List variables are the child tables.
									if("DataObject".equals(formVar.getType())) {
										mainVar = formVar;
										mainVarPros = map.get(formVar.getId());
									}else if("List".equals(formVar.getType())) {
										listVars.add(formVar);
									}
								}
								if(listVars != null && listVars.size()>0) {
									for (FormVariable formVar : listVars) {
										proMap.put(formVar.getId(), map.get(formVar.getId()));
									}
								}
								
								//获取主表名称 MB_ 加实体名大写
								String mainMeEntity = mainVar.getEntity();
								
								String mainTMid = mainMeEntity.substring(mainMeEntity.lastIndexOf(".")+1);
								// Table names are "MB_" plus the last path segment in upper case:
								// entity "app.docs.Trip" gives "MB_TRIP".
								String mainTableNme = "MB_" + mainTMid.toUpperCase();
								if(listVars != null && listVars.size()>0) {
									for (FormVariable formVar : listVars) {
										String meEntity = formVar.getEntity();
										String sMid = meEntity.substring(meEntity.lastIndexOf(".")+1);
										String subFormTableName = "MB_" + sMid.toUpperCase();
										
										//生成目录和实体对象 保存	
										String entity = catalogService.getNodeFullPath(parentId, "MQ" + sMid);
										// For "app.docs.TripItem", the query object mid is
										// "MQTripItem" and its table "MQTRIPITEM". An existing
										// catalog and entity with that mid and path are reused, so
										// a repeated import updates them.
										String qMid = "MQ" + sMid;
										CatalogInfo oldCata = formInfoService.getCatalog(qMid,entity);
										EntityInfo oldEntity = formInfoService.getEntityInfo(qMid,entity);
										
										CatalogInfo catalogInfo = null;
										EntityInfo entityObject = null;
										if(oldCata != null) {
											catalogInfo = oldCata;
										}else {
											catalogInfo = new CatalogInfo();
										}
										catalogInfo.setName(formVar.getName()+"查询对象");
										catalogInfo.setMid("MQ" + sMid);
										catalogInfo.setType(16);
										catalogInfo.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
										catalogInfo.setCreatedUser(CommonUtil.getCurUser());
										catalogInfo.setDesc("");
										catalogInfo.setIsPublic(1);
										catalogInfo.setParentUuid(parentId);
										catalogInfo.setPhase(phase);
										catalogInfo.setComType("2");
										catalogInfo.setSubItems(entity);
										catalogInfo.setTenantId(tenantId);
										if(oldEntity != null) {
											entityObject = oldEntity;
										}else {
											entityObject = new EntityInfo();
										}
										entityObject.setType(Integer.parseInt("2"));
										entityObject.setMid("MQ" + sMid);
										entityObject.setDesc("");
										entityObject.setName(formVar.getName()+"查询对象");
										entityObject.setPhase(phase);
										entityObject.setTenantId("root");
										entityObject.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
										entityObject.setCreatedUser(CommonUtil.getCurUser());
										entityObject.setState(1);
										//物理路径
										entityObject.setEntity(entity);
										entityObject.setSequenceName(null);
										String keyStrategy = "assigned";
										String cacheType = "none";
										entityObject.setKeyStrategy(keyStrategy);
										entityObject.setTableName("MQ" + sMid.toUpperCase());
										entityObject.setCacheType(cacheType);
										// Returns the query entity uuid that the properties and
										// the content below are bound to.
										String pEntityUuid = formInfoService.synAddEntityObject(entityObject,catalogInfo,parentId);
										StringBuffer sbProStr = new StringBuffer();
										List<EntityProperty> pros = map.get(formVar.getId());
										//去掉查询对象属性中的 mBizId，并补充主键属性
										if(formVar.getId().endsWith("AllListVar") && pros != null && pros.size()>0) {
											for (EntityProperty entityProperty : pros) {
												if(entityProperty.getMid().equals("mBizId")) {
													// break right after remove keeps the for-each from
													// advancing over the changed list.
													pros.remove(entityProperty);
													break;
												}
											}
											boolean isHasIdPro = false;
											for (EntityProperty entityProperty : pros) {
												String mid = entityProperty.getMid();
												if(mid.equals("rBizId")||mid.equals("uuid")) {
													isHasIdPro = true;
													break;
												}
											}
											// When neither rBizId nor uuid is present, both are
											// added: rBizId on column R_BIZ_ID, not a key, and
											// uuid on column M_UUID as the key, each with length
											// 40.
											if(!isHasIdPro) {
												EntityProperty entityProperty = new EntityProperty();
												entityProperty.setColName("R_BIZ_ID");
												entityProperty.setMid("rBizId");
												entityProperty.setName("rBizId");
												entityProperty.setPhase(4);
												entityProperty.setCreatedDate(CommonUtil.getCurTimestamp());//创建时间
												entityProperty.setCreatedUser(CommonUtil.getCurUser());//创建人
												entityProperty.setType(1);
												entityProperty.setIndex(0);
												entityProperty.setIsCol(true);
												entityProperty.setIsKey(false);
											    entityProperty.setIsRequired(true);
											    entityProperty.setIsSystemCol(false);
											    entityProperty.setEnabled(true);
											    entityProperty.setEntityUuid(pEntityUuid);
											    entityProperty.setLength(40);
											    entityProperty.setUiType(20);
											    pros.add(entityProperty);
											    
											    EntityProperty entityProperty1 = new EntityProperty();
											    entityProperty1.setColName("M_UUID");
											    entityProperty1.setMid("uuid");
											    entityProperty1.setName("uuid");
											    entityProperty1.setPhase(4);
											    entityProperty1.setCreatedDate(CommonUtil.getCurTimestamp());//创建时间
											    entityProperty1.setCreatedUser(CommonUtil.getCurUser());//创建人
											    entityProperty1.setType(1);
											    entityProperty1.setIndex(0);
											    entityProperty1.setIsCol(true);
											    entityProperty1.setIsKey(true);
											    entityProperty1.setIsRequired(true);
											    entityProperty1.setIsSystemCol(false);
											    entityProperty1.setEnabled(true);
											    entityProperty1.setEntityUuid(pEntityUuid);
											    entityProperty1.setLength(40);
											    entityProperty1.setUiType(20);
											    pros.add(entityProperty1);
											}
										}
										
										//复制子表和主表属性
										List<EntityProperty> properties = getCopyProperties(pros, mainVarPros, pEntityUuid);
										//属性保存
										formInfoService.saveProperties(pEntityUuid, properties,2,entity);
										//document
										Document childDocument = MyBatisHelper.getDocument("MQ" + sMid, properties);
										try {
											String pXmlParentStr = CommonUtil.xmlFormat(childDocument);//向 XML 文档中输出一个特定格式的字符串
											// The mapping text must contain at least two
											// "</select>" tags: the list SQL goes before the first
											// and the count SQL before the last. With tables
											// MB_TRIPITEM and MB_TRIP, the list SQL is select *
											// from (select  a.*,b.* from MB_TRIPITEM a left join
											// MB_TRIP b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}.
											String xmlParentStr1 = pXmlParentStr.substring(0, pXmlParentStr.indexOf("</select>"));
											String xmlParentStr2 = pXmlParentStr.substring(pXmlParentStr.indexOf("</select>"), pXmlParentStr.lastIndexOf("</select>"));
											String xmlParentStr3 = pXmlParentStr.substring(pXmlParentStr.lastIndexOf("</select>"));
											StringBuffer getListStr = new StringBuffer();
											StringBuffer getCountStr = new StringBuffer();
											getListStr.append("select * from (select ");
											getCountStr.append("select count(*) from (select ");
											getListStr.append(" a.*,b.* from ");
											getListStr.append(new StringBuilder(subFormTableName).append(" a left join ").toString());
											// ${filter} is left in the text for MyBatis to
											// substitute when the query runs.
											getListStr.append(new StringBuilder(mainTableNme).append(" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}").toString());
											getCountStr.append(" a.*,b.* from ");
											getCountStr.append(new StringBuilder(subFormTableName).append(" a left join ").toString());
											getCountStr.append(new StringBuilder(mainTableNme).append(" b on a.R_BIZ_ID=b.M_BIZ_ID) o ${filter}").toString());
											pXmlParentStr = new StringBuilder(xmlParentStr1).append(getListStr.toString()).append(xmlParentStr2).append(getCountStr.toString()).append(xmlParentStr3).toString();
											EntityContent entityContent = new EntityContent();
											PrintWriter out = null;
											byte[] contentBytes = null;
											out = response.getWriter();
											if (pXmlParentStr != null && pXmlParentStr.trim().length() > 0) {
												contentBytes = pXmlParentStr.getBytes("utf-8");
											}
											entityContent.setContent(contentBytes);
											entityContent.setFileLocation("");
											entityContent.setResourceType(1);
											// Type 3 marks the MyBatis content, the same number
											// getEntityContentMap gives "_mybatis.xml" files.
											entityContent.setType(3);
											entityContent.setEntityUuid(pEntityUuid);
											boolean isPublish = model.isPublished();
											entityContentService.saveOrUpdateEntityContent(entityContent, isPublish,entity);
										} catch (Exception e) {
											e.printStackTrace();
											// The error is kept in the request attribute
											// "exception", and the loop goes on with the next list
											// variable.
											request.setAttribute("exception", e);
										}
									}
								}
							}
						}
					}
					
		    	} 
			}
		}
	}

	// Copies the child properties first, then the main table's, as new records bound to the query
	// entity: always as columns, with the current phase, user and time. uiType 12, 28 and 29 are
	// left out of both lists.
	private List<EntityProperty> getCopyProperties(
			List<EntityProperty> pros, List<EntityProperty> mainVarPros,
			String pEntityUuid) {
		List<EntityProperty> properties = new ArrayList<EntityProperty>();
		if(pros != null && pros.size()>0) {
			for (EntityProperty entityProperty : pros) {
				int uiType = entityProperty.getUiType();
				if((uiType == 12 || uiType == 28 || uiType == 29)) {
					
				}else {
					EntityProperty newDbProperty = new EntityProperty();
					newDbProperty.setMid(entityProperty.getMid());
					newDbProperty.setName(entityProperty.getName());
					newDbProperty.setColName(entityProperty.getColName());
					newDbProperty.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
					newDbProperty.setCreatedUser(CommonUtil.getCurUser());
					newDbProperty.setUiType(entityProperty.getUiType());
					newDbProperty.setPublishedUser(entityProperty.getPublishedUser());
					newDbProperty.setPublishedDate(entityProperty.getPublishedDate());
					newDbProperty.setIsCol(true);
					newDbProperty.setIsKey(entityProperty.getIsKey());
					newDbProperty.setEntityType(entityProperty.getEntityType());
					newDbProperty.setLength(entityProperty.getLength());
					newDbProperty.setPhase(CommonUtil.getCurPhase());
					newDbProperty.setPrecision(entityProperty.getPrecision());
					newDbProperty.setEnabled(entityProperty.getEnabled());
					newDbProperty.setEntityUuid(pEntityUuid);
					newDbProperty.setCalculate(entityProperty.getCalculate());
					newDbProperty.setIsSystemCol(entityProperty.getIsSystemCol());
					newDbProperty.setType(entityProperty.getType());
					newDbProperty.setUiExtType(entityProperty.getUiExtType());
					newDbProperty.setState(entityProperty.getState());
					newDbProperty.setIsRequired(entityProperty.getIsRequired());
					newDbProperty.setDefaultValue(entityProperty.getDefaultValue());
					properties.add(newDbProperty);
					}
				}
			}
		if(mainVarPros != null && mainVarPros.size()>0) {
			for (EntityProperty entityProperty : mainVarPros) {
				int uiType = entityProperty.getUiType();
				if((uiType == 12 || uiType == 28 || uiType == 29)) {
				}else {
					EntityProperty newDbProperty = new EntityProperty();
					newDbProperty.setMid(entityProperty.getMid());
					newDbProperty.setName(entityProperty.getName());
					newDbProperty.setColName(entityProperty.getColName());
					newDbProperty.setCreatedDate(new Timestamp((new java.util.Date()).getTime()));
					newDbProperty.setCreatedUser(CommonUtil.getCurUser());
					newDbProperty.setUiType(entityProperty.getUiType());
					newDbProperty.setPublishedUser(entityProperty.getPublishedUser());
					newDbProperty.setPublishedDate(entityProperty.getPublishedDate());
					newDbProperty.setIsCol(true);
					newDbProperty.setIsKey(entityProperty.getIsKey());
					newDbProperty.setEntityType(entityProperty.getEntityType());
					newDbProperty.setLength(entityProperty.getLength());
					newDbProperty.setPhase(CommonUtil.getCurPhase());
					newDbProperty.setPrecision(entityProperty.getPrecision());
					newDbProperty.setEnabled(entityProperty.getEnabled());
					newDbProperty.setEntityUuid(pEntityUuid);
					newDbProperty.setCalculate(entityProperty.getCalculate());
					newDbProperty.setIsSystemCol(entityProperty.getIsSystemCol());
					newDbProperty.setType(entityProperty.getType());
					newDbProperty.setUiExtType(entityProperty.getUiExtType());
					newDbProperty.setState(entityProperty.getState());
					newDbProperty.setIsRequired(entityProperty.getIsRequired());
					newDbProperty.setDefaultValue(entityProperty.getDefaultValue());
					properties.add(newDbProperty);
				}
			}
		}
		return properties;
	}

	// Parses XML with external general and parameter entities and external DTD loading switched
	// off; a parse error is printed and null is returned.
	public Document getDocument(InputStream input) {
		Document document = null;
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(input);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return document;
	}
	public byte[] getByteArray (XmlInputStream formXmlContent) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();   
        byte[] buffer = new byte[1024];   
        int n = 0;   
        try {
			// Reads to the end of the stream, which inside a zip is the end of the current entry.
			while ((n = formXmlContent.read(buffer)) != -1) {   
				out.write(buffer, 0, n);   
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}   
		return out.toByteArray();
	}
	public List<EntityProperty> parseUploadEntityXml(Document document) {
		List<EntityProperty> props = new ArrayList<EntityProperty>();
		Element entityNode = document.getRootElement();
		String entityType = entityNode.attribute("type").getValue();
		String entityUuid = entityNode.attribute("entityUuid").getValue();
		// Query object files give an empty list, so only entity object properties are imported.
		if (!"queryObject".equals(entityType)) {
			List<Element> propertyList = entityNode.elements("property");
			props = getEntityObjectProperties(propertyList, entityType, entityUuid);
		}
		return props;
	}
	@SuppressWarnings("deprecation")
	public static List<EntityProperty> getEntityObjectProperties(List<Element> propertyList, String entityType, String entityUuid){
		List<EntityProperty> entityPropertyList = new ArrayList<EntityProperty>();


		EntityProperty entityProperty = null;
		for(Iterator<Element> iteratorProperty = propertyList.iterator(); iteratorProperty.hasNext(); ){
			entityProperty = new EntityProperty();
			String proEntityUuid = null;
			Element propertyElement = iteratorProperty.next();
			String mid = propertyElement.attributeValue("mid");
			String colName = propertyElement.elementTextTrim("colName");
			// In phase 4, the mBizId property on column M_BIZ_ID is skipped.
			if(CommonUtil.getCurPhase() == 4) {
				if("mBizId".equals(mid) &&"M_BIZ_ID".equals(colName)) {
					continue;
				}
			}
			String name = propertyElement.elementTextTrim("name");
			String type = propertyElement.elementTextTrim("type");
			String index = propertyElement.elementTextTrim("index");
			// Only type 13 properties keep their related object uuid.
			if("13".equals(type)){
				proEntityUuid = propertyElement.elementTextTrim("relatedObject");
				entityProperty.setProEntityUuid(proEntityUuid);
			}
			String length = propertyElement.elementTextTrim("length");
			String precision = propertyElement.elementTextTrim("precision");
			String uiType = propertyElement.elementTextTrim("uiType");
			String defaultValue = propertyElement.elementTextTrim("defaultValue");
			String isRequired = propertyElement.elementTextTrim("isRequired");
			String isKey = propertyElement.elementTextTrim("isKey");
			String isCol = propertyElement.elementTextTrim("isCol");
			
			entityProperty.setEntityUuid(entityUuid);
			entityProperty.setMid(mid);
			entityProperty.setName(name);
			entityProperty.setColName(colName);
			// Defaults are type 1 and index 0; for entity objects, also uiType 1, an empty default
			// value and false flags.
			if(isInteger(type)){
				entityProperty.setType(Integer.parseInt(type));
			}else{
				entityProperty.setType(1);
			}
			if(isInteger(index)){
				entityProperty.setIndex(Integer.parseInt(index));
			}else{
				entityProperty.setIndex(0);
			}
			// isSystemCol and enabled are written for every type; a missing one keeps its default.
			String isSystemCol = propertyElement.elementTextTrim("isSystemCol");
			String enabled = propertyElement.elementTextTrim("enabled");
			if (isSystemCol != null) {
				entityProperty.setIsSystemCol(Boolean.parseBoolean(isSystemCol));
			}
			if (enabled != null) {
				entityProperty.setEnabled(Boolean.parseBoolean(enabled));
			}
			// Length, precision, uiType, default value and the other flags are filled only for
			// "entityObject". Other types keep the EntityProperty defaults.
			if("entityObject".equals(entityType)){
				if(isInteger(length)){
					entityProperty.setLength(Integer.parseInt(length));
				}
				if(isInteger(precision)){
					entityProperty.setPrecision(Integer.parseInt(precision));
				}
				if(isInteger(uiType)){
					entityProperty.setUiType(Integer.parseInt(uiType));
				}else{
					entityProperty.setUiType(1);
				}
				entityProperty.setDefaultValue(defaultValue != null ? defaultValue : "");
				entityProperty.setIsCol(isCol != null ? Boolean.parseBoolean(isCol) : false);
				entityProperty.setIsKey(isKey != null ? Boolean.parseBoolean(isKey) : false);
				entityProperty.setIsRequired(isRequired != null ? Boolean.parseBoolean(isRequired) : false);
			}
			entityPropertyList.add(entityProperty);
		}
		return entityPropertyList;

	}

	/**
	 * 判断是否为非负整数字符串
	 * @param intStr
	 * @return true or false
	 */
	public static boolean isInteger(String intStr) {
		// "12" is accepted; "-1", " 7", "" and null are not, because the pattern allows digits
		// only.
		if(intStr == null || intStr.trim().length() == 0){
			return false;
		}
		return intStr.matches("^[0-9]+$");
	}
	// Makes null and the text "null" both "", and returns any other string unchanged.
	public static String isConvertNull(String str) {
		if(str==null || "null".equals(str)){
			str="";
		}
		return str;
	}
	// Returns the current user's id from MFormContext.
	public String getCurUser() {
		MFUser curUser = MFormContext.getUser();
		return curUser.getUserId();
	}
	// Looked up on each call under the name "OperatorDao".
	public OperatorModuleDao getModuleDao() {
		return (OperatorModuleDao) MFormContext.getService("OperatorDao");
	}

	// Static so the static helpers getCurFormParentUuid and getEntityPath can use it.
	public static DataService getDataService() {
		return (DataService) MFormContext.getService("DataService");
	
	}


/* 
 * Template import and export services, including the lookup of the latest form template identifier
 * for a given form definition identifier and the database schema prefix used in queries.
 */




    public String getLatestFTIDByFDID(String fdid) {
        // Returns the M_FTID of the highest M_VERSION for this tenant and form id, or null when no
        // row matches. Tenant and id are bound twice, once for the outer query and once for the
        // MAX subquery; if several rows share the top version, the last one read wins. A null fdid
        // is refused, and an SQL error is logged as fatal and rethrown as MFFoundationException.
        if (log.isDebugEnabled()) {
            log.debug("get form tid for fdid#" + fdid);
        }
        if (fdid == null) {
            throw new MFFoundationException("fdid must not be null when get form tid");
        }
        Connection conn = DBHelper.getConnection();
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            StringBuffer sql = new StringBuffer();
            // getSchema prefixes the table name: schema "ofc" gives "ofc.MF_TMPL_FORM".
            sql.append("SELECT M_FTID FROM " + this.getSchema() + "MF_TMPL_FORM WHERE "); //$NON-NLS-1$
            sql.append(" M_TENANT_ID=? AND M_ID = ? "); //$NON-NLS-1$
            sql.append(new StringBuilder( " AND M_VERSION = (SELECT MAX(M_VERSION) FROM "  //$NON-NLS-1$
                    ).append(this.getSchema()).append("MF_TMPL_FORM WHERE M_TENANT_ID=? AND M_ID = ? )").toString()); //$NON-NLS-1$
            stmt = conn.prepareStatement(sql.toString());
            if (sqlLog.isDebugEnabled()) {
                sqlLog.debug(sql.toString());
            }
            stmt.setString(1, MFormContext.getTenantId());
            stmt.setString(2, fdid);
            stmt.setString(3, MFormContext.getTenantId());
            stmt.setString(4, fdid);
            rset = stmt.executeQuery();
            String ftid = null;
            while (rset.next()) {
                ftid = rset.getString(1);
            }
            return ftid;
        }catch(SQLException e) {
            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
            log.fatal("Unable to get form tid for fdid#" + fdid, e);
            throw new MFFoundationException("Unable to get form tid for fdid#" + fdid);
        }finally{
            try {
                if(rset != null) rset.close();
                if(stmt != null) stmt.close();
            }catch(SQLException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * <b>功能描述：获取数据库schema</b>
     */
    protected String getSchema() {
        // Returns the configured schema with a trailing dot, or "" when none is set.
        MFormProperties formProperties = MFormContext.getFormProperties();
        String schema = formProperties.getSchema();
        if (schema != null && schema.trim().length() > 0) {
            return new StringBuilder(schema).append(".").toString(); //$NON-NLS-1$
        } else {
            return ""; //$NON-NLS-1$
        }
    }



}
