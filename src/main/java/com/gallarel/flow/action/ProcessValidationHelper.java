/*
 * Checks a workflow process definition for missing or incomplete settings and collects each
 * problem as a ValidationInfo that pairs a message with a location label. validateProcess checks
 * the process-level fields, applications, start activity, parameter mappings, escalation actions,
 * notifications and deadline. It then sends every activity and activity template through
 * validateActivity, which picks the block, subflow, human-task or automatic checks by type; block
 * activities recurse into their inner activity set. The processDef field is the shared state:
 * validateProcess sets it first, and the deadline and block helpers read it later. Validation also
 * rewrites the activity lists of the process and of inner activity sets, dropping entries at fixed
 * coordinates, and validate joins the collected items into one bracketed string.
 */
package com.gallarel.flow.action;

import com.gallarel.engine.util.CommonUtil;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.template.object.activity.Activity;
import com.gallarel.template.object.activity.ActivityAssignment;
import com.gallarel.template.object.activity.ActivitySet;
import com.gallarel.template.object.activity.MultiActInsInfo;
import com.gallarel.template.object.activity.SubFlow;
import com.gallarel.template.object.activity.Tool;
import com.gallarel.template.object.application.Application;
import com.gallarel.template.object.datafield.ActualParameter;
import com.gallarel.template.object.process.WorkflowProcess;
import com.gallarel.template.object.resource.DeadLineInfo;
import com.gallarel.template.object.resource.EscalationAction;
import com.gallarel.template.object.resource.NotifyInfo;
import com.gallarel.template.object.resource.ProcessAdminInfo;
import com.gallarel.template.object.transition.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one process at a time through processDef, so a second validateProcess call on
 * the same instance replaces the process that the helpers read.
 */
public class ProcessValidationHelper {
	/**
	 * Assigned at the start of validateProcess and validate; validateDeadLine looks up data fields
	 * in it and validateBlockAct looks up activity sets in it, so neither helper gives correct
	 * results before it is set.
	 */
	WorkflowProcess processDef;
	/**
	 * Linear scan that returns a new list of the transitions whose source id equals adid, in their
	 * original order; an empty list means no outflow. A null adid matches nothing, because
	 * equals(null) is false under the Object contract.
	 */
	private List getOutTransitions(List transitions, String adid) {
		List outTransitions = new ArrayList();
		Iterator iter = transitions.iterator();
		while (iter.hasNext()) {
			Transition transition = (Transition) iter.next();
			if (transition.getFromDID().equals(adid))
				outTransitions.add(transition);
		}

		return outTransitions;
	}
	
	/**
	 * Mirror of getOutTransitions that matches on the target id instead of the source id.
	 * validateActivity calls it once per activity, so the work grows with activities times
	 * transitions.
	 */
	private List getInTransitions(List transitions, String adid) {
		List inTransitions = new ArrayList();
		Iterator iter = transitions.iterator();
		while (iter.hasNext()) {
			Transition transition = (Transition) iter.next();
			if (transition.getToDID().equals(adid))
				inTransitions.add(transition);
		}

		return inTransitions;
	}
	
	/**
	 * Returns the list of ValidationInfo items found, empty when nothing is wrong. Checks run in a
	 * fixed order, and items are appended in that order, so the process-level problems always come
	 * before the activity problems.
	 */
	public List validateProcess(WorkflowProcess process){
		this.processDef = process;
		List infos = new ArrayList();
		processDef.getTransitions();
		// The location label is built from the id and name even when the name is empty, so an
		// empty name shows up literally in the label.
		if (CommonUtil.isNullOrEmpty(processDef.getName())){
			String desc = "流程名称不能为空";
			String location = "流程:编码" + processDef.getId() + ",名称:" + processDef.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		if (CommonUtil.isNullOrEmpty(processDef.getRedefinableHeader().getAuthor())){
			String desc = "流程作者不能为空";
			String location = "流程:编码" + processDef.getId() + ",名称:" + processDef.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		if (CommonUtil.isNullOrEmpty(processDef.getRedefinableHeader().getVersion())){
			String desc = "流程版本不能为空";
			String location = "流程:编码" + processDef.getId() + ",名称:" + processDef.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		// Each administrator entry is checked against the same process location with an empty
		// message prefix, so its messages carry no per-entry marker.
		for (int i = 0; i < processDef.getAdministrators().size(); i ++){
			ProcessAdminInfo adminInfo = (ProcessAdminInfo)processDef.getAdministrators().get(i);
			String location = "流程:编码" + processDef.getId() + ",名称:" + processDef.getName();
			validateProcessAdminInfo(location,"",adminInfo,infos);
		}
		List applications = processDef.getApplications();
		if (applications != null && applications.size() > 0) {
			for (int i = 0; i < applications.size(); i++) {
				Application app = (Application) applications.get(i);
				// An application counts as invalid only when its location string is null or has
				// zero length; whitespace alone passes this check.
				if (app.getLocation() == null || app.getLocation().length() == 0) {
					String desc = "非法业务组件内容";
					String location = "业务组件:编码:" + app.getId() + ",名称:" + app.getName();

					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
					
				}
			}
		}
		String initialId = processDef.getInitialActivityDID();
		// A blank initial id and an id that names no activity both produce the same message, so
		// the message alone does not tell the two cases apart.
		if (initialId == null || initialId.trim().length() == 0) {
			String desc = "流程必须包含一个启动环节";
			String location = "流程自身";
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}else{
			Activity initAct = processDef.getActivity(initialId);
			if (initAct == null){
				String desc = "流程必须包含一个启动环节";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// When the start node is included, the initial activity may have at most one outgoing
		// transition; with two or more, exactly one item is added. If initialId is null here, the
		// scan finds nothing and no item is added.
		if (processDef.isIncludeStartNode()){
			List outTransitions = getOutTransitions(processDef.getTransitions(),initialId);
			if (outTransitions != null && outTransitions.size() > 1){
				String desc = "包含启动环节所在活动多于了一个流出转移,只允许一个流出转移";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// If an input structure is set, every mapped parameter needs either a default value or a
		// value; one item is added per parameter that has neither. If no structure is set, only
		// the single missing-structure item is added.
		if (processDef.getInputStructDID() != null){
			List inputParameters = processDef.getInputActualParamers();
			for (int i = 0; i < inputParameters.size(); i++){
				ActualParameter parameter = (ActualParameter)inputParameters.get(i);
				if (CommonUtil.isNullOrEmpty(parameter.getDefaultValue()) && CommonUtil.isNullOrEmpty(parameter.getValue())){
					String desc = "输入数据映射项" + parameter.getStructId() + "未设置映射项";
					String location = "流程自身";
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}
		}else{
			String desc = "流程缺少输入参数对象设置";
			String location = "流程自身";
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		// Same rule as for the inputs, applied to the output structure and its parameters.
		if (processDef.getOutputStructDID() != null){
			List outputParameters = processDef.getOutputActualParamers();
			for (int i = 0; i < outputParameters.size(); i ++){
				ActualParameter parameter = (ActualParameter)outputParameters.get(i);
				if (CommonUtil.isNullOrEmpty(parameter.getDefaultValue()) && CommonUtil.isNullOrEmpty(parameter.getValue())){
					String desc = "输出数据映射项" + parameter.getStructId() + "未设置映射项";
					String location = "流程自身";
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}
		}else{
			String desc = "流程缺少输出参数对象设置";
			String location = "流程自身";
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		// A null name becomes the text "null". An action with neither name nor
		// component id therefore yields "null事件未指定具体的组件" and also the missing-name message.
		for (int i = 0; i < processDef.getEscalationActions().size(); i++){
			EscalationAction action = (EscalationAction)processDef.getEscalationActions().get(i);
			if (CommonUtil.isNullOrEmpty(action.getActionId())){
				String desc = action.getName() + "事件未指定具体的组件";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(action.getName())){
				String desc = "缺少事件名称";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (action.getDeadLineInfo() != null){
				String location = "流程自身";
				String prefix = action.getName() + "事件";
				validateDeadLine(location,prefix,action.getDeadLineInfo(),infos);
			}
		}
		// Each notification can add up to three items. The name and content checks are
		// independent, and the third fires only when all four delivery flags are false; a
		// notification with one flag true passes it.
		for (int i = 0; i < processDef.getNotifyInfos().size(); i++){
			NotifyInfo notify = (NotifyInfo)processDef.getNotifyInfos().get(i);
			if (CommonUtil.isNullOrEmpty(notify.getName())){
				// The event type is turned into text with toString, so the event type itself must
				// be non-null for this message to be built.
				String desc = notify.getEventType().toString() + "提醒缺少名称";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(notify.getContent())){
				String desc = notify.getEventType().toString() + notify.getName() + "提醒缺少内容";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (!notify.getIsEmailNotification() && !notify.getIsMessageNotification() && !notify.getIsRTXNotification() && !notify.getIsSMSNotification()){
				String desc = notify.getEventType().toString() + notify.getName() + "提醒至少得设置一个发送方式";
				String location = "流程自身";
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// Uses the fixed prefix for the process's own deadline so that its messages read
		// differently from those of escalation-action deadlines.
		if (processDef.getDeadLineInfo() != null){
			String location = "流程自身";
			String prefix = "完成时限";
			validateDeadLine(location,prefix,processDef.getDeadLineInfo(),infos);
		}
		// realActs starts as a copy so that entries can be removed while acts is still being
		// walked by index.
		List acts = processDef.getActivities();
		List realActs = new ArrayList();
		List btn_values = new ArrayList();
		realActs.addAll(acts);
		// activities placed at the origin are not drawn and are left out of validation
		for (int i = 0;i < acts.size(); i ++) {
			Activity act = (Activity)acts.get(i);
			if (act.getXPOS() == 0 && act.getYPOS() == 0) {
				realActs.remove(act);
			}
		}
		// Replaces the process's activity list in place, so the dropped activities are gone from
		// the model after validation and not only from this check; any caller reading
		// getActivities afterwards sees the filtered list.
		processDef.setActivities((ArrayList)realActs);
		
		// Re-read after setActivities so that the loop below sees only the filtered activities.
		acts = processDef.getActivities();
		for (int i = 0; i < acts.size(); i++) {
			Activity act = (Activity) acts.get(i);
			validateActivity(processDef.getTransitions(),act,infos,false);
		}
		// Templates go through the same checks with isTemplate true, which skips the transition
		// checks and changes the human-task label.
		List actTmpls = processDef.getActivityTemplates();
		for (int i = 0; i < actTmpls.size(); i++) {
			Activity act = (Activity) actTmpls.get(i);
			validateActivity(processDef.getTransitions(),act,infos,true);
		}
		return infos;
	}
	
	/**
	 * Applies the checks common to every activity, then picks the type-specific check from the
	 * numeric type values. Combinations not matched below get only the common checks.
	 */
	private void validateActivity(List transitions, Activity act, List infos, Boolean isTemplate) {
		if (CommonUtil.isNullOrEmpty(act.getId())){
			String desc = "活动编码不能为空";
			// This label says template even for ordinary activities, while the transition messages
			// below use a different label, so one activity's items can carry two different
			// location prefixes.
			String location = "活动模板:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		if (CommonUtil.isNullOrEmpty(act.getName())){
			String desc = "活动名称不能为空";
			String location = "活动模板:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		// Start activities are exempt from needing an incoming transition, end activities from
		// needing an outgoing one, and templates from both, because they are not part of the drawn
		// graph.
		if (!act.isStart() && !isTemplate ){
			if (getInTransitions(transitions,act.getId()).size() == 0){
				String desc = "活动缺少流入转移";
				String location = "活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		if (!act.isEnd() && !isTemplate){
			if (getOutTransitions(transitions,act.getId()).size() == 0){
				String desc = "活动缺少流出转移";
				String location = "活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// Type value 2 goes to the block checks. Type value 3 with implementation value 3 goes to
		// the subflow checks, and with implementation value 2 it goes on to component value 1 for
		// the human-task checks or 3 for the automatic checks.
		if (act.getActivityType().getValue() == 2){
			validateBlockAct(transitions,act,infos);
		}
		if (act.getActivityType().getValue() == 3){
			if (act.getImplementationType().getValue() == 3){
				validateSubflowAct(transitions,act,infos);
			}else if (act.getImplementationType().getValue() == 2){
				int comValue = act.getComponentType().getValue();
				if (comValue == 1){
					validateHumanTask(act,infos,isTemplate);
				}else if (comValue == 3){
					validateAutomaticAct(act,infos);
				}
			}
		}	
	}
	
	/**
	 * Requires a linked subflow, given either by DID or by TID, plus input and output structures
	 * whose mapped parameters each have a default or a value. It also checks escalation actions
	 * and multi-instance settings.
	 */
	private void validateSubflowAct(List transitions, Activity act, List infos) {
		// The cast assumes the implementation of this activity type is a SubFlow; the dispatch in
		// validateActivity is what routes only matching activities here.
		SubFlow subFlow = (SubFlow)act.getImplementation();
		String subflowId = subFlow.getDID();
		String subflowTId = subFlow.getTID();
		if (CommonUtil.isNullOrEmpty(subflowId) && CommonUtil.isNullOrEmpty(subflowTId)){
			String desc = "未设置关联子流程";
			String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		if (act.getInputStructDID() == null){
			String desc = "缺少输入参数对象设置";
			String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}else{
			// A null parameter map with a structure set adds nothing; only existing entries that
			// lack both a default and a value are reported.
			Map inputParameters = act.getInActualParametersMap();
			if (inputParameters != null){
				Iterator iter = inputParameters.keySet().iterator();
				while (iter.hasNext()){
					String key = (String) iter.next();
					ActualParameter parameter = (ActualParameter) inputParameters.get(key);
					if (CommonUtil.isNullOrEmpty(parameter.getDefaultValue()) && CommonUtil.isNullOrEmpty(parameter.getValue())){
						String desc = "输入数据映射项" + parameter.getStructId() + "未设置映射项";
						String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
						ValidationInfo info = new ValidationInfo(desc,location);
						infos.add(info);
					}
				}
			}
		}
		if (act.getOutputStructDID() == null){
			String desc = "缺少输出参数对象设置";
			String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}else{
			Map outputParameters = act.getOutActualParametersMap();
			if (outputParameters != null){
				Iterator iter = outputParameters.keySet().iterator();
				while (iter.hasNext()){
					String key = (String) iter.next();
					ActualParameter parameter = (ActualParameter) outputParameters.get(key);
					if (CommonUtil.isNullOrEmpty(parameter.getDefaultValue()) && CommonUtil.isNullOrEmpty(parameter.getValue())){
						String desc = "输出数据映射项" + parameter.getStructId() + "未设置映射项";
						String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
						ValidationInfo info = new ValidationInfo(desc,location);
						infos.add(info);
					}
				}
			}
		}
		// Escalation checks match the process-level ones, including the null-name text described
		// there, but use the subflow location label.
		for (int i = 0; i < act.getEscalationActions().size(); i++){
			EscalationAction action = (EscalationAction)act.getEscalationActions().get(i);
			if (CommonUtil.isNullOrEmpty(action.getActionId())){
				String desc = action.getName() + "事件未指定具体的组件";
				String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(action.getName())){
				String desc = "缺少事件名称";
				String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (action.getDeadLineInfo() != null){
				String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
				String prefix = action.getName() + "事件";
				validateDeadLine(location,prefix,action.getDeadLineInfo(),infos);
			}
		}
		// Stops at the first entry missing a variable id or a token and adds one item in total.
		// For example, three entries where the second lacks a token give one message, and the
		// third entry is never inspected.
		if (act.getMultiInsInfos() != null && act.getMultiInsInfos().size() > 0){
			Boolean isValid = true;
			for (int i = 0; i < act.getMultiInsInfos().size(); i++){
				MultiActInsInfo parallelInfo = (MultiActInsInfo)act.getMultiInsInfos().get(i);
				if (parallelInfo.getVariableId() == null || parallelInfo.getVariableId().length() == 0 || 
					parallelInfo.getToken() == null || parallelInfo.getToken().length() == 0){
						isValid = false;
						break;
				}
			}
			if (isValid == false){
				String desc = "多活动实例信息设置不完整";
				String location = "子流程活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}		
	}

	/**
	 * Checks the block activity's own escalation actions, notifications and deadline, then
	 * validates its inner activity set against that set's own transitions. Inner block activities
	 * recurse the same way.
	 */
	private void validateBlockAct(List transitions, Activity act, List infos) {
		for (int i = 0; i < act.getEscalationActions().size(); i++){
			EscalationAction action = (EscalationAction)act.getEscalationActions().get(i);
			if (CommonUtil.isNullOrEmpty(action.getActionId())){
				String desc = action.getName() + "事件未指定具体的组件";
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(action.getName())){
				String desc = "缺少事件名称";
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (action.getDeadLineInfo() != null){
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				String prefix = action.getName() + "事件";
				validateDeadLine(location,prefix,action.getDeadLineInfo(),infos);
			}
		}
		for (int i = 0; i < act.getNotifyInfos().size(); i++){
			NotifyInfo notify = (NotifyInfo)act.getNotifyInfos().get(i);
			if (CommonUtil.isNullOrEmpty(notify.getName())){
				String desc = notify.getEventType().toString() + "提醒缺少名称";
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(notify.getContent())){
				String desc = notify.getEventType().toString() + notify.getName() + "提醒缺少内容";
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (!notify.getIsEmailNotification() && !notify.getIsMessageNotification() && !notify.getIsRTXNotification() && !notify.getIsSMSNotification()){
				String desc = notify.getEventType().toString() + notify.getName() + "提醒至少得设置一个发送方式";
				String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		if (act.getDeadLineInfo() != null){
			String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
			String prefix = "完成时限";
			validateDeadLine(location,prefix,act.getDeadLineInfo(),infos);
		}
		// Activity sets are looked up in the process by the block activity's id, so a block with
		// no matching set gets the not-initialised message instead of any inner checks.
		ActivitySet actSet = processDef.getActivitySet(act.getId());
		if (actSet != null){
			//递归处理子环节，子流程，异常事件、时限数据；
			List acts = actSet.getActivities();
			List realActs = new ArrayList();
			List btn_values = new ArrayList();
			realActs.addAll(acts);
			// The filter rule differs from the top level: inner activities at exactly (100, 100)
			// are dropped unless their name is exactly 开始. An inner activity at (0, 0) is kept and
			// validated.
			for (int i = 0;i < acts.size(); i ++) {
				Activity act2 = (Activity)acts.get(i);
				if (act2.getXPOS() == 100 && act2.getYPOS() == 100 && !"开始".equals(act2.getName())) {
					realActs.remove(act2);
				}
			}
			// Like the top-level filter, this writes the filtered list back into the activity set,
			// so the model changes as a side effect of validation.
			actSet.setActivities((ArrayList)realActs);
			acts = actSet.getActivities();
			for (int i = 0; i < acts.size(); i++) {
				Activity act2 = (Activity) acts.get(i);
				// Inner activities are always validated as non-templates, so the in-transition and
				// out-transition checks apply against the set's own transitions, not the
				// process's.
				validateActivity(actSet.getTransitions(),act2,infos,false);
			}
		}else{
			String desc = "内部子流程：" + act.getName() + "尚未初始内部流程";
			String location = "内部子流程:编码" + act.getId() + ",名称:" + act.getName();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
	}
	
	/**
	 * Automatic activities get only the escalation-action and multi-instance checks, with the same
	 * rules as the subflow versions but a different location label.
	 */
	private void validateAutomaticAct(Activity act, List infos) {
		for (int i = 0; i < act.getEscalationActions().size(); i++){
			EscalationAction action = (EscalationAction)act.getEscalationActions().get(i);
			if (CommonUtil.isNullOrEmpty(action.getActionId())){
				String desc = action.getName() + "事件未指定具体的组件";
				String location = "自动活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(action.getName())){
				String desc = "缺少事件名称";
				String location = "自动活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (action.getDeadLineInfo() != null){
				String location = "自动活动:编码" + act.getId() + ",名称:" + act.getName();
				String prefix = action.getName() + "事件";
				validateDeadLine(location,prefix,action.getDeadLineInfo(),infos);
			}
		}		
		if (act.getMultiInsInfos() != null && act.getMultiInsInfos().size() > 0){
			Boolean isValid = true;
			for (int i = 0; i < act.getMultiInsInfos().size(); i++){
				MultiActInsInfo parallelInfo = (MultiActInsInfo)act.getMultiInsInfos().get(i);
				if (parallelInfo.getVariableId() == null || parallelInfo.getVariableId().length() == 0 ||
					parallelInfo.getToken() == null || parallelInfo.getToken().length() == 0){
						isValid = false;
						break;
				}
			}
			if (isValid == false){
				String desc = "多活动实例信息设置不完整";
				String location = "自动活动:编码" + act.getId() + ",名称:" + act.getName();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
	}

	/**
	 * Runs the largest set of checks: integration component and description, the single-assignee
	 * pull rule, authorisation in custom mode, each assignment, escalation actions, notifications,
	 * deadline and multi-instance settings. isTemplate changes only the location label.
	 */
	private void validateHumanTask(Activity act, List infos,Boolean isTemplate) {
		String actName = "人工活动";
		if (isTemplate){
			actName = "人工活动模板";
		}
		// Assumes the implementation is a Tool, which validateActivity ensures by routing only
		// matching activities here.
		Tool tool = (Tool)act.getImplementation();
		String desc,location;
		ValidationInfo info;
		String appdid = tool.getDID();
		// The component DID and the description expression are required only when the form phase
		// id is not 4; in phase 4 neither check runs.
		if (MFormContext.getPhaseId() != 4) {
			if (appdid == null || appdid.trim().length() == 0){
				desc = "人工活动未设置集成组件";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (act.getDescXpression() == null || act.getDescXpression().length() == 0){
				desc = "人工活动未设置实例描述";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		if ("42329201938".equals(act.getId()) || act.getAuthItemId() != null){
			String auth = act.getAuthItemId();
		}
		// With creation type value 2, pull type value 1 and exactly one assignment, that
		// assignment's type value must be 9. With zero or two or more assignments this rule is
		// skipped.
		if (act.getTaskCreationType().getValue() == 2 &&
			act.getPullTaskType().getValue() == 1 &&
			act.getAssignWorkers().size() == 1){
			ActivityAssignment assignment = (ActivityAssignment)act.getAssignWorkers().get(0);
			int assignType = assignment.getAssignWorkerType().getValue();
			if (assignType != 9){
				desc = "当任务分派设置为指定到范围的单人竟取方式时，人员设置方式必须为通过部门、角色进行分派";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// Reads the mode parameter from the current request through SessionContextHolder, so this
		// check needs a request context. In custom mode, a null or blank authorisation item adds
		// an item.
		String mode = SessionContextHolder.getRequest().getParameter("mode");
		if ("custom".equals(mode)) {
			if (act.getAuthItemId() == null || act.getAuthItemId().trim().length() == 0) {
				desc = "人工活动必须授权!";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		// Every assignment is checked with the same location and an empty message prefix.
		for (int i = 0; i < act.getAssignWorkers().size(); i++){
			ActivityAssignment assignment = (ActivityAssignment)act.getAssignWorkers().get(i);
			location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
			validateAssignment(location,"",assignment,infos);
		}
		for (int i = 0; i < act.getEscalationActions().size(); i++){
			EscalationAction action = (EscalationAction)act.getEscalationActions().get(i);
			if (CommonUtil.isNullOrEmpty(action.getActionId())){
				desc = action.getName() + "事件未指定具体的组件";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(action.getName())){
				desc = "缺少事件名称";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (action.getDeadLineInfo() != null){
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				String prefix = action.getName() + "事件";
				validateDeadLine(location,prefix,action.getDeadLineInfo(),infos);
			}
		}
		for (int i = 0; i < act.getNotifyInfos().size(); i++){
			NotifyInfo notify = (NotifyInfo)act.getNotifyInfos().get(i);
			if (CommonUtil.isNullOrEmpty(notify.getName())){
				desc = notify.getEventType().toString() + "提醒缺少名称";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (CommonUtil.isNullOrEmpty(notify.getContent())){
				desc = notify.getEventType().toString() + notify.getName() + "提醒缺少内容";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
			if (!notify.getIsEmailNotification() && !notify.getIsMessageNotification() && !notify.getIsRTXNotification() && !notify.getIsSMSNotification()){
				desc = notify.getEventType().toString() + notify.getName() + "提醒至少得设置一个发送方式";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
		if (act.getDeadLineInfo() != null){
			location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
			String prefix = "完成时限";
			validateDeadLine(location,prefix,act.getDeadLineInfo(),infos);
		}
		// Same first-failure rule as in validateSubflowAct: at most one multi-instance message for
		// the activity.
		if (act.getMultiInsInfos() != null && act.getMultiInsInfos().size() > 0){
			Boolean isValid = true;
			for (int i = 0; i < act.getMultiInsInfos().size(); i++){
				MultiActInsInfo parallelInfo = (MultiActInsInfo)act.getMultiInsInfos().get(i);
				if (parallelInfo.getVariableId() == null || parallelInfo.getVariableId().length() == 0 ||
					parallelInfo.getToken() == null || parallelInfo.getToken().length() == 0){
						isValid = false;
						break;
				}
			}
			if (isValid == false){
				desc = "多活动实例信息设置不完整";
				location = new StringBuilder(actName).append(":编码").append(act.getId()).append(",名称:").append(act.getName()).toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}		
	}

	/**
	 * Checks the name of one assignment, then a type-specific field: values 3 and 4 both require
	 * an activity-assignment id, 8 requires a component id, 9 requires department or role, and 5
	 * and any other value check nothing more.
	 */
	private void validateAssignment(String location, String prefix, ActivityAssignment assignment, List infos) {
		if (assignment.getName() == null || assignment.getName().trim().length() == 0){
			String desc = new StringBuilder(prefix).append("任务分派名称不能为空").toString();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		int workerType = assignment.getAssignWorkerType().getValue();
		if (workerType == 3){
			if (CommonUtil.isNullOrEmpty(assignment.getActAssignId())){
				String desc = new StringBuilder(prefix).append("设置为选定活动的执行人员，但是未设置具体的活动").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}else if (workerType == 4){
			if (CommonUtil.isNullOrEmpty(assignment.getActAssignId())){
				String desc = new StringBuilder(prefix).append("设置为选定人员，但是未设置具体的人员").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}else if (workerType == 5){
			// nothing to check for this assignment type
		}else if (workerType == 9){
			// The inner else-if reports at most one of the two gaps. For example, with both
			// department and role selected and both values empty, only the department message is
			// added, and the role gap shows up only after the department is filled in.
			if (assignment.isSelectDep() || assignment.isSelectRole()){
				if (assignment.isSelectDep() && CommonUtil.isNullOrEmpty(assignment.getDepValue())){
					String desc = new StringBuilder(prefix).append("部门设置不完整").toString();
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}else if (assignment.isSelectRole() && CommonUtil.isNullOrEmpty(assignment.getRoleValue())){
					String desc = new StringBuilder(prefix).append("角色设置不完整").toString();
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}else{
				String desc = new StringBuilder(prefix).append("设置通过部门角色进行分派，但是部门和角色都未设置").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}else if (workerType == 8){
			if (CommonUtil.isNullOrEmpty(assignment.getComponentId())){
				String desc = new StringBuilder(prefix).append("缺少具体辅助类设置").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}
	}

	/**
	 * Like validateAssignment but for process administrators: types 4 and 5 require a user value,
	 * type 9 applies the same department-or-role rule, and any other type checks only the name.
	 */
	private void validateProcessAdminInfo(String location, String prefix, ProcessAdminInfo adminInfo, List infos) {
		if (adminInfo.getName() == null || adminInfo.getName().trim().length() == 0){
			String desc = new StringBuilder(prefix).append("实例管理名称不能为空").toString();
			ValidationInfo info = new ValidationInfo(desc,location);
			infos.add(info);
		}
		int workerType = adminInfo.getType().getValue();
		if (workerType == 4 || workerType == 5){
			if (CommonUtil.isNullOrEmpty(adminInfo.getUserValue())){
				String desc = new StringBuilder(prefix).append("设置为选定人员，但是未设置具体的人员").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}else if (workerType == 9){
			if (adminInfo.isSetDep() || adminInfo.isSetRole()){
				if (adminInfo.isSetDep() && CommonUtil.isNullOrEmpty(adminInfo.getDepValue())){
					String desc = new StringBuilder(prefix).append("部门设置不完整").toString();
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}else if (adminInfo.isSetRole() && CommonUtil.isNullOrEmpty(adminInfo.getRoleValue())){
					String desc = new StringBuilder(prefix).append("角色设置不完整").toString();
					ValidationInfo info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}else{
				String desc = new StringBuilder(prefix).append("设置通过部门角色进行分派，但是部门和角色都未设置").toString();
				ValidationInfo info = new ValidationInfo(desc,location);
				infos.add(info);
			}
		}		
	}

	/**
	 * A null deadline type returns with no items. Type value 2 needs a variable id that names an
	 * existing data field of processDef; any other type is checked only for the calendar and
	 * duration fields that its flags switch on.
	 */
	private void validateDeadLine(String location, String prefix, DeadLineInfo deadLine, List infos) {
		if (deadLine.getDeadLineType() == null) {
			return ;
		}
		ValidationInfo info;
		if (deadLine.getDeadLineType().getValue() == 2){
			if (CommonUtil.isNullOrEmpty(deadLine.getVariableId())){
				String desc = new StringBuilder(prefix).append("未设置时限的时间点变量").toString();
				info = new ValidationInfo(desc,location);
				infos.add(info);
			}else{
				String variableId = deadLine.getVariableId();
				// This lookup reads processDef, so it depends on validateProcess having set the
				// field, even when the deadline belongs to an activity.
				Object field = processDef.getDataField(variableId);
				if (field == null){
					String desc = new StringBuilder(prefix).append("设置的时限时间点变量不存在").toString();
					info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}
		}else{
			if (deadLine.getIsSetCalendar()){
				if (CommonUtil.isNullOrEmpty(deadLine.getCalendarId())){
					String desc = new StringBuilder(prefix).append("选中帮定业务日历但未设置具体的日历").toString();
					info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}
			if (deadLine.getIsSetDeadLine()){
				// The duration is compared after trimming, so a value of only spaces counts as
				// missing.
				if (deadLine.getDurationValue() == null || deadLine.getDurationValue().trim().length() == 0){
					String desc = new StringBuilder(prefix).append("选种但未设置具体完成时限").toString();
					info = new ValidationInfo(desc,location);
					infos.add(info);
				}
			}
		}
	}
	
	/**
	 * Wraps the results as {validations:[a,b]} with comma separators placed only between items.
	 * For example, two items give one comma, and no items give {validations:[]}. Each item's text
	 * comes from its own getIsonStr and is appended without changes.
	 */
	public String validate(WorkflowProcess process) {
		// validateProcess sets the same field again on the next line, so this assignment does not
		// change the result.
		this.processDef = process;
		StringBuffer str = new StringBuffer();
		str.append("{validations:[");
		List infos = validateProcess(process);
		for (int i = 0; i < infos.size(); i++) {
			if (i > 0) {
				str.append(",");
			}
			ValidationInfo info = (ValidationInfo)infos.get(i);
			String jsonStr = info.getIsonStr();
			str.append(jsonStr);			
		}
		str.append("]}");
		return str.toString();
	}
}
