/*
 * Runs a FormEvent by walking its operations in order and skipping each one whose condition does
 * not evaluate to true. A "custom" operation runs its own content as a BeanShell script, and a
 * "script" operation runs the content of a LogicBasicInfo looked up by service id. Any other type
 * invokes a method by reflection on a service bean or a new class instance, building arguments
 * from the operation inputs and writing the result back through an expression. LogicBasicInfo
 * lookups try the FormContainer cache first and the "matrixFormStore" service second. In the
 * development phase, method operations skip that lookup and fetch the service bean by name.
 */
package com.gallarel.form.engine;

import com.gallarel.form.api.MDebugger;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.expr.AbstractExecutor;
import com.gallarel.form.expr.ExpressionLanguageFactory;
import com.gallarel.form.expr.IExpressionRunner;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.LogicBasicInfo;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ServiceClassHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * this is the form action(code) executor will invoke method to call the business
 * layer. 
 *
 */
public class FormActionExecutor extends AbstractExecutor implements
		IFormActionExecutor {
	/**
	 * Phase ids compared with MFormContext.getPhaseId(); in this class only PHASE_DEVELOPMENT
	 * changes behaviour.
	 */
	public static final int PHASE_REQUIREMENT = 1;
	public static final int PHASE_DEVELOPMENT = 2;
	public static final int PHASE_IMPLEMENT = 3;
	public static final int PHASE_CUSTOMIZE = 4;

	/**
	 * A named log category; most detail messages are guarded by isDebugEnabled, while lookup,
	 * condition and invocation errors are always logged.
	 */
	private Log loggerDetail = LogFactory.getLog("PageFlowDetail");

	public FormActionExecutor() {
	}

	/**
	 * execute the form event be triggered.
	 * 
	 * @param rule
	 *            the FormEvent to be executed.
	 */
	@Override
	public void execute(FormEvent rule) throws Throwable {
		// This converter evaluates input values and writes return values for every operation of
		// the event.
		ExpressionConverter converter = HelperBeansRegistry
				.getExpressionConverter();

		// execute the operation
		if (rule != null) {
			List<Operation> operations = rule.getOperations();
			for (Operation operation : operations) {
				if (loggerDetail.isDebugEnabled()) {
					loggerDetail.debug("execute operation #" +
									operation.getFullName() +
									",the operation type is:" +
									operation.getType());
				}

				// decide whether to execute the operation
				String condition = operation.getCondition();
				// the judgement result
				Boolean conditionMet = false;
				// A blank condition means run. Otherwise a Boolean result is used as is, and any
				// other result counts only if its string form is "true" in any case, e.g. "TRUE"
				// runs while "yes" or null is skipped. An evaluation exception is logged and the
				// operation is skipped.
				if (condition != null && condition.trim().length() > 0) {
					if (MDebugger.isLogEnable())
						MDebugger.debug(
								" condition is :" + condition);
					try{
						ExpressionConverter expressionConverter = HelperBeansRegistry
						                .getExpressionConverter();
						Object valueObj = expressionConverter.getValue(condition);
						if(valueObj instanceof Boolean){
							conditionMet = (Boolean)valueObj;
						}else if("true".equalsIgnoreCase(valueObj+"")){
							conditionMet = true;
						}
					}catch(Exception e){
						if(loggerDetail.isDebugEnabled()) {
							e.printStackTrace();
							
						}
						loggerDetail.error(e.getMessage(),e);
					}
				} else {
					// not specified
					conditionMet = true;
				}
				if (!conditionMet) {
					if (loggerDetail.isDebugEnabled())
						loggerDetail
								.debug(" condition result is false, ignore!");
					continue;
				}
				
				// The script text is the operation's own content and runs through the BeanShell
				// runner with a context from the inherited createExpressionRunnerContext.
				if ("custom".equals(operation.getType())) {
					if (loggerDetail.isDebugEnabled())
						loggerDetail
								.debug("the operation type is user defined script");
					
					//get user defined script.
					String source = operation.getContent();

					if (MDebugger.isLogEnable()) {
						MDebugger.debug("the script is:" + source);
					}
					
					Timestamp time1=new Timestamp(System.currentTimeMillis());
	
					ExpressionLanguageFactory factory = new ExpressionLanguageFactory();
					String expressionLanguage = "urn:mbi-endpoints:expression-language:beanshell";// 表达式语言
					IExpressionRunner runner = factory.createExpressionRunner(expressionLanguage);
					runner.doExecuteScript(source, super.createExpressionRunnerContext(null));
					
					Timestamp time2=new Timestamp(System.currentTimeMillis());
					
				}else if ("script".equals(operation.getType())) {
					// Here the service field holds a stored script id; the cache is checked first
					// and the form store only on a miss. An id found in neither place, or blank
					// content, runs nothing and raises no error.
					String fullId = operation.getService();
	
					LogicBasicInfo logicBasicInfo = null;
					logicBasicInfo = (LogicBasicInfo) FormContainer.getInstance().getLogicInfos().get(fullId);
					if (null == logicBasicInfo) {
						FormStore formStore = (FormStore) MFormContext
								.getService("matrixFormStore");
						logicBasicInfo = formStore
								.getLogicBasicInfoByID(operation.getService());
					}
	
					if (null != logicBasicInfo) {
						String content = logicBasicInfo.getContent();
						if (MDebugger.isLogEnable()) {
							MDebugger.debug("the script is:" + content);
						}
						
						Timestamp time1=new Timestamp(System.currentTimeMillis());
	
						ExpressionLanguageFactory factory = new ExpressionLanguageFactory();
						String expressionLanguage = "urn:mbi-endpoints:expression-language:beanshell";// 表达式语言
						IExpressionRunner runner = factory.createExpressionRunner(expressionLanguage);
						if (null != content && content.trim().length() > 0)
							runner.doExecuteScript(content,
									super.createExpressionRunnerContext(null));
						
						Timestamp time2=new Timestamp(System.currentTimeMillis());
					}
					
				} else {
					String service = operation.getService();
					/* Calculate the actual input parameters. */
					Object[] realArgs = null;
					// Arguments are built by position from the inputs. A blank value is evaluated
					// as null, and a non-blank toType converts the evaluated result, e.g. a value
					// evaluating to "42" with toType Integer yields 42. An empty input list leaves
					// realArgs null, so the method is invoked with no arguments.
					if (operation.getInputs() != null) {
						if (operation.getInputs().size() > 0)
							realArgs = new Object[operation.getInputs().size()];
						for (int i = 0; i < operation.getInputs().size(); i++) {
							InputPO input = operation.getInputs()
									.get(i);
							
							String value = input.getValue();
							
							//empty string here it will be converted to null;
							if(value == null || value.trim().length() == 0)
								value = null;
							Object converterValue = converter.getValue(value);
							
							String type = input.getType();
							String toType = input.getToType();
							if (toType != null && toType.trim().length() > 0) {
								converterValue = convert(converterValue, toType);
							}
	
							realArgs[i] = converterValue;
	
							if (loggerDetail.isDebugEnabled()) {
								loggerDetail
										.debug(
														"the input parameter is:name#"
												+ input.getName() +
														",type#" +
														input.getToType()
												+ ",value#");
							}
							if (loggerDetail.isDebugEnabled()) {
								loggerDetail.debug(converterValue);
							}
						}
					}
	
					String fullId = operation.getService();
					LogicBasicInfo logicBasicInfo = null;
					// Outside the development phase the method target is described by a
					// LogicBasicInfo. In development it stays null and the bean is looked up by
					// name below.
					if (MFormContext.getPhaseId() != PHASE_DEVELOPMENT) {
						logicBasicInfo = (LogicBasicInfo) FormContainer.getInstance().getLogicInfos().get(fullId);
						if (null == logicBasicInfo) {
							FormStore formStore = (FormStore) MFormContext
									.getService("matrixFormStore");
							logicBasicInfo = formStore
									.getLogicBasicInfoByID(operation.getService());
						}
					}
					
					if (loggerDetail.isDebugEnabled()) {
						loggerDetail.debug(
								"the logicBasicInfo is:" +
								logicBasicInfo);
					}
	
					if (null != logicBasicInfo
							|| MFormContext.getPhaseId() == PHASE_DEVELOPMENT) {
	
						Method method = null;
						Object serviceObj = null;
						ServiceClassHelper helper = new ServiceClassHelper();
						if (MFormContext.getPhaseId() == PHASE_DEVELOPMENT) {
							serviceObj = MFormContext.getService(operation
									.getService());
							// A missing bean returns from execute, so later operations of the same
							// event don't run.
							if (serviceObj == null) {
								loggerDetail
										.error(
														"error:no service bean:"
												+ operation.getService());
								return;
							}
							Class cls = serviceObj.getClass();
							method = helper.findMethodMatchOp(cls, operation);
						} else {
	
							if (loggerDetail.isDebugEnabled()) {
								loggerDetail.debug(
										"the logicBasicInfo type is:" +
										logicBasicInfo.getType());
							}
	
							// Type 1 targets a named service bean, and type 2 creates a new
							// instance of the class named by location through its no-arg
							// constructor on every call. Any other type leaves method null, so
							// nothing is invoked.
							if (logicBasicInfo.getType() == 1) {
								serviceObj = MFormContext.getService(service);
								if (serviceObj != null) {
									Class cls = serviceObj.getClass();
	
									if (loggerDetail.isDebugEnabled()) {
										loggerDetail.debug("the serviceObj is:"
												+ cls);
									}
	
									method = helper.findMethodMatchOp(cls,
											operation);
								} else {
									loggerDetail
											.error(
															"error:no service bean:"
													+ service);
									System.out.println("error:no service bean:"
											+ service);
									return;
								}
								
	
							} else if (logicBasicInfo.getType() == 2) {
								String location = logicBasicInfo.getLocation();
								Class cls = Class.forName(location);
								if (cls != null) {
									serviceObj = cls.newInstance();
									if (loggerDetail.isDebugEnabled()) {
										loggerDetail.debug("the serviceObj is:"
												+ serviceObj);
									}
									method = helper.findMethodMatchOp(cls,
											operation);
								} else {
									loggerDetail
											.error(
															"error:no service bean:"
													+ service);
									System.out
											.println("error:no service:"
													+ location);
									return;
								}
							}
	
							
							
						}

						loggerDetail.debug(
								"the method is:" + method);
						
						Object result = null;
						if (method != null) {
							try {
								loggerDetail
										.debug(
														"the method been called begin,the realArgs is:"
												+ realArgs);
								// A single argument is passed on its own and two or more as the
								// full array; either way they reach the method as positional
								// parameters.
								if (realArgs == null) {
									result = method.invoke(serviceObj, null);
								} else {
									if (realArgs.length == 1) {
										result = method.invoke(serviceObj,
												realArgs[0]);
									} else {
										result = method.invoke(serviceObj,
												realArgs);
									}
								}
								loggerDetail
										.debug(
														"the method been called end,the result is:"
												+ result);
	
							} catch (Exception e) {
								loggerDetail.error("execute error", e);
								e.printStackTrace();
								// Reflection wraps exceptions thrown by the business method; the
								// target is unwrapped and rethrown so that callers such as
								// FormAction.doAction receive the original Throwable.
								if (e instanceof InvocationTargetException) {
									((InvocationTargetException) e)
											.getTargetException().printStackTrace();
									throw ((InvocationTargetException) e)
											.getTargetException();
								} else {
									e.printStackTrace();
									throw e;
								}
							}
							if (MDebugger.isLogEnable())
								MDebugger.debug("execute successful!");
	
							// When a return mapping exists, the result is written to the target
							// named by its value expression, even if the result is null.
							if (operation.getReturnPO() != null) {
								converter.setValue(result, operation
										.getReturnPO().getValue());
								if (loggerDetail.isDebugEnabled()) {
									loggerDetail
											.debug("the return value is:value#");
								}
								if (loggerDetail.isDebugEnabled()) {
									loggerDetail.debug(result);
								}
							}
						} else {
							if (loggerDetail.isDebugEnabled()) {
								loggerDetail
										.debug("no suitable method#"
												+ operation.getMethodName());
							}
						}
					}					
				}
			}
		}
	}
	
	/**
	 * Converts by parsing the string form of source, e.g. Integer from "42" or 42L gives 42. Null
	 * yields null, except for Boolean, which yields false; Boolean.valueOf gives true only for
	 * "true" in any case. An unknown type name returns source unchanged, and a parse failure
	 * becomes a RuntimeException naming the source and target type.
	 */
	private Object convert(Object source, String converter) {
		Object result = source;
		try {
			if ("Integer".equals(converter)) {
				if (source != null) {
					result = Integer.valueOf(source + "");
				} else
					return null;
			} else if ("Long".equals(converter)) {
				if (source != null) {
					result = Long.valueOf(source + "");
				} else
					return null;
			} else if ("Double".equals(converter)) {
				if (source != null) {
					result = Double.valueOf(source + "");
				} else
					return null;
			} else if ("Boolean".equals(converter)) {
				if (source != null) {
					try{
						result = Boolean.valueOf(source + "");
					}catch(Exception e){
						return false;
					}
				} else
					return false;
			} else if ("String".equals(converter)) {
				if (result != null) {
					result = source + "";
				} else {
					result = null;
				}

			} else if ("Date".equals(converter)) {
				if (source != null) {
					// Uses the pattern "yyyy-MM-dd HH:mm:ss" with a 24-hour hour field, so a
					// value such as "2000-01-01 15:00:00" fits the pattern.
					result = DateUtils.parseDate(source + "",
							new String[] { "yyyy-MM-dd HH:mm:ss" });
				} else
					return null;
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException("can't convert source:" + source
					+ " to a " + converter + " value.", e);
		}
	}
}
