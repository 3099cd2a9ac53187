/*
 * Manages document-template records through the platform DataService. It saves a template from the
 * current request's form parameters and rebuilds its visibility rows (FlowSecurity) and
 * related-form rows (RelateFormSec). It deletes templates together with their security rows and
 * the synced flow catalog entries. It reorders sibling templates by swapping cOrder values, sets a
 * template's status, and loads display data into request and session attributes. The class has no
 * fields: every method reads its inputs from the request, session or database. Saving deletes and
 * rebuilds the security rows before the template itself is stored or updated.
 */
package com.gallarel.office.document.service;

import com.gallarel.api.MFExecutionService;
import com.gallarel.client.foundation.common.CommonUtil;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.commonservice.tool.ToolMgr;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.catalog.foundation.CatalogDao;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.custom.queryset.model.Catalog;
import com.gallarel.form.admin.custom.trigger.model.Formula;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Has no fields, so one instance can serve any request; each call gets its inputs from the current
 * request or session context.
 */
public class DocTemplService {

	public DocTemplService() {

	}

	/**
	 * Looks the service up by name on every call rather than caching it, so each call sees
	 * whatever the form context currently provides.
	 */
	private DataService getDataService() {
		return (DataService) MFormContext.getService("DataService");
	}

	/**
	 * Doubles single quotes so the value can sit inside a quoted HQL literal, e.g. O'Neil becomes
	 * O''Neil; null stays null.
	 */
	private String escapeHql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Stores the template from the request. An empty mBizId means insert: a new UUID is generated,
	 * the record gets the next cOrder under parentId, and it is saved. Otherwise it is an update,
	 * which stamps updateDate. In both paths the template's FlowSecurity and RelateFormSec rows
	 * are deleted and rebuilt from the request before or after the main record is written.
	 */
	public void saveOrUpdateDocTempl(String parentId, DataObject dataObj,
			String entityName, String allIds, String tempCls) {
		String formId = MFormContext.getParameter("popupSelectDialog002Val");
		String sysType = MFormContext.getParameter("radioGroup001");
		String securityType = MFormContext.getParameter("radioGroup006");
		MFormContext.getParameter("radioGroup101");
		String dateValue = MFormContext.getParameter("input002");
		// The allIds argument is replaced by the request parameter of the same name, falling back
		// to securityIds when that is blank.
		allIds = MFormContext.getParameter("allIds");
		if(allIds == null || allIds.trim().length() == 0)
			allIds = MFormContext.getParameter("securityIds");
		String securityInfo = MFormContext.getParameter("inputTextArea002");
		String securityIds = MFormContext.getParameter("securityIds");
		String checkBox001 = MFormContext.getParameter("checkBox001");
		String input0031a = MFormContext.getParameter("input0031a");
		String formSecurityIds = MFormContext.getParameter("formSecurityIds");
		
		// A non-blank allIds takes priority over the submitted securityIds for the stored value.
		if (allIds != null && allIds.trim().length() > 0) {
			securityIds = allIds;
		}

		// Security type "1" stores empty visibility text and ids; saveTemplateSecurity then grants
		// the organisation root auth id instead of listed entries.
		if (!"1".equals(securityType)) {
			dataObj.setString("securityInfo", securityInfo);
			dataObj.setString("securityIds", securityIds);
		} else {
			dataObj.setString("securityInfo", "");
			dataObj.setString("securityIds", "");
		}
		dataObj.setString("formSecurityIds", formSecurityIds);
		dataObj.setString("formSecurityInfo", input0031a);
		String uuid = dataObj.getString("mBizId");

		DataService dataService = getDataService();

		// When the checkbox is not "true", every FormRelation row keyed to this template is
		// removed. This runs before a new id is generated, so a new template uses its still-empty
		// mBizId here.
		if (!"true".equals(checkBox001)) {
			String deleteChildForm = "delete from office.flow.FormRelation where templateId='"
					+ uuid + "'";
			dataService.executeDelete(deleteChildForm, null);
		}

		if (dataObj != null) {
			// Parsed through double, so "3" is stored as BigDecimal 3.0. Non-numeric text throws
			// NumberFormatException.
			if (dateValue != null && dateValue.trim().length() > 0) {
				dataObj.set("dateValue", BigDecimal.valueOf(Double
						.valueOf(dateValue).doubleValue()));
			}
			if (sysType != null && sysType.trim().length() > 0) {
				// sysType must be integer text or Integer.valueOf throws.
				dataObj.setInt("type", Integer.valueOf(sysType));
			}
			String templateClass = dataObj.getString("templateClass");
			// Only templateClass "2" is remapped: wordType 1 or 2 sets formUuid to WordPage, and 3
			// sets CkeditorList. Any other wordType leaves formUuid as submitted.
			if ("2".equals(templateClass)) {

				String wordType = dataObj.getString("wordType");
				if ("1".equals(wordType) || "2".equals(wordType)) {
					dataObj.setString("formUuid", "WordPage");
				} else if ("3".equals(wordType)) {
					dataObj.setString("formUuid", "CkeditorList");
				}
			}
		}
		DataObject oldData = null;
		List<DataObject> secDataList = null;
		List<DataObject> relateFormSecurityList = null;
		// Insert path. The record must be saved with its mBizId before the security rows keyed to
		// that id are written.
		if (uuid == null || "".equals(uuid)) {
			if (uuid == null || uuid.trim().length() == 0) {
				uuid = UUID.randomUUID() + "";
			}

			dataObj.set("mBizId", uuid);
			// Places the new template after the sibling with the highest cOrder, e.g. siblings 0,
			// 1 and 4 give 5.
			int nextIndex = getNextIndex(parentId, entityName, tempCls);
			dataObj.set("cOrder", nextIndex);
			dataService.save(dataObj);
			String mBizId = dataObj.getString("mBizId");
			// mBizId and uuid hold the same value here, so the delete and the rebuilt rows use one
			// key.
			secDataList = this.saveTemplateSecurity(mBizId, securityType,
					allIds, uuid);
			if (secDataList != null && secDataList.size() > 0)
				dataService.saveBatch(secDataList);
			relateFormSecurityList = saveRelateFormSecurity(mBizId,formSecurityIds,formId);
			if (relateFormSecurityList != null && relateFormSecurityList.size()>0)
				dataService.saveBatch(relateFormSecurityList);
		} else {
			// Update path: the security rows are rebuilt first, then the template is written.
			dataObj.set("updateDate", new Timestamp(new Date().getTime()));

			String mBizId = dataObj.getString("mBizId");
			secDataList = this.saveTemplateSecurity(mBizId, securityType,
					allIds, uuid);
			if (secDataList != null && secDataList.size() > 0)
				dataService.saveBatch(secDataList);
			relateFormSecurityList = saveRelateFormSecurity(mBizId,formSecurityIds,formId);
			if (relateFormSecurityList != null && relateFormSecurityList.size() > 0)
				dataService.saveBatch(relateFormSecurityList);
			// A stored record without cOrder is given one and written with save instead of update.
			Object corder = dataObj.get("cOrder");
			if (corder == null) {
				int nextIndex = getNextIndex(parentId, entityName, tempCls);
				dataObj.set("cOrder", nextIndex);
				dataService.save(dataObj);
			} else
				dataService.update(dataObj);
		}
	}

	/**
	 * Null-safe string equality: true when both values are null or both are equal strings, false
	 * when exactly one is null.
	 */
	private boolean isEchoSecurityInfo(String oldSecurityInfo,
			String newSecurityInfo) {
		if (oldSecurityInfo == null && newSecurityInfo == null) {
			return true;
		} else if (oldSecurityInfo != null && newSecurityInfo != null
				&& oldSecurityInfo.equals(newSecurityInfo)) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes all FlowSecurity rows for uuid, then only builds the replacement list; the caller
	 * must saveBatch it. For type "1" the single entry is the org root auth id. Otherwise allIds
	 * must be non-null, because getSecInfoList splits it.
	 */
	private List<DataObject> saveTemplateSecurity(String mBizId,
			String securityType, String allIds, String uuid) {
		List<DataObject> secDataList = null;
		DataService dataService = getDataService();
		String hql = "delete from office.document.common.FlowSecurity where mBizId = '"
				+ uuid + "'";
		dataService.executeDelete(hql, null);
		if (!"1".equals(securityType)) {
			secDataList = getSecInfoList(mBizId, allIds,
					true, null);

		} else {
			secDataList = this.getSecInfoList(mBizId, CommonUtil
					.getOrgRootAuthId(),
					true, null);
		}
		return secDataList;
	}
	
	/**
	 * Always clears the RelateFormSec rows for the template. It returns null when no form security
	 * ids are given, so afterwards no related-form rows remain.
	 */
	private List<DataObject> saveRelateFormSecurity(String mBizId, String formSecurityIds,String formId) {
		List<DataObject> secDataList = null;
		DataService dataService = getDataService();
		String hql = "delete from office.document.common.RelateFormSec where templateId = '"
			+ mBizId + "'";
		dataService.executeDelete(hql, null);
		if(formSecurityIds !=null && !"".equals(formSecurityIds)){
			secDataList = getSecInfoList(mBizId, formSecurityIds,
				false, formId);
		}
		return secDataList;
	}
	
	/**
	 * Returns max(cOrder) + 1 among rows under parentId, or 0 when there are none. With no
	 * siblings, max is null, the outer match finds nothing, and the result is 0. The outer query
	 * is not limited to parentId, but any row it returns carries that same max value, so the
	 * result is unchanged.
	 */
	private int getNextIndex(String parentId, String entityName,
			String tempCls) {
		String hql = "from " + entityName + " where cOrder = "
				+ "(select max(cOrder) from " + entityName
				+ " where parentId = '" + parentId + "')";
		DataService dataService = getDataService();
		List list = dataService.queryList(hql.toString(), null);
		DataObject result = null;
		if (list != null && list.size() > 0) {
			result = (DataObject) list.get(0);
			if (result != null) {
				return result.getInt("cOrder") + 1;
			}
		}
		return 0;
	}

	/*
	 * Builds security records from ';'-separated "id:type" entries (type 1 user,
	 * 2 department, 3 role, 4 "depId,roleId"), either for the template or for
	 * its related form.
	 */
	private List<DataObject> getSecInfoList(String mBizId,
			String allIds, Boolean isForTemplate, String formId) {
		// split never returns null. A blank allIds still yields one entry, [""], which becomes a
		// type-1 row with an empty userId.
		String[] secInfoIds = allIds.split(";");
		List<DataObject> dataList = new ArrayList<DataObject>();
		if (secInfoIds != null && secInfoIds.length > 0) {
			for (int i = 0; i < secInfoIds.length; i++) {
				DataObject newObject = null;
				// The target decides both the entity created and its key field: FlowSecurity rows
				// carry mBizId, and RelateFormSec rows carry templateId plus formId.
				if (isForTemplate) {
					newObject = CommonServiceHelper
							.createDataObject("office.document.common.FlowSecurity");
				} else {
					newObject = CommonServiceHelper
							.createDataObject("office.document.common.RelateFormSec");
				}
				String secInfos = secInfoIds[i];
				int secType = 1;
				String ids = "";
				// An entry without ':' defaults to type 1. An entry like d03,r04:4 gives type 4
				// with ids d03,r04. The type part must be integer text.
				if (secInfos.contains(":")) {
					secType = Integer.valueOf(secInfos.split(":")[1]);
					ids = secInfos.split(":")[0];
				} else {
					ids = secInfos;
				}
				newObject.set("type", secType);
				switch (secType) {
				case 1:
					newObject.set("userId", ids);
					break;
				case 2:
					newObject.set("depId", ids);
					break;
				case 3:
					newObject.set("roleId", ids);
					break;
				case 4:
					// Type 4 needs both parts: d03,r04 stores depId d03 and roleId r04. A value
					// without a comma throws ArrayIndexOutOfBoundsException.
					newObject.set("depId", ids.split(",")[0]);
					newObject.set("roleId", ids.split(",")[1]);
					break;
				}
				if (isForTemplate) {
					newObject.set("mBizId", mBizId);
				} else {
					newObject.set("templateId", mBizId);
					newObject.set("formId", formId);
				}
				dataList.add(newObject);
			}
			return dataList;
		}
		return dataList;
	}

	/**
	 * Reads comma-separated ids from the uuids parameter. It removes their FlowSecurity rows first
	 * and then the templates themselves. Both deletes bind the same array to the placeholders from
	 * getDeleteHql.
	 */
	public void deleteDocTempl(String parentId, String entityName) {

		DataService dataService = getDataService();

		String uuids = MFormContext.getParameter("uuids");

		if (uuids != null && uuids.length() > 0) {
			String[] uuidArr = uuids.split(",");

			String secHql = "delete from office.document.common.FlowSecurity where mBizId "
					+ getDeleteHql(uuidArr);
			dataService.executeDelete(secHql, uuidArr);

			String hql = "delete from " + entityName + " where mBizId "
					+ getDeleteHql(uuidArr);
			dataService.executeDelete(hql.toString(), uuidArr);
		}
	}

	/**
	 * Takes DataObjects carrying a cid and collects the cids. It deletes their FlowSecurity rows
	 * and, for each cid, removes the synced flow package and its catalog entry. The template rows
	 * are deleted last, so the per-cid lookup can still find them.
	 */
	public void deleteDocTemplByIds(List templs, String entityName) {
		DataService dataService = getDataService();
		if (templs != null && templs.size() > 0) {
			List<String> cids = new ArrayList<String>();
			for (Object object : templs) {
				String cid = (String) ((DataObject) object).get("cid");
				cids.add(cid);
			}
			String[] uuidArr = new String[cids.size()];
			cids.toArray(uuidArr);

			String secHql = "delete from office.document.common.FlowSecurity where mBizId "
					+ getDeleteHql(uuidArr);
			dataService.executeDelete(secHql, uuidArr);
			for (String cid : cids) {
				String getTemplateHql = "from office.document.common.DocTemplateBO where mBizId = '"+cid+"'";
				DataObject dataObject = (DataObject) dataService.queryObject(getTemplateHql, null);
				// queryObject is expected to find the template; a missing one leaves dataObject
				// null and the next call throws.
				String flowUuid = dataObject.getString("flowUuid");
				// Walks two levels up mo_doc_template, from the template to its parent and then to
				// that parent's parent. The type-17 catalog entry for the flow is looked up under
				// that grandparent.
				String parentId = (String) dataService.querySqlValue("select C_PARENT_UUID from mo_doc_template where C_UUID ='"+cid+"'", null, null);
				String newParentId = (String) dataService.querySqlValue("select C_PARENT_UUID from mo_doc_template where C_UUID = '"+parentId+"'", null, null);
				String entityId = (String) dataService.querySqlValue("select M_UUID from mf_tmpl_catalog where M_MID = '"+flowUuid+"' and  M_PARENT_UUID = '"+ newParentId +"' and M_TYPE = 17", null, null);

				this.deleteSynFlow(entityId,flowUuid,this.getMFExecutionService());
			}

			String hql = "delete from " + entityName + " where mBizId "
					+ getDeleteHql(uuidArr);
			dataService.executeDelete(hql.toString(), uuidArr);

		}
	}
	
	/**
	 * Removes every package template sharing processDid, then the catalog entry with catalogId
	 * through the catalogDao service.
	 */
	public void deleteSynFlow(String catalogId, String processDid, MFExecutionService service) {
		service.getTemplateService().deletePkgTemplatesOfSameDID(processDid);
		CatalogDao catalogDao = (CatalogDao) MFormContext.getService("catalogDao");
		catalogDao.deleteCatalog(catalogId);
	}
	
	/**
	 * Reads the execution service from the session attribute ExecutionService; it is null if the
	 * session has none.
	 */
	private MFExecutionService getMFExecutionService() {
		return (MFExecutionService) SessionContextHolder.getSession().getAttribute("ExecutionService");
	}
	
	/**
	 * Builds a placeholder list matching the array length: three ids give " in (?,?,?)", and an
	 * empty array gives " in ()".
	 */
	private String getDeleteHql(String[] uuidArr) {
		StringBuffer hql = new StringBuffer();
		hql.append(" in (");
		for (int i = 0; i < uuidArr.length; i++) {
			hql.append("?");
			if (i < uuidArr.length - 1) {
				hql.append(",");
			}
		}
		hql.append(")");
		return hql.toString();
	}

	/**
	 * Swaps cOrder with the previous sibling under parentId in ascending order, e.g. previous 3
	 * and current 5 become 5 and 3. The status filter is fixed at 1 here, unlike moveDownDocTempl,
	 * which uses tempStatus. The first item or an unknown uuid leaves everything unchanged.
	 */
	public void moveUpDocTempl(String uuid, String entityName, String parentId,
			String tempStatus) {
		DataService dataService = getDataService();
		String hql = null;

		if (entityName != null && parentId != null) {
			hql = "from " + entityName + " where parentId = '" + parentId + "'"
					+ " and templateStatus = " + "1" + " order by cOrder asc";
			List<DataObject> dataList = dataService.queryList(hql, null);
			DataObject curObj = null;
			DataObject preObj = null;
			if (dataList != null && dataList.size() > 0) {
				if (uuid != null) {
					for (int i = 0; i < dataList.size(); i++) {
						DataObject data = dataList.get(i);
						if (uuid.equals(data.getString("mBizId"))) {
							curObj = data;
							if (i > 0)
								preObj = dataList.get(i - 1);
							break;
						}
					}
				}

				if (curObj == null || preObj == null)
					return;
				int curIndex = curObj.getInt("cOrder");
				int preIndex = preObj.getInt("cOrder");

				curObj.set("cOrder", preIndex);
				preObj.set("cOrder", curIndex);

				dataService.update(curObj);
				dataService.update(preObj);
			}
		}
	}

	/**
	 * Mirror of moveUpDocTempl but swaps with the next sibling; the last item is left unchanged.
	 * tempStatus is inserted unquoted, so it must be numeric text.
	 */
	public void moveDownDocTempl(String uuid, String entityName,
			String parentId, String tempStatus) {
		DataService dataService = getDataService();
		String hql = null;

		if (entityName != null && parentId != null) {
			hql = "from " + entityName + " where parentId = '" + parentId
					+ "' and templateStatus = " + tempStatus
					+ " order by cOrder asc";
			List<DataObject> dataList = dataService.queryList(hql, null);
			DataObject curObj = null;
			DataObject nextObj = null;

			if (dataList != null && dataList.size() > 0) {
				if (uuid != null) {
					for (int i = 0; i < dataList.size(); i++) {
						DataObject data = dataList.get(i);
						if (uuid.equals(data.getString("mBizId"))) {
							curObj = data;
							if (i + 1 < dataList.size())
								nextObj = dataList.get(i + 1);
							break;
						}
					}
				}

				if (curObj != null && nextObj != null) {
					int curIndex = curObj.getInt("cOrder");
					int nextIndex = nextObj.getInt("cOrder");

					curObj.set("cOrder", nextIndex);
					nextObj.set("cOrder", curIndex);

					dataService.update(curObj);
					dataService.update(nextObj);
				}
			}
		}
	}

	/**
	 * Swaps cOrder between the two templates named by curUuid and preUuid without checking that
	 * they are neighbours. If either is not found, updateBatch gets an empty list.
	 */
	public void moveUpTemplate() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List list = new ArrayList();

		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String preUuid = request.getParameter("preUuid");

		String curHql = "from office.document.common.DocTemplateBO where mBizId = '"
				+ escapeHql(curUuid) + "'";
		String preHql = "from office.document.common.DocTemplateBO where mBizId = '"
				+ escapeHql(preUuid) + "'";

		DataObject curObj = (DataObject) dataService.queryObject(curHql, null);
		DataObject preObj = (DataObject) dataService.queryObject(preHql, null);

		if (curObj != null && preObj != null) {
			int curIndex = curObj.getInt("cOrder");
			int preIndex = preObj.getInt("cOrder");

			curObj.set("cOrder", preIndex);
			preObj.set("cOrder", curIndex);

			list.add(curObj);
			list.add(preObj);
		}
		dataService.updateBatch(list);
	}

	/**
	 * Same swap as moveUpTemplate, using nextUuid as the partner record.
	 */
	public void moveDownTemplate() {
		DataService dataService = (DataService) MFormContext
				.getService("DataService");
		List list = new ArrayList();
		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		String curUuid = request.getParameter("curUuid");
		String nextUuid = request.getParameter("nextUuid");

		String curHql = "from office.document.common.DocTemplateBO where mBizId = '"
				+ escapeHql(curUuid) + "'";
		String nextHql = "from office.document.common.DocTemplateBO where mBizId = '"
				+ escapeHql(nextUuid) + "'";

		DataObject curObj = (DataObject) dataService.queryObject(curHql, null);
		DataObject nextObj = (DataObject) dataService.queryObject(nextHql,
				null);

		if (curObj != null && nextObj != null) {
			int curIndex = curObj.getInt("cOrder");
			int nextIndex = nextObj.getInt("cOrder");

			curObj.set("cOrder", nextIndex);
			nextObj.set("cOrder", curIndex);

			list.add(curObj);
			list.add(nextObj);
		}
		dataService.updateBatch(list);
	}

	/**
	 * Sets templateStatus to flag, which is inserted unquoted, so it must be a numeric literal.
	 * Nothing happens if either argument is null.
	 */
	public void execute(String uuid, String flag) {
		if (flag != null && uuid != null) {
			String hql = "update office.document.common.DocTemplateBO set templateStatus = "
					+ flag + " where mBizId = " + "'" + uuid + "'";
			DataService dataService = getDataService();
			dataService.executeUpdate(hql, null);
		}
	}

	/**
	 * Returns the uuid of the first FlowType with the given type under root, or null when none
	 * matches. templateType is inserted unquoted.
	 */
	public String initLoad(String templateType, String root) {
		DataService dataService = getDataService();
		String hql = "from office.document.common.FlowType where type = "
				+ templateType + " and parentId = '" + root + "'";
		List<DataObject> dataList = dataService.queryList(hql, null);
		String uuid = null;
		if(dataList != null && dataList.size()>0){
			DataObject first = dataList.get(0);
			uuid = first.getString("uuid");
		}
		return uuid;
	}

	/**
	 * Cuts the request URL at its last slash, so a URL ending in /app/edit/page yields the part
	 * ending in /app/edit. It stores that prefix in the session under the key port.
	 */
	public String initLoadUrl(String mBizId) {
		HttpServletRequest request = (HttpServletRequest) MFacesContext
				.getCurrentInstance().getExternalContext().getRequest();
		StringBuffer url = request.getRequestURL();
		String serverUrl = url.toString().substring(0,
				url.lastIndexOf("/"));

		int serverPort = request.getServerPort();
		MFormContext.setSessionAttribute("port", serverUrl);

		return serverUrl + "";
	}

	/**
	 * Returns the uuid of the first type-1 FlowType under root by cOrder, or "" when there is
	 * none.
	 */
	public String getFirstSubDocId() {
		String hql = "from office.document.common.FlowType where type = 1 and parentId = 'root' order by cOrder asc";
		DataService dataService = getDataService();
		List<DataObject> docList = dataService.queryList(hql, null);
		String parentId = "";
		String tempCls = "";
		DataObject doc = null;
		if (docList != null && docList.size() > 0) {
			doc = docList.get(0);
			parentId = doc.getString("uuid");
			tempCls = doc.getString("templateClass");
		}
		return parentId;
	}
	/**
	 * Same lookup as getFirstSubDocId, returning that row's templateClass instead, or "".
	 */
	public String getFirstSubDocType() {
		String hql = "from office.document.common.FlowType where type = 1 and parentId = 'root' order by cOrder asc";
		DataService dataService = getDataService();
		List<DataObject> docList = dataService.queryList(hql, null);
		String tempCls = "";
		DataObject doc = null;
		if (docList != null && docList.size() > 0) {
			doc = docList.get(0);
			tempCls = doc.getString("templateClass");
		}
		return tempCls;
	}

	/**
	 * Returns the uuid of the first type-2 FlowType under flowRoot by cOrder, or "".
	 */
	public String getFlowTempQueryCondition() {
		String hql = "from office.document.common.FlowType where type=2 and parentId = 'flowRoot' order by cOrder asc";
		DataService dataService = getDataService();
		List<DataObject> docList = dataService.queryList(hql, null);
		String uuid = "";
		DataObject doc = null;
		if (docList != null && docList.size() > 0) {
			doc = docList.get(0);
			uuid = doc.getString("uuid");
		}
		return uuid;
	}

	/**
	 * Writes a single-quoted JSON-like string with the template's formUuid, flowUuid and wordType
	 * through ToolMgr. Null fields appear as the text null. Nothing is written when plateId is
	 * blank or no template matches.
	 */
	public void getViewArgs(){
		HttpServletRequest request = (HttpServletRequest) MFacesContext
		.getCurrentInstance().getExternalContext().getRequest();
		DataService dataService = getDataService();
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		String plateId = request.getParameter("plateId");
		if(plateId != null && plateId.trim().length() > 0){
			String hql = "from office.document.common.DocTemplateBO where mBizId='"+ escapeHql(plateId) +"'";
			DataObject object = (DataObject) dataService.queryObject(hql, null);
			if(object != null){
			String wordType= object.getString("wordType");
			String formId = object.getString("formUuid");
			String flowId = object.getString("flowUuid");
			String returnObj = "{'formId':'"+formId+"','pdid':'"+flowId+"','wordType':'"+wordType+"'}";
			try{
				toolMgr.outputData(returnObj);
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		}
	}
	
	/**
	 * Writes hasQuote and returns without deleting if any DocTemplateBO still references one of
	 * the given ids. Otherwise it deletes the records, removes type-1 files from the document
	 * folder and type-2 files from the VBA folder, and writes true. An empty or null list writes
	 * nothing.
	 */
	public void deleteDocOrVBATemplate(List<DataObject> list){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		PrintWriter out = null;
		try {
			out = response.getWriter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断是否在用
		boolean hasQuote = checkHasQuote(list);
		if(hasQuote){
			out.write("{'result':'hasQuote'}");
			return ;
		}
		if(list != null && list.size() > 0){
			List docTemplateList = new ArrayList();
			List VBATemplateList = new ArrayList();
			for(DataObject doc : list){
				String uuid = doc.getString("uuid");
				int type = doc.getInt("type");
				switch(type){
				case 1:
					docTemplateList.add(uuid);
					break;
				case 2:
					VBATemplateList.add(uuid);
					break;
				default:
					break;
				}
			}
			// Records are deleted before their files, so a failing file delete leaves no record
			// pointing at it.
			dataService.deleteBatch(list);
			if(docTemplateList != null && docTemplateList.size() > 0){
				deleteDocOrVBAFile(docTemplateList,1);
			}
			if(VBATemplateList != null && VBATemplateList.size() > 0){
				deleteDocOrVBAFile(VBATemplateList,2);
			}

			out.write("{'result':'true'}");
			out.close();
		}
	}

	/**
	 * Resolves the upload path with every '$' removed, creating the folder if absent. It maps each
	 * file's base name to the file, e.g. abc.doc becomes abc and abc.xls becomes abc, then deletes
	 * the files whose base name equals a template id. When two files share a base name, the one
	 * listed later replaces the earlier in the map.
	 */
	private void deleteDocOrVBAFile(List templateList, int type) {
		String filePath = MFormContext.getFormProperties().getFileUploadPath();
		filePath = filePath.replace("$", "");
		if(type == 1)
			filePath += "/document_template";
		else if(type == 2)
			filePath += "/vba_template";
		File file = new File(filePath);
		Map<String, File> map = new HashMap<String, File>();
		if (file.exists() || file.mkdirs()) {
			File[] files = file.listFiles();
			if(files != null && files.length > 0){
				for(File f : files){
					String fileName = f.getName();
					if(fileName.contains(".doc")){
						fileName = fileName.replace(".doc", "");
					}
					if(fileName.lastIndexOf(".")!=-1){
						fileName = fileName.substring(0,fileName.lastIndexOf("."));
					}
					map.put(fileName, f);
				}
			}
		}
		
		for (Object obj : templateList) {
			if (map.containsKey(obj.toString())) {
				File f = map.get(obj.toString());
				f.delete();
			}
		}
	}

	/**
	 * Builds a quoted IN list, e.g. ids a and b give ('a','b'). It returns true when any template
	 * refers to one of them through wordTemplateId or vbaTemplateId. An empty or null list returns
	 * false.
	 */
	private boolean checkHasQuote(List<DataObject> list){
		DataService dataService = (DataService) MFormContext.getService("DataService");
		if(list != null && list.size() > 0){
			StringBuffer str = new StringBuffer();
			str.append("(");
			for(DataObject doc : list){
				String uuid = doc.getString("uuid");
				str.append("'");
				str.append(uuid);
				str.append("'");
				// Identity comparison with the list's last element decides where the trailing
				// comma is omitted.
				if(doc != list.get(list.size()-1)){
					str.append(",");
				}
			}
			str.append(")");
			String hql = "from office.document.common.DocTemplateBO where wordTemplateId in" + str.toString() + " or vbaTemplateId in "+str.toString();
			List quoteList = dataService.queryList(hql, null);
			if(quoteList != null && quoteList.size() > 0){
				return true;
			}else
				return false;
		}
		return false;
	}
	/**
	 * Clears the session mBizId, then loads the template named by the mBizId parameter. It
	 * resolves the names of its form catalog (type 14) and flow catalog (type 17), its query,
	 * title condition text, archive position name and visibility names into request attributes.
	 * Missing values default to "".
	 */
	public void getFormName(){
		SessionContextHolder.getSession().removeAttribute("mBizId");
		DataService dataService = getDataService();
		String uuid = MFormContext.getParameter("mBizId");
		String name = "";
		String formUuid = "";
		String flowName = "";
		String flowUuid = "";
		String utilizationName = "";
		String queryName = "";
		String conditionVal = "";
		String flowUuid2 ="";
		String formMid ="";
		if(uuid != null && uuid.trim().length() > 0 ){
			String curHql = "from office.document.common.DocTemplateBO where mBizId = '" + escapeHql(uuid) +"'";
			DataObject obj = (DataObject) dataService.queryObject(curHql, null);
			if(obj!=null){
				String hql = "from CatalogInfo where mid='"+obj.getString("formUuid")+"' and type=14";
				List list = dataService.queryList(hql, null);
				if(list.size()>0){
					name=((CatalogInfo)list.get(0)).getName();
					formUuid=((CatalogInfo)list.get(0)).getUuid();
					formMid=((CatalogInfo)list.get(0)).getMid();
				}
				// A null flowUuid becomes "", both for the type-17 lookup and for the flowUuid
				// attribute set at the end.
				if(obj.getString("flowUuid")==null){
					flowUuid2="";
				}else{
					flowUuid2=obj.getString("flowUuid");
				}
				String hql_2 = "from CatalogInfo where mid='"+flowUuid2+"' and type=17";
				List list_2 = dataService.queryList(hql_2, null);
				if(list_2.size()>0){
					flowName=((CatalogInfo)list_2.get(0)).getName();
					flowUuid=((CatalogInfo)list_2.get(0)).getUuid();
				}
				String hql_4="from Catalog where uuid ='"+obj.getString("queryId")+"'";
				Catalog queryObj = (Catalog) dataService.queryObject(hql_4, null);
				if(queryObj!=null)
				{
					MFormContext.setRequestAttribute("queryObj", queryObj);
				}
				String formAndFlowTitle = obj.getString("formAndFlowTitle");
				// Parses the model from the form's latest version and puts it in the session
				// before converting the title. A parse failure stores a null model.
				if(formAndFlowTitle!=null && formAndFlowTitle.trim().length()>0){
					FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
					FormContentHelper helper = new FormContentHelper();
					FormModel model = null;
					String ftid = formStore.getLatestFTIDByFDID(obj.getString("formUuid"));
					try {
						model = helper.parseDocument(formStore.getFormModelByFTID(ftid), true);
					} catch (Exception e) {
						System.out.println("Error parse document for FormModel ,ftid is#"+ftid);
						e.printStackTrace();
					}
					MFormContext.setSessionAttribute(ActionConstants.FORM_MODEL, model);
					conditionVal = Formula.convertValueToText(formAndFlowTitle,true);
				}
				//文档库点位
				String positionid = obj.getString("position");
				// A name found in ArciveType marks the position as a document library, and that
				// name is used. Otherwise the archive name is looked up in ArchiveInsInfo by uuid.
				if(positionid!=null && !"".equals(positionid)){
					String sql = "select name from office.archive.document.ArciveType where mBizId = '"+positionid+"'";
					String isDocLibrary = (String) dataService.queryValue(sql, null);
					String positionName = "";
					if(isDocLibrary!=null){//文档库
						String getArciveName = "select name from office.archive.document.ArciveType where mBizId='"+positionid+"'";
						positionName = (String) dataService.queryValue(getArciveName, null);
					}else {
						String getArciveName = "select archiveName from office.archive.document.ArchiveInsInfo where uuid='"+positionid+"'";
						positionName = (String) dataService.queryValue(getArciveName, null);
					}
					MFormContext.setRequestAttribute("positionName", positionName);
				}
				//可见范围
				String securityIds = obj.getString("securityIds");
				// Entries are expected as id plus a one-character separator plus a one-digit type,
				// e.g. d02:2 gives id d02 and type 2. Names are joined with 、 and the trailing one
				// is cut off.
				if(securityIds != null && securityIds.trim().length() > 0){
					StringBuffer securityNames = new StringBuffer();
					String[] securityIdArray = securityIds.split(";");
					for(int i = 0; i < securityIdArray.length; i++){
						String securityIdAndType = securityIdArray[i];
						String securityId = securityIdAndType.substring(0,
								securityIdAndType.length() - 2);
						String securityType = securityIdAndType.substring(securityIdAndType.length()-1);
						if(securityType != null){
							if("1".equals(securityType)){
								String  getUserName = "select userName from foundation.org.User where userId='"+securityId+"'";
								String username = (String) dataService.queryValue(getUserName, null);
								securityNames.append(username);
								securityNames.append("、");
							}else if("2".equals(securityType)){
								String getDepName = "select depName from foundation.org.Department where sequenceId='"+securityId+"'";
								String depname = (String) dataService.queryValue(getDepName, null);
								securityNames.append(depname);
								securityNames.append("、");
							}else if("3".equals(securityType)){
								String getRoleName = "select roleName from foundation.org.Role where roleId='"+securityId+"'";
								String rolename = (String) dataService.queryValue(getRoleName, null);
								securityNames.append(rolename);
								securityNames.append("、");
							}else if("4".equals(securityType)){
								String[] secDepAndRole = securityId.split(",");
								String secDep = secDepAndRole[0];
								String secRole = secDepAndRole[1];
								String getDepName = "select depName from foundation.org.Department where sequenceId='"+secDep+"'";
								String depname = (String) dataService.queryValue(getDepName, null);
								securityNames.append(depname);
								securityNames.append(" ");
								String getRoleName = "select roleName from foundation.org.Role where roleId='"+secRole+"'";
								String rolename = (String) dataService.queryValue(getRoleName, null);
								securityNames.append(rolename);
								securityNames.append("、");
							}
						}
						
					}
					MFormContext.setRequestAttribute("securityName", securityNames.toString().substring(
							0, securityNames.length()-1));
				}
				MFormContext.setRequestAttribute("cColor", obj.getString("cColor"));
			}
		}
		// These attributes are set on every call, keeping their "" defaults when the template or
		// catalogs are not found.
		MFormContext.setRequestAttribute("formName",name);
		MFormContext.setRequestAttribute("formInfoUuid",formUuid);
		MFormContext.setRequestAttribute("flowName",flowName);
		MFormContext.setRequestAttribute("flowInfoUuid",flowUuid);
		MFormContext.setRequestAttribute("conditionVal",conditionVal);
		MFormContext.setRequestAttribute("flowUuid",flowUuid2);
		MFormContext.setRequestAttribute("formMid",formMid);
	}
	
	/**
	 * Writes {'result':true} when a FormInfo with mid formId and state 1 exists, and
	 * {'result':false} otherwise. It always returns null. Exceptions are printed and no result is
	 * written.
	 */
	public String hasPublishForm(){
		try{
		DataService dataService = getDataService();
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
		PrintWriter out = response.getWriter();
		String formId = request.getParameter("formId");
		ToolMgr toolMgr = (ToolMgr)MFormContext.getService("ToolMgr");
		if(formId != null && formId.trim().length() > 0){
			String sql="select ftid from FormInfo where mid='"+escapeHql(formId)+"' and state=1";
			List result = dataService.queryList(sql, null);
			if(result!=null && result.size()>0){
				out.write("{'result':true}");
				return null;
			}
		}
		out.write("{'result':false}");
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Recomputes conditionVal for the template in the mBizId parameter. Unlike getFormName, it
	 * takes the first ftid of any FormInfo with that mid, not the latest version. It runs even
	 * when formAndFlowTitle is empty.
	 */
	public void parseConditionVal(){
		DataService dataService = getDataService();
		MFacesContext context = MFacesContext.getCurrentInstance();
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		String uuid = MFormContext.getParameter("mBizId");
		if(uuid != null && uuid.trim().length() > 0 ){
			String curHql = "from office.document.common.DocTemplateBO where mBizId = '" + escapeHql(uuid) +"'";
			DataObject obj = (DataObject) dataService.queryObject(curHql, null);
			if(obj!=null){
				String formAndFlowTitle = obj.getString("formAndFlowTitle");
				FormStore formStore = (FormStore)MFormContext.getService("matrixFormStore");
				FormContentHelper helper = new FormContentHelper();
				FormModel model = null;
				String getFtidHql ="select ftid from FormInfo where mid='"+obj.getString("formUuid")+"'";
				String ftid = (String) dataService.queryValue(getFtidHql, null);
				try {
					model = helper.parseDocument(formStore.getFormModelByFTID(ftid), true);
				} catch (Exception e) {
					System.out.println("Error parse document for FormModel ,ftid is#"+ftid);
					e.printStackTrace();
				}
				MFormContext.setSessionAttribute(ActionConstants.FORM_MODEL, model);
				String conditionVal = Formula.convertValueToText(formAndFlowTitle,true);
				MFormContext.setRequestAttribute("conditionVal", conditionVal);
			}
		}
	}
}
