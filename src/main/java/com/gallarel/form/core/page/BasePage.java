/*
 * Base class for form pages. It fills the request map with form variables and routes user actions
 * through the page-flow engine. Variable definitions come from the FormModel stored in the request
 * map under ActionConstants.FORM_MODEL. initData uses the design flag and isPostback to choose
 * between loading from DataService, evaluating default expressions, or calling initPageVaribles.
 * doAction reads the flow and page-definition ids from request parameters and asks the engine for
 * a valid transition; transactional transitions go to the PageFlowService, and any failure goes to
 * the engine's exception handling. Each instance holds its own converter and engine, taken from
 * HelperBeansRegistry or passed to the constructor.
 */
package com.gallarel.form.core.page;

import com.gallarel.app.api.AppContext;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MDebugger;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.pageflow.PageFlowContainer;
import com.gallarel.form.core.pageflow.PageFlowEngine;
import com.gallarel.form.core.pageflow.PageFlowService;
import com.gallarel.form.core.pageflow.exception.NoValidTransitionException;
import com.gallarel.form.core.pageflow.model.Transition;
import com.gallarel.form.core.util.Assert;
import com.gallarel.form.core.util.PageUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.CommonUtil;
import com.gallarel.form.util.DataObjectHelper;
import com.gallarel.msg.MessageContainer;
import com.gallarel.msg.MessageHelper;
import com.gallarel.msg.MessageInfo;

import commonj.sdo.DataObject;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对于使用面向对象的界面处理的主页面必须继承此页面，包括初始化数据等方法。
 */
@SuppressWarnings({ "unchecked", "unused" })
public abstract class BasePage {
	// Both loggers use fixed category names rather than the class name, so every subclass writes
	// to the same categories.
	protected Log logger = LogFactory.getLog("PageFlow");
	protected Log detailLogger = LogFactory.getLog("PageFlowDetail");
	/**
	 * 表达式转换器
	 */
	private ExpressionConverter converter;
	/**
	 * pageflow引擎
	 */
	private PageFlowEngine pageFlowEngine;
	/**
	 * 当前系统时间
	 */
	private String currentDate;

	/**
	 * 默认构造方法，converter 和 pageFlowEngine 从HelperBeansRegistry获取
	 */
	protected BasePage() {
		// Both helpers must be set before initPageVaribles or doAction runs, because those methods
		// use these fields directly.
		converter = HelperBeansRegistry.getExpressionConverter();
		pageFlowEngine = HelperBeansRegistry.getPageFlowEngine();
	}

	/**
	 * 构造方法
	 * 
	 * @param converter
	 *            表达式转换器
	 * @param pageFlowEngine
	 *            pageflow引擎
	 */
	protected BasePage(ExpressionConverter converter,
			PageFlowEngine pageFlowEngine) {
		this.converter = converter;
		this.pageFlowEngine = pageFlowEngine;
	}

	/**
	 * 初始化表单数据
	 */
	private void init() {
		// Any exception from initData is printed and, when debugger logging is on, recorded; it is
		// not rethrown.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			if (MDebugger.isLogEnable()) {
				MDebugger.debug("init form variable error!");
				MDebugger.logException(e);
			}
		}
	}

	/**
	 * 判断当前请求是否是Ajax请求
	 * 
	 * @return 如果是Ajax请求返回true,否则返回false
	 */
	protected boolean isAjaxRequest() {
		MFacesContext context = MFacesContext.getCurrentInstance();
		return AjaxUtils.isAjaxRequest(context);
	}
	
	// Only DataObject variables missing from the request map get a freshly built object; existing
	// attributes and other variable types are left untouched. For example, a DataObject variable
	// "order" with no "order" attribute gets a new object of its entity.
	public void reCheckPageMainVar(){
		try {
				Map requestAttrMap = this.getExternalContext().getRequestMap();
				FormModel formModel = (FormModel) requestAttrMap.get(ActionConstants.FORM_MODEL);
				// Returning here leaves every request attribute exactly as it was.
				if(formModel.getSubmitInitEvent()==null)
					return;//不启用回发重新加载
			
				List<FormVariable> formVars = formModel.getFormVariables();
				DataObject pageDto = null;
				for (FormVariable var : formVars) {
					if ("DataObject".equals(var.getType()) ){
						if( requestAttrMap.get(var.getId() )==null ){
							pageDto = constructDataObject(var.getEntity());
							requestAttrMap.put(var.getId() ,pageDto);
						}
					}
				}
   		} catch (Exception e) {
   				e.printStackTrace();
   				if (MDebugger.isLogEnable()) {
   					MDebugger.debug("init form variable error!");
   					MDebugger.logException(e);
   				}
		}
	}
	
	/**
	 * 初始化所有变量
	 */
	public void initPageVaribles(){
		// Unlike initData's first-load path, this overwrites unconditionally: DataObject variables
		// get a fresh object, List variables an empty ArrayList, Page variables are skipped, and
		// all other types evaluate their init value.
		try{
			Map requestAttrMap = this.getExternalContext().getRequestMap();
			FormModel formModel = (FormModel) requestAttrMap.get(ActionConstants.FORM_MODEL);
		
			List<FormVariable> formVars = formModel.getFormVariables();
			DataObject pageDto = null;
			for (FormVariable var : formVars) {
				// The try sits inside the loop, so an IllegalArgumentException from one variable
				// is only logged at debug level and the remaining variables are still initialized.
				try {
					if ("DataObject".equals(var.getType()) ){
						pageDto = constructDataObject(var.getEntity());
						requestAttrMap.put(var.getId() ,pageDto);
					} else if("List".equals(var.getType())){
						requestAttrMap.put(var.getId(), new ArrayList());
					} else if("Page".equals(var.getType())){
						continue;
					} else {
						Object converterValue = converter.getValue(var
								.getInitValue());
						// A null result from the converter leaves the attribute unset.
						if (converterValue != null ) {
							if(var.getType().equalsIgnoreCase("String")
									&& var.getInitValue() != null
								&& var.getInitValue().trim().length()== 0)
								continue;//字符串类型且初始值为空白时，取消初始化
							// For non-String types, a value whose text is blank is not stored;
							// String variables keep any non-null value, including an empty one.
							if(!var.getType().equalsIgnoreCase("String")){
		    					if(converterValue.toString().trim().length() > 0)
		    						requestAttrMap.put(var.getId(), converterValue);
							}else{
								requestAttrMap.put(var.getId(), converterValue);
		    				}
						}
					}
				} catch (IllegalArgumentException e) {
					if (logger.isDebugEnabled()) {
						logger.debug(e.getMessage());
					}
				}
			}
    	} catch (Exception e) {
    			e.printStackTrace();
    			if (MDebugger.isLogEnable()) {
					MDebugger.debug("init form variable error!");
					MDebugger.logException(e);
				}
		}
		
	}
	
	/**
	 * 调用指定的action方法
	 * 
	 * @param actionSourceId
	 *            要调用的actionSource的id
	 * @return 跳转到的下一个页面描述
	 */
	public String doAction(final String actionSourceId) {
		Assert.notEmpty(actionSourceId, "必须指定一个事件源的编号。", logger);
		if (logger.isDebugEnabled()) {
			logger.debug(
					new StringBuilder("begin to call the method of page:")
							.append(actionSourceId).toString());
		}
		// Both ids come from request parameters and are passed unchanged to every engine call
		// below.
		String flowId=MFacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap().get("matrix_current_page_flow_id");
		String pageDefId=MFacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap().get("matrix_current_page_def_id");
		//后台出现错误
		MessageContainer container = MessageHelper.getMessageContainer();
		 // If messages already hold a fatal or error entry, no transition is attempted; the
		 // messages go to the engine and its exception outcome becomes the result.
		 if(container!=null && (container.hasFatal()|| container.hasError() )){
			 this.pageFlowEngine.handleMsgInfos(MessageHelper.getMessageInfos());
			 return  this.pageFlowEngine.handleException(flowId,
						PageUtils.getCurrentPageViewId(),pageDefId);
		 }
		String result = null;
		try {
			 // This engine is the instance field, so a page built with an explicit engine uses
			 // that engine for the transition.
			 PageFlowEngine pageFlowEngine = this.pageFlowEngine;
			// 验证转向操作是否合法
			Transition transition = pageFlowEngine.getValidTransition(flowId,
					PageUtils.getCurrentPageViewId(), pageDefId,actionSourceId, PageUtils.isDev());
			// 事务型事件交由PageFlowService处理
			if (transition.isUnitTransaction()) {
				// The service is looked up by name and receives the ids and action source rather
				// than the transition found above.
				PageFlowService service = (PageFlowService) AppContext
						.getService("PageFlowService");
				result = service.doAction(flowId,PageUtils
						.getCurrentPageViewId(), actionSourceId,pageDefId, PageUtils.isDev());
			} else {
				// The false argument is passed for non-transactional transitions; the engine's
				// return value is the navigation result.
				result = pageFlowEngine.transit(flowId,PageUtils.getCurrentPageViewId(), transition, false);
			} 
		} catch (final Exception e) {
			if (logger.isDebugEnabled()) {
				e.printStackTrace();
			}
            if(MDebugger.isLogEnable()){
				MDebugger.logException(e);
			}
			// Only runtime exceptions clear the container's return code; checked exceptions keep
			// it.
			if(e instanceof RuntimeException){
				container.setReturnCode(null);
			}
			if(container.getResult()!=null
					&& container.getResult().trim().length()>0 ){
				result = container.getResult();
			}
			//若是未捕捉异常或其它spring方面异常，则增加一个通用错误信息
			String excName=e.getClass().toString();
			// The class text has the form "class x.y.Z", so an exception such as
			// org.springframework.dao.DataIntegrityViolationException matches the "class
			// org.springframework.dao" prefix and triggers the generic internal error.
			if( container.getActionId()==null 
					|| e instanceof NoValidTransitionException
					|| excName.startsWith("class org.springframework.dao") 
					|| excName.startsWith("class org.springframework.orm") ){
				container.setErrorCode("_internalError");
				// Code 0 with no message text and severity 1 is added next to the "_internalError"
				// error code.
				addMsgInfo(0,null,1);
			}
			//交由pageflow引擎处理异常并返回转向结果
			result = this.pageFlowEngine.handleException(flowId, PageUtils
					.getCurrentPageViewId(),pageDefId);
		} 
		return result;
	}
	// Builds a single message entry and hands it to MessageHelper, which collects the messages for
	// the request.
	private void addMsgInfo(int code,String msg,int severity){
		MessageInfo msgInfo = new MessageInfo();
		msgInfo.setCode(code);
		msgInfo.setMessage(msg);
		msgInfo.setSeverity(severity);
		MessageHelper.addMsg(msgInfo);
		
	}
	
	// Takes the action source id from the request parameter named by
	// PageFlowContainer.CURRENT_ACTION_SOURCE_ID_KEY and delegates to doAction(String).
	public String doAction() throws Throwable{
		String actionSourceId = MFacesContext
		.getCurrentInstance().getExternalContext()
		.getRequestParameterMap().get(
				PageFlowContainer.CURRENT_ACTION_SOURCE_ID_KEY); 
		return doAction(actionSourceId);
	}
	
	/**
	 * 从调用栈中取第一个不属于Thread和BasePage的调用方法
	 * 
	 * @return 调用方法的描述，找不到时返回null
	 */
	protected ActionSourceMethod getCalledMethod() {
		// The stack starts with Thread.getStackTrace, then BasePage frames, so the first other
		// frame is the caller. For example, Foo.save calling this yields Thread.getStackTrace,
		// BasePage.getCalledMethod, Foo.save, so the result is (Foo, save).
		ActionSourceMethod method = null;
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			StackTraceElement element = stackTrace[i];
			if (!element.getClassName().equals(Thread.class.getName())
					&& !element.getClassName().equals(BasePage.class.getName())) {
				method = new ActionSourceMethod(element.getClassName(),
						element.getMethodName());
				// Stopping at the first match keeps the nearest caller rather than outer frames.
				break;
			}
		}
		return method;
	}

	/**
	 * 调用方法的描述静态内部类。
	 * 
	 */
	static class ActionSourceMethod {
		/**
		 * Class and method names are set only by the constructor and exposed read-only.
		 */
		private String clazz;
		private String methodName;

		public ActionSourceMethod(final String clazz, final String methodName) {
			this.clazz = clazz;
			this.methodName = methodName;
		}

		public String getClazz() {
			return clazz;
		}

		public String getMethodName() {
			return methodName;
		}
	}

	/**
	 * 根据子元素的id获取子元素的描述
	 * 
	 * @param id
	 *            子元素的id
	 * @return 子元素的描述
	 */
	public MUIComponent findUIComponent(final String id) {
		// The search starts at the view root with isTop true; a missing id or any other exception
		// becomes null for callers.
		try {
			return findUIComponent(
					MFacesContext.getCurrentInstance().getViewRoot(), id, true);
		} catch (Exception e) {
			// 忽略
			return null;
		}
	}

	private MUIComponent findUIComponent(final MUIComponent base,
			final String id, boolean isTop) throws Exception {
		Assert.notEmpty(id, id + " is empty,can't find the component.");
		// The base component itself is tested before its children.
		if (id.equals(base.getId())) {
			return base;
		}

		// The search is depth-first: each child is tested, then its subtree, before the next
		// sibling. With duplicate ids, the first one in child order wins.
		for (Iterator iterator = base.getChildren().iterator(); iterator
				.hasNext();) {
			MUIComponent child = (MUIComponent) iterator.next();
			if (id.equals(child.getId())) {
				return child;
			}
			MUIComponent result = findUIComponent(child, id, false);
			if (result != null) {
				return result;
			}
		}
		// Only the outermost call throws on a miss; nested calls return null so the parent loop
		// moves on to the next sibling.
		if (isTop) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("invalid UIComponent:")
						.append(id).append(", please check it!").toString());
			}
			throw new Exception(new StringBuilder("invalid UIComponent:")
					.append(id).toString());
		}
		return null;
	}

	/**
	 * 获取ExternalContext对象
	 * 
	 * @return ExternalContext对象
	 */
	public MExternalContext getExternalContext() {
		return MFacesContext.getCurrentInstance().getExternalContext();
	}

	/**
	 * 判断是否是第一次加载页面。
	 * 
	 * @return 当从本页面转向别的页面时，如果是第一次加载页面，返回false，否则返回true。
	 */
	protected boolean isPostback() {		
		// Without a faces context, the request counts as a first load.
		if(MFacesContext.getCurrentInstance()==null){
			return false;
		}else{
			Object obj = MFacesContext.getCurrentInstance().getExternalContext().getRequestMap()
			.get("isNewRoot");
			// With no "isNewRoot" attribute, an Ajax request or a non-blank "matrix_command_id"
			// parameter marks a postback.
			if(obj == null){
				if(AjaxUtils.isAjaxRequest(MFacesContext.getCurrentInstance())){
					return true;
				}
			    String actionId = MFacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("matrix_command_id");
			    if(actionId != null && actionId.trim().length() != 0){
			    	return true;
			    }else
			    	return false;
			}else{
				// A present "isNewRoot" attribute decides alone and must be a Boolean: true means
				// a new root, so the request is not a postback.
				return !(Boolean)obj;
			}
		}
	}
	
	public String getCurrentDate(){
		String datePattern = "yyyy-MM-dd HH:mm:ss";
		// A new formatter is built on each call, since SimpleDateFormat instances are not
		// thread-safe; the result uses a 24-hour clock to the second.
		SimpleDateFormat lformatDay = new SimpleDateFormat(datePattern);
		Date currentDate = new Date();//当前日期
		return lformatDay.format(currentDate);
	}
	
	public void setCurrentDate(String currentDate){
		this.currentDate = currentDate;
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		    //预览表单时
			String designFlag = this.getExternalContext().getRequestParameterMap().get(ActionConstants.DESIGN_FLAG);
			// When the design flag is set, the form is only being previewed and no variable is
			// touched.
			if(designFlag != null && designFlag.trim().length() > 0 )
				return;
			//第一次加载该表单时
			if (!isPostback()) {
					//初始化表单
					Map requestAttrMap = this.getExternalContext().getRequestMap();
					FormModel formModel = (FormModel) requestAttrMap.get(ActionConstants.FORM_MODEL);
				
					// Note that the loop below uses a converter fetched again from
					// HelperBeansRegistry, not the instance field.
					List<FormVariable> formVars = formModel.getFormVariables();
					// 表单变量的值的转换
					ExpressionConverter converter = HelperBeansRegistry
							.getExpressionConverter();
					//实体数据处理
					DataService ds = (DataService) SpringAdapter.getBean("DataService");

					for (FormVariable var : formVars) {
						try {
							String initType = var.getInitType();
							
							// In autoLoad mode, DataObject variables are loaded by key and List
							// variables are queried; either way the loop then moves to the next
							// variable.
							if("autoLoad".equals(initType)){
								if(MDebugger.isLogEnable()){
									MDebugger.debug("初始表单变量#"+var.getId()+",类型:自动加载");
								}
								Object obj = this.getExternalContext().getRequestMap().get(var.getId());
								// An attribute already in the request map wins over loading.
								if(obj != null)
									continue;//若已有属性值，取消自动加载
								String type = var.getType();
								//是实体则去查询
								 if ("DataObject".equals(var.getType()) )  {
									 // The init value serves as the primary key. A value such as
									 // "#{param.id}" is evaluated through the converter, while a
									 // plain value like "42" is passed as is.
									 String pk = var.getInitValue();
									 String entity = var.getEntity();
									 DataObject retDto = null;
									 if(pk!=null && pk.trim().length()>0){
										 Object converterValue = pk;
										 // Evaluation happens only when the text contains "#{" and
										 // has a "}" after its first character.
										 if(pk != null && pk.indexOf("#{") >= 0 && pk.indexOf("}") > 0 ){
												converterValue = converter.getValue(pk);
										}
										 if( converterValue != null
											&& (converterValue + "").trim().length() > 0 ){
												try {
													// A failed load is ignored, leaving retDto null so
													// the fallback below builds an empty object instead.
													retDto = ds.load(entity, converterValue);
												} catch (Exception e) {
												}
										} 
										if(MDebugger.isLogEnable()){
											MDebugger.debug("pk#"+pk+",value#"+retDto);
										}
									 }
									try {
										if (retDto == null || "null".equals(retDto)) {
										 // 为实体变量设置默认的dto
										 retDto = constructDataObject(entity);
										}
									} catch (Exception e) {
										//不做处理
									}
									if( retDto != null ){
										requestAttrMap.put(var.getId(), retDto);
									}
										
								}else if("List".equals(type)){
									// A variable kept without a condition (its model has no initValue) lists every record.
									String filter = var.getInitValue() == null ? "" : var.getInitValue();
									// A non-blank filter is trimmed and prefixed with "where "
									// unless it already starts with it in any case. For example,
									// "status = 1" on entity Order gives "from Order where status
									// = 1".
									if(filter.trim().length()>0){
										filter = filter.trim();
										if( !(filter.toLowerCase().startsWith("where ") ) )
											filter = "where " + filter;
									}
									String entity = var.getEntity();
									StringBuilder hqlBuffer = new StringBuilder();
									hqlBuffer.append("from ").append(entity);
									hqlBuffer.append(" ").append(filter);
									String hql = hqlBuffer.toString();
									List retList = new ArrayList();
									try {
										// If the query fails, the variable still gets the empty
										// list created above.
										retList = ds.queryList(hql,null);
									} catch (Exception e) {
										// 填充空列表。
									}
									if(MDebugger.isLogEnable()){
										MDebugger.debug("hql#"+hql+",value#"+retList);
									}
									if(retList != null ){
											requestAttrMap.put(var.getId(), retList);
									}
								}
								// This continue keeps autoLoad variables out of the default-value
								// branch below.
								continue;
							}if("defaultValue".equals(initType) || (initType == null || initType.trim().length() == 0 )){
								if(MDebugger.isLogEnable()){
									MDebugger.debug("初始表单变量#"+var.getId()+",类型:默认值#"+var.getInitValue());
								}
								String defaultValue = var.getInitValue();
								if(defaultValue != null && defaultValue.trim().length() > 0 ){
										// Evaluation goes through the registry converter; the
										// storing rules match initPageVaribles.
										Object converterValue = converter.getValue(defaultValue);
										if(MDebugger.isLogEnable()){
											MDebugger.debug("设置默认值为#"+converterValue);
										}
										if( converterValue != null ){
											if(var.getType().equalsIgnoreCase("String")
													&& defaultValue != null
												&& defaultValue.trim().length()== 0)
												continue;//字符串类型且默认值为空白时，取消初始化
											if(!var.getType().equalsIgnoreCase("String")){
						    					if(converterValue.toString().trim().length() > 0)
						    						requestAttrMap.put(var.getId(), converterValue);
											}else{
												requestAttrMap.put(var.getId(), converterValue);
						    				}
										}else{
											// When the expression yields null, DataObject
											// variables get a fresh object and List variables an
											// empty list.
											String type = var.getType();
											 if ( type != null && type.trim().length() > 0 )  {
												if( "DataObject".equals(type)){
													 DataObject tmpDto = constructDataObject(var.getEntity());
													 if(tmpDto != null )
													 	requestAttrMap.put(var.getId(), tmpDto);
												}else if("List".equals(type))
													requestAttrMap.put(var.getId(), new ArrayList());
											 }
										}
								}else{
									// With a blank default, only DataObject variables get a fresh
									// object; List variables stay unset here.
									String type = var.getType();
									 if ( type != null && type.trim().length() > 0 )  {
										if( "DataObject".equals(type)){
											DataObject tmpDto = constructDataObject(var.getEntity());
											if(tmpDto != null)
											 	requestAttrMap.put(var.getId(), tmpDto);
										}
									 }
								}
							}							
					} catch (IllegalArgumentException e) {
						// Here a bad variable is logged at error level and the loop continues.
						if (logger.isErrorEnabled()) {
							logger.error(e.getMessage());
						}
					}
					}
			}else{
				// On a postback, initPageVaribles resets all variables instead.
				this.initPageVaribles();
			}
	}
	/**
	 * 构建dataobject,若variable有定义实体引用默认值，将具体的引用映射设置给本对象。
	 * @param entity 实体名
	 * @return 返回dataobject实例
	 */
	private DataObject constructDataObject(String entity){
		DataObject dto = DataObjectHelper.getDataObjectOfEntity(entity);
		// refs holds ";"-separated "property=entity" pairs. For example,
		// "customer=Customer;address=Address" sets both properties to new objects of those
		// entities.
		String refs=FormContainer.getInstance().getEntityRef(entity);
		if(refs!=null && refs.trim().length()>0){
			String[] ref=refs.split(";");
			for(int i=0;i<ref.length;i++){
				String refInfo=ref[i];
				// The text is split at the first "="; entries without one, or with an empty side,
				// are skipped.
				int index=refInfo.indexOf("=");
				if(index>=0){
					String proName=refInfo.substring(0, index);
					String refName=refInfo.substring(index+1);
					if(CommonUtil.isNullOrEmpty(proName) || CommonUtil.isNullOrEmpty(refName))
						continue;
					DataObject refObj = DataObjectHelper.getDataObjectOfEntity(refName);
					dto.set(proName, refObj);
				}
			}
		}
		return dto;
	}
	
	// Empty body; a subclass may override it to save page data.
	public void saveData() {
	}
	
	// Empty body; a subclass may override it to save grid data.
	public void saveDataGridData() {
	}
	
	
	// Null stays null and a value already of the target class is returned as is. Other values are
	// converted through their text, so Integer 7 with target Long becomes "7" and then 7L.
	private Object getConvertedValue(Class clazz,Object value){
		if(value==null)
			return null;
		if(clazz.equals(value.getClass()))
			return value;
		if(clazz.equals(String.class)){
			return value+"";
		}else if(clazz.equals(Integer.class)){
			// Text such as "3.5" makes Integer.valueOf throw NumberFormatException, which is not
			// caught here.
			return Integer.valueOf(""+value);
		}else if(clazz.equals(Integer.class)){
			return Integer.valueOf(""+value);
		}else if(clazz.equals(Long.class)){
			return Long.valueOf(""+value);
		}else if(clazz.equals(Double.class)){
			return Double.valueOf(""+value);
		}else if(clazz.equals(Date.class)){
			Date date=null;
			try {
				// Only the "yyyy-MM-dd HH:mm:ss" pattern is accepted; a parse failure is printed
				// and null is returned.
				date= DateUtils.parseDate(""+value, new String[]{"yyyy-MM-dd HH:mm:ss"});
				return date;
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}else if(clazz.equals(Timestamp.class)){
			Date date=null;
			Timestamp stamp=null;
			try {
				date= DateUtils.parseDate(""+value, new String[]{"yyyy-MM-dd HH:mm:ss"});
				// The date is parsed with the same pattern and its millisecond value becomes the
				// Timestamp.
				stamp=new Timestamp(date.getTime());
				return stamp;
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
		}
		// Any target class not handled above gets the value back unchanged.
		return value;
	}
}
