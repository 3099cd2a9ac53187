/*
 * Serves two web actions for a custom code record. asynSaveCustomDetail copies the bound field
 * values onto the stored record found by UUID, saves it through customCodeService and writes a
 * short status body to the response. loadSavePage loads the record by its code UUID, converts it
 * to a CustomCodeBean and puts it on the request for the h5LoadSavePage view. The private fields
 * are filled through their setters before an action method runs, and both methods read them.
 */
package com.gallarel.form.admin.code.action;

import com.gallarel.form.admin.code.action.form.CustomCodeBean;
import com.gallarel.form.admin.code.service.CustomCodeService;
import com.gallarel.form.admin.common.action.BaseAction;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the per-request fields
 * below are not shared between lookups.
 */
@Controller
@Scope("prototype")
public class CustomCodeAction extends BaseAction {

	@Resource
	CustomCodeService customCodeService;
	/**
	 * Key of the record to update in asynSaveCustomDetail; when it is null, nothing is saved and
	 * the reply is {'message':false}.
	 */
	private String UUID;
	/**
	 * Used by loadSavePage to find the record through its codeUUID column rather than its own
	 * UUID.
	 */
	private String codeUUID;
	private String itemValue;
	private String itemLable;
	private String entity;
	private String filter;
	private int order;
	private int isEnable;


	/**
	 * Replies with one of three bodies: {'message':true} after the update, {'message':false} when
	 * UUID is null, and {'message':'exception'} when the lookup, a field set or the update throws.
	 * It always returns null, so the body written here is the whole reply.
	 */
	public String asynSaveCustomDetail() {
		PrintWriter out = null;
		try {
			if (UUID!=null) {
				out = response.getWriter();
				// Only entity, itemValue, itemLable, filter and isEnable are copied onto the
				// loaded record; order and codeUUID keep their stored values.
				commonj.sdo.DataObject codeNode = customCodeService.getByUUID(UUID);
				codeNode.setString("entity", entity);
				codeNode.setString("itemValue", itemValue);
				codeNode.setString("itemLable",itemLable);
				codeNode.setString("filter", filter);
				codeNode.setInt("isEnable", isEnable);
				customCodeService.updateCode(codeNode);
				out.write("{'message':true}");
			} else {
				out = response.getWriter();
				out.write("{'message':false}");
			}
		} catch (Exception e) {
			try {
				// The writer is fetched again because the failure may come from the first
				// getWriter call, leaving out unset.
				out=response.getWriter();
				out.write("{'message':'exception'}");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	
			e.printStackTrace();
		}
		return null;
	}

	public String loadSavePage() {
		DataObject dObj = customCodeService.getByCodeUuid(codeUUID);
		CustomCodeBean customBean = convertDataObject(dObj);
		request.setAttribute("customCode", customBean);
		return "h5LoadSavePage";
	}
	
	/**
	 * Returns null when no record was found, so the page gets a null customCode attribute;
	 * otherwise every field is copied, order included.
	 */
	private CustomCodeBean convertDataObject(commonj.sdo.DataObject  dataObj) {
		CustomCodeBean customBean = null;
		if (dataObj != null) {
			customBean = new CustomCodeBean();
			customBean.setCodeUUID(dataObj.getString("codeUUID"));
			customBean.setEntity(dataObj.getString("entity"));
			customBean.setFilter(dataObj.getString("filter"));
			customBean.setIsEnable(dataObj.getInt("isEnable"));
			customBean.setItemLable(dataObj.getString("itemLable"));
			customBean.setItemValue(dataObj.getString("itemValue"));
			customBean.setUUID(dataObj.getString("UUID"));
			customBean.setOrder(dataObj.getInt("order"));
		}
		return customBean;
	}

	public CustomCodeService getCustomCodeService() {
		return customCodeService;
	}

	public void setCustomCodeService(CustomCodeService customCodeService) {
		this.customCodeService = customCodeService;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}



	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(int isEnable) {
		this.isEnable = isEnable;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
	}

	public String getCodeUUID() {
		return codeUUID;
	}

	public void setCodeUUID(String codeUUID) {
		this.codeUUID = codeUUID;
	}

	public String getItemLable() {
		return itemLable;
	}

	public void setItemLable(String itemLable) {
		this.itemLable = itemLable;
	}

}
