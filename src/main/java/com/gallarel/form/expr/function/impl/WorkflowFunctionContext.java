/*
 * Maps workflow function names, such as those for process variables, priorities and task counts,
 * to newly created function objects. getFunction tests the name against each constant in turn with
 * case-sensitive equals and returns a fresh instance for the first match. A null or unknown name
 * leaves the local null and ends in UnresolvableException, so the method never returns null.
 */
package com.gallarel.form.expr.function.impl;

import com.gallarel.form.expr.function.IFunction;
import com.gallarel.form.expr.function.UnresolvableException;
import com.gallarel.form.expr.function.impl.workflow.FinishActivityInstance;
import com.gallarel.form.expr.function.impl.workflow.GetAIIDFunction;
import com.gallarel.form.expr.function.impl.workflow.GetAllTaskNumberOfActInsFunction;
import com.gallarel.form.expr.function.impl.workflow.GetCompleteTaskNumberOfActInsFunction;
import com.gallarel.form.expr.function.impl.workflow.GetExecutionServiceFunction;
import com.gallarel.form.expr.function.impl.workflow.GetOutTDIDFunction;
import com.gallarel.form.expr.function.impl.workflow.GetPIIDFunction;
import com.gallarel.form.expr.function.impl.workflow.GetVariableDataFunction;
import com.gallarel.form.expr.function.impl.workflow.SetPotentialOwnersFunction;
import com.gallarel.form.expr.function.impl.workflow.SetVariableDataFunction;
import com.gallarel.form.expr.function.impl.workflow.UpdateActivityInsPriorityFunction;
import com.gallarel.form.expr.function.impl.workflow.UpdateProcessInsPriorityFunction;

/**
 *	工作流函数工厂
 */
public class WorkflowFunctionContext extends AbstractFunctionContext {
	public WorkflowFunctionContext(){}
	
    public static final String FINISH_ACTIVITYINSTANCE="finishActivityInstance";
    public static final String SET_POTENTIAL_OWNERS="setPotentialOwners";
    public static final String GET_SELECTED_TRANSITIONDID="getSelectedOutTDID";
    public static final String GET_AIID="getActivityInsId";
    public static final String GET_PIID="getProcessInsId";
    public static final String INCREASEPROCESSPRIORITY="increaseProcessPriority";//增加流程优先级
    public static final String INCREASEACTIVITYPRIORITY="increaseActivityPriority";//增加流程节点优先级
    
    //获取流程变量
    public static final String GET_VARIABLE_DATA="getProcessInsVariable";
    //更新流程变量
    public static final String SET_VARIABLE_DATA="updateProcessInsVariable";

    /**
     * Gets activity instance´s list of all the task number of the specified activity 
     * instance whoes in specified status.
     */
    public static final String GetAllTaskNumberOfActInsFunction = "getAllTaskNumberOfActIns";
    /**
     * Like the field above it, this String shares its name with an imported function class; which
     * one is meant depends on where the name appears.
     */
    public static final String GetCompleteTaskNumberOfActInsFunction = "getCompleteTaskNumberOfActIns";
    
    /**
     * Private, so outside code cannot refer to this constant, yet passing the literal
     * "getExecutionService" to getFunction still resolves.
     */
    private static final String GET_EXECUTION_SERVICE="getExecutionService";
    

    /**
     * 根据函数名称获取函数
     * @param aLocalName
     * @return
     * @throws UnresolvableException
     */
	@Override
    public IFunction getFunction(String aLocalName) throws UnresolvableException{
		// Null until a branch assigns it; the check at the end turns a value that is still null
		// into the exception.
		IFunction function=null;
		//数据流函数
        if (GET_VARIABLE_DATA.equals(aLocalName)) {
        	//获取全局变量
        	function = new GetVariableDataFunction();
        } else if(SET_POTENTIAL_OWNERS.equals(aLocalName)) {
        	//设置候选用户
        	function = new SetPotentialOwnersFunction();
        }else if(SET_VARIABLE_DATA.equals(aLocalName)){
        	//更新全局变量
        	function = new SetVariableDataFunction();
        	
        }else if (FINISH_ACTIVITYINSTANCE.equals(aLocalName)){
        	//完成当前工作任务
        	function = new FinishActivityInstance();
        }else if (GET_SELECTED_TRANSITIONDID.equals(aLocalName)){
        	//获取流程选择转向的出TransitionDID
        	function = new GetOutTDIDFunction();
        }else if(GET_AIID.equals(aLocalName)){
        	//获取活动请求ID
        	function = new GetAIIDFunction();
        }else if(GET_PIID.equals(aLocalName)){
        	//获取流程请求ID
        	function = new GetPIIDFunction();
        }else if (INCREASEPROCESSPRIORITY.equals(aLocalName)){
        	//根据流程请求ID增加流程优先级
        	function = new UpdateProcessInsPriorityFunction();
        }else if (INCREASEACTIVITYPRIORITY.equals(aLocalName)){
        	//根据流程活动ID增加流程活动优先级
        	function = new UpdateActivityInsPriorityFunction();
        }
        else if(GetAllTaskNumberOfActInsFunction.equals(aLocalName)) {
            // After new only a type can appear, so this names the imported class. In the condition
            // above, Java resolves the same name to the String field, since a variable takes
            // precedence over a type there.
            function = new GetAllTaskNumberOfActInsFunction();
        }
        else if(GetCompleteTaskNumberOfActInsFunction.equals(aLocalName)) {
            // Same resolution as the previous branch, field in the test and class here, so
            // "getCompleteTaskNumberOfActIns" yields a new GetCompleteTaskNumberOfActInsFunction.
            function = new GetCompleteTaskNumberOfActInsFunction();
        }
        
        else if(GET_EXECUTION_SERVICE.equals(aLocalName)){
        	//获取ExecutionService
        	function = new GetExecutionServiceFunction();
        }
            
        if(function != null) {
	    	return function;
	    }else {
	    	// Reached for any unmatched name. Example: "increaseProcessPriority" would have
	    	// matched, but "IncreaseProcessPriority" differs in case and lands here.
	    	throw new UnresolvableException(formatFunctionNotFoundErrorMsg(aLocalName));
	    }
	}
	
}
