/*
 * Turns an XML trigger definition into a list of FormTrigger objects and installs that list on the
 * form model that CommonHelper returns. parse reads the stream with a SAXReader that has external
 * entity and external DTD loading switched off, then hands the root element to parseTriggers.
 * parseTriggers walks each trigger child and maps its text codes for status, event point, event
 * type and start type to the integer codes FormTrigger takes. It reads only the child elements
 * that apply to the chosen event point and event type, using the same element names and text codes
 * that TriggersSerializer writes.
 */
package com.gallarel.form.admin.custom.trigger.model;

import com.gallarel.form.admin.custom.helper.CommonHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 解析触发器定义文件
 *
 */
public class TriggerParser implements TriggerConstants {
   
	/**
	 * Reads a trigger definition document and replaces the form model's trigger list with what it
	 * finds. A malformed document, or a failure while storing the list, throws DocumentException.
	 */
	public void parse(InputStream in) throws DocumentException {
		SAXReader saxReader = new SAXReader();
		// 禁止加载外部实体和外部DTD
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = saxReader.read(in);//获取document对象
		Element rootElement = document.getRootElement();//得到根节点
		List triggerList = parseTriggers(rootElement);//解析triggers节点
		try {
			// An exception here is rethrown as a DocumentException so the caller sees the failure.
			CommonHelper.getFormModel().setTriggers(triggerList);
			
		}catch(Exception e) {
			throw new DocumentException(e.getMessage(), e);
		}
	}
	
	/**
	 * 解析trigers节点
	 * @param rootElement
	 */
	public List parseTriggers(Element rootElement) {
		// The result is never null: a missing root, or a root without trigger children, gives an
		// empty list.
		List<FormTrigger> triggerList = new ArrayList<FormTrigger>();
		//入口检查
		if (rootElement==null) {
			return triggerList;//如果根节点为空，代表根本没有流程定义设置
		}
		List triggerListElement = rootElement.elements("trigger");//获取trigerlist节点
		if (triggerListElement==null) {
			return triggerList;//如果根节点triggerList为空，代表根本没有trigger定义设置
		}
		// Triggers are built in document order, so the returned list keeps the order they were
		// written in.
		Iterator iterator = triggerListElement.iterator();
		while(iterator.hasNext()) {//得到每一个trigger节点
			Element triggerElement = (Element)iterator.next();
			//trigger名称
			Element nameElement = triggerElement.element("name");
			// Each trigger needs name, status, eventPoint, beforeControl and eventType children,
			// because dom4j's element returns null for an absent child and getText is called on
			// these without a check.
			String name = nameElement.getText();
			//触发器状态
			Element statusElement = triggerElement.element("status");
			String statusStr = statusElement.getText();
			// "startup" gives 0 and "stop" gives 1, and any other text keeps the starting value of
			// 0, so "paused" is read as 0.
			int status = 0;
			if ("startup".equals(statusStr)) {
				status = 0;
			}
			if ("stop".equals(statusStr)) {
				status = 1;
			}
			//触发时机
			Element eventPointElement = triggerElement.element("eventPoint");
			String eventPointStr = eventPointElement.getText();
			int eventPoint = 0;
			String checkPointFlowId = null;
			String checkPointId = null;
			String firstCondition = null;
			// Event point codes: flowBeginning is 0, with an optional beginFlow, and
			// passCheckedPoint is 1, with a required checkPointFlowId and an optional
			// checkPointId. meetConditionFirst is 2, and flowEnded is 3, with an optional endFlow.
			// Any other text, such as the serializer's "meetConditionEveryTime", is 4. The
			// beginFlow and endFlow values both go into checkPointFlowId.
			if ("flowBeginning".equals(eventPointStr)) {
				eventPoint = 0;
				Element beginFlowElement = triggerElement.element("beginFlow");
				if(beginFlowElement!=null){
					checkPointFlowId = beginFlowElement.getText();
				}
			} else if ("passCheckedPoint".equals(eventPointStr)) {
				eventPoint = 1;
				Element checkPointFlowIdElement = triggerElement.element("checkPointFlowId");
				checkPointFlowId = checkPointFlowIdElement.getText();
				Element checkPointIdElement = triggerElement.element("checkPointId");
				if(checkPointIdElement!=null){
				    checkPointId = checkPointIdElement.getText();
				}
			} else if ("meetConditionFirst".equals(eventPointStr)) {
				eventPoint = 2;
			}else if("flowEnded".equals(eventPointStr)){
				eventPoint = 3;
				Element endFlowElement = triggerElement.element("endFlow");
				if(endFlowElement!=null){
					checkPointFlowId = endFlowElement.getText();
				}
			} else { //每次都满足条件
				eventPoint = 4;
			}
			//事件前置控制
	        Element beforeControlElement = triggerElement.element("beforeControl");
	        String beforeControl = beforeControlElement.getText();
	        // Only the exact text "startBeforControl" becomes "true", and everything else becomes
	        // the empty string, so the serializer's "unStartBeforControl" reads back as "".
	        if("startBeforControl".equals(beforeControl)){
	        	beforeControl = "true";
	        }else{
	        	beforeControl = "";
	        }
	        Element conditionElement = triggerElement.element("firstCondition");
			if(conditionElement != null){
				// getData returns the element's text, here the CDATA body the serializer writes,
				// and an absent firstCondition leaves the condition null.
				firstCondition = (String) conditionElement.getData();// 从CDATA部分读取内容
			}
			//事件类型
			Element eventTypeElement = triggerElement.element("eventType");
			String eventTypeStr = eventTypeElement.getText();
			int eventType = 0;
			//触发流程事件相关属性
			int startType = 0;
			String eventUserId = null;
			String eventFlowId = null;
			String eventAdid = null;
			String eventPdid = null;
			//发送消息事件相关属性
			String receiverId = null;
			String receiverName = null;
			String msgContent = null;
			//数据相关属性
			String targetFormId = null;
			String operateType = null;
			List<DataMapping> conditionCopyList = null;
			List<DataMapping> copyList = null;
			// triggerFlow is 0. Its startType is 0 for currentFlowStarter and 1 for pointedPerson,
			// which needs eventUserId. Any other text is 2 and needs eventFlowId and eventAdid.
			// eventPdid is required for every start type.
			if ("triggerFlow".equals(eventTypeStr)) {
				eventType = 0;
				Element startTypeElement = triggerElement.element("startType");
				String startTypeStr = startTypeElement.getText();
				if ("currentFlowStarter".equals(startTypeStr)) {
					startType = 0;
				} else if ("pointedPerson".equals(startTypeStr)) {
					startType = 1;
					Element eventUserIdElement = triggerElement.element("eventUserId");
					eventUserId = eventUserIdElement.getText();
				} else {
					startType = 2;
					Element eventFlowIdElement = triggerElement.element("eventFlowId");
					eventFlowId = eventFlowIdElement.getText();
					Element eventAdidElement = triggerElement.element("eventAdid");
					eventAdid = eventAdidElement.getText();
				}
				Element eventPdidElement = triggerElement.element("eventPdid");
				eventPdid = eventPdidElement.getText();
			} else if ("sendMessage".equals(eventTypeStr)) {
				// sendMessage requires receiverId and msgContent, while receiverName may be absent
				// and then stays null.
				eventType = 1;
				Element receiverIdElement = triggerElement.element("receiverId");
				receiverId = receiverIdElement.getText();
				Element receiverNameElement = triggerElement.element("receiverName");
				if(receiverNameElement != null)
				   receiverName = receiverNameElement.getText();
				Element msgContentElement = triggerElement.element("msgContent");
				msgContent = (String) msgContentElement.getData();
			} else {
				eventType = 2;
				triggerElement.element("targetFormId");
				Element msgContentElement = triggerElement.element("msgContent");
				if(msgContentElement != null)
				   msgContent = (String) msgContentElement.getData();
			} 
			// Every type except sendMessage, triggerFlow included, must also carry targetFormId,
			// operateType, conditionCopyList and copyList, each read without a null check.
			if (!"sendMessage".equals(eventTypeStr)) {
				if ("dataSet".equals(eventTypeStr)) {
					eventType = 2;
				}

				Element targetFormIdElement = triggerElement.element("targetFormId");
				targetFormId = targetFormIdElement.getText();

				Element operateTypeElement = triggerElement.element("operateType");
				operateType = operateTypeElement.getText();
				
				conditionCopyList = new ArrayList<DataMapping>();
				Element conditionCopyListElement = triggerElement.element("conditionCopyList");
				// elements() takes every child of conditionCopyList whatever its name, and each
				// child must have fromId and toId. An empty list element gives an empty mapping
				// list.
				List<Element> dataMappings = conditionCopyListElement.elements();
				for(Element dataMappingElement : dataMappings) {
					Element fromIdElement = dataMappingElement.element("fromId");
					Element  toIdElement  = dataMappingElement.element("toId");
					String fromId = fromIdElement.getText();
					String toId   = toIdElement.getText();
					DataMapping dataMapping = new DataMapping(fromId, toId);
					conditionCopyList.add(dataMapping);
				}
				

				copyList = new ArrayList<DataMapping>();
				Element copyListElement = triggerElement.element("copyList");
				List<Element> dataMappings2 = copyListElement.elements();
				for(Element dataMappingElement : dataMappings2) {
					Element fromIdElement = dataMappingElement.element("fromId");
					Element  toIdElement  = dataMappingElement.element("toId");
					// tarCondition is optional per copy mapping and, when present, becomes the
					// mapping's condition, so conditional and unconditional copies share one list.
					Element  tarConElement = dataMappingElement.element("tarCondition");
					String fromId = fromIdElement.getText();
					String toId   = toIdElement.getText();
					DataMapping dataMapping = new DataMapping(fromId, toId);
					if(tarConElement != null){
					  String tarCondition   = tarConElement.getText();
					  dataMapping.setCondition(tarCondition);
					}
					copyList.add(dataMapping);
				}
			} 
			FormTrigger trigger = new FormTrigger(name, //触发器
					status, //状态 
					eventPoint, //触发时机
					beforeControl,
					checkPointFlowId, //选中的流程定义ID
					checkPointId, //选中的流程节点ID
					firstCondition, //触发条件
					eventType, //事件类型
					startType, //触发时启动流程的方式
					eventUserId, //指定的触发事件启动人
					eventFlowId, //指定的触发事件启动流程ID
					eventAdid, //指定的触发事件启动流程节点ID
					eventPdid, //指定的触发事件启动流程ID
					receiverId, //接收者ID
					receiverName, //接收者名字
					msgContent, //消息内容
					targetFormId, //关联表单ID
					operateType,  //数据更新方式
					conditionCopyList, //表单条件数据复制
					copyList  //表单无条件数据复制
			);
			triggerList.add(trigger);
		}
		return triggerList;
	}
}
