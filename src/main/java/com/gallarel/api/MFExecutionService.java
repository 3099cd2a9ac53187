/*
 * Declares the engine's execution contract, which a caller drives as a session: authenticate with
 * logon, signon or restoreLogon, then create, start, suspend, resume, terminate, query and
 * complete process, activity and task instances, and end with logoff. queryProcessInses,
 * queryActivityInses, queryTasks and queryBizTasks each come as a List form and as a Page form
 * that adds startNumber and pageCount. Accessors hand out the related config, calendar, identity,
 * history, substitute, template, assistant and scheduler services. The List forms of queryBizTasks
 * take (model, orgLevel, user) while the Page forms take (model, userId, orgLevel); all are
 * Strings, so swapped arguments still compile.
 */
package com.gallarel.api;

import com.gallarel.api.calendar.MFCalendarService;
import com.gallarel.api.config.MFConfig;
import com.gallarel.api.data.ProcessData;
import com.gallarel.api.data.ReadWriteContainer;
import com.gallarel.api.diagram.BlockInstanceMonitor;
import com.gallarel.api.diagram.ProcessInstanceMonitor;
import com.gallarel.api.diagram.ProcessStepDiagram;
import com.gallarel.api.identity.MFIdentityService;
import com.gallarel.api.identity.MFUser;
import com.gallarel.api.instance.MFInstanceAssistantService;
import com.gallarel.api.instance.MFInstanceHistoryService;
import com.gallarel.api.instance.activity.ActivityInstance;
import com.gallarel.api.instance.process.ProcessInstance;
import com.gallarel.api.instance.task.QueryBizTaskModel;
import com.gallarel.api.instance.task.Task;
import com.gallarel.api.scheduler.MFSchedulerService;
import com.gallarel.api.security.PotentialOwners;
import com.gallarel.api.substitute.MFSubstituteService;
import com.gallarel.api.template.MFTemplateService;
import com.gallarel.api.util.Page;

import java.util.List;
import java.util.Map;

/**
 * 流程系统的执行服务接口，用于对流程实例和相关的活动实例、任务实例进行创建、更新、删除和查询，也用于对其它实例进行操作
 */
public interface MFExecutionService {

	/**
	 * After a successful restoreLogon this can return a different id than the one passed in, so
	 * callers that keep the session id should read it again afterwards.
	 */
	public String getSessionId();

	/**
	 * Declares no MFException, unlike most members, so implementations cannot report a failure
	 * here through the checked exception.
	 */
	public MFUser getMFUser();

	/**
	 * Session check without a checked exception; isValidSession is the variant that declares
	 * MFException.
	 */
	public boolean isLoggedOn();

	/**
	 * Takes the same task id as withdrawTask and returns a plain boolean without declaring
	 * MFException.
	 */
	public boolean isWithdrawEnable(String taskId);

	/**
	 * Takes the same task id as gobackTask; like isWithdrawEnable it declares no MFException.
	 */
	public boolean isGobackEnable(String taskId);

	/**
	 * 用户以密码的方式登录，登陆以后才可以进行各种操作
	 */
	public void logon(String loginName, String password) throws MFException;

	/**
	 * 用户以单向的方式登录（没有密码），登陆以后才可以进行各种操作 单向登录一般用于内置的流程监听器（Listener),相关的监听器类均实现ListenerI接口,该接口提供的prepareToRun方法会传入EntrustSession
	 * descriptorSession对象，在这些对象中已经包含了非用户侧的登录用户的信息，通过getLoginUserId方法可以获得包括用户id在内的单向登录用户的信息。
	 * 该方式仅应该用于内置监听器和包括内置监听器在内的系统内部的信任交互，请注意，signon方式的授权信息在系统中仅在Service对象生存期内有效，service释放后，授权信息也会被释放。
	 */
	public void signon(String loginUserId, List roleIds, List orgIds,
			List groupIds) throws MFException;

	/**
	 * 根据sessionid重新登录。如果sessionid对应的session没有超时或被释放，则根据sessionid进行重新登录。请注意，如果登录成功，getSessionId()方法的返回值可能和传入的sessionId并不相同。
	 */
	public void restoreLogon(String sessionId) throws MFException;

	/**
	 * 注销登录用户，释放授权引擎的客户端会话，释放在内存中运行的相关流程资源，例如定时器等
	 */
	public void logoff() throws MFException;

	/**
	 * 查询流程实例的活动实例
	 */
	public List getActivityInsesByProcInsId(String processInsId)
			throws MFException;

	/**
	 * 查询流程实例
	 */
	public List queryProcessInses(String processTemplateId, String activityId,
			boolean subflow) throws MFException;

	/**
	 * 按照分页的方式查询流程实例
	 */
	public Page queryProcessInses(String processTemplateId, String activityId,
			boolean subflow, int startNumber, int pageCount)
			throws MFException;

	/**
	 * 根据流程实例ID返回流程实例
	 */
	public ProcessInstance getProcessInsById(String id) throws MFException;

	/**
	 * 更新流程实例的数据值，此方法较为特殊，一般不宜使用
	 */
	public void updateProcessInsData(ProcessData data) throws MFException;

	/**
	 * 获得流程实例的动态监视对象，通过该对象可以返回流程实例的动态监视信息
	 */
	public ProcessInstanceMonitor getProcessInsMonitor(String procInsId)
			throws MFException;

	/**
	 * Returns the same monitor type as getProcessInsMonitor, but selects it by the parent process
	 * instance id together with a subflow node id.
	 */
	public ProcessInstanceMonitor getSubflowInsMonitor(String procInsId,
			String subflowNodeId) throws MFException;

	/**
	 * Monitor for one block inside a process instance, located by process instance id and block
	 * id.
	 */
	public BlockInstanceMonitor getBlockInsMonitor(String procInsId,
			String blockId) throws MFException;

	/**
	 * 查询活动实例
	 */
	public List queryActivityInses(String queryExp, String targetState,
			boolean subflowOnly) throws MFException;

	/**
	 * 按照分页的方式查询活动实例
	 */
	public Page queryActivityInses(String queryExp, String targetState,
			boolean subflowOnly, int startNumber, int pageCount)
			throws MFException;

	/**
	 * 根据活动实例ID返回活动实例
	 */
	public ActivityInstance getActivityInsById(String id) throws MFException;

	/**
	 * 获得从一个预定义的活动定义的某一个特定状态可以执行的弧，返回的是列表 由于此时不是运行时的状态而是预对象，不会有条件计算，因此，流程使用可能是由流程实例数据和任务数据进行判断的。
	 * 请注意：本方法仅在开发阶段可以调用。
	 */
	public List getAvailableTransitionsOfAct(String procId, String procVer,
			String activityId, ProcessData procData) throws MFException;

	/**
	 * Unlike getAvailableTransitionsOfAct this takes no ProcessData, so its result cannot depend
	 * on instance data.
	 */
	public List getAllTransitionsOfAct(String procId, String procVer,
			String activityId) throws MFException;

	/**
	 * 获得流程实例创建时可用的弧 由于此时不是运行时的状态而是预对象，不会有条件计算，因此，流程使用可能是由流程实例数据和任务数据进行判断的。
	 * 请注意：本方法仅在开发阶段可以调用。
	 */
	public List getAvailableTransitionsOfStartProc(String procId,
			ProcessData procData) throws MFException;

	/**
	 * Counterpart of getAvailableTransitionsOfStartProc without ProcessData; neither
	 * start-transition method takes a version.
	 */
	public List getAllTransitionsOfStartProc(String procId) throws MFException;

	/**
	 * Start-of-process counterpart of getPotentialOwnersOfAct: the same id, version and data
	 * arguments, but no activity id.
	 */
	public List getPotentialOwnersOfStartProc(String procId, String procVer,
			ProcessData data) throws MFException;

	/**
	 * 获得指定的活动定义结点的任务可能的责任者 例如，满足 条件的任务责任者可能有owners ＝ 张三，李四 ，则本方法会返回张三、李四的id列表
	 */
	public List getPotentialOwnersOfAct(String procId, String procVer,
			String actId, ProcessData data) throws MFException;

	/**
	 * 根据QueryExp的条件查询用户相关的任务
	 */
	public List queryTasks(String userId, String queryExp) throws MFException;

	/**
	 * 根据QueryExp的条件查询用户相关的任务，并按定制的排序方式进行排序：修改者需要修改该方法，当a字段为升序时，则a==true(升序),否则，a==false(降序)。
	 * 理论上，该方法可以无限添加多填排序字段
	 * **/
	public List queryTasks(String userId, String queryExp, boolean a)
			throws MFException;

	/**
	 * 根据QueryExp的条件查询用户相关的任务，并按定制的排序方式进行排序：修改者需要修改该方法，当a字段为升序时，则a==true(升序),否则，a==false(降序)。
	 * 理论上，该方法可以无限添加多填排序字段
	 * **/
	public List queryBizTasks(QueryBizTaskModel queryModel, String orgLevel,String user_, boolean a)
			throws MFException;
	
	/**
	 * 根据QueryExp的条件查询用户相关的任务
	 */
	public List queryBizTasks(QueryBizTaskModel queryModel, String orgLevel,String user_)
			throws MFException;

	/**
	 * 根据QueryExp的条件查询用户相关的任务，并按分页的方式返回
	 */
	public Page queryTasks(String userId, String queryExp, int startNumber,
			int pageCount, boolean a) throws MFException;
	
	/**
	 * 根据QueryExp的条件查询用户相关的任务，并按分页的方式返回
	 */
	public Page queryTasks(String userId, String queryExp, int startNumber,
			int pageCount) throws MFException;

	/**
	 * 查询用户的任务
	 */
	public int queryTaskCount(String userId) throws MFException;

	/**
	 * 查询业务查询的任务,返回的是总条数
	 */
	public int queryBizTaskCount(QueryBizTaskModel queryModel, String userId) throws MFException;
	
	/**
	 * 查询业务查询的任务,adesc字段来实现字段升降序
	 */
	public Page queryBizTasks(QueryBizTaskModel queryModel, String userId, String orgLevel,int startNumber,
			int pageCount,boolean adesc) throws MFException;
	
	/*
	 * 查询业务查询的任务
	 */
	
	public Page queryBizTasks(QueryBizTaskModel queryModel, String userId, String orgLevel,int startNumber,
			int pageCount) throws MFException;

	/**
	 * Raw List scoped to one activity instance id; getTasksByProcessInsId below widens the scope
	 * to a whole process instance.
	 */
	public List getTasksByActInsId(String activityInsId) throws MFException;

	public List getTasksByProcessInsId(String procInsId) throws MFException;

	/**
	 * Takes a process id rather than an instance id and returns a raw List.
	 */
	public List getTaskStatisticByProcess(String processId) throws MFException;
	/*
	 * 获得流程任务实例
	 */

	public Task getTaskById(String taskId) throws MFException;

	/**
	 * Unlike getTaskById this also takes a user id; both return a single Task.
	 */
	public Task fetchTask(String taskId, String userId) throws MFException;

	/**
	 * Takes a process definition id and returns the ReadWriteContainer type that
	 * createProcessInstance and the createAndStartProcessInstance overloads accept as input.
	 */
	public ReadWriteContainer getProcessInContainer(String procId)
			throws MFException;

	/**
	 * Also keyed by the process definition id; returns ProcessData, the type that
	 * updateProcessInsData and the transition and owner lookups accept.
	 */
	public ProcessData getProcessInitialData(String procId) throws MFException;

	/**
	 * 创建流程实例，流程实例创建时尚为执行，预对象已经创建
	 */
	public String createProcessInstance(String procId, ReadWriteContainer input)
			throws MFException;

	/**
	 * 创建并运行流程实例，流程实例创建时尚为执行，预对象已经创建
	 */
	public String createAndStartProcessInstance(String procId,
			ReadWriteContainer input) throws MFException;

	/**
	 * Overload that adds a raw properties Map to the procId and input pair.
	 */
	public String createAndStartProcessInstance(String procId,
			ReadWriteContainer input, Map propertiesMap) throws MFException;

	/**
	 * Overload that adds an instance name between procId and input.
	 */
	public String createAndStartProcessInstance(String procId,
			String procInsName, ReadWriteContainer input) throws MFException;

	/**
	 * Overload that passes explicit potential owners with the input.
	 */
	public String createAndStartProcessInstance(String procId,
			ReadWriteContainer input, PotentialOwners potentialOwners)
			throws MFException;

	/**
	 * Overload that names a start activity definition and its owners; the first
	 * createAndStartProcessInstanceByVersion has the same shape plus a version.
	 */
	public String createAndStartProcessInstance(String procId,
			ReadWriteContainer input, String actDefId, PotentialOwners owners)
			throws MFException;

	/**
	 * Same as the previous overload, without owners.
	 */
	public String createAndStartProcessInstance(String procId,
    		ReadWriteContainer input, String actDefId)throws MFException;

	/**
	 * 挂起流程实例，挂起后，流程引擎将不再处理该流程实例的活动状态 除非已经处于终态。（close，finish，terminated）
	 */
	public void suspendProcessIns(String procInsId, boolean closeSubProcIns)
			throws MFException;

	/**
	 * Takes no flag for subprocesses, unlike suspendProcessIns and resumeProcessIns.
	 */
	public void terminateProcessIns(String procInsId) throws MFException;

	/**
	 * Activity-level counterpart of terminateProcessIns.
	 */
	public void terminateActivityIns(String actInsId) throws MFException;

	/**
	 * 重启流程实例，让流程实例继续运行，从Suspend状态转入execute状态。 重启后，如果流程实例存在Timer将恢复 Timer的运行状态并继续运行
	 */
	public void resumeProcessIns(String procInsId, boolean containSubProc)
			throws MFException;

	/**
	 * Takes an existing instance id; createProcessInstance creates an instance without running it,
	 * while createAndStartProcessInstance does both in one call.
	 */
	public void startProcessIns(String procInsId) throws MFException;

	/**
	 * Process-instance scope; refreshTimeOutActionsAndNotifysOfActivity below does the same for
	 * one activity instance.
	 */
	public void refreshTimeOutActionsAndNotifysOfProcess(String procInsId)
			throws MFException;

	public void refreshTimeOutActionsAndNotifysOfActivity(String actInsId)
			throws MFException;

	/**
	 * 删除流程实例,请谨慎使用！该接口仅在许可情况下使用。
	 */
	public void deleteProcessInstance(String procInsId) throws MFException;

	/**
	 * Counterpart of deleteProcessInstance for a single activity instance.
	 */
	public void deleteActivityInstance(String actInsId) throws MFException;

	/**
	 * 更新流程实例的优先级，为数据处理方便，该方法是直接设置权限引擎的流程实例优先级，不是设置最终的任务优先级。 最终任务的优先级还需要依赖配置的优先级表达式。
	 */
	public void updateProcessInsPriority(String id, int priority)
			throws MFException;

	/**
	 * 强制恢复运行活动实例，该命令正常情况下不应被使用，仅在应用系统出现严重错误的情况下，管理人员才使用该命令恢复因发生错误被中断的活动实例
	 */
	public void forceRestartActIns(String activityId) throws MFException;

	/**
	 * Finishes an activity instance with a chosen transition, completion mode and potential
	 * owners; the one-argument overload below supplies none of these.
	 */
	public void forceFinishActIns(String actInsId, String transitionId,
			String completionMode, PotentialOwners potentialOwners)
			throws MFException;

	/**
	 * Its parameter is named activityId, as in forceRestartActIns, whereas the overload above
	 * names it actInsId.
	 */
	public void forceFinishActIns(String activityId) throws MFException;

	/**
	 * 更新活动实例的优先级，为数据处理方便，该方法是直接设置权限引擎的活动实例优先级，不是设置最终的任务优先级。 最终任务的优先级还需要依赖配置的优先级表达式。
	 */
	public void updateActInsPriority(String actInsId, int priority)
			throws MFException;

	public void updateActInsDesc(String actInsId, String desc)
			throws MFException;

	/**
	 * Each create*Task method takes an activity instance id and one owner string and returns
	 * nothing, so the new task has to be found afterwards, for example with getTasksByActInsId.
	 */
	public void createNewTask(String actInsId, String owner) throws MFException;

	public void createNewSequenceTask(String actInsId, String owner)
			throws MFException;

	public void createViewTask(String actInsId, String owner)
			throws MFException;

	public void createAssistTask(String actInsId, String owner)
			throws MFException;

	/**
	 * 认领任务实例，权限引擎根据用户的id或角色id或组id查询对应的任务实例，如果查询到的任务实例已经被其他用户认领，则会抛出异常。
	 * 如果当前用户或角色对于该任务实例具有多个责任属性，则成功进行认领，仅创建一条责任人数据。 认领任务时，用户可以通过打开任务实例上关联的URL进入应用页面。
	 */
	public void claimTask(String taskId) throws MFException;

	/**
	 * 完成任务实例，该命令让任务实例的状态转入到完成状态（cainspfinish）
	 */
	public void completeTask(String taskId) throws MFException;

	/**
	 * Completes a task while passing a raw data Map, without choosing a transition.
	 */
	public void completeTask(String taskId, Map data) throws MFException;

	/**
	 * Completes a task with a chosen transition id and potential owners.
	 */
	public void completeTask(String taskId, String transitionId,
			PotentialOwners potentialOwners) throws MFException;

	/**
	 * Transition id plus a raw data Map, with no owners.
	 */
	public void completeTask(String taskId, String transitionId, Map data)
			throws MFException;

	/**
	 * Same parameter types as the three-argument completeTask above; Java cannot overload on
	 * identical signatures, so this variant needs its own name.
	 */
	public void completeTask2(String taskId, String transitionId,
			PotentialOwners potentialOwners) throws MFException;

	/**
	 * 取消在任务实例上的责任属性，并将任务实例的状态修改为未认领状态，其他用户可以在授权访问控制前端看到该任务实例，同时用户可以再次进行认领
	 */
	public void releaseTask(String taskId) throws MFException;

	/**
	 * Each ex-attribute setter takes an instance id, an attribute name and a String value; this
	 * one targets a task, the next two an activity instance and a process instance.
	 */
	public void updateTaskExAttribute(String id, String attributeName,
			String value) throws MFException;

	public void updateActivityInsExAttribute(String id, String attributeName,
			String value) throws MFException;

	public void updateProcessInsExAttribute(String id, String attributeName,
			String value) throws MFException;

	public void deleteTask(String taskId) throws MFException;

	/**
	 * Looks up by task id; getProgramURLOfActivity below looks up by process instance id and
	 * activity definition id instead.
	 */
	public String getProgramURLOfTask(String taskId) throws MFException;

	public String getProgramURLOfActivity(String procInsId, String actDefId)
			throws MFException;

	/**
	 * Moves one task to transferTo; transferAllTasks below takes a source and a target instead of
	 * a task id.
	 */
	public void transferTask(String taskId, String transferTo)
			throws MFException;

	public void transferAllTasks(String transferFrom, String transferTo)
			throws MFException;

	public void cancelTransferedTask(String taskId) throws MFException;

	public void cancelSubstitutedTask(String taskId) throws MFException;

	/**
	 * This and the service accessors below declare no MFException.
	 */
	public MFConfig getMFConfig();

	public MFCalendarService getCalendarService();

	public MFIdentityService getIdentityService();

	public MFInstanceHistoryService getInstanceHistoryService();

	public MFSubstituteService getSubstituteService();

	public MFTemplateService getTemplateService();

	/**
	 * Returns ProcessData, the same type updateProcessInsData accepts.
	 */
	public ProcessData getProcessInsData(String processInstanceId)
			throws MFException;

	/**
	 * Returns a single named value as a plain Object, so callers must cast it to the type they
	 * expect.
	 */
	public Object getProcessInsVariable(String processInstanceId, String name)
			throws MFException;

	/**
	 * Takes a task id, the same argument isWithdrawEnable checks.
	 */
	public void withdrawTask(String taskId) throws MFException;

	public void gobackTask(String taskId) throws MFException;

	/**
	 * Overload that adds a target action id.
	 */
	public void gobackTask(String taskId, String targetActionId)
			throws MFException;

	/**
	 * Despite the name, both gobackActIns overloads take a task id, like gobackTask.
	 */
	public void gobackActIns(String taskId) throws MFException;

	public void gobackActIns(String taskId, String targetActionId)
			throws MFException;

	public void gobackToStarter(String taskId) throws MFException;

	public boolean isValidSession() throws MFException;

	/**
	 * Activity-level suspend and resume take no subprocess flag, unlike the process-level pair.
	 */
	public void suspendActivityIns(String actInsId) throws MFException;

	public void resumeActivityIns(String actInsId) throws MFException;

	/**
	 * Unlike getProcessInsVariable, writing a variable also takes an activity instance id
	 * alongside the process instance id.
	 */
	public void updateProcessInsVariable(String processInstanceId,
			String activityInstanceId, String name, Object value)
			throws MFException;

	// 升级流程模版
	public void upgradeProcessTemplate(String processId,
			String upgradeClassName, Map map) throws MFException;

	// 升级流程模版所对应的表单模板
	public void upgradeFormTemplate(String formId, String upgradeClassName)
			throws MFException;

	// 升级流程实例
	public void upgradeProcessInstance(String processInsId,
			String upgradeClassName) throws MFException;

	public ProcessStepDiagram getProcessInsStepDiagram(String processInstanceId)
			throws MFException;

	public MFInstanceAssistantService getInstanceAssistantService();

	public MFSchedulerService getSchedulerService();

	/**
	 * Neither transaction method takes arguments, returns a value or declares MFException, and no
	 * rollback method is declared alongside them.
	 */
	public void openTransaction();

	public void closeTransaction();
	/**
	 * 支持流程版本号参数
	 */
	public String createAndStartProcessInstanceByVersion(String processTemplateId,
			String processVersion,
			ReadWriteContainer input, String startActivityId, PotentialOwners owners)throws MFException;
	/**
	 * 支持流程版本号参数
	 */
	public String createAndStartProcessInstanceByVersion(String processTemplateId,
			String processVersion,
    		ReadWriteContainer input, Map propertiesMap)throws MFException;

}
