/*
 * Handles the admin screens for the current tenant's serial-number definitions: loading the edit
 * form, adding, updating, deleting and listing them. Form values arrive through the setters below.
 * Each handler copies them into an MNumberDef, adds the tenant id from CommonUtil and passes the
 * bean to SerialNumberService. Page handlers return a view name and leave their data in request
 * attributes. The add, update, delete and h5 list handlers write a short text reply straight to
 * the response and return null. The opType field chooses between add and update, both in
 * loadSavePage and in the id uniqueness check.
 */
package com.gallarel.form.admin.number.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.number.service.SerialNumberService;
import com.gallarel.form.model.MNumberDef;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring create a new instance on each lookup, so the per-call fields below
 * are not shared between callers.
 */
@Controller
@Scope("prototype")
public class SerialNumberAction  extends BaseAction{
	private static final long serialVersionUID = 6000531957515339495L;

	@Resource
	SerialNumberService serialNumberService;
	
	/**
	 * Either "add" or "update"; loadSavePage reads it, and addSerialNum passes it to the service's
	 * uniqueness check.
	 */
	private String opType;
	private String uuid;
	private String id;
	/**
	 * Display name of the definition, copied into MNumberDef.setName by the add and update
	 * handlers.
	 */
	private String name2;
	private String desc;
	private String prefix;
	private String postfix;
	private String rule;
	private String seperator;
	private Integer resetRule;
	private Integer startNum;
	private Integer step;
	private Integer length;
	private Integer state;
	private String tenantId;
	private String iframewindowid;
	/**
	 * Because this is a primitive it is 0 when no value is bound, while the Integer fields stay
	 * null.
	 */
	private int type;

	/**
	 * Prepares the edit form. For "add" it builds a blank definition with step 1 and start number
	 * 0; for "update" it loads the stored definition by uuid. Any other opType leaves the "var"
	 * attribute null.
	 */
	public String loadSavePage() {
		MNumberDef sNumDef = null;
		if ("add".equals(opType)){
			sNumDef = new MNumberDef();
			sNumDef.setStep(1);
			sNumDef.setStartNum(0);
		} else if ("update".equals(opType)){
			sNumDef = serialNumberService.getSNumDefByUuid(uuid);
		}
		request.setAttribute("var", sNumDef);

		return "h5LoadSaveSNPage";
	}

	/**
	 * 新增流水号定义
	 */
	public String addSerialNum (){
		try{
			// The business id comes from the raw "serId" parameter, not from the id field.
			String serId  = request.getParameter("serId");
			tenantId = CommonUtil.getCurTenantId();
			boolean isUnique = true;
			MNumberDef serialNum = new MNumberDef();
			serialNum.setId(serId);
			serialNum.setName(name2);
			serialNum.setDesc(desc);
			serialNum.setLength(length);
			serialNum.setPostfix(postfix);
			serialNum.setPrefix(prefix);
			serialNum.setRule(rule);
			serialNum.setSeperator(seperator);
			serialNum.setResetRule(resetRule);
			serialNum.setStartNum(startNum);
			serialNum.setState(state);
			serialNum.setStep(step);
			serialNum.setType(type);
			serialNum.setTenantId(tenantId);

			// The service decides uniqueness from the id, the tenant and opType. A "false" reply
			// means nothing was saved.
			isUnique = serialNumberService.validIdUnique(serialNum, opType);

			PrintWriter out = response.getWriter();
			if (isUnique){
				// The new uuid returned by the service is kept in the uuid field and set on the
				// bean; the client only receives "true".
				uuid = serialNumberService.addSerialNumDef(serialNum);
				serialNum.setUuid(uuid);
				
				out.write("true");
				out.close();
			} else {
				out.write("false");
				out.close();
			}
		} catch (Exception e){
			// Any failure, including one inside the service, returns the "error" view instead of a
			// text reply.
			e.printStackTrace();
			return "error";
		}
		// Null is returned because the reply has already been written to the response.
		return null;
	}

	/**
	 * 更新流水号定义
	 */
	public String updateSerialNum (){
		// Unlike add, this uses the uuid field to pick the record to overwrite and does no
		// uniqueness check.
		String serId  = request.getParameter("serId");
		tenantId = CommonUtil.getCurTenantId();
		MNumberDef serialNum = new MNumberDef();
		serialNum.setUuid(uuid);
		serialNum.setId(serId);
		serialNum.setName(name2);
		serialNum.setDesc(desc);
		serialNum.setLength(length);
		serialNum.setPostfix(postfix);
		serialNum.setPrefix(prefix);
		serialNum.setRule(rule);
		serialNum.setSeperator(seperator);
		serialNum.setResetRule(resetRule);
		serialNum.setStartNum(startNum);
		serialNum.setState(state);
		serialNum.setStep(step);
		serialNum.setTenantId(tenantId);
		
		// Only the exact string "true" sets the static-length flag; a missing parameter or any
		// other value clears it.
		String isStaticLength = request.getParameter("isStaticLength");
		if("true".equals(isStaticLength)){
			serialNum.setIsStaticLengthFlag(true);
		} else {
			serialNum.setIsStaticLengthFlag(false);
		}

		serialNum.setType(type);

		// If the service throws here, the exception leaves the method before any reply is written.
		serialNumberService.updateSerialNumDef(serialNum);
  
		try{
			PrintWriter out = response.getWriter();
			out.write("true");
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除流水号定义
	 *
	 */
	public String deleteSerialNum() {
		PrintWriter out = null;
		try{
			// The writer is obtained first, and "true" is printed only after deleteSNumDefByUuid
			// returns normally.
			out = response.getWriter();
			serialNumberService.deleteSNumDefByUuid(uuid);
			out.print("true");
		}catch(Exception e){
			// When the delete fails, the client receives "false" instead.
			try{
				out = response.getWriter();
				out.print("false");
			} catch(IOException e1){
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 查询全部流水号定义
	 *
	 */
	public String selectSerialNumbers() {
		tenantId = CommonUtil.getCurTenantId();
		List<MNumberDef> numList = serialNumberService.getSNumDefList(tenantId);

		// Builds an array with single-quoted keys and values for the selectSerialNumbers view;
		// values are inserted as they are.
		StringBuffer str = new StringBuffer();
		str.append("[");
		// A null or empty list yields "[]".
		if (null != numList && numList.size() > 0){
			for (MNumberDef number : numList) {
				str.append("{'id':'" + number.getId() + "',");
				str.append("'name':'" + number.getName() + "',");
				str.append("'length':'" + number.getLength() + "',");
				str.append("'postfix':'" + number.getPostfix() + "',");
				str.append("'prefix':'" + number.getPrefix() + "',");
				str.append("'step':'" + number.getStep() + "',");
				str.append("'status':'" + number.getState() + "'}");
				// A comma follows every entry that does not equal the list's last element; for
				// definitions A, B and C this gives {A},{B},{C}.
				if (!number.equals(numList.get(numList.size() - 1))) {
					str.append(",");
				}
			}
		}
		str.append("]");
		// The text goes to the view as a request attribute rather than into the response.
		request.setAttribute("data", str.toString());

		return "selectSerialNumbers";
	}

	public String h5GetSerialNumbers(){
		StringBuffer buffer = new StringBuffer();
		tenantId = CommonUtil.getCurTenantId();
		List<MNumberDef> numList = serialNumberService.getSNumDefList(tenantId);
		buffer.append("[");
		for(int i = 0; i < numList.size(); i++) {
			MNumberDef mNumberDef = numList.get(i);
			buffer.append("{");
			buffer.append("'uuid':'" + mNumberDef.getUuid() + "',");
			buffer.append("'id':'" + mNumberDef.getId() + "',");
			buffer.append("'name':'" + mNumberDef.getName() + "',");
			// A null or blank prefix, postfix or seperator becomes an empty string. Other null
			// fields, such as rule or desc, are written as the text null.
			if (null == mNumberDef.getPrefix()||mNumberDef.getPrefix().trim().length() <= 0){
				buffer.append("'prefix':'',");
			} else {
				buffer.append("'prefix':'" + mNumberDef.getPrefix() + "',");
			}
			if (null == mNumberDef.getPostfix() || mNumberDef.getPostfix().trim().length() <= 0) {
				buffer.append("'postfix':'',");
			} else {
				buffer.append("'postfix':'" + mNumberDef.getPostfix() + "',");
			}
			buffer.append("'rule':'" + mNumberDef.getRule() + "',");
			if (null == mNumberDef.getSeperator() || mNumberDef.getSeperator().trim().length() <= 0) {
				buffer.append("'seperator':'',");
			} else {
				buffer.append("'seperator':'" + mNumberDef.getSeperator() + "',");
			}
			buffer.append("'resetRule':'" + mNumberDef.getResetRule() + "',");
			// startNum, step, length and state are written without quotes, so a client reads them
			// as numbers.
			buffer.append("'startNum':" + mNumberDef.getStartNum() + ",");
			buffer.append("'step':" + mNumberDef.getStep() + ",");
			buffer.append("'length':" + mNumberDef.getLength() + ",");
			buffer.append("'isStaticLength':'" + mNumberDef.getIsStaticLength() + "',");
			buffer.append("'state':" + mNumberDef.getState() + ",");
			buffer.append("'desc':'" + mNumberDef.getDesc() + "'");
			// Only the last entry closes without a trailing comma; two rows give [{...},{...}].
			if (i != numList.size () - 1){
				buffer.append("},");
			} else {
				buffer.append("}");
			}
		}
		buffer.append("]");
		try{
			PrintWriter out = response.getWriter();
			JSONObject jsonObject = new JSONObject();
			// The assembled text is put under the "rows" key of a JSONObject, and that object's
			// serialized form is the whole reply.
			jsonObject.put("rows", buffer.toString());
			out.write(jsonObject.toString());
			out.close();
		} catch (IOException e){
			e.printStackTrace();
		}
		return null;
	}

	public String getSerialNumbers(){
		tenantId = CommonUtil.getCurTenantId();
		List<MNumberDef> numList = serialNumberService.getSNumDefList(tenantId);
		// Unlike the other list handlers, this passes the MNumberDef list itself to the
		// h5SerialNumbers view.
		request.setAttribute("data", numList);

		return "h5SerialNumbers";
	}

	public SerialNumberService getSerialNumberService() {
		return serialNumberService;
	}

	public void setSerialNumberService(SerialNumberService serialNumberService) {
		this.serialNumberService = serialNumberService;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getSeperator() {
		return seperator;
	}

	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}

	public Integer getStartNum() {
		return startNum;
	}

	public void setStartNum(Integer startNum) {
		this.startNum = startNum;
	}

	public Integer getStep() {
		return step;
	}

	public void setStep(Integer step) {
		this.step = step;
	}
	
	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getIframewindowid() {
		return iframewindowid;
	}

	public void setIframewindowid(String iframewindowid) {
		this.iframewindowid = iframewindowid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public Integer getResetRule() {
		return resetRule;
	}

	public void setResetRule(Integer resetRule) {
		this.resetRule = resetRule;
	}
	
}
