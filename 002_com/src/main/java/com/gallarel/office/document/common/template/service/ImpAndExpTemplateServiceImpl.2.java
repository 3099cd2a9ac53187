package com.gallarel.office.document.common.template.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.api.template.PublicationStatus;
import com.gallarel.engine.foundation.domain.PkgTemplateKeyInfoVO;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.queryset.model.QuerySetInfo;
import com.gallarel.form.admin.custom.utilization.model.Utilization;
import com.gallarel.form.admin.entity.foundation.EntityPropertyDao;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.admin.process.service.ProcessService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.storage.xml.BasicXPDLSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 模板的导入导出
 */
@Service
@Transactional(rollbackFor = Exception.class)
public class ImpAndExpTemplateServiceImpl implements ImpAndExpTemplateService {

	/**
	 * Replaced in getEntityPropertyMap by the instance looked up from MFormContext, so later calls
	 * use that instance rather than the injected bean.
	 */
	@Resource
	private EntityPropertyService entityPropertyService;

	@Resource
	ProcessService processService;

	@Resource(name = "entityPropertyDao")
	EntityPropertyDao entityPropertyDao;

	@Override
	@SuppressWarnings("unchecked")
	public void addUtilizationElements(Element root, List<Utilization> utilizationList) {
		getDataService();
		// The utilizations element is added even when the list is empty.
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
			// Booleans and the order number are written in their string forms, such as "true" or
			// "5".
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

			// List and condition texts go into CDATA children rather than attributes, so their
			// content is kept as written without attribute escaping.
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

	@Override
	@SuppressWarnings("deprecation")
	public void addQueryElements(Element root, List<QuerySetInfo> queryList) {
		getDataService();
		Element querys = root.addElement("querys");
		querys.addComment("查询设置内容");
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

			// Only queries carry user input conditions and the power attribute; utilization
			// elements have neither.
			Element userInputConditionElement = query.addElement("userInputCondition");
			userInputConditionElement.addCDATA(userInputCondition);
			Element userInputConditionValElement = query.addElement("userInputConditionVal");
			userInputConditionValElement.addCDATA(userInputConditionVal);
		}
	}

	@Override
	public Element addRootElement(Document doc, CatalogInfo catalogInfo) {
		// The sections added by the other methods are children of this "module" element.
		Element root = doc.addElement("module");
		return root;
	}

	@Override
	public String getCurModulePath(String parentUuid) {
		String path = getModuleDao().getCurModulePath(parentUuid);
		return path;
	}

	@Override
	public List<EntityInfo> getEntityListByMids(List<String> entityMidList) {
		// Entities are changed in place: phase 1 becomes phase 3 with tenant "root", and other
		// phases are left as they are. A null result from the DAO is passed back as null.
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

	@Override
	public Map<String, List<FormInfo>> getFormsMap(List<CatalogInfo> catalogFormList) {
		Map<String, List<FormInfo>> formInfoMap = new HashMap<String, List<FormInfo>>();
		if (catalogFormList != null && catalogFormList.size() > 0) {
			for (CatalogInfo catalogForm : catalogFormList) {
				String catalogFormMid = catalogForm.getMid();
				String catalogFormUuid = catalogForm.getUuid();
				List<FormInfo> formInfoList = getModuleDao().getFormInfoListByMid(catalogFormMid);
				if (formInfoList != null && formInfoList.size() > 0) {
					// The uuid_mid key is the same one addNewFormElements builds for its lookup.
					// Catalogs with no forms get no entry.
					formInfoMap.put(catalogFormUuid + "_" + catalogFormMid, formInfoList);
				}
			}

		}
		// Returns null rather than an empty map when no catalog has forms, so callers must check
		// for null.
		if (formInfoMap != null && formInfoMap.size() > 0) {
			return formInfoMap;
		}
		return null;
	}

	@Override
	public EntityContent getEntityByUuidAndType(String uuid, int type) {
		EntityContent contentObj = getModuleDao().getEntityByUuidAndType(uuid, type);
		return contentObj;
	}

	@Override
	public Map<String, InputStream> getFlowEntityMap(List<CatalogInfo> catalogFlowList, HttpServletRequest request, String exportType) {
		Map<String, InputStream> flowContentMap = new HashMap<String, InputStream>();
		for (int i = 0; i < catalogFlowList.size(); i++) {
			String pdid = catalogFlowList.get(i).getMid();
			// Needs an MFExecutionService stored in the session under "ExecutionService". It is
			// used both for the query and to load each package.
			MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
			// 查询所有流程
			String filter = " (IS_TEMPLATE=0 AND PACKAGE_DID='" + String.valueOf(pdid).replace("'", "''") + "' and (package_tid not in (select package_tid from wf_tmpl_package where SUBSTR(package_tid,0,2) = 'c_' ))) ";
			String sortFilter = " ORDER BY PH_CREATED DESC ";
			// 所有流程
			List<PkgTemplateKeyInfoVO> processTmpls = processService.queryPkgTemplates(filter, sortFilter, service);
			List<PkgTemplateKeyInfoVO> processTmplList = new ArrayList<PkgTemplateKeyInfoVO>();
			if (processTmpls != null && processTmpls.size() > 0) {
				// Only "new" fills processTmplList. Results are ordered by PH_CREATED DESC, so the
				// single entry kept is the most recently created template. Any other export type
				// leaves the list empty, and this catalog adds nothing to the map.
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
							// Key layout is flow/<pkgTid>_<catalog mid>_<publication status
							// value>.xml, so one catalog can yield one entry per kept template.
							String fileName = "flow/" + processTmpl.getPkgTid() + "_" + catalogFlowList.get(i).getMid() + "_" + status.getValue() + ".xml";
							Document doc = serializer.getDocument(flowPkg, "", "");
							InputStream inputStream = null;
							try {
								// UTF-8 is supported on every Java platform, so this catch does
								// not run in practice. If it did, a null stream would be stored
								// under the key.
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

	@Override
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
				// Type 1 maps to entityObject and type 2 to queryObject. Any other type passes an
				// empty string.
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
					try {
						outputBytes = writePropListToXml(properties, entityType, entityUuid);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The bytes are parsed into a document and written back out as UTF-8 before being
				// stored.
				InputStream inputStream = new ByteArrayInputStream(outputBytes);
				Document document = getDocument(inputStream);
				InputStream proInput = null;
				try {
					proInput = new ByteArrayInputStream(document.asXML().getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Keyed by mid, so when two entities share a mid only the last one's stream is
				// kept.
				String fileName = "entityproperty/" + mid + ".xml";

				entityPropertyMap.put(fileName, proInput);
			}
			return entityPropertyMap;
		}
		return entityPropertyMap;
	}

	@Override
	public void addNewFormElements(Element root, List<CatalogInfo> catalogFormList, Map<String, List<FormInfo>> formsMap, String exportType) {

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
				// Only exportType "new" writes forms. The forms element is still added, left
				// empty, for any other type or a null type.
				if (exportType != null && exportType.trim().length() > 0) {

					if (formsList != null && formsList.size() > 0 && "new".equals(exportType)) {
						FormInfo formInfo = getLastNewFormInfo(formsList);
						exportLastNewForm(forms, formInfo, catalogForm);
					}

				}

			}

		}
	}

	@Override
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
				// A blank or missing tenant id is exported as "root".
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
				// Entity records are paired with catalog entries by position, so entityList must
				// hold at least as many entries, in the same order.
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

	@Override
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
				// String concatenation writes a null date as the text "null".
				flow.addAttribute("createdDate", moduleComp.getCreatedDate() + "");

				// Same tenant rule as for entities: blank or missing becomes "root".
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

	/**
	 * Picks the form to export from one catalog's list. Only the first element serves as the
	 * starting point. It is taken as is, then replaced by any later form whose state is not 0 and
	 * whose version is higher than the current pick. The method returns once the last index is
	 * reached. Example: versions 1, 3, 2, all with state 1, give version 3. A one-element list
	 * returns that element, and an empty list returns null.
	 */
	public FormInfo getLastNewFormInfo(List<FormInfo> formsList) {
		FormInfo lastNewForm = null;
		for (int i = 0; i < formsList.size(); i++) {
			FormInfo form = formsList.get(i);
			lastNewForm = form;

			for (int j = i + 1; j < formsList.size(); j++) {
				FormInfo next = formsList.get(j);
				// Ties keep the earlier form, and the first element's own state is never checked.
				if (next.getState() != 0 && lastNewForm.getVersion() < next.getVersion()) {
					lastNewForm = next;

				}
				if (j == formsList.size() - 1) {
					return lastNewForm;
				}
			}
		}
		return lastNewForm;
	}

}
