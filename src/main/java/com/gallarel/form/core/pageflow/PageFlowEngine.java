package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.pageflow.model.Transition;

import java.util.List;

public interface PageFlowEngine {

    /**
     * start pageflow
     * 
     * @param flowId
     * @param dev
     */
    void start(String flowId, boolean dev);

    /**
     * do current pagebean action with target definition id, prepare and configed pagedefinition .
     * 
     * @param targetDefId
     *            if you do a direct call.
     * @param currentDefId
     * @return return null when not transit . or return the new pagedefinition id
     */
    public String doAction(String pageBeanId, String flowId, String targetDefId, String currentDefId, boolean dev);

    public Transition getValidTransition(String flowId, String pageBeanId, String currentPageDef,
            String actionSourceId, boolean dev);

    /**
     * return 当前流程实例当前页是否可以跳转
     * 
     * @return
     */
    boolean isExistValidTransition(String flowId, String pageBeanId, String currentPageDef, String actionSourceId,
            boolean dev);

    /**
     * 
     * @param flowId
     * @param pageBeanId
     * @param transition
     * @param dev
     * @return
     */
    String transit(String flowId, String pageBeanId, Transition transition, boolean dev);

    /**
     * @param flowId
     * @param pageBeanId
     * @param currentDefId
     * @return
     */
    String handleException(String flowId, String pageBeanId, String currentDefId);

    /**
     * @param pageMessageInfos
     */
    @SuppressWarnings("rawtypes")
    void handleMsgInfos(List pageMessageInfos);

}
