/*
 * Handles the admin pages for a logic entry's basic record, looked up by mid within the current
 * tenant. One action lists the methods of a service class loaded by name through reflection.
 * Another picks the service or script main page from the comType parameter. updateLogicInfo builds
 * a LogicInfo from the bound fields, rejects a duplicate name, then saves the record and records
 * the change. It answers with a numeric code rather than a page. Each action reads the tenant id
 * again before using it.
 */
package com.gallarel.form.admin.logic.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.admin.logic.service.LogicInfoService;
import com.gallarel.form.model.action.ServiceClassHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * logic info的相关操作
 */
@SuppressWarnings("serial")
@Controller
@Scope("prototype")
public class LogicInfoAction extends BaseAction {
	/** ***************************注入********************************************* */
	@Resource
	LogicInfoService logicInfoService;
	/**
	 * Used only after a successful save, to record a change against the mid.
	 */
	@Resource
	CatalogService catalogService;

	/** ***************************注入/********************************************* */

	/** ***************************字段名********************************************* */
	/**
	 * 逻辑id
	 */
	private String uuid;
	/**
	 * 用于查询逻辑信息的mid
	 */
	private String mid;
	/**
	 * 中文名称，用户输入
	 */
	private String name;
	/**
	 * 描述信息，用户输入
	 */
	private String desc;
	/**
	 * 可能是url,也可能是本地存储
	 */
	private Integer resourceType;

	/**
	 * 资源位置，脚本逻辑时不保存
	 */
	private String location;
	/**
	 * 逻辑类型，3:纯脚本
	 */
	private Integer type;
	/**
	 * 服务类的路径，只在类型为1时保存
	 */
	private String serviceName;
	/**
	 * 阶段
	 */
	private Integer phase;
	/**
	 * 创建时间
	 */
	private Timestamp createdDate;
	/**
	 * 创建人
	 */
	private String createdUser;
	/**
	 * 最后一次更新时间
	 */
	private Timestamp lastModifiedDate;
	/**
	 * 最后一次更新人
	 */
	private String lastModifiedUser;
	/**
	 * 多租户id
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	/**
	 * 父节点id
	 */
	private String parentNodeId;
	/**
	 * 逻辑类型，由comType参数设置
	 */
	private Integer logicType;
	/**
	 * 名称重复提示信息
	 */
	private String nameEchoMessage;

	/** ***************************字段名/********************************************* */

	/** ***************************Action********************************************* */

	/**
	 * 加载选择的服务类中所有的方法
	 */
	public String loadServiceLogicDesc() {

		// A blank or missing parameter skips the lookup, and the page opens with no "data"
		// attribute.
		String serviceName = request.getParameter("serviceLocation");
		List methodList = null;
		if (serviceName != null && serviceName.trim().length() > 0) {
			//serviceName,是选择的service类的位置，可以是.java结尾，也可以是纯地址
			
			//如果选择的路径是以.java结尾，则去掉java后缀
			if (serviceName.endsWith(".java")) {
				// Strips only the trailing suffix: "a.b.FooService.java" becomes "a.b.FooService".
				// Class.forName needs a fully qualified dotted class name, so any other form fails
				// and leads to the error page.
				int suffixIndex = serviceName.lastIndexOf(".java");
				serviceName = serviceName.substring(0, suffixIndex);
			}
			ServiceClassHelper helper = new ServiceClassHelper();

			Class clazz = null;
			try {
				clazz = Class.forName(serviceName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				request.setAttribute("exception", "未找到该服务类<br>错误消息:" + e);
				return "error";
			}

			// ServiceClassHelper turns the class into a list of method models, which CommonUtil
			// then sorts for display.
			methodList = helper.cls2Model(clazz);
			methodList = CommonUtil.serviceMethodsSort(methodList);
			//传给页面,供显示使用
			request.setAttribute("data", methodList);

		}

		return "loadServiceLogicDesc";
	}

	/**
	 * 加载主页面
	 */
	public String loadLogicMainPage() {
		// Re-read per call instead of relying on the value set when the instance was created.
		tenantId = CommonUtil.getCurTenantId();
		LogicInfo logicInfo = logicInfoService.getLogicInfoByMid(mid,
				tenantId);
		//根据此回显 设置上面菜单的样式
		String comType = request.getParameter("comType");
		// A missing or non-numeric comType throws NumberFormatException here. Values 1 and 2 open
		// the service page, 3 opens the script page, and any other value returns null.
		this.setLogicType(Integer.parseInt(comType));
		request.setAttribute("logicInfo", logicInfo);
		if (this.logicType.intValue() == 1
				|| this.logicType.intValue() == 2) {
			// 服务逻辑的页面
			return "serviceLogicMain";
		} else if (this.logicType.intValue() == 3) {
			return "scriptLogicMain";
		}
		//除了以上三种逻辑类型，其他的逻辑类型暂时无返回。
		return null;
	}

	/**
	 * 查询表中的基本信息
	 */
	public String loadLogicBasicMsg() {
		tenantId = CommonUtil.getCurTenantId();
		LogicInfo logicInfo = logicInfoService.getLogicInfoByMid(mid,
				tenantId);
		request.setAttribute("logicInfo", logicInfo);

		// Loads by mid and tenant only; the result can be null if no record matches.
		return "updateServiceLogic";
	}

	/**
	 * 添加或更新logic基础信息
	 */
	public String updateLogicInfo() {
		// Reply codes: 0 means the name is a duplicate and nothing was saved, 1 means saved and
		// change recorded, 3 means an exception was thrown anywhere in the block.
		PrintWriter out = null;
		try {
			out = response.getWriter();
			LogicInfo logicInfo = new LogicInfo();
			logicInfo.setCreatedDate(createdDate);
			logicInfo.setCreatedUser(createdUser);
			logicInfo.setDesc(desc);
			//LogicInfo lastModifiedDate和LogicInfo lastModifiedUser修改基本信息时手动赋值
			logicInfo.setLastModifiedDate(CommonUtil.getCurTimestamp());
			logicInfo.setLastModifiedUser(CommonUtil.getCurUser());
			logicInfo.setMid(mid);
			logicInfo.setName(name);
			logicInfo.setPhase(phase);
			tenantId = CommonUtil.getCurTenantId();
			logicInfo.setTenantId(tenantId);
			logicInfo.setType(type);
			logicInfo.setUuid(uuid);
			logicInfo.setResourceType(resourceType);
			// 脚本逻辑里面没有location和serviceName
			if (type.intValue() != 3) {
				logicInfo.setLocation(location);
				if (type.intValue() == 1) {
					//服务逻辑则保存服务类路径
					logicInfo.setServiceName(serviceName);
				}

			}

			// The name check runs before any write, scoped to mid, tenant and name.
			boolean isRepeat = logicInfoService.validateNameisRepeat(mid,
					tenantId, name);

			if (isRepeat) {
				/*名称重复则返回更新页面继续操作*/
				request.setAttribute("logicInfo", logicInfo);
				nameEchoMessage = "名称重复!";
				request.setAttribute("nameEchoMessage", nameEchoMessage);
				// Cleared after being copied into the request, so the field does not keep the
				// message.
				nameEchoMessage = "";
				out.print(0);
				return null;
			} else {
				logicInfoService.updateLogicInfo(logicInfo);
				// Runs only after updateLogicInfo returns; an exception from either call gives
				// reply 3.
				catalogService.recordChanges(mid);
				out.print(1);
			}

		} catch (Exception e) {
			try {
				// The writer is fetched again because out is still null if the first getWriter
				// call failed.
				out = response.getWriter();
				out.print(3);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 验证服务的名字是否唯一
	 */
	public String validateServiceName() {
		boolean isUnique = false;
		tenantId = CommonUtil.getCurTenantId();
		// Checks serviceName within the current tenant; the method returns null and writes nothing
		// to the response.
		isUnique = logicInfoService.validateServiceName(this.serviceName,
				this.tenantId);
		return null;
	}

	/** ***************************Action/********************************************* */

	/** ***************************getter and setter*********************************************** */

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Integer getResourceType() {
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getPhase() {
		return phase;
	}

	public void setPhase(Integer phase) {
		this.phase = phase;
	}

	public Timestamp getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Timestamp getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Timestamp lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getLastModifiedUser() {
		return lastModifiedUser;
	}

	public void setLastModifiedUser(String lastModifiedUser) {
		this.lastModifiedUser = lastModifiedUser;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public Integer getLogicType() {
		return logicType;
	}

	public void setLogicType(Integer logicType) {
		this.logicType = logicType;
	}

	public LogicInfoService getLogicInfoService() {
		return logicInfoService;
	}

	public void setLogicInfoService(LogicInfoService logicInfoService) {
		this.logicInfoService = logicInfoService;
	}

	public String getNameEchoMessage() {
		return nameEchoMessage;
	}

	public void setNameEchoMessage(String nameEchoMessage) {
		this.nameEchoMessage = nameEchoMessage;
	}

	/** ***************************getter and setter*********************************************** */

}
