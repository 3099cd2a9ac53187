package com.gallarel.form.admin.entreflow.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.flow.action.ActionConstants;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.flow.service.FlowEditService;
import com.gallarel.office.chinese.util.ChineseUtill;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.BasicRedefinableHeader;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.WorkflowPackage;
import com.gallarel.template.object.ace.AssignTaskType;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.ace.ValueFromType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.application.ApplicationType;
import com.gallarel.template.object.application.BasicApplication;
import com.gallarel.template.object.datafield.ActualParameter;
import com.gallarel.template.object.datafield.ActualParameterType;
import com.gallarel.template.object.datafield.BasicType;
import com.gallarel.template.object.datafield.DataField;
import com.gallarel.template.object.datafield.DataType;
import com.gallarel.template.object.datafield.SchemaElement;
import com.gallarel.template.object.datafield.SchemaType;
import com.gallarel.template.object.datafield.TypeDeclaration;
import com.gallarel.template.object.process.BasicProcessHeader;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.DeadLineType;
import com.gallarel.template.object.resource.DurationUnitType;
import com.gallarel.template.object.resource.DurationValueType;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.ProcessAdminInfo;
import com.gallarel.template.object.resource.ReceipientType;
import com.gallarel.template.object.resource.TimeOutPolicy;
import com.gallarel.template.object.resource.TransactionType;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditProcessProAction extends BaseAction
{
	String entityId;

	String parentNodeId;

	@Resource
	private FlowEditService flowEditService;

	/**
	 * 初始化加载树节点
	 */
	public String loadTreeNode()
	{
		String root = request.getParameter("root");

		int curPhase = CommonUtil.getCurPhase();

		StringBuffer str = new StringBuffer();
		String processdid = request.getParameter("processdid");
		if (processdid != null && processdid.trim().length() > 0)
		{
			WorkflowPackage model = getModel();
			if (model == null)
				model = getWorkflowPackage();
			WorkflowProcess process = getCopyProcess(model);

			if (process != null)
			{
				String[] assistEventItems = getAssistEventItems(process);
				String[] remindItems = getRemindItems(process);

				// 节点图标
				String nodeIcon = request.getContextPath() + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/tree/node.png";

				if ("0".equals(root))
				{
					if (curPhase == 4)
					{
						str.append("[{");
						// 属性结构
						str.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
						str.append("\"children\":[");
						// 基本信息
						str.append("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 流程时限
						str.append("{\"id\":\"lcsx\",\"entityId\":\"lcsx\",\"text\":\"流程时限\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"}");
						str.append("]");
						str.append("}]");
					}
					else if (curPhase == 2 || curPhase == 3)
					{
						str.append("[{");
						// 属性结构
						str.append("\"id\":\"root\",\"text\":\"属性结构\",\"icon\":\"jstree-node-online\",\"state\":{\"opened\":true,\"selected\":true},");
						str.append("\"children\":[");
						// 基本信息
						str.append("{\"id\":\"jbxx\",\"entityId\":\"jbxx\",\"text\":\"基本信息\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 流程变量
						str.append("{\"id\":\"lcbl\",\"entityId\":\"lcbl\",\"text\":\"流程变量\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 流程管理员
						str.append("{\"id\":\"lcgl\",\"entityId\":\"lcgl\",\"text\":\"流程管理员\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 交互数据
						str.append("{\"id\":\"jhsj\",\"entityId\":\"jhsj\",\"text\":\"交互数据\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 辅助事件
						str.append("{\"id\":\"fzsj\",\"entityId\":\"fzsj\",\"text\":\"辅助事件\",\"icon\":\"jstree-node-offline\",\"sid\":\"fzsj\",\"isFolder\":true,\"type\":0,\"load\":\"true\",\"parentNodeId\":\"rootNode\",\"children\":true},");
						// 流程提醒
						str.append("{\"id\":\"lctx\",\"entityId\":\"lctx\",\"text\":\"流程提醒\",\"icon\":\"jstree-node-offline\",\"isFolder\":true,\"type\":0,\"load\":\"true\",\"parentNodeId\":\"rootNode\",\"children\":true},");
						// 流程时限
						str.append("{\"id\":\"lcsx\",\"entityId\":\"lcsx\",\"text\":\"流程时限\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 扩展属性
						str.append("{\"id\":\"kzsx\",\"entityId\":\"kzsx\",\"text\":\"扩展属性\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 参数对象
						str.append("{\"id\":\"csdx\",\"entityId\":\"csdx\",\"text\":\"参数对象\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"},");
						// 业务组件
						str.append("{\"id\":\"ywzj\",\"entityId\":\"ywzj\",\"text\":\"业务组件\",\"icon\":\"jstree-node-offline\",\"sid\":\"ywzj\",\"isFolder\":true,\"type\":0,\"load\":\"true\",\"parentNodeId\":\"rootNode\",\"children\":true},");
						// 高级属性
						str.append("{\"id\":\"gjsx\",\"entityId\":\"gjsx\",\"text\":\"高级属性\",\"icon\":\"" + nodeIcon + "\",\"isFolder\":false,\"type\":3,\"parentNodeId\":\"rootNode\"}");

						str.append("]");
						str.append("}]");
					}
				}
				else
				{
					str.append("[");
					if ((root != null) && (root.trim().equals("fzsj")))// 辅助事件
					{
						// 创建时
						str.append("{\"id\":\"cjs\",\"entityId\":\"cjs\",\"text\":\"创建时(" + assistEventItems[0] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"cjs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 完成时
						str.append("{\"id\":\"wcs\",\"entityId\":\"wcs\",\"text\":\"完成时(" + assistEventItems[1] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"wcs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 暂停时
						str.append("{\"id\":\"zts\",\"entityId\":\"zts\",\"text\":\"暂停时(" + assistEventItems[2] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"zts\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 恢复时
						str.append("{\"id\":\"hfs\",\"entityId\":\"hfs\",\"text\":\"恢复时(" + assistEventItems[3] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"hfs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 终止时
						str.append("{\"id\":\"zzs\",\"entityId\":\"zzs\",\"text\":\"终止时(" + assistEventItems[4] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"zzs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 催办时
						str.append("{\"id\":\"cbs\",\"entityId\":\"cbs\",\"text\":\"催办时(" + assistEventItems[5] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"cbs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"},");
						// 用户自定义
						str.append("{\"id\":\"yhdys\",\"entityId\":\"yhdys\",\"text\":\"用户自定义(" + assistEventItems[6] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"yhdys\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"fzsj\",\"tenantId\":\"root\"}");
					}
					else if ((root != null) && (root.trim().equals("lctx")))// 流程提醒
					{
						// 完成时
						str.append("{\"id\":\"wcs2\",\"entityId\":\"wcs\",\"text\":\"完成时(" + remindItems[1] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"wcs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 暂停时
						str.append("{\"id\":\"zts2\",\"entityId\":\"zts\",\"text\":\"暂停时(" + remindItems[2] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"zts\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 恢复时
						str.append("{\"id\":\"hfs2\",\"entityId\":\"hfs\",\"text\":\"恢复时(" + remindItems[3] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"hfs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 终止时
						str.append("{\"id\":\"zzs2\",\"entityId\":\"zzs\",\"text\":\"终止时(" + remindItems[4] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"zzs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 催办时
						str.append("{\"id\":\"cbs2\",\"entityId\":\"cbs\",\"text\":\"催办时(" + remindItems[5] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"cbs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 过期时
						str.append("{\"id\":\"gqs2\",\"entityId\":\"gqs\",\"text\":\"过期时(" + remindItems[6] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"gqs\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"},");
						// 用户自定义
						str.append("{\"id\":\"yhdys2\",\"entityId\":\"yhdys\",\"text\":\"用户自定义(" + remindItems[7] + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"yhdys\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"lctx\",\"tenantId\":\"root\"}");
					}
					else if ((root != null) && (root.trim().equals("ywzj")))// 业务组件
					{
						List<Application> applicationList = model.getApplications();
						int jhsNum = 0;
						int fjhsNum = 0;
						if (applicationList != null && applicationList.size() > 0)
						{
							for (Application app : applicationList)
							{
								ApplicationType type = app.getApplicationType();
								int typeValue = type.getValue();
								if (typeValue == 1)// 非交互式
								{
									fjhsNum++;
								}
								else if (typeValue == 4 || typeValue == 8)// url 和表单
								{
									jhsNum++;
								}
							}
						}
						// 交互式组件
						str.append("{\"id\":\"jhszj\",\"entityId\":\"jhszj\",\"text\":\"交互式组件(" + jhsNum + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"jhszj\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"ywzj\",\"tenantId\":\"root\"},");
						// 非交互式组件
						str.append("{\"id\":\"fjhszj\",\"entityId\":\"fjhszj\",\"text\":\"非交互式组件(" + fjhsNum + ")\",\"icon\":\"jstree-node-offline\",\"sid\":\"fjhszj\",\"isFolder\":false,\"type\":1,\"parentNodeId\":\"ywzj\",\"tenantId\":\"root\"}");

					}
					str.append("]");
				}
			}
		}
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		out.close();
		return null;
	}

	/**
	 * 交互式组件个数
	 * @param process
	 * @return
	 */
	private String getInteractItems(WorkflowProcess process)
	{
		int num = 0;
		List<Application> applications = process.getApplications();
		if (applications != null && applications.size() > 0)
		{
			for (Application application : applications)
			{
				ApplicationType applicationType = application.getApplicationType();
				if (applicationType.getValue() == 4 || applicationType.getValue() == 8)
				{
					num++;
				}
			}
		}
		return num + "";
	}

	/**
	 * 非交互式组件个数
	 * @param process
	 * @return
	 */
	private String getNoteInteractItems(WorkflowProcess process)
	{
		int num = 0;
		List<Application> applications = process.getApplications();
		if (applications != null && applications.size() > 0)
		{
			for (Application application : applications)
			{
				ApplicationType applicationType = application.getApplicationType();
				if (applicationType.getValue() == 1)
				{
					num++;
				}
			}
		}
		return num + "";
	}

	/**
	 * 得到流程提醒各个事件的子节点个数
	 * @param process
	 * @return
	 */
	private String[] getRemindItems(WorkflowProcess process)
	{
		String itemStr = "";
		List<NotifyInfo> createItems = process.getNotifysByEventType(EventType._CREATED);
		List<NotifyInfo> completeItems = process.getNotifysByEventType(EventType._COMPLETED);
		List<NotifyInfo> suspendItems = process.getNotifysByEventType(EventType._SUSPENDED);
		List<NotifyInfo> resumeItems = process.getNotifysByEventType(EventType._RESUMED);
		List<NotifyInfo> terminateItems = process.getNotifysByEventType(EventType._TERMINATED);
		List<NotifyInfo> urgencyItems = process.getNotifysByEventType(EventType._URGENCY);
		List<NotifyInfo> timeoutItems = process.getNotifysByEventType(EventType._EXPIRED);
		List<NotifyInfo> userDefItems = process.getNotifysByEventType(EventType._USERDEFINED);

		if (createItems != null && createItems.size() > 0)
		{
			itemStr = itemStr + createItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (completeItems != null && completeItems.size() > 0)
		{
			itemStr += completeItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (suspendItems != null && suspendItems.size() > 0)
		{
			itemStr += suspendItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (resumeItems != null && resumeItems.size() > 0)
		{
			itemStr += resumeItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (terminateItems != null && terminateItems.size() > 0)
		{
			itemStr += terminateItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (urgencyItems != null && urgencyItems.size() > 0)
		{
			itemStr += urgencyItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (timeoutItems != null && timeoutItems.size() > 0)
		{
			itemStr += timeoutItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (userDefItems != null && userDefItems.size() > 0)
		{
			itemStr += userDefItems.size() + "";
		}
		else
		{
			itemStr += 0 + ",";
		}

		return itemStr.split(",");
	}

	/**
	 * 得到流程辅助事件各个事件的子节点个数
	 * @param process
	 * @return
	 */
	private String[] getAssistEventItems(WorkflowProcess process)
	{
		String itemStr = "";
		List<EscalationAction> createItems = process.getActionsByEventType(EventType._CREATED);
		List<EscalationAction> completeItems = process.getActionsByEventType(EventType._COMPLETED);
		List<EscalationAction> suspendItems = process.getActionsByEventType(EventType._SUSPENDED);
		List<EscalationAction> resumeItems = process.getActionsByEventType(EventType._RESUMED);
		List<EscalationAction> terminateItems = process.getActionsByEventType(EventType._TERMINATED);
		List<EscalationAction> urgencyItems = process.getActionsByEventType(EventType._URGENCY);
		List<EscalationAction> userDefItems = process.getActionsByEventType(EventType._USERDEFINED);

		if (createItems != null && createItems.size() > 0)
		{
			itemStr = itemStr + createItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (completeItems != null && completeItems.size() > 0)
		{
			itemStr += completeItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (suspendItems != null && suspendItems.size() > 0)
		{
			itemStr += suspendItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (resumeItems != null && resumeItems.size() > 0)
		{
			itemStr += resumeItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (terminateItems != null && terminateItems.size() > 0)
		{
			itemStr += terminateItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (urgencyItems != null && urgencyItems.size() > 0)
		{
			itemStr += urgencyItems.size() + ",";
		}
		else
		{
			itemStr += 0 + ",";
		}
		if (userDefItems != null && userDefItems.size() > 0)
		{
			itemStr += userDefItems.size() + "";
		}
		else
		{
			itemStr += 0 + ",";
		}

		return itemStr.split(",");
	}

	/**
	 * 得到流程的基本信息
	 * @return
	 */
	public String getCurProcessBasicPageInfo()
	{
		WorkflowPackage model = getModel();
		if (model == null)
		{
			model = getWorkflowPackage();
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL_COPY, model.clonePackage());
		}
		if (model != null)
		{
			WorkflowProcess process = getCopyProcess(model);
			if (process != null)
			{
				request.setAttribute("process", process);
			}
		}
		return "processBasic";
	}

	/**
	 * 修改当前流程到session
	 * @return
	 */
	public String updateCurProcessBasicPageInfo()
	{
		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String priority = request.getParameter("priority");
		String author = request.getParameter("author");
		String version = request.getParameter("version");
		String fromDate = request.getParameter("fromDate");
		String toDate = request.getParameter("toDate");
		String desc = request.getParameter("desc");
		String insDesc = request.getParameter("insDesc");

		WorkflowPackage model = getModel();
		if (model != null)
		{
			WorkflowProcess process = getCopyProcess(model);
			if (process != null)
			{
				process.setId(id);
				process.setName(name);
				model.setName(name);
				BasicRedefinableHeader brfh = new BasicRedefinableHeader();
				brfh.setAuthor(author);
				brfh.setVersion(version);
				brfh.setResponsible(insDesc);
				process.setRedefinableHeader(brfh);

				BasicProcessHeader basicProcessHeader = new BasicProcessHeader();
				if (priority != null && priority.trim().length() > 0)
				{
					basicProcessHeader.setPriority(Integer.valueOf(priority));
				}
				else
				{
					basicProcessHeader.setPriority(0);
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date validFrom = null;
				Date validTo = null;
				try
				{
					if (fromDate != null && fromDate.trim().length() > 0 && !fromDate.equals("null"))
					{
						validFrom = new Timestamp(sdf.parse(fromDate).getTime());
						basicProcessHeader.setValidFrom(validFrom);
					}
					if (toDate != null && toDate.trim().length() > 0 && !toDate.equals("null"))
					{
						validTo = new Timestamp(sdf.parse(toDate).getTime());
						basicProcessHeader.setValidTo(validTo);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (desc != null && desc.trim().length() > 0)
				{
					process.setDescription(desc);
				}
				else
				{
					process.setDescription("");
				}
				process.setProcessHeader(basicProcessHeader);
				request.getSession().setAttribute("process", process);
			}
		}
		return null;
	}

	/**
	 * 编辑扩展属性时取流程变量列表
	 */
	public String editExpandProperty()
	{
		try
		{
			StringBuffer str = new StringBuffer();
			WorkflowPackage model = getModel();
			if (model != null)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<DataField> flowVariableList = process.getDataFields();
					if (flowVariableList != null && flowVariableList.size() > 0)
					{
						str.append("[");
						for (DataField fv : flowVariableList)
						{
							BasicType type = fv.getDataType().getType();
							type.getValue();
							String name = fv.getDescription();
							String id = fv.getName();

							str.append("{'id':'" + toJsonText(id) + "',");
							str.append("'name':'" + toJsonText(name) + "'}");

							if (!(fv.equals(flowVariableList.get(flowVariableList.size() - 1))))
							{
								str.append(",");
							}
						}
						str.append("]");
						request.setAttribute("list", str);
						return "editExpandProperty";
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "editExpandProperty";
	}

	/**
	 * 取得当前流程变量
	 * @return
	 */
	public String getCurProcessVarible()
	{
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");

		WorkflowPackage model = getModel();
		if (model != null)
		{
			WorkflowProcess process = getCopyProcess(model);
			if (process != null)
			{
				List<DataField> flowVariableList = process.getDataFields();
				if (flowVariableList != null && flowVariableList.size() > 0)
				{
					for (DataField fv : flowVariableList)
					{
						int typeValue = 0;

						BasicType type = fv.getDataType().getType();
						if (type != null)
							typeValue = type.getValue();
						else
							typeValue = fv.getDataType().getValue();
						String uuid = fv.getId();
						String id = fv.getName();
						String name = fv.getDescription() == null ? "" : fv.getDescription();
						str.append("{\"uuid\":\"" + toJsonText(uuid) + "\",");
						str.append("\"id\":\"" + toJsonText(id) + "\",");
						str.append("\"name\":\"" + toJsonText(name) + "\",");
						String typeName = "";
						if (typeValue == 1)
							typeName = "String";
						else if (typeValue == 2)
							typeName = "Float";
						else if (typeValue == 3)
							typeName = "Integer";
						else if (typeValue == 4)
							typeName = "Long";
						else if (typeValue == 5)
							typeName = "DateTime";
						else if (typeValue == 6)
							typeName = "Boolean";
						str.append("\"type\":\"" + typeName + "\"}");

						if (!(fv.equals(flowVariableList.get(flowVariableList.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 编辑流程变量
	 * @return
	 */
	public String editFlowVariable()
	{
		String varibleId = request.getParameter("processVarId");
		String type = request.getParameter("type");
		String index = request.getParameter("index");
		if (varibleId != null && varibleId.trim().length() > 0)
		{
			WorkflowPackage model = getModel();
			if (model != null)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<DataField> varibleList = process.getDataFields();
					if (varibleList != null && varibleList.size() > 0)
					{
						if (index != null && index.trim().length() > 0)
						{
							DataField data = varibleList.get(Integer.valueOf(index));
							if (data != null)
							{
								request.setAttribute("varible", data);

								if (varibleId != null && varibleId.trim().length() > 0)
								{
									data.setName(varibleId);
								}
								if (type != null && type.trim().length() > 0)
								{
									BasicType bt = getBasicType(Integer.valueOf(type));
									data.setDataType(new DataType(bt));
								}
								process.setDataFields((ArrayList) varibleList);
							}
						}
					}
				}
			}
		}
		return "editFlowVariable";
	}

	/**
	 * 保存或编辑一个流程变量
	 */
	@SuppressWarnings("unchecked")
	public void saveOrUpdateFlowVarible()
	{
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			String result = "{'result':false}";
			String varibleName = request.getParameter("processVarId");
			String desc = request.getParameter("processVarName");
			String type = request.getParameter("type");
			String index = request.getParameter("idx");// 唯一标识

			int dataType = 1;
			if (type != null && type.trim().length() > 0)
			{
				dataType = Integer.valueOf(type);
			}
			getBasicType(dataType);

			boolean isUpdateVar = false;
			WorkflowPackage model = getModel();
			if (model != null)
			{
				String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
				if (pdid != null && pdid.trim().length() > 0)
				{
					WorkflowProcess process = getCopyProcess(model);
					if (process != null)
					{
						List<DataField> varibleList = process.getDataFields();// 获得所有的流程变量
						if (index != null && index.trim().length() > 0 && varibleList != null && varibleList.size() > 0)
						{
							DataField varible = varibleList.get(Integer.valueOf(index));
							if (varible != null)
							{
								// 流程变量已经存在，应改为修改
								isUpdateVar = true;

								BasicType careType = getBasicType(dataType);

								varible.setDataType(new DataType(careType));

								varible.setName(varibleName);
								varible.setDescription(desc);
								result = "{'result':'true'}";
							}
						}
						if (!isUpdateVar)
						{
							// 是否存在相同的变量名
							boolean nameHasEcho = false;
							String checkName = "";
							for (DataField varible : varibleList)
							{
								checkName = varible.getName();
								if (checkName.equals(varibleName))
								{
									result = "{'result':'echo'}";
									nameHasEcho = true;
									break;
								}
							}
							if (!nameHasEcho)
							{
								if (type != null && type.trim().length() > 0)
								{
									dataType = Integer.valueOf(type);
								}
								String varibleId = String.valueOf(System.currentTimeMillis());
								DataField	varible = new DataField(varibleId, varibleName, new DataType(getBasicType(dataType)));
								varible.setDescription(desc);

								varibleList.add(varible);
								process.setDataFields((ArrayList) varibleList);
								result = "{'result':'true'}";
							}
						}
					}
				}
			}
			out.write(result);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 转义JSON字符串内容
	 * @param value
	 * @return
	 */
	private String toJsonText(String value)
	{
		if (value == null)
		{
			return String.valueOf(value);
		}
		String quoted = JSONUtils.quote(value);
		return quoted.substring(1, quoted.length() - 1).replace("'", "\\u0027");
	}

	private BasicType getBasicType(int dataType)
	{
		if (dataType == 1)
			return BasicType.STRING;
		else if (dataType == 2)
			return BasicType.FLOAT;
		else if (dataType == 3)
			return BasicType.INTEGER;
		else if (dataType == 4)
			return BasicType.LONG;
		else if (dataType == 5)
			return BasicType.DATETIME;
		else if (dataType == 6)
			return BasicType.BOOLEAN;
		return null;
	}

	/**
	 * 删除流程变量
	 */
	public void deleteFlowVarible()
	{
		String varibleId = request.getParameter("varibleId");
		boolean removeFlag = false;
		WorkflowPackage model = getModel();
		if (model != null)
		{
			String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<DataField> varibleList = process.getDataFields();
					if (varibleId != null && varibleId.trim().length() > 0)
					{
						if (varibleList != null && varibleList.size() > 0)
						{
							for (DataField varible : varibleList)
							{
								String id = varible.getId();
								if (id.equals(varibleId))
								{
									varibleList.remove(varible);
									process.setDataFields((ArrayList) varibleList);
									removeFlag = true;
									break;
								}

							}
						}
					}
				}
			}
		}
		PrintWriter out;
		try
		{
			out = response.getWriter();
			out.write("{'result':" + removeFlag + "}");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 上移流程变量
	 */
	public void moveUpFlowVarible()
	{
		String varibleId = request.getParameter("varibleId");
		boolean removeFlag = false;
		DataField data = null;
		WorkflowPackage model = getModel();
		if (model != null)
		{
			String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<DataField> varibleList = process.getDataFields();
					if (varibleId != null && varibleId.trim().length() > 0)
					{
						if (varibleList != null && varibleList.size() > 0)
						{
							data = varibleList.get(0);
							for (int i = 1; i < varibleList.size(); i++)
							{
								data = varibleList.get(i - 1);
								DataField curData = varibleList.get(i);
								if (curData.getId().equals(varibleId))
								{
									DataField tempData = curData;
									varibleList.set(i, data);
									varibleList.set(i - 1, tempData);
									removeFlag = true;
									process.setDataFields((ArrayList) varibleList);
									break;
								}
							}
						}
					}
				}
			}
		}
		PrintWriter out;
		try
		{
			out = response.getWriter();
			out.write("{'result':" + removeFlag + "}");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 下移流程变量
	 */
	public void moveDownFlowVarible()
	{
		String varibleId = request.getParameter("varibleId");
		boolean removeFlag = false;
		DataField data = null;
		WorkflowPackage model = getModel();
		if (model != null)
		{
			String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<DataField> varibleList = process.getDataFields();
					if (varibleId != null && varibleId.trim().length() > 0)
					{
						if (varibleList != null && varibleList.size() > 0)
						{
							for (int i = 0; i < varibleList.size(); i++)
							{
								// 不包含最后一个
								if (i != varibleList.size() - 1)
								{
									DataField curData = varibleList.get(i);
									data = varibleList.get(i + 1);
									if (curData.getId().equals(varibleId))
									{
										DataField tempData = curData;
										varibleList.set(i, data);
										varibleList.set(i + 1, tempData);
										removeFlag = true;
										process.setDataFields((ArrayList) varibleList);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		PrintWriter out;
		try
		{
			out = response.getWriter();
			out.write("{'result':" + removeFlag + "}");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	protected String writeAjaxEnd()
	{
		return "]====";
	}

	protected String writeAjaxStart()
	{
		return "====[";
	}

	/**
	 * 获得当前流程的流程管理员列表
	 * @return
	 */
	public String getCurProcessAdminList()
	{
		WorkflowPackage model = getModel();
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");

		if (model != null)
		{
			String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<ProcessAdminInfo> adminsList = process.getAdministrators();
					if (adminsList != null && adminsList.size() > 0)
					{
						for (ProcessAdminInfo admin : adminsList)
						{
							str.append("{\"name\":\"" + toJsonText(admin.getName()) + "\"}");
							if (!(admin.equals(adminsList.get(adminsList.size() - 1))))
							{
								str.append(",");
							}
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 增加一个管理员
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String addNewAdmin()
	{
		request.getParameter("processdid");
		String index = request.getParameter("i");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			WorkflowPackage model = getModel();
			if (model != null)
			{
				String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
				if (pdid != null && pdid.trim().length() > 0)
				{
					WorkflowProcess process = getCopyProcess(model);
					if (process != null)
					{
						List<ProcessAdminInfo> adminsList = process.getAdministrators();
						ProcessAdminInfo paf = new ProcessAdminInfo();
						String name = "admin" + index;
						paf.setName(name);
						paf.setDepType(ValueFromType.STATIC);
						paf.setRoleType(ValueFromType.STATIC);
						paf.setUserType(ValueFromType.STATIC);
						adminsList.add(paf);
						process.setAdministrators(adminsList);
						out.write("{'name':'" + toJsonText(name) + "'}");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 初始化管理员信息
	 * @return
	 */
	public String InitProcessAdminInfo()
	{
		String processDid = request.getParameter("processdid");

		String index = request.getParameter("index");
		request.getParameter("name");
		if (processDid != null && processDid.trim().length() > 0)
		{
			WorkflowPackage model = getModel();
			if (model != null)
			{
				String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
				if (pdid != null && pdid.trim().length() > 0)
				{
					WorkflowProcess process = getCopyProcess(model);
					if (process != null)
					{
						List<ProcessAdminInfo> adminsList = process.getAdministrators();
						if (adminsList != null && adminsList.size() > 0)
						{
							if (index != null && index.trim().length() > 0)
							{
								ProcessAdminInfo admin = adminsList.get(Integer.valueOf(index));
								if (admin != null)
								{
									List<ProcessAdminInfo> adList = process.getAdministrators();
									admin.getType();
									admin.isSetDep();
									admin.getRoleType();

									request.setAttribute("isSetRole", admin.isSetRole());
									request.setAttribute("isSetDep", admin.isSetDep());
									request.setAttribute("admin", admin);

									List<DataField> flowVariableList = process.getDataFields();
									List<String> roleIdList = new ArrayList<String>();
									List<String> deptIdList = new ArrayList<String>();
									List<String> userIdList = new ArrayList<String>();
									for (ProcessAdminInfo assign : adList)
									{
										roleIdList.add(assign.getRoleValue());
										deptIdList.add(assign.getDepValue());
										userIdList.add(assign.getUserValue());
									}
									MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");

									Map roleMap = service.getIdentityService().getRoleIdAndNameMap(roleIdList);
									Map flowVaribleMap = getflowVaribleMap(flowVariableList);
									Map depMap = service.getIdentityService().getDepIdAndNameMap(deptIdList);
									Map userMap = service.getIdentityService().getUserIdAndNameMap(userIdList);

									ProcessAdminInfo detailInfo = adList.get(Integer.valueOf(index));
									String roleName = (String) roleMap.get(detailInfo.getRoleValue());
									String depName = (String) depMap.get(detailInfo.getDepValue());
									String userName = (String) userMap.get(detailInfo.getUserValue());
									if (roleName == null)
										roleName = "";
									if (depName == null)
										depName = "";
									if (userName == null)
										userName = "";
									int roleType1 = admin.getRoleType().getValue();
									int depType = admin.getDepType().getValue();

									if (roleType1 == 2)
									{
										roleName = (String) flowVaribleMap.get(detailInfo.getRoleValue());
									}
									if (depType == 2)
									{
										depName = (String) flowVaribleMap.get(detailInfo.getDepValue());
									}
									request.setAttribute("roleName", roleName);
									request.setAttribute("depName", depName);
									request.setAttribute("userName", userName);
								}
							}
						}
					}
				}
			}
		}

		return "processAdminInfo";
	}

	/**
	 * 将流程变量转为变量名与描述对应的map
	 * @return
	 */
	private Map getflowVaribleMap(List<DataField> flowVariableList)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (flowVariableList != null && flowVariableList.size() > 0)
		{
			String name = "";
			String desc = "";
			for (DataField flowVariable : flowVariableList)
			{
				flowVariable.getId();
				name = flowVariable.getName();
				desc = flowVariable.getDescription();
				map.put(name, desc);
			}
			return map;
		}
		return map;
	}

	/**
	 * 修改流程管理员信息
	 * @return
	 */
	public String updateProcessAdminInfo()
	{
		String name = request.getParameter("input001");// 管理员名称
		String setUser = request.getParameter("executor");// 关联的用户类型
		String selectedUserId = request.getParameter("selectedUserId");// 人员id
		request.getParameter("popupSelectDialog004");// 人员名称
		String fromVarId = request.getParameter("formVarUserId");// 流程变量id
		request.getParameter("popupSelectDialog003");// 流程变量名称
		String isRole = request.getParameter("checkBox001");// 是否设置了角色
		String role = request.getParameter("role");// 角色数据值类型 1 为静态值，其他为流程变量
		String roleId = request.getParameter("roleId");// 角色值
		request.getParameter("popupSelectDialog005");// 角色名称
		request.getParameter("popupSelectDialog006");// 流程变量角色名称
		String isDept = request.getParameter("checkBox002");// 是否设置了部门
		String dept = request.getParameter("dept");// 部门数据值类型
		String depId = request.getParameter("depId");// 部门值
		request.getParameter("popupSelectDialog007");//部门名称
		request.getParameter("popupSelectDialog008");//流程变量
		request.getParameter("processdid");
		String index = request.getParameter("index");

		WorkflowPackage model = getModel();
		if (model != null)
		{
			String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
			if (pdid != null && pdid.trim().length() > 0)
			{
				WorkflowProcess process = getCopyProcess(model);
				if (process != null)
				{
					List<ProcessAdminInfo> adminsList = process.getAdministrators();
					if (index != null && index.trim().length() > 0 && !index.equals("null"))
					{
						if (adminsList != null && adminsList.size() > 0)
						{
							ProcessAdminInfo admin = adminsList.get(Integer.valueOf(index));
							if (admin != null)
							{
								// 管理员名称
								if (name != null && name.trim().length() > 0)
								{
									admin.setName(name);
								}
								// 关联的用户类型
								if (setUser != null && setUser.trim().length() > 0)
								{
									admin.setType(AssignTaskType.valueToType(Integer.valueOf(setUser)));
								}
								else
								{
									admin.setType(AssignTaskType.valueToType(1));
								}
								// 按用户类型设置关联用户
								AssignTaskType type=null ;
								if (setUser != null && setUser.length() > 0 )
								{
									type=AssignTaskType.valueToType(Integer.valueOf(setUser));
								}
								else
								{
									type=AssignTaskType.valueToType(1);
								}
								int typeValue=type.getValue();
								if (typeValue == 4)// 静态人员
								{
									admin.setUserType(ValueFromType.STATIC);
									admin.setUserValue(selectedUserId);
								}
								else if (typeValue == 5)// 流程变量
								{
									admin.setUserType(ValueFromType.DYNAMIC);
									admin.setUserValue(fromVarId);
								}
								else if (typeValue == 9)// 角色、部门
								{
									admin.setUserType(ValueFromType.RELATION);// 关联
									// 角色
									if (isRole != null && isRole.trim().length() > 0)
									{
										if (isRole.equals("1"))
										{
											admin.setRoleFlag(true);
											if (role != null && role.trim().length() > 0)
											{
												if ("1".equals(role))// 静态
												{
													admin.setRoleType(ValueFromType.STATIC);
												}
												else
												// 流程变量
												{
													admin.setRoleType(ValueFromType.DYNAMIC);
												}
												admin.setRoleValue(roleId);
											}
										}
										else
										{
											admin.setRoleFlag(false);
										}
									}
									// 部门
									if (isDept != null && isDept.trim().length() > 0)
									{
										if (isDept.equals("1"))
										{
											admin.setDepFlag(true);
											if (dept != null && dept.trim().length() > 0)
											{
												if ("1".equals(dept))// 静态
												{
													admin.setDepType(ValueFromType.STATIC);
												}
												else
												// 流程变量
												{
													admin.setDepType(ValueFromType.DYNAMIC);
												}
												admin.setDepValue(depId);
											}
										}
										else
										{
											admin.setDepFlag(false);
										}

									}
								}
							}
						}
					}
					process.setAdministrators(adminsList);
				}
			}
		}
		return null;
	}

	/**
	 * 删除流程管理员信息
	 */
	public void deleteProcessAdminInfo()
	{
		String result = "{'result':false}";
		String processdid = request.getParameter("processdid");
		String index = request.getParameter("index");

		WorkflowPackage model = getModel();
		if (model != null)
		{
			if (processdid != null && processdid.trim().length() > 0)
			{
				if (index != null && index.trim().length() > 0)
				{
					WorkflowProcess process = getCopyProcess(model);
					if (process != null)
					{
						List<ProcessAdminInfo> adminsList = process.getAdministrators();
						if (adminsList != null && adminsList.size() > 0)
						{
							for (int i = 0; i < adminsList.size(); i++)
							{
								int idx = Integer.valueOf(index);
								if (i == idx)
								{
									adminsList.remove(adminsList.get(i));
									process.setAdministrators(adminsList);
									result = "{'result':true}";
									break;
								}
							}
						}
					}
				}
			}
		}
		try
		{
			response.getWriter().write(result);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	protected WorkflowPackage getWorkflowPackage()
	{
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		if (model == null)
		{
			MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
			model = service.getTemplateService().getPkgTemplate("5a0b5010-03b5-45a8-8b30-33e71290b135");
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL, model);
		}
		return model;
	}

	protected WorkflowPackage getModel()
	{
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL_COPY);
		if (model == null)
		{
			model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		}
		return model;
	}

	protected WorkflowProcess getCopyProcess(WorkflowPackage model)
	{
		String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
		return model.getWorkflowProcess(pdid);
	}

	protected WorkflowProcess getProcessModel()
	{
		WorkflowPackage model = (WorkflowPackage) request.getSession().getAttribute(ActionConstants.FLOW_MODEL);
		if (model == null)
		{
			MFExecutionService service = (MFExecutionService) request.getSession().getAttribute("ExecutionService");
			model = service.getTemplateService().getPkgTemplate("5a0b5010-03b5-45a8-8b30-33e71290b135");
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL, model);
		}
		String pdid = (String) model.getWorkflowProcesses().keySet().iterator().next();
		return model.getWorkflowProcess(pdid);
	}

	/**
	 * 获得流程的扩展属性列表
	 * 
	 * @return
	 */
	public String getProcessPropertyList()
	{
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (process != null)
		{
			ExAttributesEle extendProperty = process.getExAttributesEle();
			if (extendProperty != null)
			{
				// 扩展属性A
				String propertyAName = extendProperty.getExAttrAName();
				String defaultAValue = extendProperty.getExAttrADefaultValue();
				String propertyADynamicValue = extendProperty.getExAttrAMapping();
				str.append("{\"expandProperty\":\"扩展属性A\",\"propertyName\":\""
						+ toJsonText(propertyAName == null ? "" : propertyAName) + "\",");
				if (propertyADynamicValue != null && propertyADynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyADynamicValue == null ? "" : propertyADynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultAValue == null ? "" : defaultAValue) + "\"},");
				}
				// 扩展属性B
				String propertyBName = extendProperty.getExAttrBName();
				String defaultBValue = extendProperty.getExAttrBDefaultValue();
				String propertyBDynamicValue = extendProperty.getExAttrBMapping();
				str.append("{\"expandProperty\":\"扩展属性B\",\"propertyName\":\""
						+ toJsonText(propertyBName == null ? "" : propertyBName) + "\",");
				if (propertyBDynamicValue != null && propertyBDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyBDynamicValue == null ? "" : propertyBDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultBValue == null ? "" : defaultBValue) + "\"},");
				}
				// 扩展属性C
				String propertyCName = extendProperty.getExAttrCName();
				String defaultCValue = extendProperty.getExAttrCDefaultValue();
				String propertyCDynamicValue = extendProperty.getExAttrCMapping();
				str.append("{\"expandProperty\":\"扩展属性C\",\"propertyName\":\""
						+ toJsonText(propertyCName == null ? "" : propertyCName) + "\",");
				if (propertyCDynamicValue != null && propertyCDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyCDynamicValue == null ? "" : propertyCDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultCValue == null ? "" : defaultCValue) + "\"},");
				}
				// 扩展属性D
				String propertyDName = extendProperty.getExAttrDName();
				String defaultDValue = extendProperty.getExAttrDDefaultValue();
				String propertyDDynamicValue = extendProperty.getExAttrDMapping();
				str.append("{\"expandProperty\":\"扩展属性D\",\"propertyName\":\""
						+ toJsonText(propertyDName == null ? "" : propertyDName) + "\",");
				if (propertyDDynamicValue != null && propertyDDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyDDynamicValue == null ? "" : propertyDDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultDValue == null ? "" : defaultDValue) + "\"},");
				}
				// 扩展属性E
				String propertyEName = extendProperty.getExAttrEName();
				String defaultEValue = extendProperty.getExAttrEDefaultValue();
				String propertyEDynamicValue = extendProperty.getExAttrEMapping();
				str.append("{\"expandProperty\":\"扩展属性E\",\"propertyName\":\""
						+ toJsonText(propertyEName == null ? "" : propertyEName) + "\",");
				if (propertyEDynamicValue != null && propertyEDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyEDynamicValue == null ? "" : propertyEDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultEValue == null ? "" : defaultEValue) + "\"},");
				}
				// 扩展属性F
				String propertyFName = extendProperty.getExAttrFName();
				String defaultFValue = extendProperty.getExAttrFDefaultValue();
				String propertyFDynamicValue = extendProperty.getExAttrFMapping();
				str.append("{\"expandProperty\":\"扩展属性F\",\"propertyName\":\""
						+ toJsonText(propertyFName == null ? "" : propertyFName) + "\",");
				if (propertyFDynamicValue != null && propertyFDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyFDynamicValue == null ? "" : propertyFDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultFValue == null ? "" : defaultFValue) + "\"},");
				}
				// 扩展属性G
				String propertyGName = extendProperty.getExAttrGName();
				String defaultGValue = extendProperty.getExAttrGDefaultValue();
				String propertyGDynamicValue = extendProperty.getExAttrGMapping();
				str.append("{\"expandProperty\":\"扩展属性G\",\"propertyName\":\""
						+ toJsonText(propertyGName == null ? "" : propertyGName) + "\",");
				if (propertyGDynamicValue != null && propertyGDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyGDynamicValue == null ? "" : propertyGDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultGValue == null ? "" : defaultGValue) + "\"},");
				}
				// 扩展属性H
				String propertyHName = extendProperty.getExAttrHName();
				String defaultHValue = extendProperty.getExAttrHDefaultValue();
				String propertyHDynamicValue = extendProperty.getExAttrHMapping();
				str.append("{\"expandProperty\":\"扩展属性H\",\"propertyName\":\""
						+ toJsonText(propertyHName == null ? "" : propertyHName) + "\",");
				if (propertyHDynamicValue != null && propertyHDynamicValue.trim().length() > 0)
				{
					str.append("\"propertyType\":\"流程变量\",");
					str.append("\"propertyValue\":\""
							+ toJsonText(propertyHDynamicValue == null ? "" : propertyHDynamicValue) + "\"},");
				}
				else
				{
					str.append("\"propertyType\":\"静态\",");
					str.append("\"propertyValue\":\"" + toJsonText(defaultHValue == null ? "" : defaultHValue) + "\"}");
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存扩展属性
	 * 
	 * @return
	 */
	public String saveExpandProperty()
	{
		String data = request.getParameter("data");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null && data != null && data.trim().length() > 0)
		{
			JSONArray jsonArr = JSONArray.fromObject(data);
			ExAttributesEle newExtendPro = new ExAttributesEle();
			if (jsonArr != null && jsonArr.size() > 0)
			{
				for (int i = 0; i < jsonArr.size(); i++)
				{
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					String expandProperty = jsonObj.getString("expandProperty");
					if (expandProperty.equals("exttributeA"))
					{
						newExtendPro.setExAttrAName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrADefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrAMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrADefaultValue("");
							newExtendPro.setExAttrAMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeB"))
					{
						newExtendPro.setExAttrBName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrBDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrBMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrBDefaultValue("");
							newExtendPro.setExAttrBMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeC"))
					{
						newExtendPro.setExAttrCName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrCDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrCMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrCDefaultValue("");
							newExtendPro.setExAttrCMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeD"))
					{
						newExtendPro.setExAttrDName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrDDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrDMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrDDefaultValue("");
							newExtendPro.setExAttrDMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeE"))
					{
						newExtendPro.setExAttrEName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrEDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrEMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrEDefaultValue("");
							newExtendPro.setExAttrEMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeF"))
					{
						newExtendPro.setExAttrFName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrFDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrFMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrFDefaultValue("");
							newExtendPro.setExAttrFMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeG"))
					{
						newExtendPro.setExAttrGName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrGDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrGMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrGDefaultValue("");
							newExtendPro.setExAttrGMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
					if (expandProperty.equals("exttributeH"))
					{
						newExtendPro.setExAttrHName(jsonObj.getString("propertyName") == null ? "" : jsonObj
								.getString("propertyName"));
						if (jsonObj.getString("propertyType").equals("2"))
						{
							newExtendPro.setExAttrHDefaultValue(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
							newExtendPro.setExAttrHMapping("");
						}
						else if (jsonObj.getString("propertyType").equals("1"))
						{
							newExtendPro.setExAttrHDefaultValue("");
							newExtendPro.setExAttrHMapping(jsonObj.getString("propertyValue") == null ? ""
									: jsonObj.getString("propertyValue"));
						}
					}
				}
				process.setExAttributesEle(newExtendPro);
				return null;
			}
		}
		return null;
	}

	/**
	 * 获得流程高级属性
	 * 
	 * @return
	 */
	public String getAdvancePropertyInfo()
	{
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			request.setAttribute("process", process);
		}
		return "advProperty";
	}

	public String updateAdvancePropertyInfo()
	{
		String isContainStart = request.getParameter("checkBoxGroup001_0");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			process.setIncludeStartNode(false);
			if (isContainStart != null && isContainStart.trim().length() > 0)
			{
				process.setIncludeStartNode(true);
			}
		}
		return null;
	}

	/**
	 * 获得流程时限配置
	 * 
	 * @return
	 */
	public String getCurProcessDuration()
	{
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			request.setAttribute("process", process);
		}
		return "lcsx";
	}

	/**
	 * 保存流程时限配置
	 * 
	 * @return
	 */
	public String saveProcessDuration()
	{
		request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");

		String timeUnit = request.getParameter("comboBox301");
		String date = request.getParameter("time");
		String isSetCalendar = request.getParameter("date_checkBox301");
		String isSetTimeValue = request.getParameter("date_checkBox302");
		String calendarValue = request.getParameter("popupSelectDialog301");

		String value = request.getParameter("value");
		String staticValue = request.getParameter("input301");
		String variableValue = request.getParameter("popupSelectDialog303");
		String formVariableValue = request.getParameter("popupSelectDialog302");
		request.getParameter("checkBox303");
		String timeout = request.getParameter("comboBox302");

		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			DeadLineInfo deadLine = new DeadLineInfo();
			if (timeUnit != null && timeUnit.trim().length() > 0)
			{
				deadLine.setUnitType(DurationUnitType.valueToType(Integer.valueOf(timeUnit)));
			}
			if (date != null && date.trim().length() > 0)
			{
				deadLine.setDeadLineType(DeadLineType.valueToType(Integer.valueOf(date)));
			}
			if (date != null)
			{
				date.trim().length();
			}
			if (isSetCalendar != null && isSetCalendar.trim().length() > 0)
			{
				deadLine.setIsSetCalendar(false);
				if (isSetCalendar.equals("1"))
				{
					deadLine.setIsSetCalendar(true);
					if (calendarValue != null && calendarValue.trim().length() > 0)
					{
						deadLine.setCalendarId(calendarValue);
					}
				}
			}
			if (isSetTimeValue != null && isSetTimeValue.trim().length() > 0)
			{
				deadLine.setIsSetDeadLine(false);
				if (isSetTimeValue.equals("1"))
				{
					deadLine.setIsSetDeadLine(true);
					if (value != null && value.trim().length() > 0)
					{
						deadLine.setValueType(DurationValueType.valueToType(Integer.valueOf(value)));
						if (value.equals("1"))
						{
							if (staticValue != null && staticValue.trim().length() > 0)
							{
								deadLine.setDurationValue(staticValue);
							}
						}
						else if (value.equals("2"))
						{
							if (variableValue != null && variableValue.trim().length() > 0)
							{
								deadLine.setDurationValue(variableValue);
							}
						}

					}
				}
			}
			if (formVariableValue != null && formVariableValue.trim().length() > 0)
			{
				deadLine.setVariableId(formVariableValue);
			}
			if (timeout != null && timeout.trim().length() > 0)
			{
				deadLine.setTimeoutPolicy(TimeOutPolicy.valueToType(Integer.valueOf(timeout)));
			}
			process.setDeadLineInfo(deadLine);
		}
		return null;
	}

	/**
	 * 根据trees type获得事件类型
	 * @param type
	 * @return
	 */
	private String getEventType(String type)
	{
		String eventType = "CREATED";
		if (type != null && type.trim().length() > 0)
		{
			if ("cjs".equals(type))
			{
				eventType = "CREATED";
			}
			else if ("wcs".equals(type))
			{
				eventType = "COMPLETED";
			}
			else if ("zts".equals(type))
			{
				eventType = "SUSPENDED";
			}
			else if ("hfs".equals(type))
			{
				eventType = "RESUMED";
			}
			else if ("zzs".equals(type))
			{
				eventType = "TERMINATED";
			}
			else if ("chs".equals(type))
			{
				eventType = "WITHDRAWED";
			}
			else if ("gqs".equals(type))
			{
				eventType = "EXPIRED";
			}
			else if ("cbs".equals(type))
			{
				eventType = "URGENCY";
			}
			else if ("hts".equals(type))
			{
				eventType = "GOBACKED";
			}
			else if ("drwcs".equals(type))
			{
				eventType = "SINGLECOMPLETED";
			}
			else if ("yhdys".equals(type))
			{
				eventType = "USERDEFINED";
			}
		}
		return eventType;
	}

	/**
	 * 流程提醒增加一个流程提醒事件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String addNewRemindEvent()
	{
		String parentNodeId = request.getParameter("parentNodeId");
		String namesuffix = request.getParameter("i");
		String did = System.currentTimeMillis() + "";
		String eventTitle = "";
		if ("cjs".equals(parentNodeId))
		{
			eventTitle = "created" + namesuffix;
		}
		else if ("wcs".equals(parentNodeId))
		{
			eventTitle = "completed" + namesuffix;
		}
		else if ("zts".equals(parentNodeId))
		{
			eventTitle = "suspended" + namesuffix;
		}
		else if ("hfs".equals(parentNodeId))
		{
			eventTitle = "resumed" + namesuffix;
		}
		else if ("zzs".equals(parentNodeId))
		{
			eventTitle = "terminated" + namesuffix;
		}
		else if ("chs".equals(parentNodeId))
		{
			eventTitle = "withdrawed" + namesuffix;
		}
		else if ("gqs".equals(parentNodeId))
		{
			eventTitle = "expired" + namesuffix;
		}
		else if ("cbs".equals(parentNodeId))
		{
			eventTitle = "urgency" + namesuffix;
		}
		else if ("hts".equals(parentNodeId))
		{
			eventTitle = "gobacked" + namesuffix;
		}
		else if ("drwcs".equals(parentNodeId))
		{
			eventTitle = "singlecompleted" + namesuffix;
		}
		else if ("yhdys".equals(parentNodeId))
		{
			eventTitle = "userdefined" + namesuffix;
		}
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			NotifyInfo newRemindEvent = new NotifyInfo(did, eventTitle);

			String eventType = getEventType(parentNodeId);
			// 设置事件类型
			newRemindEvent.setEventType(EventType.stringToType(eventType));
			// 设置接收者类型
			newRemindEvent.setReceipientType(ReceipientType.PROCESSSTARTER);

			List<NotifyInfo> remindEvents = process.getNotifyInfos();
			remindEvents.add(newRemindEvent);
			String str = "{'id':'" + did + "','name':'" + toJsonText(eventTitle) + "'}";

			try
			{
				response.getWriter().write(str);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据当前树的类型呈现添加的相应的事件项
	 * @return
	 */
	public String getProcessRemindById()
	{
		String entityId = request.getParameter("entityId");
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			if (entityId != null && entityId.trim().length() > 0)
			{
				String type = getEventType(entityId);
				List<NotifyInfo> actReminds = process.getNotifysByEventType(EventType.stringToType(type));
				if (actReminds != null && actReminds.size() > 0)
				{
					for (NotifyInfo notify : actReminds)
					{
						String name = notify.getName();
						String id = notify.getId();
						str.append("{\"name\":\"" + toJsonText(name) + "\",");
						str.append("\"id\":\"" + toJsonText(id) + "\"}");
						if (!(notify.equals(actReminds.get(actReminds.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}

		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 删除提醒事件项
	 * @return
	 */
	public String deleteRemindEventById()
	{
		String remindEventId = request.getParameter("remindEventId");
		boolean flag = false;
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			List<NotifyInfo> remindEvents = process.getNotifyInfos();
			if (remindEvents != null && remindEvents.size() > 0)
			{

				for (NotifyInfo remindEvent : remindEvents)
				{
					String eventId = remindEvent.getId();
					if (remindEventId != null && remindEventId.trim().length() > 0 && eventId.equals(remindEventId))
					{
						flag = remindEvents.remove(remindEvent);
						if (flag)
						{
							break;
						}
					}
				}
			}
		}
		try
		{
			response.getWriter().write("{'result':" + flag + "}");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据提醒事件序号搜索当前提醒事件的详细信息
	 * @return
	 */
	public String getProcessRemindInfoById()
	{
		String index = request.getParameter("index");
		request.getParameter("entityId");
		request.getParameter("flag");
		String parentNodeId = request.getParameter("parentNodeId");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			String eventType = getEventType(parentNodeId);
			List<NotifyInfo> remindEvents = process.getNotifysByEventType(EventType.stringToType(eventType));
			NotifyInfo remindEvent = remindEvents.get(Integer.valueOf(index));
			if (remindEvent != null)
			{
				request.setAttribute("notifyInfo", remindEvent);
				if (remindEvent.getPreCondition() != null)
				{
					request.setAttribute("condition",
							ConvertDisplayStr.displayStr(convertCondition2Name(remindEvent.getPreCondition())));
				}
				if (ReceipientType.TASKEXECUTOR.equals(remindEvent.getReceipientType()))
				{
					String actId = remindEvent.getActId();
					if (actId != null && actId.trim().length() > 0)
					{
						Activity selectedAct = process.getActivity(actId);
						if (selectedAct != null)
						{
							request.setAttribute("selectedAct", selectedAct.getName() + "(" + actId + ")");
						}
					}
				}
			}
		}
		return "remindProperty";
	}

	/**
	 * 根据提醒项的id保存相应的属性数据
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String saveRemindEventDetailProperty()
	{
		String entityId = request.getParameter("entityId");
		String name = request.getParameter("input001");
		String actValue = request.getParameter("selectedUserId");
		String receipType = request.getParameter("comboBox001");
		String condition = request.getParameter("popupSelectDialog001");
		request.getParameter("express");
		String email = request.getParameter("checkBoxGroup001_0");
		String message = request.getParameter("checkBoxGroup001_1");
		String imidMessage = request.getParameter("checkBoxGroup001_2");
		String sysMessage = request.getParameter("checkBoxGroup001_3");
		String subject = request.getParameter("popupSelectDialog1");
		String content = request.getParameter("inputTextArea002");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			List<NotifyInfo> notifyInfos = process.getNotifyInfos();
			if (notifyInfos != null && notifyInfos.size() > 0)
			{
				if (entityId != null && entityId.trim().length() > 0)
				{
					for (NotifyInfo notify : notifyInfos)
					{
						String id = notify.getId();
						if (id.equals(entityId))
						{
							notify.setId(entityId);
							notify.setName(name);
							if (receipType != null && receipType.trim().length() > 0)
							{
								notify
										.setReceipientType(ReceipientType.valueToType(Integer.valueOf(receipType)));
								if ("5".equals(receipType))
								{
									notify.setActId(actValue);
								}
							}
							if (condition != null && condition.trim().length() > 0)
							{
								Condition cond = new BasicCondition();
								cond.setValue(condition.replaceAll("----#&#----", "\""));
								cond.setType(ConditionType.EXPRESSION);
								notify.setPreCondition(cond.getValue());
								notify.setPreConditionType(cond.getType());
							}
							if (subject != null && subject.trim().length() > 0)
							{
								notify.setSubject(subject);
							}
							if (content != null && content.trim().length() > 0)
							{
								notify.setContent(content);
							}
							notify.setIsEmailNotification(false);
							if (email != null && email.trim().length() > 0 && email.equals("1"))
							{
								boolean isEmailNotification = true;
								notify.setIsEmailNotification(isEmailNotification);
							}
							notify.setIsSMSNotification(false);
							if (message != null && message.trim().length() > 0 && message.equals("2"))
							{
								boolean isSMSNotification = true;
								notify.setIsSMSNotification(isSMSNotification);
							}
							notify.setIsRTXNotification(false);
							if (imidMessage != null && imidMessage.trim().length() > 0 && imidMessage.equals("3"))
							{
								boolean isRTXNotification = true;
								notify.setIsRTXNotification(isRTXNotification);
							}
							notify.setIsMessageNotification(false);
							if (sysMessage != null && sysMessage.trim().length() > 0 && sysMessage.equals("4"))
							{
								boolean isMessageNotification = true;
								notify.setIsMessageNotification(isMessageNotification);
							}
						}
					}
				}
			}
			process.setNotifyInfos(notifyInfos);
		}
		return null;
	}

	/**
	 * 获得当前提醒事件自定义时限页面
	 * @return
	 */
	public String getRemindUserDefinedPage()
	{
		String entityId = request.getParameter("entityId");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			List<NotifyInfo> remindEvents = process.getNotifyInfos();
			if (entityId != null && entityId.trim().length() > 0)
			{
				if (remindEvents != null && remindEvents.size() > 0)
				{
					for (NotifyInfo remindEvent : remindEvents)
					{
						String id = remindEvent.getId();
						if (id.equals(entityId))
						{
							request.setAttribute("assistEvent", remindEvent);
						}
					}
					return "userDefinedTime";
				}
			}
		}
		return "userDefinedTime";
	}

	/**
	 * 获得当前辅助事件自定义时限页面
	 * @return
	 */
	public String getAssistUserDefinedPage()
	{
		String entityId = request.getParameter("entityId");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			if (process != null)
			{
				List<EscalationAction> assistEvents = process.getEscalationActions();
				if (entityId != null && entityId.trim().length() > 0)
				{
					if (assistEvents != null && assistEvents.size() > 0)
					{
						for (EscalationAction assistEvent : assistEvents)
						{
							String id = assistEvent.getId();
							if (id.equals(entityId))
							{
								request.setAttribute("assistEvent", assistEvent);
							}
						}
						return "userDefinedTime";
					}
				}
			}
		}
		return "userDefinedTime";
	}

	/**
	 * 统一设置事件的时限属性
	 * @param id
	 * @param entityId
	 * @param deadLineType
	 * @param isSetCalendar
	 * @param calendarId
	 * @param isSetDeadLine
	 * @param durationValue
	 * @param deadLineValue
	 * @param variableId
	 * @return
	 */
	private DeadLineInfo setUserDefinedInfo(String id, String entityId, String deadLineType, String isSetCalendar,
			String calendarId, String isSetDeadLine, String durationValue, String deadLineValue, String variableId)
	{
		DeadLineInfo deadLine = new DeadLineInfo();
		if (deadLineType != null && deadLineType.trim().length() > 0)
		{
			deadLine.setDeadLineType(DeadLineType.valueToType(Integer.valueOf(deadLineType)));
			if (DeadLineType.TIMEPOINT.equals(DeadLineType.valueToType(Integer.valueOf(deadLineType))))
			{
				deadLine.setVariableId(variableId);
			}
		}
		deadLine.setIsSetCalendar(false);
		if (isSetCalendar != null && isSetCalendar.trim().length() > 0)
		{
			if (isSetCalendar.equals("1"))
			{
				deadLine.setIsSetCalendar(true);
			}
		}
		if (calendarId != null && calendarId.trim().length() > 0)
		{
			deadLine.setCalendarId(calendarId);
		}
		deadLine.setIsSetDeadLine(false);
		if (isSetDeadLine != null && isSetDeadLine.trim().length() > 0)
		{
			if (isSetDeadLine.equals("1"))
			{
				deadLine.setIsSetDeadLine(true);
			}
		}
		if (durationValue != null && durationValue.trim().length() > 0)
		{
			deadLine.setValueType(DurationValueType.valueToType(Integer.valueOf(durationValue)));
			if (durationValue.equals("1"))
			{
				deadLine.setDurationValue(deadLineValue);
			}
			else if (durationValue.equals("2"))
			{
				deadLine.setDurationValue(deadLineValue);
			}
		}
		return deadLine;
	}

	/**
	 * 保存辅助事件或流程提醒的自定义时限
	 * @return
	 */
	public String saveAssistEventUserDefinedProperty()
	{
		String isAssist = request.getParameter("isAssist");
		String entityId = request.getParameter("entityId");
		String deadLineType = request.getParameter("deadLineType");

		String isSetCalendar = request.getParameter("isSetCalendar");
		String calendarId = request.getParameter("calendarId");
		String isSetDeadLine = request.getParameter("isSetDeadLine");
		String durationValue = request.getParameter("durationValue");
		String deadLineValue = request.getParameter("deadLineValue");
		String variableId = request.getParameter("variableId");
		request.getParameter("processdid");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);

		if (process != null)
		{
			if (isAssist != null && isAssist.trim().length() > 0 && "isAssist".equals(isAssist))// 辅助事件
			{
				List<EscalationAction> assistEvents = process.getEscalationActions();
				if (assistEvents != null && assistEvents.size() > 0)
				{
					for (int i = 0; i < assistEvents.size(); i++)
					{
						EscalationAction assistEvent = assistEvents.get(i);
						String id = assistEvent.getId();
						if (id.equals(entityId))
						{

							DeadLineInfo deadLine = setUserDefinedInfo(id, entityId, deadLineType, isSetCalendar,
									calendarId, isSetDeadLine, durationValue, deadLineValue, variableId);

							assistEvent.setDeadLineInfo(deadLine);
							break;
						}
					}
				}
			}
			else
			// 流程提醒
			{
				List<NotifyInfo> actReminds = process.getNotifyInfos();
				if (actReminds != null && actReminds.size() > 0)
				{
					for (NotifyInfo actRemind : actReminds)
					{
						String id = actRemind.getId();
						if (id.equals(entityId))
						{

							DeadLineInfo deadLine = setUserDefinedInfo(id, entityId, deadLineType, isSetCalendar,
									calendarId, isSetDeadLine, durationValue, deadLineValue, variableId);
							actRemind.setDeadLineInfo(deadLine);
							break;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 根据事件ID格式化出当前对应的所有子节点
	 * @return
	 */
	public String getAssistEventsById()
	{
		String entityId = request.getParameter("entityId");
		StringBuffer str = new StringBuffer();
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (entityId != null && entityId.trim().length() > 0)
		{
			WorkflowPackage model = getModel();
			WorkflowProcess process = getCopyProcess(model);
			if (process != null)
			{
				String eventType = getEventType(entityId);
				List<EscalationAction> assistEvents = process.getActionsByEventType(EventType
						.stringToType(eventType));
				if (assistEvents != null && assistEvents.size() > 0)
				{
					for (EscalationAction assistEvent : assistEvents)
					{
						String name = assistEvent.getName();
						String id = assistEvent.getId();
						String actionId = assistEvent.getActionId();
						Condition preCondition = assistEvent.getPreCondition();

						String preCondValue = "";
						ConditionType conditionType = null;
						if (preCondition != null)
						{
							conditionType = preCondition.getType();
							preCondValue = preCondition.getValue();
						}
						TransactionType transaction = assistEvent.getTransactionType();
						int transactionValue = transaction.getValue();

						str.append("{\"name\":\"" + toJsonText(name) + "\",");
						str.append("\"id\":\"" + toJsonText(id) + "\",");
						str.append("\"actionId\":\"" + toJsonText(actionId) + "\",");
						str.append("\"preCondition\":\"" + toJsonText(preCondValue) + "\",");
						str.append("\"transaction\":\"" + transactionValue + "\"}");
						if (!(assistEvent.equals(assistEvents.get(assistEvents.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据事件类型和序号取得详细信息
	 * @return
	 */
	public String getAssistEventDetailInfoById()
	{
		request.getParameter("activityId");
		String index = request.getParameter("index");
		request.getParameter("entityId");
		String parentNodeId = request.getParameter("parentNodeId");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			String eventType = getEventType(parentNodeId);
			List<EscalationAction> assistEvents = process.getActionsByEventType(EventType.stringToType(eventType));
			EscalationAction assistEvent = assistEvents.get(Integer.valueOf(index));
			if (assistEvent != null)
			{
				request.setAttribute("assistEvent", assistEvent);
				if (assistEvent.getPreCondition() != null)
				{
					request.setAttribute(
							"condition",
							ConvertDisplayStr.displayStr(convertCondition2Name(assistEvent.getPreCondition().getValue())));
				}
				String componentId = assistEvent.getActionId();
				if (model != null)
				{
					List<Application> list = model.getApplications();
					if (list != null && list.size() > 0)
					{
						for (Application app : list)
						{
							if (app.getId().equals(componentId))
							{
								request.setAttribute("componentName", app.getName());
							}
						}
					}
				}
			}
		}
		return "assistDetail";
	}

	/**
	 * 删除辅助事件
	 * @return
	 */
	public String deleteAssistEventById()
	{
		String assistEventId = request.getParameter("assistEventId");
		request.getParameter("processdid");
		boolean flag = false;
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			List<EscalationAction> assistEvents = process.getEscalationActions();
			if (assistEvents != null && assistEvents.size() > 0)
			{

				for (EscalationAction assistEvent : assistEvents)
				{
					String eventId = assistEvent.getId();
					if (assistEventId != null && assistEventId.trim().length() > 0 && eventId.equals(assistEventId))
					{
						flag = assistEvents.remove(assistEvent);
						if (flag)
						{
							break;
						}
					}
				}
			}
		}
		try
		{
			response.getWriter().write("{'result':" + flag + "}");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 为当前辅助事件增加一个辅助事件项
	 * @return
	 */
	public String addNewAssistEvent()
	{
		request.getParameter("processdid");
		String parentNodeId = request.getParameter("parentNodeId");
		String namesuffix = request.getParameter("i");
		String did = System.currentTimeMillis() + "";
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			EscalationAction newAssistEvent = new EscalationAction(did, "辅助事件" + namesuffix);

			String eventType = getEventType(parentNodeId);
			newAssistEvent.setEventType(EventType.stringToType(eventType));
			List<EscalationAction> assistEvents = process.getEscalationActions();
			assistEvents.add(newAssistEvent);
			process.setEscalationActions(assistEvents);
			String str = "{'id':'" + did + "','name':'" + toJsonText("辅助事件" + namesuffix) + "'}";

			try
			{
				response.getWriter().write(str);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 保存当前辅助事件的详细项
	 * @return
	 */
	public String saveAssistEventDetailProperty()
	{
		String name = request.getParameter("name");
		request.getParameter("component");
		String componentId = request.getParameter("componentId");
		String condition = request.getParameter("condition");
		request.getParameter("express");
		String txType = request.getParameter("txType");
		String entityId = request.getParameter("entityId");
		request.getParameter("activityId");
		request.getParameter("type");
		request.getParameter("processdid");
		request.getParameter("containerId");
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);

		if (process != null)
		{
			List<EscalationAction> assistEvents = process.getEscalationActions();
			if (assistEvents != null && assistEvents.size() > 0)
			{
				if (entityId != null && entityId.trim().length() > 0)
				{
					for (EscalationAction assistEvent : assistEvents)
					{
						String id = assistEvent.getId();
						if (id.equals(entityId))
						{
							assistEvent.setName(name);
							assistEvent.setId(entityId);
							assistEvent.setActionId(componentId);
							if (txType != null && txType.trim().length() > 0)
							{
								assistEvent.setTransactionType(TransactionType.valueToType(Integer.valueOf(txType)));
							}
							if (condition != null && condition.trim().length() > 0)
							{
								Condition cond = new BasicCondition();
								cond.setValue(condition.replaceAll("----#&#----", "\""));
								cond.setType(ConditionType.EXPRESSION);
								assistEvent.setPreCondition(cond);
							}
							assistEvent.setId(entityId);
						}
					}
				}
			}
			process.setEscalationActions(assistEvents);
		}
		return null;
	}

	/**
	 * 获得流程输入声明及输出声明
	 * @return
	 */
	public String getCurDeclarations()
	{
		WorkflowPackage model = getModel();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			String structId = process.getInputStructDID();
			TypeDeclaration inContainers = model.getTypeDeclaration(structId);
			TypeDeclaration outContainers = model.getTypeDeclaration(process.getOutputStructDID());
			request.setAttribute("inContainers", inContainers);
			request.setAttribute("outContainers", outContainers);
		}
		return "curDeclarations";
	}

	/**
	 * 获得所有流程的数据类型(包含输入与输出参数)
	 * @return
	 */
	public String getTypeDeclarations()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);

		List<TypeDeclaration> list = model.getTypeDeclarations();
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (list != null && list.size() > 0)
		{
			for (TypeDeclaration declaration : list)
			{
				declaration.getType();
				String id = declaration.getId();
				String name = declaration.getName();
				str.append("{\"id\":\"" + toJsonText(id) + "\",");
				str.append("\"name\":\"" + toJsonText(name) + "\"}");
				if (!(declaration.equals(list.get(list.size() - 1))))
				{
					str.append(",");
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存输入输出参数对象
	 * @return
	 */
	public String saveTypeDeclarations()
	{
		request.getParameter("outParam");
		String outParamId = request.getParameter("outParamId");
		String inputParamId = request.getParameter("inputParamId");
		request.getParameter("inputParam");

		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		process.setOutputStructDID(outParamId);
		if (process != null)
		{
			process.setInputStructDID(inputParamId);
			process.setOutputStructDID(outParamId);
		}
		return null;
	}

	/**
	 * 保存输入参数
	 * @return
	 */
	public String saveInputTypeDeclarations()
	{
		String inputParam = request.getParameter("inputParam");
		String inputParamId = request.getParameter("inputParamId");
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		process.setInputStructDID(inputParamId);
		if (process != null)
		{
			model.setInContainer(inputParamId, inputParam);
		}
		return null;
	}

	/**
	 * 获得输入参数列表
	 * @return
	 */
	public String getInputParameter()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (process != null)
		{
			List<ActualParameter> list = process.getInputActualParamers();
			String inputStructId = process.getInputStructDID();
			TypeDeclaration t = model.getTypeDeclaration(inputStructId);
			SchemaType type = t == null ? null : t.getType();
			if (type != null)
			{
				List<SchemaElement> elist = type.getSchemaElements();
				if (elist != null && elist.size() > 0)
				{
					for (SchemaElement e : elist)
					{
						String name = e.getName();

						String ysValue = "";
						int ysType = 2;
						str.append("{\"structId\":\"" + toJsonText(name) + "\",");
						if (list != null && list.size() > 0)
						{
							for (ActualParameter parameter : list)
							{
								String defaultValue = parameter.getDefaultValue();
								String value = parameter.getValue();
								String structId = parameter.getStructId();

								if (name.equals(structId))
								{
									if (defaultValue == null || defaultValue.trim().length() == 0)// 流程变量
									{
										DataField d = process.getDataField(value);
										if (d != null)
										{
											ysValue = d.getName();
										}
										ysType = 1;
									}
									else
									// 静态值
									{
										ysValue = defaultValue;
										ysType = 2;
									}
								}
							}
						}
						str.append("\"type\":\"" + ysType + "\",");
						if (ysType == 1)
						{
							str.append("\"typeName\":\"流程变量\",");
						}
						else if (ysType == 2)
						{
							str.append("\"typeName\":\"静态值\",");
						}
						str.append("\"value\":\"" + toJsonText(ysValue) + "\"}");

						if (!(e.equals(elist.get(elist.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 将输入参数或输出参数属性重新映射
	 * @return
	 */
	public String saveParamMap()
	{
		String type = request.getParameter("type");// 1 为输入，2为输出
		String ysType = request.getParameter("ysType");
		String ysValue = request.getParameter("ysValue");
		String structId = request.getParameter("structId");
		String newValue = request.getParameter("newValue");
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		if (process != null)
		{
			List<ActualParameter> list = process.getInputActualParamers();
			List<ActualParameter> list2 = process.getOutputActualParamers();
			if (list == null)
				list = new ArrayList<ActualParameter>();
			if (list2 == null)
				list2 = new ArrayList<ActualParameter>();
			if ("1".equals(type))// 输入参数
			{
				if ("1".equals(ysType))// 流程变量
				{
					if (list == null || list.size() == 0)
					{
						ActualParameter newParam = new ActualParameter(structId, newValue, ActualParameterType.IN);
						newParam.setDefaultValue("");
						list.add(newParam);
					}
					else
					{
						for (ActualParameter actualParam : list)
						{
							if (actualParam.getStructId().equals(structId))
							{
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter newParam = new ActualParameter(structId, newValue, ActualParameterType.IN);
						newParam.setDefaultValue("");
						list.add(newParam);
					}
				}
				if ("2".equals(ysType))// 静态值
				{
					if (list == null || list.size() == 0)
					{
						ActualParameter newParam = new ActualParameter(structId, "", ActualParameterType.IN);
						newParam.setDefaultValue(ysValue);
						list.add(newParam);
					}
					else
					{
						for (ActualParameter actualParam : list)
						{
							if (actualParam.getStructId().equals(structId))
							{
								list.remove(actualParam);
								break;
							}
						}
						ActualParameter newParam = new ActualParameter(structId, "", ActualParameterType.IN);
						newParam.setDefaultValue(ysValue);
						list.add(newParam);
					}
				}
			}
			else if ("2".equals(type))// 输出参数
			{
				if ("1".equals(ysType))// 流程变量
				{
					if (list2 == null || list2.size() == 0)
					{
						ActualParameter newParam = new ActualParameter(structId, newValue, ActualParameterType.OUT);
						newParam.setDefaultValue("");
						list2.add(newParam);
					}
					else
					{
						for (ActualParameter actualParam : list2)
						{
							if (actualParam.getStructId().equals(structId))
							{
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter newParam = new ActualParameter(structId, newValue, ActualParameterType.OUT);
						newParam.setDefaultValue("");
						list2.add(newParam);
					}
				}
				if ("2".equals(ysType))// 静态值
				{
					if (list2 == null || list2.size() == 0)
					{
						ActualParameter newParam = new ActualParameter(structId, "", ActualParameterType.OUT);
						newParam.setDefaultValue(ysValue);
						list2.add(newParam);
					}
					else
					{
						for (ActualParameter actualParam : list2)
						{
							if (actualParam.getStructId().equals(structId))
							{
								list2.remove(actualParam);
								break;
							}
						}
						ActualParameter newParam = new ActualParameter(structId, "", ActualParameterType.OUT);
						newParam.setDefaultValue(ysValue);
						list2.add(newParam);
					}
				}
			}
			if ("1".equals(type))// 输入参数
			{
				process.setInputActualParamers((ArrayList) list);
			}
			if ("2".equals(type))// 输出参数
			{
				process.setOutputActualParamers((ArrayList) list2);
			}
		}
		return null;
	}

	/**
	 * 获得当前structid对应的映射值
	 * @return
	 * @throws Exception
	 */
	public String getValueByStructId() throws Exception
	{
		String structId = request.getParameter("structId");
		String type = request.getParameter("type");// 1输入，2输出
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		List<ActualParameter> list = null;
		if ("1".equals(type))
		{
			list = process.getInputActualParamers();
		}
		else if ("2".equals(type))
		{
			list = process.getOutputActualParamers();
		}
		if (list != null && list.size() > 0)
		{
			for (ActualParameter parameter : list)
			{
				parameter.getDefaultValue();
				String value = parameter.getValue();
				String structId2 = parameter.getStructId();

				if (structId2.equals(structId))
				{
					response.getWriter().write("{'ysOldValue':'" + toJsonText(value) + "'}");
				}
			}
		}
		return null;
	}

	/**
	 * 获得流程输出参数
	 * @return
	 */
	public String getOutputParameter()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		WorkflowProcess process = getCopyProcess(model);
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (process != null)
		{
			List<ActualParameter> list = process.getOutputActualParamers();
			String outputStructId = process.getOutputStructDID();
			TypeDeclaration t = model.getTypeDeclaration(outputStructId);
			SchemaType type = t.getType();
			if (type != null)
			{
				List<SchemaElement> elist = type.getSchemaElements();
				if (elist != null && elist.size() > 0)
				{
					for (SchemaElement e : elist)
					{
						String name = e.getName();

						String ysValue = "";
						int ysType = 2;
						str.append("{\"structId\":\"" + toJsonText(name) + "\",");
						if (list != null && list.size() > 0)
						{
							for (ActualParameter parameter : list)
							{
								String defaultValue = parameter.getDefaultValue();
								String value = parameter.getValue();
								String structId = parameter.getStructId();

								if (name.equals(structId))
								{
									if (defaultValue == null || defaultValue.trim().length() == 0)// 流程变量
									{
										DataField d = process.getDataField(value);
										if (d != null)
										{
											ysValue = d.getName();
										}
										ysType = 1;
									}
									else
									// 静态值
									{
										ysValue = defaultValue;
										ysType = 2;
									}
								}
							}
						}
						str.append("\"type\":\"" + ysType + "\",");
						if (ysType == 1)
						{
							str.append("\"typeName\":\"流程变量\",");
						}
						else if (ysType == 2)
						{
							str.append("\"typeName\":\"静态值\",");
						}
						str.append("\"value\":\"" + toJsonText(ysValue) + "\"}");

						if (!(e.equals(elist.get(elist.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获得流程所有的Declaration声明
	 * @return
	 */
	public String getTypeDeclarationsManage()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);

		List<TypeDeclaration> list = model.getTypeDeclarations();
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (list != null && list.size() > 0)
		{
			for (TypeDeclaration declaration : list)
			{
				declaration.getType();
				String id = declaration.getId();
				String name = declaration.getName();
				str.append("{\"id\":\"" + toJsonText(id) + "\",");
				str.append("\"name\":\"" + toJsonText(name) + "\"}");
				if (!(declaration.equals(list.get(list.size() - 1))))
				{
					str.append(",");
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据structId搜索当前TypeDeclaration对象的详细数据信息
	 * @return
	 */
	public String getTypeDeclarationByStructId()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);
		String structId = request.getParameter("structId");

		TypeDeclaration t = model.getTypeDeclaration(structId);
		if (t != null)
		{
			String tname = t.getName();
			String tdescription = t.getDescription();
			request.setAttribute("tname", tname);
			request.setAttribute("tdescription", tdescription);
			request.setAttribute("structId", structId);
		}
		return "getDeclarationById";
	}

	/**
	 * 根据当前声明对象的ID获得当前声明对象里原有的参数列表信息
	 * @return
	 */
	public String getParameterObjectList()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);
		String structId = request.getParameter("structId");
		TypeDeclaration t = model.getTypeDeclaration(structId);

		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (t != null)
		{
			SchemaType type = t.getType();
			if (type != null)
			{
				List<SchemaElement> elist = type.getSchemaElements();
				if (elist != null && elist.size() > 0)
				{
					for (SchemaElement s : elist)
					{
						String name = s.getName();
						String description = s.getDescription();
						s.getType();
						str.append("{\"name\":\"" + toJsonText(name) + "\",");
						if (description == null)
						{
							str.append("\"description\":\"\"}");
						}
						else
						{
							str.append("\"description\":\"" + toJsonText(description) + "\"}");
						}
						if (!(s.equals(elist.get(elist.size() - 1))))
						{
							str.append(",");
						}
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除当前声明对象
	 * @return
	 */
	public String deleteDeclaration()
	{
		PrintWriter out = null;
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);
		String tddid = request.getParameter("tddid");
		try
		{
			model.removeTypeDeclaration(tddid);
			String result = "{'result':true}";
			out = response.getWriter();
			out.write(result);
			out.close();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 修改保存TypeDeclaration对象
	 * @return
	 */
	public String saveDeclaration()
	{
		WorkflowPackage model = getModel();
		if (model == null)
			model = getWorkflowPackage();
		getCopyProcess(model);
		String tddid = request.getParameter("tddid");
		String name = request.getParameter("input001");
		String description = request.getParameter("inputTextArea001");
		TypeDeclaration t = model.getTypeDeclaration(tddid);
		if (t == null)
			return null;
		t.setName(name);
		t.setDescription(description);
		if (tddid != null && !"undefined".equals(tddid))
		{
			model.removeTypeDeclaration(tddid);
		}
		model.addTypeDeclaration(t);
		return null;
	}

	/**
	 * 获得交互式或非交互式组件列表
	 * @return
	 */
	public String getCurApplication()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);
		String entityId = request.getParameter("entityId");

		List<Application> list = model.getApplications();
		StringBuffer str = new StringBuffer();
		// 数据总个数
		str.append("{");
		str.append("\"total\":");
		str.append("\"\"");
		str.append(",");
		str.append("\"rows\":[");
		if (list != null && list.size() > 0)
		{
			boolean flag = false;
			for (Application application : list)
			{
				String id = application.getId();
				String name = application.getName();
				application.getDescription();
				ApplicationType type = application.getApplicationType();
				int typeValue = type.getValue();
				application.getLocation();
				application.getFormName();
				if ("fjhszj".equals(entityId)) // 非交互式组件(1)
				{
					if (typeValue == 1)
					{
						if (flag)
						{
							str.append(",");
						}
						str.append("{\"id\":\"" + toJsonText(id) + "\",");
						str.append("\"name\":\"" + toJsonText(name) + "\"}");
						flag = true;
					}
				}
				else if ("jhszj".equals(entityId))// 交互式组件 (URL 4和 表单8)
				{
					if (typeValue == 4 || typeValue == 8)
					{
						if (flag)
						{
							str.append(",");
						}
						str.append("{\"id\":\"" + toJsonText(id) + "\",");
						str.append("\"name\":\"" + toJsonText(name) + "\"}");
						flag = true;
					}
				}
			}
		}
		str.append("]}");
		PrintWriter out = null;
		try
		{
			out = response.getWriter();
			out.write(str.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 编辑应用对象
	 * @return
	 */
	public String editApplication()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);
		String appdid = request.getParameter("appdid");
		Application application = model.getApplication(appdid);
		request.setAttribute("application", application);
		return "editApplication";
	}

	/**
	 * 保存应用对象
	 * @return
	 */
	public String saveApplication()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);
		String entityId = request.getParameter("entityId");
		String appdid = request.getParameter("appdid");
		String name = request.getParameter("input001");
		String formName = request.getParameter("input012");
		String type = request.getParameter("type");
		String location = request.getParameter("location");
		String description = request.getParameter("inputTextArea001");
		String location2 = request.getParameter("input002");
		if ("fjhszj".equals(entityId))// 非交互式组件(1)
		{
			if ("undefined".equals(appdid) || appdid == null)
			{
				BasicApplication newApplication = new BasicApplication(UUID.randomUUID().toString(), name);
				newApplication.setApplicationType(ApplicationType.CLASS);
				newApplication.setLocation(location2);
				newApplication.setDescription(description);
				newApplication.setName(name);
				model.addApplication(newApplication);
			}
			else
			{
				Application application = model.getApplication(appdid);
				if (application != null)
				{
					model.removeApplication(appdid);
				}
				BasicApplication newApplication = new BasicApplication(appdid, name);
				newApplication.setApplicationType(ApplicationType.CLASS);
				newApplication.setLocation(location2);
				newApplication.setDescription(description);
				newApplication.setName(name);
				model.addApplication(newApplication);
			}
		}
		else if ("jhszj".equals(entityId)) // 交互式组件--》URL 4和 表单8
		{

			if ("undefined".equals(appdid) || appdid == null)
			{
				if ("8".equals(type))
				{
					BasicApplication newApplication = new BasicApplication(UUID.randomUUID().toString(), name);
					newApplication.setApplicationType(ApplicationType.FORM);
					newApplication.setLocation(location);
					newApplication.setFormName(formName);
					newApplication.setDescription(description);
					newApplication.setName(name);
					model.addApplication(newApplication);
				}
				else
				{
					BasicApplication newApplication = new BasicApplication(UUID.randomUUID().toString(), name);
					newApplication.setApplicationType(ApplicationType.URL);
					newApplication.setLocation(location2);
					newApplication.setName(name);
					newApplication.setDescription(description);
					model.addApplication(newApplication);
				}

			}
			else
			{
				Application application = model.getApplication(appdid);
				if (application != null)
				{
					model.removeApplication(appdid);
				}
				if ("8".equals(type))
				{
					BasicApplication newApplication = new BasicApplication(appdid, name);
					newApplication.setApplicationType(ApplicationType.FORM);
					newApplication.setLocation(location);
					newApplication.setFormName(formName);
					newApplication.setName(name);
					newApplication.setDescription(description);
					model.addApplication(newApplication);
				}
				else
				{
					BasicApplication newApplication = new BasicApplication(appdid, name);
					newApplication.setApplicationType(ApplicationType.URL);
					newApplication.setLocation(location2);
					newApplication.setName(name);
					newApplication.setDescription(description);
					model.addApplication(newApplication);
				}
			}
		}
		return null;
	}

	/**
	 * 删除应用对象
	 */
	public void deleteApplication()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);
		PrintWriter out = null;

		try
		{
			out = response.getWriter();
			String appdid = request.getParameter("appdid");
			model.removeApplication(appdid);
			String result = "{'result':true}";
			out.write(result);
			out.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 增加应用对象
	 * @return
	 */
	public String addApplication()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);

		String entityId = request.getParameter("entityId");

		String appName = "";
		if ("jhszj".equals(entityId))
		{
			appName = "交互式组件";
		}
		else
		{
			appName = "非交互式组件";
		}

		String namesuffix = request.getParameter("i");
		String did = UUID.randomUUID().toString();
		BasicApplication newApplication = new BasicApplication(did, appName + namesuffix);
		if ("jhszj".equals(entityId))
		{
			newApplication.setApplicationType(ApplicationType.FORM);
		}
		else
		{
			newApplication.setApplicationType(ApplicationType.CLASS);
		}
		List<Application> list = model.getApplications();
		list.add(newApplication);
		request.setAttribute("list", list);
		String str = "{'id':'" + did + "','name':'" + toJsonText(appName + namesuffix) + "'}";
		try
		{
			response.getWriter().write(str);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 增加一个TypeDeclaration对象
	 * @return
	 */
	public String addDeclaration()
	{
		WorkflowPackage model = getModel();
		getCopyProcess(model);

		String appName = "参数对象";
		String namesuffix = request.getParameter("i");
		String did = UUID.randomUUID().toString();

		SchemaType schemaType = new SchemaType();
		TypeDeclaration declaration = new TypeDeclaration(did, appName + namesuffix, schemaType);
		List<TypeDeclaration> list = model.getTypeDeclarations();
		list.add(declaration);
		model.setTypeDeclarations(list);
		request.setAttribute("list", list);
		String str = "{'id':'" + did + "','name':'" + toJsonText(appName + namesuffix) + "'}";
		try
		{
			response.getWriter().write(str);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 上移TypeDeclaration对象
	 */
	public void moveUpDeclaration()
	{
		String id = request.getParameter("id");
		boolean removeFlag = false;
		TypeDeclaration data = null;
		WorkflowPackage model = getModel();
		if (model != null)
		{
			List<TypeDeclaration> list = model.getTypeDeclarations();
			if (id != null && id.trim().length() > 0)
			{
				if (list != null && list.size() > 0)
				{
					data = list.get(0);
					for (int i = 1; i < list.size(); i++)
					{
						data = list.get(i - 1);
						TypeDeclaration curData = list.get(i);
						if (curData.getId().equals(id))
						{
							TypeDeclaration tempData = curData;
							list.set(i, data);
							list.set(i - 1, tempData);
							removeFlag = true;
							model.setTypeDeclarations(list);
							break;
						}
					}
				}
			}
		}
		PrintWriter out;
		try
		{
			out = response.getWriter();
			out.write("{'result':" + removeFlag + "}");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 下移当前TypeDeclaration对象
	 */
	public void moveDownDeclaration()
	{
		String id = request.getParameter("id");
		boolean removeFlag = false;
		TypeDeclaration data = null;
		WorkflowPackage model = getModel();
		if (model != null)
		{
			List<TypeDeclaration> list = model.getTypeDeclarations();
			if (id != null && id.trim().length() > 0)
			{
				if (list != null && list.size() > 0)
				{
					for (int i = 0; i < list.size(); i++)
					{
						// 不包含最后一个
						if (i != list.size() - 1)
						{
							TypeDeclaration curData = list.get(i);
							data = list.get(i + 1);
							if (curData.getId().equals(id))
							{
								TypeDeclaration tempData = curData;
								list.set(i, data);
								list.set(i + 1, tempData);
								removeFlag = true;
								model.setTypeDeclarations(list);
								break;
							}
						}
					}
				}
			}
		}
		PrintWriter out;
		try
		{
			out = response.getWriter();
			out.write("{'result':" + removeFlag + "}");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 删除TypeDeclaration对象下的子参数对象
	 * @return
	 */
	public String deleteDeclarationChild()
	{
		String tddid = request.getParameter("tddid");
		String name = request.getParameter("name");
		if (name != null && name.trim().length() > 0)
		{
			name = ChineseUtill.toChinese(name);
		}

		PrintWriter out = null;
		WorkflowPackage model = getModel();
		TypeDeclaration t = model.getTypeDeclaration(tddid);
		try
		{

			if (t != null)
			{
				SchemaType type2 = t.getType();
				if (type2 != null)
				{
					List<SchemaElement> elist = type2.getSchemaElements();
					SchemaElement e2 = type2.getSchemaElementByName(name);
					if (e2 != null)
					{
						elist.remove(e2);
					}
					type2.setSchemaElements(elist);
					String result = "{'result':true}";
					out = response.getWriter();
					out.write(result);
					out.close();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 编辑子参数对象
	 * @return
	 */
	public String editDeclarationChild()
	{
		String tddid = request.getParameter("tddid");
		String name = request.getParameter("name");
		if (name != null && name.trim().length() > 0)
		{
			name = ChineseUtill.toChinese(name);
		}
		WorkflowPackage model = getModel();
		TypeDeclaration t = model.getTypeDeclaration(tddid);
		if (t != null)
		{
			SchemaType type2 = t.getType();
			if (type2 != null)
			{
				SchemaElement e = type2.getSchemaElementByName(name);
				request.setAttribute("schemaElement", e);
			}
		}
		return "editDeclarationChild";
	}

	public void saveDelarationChild()
	{
		WorkflowPackage model = getModel();
		String editFlag = request.getParameter("editFlag");
		String tddid = request.getParameter("tddid");
		String oldname = request.getParameter("name");
		if (oldname != null && oldname.trim().length() > 0)
		{
			oldname = ChineseUtill.toChinese(oldname);
		}
		String name = request.getParameter("input001");
		String type = request.getParameter("comboBox001");
		String description = request.getParameter("inputTextArea001");

		// 取出对应的声明对象
		List<TypeDeclaration> list = model.getTypeDeclarations();
		TypeDeclaration t = null;
		if (list != null && list.size() > 0)
		{
			for (TypeDeclaration td : list)
			{
				if (td.getId().equals(tddid))
				{
					t = td;
				}
			}
		}
		SchemaType type2 = t.getType();
		List<SchemaElement> elist = new ArrayList<SchemaElement>();
		if ("edit".equals(editFlag))
		{
			elist = type2.getSchemaElements();
			if (type2.getSchemaElementByName(oldname) != null)
			{
				if (elist != null && elist.size() > 0)
				{
					for (SchemaElement e : elist)
					{
						if (oldname.equals(e.getName()))
						{
							e.setType(BasicType.stringToType(type));
							e.setDescription(description);
							e.setKind(DataType.BASIC);
							e.setLength(0);
							e.setName(name);
							break;
						}
					}
				}
			}
			type2.setSchemaElements(elist);
		}
		else
		{
			if (type2 != null)
			{
				elist = type2.getSchemaElements();
				SchemaElement s = new SchemaElement(name, DataType.BASIC, BasicType.stringToType(type), description, 0);
				elist.add(s);
				type2.setSchemaElements(elist);
			}
			else
			{
				SchemaType type3 = new SchemaType();
				SchemaElement s = new SchemaElement(name, DataType.BASIC, BasicType.stringToType(type), description, 0);
				elist.add(s);
				type3.setSchemaElements(elist);
				type3.setSchemaName(t.getName());
				type3.setDescription(t.getDescription());
				t.setType(type3);

			}
		}
		model.setTypeDeclarations(list);

	}

	/**
	 * 保存最新数据并关闭当前流程
	 */
	public void saveProcessPropertyAndClose()
	{
		PrintWriter writer = null;
		try
		{
			// 取到当前流程
			WorkflowPackage model = getModel();
			WorkflowProcess process = getCopyProcess(model);
			WorkflowProcess oldProcess = getProcessModel();
			if (process != null && oldProcess != null)
			{
				model = getWorkflowPackage();
				model.removeWorkflowProcess(oldProcess.getId());
				model.addWorkflowProcess(process);
			}
			// 清空临时session
			request.getSession();
			request.getSession().removeAttribute(ActionConstants.FLOW_MODEL_COPY);
			writer = response.getWriter();
			writer.write("{'result':true}");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * 保存最新的数据，不关闭当前流程
	 */
	public void saveProcessProperty()
	{
		PrintWriter writer = null;
		try
		{
			WorkflowPackage model = getModel();
			WorkflowProcess process = getCopyProcess(model);
			WorkflowProcess oldProcess = getProcessModel();
			if (process != null && oldProcess != null)
			{

				model = getWorkflowPackage();
				model.removeWorkflowProcess(oldProcess.getId());
				model.addWorkflowProcess(process);
			}
			writer = response.getWriter();
			writer.write("{'result':true}");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
				writer.close();
		}

	}

	/**
	 * 更新session数据
	 */
	public void updateProcessProperty()
	{
		PrintWriter writer = null;
		try
		{
			WorkflowPackage model = getModel();
			request.getSession().setAttribute(ActionConstants.FLOW_MODEL, model);
			request.getSession().removeAttribute(ActionConstants.FLOW_MODEL_COPY);
			writer = response.getWriter();
			writer.write("{'result':true}");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * 清除session
	 */
	public void clearSession()
	{
		request.getSession().removeAttribute(ActionConstants.FLOW_MODEL_COPY);
	}

	/**
	 * 取出表达式里面的数据将id转为人能看懂的字符串
	 * @param expressStr
	 * @return
	 */
	private String convertCondition2Name(String expressStr)
	{
		if (expressStr.contains("depInclude"))
		{
			expressStr = expressStr.replace("depInclude", "部门包含");
		}
		if (expressStr.contains("depUninclude"))
		{
			expressStr = expressStr.replace("depUninclude", "部门不包含");
		}
		if (expressStr.contains("roleInclude"))
		{
			expressStr = expressStr.replace("roleInclude", "角色包含");
		}
		if (expressStr.contains("roleUninclude"))
		{
			expressStr = expressStr.replace("roleUninclude", "角色不包含");
		}
		// 当前人部门编码
		if (expressStr.contains("curDepId"))
		{
			expressStr = expressStr.replace("curDepId", "当前人部门编码");
		}
		// 发起人部门编码
		if (expressStr.contains("startDepId"))
		{
			expressStr = expressStr.replace("startDepId", "发起人部门编码");
		}
		// 上一环节执行人部门编码
		if (expressStr.contains("lastActDepId"))
		{
			expressStr = expressStr.replace("lastActDepId", "上一环节执行人部门编码");
		}
		// 当前人角色编码
		if (expressStr.contains("curRoleId"))
		{
			expressStr = expressStr.replace("curRoleId", "当前人角色编码");
		}
		// 发起人角色编码
		if (expressStr.contains("startRoleId"))
		{
			expressStr = expressStr.replace("startRoleId", "发起人角色编码");
		}
		// 上一环节执行人角色编码
		if (expressStr.contains("lastActRoleId"))
		{
			expressStr = expressStr.replace("lastActRoleId", "上一环节执行人角色编码");
		}
		expressStr = convertDepAndRole(expressStr);
		return expressStr;
	}

	/**
	 * 获得流程变量Map (id and name)
	 * @return
	 */
	private Map getProcessVariableMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		WorkflowProcess process = getProcessModel();
		List<DataField> dataFields = null;
		if (process != null)
		{
			dataFields = process.getDataFields();// 所有流程变量
			if (dataFields != null && dataFields.size() > 0)
			{
				for (Iterator it = dataFields.iterator(); it.hasNext();)
				{
					DataField dataField = (DataField) it.next();
					map.put(dataField.getId(), dataField.getName());// id and name
				}
				return map;
			}
		}
		return map;
	}

	/**
	 * 替换掉文本中的对应部门、角色、用户id为名称
	 * @param expressStr
	 * @return
	 */
	private String convertDepAndRole(String expressStr)
	{
		new HashMap<String, String>();
		List<DataObject> allDepList = flowEditService.getAllDepList();
		List<DataObject> allRoleList = flowEditService.getAllRoleList();
		List<DataObject> allUserList = flowEditService.getAllUserList();

		if (allDepList != null && allDepList.size() > 0)
		{
			String sequenceId = "";
			String name = "";
			for (Iterator it = allDepList.iterator(); it.hasNext();)
			{
				DataObject dep = (DataObject) it.next();
				sequenceId = dep.getString("sequenceId");
				name = dep.getString("depName");
				if (expressStr.contains(sequenceId))//文本中是否包含部门id
				{
					expressStr = expressStr.replace(sequenceId, name);
				}
			}
		}
		if (allRoleList != null && allRoleList.size() > 0)
		{
			String roleId = "";
			String name = "";
			for (Iterator it = allRoleList.iterator(); it.hasNext();)
			{
				DataObject role = (DataObject) it.next();
				roleId = role.getString("roleId");
				name = role.getString("roleName");
				if (expressStr.contains(roleId))//文本中是否包含角色id
				{
					expressStr = expressStr.replace(roleId, name);
				}
			}
		}
		if (allUserList != null && allUserList.size() > 0)
		{
			String userId = "";
			String name = "";
			for (Iterator it = allUserList.iterator(); it.hasNext();)
			{
				DataObject user = (DataObject) it.next();
				userId = user.getString("userId");
				name = user.getString("userName");
				if (expressStr.contains(userId))//文本中是否包含用户id
				{
					expressStr = expressStr.replace(userId, name);
				}
			}
			return expressStr;
		}
		return expressStr;
	}

}
