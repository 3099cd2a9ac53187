/*
 * Declares four operations that each take the same five string arguments (flowId, timerId, httpId,
 * httpUrl and hmUrl), return a string array and may throw any exception.
 */
package com.quaralin.oa.service;

/**
 * 监督评审计划修改接口
 * 
 *
 */
public interface RsspService {

	public String[] rsspFirst(String flowId, String timerId, String httpId, String httpUrl, String hmUrl) throws Exception;
	public String[] rsspSecond(String flowId, String timerId, String httpId, String httpUrl, String hmUrl) throws Exception;
	public String[] rsspThird(String flowId, String timerId, String httpId, String httpUrl, String hmUrl) throws Exception;
	public String[] rsspContRenewal(String flowId, String timerId, String httpId, String httpUrl, String hmUrl) throws Exception;
}
