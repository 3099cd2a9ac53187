/*
 * Renders a date input component as HTML with a laydate picker script, reads the submitted text
 * back from the request and converts it into a Date. decode stores the raw request parameter under
 * the component's client id as the submitted value, and getConvertedValue later parses that text
 * with a pattern taken from the component. encodeBegin has two paths: on Ajax requests it only
 * emits JavaScript that updates the existing element's value, style and disabled or read-only
 * state, while on full requests it writes a wrapper div, the input, an optional icon addon and a
 * laydate.render call. Markup goes to the context's response writer and every script goes to the
 * separate JS writer. Validators attached to the component feed both the input's attributes
 * through outValidations and a script of jQuery validator registrations through
 * outJSFunctionValidator, and the two are tied together by the name formed from the function name
 * plus the client id.
 */
package com.gallarel.form.render.runtime.html5.basic;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageFactory2;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.validator.JSFunctionValidator;
import com.gallarel.form.model.validator.RegexpValidator;
import com.gallarel.form.render.abstracts.AbstractDateTextBoxRender;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.util.DateFormator;
import com.gallarel.form.render.util.RenderKitUtils;
import com.opensymphony.xwork2.validator.Validator;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;

/**
 * The logger, getDatePattern and setSubmittedValue used below come from the abstract parent. The
 * only fields are constant suffixes, so rendering keeps no per-request state on the instance.
 */
public class DateTextBoxRenderer extends AbstractDateTextBoxRender {

	private final String DATE_TEXT_FIELD_SUFFIX = "_dateTextField";
	private final String DATE_TEXT_IMG_SUFFIX = "_img";

	/**
	 * Only captures text; turning it into a Date is left to getConvertedValue during conversion.
	 */
	@Override
	public void decode(MFacesContext context, MUIComponent component) {

		if (context == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "component" }));
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin decoding component "
					+ component.getId());
		}
		// Components that are not inputs have no submitted value to store, so they return quietly
		// instead of failing the cast below.
		if (!(component instanceof MUIInput)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("No decoding necessary since the component "
						+ component.getId()
						+ " is not an instance or a sub class of UIInput");
			}
			return;
		}

		// if component is not editable then no need to decode
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);
		// A disabled field is not posted by the browser, so skipping it keeps the existing value
		// rather than treating the missing parameter as a cleared field.
		if (disabled) {
			return;
		}

		// Any MUIInput reaching this renderer is assumed to be a DateTextBox; another input type
		// fails here with ClassCastException.
		DateTextBox dateTextBox = (DateTextBox) component;
		String clientId = dateTextBox.getClientId(context);
		assert (clientId != null);

		// decode date TextField text value.
		Map<String, String> requestMap = context.getExternalContext()
				.getRequestParameterMap();
		// When the key is absent the submitted value is left untouched, which is different from a
		// posted empty field.
		if (requestMap.containsKey(clientId)) { // request contains new value
			String newValue = requestMap.get(clientId);
			// Whitespace-only input such as "   " becomes null, so an emptied field reads as no
			// value instead of reaching the parser and failing.
			if (newValue != null && newValue.trim().length() == 0)
				newValue = null;
			setSubmittedValue(component, newValue);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("new value after decoding" + newValue);
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "End decoding component "
					+ component.getId());
		}

	}

	/**
	 * Writes nothing; all of this component's markup and script is produced in encodeBegin.
	 */
	@Override
	protected void getEndTextToRender(MFacesContext context,
			MUIComponent component, String currentValue) throws IOException {
	}

	@Override
	public void encodeBegin(MFacesContext context, MUIComponent component)
			throws IOException {
		
			MResponseWriter	writer=null;
		
		if (context == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "context" }));
		}
		if (component == null) {
			throw new NullPointerException(
					MessageUtils2
							.getExceptionMessageString(
									"com.gallarel.form.faces.NULL_PARAMETERS_ERROR",
									new Object[] { "component" }));
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Begin encoding component "
					+ component.getId());
		}

		// 判断当前组件是否显示
		Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
				component);
		writer = context.getResponseWriter();
		assert (writer != null);

		// 得到页面Script文本输出
		MResponseWriter jsWriter = context.getJsWriter();

		// The same cast rule as in decode applies: any non-DateTextBox component throws here.
		DateTextBox dateTextBox = (DateTextBox) component;
		String styleClass = (String) component.getAttributes().get("styleClass");
		String clientId = dateTextBox.getClientId(context);
		String dateFieldID = new StringBuilder(clientId).append(
				DATE_TEXT_IMG_SUFFIX).toString();

		// if the component is to be rendered as text.
		Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,
				component);

		// 判断当前组件是否禁用
		boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context,
				component);

		// 判断当前组件是否只读
		boolean readonly = !RenderKitUtils.canEditableCurrentComponent(context,
				component);

		// 判断当前组件是否可以编辑，可编辑才绑定日历图标的点击
		boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
				component);

		// The bound value may be a String, a Date, a Timestamp or null, and each case is handled
		// in the branch below.
		Object valueObj = dateTextBox.getValue();
		String style = (String) component.getAttributes().get("style");

		// 得到日期类型
		String type = dateTextBox.getType();
        // Stays null when the value is null, which lets the full-render path fall back to the
        // configured default value.
        String textValue = null;
        /**获得文档组件的列数**/ 
        Integer col = (Integer)component.getAttributes().get("col");

      //获取开始日期
		String startDate =dateTextBox.getStartDate();
      //获取结束日期
		String endDate =dateTextBox.getEndDate();
      //获取图标名称
		String icon =dateTextBox.getIcon();
      //获取图标位置
		String position =dateTextBox.getPosition();


		// A String value is shown as it stands; any other non-Date value is cast to Timestamp. The
		// render pattern falls back to "yyyy-MM-dd" when empty, unlike the picker pattern handled
		// below.
		if (valueObj instanceof String) {
			textValue = (String) valueObj;
		} else if (valueObj != null) {
			Date dateValue = null;
			if (valueObj instanceof Date) {
				dateValue = (Date) valueObj;
			} else {
				// Timestamp is itself a subclass of Date, so this branch is reached only by other
				// types, and those fail the cast with ClassCastException.
				dateValue = new Date(((Timestamp) valueObj).getTime());
			}

			String datePattern = getDatePattern(dateTextBox);
			if (datePattern == null || datePattern.trim().length() == 0) {
				datePattern = "yyyy-MM-dd";
			}
			// "hh" is the 12-hour clock, so without this a 15:30 value would print as "03:30";
			// only the form preceded by a space is rewritten.
			datePattern = datePattern.replaceAll(" hh:mm:ss", " HH:mm:ss");
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between requests.
			SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
			textValue = dateFormat.format(dateValue);

		}
		
		if (AjaxUtils.isAjaxRequest(context)) {

			// 判断组件是否需要在AJAX请求时更新（ajaxRefresh="false" 时不更新组件）
			if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
				// Returning before writeAjaxStart means nothing at all is emitted for a component
				// marked as not refreshed.
				return;
			}

			RenderKitUtils.writeAjaxStart(jsWriter);

			// AJAX请求，转为文本显示
			if (toText != null && toText) {
				jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(textValue, textValue,
						clientId, style, styleClass));

			} else {

				// 更新passThruAttribute属性
				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter,
						component, clientId);

				// 更新styleClass
				RenderKitUtils.writeStyleClassForAjax(jsWriter, styleClass,
						clientId);

				// 更新style
				RenderKitUtils.writeStyleForAjax(jsWriter, style, clientId);

				RenderKitUtils.renderPassThruAttributesForAjax(jsWriter,
						component, clientId);

				// Convert the Special Character for Javacript
				textValue = RenderKitUtils.convertSpecialCharacter(textValue);

				// Every statement up to the closing brace written at the end of this block sits
				// inside this guard, so the update does nothing if the element is not on the page.
				jsWriter
						.write("if(document.getElementById('"
								+ clientId + "')){");

				// 赋值
				if (!FacesUtils.isEmpty(textValue))
					jsWriter.write("document.getElementById('" + clientId
							+ "').value=\"" + textValue +
									"\";");
				else
					jsWriter.write("document.getElementById('" + clientId
							+ "').value='';");

				// 赋值后，更新禁用属性
				if (!disabled) {
					// Disabled is explicitly reset to false first, so a field disabled by an
					// earlier response becomes enabled again when the component turns editable.
					jsWriter.write("document.getElementById('" + clientId
							+ "').disabled=false;");
					if (readonly) {
						jsWriter.write("document.getElementById('" + clientId
								+ "').readOnly=true;");
						// The read-only flag is mirrored onto the "_div" wrapper that the full
						// render writes around the input.
						jsWriter.write("document.getElementById('" + clientId
								+ "_div')" +
										".setAttribute('readonly', 'true');");
					}
				} else
					jsWriter.write("document.getElementById('" + clientId
							+ "').disabled=true;");

				jsWriter.write("}");

			}
			RenderKitUtils.writeAjaxEnd(jsWriter);
		} else {

			String currentValue = textValue;
			// Example: with no bound value and a defaultValue attribute of "2020-01-01", the input
			// is rendered showing "2020-01-01"; the literal string "null" counts as no default.
			if (currentValue == null) { // 有值直接用，没有值取默认值

				boolean isDefaultValue = RenderKitUtils.isDefaultValue(context,
						component);

				if (isDefaultValue) {
					String defaultValue = (String) dateTextBox.getAttributes()
							.get("defaultValue");
					if ("null".equals(defaultValue))
						defaultValue = null;

					if (defaultValue != null) {
						currentValue = defaultValue;
					}
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Value to be rendered " + currentValue);
			}

			if (toText != null && toText) {

				// Text mode returns here, before any wrapper div, input or laydate script is
				// written.
				RenderKitUtils.writeISCToTextContent(context, currentValue,
						currentValue, component, clientId);

				return;
			}
			// 渲染输入或者输出模板DIV
			RenderKitUtils.renderStartDisplayDivForFormItem(context, component,
					Boolean.TRUE);

			// "noType" means the type option is left out of the laydate call, so the picker uses
			// its own default mode.
			String dateTypeFlag="noType";//默认最小单位是日期类型

			 // Each branch below fills this buffer once with validation attributes, and only one
			 // branch runs per call.
			 StringBuffer componentHtml = new StringBuffer();
			// This is the component's raw pattern, which is separate from the getDatePattern
			// result used above to format the displayed value.
			String pattern = dateTextBox.getDatePattern();

				//生成日期控件
			 
			 writer.write("<div id=\"" + clientId + "_div\" class=\"date-default-width ");

				// Example: col = 6 gives the class "col-md-6", and a missing col gives
				// "col-md-12".
				if (col != null) {
					writer.write("col-md-" + col + " ");
				} else {
					writer.write("col-md-12 ");
				}

				if (!FacesUtils.isEmpty(styleClass)) {
					writer.write(new StringBuilder(styleClass).append(" ").toString());
				}

			    writer.write(" input-prepend input-group ");
				
			    writer.write("\" ");
				writer.write("style=\"display: inline-table; vertical-align: middle; ");

			// A component that is not rendered still gets its full markup, only hidden by
			// display:none, so the elements exist for later Ajax updates.
			if (!rendered) {
				writer.write(" display: none; ");
			}

			// A style stored as the literal text "null" is ignored just like an empty one.
			if (style != null && style.trim().length() > 0
					&& !"null".equals(style.trim())) {
				writer.write(style);
			}
			
			writer.write("\"");
			
			//只读DIV加入属性
			if (readonly) {
				writer.write("readonly='true' ");
			}

			writer.write(">");
                
			// The "group" type renders a single input whose picker selects a range; no icon addon
			// is written in this branch.
			if (type != null && "group".equalsIgnoreCase(type)) {

				writer.write("<input ");
				writer.write("id='" + clientId + "' ");
				writer.write("name='" + clientId + "' ");

				// Values are escaped because the attribute is single-quoted, and a quote in the
				// text would end it early.
				if (currentValue != null)
					writer.write("value='" +
							escapeAttribute(currentValue) + "'");

				if (disabled) {
					writer.write("disabled='true' ");
				}
				if (readonly) {
					writer.write("readOnly='true' ");
				}
				boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
				if (isRequired) {
					writer.write("required ");
				}
				 
				 writer.write("class='form-control layer-date  ");
					// 添加样式
					if (!FacesUtils.isEmpty(styleClass)) {
						writer.write(new StringBuilder(styleClass).append(" ").toString());
					}
					writer.write("' ");

					if(((DateTextBox) component).getOnblur()!=null && ((DateTextBox) component).getOnblur().trim().length()>0) {
						writer.write("onblur=\"" + ((DateTextBox) component).getOnblur() + "\" ");
					}
					if(((DateTextBox) component).getOnkeyup()!=null && ((DateTextBox) component).getOnkeyup().trim().length()>0) {
						writer.write("onkeyup=\"" + ((DateTextBox) component).getOnkeyup() + "\" ");
					}
					
					writer.write("style='width:100%;height:100%;padding-left: 5px;' ");
				if(dateTextBox.getHint()!=null && dateTextBox.getHint().trim().length()>0) {
					writer.write("placeholder='" + escapeAttribute(dateTextBox.getHint()) + "' ");
				}

				// The validation attributes are written inside the input tag, just before its
				// closing "/>".
				outValidations(dateTextBox, componentHtml,clientId);
				writer.write(componentHtml.toString());
				writer.write("/>");
				
				// Only an "hh" after the first character is raised to "HH". The group picker
				// gets the "HH"/"yyyy"/"dd" spellings, the same mapping done for the
				// single-field branch.
				if(pattern!=null && pattern.indexOf("hh")>0) {
					pattern = pattern.replaceAll("hh", "HH");
				}
				if(pattern!=null && pattern.indexOf("YYYY年MM月DD日")>=0) {
					pattern = pattern.replaceAll("YYYY年MM月DD日", "yyyy年MM月dd日");
				}

				if(pattern!=null && pattern.indexOf("YYYY-MM-DD")>=0) {
					pattern = pattern.replaceAll("YYYY-MM-DD", "yyyy-MM-dd");
				}
				// Example: "yyyy-MM-dd HH:mm" gives "datetime", "yyyy" gives "year", whose format
				// option is then omitted, and "yyyy-MM" stays "noType".
				if(pattern!=null && pattern.indexOf("HH")>=0) {
					dateTypeFlag="datetime";//开始是日期单位，结束是时刻单位
				}
                if(pattern!=null && pattern.equals("yyyy")){
                	 dateTypeFlag="year";
                }
				// The fallback runs after the flags are chosen, so an absent pattern keeps
				// "noType" and gets the "yyyy-MM-dd" format.
				if(pattern==null || pattern.trim().length()==0) {
					pattern="yyyy-MM-dd";
				}
				jsWriter.write("<script>");
				jsWriter.write("laydate.render({");
				jsWriter.write("elem:'#" + clientId + "'");
				if(!"year".equals(dateTypeFlag)){
					jsWriter.write(",format:'" + pattern + "'");
				}

                // Only used to test the shape of the start and end dates; a null date makes parse
                // throw, and the catch below treats that like any unparsable text.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 

                
                Boolean startDateControlFlag=true;
                try
                {
                   sdf.parse(startDate);
                }
                catch(Exception e)
                {
                  startDateControlFlag=false;
                }
                Boolean endDateControlFlag=true;
                try
                {
                   sdf.parse(endDate);
                }
                catch(Exception e)
                {
                  endDateControlFlag=false;
                }
                
                //开始日期是日期类型时设置最小值，结束日期也是日期类型时再设置最大值
                if(startDateControlFlag)
                {
                   jsWriter.write(",min:'" + startDate + "'");
                   if(endDateControlFlag)
                   {
                     jsWriter.write(",max:'" + endDate + "'");
                   }
                }//只有结束日期是日期类型
                else if(endDateControlFlag)
                { 
                	
                    jsWriter.write(",max:'" + endDate + "'");
                }

                
				//写入日期控件类型（时间日期/日期/月/年)
				if(!"noType".equals(dateTypeFlag)){
					 jsWriter.write(",type: '" + dateTypeFlag + "'");
				}
                // Range selection is always turned on for the group type, whatever the pattern.
                jsWriter.write(",range: true");  

			// The onchange code becomes the body of laydate's done callback, so it can use the
			// value and date parameters.
			if (((DateTextBox) component).getOnchange()!=null && ((DateTextBox) component).getOnchange().trim().length()>0) {
				jsWriter.write(",done: function(value, date){");
				jsWriter.write(((DateTextBox) component).getOnchange());
				jsWriter.write("}");
			}
			jsWriter.write("});");
				jsWriter.write("</script>");

		    // The validator registration script goes to the JS writer, after the picker script.
		    StringBuffer componentJS = new StringBuffer();
		    outJSFunctionValidator(dateTextBox, componentJS,clientId);
			jsWriter.write(componentJS.toString());
			} else {

		    // A position of "left" puts the icon addon before the input, null or "right" puts it
		    // after, and any other value writes no icon at all.
		    if(position!=null && position.equals("left"))
		    {
		    	//render small a button
			    	writer.write("<span class=\"input-group-addon addon-udSelect udSelect\" ");
			    	writer.write(" >");
					writer.write("<i class=\"fa fa-");
					if(icon!=null && icon.trim().length()>0) {
						writer.write(icon);
					}
					else {
						writer.write("calendar");
					}
					writer.write("\"  style=\"color:#fff\"></i>");
				    writer.write("<i class=\"fa fa-");
					if(icon!=null && icon.trim().length()>0) {
						writer.write(icon);
					}
					else {
						writer.write("calendar");
					}
					// The second icon carries the id "<clientId>_span", which the picker script
					// uses as its eventElem.
					writer.write(" fa-calendar_click\" id=\"" + clientId + "_span\" ></i>");
			    	writer.write("</span>");
		    }
				writer.write("<input ");
				writer.write("id='" + clientId + "' ");
			writer.write("name='" + clientId + "' ");

			if (currentValue != null)
				writer.write("value='" + escapeAttribute(currentValue)
						+ "'");

			if (disabled) {
				writer.write("disabled='true' ");
			}
			if (readonly) {
				writer.write("readOnly='true' ");
			}
			boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(
					context, component);
			if (isRequired) {
				writer.write("required ");
			}

			writer.write("class='form-control layer-date  ");
			// 添加样式
			if (!FacesUtils.isEmpty(styleClass)) {
				writer.write(new StringBuilder(styleClass).append(" ").toString());
			}
			writer.write("' ");

			if(((DateTextBox) component).getOnblur()!=null && ((DateTextBox) component).getOnblur().trim().length()>0) {
				writer.write("onblur=\"" + ((DateTextBox) component).getOnblur() + "\" ");
			}
			if(((DateTextBox) component).getOnkeyup()!=null && ((DateTextBox) component).getOnkeyup().trim().length()>0) {
				writer.write("onkeyup=\"" + ((DateTextBox) component).getOnkeyup() + "\" ");
			}

            //对组件返回到前台的事件参数的组织
            String onchange = ((DateTextBox) component).getOnchange();
            String onclick = ((DateTextBox) component).getOnclick();
            String ondbclick = ((DateTextBox) component).getOndbclick();
            String onfocus = ((DateTextBox) component).getOnfocus();
            // In this branch onchange is written as an inline attribute and is also passed to
            // laydate's done callback below.
            if(onchange!=null && !onchange.equals(""))
            {
                writer.write(" onchange=\"" + onchange + "\" "); 
            }
            if(onclick!=null && !onclick.equals(""))
            {
                writer.write(" onclick=\"" + onclick + "\" "); 
            }
            if(ondbclick!=null && !ondbclick.equals(""))
            {
            	// The component property is named ondbclick, but the DOM attribute written is
            	// ondblclick.
            	writer.write(" ondblclick=\"" + ondbclick + "\" ");  
            }
            if(onfocus!=null && !onfocus.equals(""))
            {
                writer.write(" onfocus=\"" + onfocus + "\" "); 
            }

			writer.write("style='width:100%;height:100%;' ");

			if(dateTextBox.getHint()!=null && dateTextBox.getHint().trim().length()>0) {
				writer.write("placeholder='" + escapeAttribute(dateTextBox.getHint()) + "' ");
			}

			outValidations(dateTextBox, componentHtml,clientId);
			writer.write(componentHtml.toString());
			// 结束
			writer.write("/>");
		    if(position==null || position.equals("right"))
		    {
		    	//render small a button
			    	writer.write("<span class=\"input-group-addon addon-udSelect udSelect\" ");
			    	writer.write(" >");
					writer.write("<i class=\"fa fa-");
					if(icon!=null && icon.trim().length()>0) {
						writer.write(icon);
					}
					else {
						writer.write("calendar");
					}
					writer.write("\"  style=\"color:#fff\"></i>");
				    writer.write("<i class=\"fa fa-");
					if(icon!=null && icon.trim().length()>0) {
						writer.write(icon);
					}
					else {
						writer.write("calendar");
					}
					writer.write(" fa-calendar_click\" id=\"" + clientId + "_span\" ></i>");

			    	writer.write("</span>");
		    }
		    //写入日期控件
			if(pattern!=null && pattern.indexOf("hh")>0) {
				pattern = pattern.replaceAll("hh", "HH");
			}
			if(pattern!=null && pattern.indexOf("YYYY年MM月DD日")>=0) {
				pattern = pattern.replaceAll("YYYY年MM月DD日", "yyyy年MM月dd日");
			}

			if(pattern!=null && pattern.indexOf("YYYY-MM-DD")>=0) {
				pattern = pattern.replaceAll("YYYY-MM-DD", "yyyy-MM-dd");
			}
			if(pattern!=null && pattern.indexOf("HH")>=0) {
				dateTypeFlag="datetime";
			}
            if(pattern!=null && pattern.equals("yyyy")){
           	 dateTypeFlag="year";
            }
			if(pattern==null || pattern.trim().length()==0) {
				pattern="yyyy-MM-dd";
			}

			jsWriter.write("<script>");
			jsWriter.write("laydate.render({");
			jsWriter.write("elem:'#" + clientId + "'");
			if(!"year".equals(dateTypeFlag)){
				jsWriter.write(",format:'" + pattern + "'");
			}

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 

            
            Boolean startDateControlFlag=true;
            try
            {
               sdf.parse(startDate);
            }
            catch(Exception e)
            {
              startDateControlFlag=false;
            }
            Boolean endDateControlFlag=true;
            try
            {
               sdf.parse(endDate);
            }
            catch(Exception e)
            {
              endDateControlFlag=false;
            }
            
            //开始日期是日期类型时设置最小值，结束日期也是日期类型时再设置最大值
            if(startDateControlFlag)
            {
               jsWriter.write(",min:'" + startDate + "'");
               if(endDateControlFlag)
               {
                 jsWriter.write(",max:'" + endDate + "'");
               }
            }//只有结束日期是日期类型
            else if(endDateControlFlag)
            { 
            	
                jsWriter.write(",max:'" + endDate + "'");
            }
 

			//弹出输入选框
            if (canEdit)
            { 
		        jsWriter.write(",eventElem:'#"
				+ clientId + "_span'");
	        }

            jsWriter.write(",trigger: 'click'");  
			if(!"noType".equals(dateTypeFlag)){
				 jsWriter.write(",type: '" + dateTypeFlag + "'");
			}
			if (((DateTextBox) component).getOnchange()!=null && ((DateTextBox) component).getOnchange().trim().length()>0) {
				jsWriter.write(",done: function(value, date){");
				jsWriter.write(((DateTextBox) component).getOnchange());
				jsWriter.write("}");
			}
			jsWriter.write("});");
			jsWriter.write("</script>");

		    StringBuffer componentJS = new StringBuffer();
		    outJSFunctionValidator(dateTextBox, componentJS,clientId);
		    jsWriter.write(componentJS.toString());

			} // end dateField

			// 结束模板 DIV
			String endDiv = RenderKitUtils.renderEndDisplayDivForFormItem(
					context, component, true);
			writer.write(endDiv);

		}

	}

            /**
             * Returns null for null or empty input and passes a Date straight through. Otherwise
             * the text is parsed into a Date, except under My97 rendering, where the String itself
             * is returned.
             */
            @Override
            public Object getConvertedValue(MFacesContext context,     
                    MUIComponent component, Object submittedValue) 
									throws MConverterException {
        
            if (submittedValue != null && !submittedValue.equals("")) {

		    if (submittedValue instanceof Date) {
		    	return submittedValue;
		    }

		    DateTextBox dateTextBox = (DateTextBox) component;
		    // if the component is to be rendered as text.
		    Boolean toText = RenderKitUtils.isToTextCurrentComponent(context,component);


		    // The result is overridden further down whenever the component sets a pattern of its
		    // own.
		    String datePattern = getDatePattern(dateTextBox);

		    // 使用日期文本框且不转为文本显示，或没有日期格式时，按年月日处理
		    if ((dateTextBox.isUseTextFieldOfDate() && !toText) 
				|| datePattern == null || datePattern.trim().length() == 0)
			datePattern = "yyyy-MM-dd";
		try {
		    String value = submittedValue.toString();
		    if (FacesUtils.isEmpty(value))
		    	return null;
		    
		    // Under My97 rendering the String is kept as it is, and encodeBegin later shows String
		    // values without formatting them.
		    if (dateTextBox.isRenderByMy97DatePicker()) {
		    	return value;
		    }

		    // Example: a component pattern "yyyy/MM/dd" ends up as the parse pattern even when the
		    // rule above chose "yyyy-MM-dd", and an empty component pattern always yields
		    // "yyyy-MM-dd".
		    String pattern = dateTextBox.getDatePattern();
		    if (pattern == null || pattern.trim().length() == 0) {
		    	datePattern = "yyyy-MM-dd";
		    } else {
		    	if (datePattern != null
		    			&& datePattern.indexOf(" hh:mm:ss") > 0) {
		    		datePattern = datePattern
		    				.replaceAll(" hh:mm:ss", " HH:mm:ss");
		    	} else {
		    		datePattern = pattern;
		    	}
		    }

		    // Only a ParseException is turned into a conversion error; any other exception from
		    // the parse propagates unchanged.
		    return DateFormator.instance().parse(datePattern, value);

		} catch (ParseException e) {
			e.printStackTrace();
			// The error message gets the submitted text plus a title looked up with the client id
			// as its resource key.
			String title = Messages.getResourceString(component
						.getClientId(context));
		    Object[] params = { submittedValue, title };
		    throw new MConverterException(MessageFactory2.getMessage(context,"com.gallarel.form.faces.TYPECONVERSION_ERROR",params));
		} // end catch
         } // end submittedValue
	    return null;
	}
   
   
   /**
    * Builds attribute text for the input tag from RegexpValidator and JSFunctionValidator entries;
    * other validator types and null entries add nothing.
    */
   private void outValidations(DateTextBox dateTextBox, StringBuffer componentHtml,String itemID) {

		List<Validator> validators = dateTextBox.getValidatorList();
		if (validators != null && validators.size() > 0) {
			Iterator it = validators.iterator();
			while (it.hasNext()) {

				Object obj = it.next();
                if(obj==null)
                {
                	continue;
                }
				if (obj instanceof RegexpValidator) {
					RegexpValidator regExpValidator = (RegexpValidator) obj;
					String value = regExpValidator.getRegexp();
					MFacesContext faceContext = MFacesContext.getCurrentInstance();
					// On real Ajax requests each backslash is doubled, so "\d" becomes "\\d" and
					// survives a later round of unescaping.
					if (value != null && AjaxUtils.isRealAjaxRequest(faceContext)) {
						value = value.replaceAll("\\\\", "\\\\\\\\");
					}
                     
					
					String regExpMessage = regExpValidator.getErrorMessage();
                  
					if (value != null && value.trim().length() > 0) {
						componentHtml.append("pattern =\"");
						componentHtml.append(value);
						componentHtml.append("\" ");
					}
                     
					if (regExpMessage != null
							&& regExpMessage.trim().length() > 0) {
						componentHtml.append("data-errormessage=\"");
						componentHtml.append(regExpMessage);
						componentHtml.append("\" ");
					}
                     
				}
				// Example: function "checkAge" on client id "f1" yields the attribute
				// checkAgef1='true'.
				if (obj instanceof JSFunctionValidator) {
					JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
					String method = jsFunctionValidator.getFunctionName();
					if (method != null && method.trim().length() > 0) {
						// 标记属性，对应outJSFunctionValidator中注册的校验方法
						componentHtml.append(" " + method + itemID + "='true' ");
					}
					  
				}
			}
		}

	}
    
   /**
    * Replaces the five characters that can break out of an HTML attribute; for example "O'Brien"
    * becomes "O&#39;Brien". A null value throws, so callers check for null first.
    */
   private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
   }

   /**
    * Writes a script block whenever the validator list is non-empty, even if no
    * JSFunctionValidator is in it. Each function validator registers a method named function plus
    * client id that calls the page's global function of that name.
    */
   private void outJSFunctionValidator(DateTextBox dateTextBox, StringBuffer componentJS,String itemID) {
		List<Validator> validators = dateTextBox.getValidatorList();
		if (validators != null && validators.size() > 0) {
			componentJS.append("<script>");
			Iterator it = validators.iterator();
			while (it.hasNext()) {

				Object obj = it.next();
                if(obj==null) {
                	continue;
                }
				
				if(obj instanceof JSFunctionValidator) {

					JSFunctionValidator jsFunctionValidator = (JSFunctionValidator) obj;
					String method = jsFunctionValidator.getFunctionName();
					String message = jsFunctionValidator.getErrorMessage();
					if (method != null && method.trim().length() > 0) {
						// Example: function "checkAge", client id "f1" and message "Too young"
						// give $.validator.addMethod('checkAgef1',
						// function(value,element,params){return checkAge(value,element);},'Too
						// young');
						componentJS.append("$.validator.addMethod('" + method + itemID
								+ "',function(value,element,params){");
						componentJS.append("return " + method + "(value,element);");
						componentJS.append("},'" + message + "');");				
				   }
				}
			}
          componentJS.append("</script>");
      }
		
   }
            
   
}
