package com.gallarel.form.admin.entreflow.action;

import com.gallarel.client.common.action.BaseAction;
import com.gallarel.template.object.BasicCondition;
import com.gallarel.template.object.Condition;
import com.gallarel.template.object.ExAttributesEle;
import com.gallarel.template.object.ace.ConditionType;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.MultiActInsInfo;
import com.gallarel.template.object.resource.EventType;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.ReceipientType;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class EditEntreFlowProAction extends BaseAction {
	/**
	 * 将文本转换为JSON字符串内容
	 */
	private static String escapeJson(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\'': sb.append("\\u0027"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 获取提醒信息 ,用于回显
	 * @return
	 */
	public String  getTaskRemindInfoById(){

		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
        String index = this.request.getParameter("index");              //提醒索引
        String entityId = this.request.getParameter("entityId");
        String mark = this.request.getParameter("flag");
        String parentNodeId = this.request.getParameter("parentNodeId");      //提醒的父节点id
		
		Activity act =null;
		if(activityId!=null&&activityId.trim().length()>0){
			
            act = this.getCopyActivityModel();
            if(act != null) {
            	
            	String eventType = getEventType(parentNodeId);
            	List<NotifyInfo> remindEvents = act.getNotifysByEventType(EventType.stringToType(eventType));
            	NotifyInfo remindEvent = (NotifyInfo)remindEvents.get(Integer.valueOf(index));
            	
            	if(remindEvent != null){
            		this.request.setAttribute("notifyInfo", remindEvent);
            		
            		//设置按条件提醒
            		if(remindEvent.getPreCondition() != null){
            			String name = this.convertCondition2Name(remindEvent.getPreCondition());
                        this.request.setAttribute("condition", ConvertDisplayStr.displayStr(name));
            		}
            		//回显指定节点 
            		if(ReceipientType.TASKEXECUTOR.equals(remindEvent.getReceipientType())){
            			String actId = remindEvent.getActId();
            			if(actId != null && actId.trim().length() > 0){
            				Activity selectedAct = this.getActivity(actId);
            				if(selectedAct != null){
            					this.request.setAttribute("selectedAct", selectedAct.getName() + "(" + actId + ")");
            				}
            			}
            		}
            	}
            	
            }
		}
		return "remindProperty";
		
	
	}

	
	/**
	 * 更新 提醒信息
	 * @return
	 */
	public String  saveRemindEventDetailProperty(){
		
		String entityId = this.request.getParameter("entityId");             //提醒列表id
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
  		
		String name = this.request.getParameter("input001");
		String actValue = this.request.getParameter("selectedUserId"); 		//指定节点id
		String receipType = this.request.getParameter("comboBox001"); 
		String condition = this.request.getParameter("popupSelectDialog001");
		
		String express = this.request.getParameter("express");
		
	    String email = this.request.getParameter("checkBoxGroup001_0");
	    String message = this.request.getParameter("checkBoxGroup001_1"); 
	    String imidMessage = this.request.getParameter("checkBoxGroup001_2");
	    String sysMessage = this.request.getParameter("checkBoxGroup001_3");
	    String subject = this.request.getParameter("popupSelectDialog1");
	    String content =this.request.getParameter("inputTextArea002");
	    express = convertName2Condition(condition);
		
		if(activityId != null && activityId.trim().length() > 0){
			Activity act =this.getCopyActivityModel();
			
			if(act != null){
		        List<NotifyInfo> notifyInfos = act.getNotifyInfos();
		        if(notifyInfos != null && notifyInfos.size() > 0){
			        if(entityId != null && entityId.trim().length() > 0){
			        	for(NotifyInfo notify : notifyInfos){
			        		String id = notify.getId();
			        		if(id.equals(entityId)){
			        			notify.setId(entityId);
			        			notify.setName(name);
			        			if(receipType != null && receipType.trim().length() > 0){
			        				notify.setReceipientType(ReceipientType.valueToType(Integer.valueOf(receipType)));
			        				if("5".equals(receipType)){
			        					notify.setActId(actValue);
			        				}
			        			}
			        			if(condition != null && condition.trim().length() > 0){
			        				Condition cond = new BasicCondition();
			        				cond.setValue(convertName2Condition(condition.replaceAll("----#&#----", "\"")));
			        				cond.setType(ConditionType.EXPRESSION);
			        				notify.setPreCondition(cond.getValue());
			        				notify.setPreConditionType(cond.getType());
			        			}

			        			if(subject != null && subject.trim().length() > 0){
			        				notify.setSubject(subject);
			        			}else{
			        				notify.setSubject("");
			        			}
			        			if(content != null && content.trim().length() > 0){
			        				notify.setContent(content);
			        			}else{
			        				notify.setContent("");
			        			}
			        			//新增提醒方式设置
			        			notify.setIsEmailNotification(false);
			        			if(email != null && email.trim().length() > 0 && email.equals("1")){
			        				boolean isEmailNotification = true;
			        				notify.setIsEmailNotification(isEmailNotification);
			        			}
			        			notify.setIsSMSNotification(false);
			        			if(message != null && message.trim().length() > 0 && message.equals("2")){
			        				boolean isSMSNotification = true;
			        				notify.setIsSMSNotification(isSMSNotification);
			        			}
			        			notify.setIsRTXNotification(false);
			        			if(imidMessage != null && imidMessage.trim().length() > 0 && imidMessage.equals("3")){
			        				boolean isRTXNotification = true;
			        				notify.setIsRTXNotification(isRTXNotification);
			        			}
			        			notify.setIsMessageNotification(false);
			        			if(sysMessage != null && sysMessage.trim().length() > 0 && sysMessage.equals("4")){
			        				boolean isMessageNotification = true;
			        				notify.setIsMessageNotification(isMessageNotification);
			        			}
			        		}
			        	}
			        }
		        }
		        this.request.setAttribute("notifyInfos", notifyInfos);
			}
		}
		return null;

	}
	
	/***********************************************************
	 * 多实例开始
	 **********************************************************/	
	
	/**
	 * 保存多实例相关信息
	 * @return
	 */
	public String saveMultiActIns(){	
		String data = this.request.getParameter("data");
		
		String activityId = this.request.getParameter("activityId");        

		String type = this.request.getParameter("type");
		String processdid = this.request.getParameter("processdid");
		String containerId = this.request.getParameter("containerId");
		
		if(activityId!=null&&activityId.trim().length()>0){						
			Activity act =this.getCopyActivityModel();
			
            if(act != null){
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	
				if(data != null && data.trim().length() > 0){
					JSONArray jsonArr = JSONArray.fromObject(data);
					if(jsonArr != null && jsonArr.size() > 0){
						multiInsInfos.clear();
						for(int i=0;i<jsonArr.size();i++){
							JSONObject obj =(JSONObject)jsonArr.get(i);
							String name = obj.getString("variableId");
							String seperatFlag = obj.getString("token");
							MultiActInsInfo newActInsInfo = new MultiActInsInfo();
							if(name != null && name.trim().length() > 0){
								newActInsInfo.setVariableId(name);
							}
							if(seperatFlag != null && seperatFlag.trim().length() > 0){
								newActInsInfo.setToken(seperatFlag);
							}
							multiInsInfos.add(newActInsInfo);
						}
						act.setMultiInsInfos(multiInsInfos);
					}else{
						//如果前台传过来的是“空”值，则需要清空
						multiInsInfos.clear();
					}
				}
   
                this.request.setAttribute("activity", act);     
			}
		}

        PrintWriter out = null;
			
	    try {
			out = this.response.getWriter();
			out.write("{'flag':true}");
	
		} catch (IOException e) {
			out.write("{'flag':false}");
			e.printStackTrace();
		}
		finally{
			out.close();
			
		}		
    			
		
		return null;

	}	
	
	/**
	 * 获取当前活动中的，多实例信息
	 * @return
	 */
	public String getCurActivityMultiActInsInfos(){
		
		String activityId = this.request.getParameter("activityId");        

		String type = this.request.getParameter("type");
		String processdid = this.request.getParameter("processdid");
		String containerId = this.request.getParameter("containerId");
		
        StringBuffer str = new StringBuffer();
		
		str.append("{");
		
		str.append("\"total\":");		
		str.append("\"\"");
		
		str.append(",");
		
		str.append("\"rows\":[");		

		if(activityId!=null&&activityId.trim().length()>0){
			
			Activity act =this.getCopyActivityModel();
            if(act != null) {
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	if(multiInsInfos != null && multiInsInfos.size() > 0){
            		for(MultiActInsInfo actInfo : multiInsInfos){
						String name = actInfo.getVariableId();
						String seperatFlag = actInfo.getToken();
						
						str.append("{\"name\":\"" + escapeJson(String.valueOf(name)) + "\",");
						str.append("\"seperatFlag\":\"" + escapeJson(String.valueOf(seperatFlag)) + "\"}");
				           
				        if(!actInfo.equals(multiInsInfos.get(multiInsInfos.size()-1)))
				        {
				            str.append(",");
				        }
            		}
            	}
            	 

            }
	
		}
		
		
		str.append("]}");
        PrintWriter out = null;
	    try {
			out = this.response.getWriter();
	    	out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;

	}
	
	/**
	 * 删除多实例相关信息
	 * @return
	 */
	public String deleteMultiActIns(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
		String index = this.request.getParameter("index");
		
			if(activityId != null){
				Activity act =this.getCopyActivityModel();
				if(act != null){
					
					List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
					List<MultiActInsInfo> multiInsInfosList = new ArrayList<MultiActInsInfo>();
					
					if(multiInsInfos != null && multiInsInfos.size() > 0){
					
						for (int i = 0;i < multiInsInfos.size();i ++){
			            	   MultiActInsInfo multiActInsInfo = multiInsInfos.get(i);
			            	   multiInsInfosList.add(multiActInsInfo);
						}
			            
						if(multiInsInfosList != null && multiInsInfosList.size() > 0){
							MultiActInsInfo deleteObj = multiInsInfosList.get(Integer.valueOf(index));

							boolean deleteFlag = multiInsInfos.remove(deleteObj);
							act.setMultiInsInfos(multiInsInfos);
				            this.request.setAttribute("activity", act);	
				            
	                        PrintWriter out = null;
	                        try {
	            				out = this.response.getWriter();
	            				out.write("{'flag':"+deleteFlag+"}");
	            		
	            			} catch (IOException e) {
	            				e.printStackTrace();
	            			}
	            			finally{
	            				out.close();
	            			}                  
				            
				            return null;

						}else{
							return null;
						}			
					}
					
				}					
				
			}	
		
		return null;

	}
	
	/**
	 * 获取需要修改的多实例信息 ,用于回显
	 * @return
	 */
	public String  toUpdateMultiActIns(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
        String index = this.request.getParameter("index");              //多实例索引
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	List<MultiActInsInfo> multiInsInfos = act.getMultiInsInfos();
            	if(multiInsInfos != null && multiInsInfos.size() > 0){
            		if(index != null && index.trim().length() > 0){
                    	MultiActInsInfo actInsInfo = multiInsInfos.get(Integer.valueOf(index));
                    	this.request.setAttribute("name", actInsInfo.getVariableId());
                    	this.request.setAttribute("seperatFlag", actInsInfo.getToken());
                	}

            	}       	
            	
            }
			
		}
		
		return "updateMulti";
		
	
	}	
	
	/***********************************************************
	 * 多实例结束
	 **********************************************************/
	
	/***********************************************************
	 * 扩展属性开始
	 **********************************************************/	
	/**
	 * 获取扩展属性列表
	 * @return
	 */
	public String  getInsPropertyList(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
		
        StringBuffer str = new StringBuffer();
		
		str.append("{");
		
		str.append("\"total\":");		
		str.append("\"\"");
		
		str.append(",");
		
		str.append("\"rows\":[");	
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	ExAttributesEle  extendProperty = act.getExAttributesEle();
            	if(extendProperty != null){
            		
            		String propertyAName = extendProperty.getExAttrAName();
            		String defaultAValue = extendProperty.getExAttrADefaultValue();
            		String propertyADynamicValue = extendProperty.getExAttrAMapping();
            		
					str.append("{\"expandProperty\":\"扩展属性A\","
								+"\"propertyName\":\""+escapeJson(propertyAName)+"\",");

					 if(propertyADynamicValue != null && propertyADynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyADynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultAValue)+"\"},");
					 }
					
            		
            		String propertyBName = extendProperty.getExAttrBName();
            		String defaultBValue = extendProperty.getExAttrBDefaultValue();
            		String propertyBDynamicValue = extendProperty.getExAttrBMapping();
					str.append("{\"expandProperty\":\"扩展属性B\","
								+"\"propertyName\":\""+escapeJson(propertyBName)+"\",");
					 if(propertyBDynamicValue != null && propertyBDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyBDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultBValue)+"\"},");
					 }
					
            		
            		String propertyCName = extendProperty.getExAttrCName();
            		String defaultCValue = extendProperty.getExAttrCDefaultValue();
            		String propertyCDynamicValue = extendProperty.getExAttrCMapping();
					str.append("{\"expandProperty\":\"扩展属性C\","
								+"\"propertyName\":\""+escapeJson(propertyCName)+"\",");
					 if(propertyCDynamicValue != null && propertyCDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyCDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultCValue)+"\"},");
					 }
					
            		
            		String propertyDName = extendProperty.getExAttrDName();
            		String defaultDValue = extendProperty.getExAttrDDefaultValue();
            		String propertyDDynamicValue = extendProperty.getExAttrDMapping();
             		str.append("{\"expandProperty\":\"扩展属性D\","
								+"\"propertyName\":\""+escapeJson(propertyDName)+"\",");
					 if(propertyDDynamicValue != null && propertyDDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyDDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultDValue)+"\"},");
					 }
				
            		
            		String propertyEName = extendProperty.getExAttrEName();
            		String defaultEValue = extendProperty.getExAttrEDefaultValue();
            		String propertyEDynamicValue = extendProperty.getExAttrEMapping();
					str.append("{\"expandProperty\":\"扩展属性E\","
								+"\"propertyName\":\""+escapeJson(propertyEName)+"\",");
					 if(propertyEDynamicValue != null && propertyEDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyEDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultEValue)+"\"},");
					 }
					
            		
            		String propertyFName = extendProperty.getExAttrFName();
            		String defaultFValue = extendProperty.getExAttrFDefaultValue();
            		String propertyFDynamicValue = extendProperty.getExAttrFMapping();
					str.append("{\"expandProperty\":\"扩展属性F\","
								+"\"propertyName\":\""+escapeJson(propertyFName)+"\",");
					 if(propertyFDynamicValue != null && propertyFDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyFDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultFValue)+"\"},");
					 }
					
            		
            		String propertyGName = extendProperty.getExAttrGName();
            		String defaultGValue = extendProperty.getExAttrGDefaultValue();
            		String propertyGDynamicValue = extendProperty.getExAttrGMapping();
					str.append("{\"expandProperty\":\"扩展属性G\","
								+"\"propertyName\":\""+escapeJson(propertyGName)+"\",");
					 if(propertyGDynamicValue != null && propertyGDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyGDynamicValue)+"\"},");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultGValue)+"\"},");
					 }
					
            		
            		String propertyHName = extendProperty.getExAttrHName();
            		String defaultHValue = extendProperty.getExAttrHDefaultValue();
            		String propertyHDynamicValue = extendProperty.getExAttrHMapping();
					str.append("{\"expandProperty\":\"扩展属性H\","
								+"\"propertyName\":\""+escapeJson(propertyHName)+"\",");
					 if(propertyHDynamicValue != null && propertyHDynamicValue.trim().length() > 0){
						 str.append("\"propertyType\":\""+"流程变量"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(propertyHDynamicValue)+"\"}");
					 }else{
						 str.append("\"propertyType\":\""+"静态"+"\",");
						 str.append("\"propertyValue\":\""+escapeJson(defaultHValue)+"\"}");
					 }
	
            	}          	
            	
            }
			
		}
		
		str.append("]}");
		
        PrintWriter out = null;
        
	    try {
			out = this.response.getWriter();
	    	out.write(str.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	/***********************************************************
	 * 扩展属性结束
	 **********************************************************/
	
	/***********************************************************
	 * 活动时限设置开始
	 **********************************************************/	
	/**
	 * 获取当前活动的时限信息
	 * @return
	 */
	public String  getCurActivityDuration(){
		
		String activityId = this.request.getParameter("activityId");         //节点id
        String type = this.request.getParameter("type");
        String processdid = this.request.getParameter("processdid");
        String containerId = this.request.getParameter("containerId");
		
		if(activityId != null && activityId.trim().length() > 0){
			
			Activity act =this.getCopyActivityModel();
            
            if(act != null) {
            	
            	this.request.setAttribute("activity", act);
            	
            }
			
		}
		
		return "hdsx";
		
	
	}
	/***********************************************************
	 * 活动时限设置结束
	 **********************************************************/
 
}
