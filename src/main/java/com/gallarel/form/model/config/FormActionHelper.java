/*
 * Converts form actions between dom4j XML and the FormEvent model, in both directions. On read,
 * parseAction takes the first "action" child, parseActionContent fills a FormEvent from that
 * element's attributes and its operation, input-part and return children, and parseTransitions
 * adds the transition list. On write, genAction creates the "action" element and sets id and name,
 * then genActionContent adds the custom JS attributes, operations and transitions. Attribute
 * values pass through XMLEncoder.decode when read and XMLEncoder.encode when written, and the
 * writers leave out null or empty values.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ReturnPO;
import com.gallarel.form.model.action.Transition;
import com.gallarel.form.render.util.XMLEncoder;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultCDATA;

/**
 * 表单操作的XML解析与生成工具，处理操作、输入参数、返回值及连接关系
 */
public class FormActionHelper {
	/**
	 * 解析操作
	 * @param ele
	 * @return
	 */
	protected static FormEvent parseAction(Element ele){
		// Returns null when the element has no "action" child. Only the first such child is read,
		// and its transitions are parsed after its content so they attach to the FormEvent just
		// built.
		FormEvent action = null;
		List<Element> actionEles = Util.children(ele, "action");
		if(actionEles!=null&&actionEles.size()>0){
			Element actionEle = actionEles.get(0);
			action = parseActionContent(actionEle);
			parseTransitions(actionEle, action);
		}
		return action;
	}
	/**
	 * 解析表单对象操作的连接关系
	 * @param ele
	 * @param action
	 */
	public static void parseTransitions(Element ele,FormEvent action){
		// With no "transitions" child the action's transitions are left as they were; a
		// "transitions" child with no "transition" entries sets an empty list.
		Element transitionsEle = Util.child(ele,"transitions");
		if(transitionsEle!=null){
			List<Transition> transitions = new ArrayList<Transition>();
			List<Element> transitionEles = Util.children(transitionsEle,"transition");
			for(Iterator<Element> iter=transitionEles.iterator();iter.hasNext();){
				Element trEle = iter.next();
				// dom4j's attributeValue returns null for a missing attribute, so a Transition can
				// end up with null fields where the writer left attributes out.
				String type = XMLEncoder.decode(trEle.attributeValue("type"));
				String target = XMLEncoder.decode(trEle.attributeValue("target"));
				String targetType = XMLEncoder.decode(trEle.attributeValue("targetType"));
				String condition = XMLEncoder.decode(trEle.attributeValue("condition"));
				String conditionType = XMLEncoder.decode(trEle.attributeValue("conditionType"));
				Transition transition = new Transition();
				transition.setType(type);
				transition.setTarget(target);
				transition.setTargetType(targetType);
				transition.setCondition(condition);
				transition.setConditionType(conditionType);
				transitions.add(transition);
			}
			action.setTransitions(transitions);
		}
	}
	/**
	 * 解析表单操作元素
	 * @param ele
	 * @return
	 */
	public static FormEvent parseActionContent(Element ele){
		// Reads the attributes of the given element itself. This mirrors genActionContent, which
		// writes onto the element it is given rather than creating a child.
		FormEvent action = new FormEvent();
		String id = XMLEncoder.decode(ele.attributeValue("id"));
		action.setId(id);
		String name = XMLEncoder.decode(ele.attributeValue("name"));
		// A blank name is ignored, so the FormEvent keeps its own default name.
		if(name!=null&&name.trim().length()>0){
			action.setName(name);
		}
		String type = XMLEncoder.decode(ele.attributeValue("type"));
		// Only null is filtered out here, so an empty type string is stored. On write, genCustomJS
		// is the only place a type attribute is emitted.
		if(type!=null){
			action.setType(type);
		}
		//自定义JS参数
		String sendJS = XMLEncoder.decode(ele.attributeValue("data"));
		String conditionJS = XMLEncoder.decode(ele.attributeValue("condition"));
		String successJS = XMLEncoder.decode(ele.attributeValue("success"));
		String failJS = XMLEncoder.decode(ele.attributeValue("fail"));
		// The JS attributes are set even when absent, so a missing attribute sets the field to
		// null.
		action.setDataJS(sendJS);
		action.setConditionJS(conditionJS);
		action.setFailJS(failJS);
		action.setSuccessJS(successJS);
		Element opsEle = Util.child(ele, "operations");
		if(opsEle!=null){
			List<Element> operationEles = Util.children(opsEle, "operation");
			for(Iterator<Element> iter=operationEles.iterator();iter.hasNext();){
				Element opEle = iter.next();
				String opName = XMLEncoder.decode(opEle.attributeValue("name"));
				String service = XMLEncoder.decode(opEle.attributeValue("service"));
				String method = XMLEncoder.decode(opEle.attributeValue("method"));
				String opType = XMLEncoder.decode(opEle.attributeValue("type"));
				String condition = XMLEncoder.decode(opEle.attributeValue("condition"));
				String content = opEle.getText();
				// When the name is blank, the method is used instead. For example, name="" and
				// method="save" gives the operation the name "save".
				if((opName==null||opName.trim().length()==0)&&method!=null&&method.trim().length()>0){
					opName = method;
				}
				Operation operation = new Operation();
				operation.setName(opName);
				operation.setService(service);
				operation.setMethodName(method);
				operation.setType(opType);
				operation.setCondition(condition);
				operation.setContent(content);
				// Each "part" under "input" becomes one InputPO, added in document order. The
				// part's initType attribute is stored as the InputPO type.
				Element inputEle = Util.child(opEle, "input");
				if(inputEle!=null){
					List<Element> partEles = Util.children(inputEle, "part");
					for(Iterator<Element> partIter=partEles.iterator();partIter.hasNext();){
						Element partEle = partIter.next();
						String partName = XMLEncoder.decode(partEle.attributeValue("name"));
						String initType = XMLEncoder.decode(partEle.attributeValue("initType"));
						String toType = XMLEncoder.decode(partEle.attributeValue("toType"));
						String partValue = XMLEncoder.decode(partEle.attributeValue("value"));
						InputPO inputPO = new InputPO();
						inputPO.setName(partName);
						inputPO.setType(initType);
						inputPO.setToType(toType);
						inputPO.setValue(partValue);
						operation.addInputPO(inputPO);
					}
				}
				Element returnEle = Util.child(opEle, "return");
				if(returnEle!=null){
					String initType = XMLEncoder.decode(returnEle.attributeValue("initType"));
					XMLEncoder.decode(returnEle.attributeValue("toType"));
					String partValue = XMLEncoder.decode(returnEle.attributeValue("value"));
					// Only initType and value are kept on the ReturnPO.
					ReturnPO returnPO = new ReturnPO();
					returnPO.setType(initType);
					returnPO.setValue(partValue);
					operation.setReturnPO(returnPO);
				}
				action.addOperation(operation);
			}
		}
		return action;
	}
	/**
	 * 产生连接关系
	 * @param action
	 * @param parentEle
	 */
	public static void genTransitions(FormEvent action,Element parentEle){
		// Nothing is written when the list is null or empty, so reading the XML back leaves the
		// action's transitions untouched.
		List<Transition> transitions = action.getTransitions();
		if(transitions!=null&&transitions.size()>0){
			Element transitionEles = parentEle.addElement("transitions");
			for(Iterator<Transition> iter=transitions.iterator();iter.hasNext();){
				Transition transition = iter.next();
				Element transitionEle = transitionEles.addElement("transition");
				String target = transition.getTarget();
				// Each attribute is skipped when CommonUtil.isNullOrEmpty reports it, which
				// matches the null that parseTransitions gets for a missing attribute.
				if(!CommonUtil.isNullOrEmpty(target)){
					transitionEle.setAttributeValue("target",XMLEncoder.encode(target));
				}
				String type = transition.getType();
				if(!CommonUtil.isNullOrEmpty(type)){
					transitionEle.setAttributeValue("type",XMLEncoder.encode(type));
				}
				String targetType = transition.getTargetType();
				if(!CommonUtil.isNullOrEmpty(targetType)){
					transitionEle.setAttributeValue("targetType",XMLEncoder.encode(targetType));
				}
				String condition = transition.getCondition();
				if(!CommonUtil.isNullOrEmpty(condition)){
					transitionEle.setAttributeValue("condition",XMLEncoder.encode(condition));
				}
				String conditionType = transition.getConditionType();
				if(!CommonUtil.isNullOrEmpty(conditionType)){
					transitionEle.setAttributeValue("conditionType",XMLEncoder.encode(conditionType));
				}
			}
		}
	}
	/**
	 * 生成自定义的JS参数
	 * @param action
	 * @param parentEle
	 */
	public static void genCustomJS(FormEvent action,Element parentEle){
		// The element's type is forced to "custom". genAction writes no type attribute itself, so
		// this is how a custom action's type survives being read back.
		parentEle.setAttributeValue("type","custom");
		String dataJS = action.getDataJS();
		String successJS = action.getSuccessJS();
		String failJS = action.getFailJS();
		String conditionJS = action.getConditionJS();
		if(!CommonUtil.isNullOrEmpty(conditionJS)){
			parentEle.setAttributeValue("condition",XMLEncoder.encode(conditionJS));
		}
		if(!CommonUtil.isNullOrEmpty(dataJS)){
			parentEle.setAttributeValue("data",XMLEncoder.encode(dataJS));
		}
		if(!CommonUtil.isNullOrEmpty(successJS)){
			parentEle.setAttributeValue("success",XMLEncoder.encode(successJS));
		}
		if(!CommonUtil.isNullOrEmpty(failJS)){
			parentEle.setAttributeValue("fail",XMLEncoder.encode(failJS));
		}
	}
	/**
	 * 生成表单操作的XML元素
	 * @param action
	 * @param parentEle
	 */
	public static void genOperations(FormEvent action,Element parentEle){
		List<Operation> ops = action.getOperations();
		if(ops!=null&&ops.size()>0){
			// The "operations" wrapper is created only when there is at least one operation.
			// parseActionContent then adds no operations when it is absent.
			Element operationEles = parentEle.addElement("operations");
			for(Iterator<Operation> iter=ops.iterator();iter.hasNext();){
				Operation operation = iter.next();
				Element opEle = operationEles.addElement("operation");
				String opName = operation.getName();
				if(!CommonUtil.isNullOrEmpty(opName)){
					opEle.setAttributeValue("name",XMLEncoder.encode(opName));
				}
				String service = operation.getService();
				
				if(!CommonUtil.isNullOrEmpty(service)){
					opEle.setAttributeValue("service",XMLEncoder.encode(service));
				}
				String method = operation.getMethodName();
				if(!CommonUtil.isNullOrEmpty(method)){
					opEle.setAttributeValue("method",XMLEncoder.encode(method));
				}
				String type = operation.getType();
				if(!CommonUtil.isNullOrEmpty(type)){
					opEle.setAttributeValue("type",XMLEncoder.encode(type));
				}
				String condition = operation.getCondition();
				if(!CommonUtil.isNullOrEmpty(condition)){
					opEle.setAttributeValue("condition",XMLEncoder.encode(condition));
				}
				String content = operation.getContent();
				if(!CommonUtil.isNullOrEmpty(content)){
					// Content is stored as CDATA without XMLEncoder.encode, and
					// parseActionContent reads the text back without XMLEncoder.decode.
					DefaultCDATA jsCdata = new DefaultCDATA(content);
					opEle.add(jsCdata);
				}
				//输入参数
				List<InputPO> inputs = operation.getInputs();
				// An "input" element is added to every operation, even one with no inputs. An
				// empty one parses back to zero parts.
				Element inputEle = opEle.addElement("input");
				if(inputs!=null&&inputs.size()>0){
					for(Iterator<InputPO> inputIter=inputs.iterator();inputIter.hasNext();){
						InputPO inputPO = inputIter.next();
						Element partEle = inputEle.addElement("part");
						String partName = inputPO.getName();
						if(!CommonUtil.isNullOrEmpty(partName)){
							partEle.setAttributeValue("name",XMLEncoder.encode(partName));
						}
						String initType = inputPO.getType();
						if(!CommonUtil.isNullOrEmpty(initType)){
							partEle.setAttributeValue("initType",XMLEncoder.encode(initType));
						}
						String toType = inputPO.getToType();
						if(!CommonUtil.isNullOrEmpty(toType)){
							partEle.setAttributeValue("toType",XMLEncoder.encode(toType));
						}
						String partValue = inputPO.getValue();
						if(!CommonUtil.isNullOrEmpty(partValue)){
							partEle.setAttributeValue("value",XMLEncoder.encode(partValue));
						}
					}
				}
				ReturnPO returnPO = operation.getReturnPO();
				// A "return" element is written only when a ReturnPO exists, so the parser leaves
				// the return unset when it is absent.
				if(returnPO!=null){
					Element returnEle = opEle.addElement("return");
					String initType = returnPO.getType();
					if(!CommonUtil.isNullOrEmpty(initType)){
						returnEle.setAttributeValue("initType",XMLEncoder.encode(initType));
					}
					String partValue = returnPO.getValue();
					if(!CommonUtil.isNullOrEmpty(partValue)){
						returnEle.setAttributeValue("value",XMLEncoder.encode(partValue));
					}
				}
			}
		}
	}
	/**
	 * 生成表单操作
	 * @param action
	 * @param parentEle
	 */
	public static void genAction(FormEvent action,Element parentEle){
		// The content goes onto the new "action" child, which is the element parseAction reads
		// first.
		Element ele = parentEle.addElement("action");
		String id = action.getId();
		if(!CommonUtil.isNullOrEmpty(id)){
			ele.setAttributeValue("id",XMLEncoder.encode(id));
		}
		String name = action.getName();
		if(!CommonUtil.isNullOrEmpty(name)){
			ele.setAttributeValue("name",XMLEncoder.encode(name));
		}
		genActionContent(action, ele);
	}
	/**
	 * 产生FormAction的内容
	 * @param action
	 * @param parentEle
	 */
	public static void genActionContent(FormEvent action,Element parentEle){
		// The custom attributes are set before the operation and transition children are added.
		// The parser looks each one up by name, so this order does not affect reading.
		if("custom".equals(action.getType())){
			genCustomJS(action, parentEle);
		}
		genOperations(action, parentEle);
		genTransitions(action, parentEle);
	}
}
