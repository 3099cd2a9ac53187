/*
 * Writes a list of FormTrigger objects as an XML document rooted at triggers, with one trigger
 * element per entry, using the element names and text codes TriggerParser reads. serialize builds
 * the document, passes the per-trigger work to writeTriggers, and then writes the document through
 * an XMLWriter and closes it. writeTriggers turns each integer code back into its text form. It
 * adds only the child elements that apply to the trigger's event point and event type, and it
 * stores conditions and message bodies as CDATA.
 */
package com.gallarel.form.admin.custom.trigger.model;

import com.gallarel.template.storage.xml.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;

/**
 * 触发器定义序列化
 */
public class TriggersSerializer implements TriggerConstants {

    /**
     * 序列化操作
     * 
     * @param triggerList
     * @param out
     * @throws IOException
     */
    public void serialize(List triggerList, OutputStream out) throws IOException {
        // 创建触发定义文件
        Document document = DocumentHelper.createDocument();
        // The root is always created, so a null or empty list still produces a document whose
        // triggers root the parser reads as an empty list.
        Element rootElement = document.addElement("triggers");
        // 写triggers
        if ((triggerList != null) && (triggerList.size() > 0)) {
            writeTriggers(triggerList, rootElement);
        }
        XMLWriter output = new XMLWriter(out);
        output.write(document);
        // Closing the XMLWriter flushes it and closes the stream it wraps, which is out, so the
        // caller cannot write further to that stream.
        output.close();
    }

    /** Adds the element with the text, unless there is no text. */
    private static void writeText(Element parent, String name, String text) {
        // An empty string is still written, as an empty element.
        if (text != null) {
            Util.addElement(parent, name).addText(text);
        }
    }

    /**
     * 写入触发器信息
     * 
     * @param triggerList
     * @param parent
     */
    public void writeTriggers(List triggerList, Element parent) {
        // 触发器信息
        Iterator iterator = triggerList.iterator();
        while (iterator.hasNext()) {// 得到每一个FormTrigger
            FormTrigger trigger = (FormTrigger) iterator.next();
            Element triggerElement = Util.addElement(parent, "trigger");
            // 触发器名称
            Element nameElement = Util.addElement(triggerElement, "name");
            nameElement.addText(trigger.getName());
            // 触发器状态
            Element statusElement = Util.addElement(triggerElement, "status");
            int status = trigger.getStatus();
            // Only 0 is written as "startup", and any other value, such as 1 or 5, becomes "stop",
            // which the parser reads back as 1.
            if (status == 0) {
                statusElement.addText("startup");
            } else {
                statusElement.addText("stop");
            }
            // 触发器事件触发点
            Element eventPointElement = Util.addElement(triggerElement, "eventPoint");
            int eventPoint = trigger.getEventPoint();
            // Values outside 0 to 3 are written as "meetConditionEveryTime", which the parser
            // reads back as 4.
            // The flow (and node) of the event point is written where the parser reads it back.
            if (eventPoint == 0) {
                eventPointElement.addText("flowBeginning");
                writeText(triggerElement, "beginFlow", trigger.getCheckPointFlowId());
            } else if (eventPoint == 1) {
                eventPointElement.addText("passCheckedPoint");
                // checkPointFlowId is always written for this event point, as an empty string when
                // null, because the parser calls getText on it without a null check.
                Util.addElement(triggerElement, "checkPointFlowId").addText(StringUtils.defaultString(trigger.getCheckPointFlowId()));
                writeText(triggerElement, "checkPointId", trigger.getCheckPointId());
            } else if (eventPoint == 2) {
                eventPointElement.addText("meetConditionFirst");
            } else if (eventPoint == 3) {
                eventPointElement.addText("flowEnded");
                writeText(triggerElement, "endFlow", trigger.getCheckPointFlowId());
            } else {
                eventPointElement.addText("meetConditionEveryTime");
            }
            // 触发条件
            String firstCondition = trigger.getFirstCondition();
            // firstCondition is written for every trigger, and putting it in CDATA keeps
            // characters such as < and & in a condition as they are, for the parser's getData to
            // read back.
            Element firstConditionEle = triggerElement.addElement("firstCondition");
            DefaultCDATA conditionCdata = new DefaultCDATA(firstCondition);
            firstConditionEle.add(conditionCdata);
            // 事件前置控制
            Element beforeControleElement = Util.addElement(triggerElement, "beforeControl");
            String beforeControleStr = trigger.getBeforeControl();
            // Only the exact value "true" maps to "startBeforControl", and the parser turns that
            // text back into "true" and every other text into "".
            if ("true".equals(beforeControleStr)) {
                beforeControleElement.addText("startBeforControl");
            } else {
                beforeControleElement.addText("unStartBeforControl");
            }
            // 事件类型
            Element eventTypeElement = Util.addElement(triggerElement, "eventType");
            int eventType = trigger.getEventType();
            // Start type codes mirror the parser: 0 and 1 have their own names, and any other
            // value is written as "selectedPoint", which the parser reads as 2. eventPdid follows
            // for all three, as the parser requires it.
            if (eventType == 0) {// 触发流程
                eventTypeElement.addText("triggerFlow");
                // 启动流程的方式
                Element startTypeElement = Util.addElement(triggerElement, "startType");
                int startType = trigger.getStartType();
                if (startType == 0) {// 当前流程的启动人
                    startTypeElement.addText("currentFlowStarter");
                } else if (startType == 1) {// 指定的人员
                    startTypeElement.addText("pointedPerson");
                    Element eventUserIdElement = Util.addElement(triggerElement, "eventUserId");
                    eventUserIdElement.addText(trigger.getEventUserId());
                } else {// 指定流程节点
                    startTypeElement.addText("selectedPoint");
                    Element eventFlowIdElement = Util.addElement(triggerElement, "eventFlowId");
                    eventFlowIdElement.addText(trigger.getEventFlowId());
                    Element eventAdidElement = Util.addElement(triggerElement, "eventAdid");
                    eventAdidElement.addText(trigger.getEventAdid());
                }
                Element eventPdidElement = Util.addElement(triggerElement, "eventPdid");
                eventPdidElement.addText(trigger.getEventPdid());
            } else if (eventType == 1) {// 发送消息
                eventTypeElement.addText("sendMessage");
                Element receiverElement = Util.addElement(triggerElement, "receiverId");
                receiverElement.addText(trigger.getReceiverId());
                // The name is written only when set, as the parser also accepts a message
                // without one.
                writeText(triggerElement, "receiverName", trigger.getReceiverName());
                String msgContent = trigger.getMsgContent();
                // The message body goes into CDATA like the condition, and the parser reads it
                // back with getData.
                Element msgContentEle = triggerElement.addElement("msgContent");
                DefaultCDATA msgCdata = new DefaultCDATA(msgContent);
                msgContentEle.add(msgCdata);
            } 
            // Every non-message trigger, triggerFlow included, gets targetFormId, operateType and
            // both mapping lists, because the parser reads all four for every type except
            // sendMessage.
            if (eventType != 1) {
                if (eventType == 2) {// 数据操作
                    eventTypeElement.addText("dataSet");
                }
                // 目标表单模板ID
                Element targetFormIdElement = Util.addElement(triggerElement, "targetFormId");
                targetFormIdElement.addText(trigger.getTargetFormId());
                // 数据更新方式
                Element operateTypeElement = Util.addElement(triggerElement, "operateType");
                operateTypeElement.addText(trigger.getOperateType());
                // 条件拷贝数据集合
                Element conditionElement = triggerElement.addElement("conditionCopyList");
                List<DataMapping> conditionList = trigger.getConditionCopyList();
                // Both mapping lists must be non-null for these types. An empty list still writes
                // its list element, which the parser needs and reads back as an empty list.
                for (DataMapping dataMapping : conditionList) {
                    String fromId = dataMapping.getFromId();
                    String toId = dataMapping.getToId();
                    Element dataMappingElement = conditionElement.addElement("dataMapping");
                    Element fromIdElement = dataMappingElement.addElement("fromId");
                    fromIdElement.addText(fromId);
                    Element toIdElement = dataMappingElement.addElement("toId");
                    toIdElement.addText(toId);
                }
                // 数据拷贝操作集合
                Element dataCopyElement = triggerElement.addElement("copyList");
                List<DataMapping> copyList = trigger.getCopyList();
                for (DataMapping dataMapping : copyList) {
                    String fromId = dataMapping.getFromId();
                    String toId = dataMapping.getToId();
                    String tarCondition = dataMapping.getCondition();
                    Element dataMappingElement = dataCopyElement.addElement("dataMapping");
                    Element fromIdElement = dataMappingElement.addElement("fromId");
                    fromIdElement.addText(fromId);
                    Element toIdElement = dataMappingElement.addElement("toId");
                    toIdElement.addText(toId);
                    // tarCondition is written only when it is non-empty, so a mapping with a null
                    // or "" condition comes back from the parser with no condition set.
                    if (!(tarCondition == null || tarCondition.isEmpty())) {
                        Element tarConElement = dataMappingElement.addElement("tarCondition");
                        tarConElement.addText(tarCondition);
                    }
                }

            }
        }
    }
}
