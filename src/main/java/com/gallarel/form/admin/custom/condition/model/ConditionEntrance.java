/*
 * Holds the string keys naming each place a condition can be set up: process connections, form
 * validation, data filters, several formula kinds, data copy, message templates, titles, table
 * splitting, management and query settings, operations, task handling and statistics. Callers
 * compare these as plain strings, so a key's text, not the constant's name, is what has to match.
 */
package com.gallarel.form.admin.custom.condition.model;

public class ConditionEntrance {

	public static final String PROCESSCONNECTION = "ProcessConnection"; // 流程附带
	public static final String FORMJOINTVALIDATION = "FormJointValidation"; // 表单联动校验
	public static final String DATAFILTER = "DataFilter"; // 数据选择器数据过滤
	public static final String GENERALFORMULA = "GeneralFormula"; // 一般公式
	public static final String ADVANCEDFORMULA = "AdvancedFormula"; // 高级公式
	public static final String IFFORMULA = "IfFormula"; // 如果公式
	public static final String RESULTFORMULA = "ResultFormula"; // 结果公式
	public static final String FIRSTSARISFACTION = "FirstSatisfaction"; // 首个满足
	public static final String DATACOPYTEXTBOX = "DataCopyTextBox"; // 数据复制文本框
	public static final String DATACOPYBUTTON = "DataCopyButton"; // 数据填充按钮
	public static final String MESSAGETEMPLATE = "MessageTemplate"; // 消息模板
	public static final String FORMPROCESSTIITLE = "FormProcessTitle"; // 表单流程标题
	public static final String REPEATTABLECLASSIFY = "RepeatTableClassify"; // 重复或者子表是从另一张表拆分开来的
	public static final String MANAGESYSCONDITION = "ManageSysCondition"; // 管理模板，查询与公式都在这里设置
	public static final String QUERYSYSCONDITION = "QuerySysCondition"; // 查询条件
	public static final String OPERATIONSET = "OperationSet";// 操作设置
	public static final String TASKASSIGN = "TaskAssign"; // 任务指派
	public static final String TASKREMIND = "TaskRemind"; // 任务提醒
	/**
	 * The stored text is the key itself; changing any value here changes what every comparison
	 * against that constant matches.
	 */
	public static final String STATISTIC = "Stastistic";  // 统计
}
