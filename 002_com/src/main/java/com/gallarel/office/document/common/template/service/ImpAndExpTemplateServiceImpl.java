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

/**
 * Rolls back on checked exceptions as well, not only on runtime ones.
 */
@Service
@Transactional(rollbackFor = { Exception.class })
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {

	private static final Log log = LogFactory.getLog("MatrixLogic");

	private static final Log sqlLog = LogFactory.getLog("MatrixSQL");

	
	@Resource
	private CatalogService catalogService;
	@Resource
	private FormInfoService formInfoService;
	@Resource
	FormVarTreeEditService formVarTreeEditService;
	@Resource
	FormContentService formContentService;
	@Resource
	EntityContentService entityContentService;
	@Resource
	private EntityPropertyService entityPropertyService;
	@Resource
	private UtilizationService utilizationService;
	@Resource
	private QueryService queryService;
	@Resource
	ProcessService processService;
	
	@Resource(name = "formContentDao") 
	FormContentDao formContentDao;
	@Resource(name = "entityInfoDao")
	EntityInfoDao entityInfoDao;
	@Resource(name = "entityPropertyDao")
	EntityPropertyDao entityPropertyDao;
	@Resource(name = "entityContentDao")
	EntityContentDao entityContentDao;
	@Resource
	FormVarTreeEditDao formVarTreeDao;
	
	
	private static String newParentId;
	private static String currentTemplateType; //模板类型

	private static String inputFormName;
	private static String inputFormId;
	private static String flowNameAndStr;
	
	/**
	 * 导出表单模板
	 */
	@Override
	public String exportTemplate(HttpServletRequest request, HttpServletResponse response) {
		
		// Missing request parameters pass through String.valueOf and become the literal text
		// 'null' in the queries.
		DataService dataService = getDataService();
		
		String templateId = request.getParameter("templateId"); //当前模板文件夹
		String nodeId = request.getParameter("nodeId");  //操作对象节点id	
		
		//导出类型
		String exportType = "new";
		
		//导出模板xml
		
		//当前节点记录（单引号转义，防止HQL注入）
		DataObject templateInfo =
				(DataObject)dataService.queryObject("from office.document.common.FlowType where uuid = '"
						+ String.valueOf(nodeId).replace("'", "''") + "'", null);
		Element adminRoot = null;
		Document adminDocument = null;
		if (templateInfo != null) {
			adminDocument = DocumentHelper.createDocument();
			adminRoot = (Element)addRootElement(adminDocument, templateInfo); //添加根节点
		}
		
		//查询条件
		StringBuffer selectHql = new StringBuffer();
		
		//表单模板
		DataObject formTemplateInfo = (DataObject)dataService.queryObject("from office.document.common.DocTemplateBO where mBizId = '"
								+ String.valueOf(templateId).replace("'", "''") + "'", null);
		// Must run before addFlowTemplateElements. Only this method appends the opening clause of
		// selectHql without a leading "or"; every clause appended later starts with "or ". The
		// parenthesised filter at the sub catalog query depends on that order.
		addFormTemplateElements(adminRoot, formTemplateInfo, selectHql); //添加节点
		
		String exportFormMid = "";
		// Stays empty when no form template matches templateId; it is used only for the download
		// file name.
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
		addUtilizationElements(adminRoot, utilizationList);
		
		//查询维护表
		List<QuerySetInfo> queryList = dataService.queryList("from QuerySetInfo where catalogId = '"
					+ String.valueOf(templateId).replace("'", "''") + "' order by corder", null);
		addQueryElements(adminRoot, queryList);
		
		//压缩包
		ZipOutputStream zip = null;
		
		//压缩文件流
		Map<String, InputStream> moduleXmlMap = new HashMap<String, InputStream>();
		InputStream templateStream = null;
		try {
			// UTF-8 is always supported by the JVM, so this catch is not reached in practice.
			templateStream = new ByteArrayInputStream(adminDocument.asXML().getBytes("utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		moduleXmlMap.put("template.xml", templateStream);
		
		//结果集(文件Map)
		List<Map<String, InputStream>> contentList = new ArrayList<Map<String, InputStream>>();
		
		//当前节点业务应用记录
		CatalogInfo catalogInfo = getModuleDao().getCatalogModuleInfo(nodeId);		
		Element root = null;
		Document document = null;
		if (catalogInfo != null) {
			document = DocumentHelper.createDocument();
			root = (Element)addRootElement(document, catalogInfo); //添加根节点
		}
		
		
		// selectHql is wrapped in parentheses so its "or" chain stays inside the parentUuid
		// condition. It holds the form template mid and its "_mobile" twin, every flow mid, and
		// the entity of every form variable.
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
			
			for (int i = 0; i < subModuleCatalogInfoList.size(); i++) {
				subModule = subModuleCatalogInfoList.get(i);
		
				// The three type checks are independent; a catalog whose type is none of 14, 16 or
				// 17 is skipped.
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
			if (entityList != null && entityList.size() > 0) {
				for (EntityInfo entityInfo : entityList) {
					if (entityInfo.getEntity() != null) { //检测业务模型是否属于当前业务应用
						// This is a substring match on the entity path, so any entity whose path
						// contains the current catalog path is kept.
						if (entityInfo.getEntity().contains(subCatalogMid)) {
							entityInfoList.add(entityInfo);
						}
					}
				}
			}
					
			//获取业务模型对应的Catalog
			Map<String, CatalogInfo> catalogSubModuleMap = new HashMap<String, CatalogInfo>();
			// Keyed by mid; if two catalogs share a mid, the later one wins.
			for (CatalogInfo catalog : catalogEntityList) {
				catalogSubModuleMap.put(catalog.getMid(), catalog);
			}
			
			//按照业务模型顺序，排列相关业务模型Catalog
			List<CatalogInfo> catalogEntityInfoList = new ArrayList<CatalogInfo>();
			// The result follows entityInfoList order, and entities without a catalog of the same
			// mid are dropped. This keeps the two lists passed to addEntityElements aligned.
			for (EntityInfo entityInfo : entityInfoList) {
				String mid = entityInfo.getMid();
				CatalogInfo entity = catalogSubModuleMap.get(mid);
				if (entity != null) {
					catalogEntityInfoList.add(entity);
				}
			}

			//相关所有表单模板
			Map<String, List<FormInfo>> formsMap = new HashMap<String, List<FormInfo>>();
			formsMap = getFormsMap(catalogFormList);

			//（新）添加新模板表单
			addNewFormElements(root, catalogFormList, formsMap, exportType);

			//（新）添加表单实体
			addEntityElements(root, entityInfoList, catalogEntityInfoList);

			//（新）导出流程	
			addFlowElements(root, catalogFlowList);
		
			//业务应用(模块)文件
			InputStream moduleStream = null;
			try {
				moduleStream = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			moduleXmlMap.put("module.xml", moduleStream);

			//文件流(表单内容，表单授权文件)
			Map<String, InputStream> formContentMap = getFormContenMap(catalogFormList, formsMap, exportType);
			Map<String, InputStream> formAuthMap = getFormAuthMap(catalogFormList, formsMap, exportType);
			
			//实体内容
			Map<String, InputStream> entityContentMap = getEntityContentMap(entityInfoList);
			//实体属性
			Map<String, InputStream> entityPropertyMap = getEntityPropertyMap(entityInfoList);

			//流程文件Map			
			Map<String, InputStream> flowContentMap = getFlowEntityMap(catalogFlowList, request, exportType);
			
			
			// These maps are collected only when sub catalogs exist. With none, contentList stays
			// empty and the archive gets no entries at all, not even template.xml.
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
        	zip = new ZipOutputStream(response.getOutputStream());
		} catch (IOException e1) {
			e1.printStackTrace();
		}     
        // The maps are HashMaps, so entry order inside the archive is not fixed.
        for (Map<String, InputStream> contentMap : contentList) {
        	Iterator it = contentMap.keySet().iterator();
        	
        	while (it.hasNext()) {
        		String fileName = (String)it.next();
        		
        		try {
        			InputStream inputStream = (InputStream)contentMap.get(fileName);
        			// The map key becomes the entry name under the "template/" folder, for example
        			// template/module.xml. Keys must be unique across all maps, or the zip writer
        			// rejects the duplicate entry.
        			ZipEntry ze = new ZipEntry("template/" + fileName);
                    // putNextEntry closes the previous entry, so no explicit closeEntry is needed
                    // between files.
                    zip.putNextEntry(ze);
                    response.setContentType("text/octet-stream;charset=utf-8");
                    // The download name is the form template mid plus ".zip", URL-encoded.
                    // Example: mid "F1" gives "F1.zip". With no form template it is just ".zip".
                    response.setHeader("Content-Disposition", "attachment;filename="
                            + URLEncoder.encode(exportFormMid + ".zip", "UTF-8"));
                    int len = 0;
                    while ((len = inputStream.read(content)) != -1) {
                        zip.write(content, 0, len);
                    }
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        
		
        try {
			// Closing the zip writes its central directory and also closes the response output
			// stream.
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
       
		
		// Always "success": I/O and encoding errors above are printed, not rethrown.
		return "success";
	}
	
	
	/**
	 * 添加业务模板节点
	 */
	public Element addRootElement(Document doc, DataObject templateInfo) {
		// The passed record is not read; every document gets the same "template" root.
		Element root = doc.addElement("template");
		return root;
	}
	
		
	/**
	 * 表单模板节点
	 */
	public Element addFormTemplateElements(Element root, DataObject formTemplateInfo,StringBuffer selectHql) {
		// The formTemplate element is added even when no record exists, leaving it empty apart
		// from the comment.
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
				
				String formUuidLiteral = formUuid.replace("'", "''");
				// Example: formUuid "F1" appends "mid = 'F1' or mid = 'F1_mobile' ". Single quotes
				// are doubled first, so "a'b" becomes "a''b" inside the literal.
				selectHql.append("mid = '" + formUuidLiteral + "' or mid = '" + formUuidLiteral + "_mobile' ");
				
				//获取最新FDID
				String toFid = getLatestFTIDByFDID(formUuid);
				
				//查询关联业务
				if (toFid != null && toFid.trim().length() > 0) {
					//获取FormContent		
					FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
					FormContentHelper helper = new FormContentHelper();
					
					// Any failure while parsing the form model is only printed. Clauses already
					// appended for earlier variables stay in selectHql, and the export goes on
					// with them.
					try {
						FormModel model = helper.parseDocument(formStore.getFormModelByFTID(toFid), true);
						List<FormVariable> formVars = model.getFormVariables();
						
						for (FormVariable formVariable : formVars) { //关联表单、列表查询数据模型
							// Every variable, matched or not, later adds one subItems clause for
							// its entity.
							String formVariableId = formVariable.getId(); //变量Id
							String entityId = formVariable.getEntity(); //变量关联业务实体
									
							//查找虚拟类（全部表格变量，批量全部表格变量）
							if (formVariableId.endsWith("AllListVar") || formVariableId.endsWith("RAllListVar")) {
								
								if (entityId.indexOf(".") > 0) {
									// Example: entityId "a.b.Order" gives pathPrefix "a.b." and
									// objectCode "Order". The clause then matches subItems
									// 'a.b.MQOrder'. The check above requires a dot after the
									// first character, so "Order" or ".Order" adds no MQ clause.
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
		Element flowTemplates = root.addElement("flowTemplates");
		flowTemplates.addComment("流程模板内容");
		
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
			// A null dateValue is written as the text "null", unlike dateOut, which becomes an
			// empty string.
			flowTemplate.addAttribute("dateValue", dateValue + ""); //到期时间间隔
			//到期时间
			if (dateOut != null) {
				// Written in Date.toString form, not in an ISO format.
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
	

}
