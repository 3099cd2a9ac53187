/*
 * Builds a form fragment from a remote JSON description and writes it back as one JSON object
 * holding rendered HTML and JavaScript. dynamicConstructData fetches the description through
 * getDynamicJsonObject and turns the field arrays under serviceItem_1 to serviceItem_3 into
 * FormItem lists with constructFormItems. convertComponent then wraps those items in grid cells
 * and split lines inside one ContainerPanel. The request attributes set along the way, dynMap and
 * one dynamicCode_ list per option field, are what the items' binding expressions name, so they
 * are put in place before rendering. Rendering goes to the context's temporary and script writers,
 * which are opened first and closed on both the success path and the IOException path.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.MServiceItemHelperInterface;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.component.layout.SplitLine;
import com.gallarel.form.model.config.FormItemConverter;
import com.gallarel.form.model.validator.EmailValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.MobileTelephoneValidator;
import com.gallarel.form.render.runtime.layout.ContainerPanelRenderer;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DynamicDataListHelper {
	 protected final Log logger = LogFactory.getLog(getClass());
	 private static final String url = "http://localhost:9082/mbpmV8_3_war_exploded/testRest/1";
	 /**
	  * Injected service that supplies the map exposed as dynMap; the call on it is not guarded, so
	  * it must be wired before dynamicConstructData runs.
	  */
	 @Autowired
		MServiceItemHelperInterface serviceItemHelperInterface;
	  /**
	   * Writes its result to the response instead of returning it; an IOException from rendering
	   * is rethrown as an IllegalStateException.
	   */
	  public void dynamicConstructData(ServletRequest request, ServletResponse response) throws MFormException{
	    	

			// Both writers are opened before any rendering so the renderer's markup and script
			// land in separate buffers, read back later with getTempContent and getJsContent.
			MFacesContext context = MFacesContext.getCurrentInstance();
			context.startTempWriter();
			context.startJsWriter();
	    	//将服务的字段转为 formitem对象
	    	String codeName = "com.gallarel.form.model.MCode";
	    	
	    	JSONObject body = getDynamicJsonObject();
	    	logger.debug(body.toString());
	    	JSONObject jsonAll = body;
	    	// The cast unboxes, so colNum must arrive as an Integer; 12 divided by it gives the
	    	// fields per cell, e.g. colNum 3 gives 4, and colNum 0 throws ArithmeticException.
	    	int colNumInt = (int) jsonAll.get("colNum");  //栅格的个数
	    	int colNum = 12 / colNumInt;  //一个栅格可以装几个字段
	    	
	    	List<FormItem> firstFormItems = new ArrayList<FormItem>();
	    	StringBuilder serviceItemsKeySB=new StringBuilder();
	    	
	    	//遍历栅格
	    	Object firstItem = jsonAll.get("serviceItem_1");
	    	// The group number becomes part of each key, so the same field id in two groups still
	    	// yields distinct ids, e.g. serviceItem_1_name and serviceItem_2_name.
	    	constructFormItems(firstItem,firstFormItems,1,request,serviceItemsKeySB);
	    	
	    	List<FormItem> secondFormItems = new ArrayList<FormItem>();
			Object secondItem = jsonAll.get("serviceItem_2");
	    	constructFormItems(secondItem,secondFormItems,2,request,serviceItemsKeySB);
	    	
	    	List<FormItem> thirdFormItems = new ArrayList<FormItem>();
	    	Object thirdItem = jsonAll.get("serviceItem_3");
	    	constructFormItems(thirdItem,thirdFormItems,3,request,serviceItemsKeySB);
	    	
	    	//测试数据
	    	Map map = serviceItemHelperInterface.loadServiceItem("1",0);
	    	// Stored before rendering because every generated item binds to #{dynMap.<id>}.
	    	request.setAttribute("dynMap", map);
	    	
	    	List<FormItem> formItems = new ArrayList<FormItem>();
			
			try {
				FormItemConverter converter = new FormItemConverter();
				ContainerPanel containerPanel = new ContainerPanel();
				
				// Groups are added in the order one, two, three, and each is followed by its own
				// split line even when it is empty.
				convertComponent(firstFormItems,converter,containerPanel);
				convertComponent(secondFormItems,converter,containerPanel);
				convertComponent(thirdFormItems,converter,containerPanel);
				
				//增加隐藏域 存放serviceItemsKey
				if(serviceItemsKeySB.length()>0){
					// Drops the comma left by the last append, e.g.
					// serviceItem_1_a,serviceItem_1_b, becomes serviceItem_1_a,serviceItem_1_b;
					// the length check keeps this off an empty builder.
					serviceItemsKeySB.deleteCharAt(serviceItemsKeySB.length()-1);
					InputHidden inputHidden = new InputHidden();
					inputHidden.setId("serviceItemsKey");
					inputHidden.setName("serviceItemsKey");
					inputHidden.setDefaultValue(serviceItemsKeySB.toString());
					containerPanel.getChildren().add(inputHidden);
				}
				
				
				ContainerPanelRenderer renderer = new ContainerPanelRenderer();				
				renderer.encodeChildren(context,containerPanel);
			} catch (IOException e) {
				e.printStackTrace();
				// Closed here as well because the exception skips the closing calls further down.
				context.closeTempWriter();
				context.closeJsWriter();
				throw new IllegalStateException("Failed to render dynamic form content", e);
			}
		
			String htmlContent = context.getTempContent();
			if (htmlContent != null) {
				// Newlines go first, then escaping, so the markup can sit inside a JSON string
				// literal.
				htmlContent = htmlContent.replaceAll("\n", "");
				htmlContent = escapeJsonValue(htmlContent);
			}
			
			String jsContent = context.getJsContent();
			if (jsContent != null) {
				jsContent = jsContent.replaceAll("[\\t\\n\\r]", "");
				jsContent = escapeJsonValue(jsContent);
			}
			
			context.closeTempWriter();
			context.closeJsWriter();
			try{
				// Built by concatenation, so a null content turns into the text null between the
				// quotes.
				String result = "{\"htmlContent\":\"" + htmlContent + "\",\"jsContent\":\"" + jsContent + "\"}";
		    	response.getWriter().write(result);
		    	
			}catch(Exception e){
				e.printStackTrace();
			}
	    }
	 /**
	  * Sends a GET with a new RestTemplate on each call and returns the body as mapped by its
	  * message converters; nothing is kept between calls.
	  */
	 public static JSONObject getDynamicJsonObject(){
		  // 1.new 一个RestTemplate对象
	    RestTemplate restTemplate = new RestTemplate();
	    // 2.getForEntity()发送一个HTTP GET请求，返回的ResponseEntity包含了响应体所映射成的对象
	    ResponseEntity<JSONObject> jsonObjectRemote = restTemplate
	            .getForEntity(url, JSONObject.class);
	    // 3.getbody()获取响应体,并设置成JSONObject格式
	    JSONObject body = jsonObjectRemote.getBody();
	    return body;
		
	}
	 /**
	  * Each item gets its own GridItem with layout center: type textarea gets column class 12, any
	  * other type 6. The converter turns the model item into the UI component placed in that cell.
	  */
	 private void convertComponent(List<FormItem> formItemList, FormItemConverter converter,
				ContainerPanel containerPanel) {
			for (FormItem formItem : formItemList) {
				  
				GridItem gridItem = new GridItem();
				if (("textarea").equals(formItem.getType())) {
					gridItem.setColClass(12);
				} else {
					gridItem.setColClass(6);
				}
				gridItem.setLayout("center");
				
				MUIComponent component = converter.convert(formItem);
				gridItem.getChildren().add(component);

				containerPanel.getChildren().add(gridItem);
			}
			//换行的分割线
			SplitLine splitLine = new SplitLine();
			splitLine.setShowLine(true);
			splitLine.setShowTitle(true);
			splitLine.setTitle("");
			// The id takes at most the first three characters of the list's hash code, e.g.
			// -123456 gives line_-12; an empty ArrayList hashes to 1, giving line_1.
			String hashStr = String.valueOf(formItemList.hashCode());
			splitLine.setId("line_" + hashStr.substring(0,Math.min(3,hashStr.length())));
			containerPanel.getChildren().add(splitLine);
		}
	 /**
	  * Adds one FormItem per non-null entry of the group's fields array, plus its key and a comma
	  * to serviceItemsKeySB. A null group, or one whose text is empty, adds nothing.
	  */
	 private void constructFormItems(Object item,List<FormItem> formItemList,int itemInt,ServletRequest request,StringBuilder serviceItemsKeySB){
	    	if(item==null||"".equals(item.toString())){
	    		return;
	    	}
	    	JSONObject jsonObject = (JSONObject) item;
			JSONArray itemFields = (JSONArray) jsonObject.get("fields");
			if(itemFields!=null&&itemFields.size()>0){
				for(Object comObj:itemFields){
					if(comObj==null){
						continue;
					}
					JSONObject comJsonObj = (JSONObject) comObj;
					FormItem formItem = new FormItem();
					// Key pattern serviceItem_<group>_<id>, e.g. group 3 and id phone give
					// serviceItem_3_phone; the plain id serves as name and binding path.
					String serviceItemKey = "serviceItem_" + itemInt + "_" + comJsonObj.get("id");
					formItem.setId(serviceItemKey);
					serviceItemsKeySB.append(serviceItemKey);
					serviceItemsKeySB.append(",");
					formItem.setType((String) comJsonObj.get("type"));
					formItem.setRequired((Boolean) comJsonObj.get("required"));
					formItem.setName((String) comJsonObj.get("id"));
					formItem.setTitle((String) comJsonObj.get("title"));
					formItem.setDefaultValue(comJsonObj.get("defaultVal").toString());
					formItem.setPattern((String) comJsonObj.get("pattern"));
					formItem.setDataBinding("#{dynMap." + comJsonObj.getString("id") + "}");
					
					
					
					JSONObject validataObj = (JSONObject) comJsonObj.get("validate");
					
					if(validataObj!=null){
						// Only phone, email and number add a validator, and any other non-blank
						// type adds none; the error message is read from the field object, not
						// from validate.
						String validateType = validataObj.getString("validateType");
						
						if(StringUtils.isNotBlank(validateType)){
							if("phone".equals(validateType)){
								MobileTelephoneValidator phoneVal = new MobileTelephoneValidator();
								phoneVal.setErrorMessage((String) comJsonObj.get("errorMsg"));
								formItem.addValidator(phoneVal);
							}else if("email".equals(validateType)){
								EmailValidator emailVal = new EmailValidator();
								emailVal.setErrorMessage((String) comJsonObj.get("errorMsg"));
								formItem.addValidator(emailVal);
							}else if("number".equals(validateType)){
								LengthValidator lengthValidator = new LengthValidator();
								lengthValidator.setMaxLength(comJsonObj.getInt("max"));
								lengthValidator.setMinLength(comJsonObj.getInt("min"));
								formItem.addValidator(lengthValidator);
							}
						}
					}
					
					
					
					JSONArray optionArr = (JSONArray) comJsonObj.get("options");
					if(optionArr!=null){
						//*******begin dynamic json code*****//
						//下拉框数据
						String codeName1 = "com.gallarel.form.model.MCode";
						// Each non-null option becomes an MCode entity whose id and name are both
						// the option's text, so the submitted value equals the shown label.
						List<DataObject> codeList = new ArrayList<DataObject>();
						for(Object optionObj:optionArr){
							if(optionObj==null){
								continue;
							}
							DataObject code = DataObjectHelper.getDataObjectOfEntity(codeName1);
							code.setString("id", optionObj.toString());
							code.setString("name", optionObj.toString());
							codeList.add(code);
						}
						// Stored under dynamicCode_<id>, the same name the formVar expression
						// below refers to, so the two must stay in step.
						request.setAttribute("dynamicCode_" + (String) comJsonObj.get("id"), codeList);
						//*******end dynamic json code*****//
						formItem.setCodeType("pageVar");
						formItem.setEntity(codeName1);
						formItem.setItemValue("id");
						formItem.setItemLabel("name");
						formItem.setFormVar("#{dynamicCode_" + (String) comJsonObj.get("id") + "}");
						logger.debug("#{dynamicCode_" + (String) comJsonObj.get("id") + "}");
					}
					// 设置其它默认信息
					formItem.setIsAjaxData(false);// 不设置ajax取数据
					formItem.setDisabled(false);// 增加支持disabled
					formItem.setIsCurrency(false); 
					formItem.setIsFilterInput(false); // true则表示有搜索框
					formItem.setIsCrossDomain(false); // 是否跨域
					formItemList.add(formItem);
				}
			}
	    }
	    
	  
	    /**
	     * After each :" it replaces later double quotes with ” until it reaches a quote followed
	     * by a comma or closing brace, e.g. {"a":"x"y"} becomes {"a":"x”y"}.
	     */
	    private static String jsonString(String s) {
	        char[] temp = s.toCharArray();
	        int n = temp.length;
	        for(int i = 0; i < n; i++) {
	            if(temp[i] == ':'&&temp[i + 1] == '"') {
	                for(int j = i + 2; j < n; j++) {
	                    if(temp[j] == '"') {
	                        if(temp[j + 1] == ',' || temp[j + 1] == '}') {
	                            break;
	                        }
	                        temp[j] = '”';
	                    }
	                }
	            } 
	        }
	        return new String(temp);
		}

	    /**
	     * Backslashes are doubled first so the backslashes added for quotes, CR, tab and newline
	     * are not doubled again, e.g. say "hi" becomes say \"hi\"; null stays null.
	     */
	    private static String escapeJsonValue(String s) {
	        if (s == null) {
	            return null;
	        }
	        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n");
	    }
}
