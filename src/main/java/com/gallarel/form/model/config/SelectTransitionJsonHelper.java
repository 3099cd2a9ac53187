/*
 * Converts a select-transition form element between a hand-built JSON string and the form model.
 * convertSelectTransition2Json writes one FormItem as a single JSON object of type
 * "SelectTransition". convertJson2SelectTransition reads such an object back into two FormItems: a
 * transition choice and a potential-owner choice. Both items on the reading side are filled from
 * the same JSON object by convertCommonProps2Item, so they share styles, events, binding and
 * validator settings, but each gets its own validator instances. The class holds no state, so its
 * methods can be called in any order.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.validator.DoubleRangeValidator;
import com.gallarel.form.model.validator.EmailValidator;
import com.gallarel.form.model.validator.IdentityCardValidator;
import com.gallarel.form.model.validator.JSExpressionValidator;
import com.gallarel.form.model.validator.JSFunctionValidator;
import com.gallarel.form.model.validator.LengthValidator;
import com.gallarel.form.model.validator.LongRangeValidator;
import com.gallarel.form.model.validator.MobileTelephoneValidator;
import com.gallarel.form.model.validator.PostCodeValidator;
import com.gallarel.form.model.validator.PrecisionValidator;
import com.gallarel.form.model.validator.RegexpValidator;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.cxf.common.util.StringUtils;

public class SelectTransitionJsonHelper {
	/**
	 * Appends exactly one object, braces included, to jsonStr; the caller owns the buffer and must
	 * add any separators between objects. For example, id "t1" with no styles, name or title and
	 * colClass 12 gives
	 * {"type":"SelectTransition","key":"t1","potentialOwnerskey":"potentialOwners","name":"","title":"","options":{"id":"t1","styleText":"","colClass":12}}.
	 */
	public void convertSelectTransition2Json(StringBuffer jsonStr,FormItem formItem){
		jsonStr.append("{");
		//type
		formItem.getType();
		// The type is always the constant "SelectTransition", whatever the item's own type is.
		jsonStr.append("\"type\":");
		jsonStr.append("\"");
		jsonStr.append("SelectTransition");
		jsonStr.append("\"");
		
		
		//key
		jsonStr.append(",\"key\":");
		jsonStr.append("\"");
		// The id is written between literal quote marks with no call to JSONUtils.quote, unlike
		// name and title below.
		jsonStr.append(formItem.getId());
		jsonStr.append("\"");
		
				
		//potentialOwnerskey
		jsonStr.append(",\"potentialOwnerskey\":");
		// potentialOwnerskey is always "potentialOwners", so reading this JSON back gives the
		// second item that id and name.
		jsonStr.append("\"");
		jsonStr.append("potentialOwners");
		jsonStr.append("\"");
		
		
		
		// Name and title are always present: JSONUtils.quote quotes and escapes a non-empty value,
		// and an empty or null one becomes "".
		String name=formItem.getName();
		if (!StringUtils.isEmpty(name)) {
			jsonStr.append(",\"name\":");
			jsonStr.append(JSONUtils.quote(name));
		}
		else{
			jsonStr.append(",\"name\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		String title=formItem.getTitle();
		if (!StringUtils.isEmpty(title)) {
			jsonStr.append(",\"title\":");
			jsonStr.append(JSONUtils.quote(title));
		}else{
			jsonStr.append(",\"title\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		
		// The nested options object repeats the id; its closing brace is the first of the two
		// appends at the end.
		jsonStr.append(",\"options\":{");
		jsonStr.append("\"id\":");
		jsonStr.append("\"");
		jsonStr.append(formItem.getId());
		jsonStr.append("\"");
		
		
		// styleItem, styleLabel and variable are left out when empty, while styleText below is
		// always written, as "" when empty.
		String style=formItem.getStyle();
		if (!StringUtils.isEmpty(style)) {
			jsonStr.append(",\"styleItem\":");
			jsonStr.append("\"");
			jsonStr.append(style);
			jsonStr.append("\"");
		}

		String labelStyle=formItem.getLabelStyle();
		if (!StringUtils.isEmpty(labelStyle)) {
			jsonStr.append(",\"styleLabel\":");
			jsonStr.append("\"");
			jsonStr.append(labelStyle);
			jsonStr.append("\"");
		}

		String valueStyle=formItem.getValueStyle();
		if (!StringUtils.isEmpty(valueStyle)) {
			jsonStr.append(",\"styleText\":");
			jsonStr.append("\"");
			jsonStr.append(valueStyle);
			jsonStr.append("\"");
		}else{
			jsonStr.append(",\"styleText\":");
			jsonStr.append("\"");
			jsonStr.append("\"");
		}
		

		
		
		String variable=formItem.getVariable();
		if (!StringUtils.isEmpty(variable)) {
			jsonStr.append(",\"variable\":");
			jsonStr.append("\"");
			jsonStr.append(variable);
			jsonStr.append("\"");
		}
		
		
		// colClass is a primitive int, so it is written unquoted and is always present.
		int colClass=formItem.getColClass();

		jsonStr.append(",\"colClass\":");
		jsonStr.append(colClass);

		
		

		// The first brace closes options and the second closes the outer object; both are needed
		// for balanced JSON.
		jsonStr.append("}");
		jsonStr.append("}");
	}
	
	/**
	 * Returns a list of exactly two items in fixed order: index 0 is the "selectTurn2Transition"
	 * item and index 1 is the "selectPotentialOwners" item. With key "t1" and potentialOwnerskey
	 * "potentialOwners", the first gets id and name "t1" and the second gets id and name
	 * "potentialOwners". A missing key leaves that item's id and name unset.
	 */
	public List<FormItem> convertJson2SelectTransition(JSONObject item) {

		List<FormItem> items=new ArrayList<FormItem>();
				
		FormItem selectTurn2Transition=new FormItem();
		selectTurn2Transition.setType("selectTurn2Transition");
		
		if(item.containsKey("key")){
			selectTurn2Transition.setName(item.getString("key"));
			selectTurn2Transition.setId(item.getString("key"));
		}
		// The title is a fixed literal, not read from the JSON, so a title written by
		// convertSelectTransition2Json is not restored here.
		selectTurn2Transition.setTitle("选择下一步");
		
		convertCommonProps2Item(selectTurn2Transition,	item); 
		
		items.add(selectTurn2Transition); 
		
		FormItem selectPotentialOwners=new FormItem();
		selectPotentialOwners.setType("selectPotentialOwners");
		
		if(item.containsKey("potentialOwnerskey")){
			selectPotentialOwners.setName(item.getString("potentialOwnerskey"));
			selectPotentialOwners.setId(item.getString("potentialOwnerskey"));
		}
		selectPotentialOwners.setTitle("选择处理人");
		
		// This uses the same source object as the first item, so both items receive identical
		// common properties and separate but equal validators.
		convertCommonProps2Item(selectPotentialOwners,	item); 
		
		items.add(selectPotentialOwners);
		
		
		return items;
	}

	/**
	 * Copies optional settings from item onto formItem. Properties nested under "options" come
	 * first, then the top-level "value" as data binding, then the "dataValidators" array. An
	 * absent key leaves the field as it was, and string values are set only when non-empty.
	 */
	private void convertCommonProps2Item(FormItem formItem,
			JSONObject item) {
		if(item.containsKey("options")){
			JSONObject  properties = item.getJSONObject("options");
			if(properties.containsKey("styleItem")){
				String style=properties.getString("styleItem");
				// Style, placeholder and colClass use an explicit trim check, so a whitespace-only
				// value such as " " is skipped.
				if(style!=null&&style.trim().length()>0)
					formItem.setStyle(properties.getString("styleItem"));
			}
			if(properties.containsKey("styleLabel")){
				String style=properties.getString("styleLabel");
				if(style!=null&&style.trim().length()>0)
					formItem.setLabelStyle(properties.getString("styleLabel"));
			}
			if(properties.containsKey("styleText")){
				String style=properties.getString("styleText");
				if(style!=null&&style.trim().length()>0)
					formItem.setValueStyle(properties.getString("styleText"));
			}
			if(properties.containsKey("placeholder")){
				String placeholder=properties.getString("placeholder");
				if(placeholder!=null&&placeholder.trim().length()>0)
					formItem.setPlaceholder(properties.getString("placeholder"));
			}
			// colClass is read as a string and then parsed, so "6" or the number 6 both give 6. A
			// non-numeric value makes Integer.valueOf throw NumberFormatException.
			if(properties.containsKey("colClass")){
				String colClass=properties.getString("colClass");
				if(colClass!=null&&colClass.trim().length()>0)
					formItem.setColClass(Integer.valueOf(colClass));
			}
			if(properties.containsKey("variable")){
				String variable=properties.getString("variable");
				if(!StringUtils.isEmpty(variable))
					formItem.setVariable(variable);
			}
			// getBoolean and getInt throw a JSONException when the value can't be converted, so
			// "required" and "lengthLimit" must hold a boolean and a number when present.
			if(properties.containsKey("required")){
				Boolean required=properties.getBoolean("required");
				if(required!=null)
					formItem.setRequired(required);
			}
			if(properties.containsKey("readonlyStr")){
				String readonly=properties.getString("readonlyStr");
				if(!StringUtils.isEmpty(readonly))
					formItem.setReadonlyStr(readonly);
			}
			if(properties.containsKey("toTextStr")){
				String toText=properties.getString("toTextStr");
				if(!StringUtils.isEmpty(toText))
					formItem.setToTextStr(toText);
			}
			if(properties.containsKey("renderedStr")){
				String rendered=properties.getString("renderedStr");
				if(!StringUtils.isEmpty(rendered))
					formItem.setRenderedStr(rendered);
			}
			if(properties.containsKey("lengthLimit")){
				Integer lengthLimit=properties.getInt("lengthLimit");
				if(lengthLimit!=null)
					formItem.setLength(lengthLimit);
			}
			if(properties.containsKey("extentionAttribute")){
				String extentionAttribute=properties.getString("extentionAttribute");
				if(!StringUtils.isEmpty(extentionAttribute))
					formItem.setExtentionAttribute(extentionAttribute);
			}
			if(properties.containsKey("propertyA")){
				String propertyA=properties.getString("propertyA");
				if(!StringUtils.isEmpty(propertyA))
					formItem.setPropertyA(propertyA);
			}
			if(properties.containsKey("propertyC")){
				String propertyC=properties.getString("propertyC");
				if(!StringUtils.isEmpty(propertyC))
					formItem.setPropertyC(propertyC);
			}
			if(properties.containsKey("propertyF")){
				String propertyF=properties.getString("propertyF");
				if(!StringUtils.isEmpty(propertyF))
					formItem.setPropertyF(propertyF);
			}
			if(properties.containsKey("propertyG")){
				String propertyG=properties.getString("propertyG");
				if(!StringUtils.isEmpty(propertyG))
					formItem.setPropertyG(propertyG);
			}
			if(properties.containsKey("propertyE")){
				String propertyE=properties.getString("propertyE");
				if(!StringUtils.isEmpty(propertyE))
					formItem.setPropertyE(propertyE);
			}
				if(properties.containsKey("onclick")){
					String onclick=properties.getString("onclick");
					if(!StringUtils.isEmpty(onclick))
						formItem.setOnclick(onclick);
				}
				if(properties.containsKey("onblur")){
					String onblur=properties.getString("onblur");
					if(!StringUtils.isEmpty(onblur))
						formItem.setOnblur(onblur);
				}
				if(properties.containsKey("onchange")){
					String onchange=properties.getString("onchange");
					if(!StringUtils.isEmpty(onchange))
						formItem.setOnchange(onchange);
				}
				if(properties.containsKey("ondbclick")){
					String ondbclick=properties.getString("ondbclick");
					if(!StringUtils.isEmpty(ondbclick))
						formItem.setOndbclick(ondbclick);
				}
				if(properties.containsKey("onfocus")){
					String onfocus=properties.getString("onfocus");
					if(!StringUtils.isEmpty(onfocus))
						formItem.setOnfocus(onfocus);
				}
				if(properties.containsKey("onselect")){
					String onselect=properties.getString("onselect");
					if(!StringUtils.isEmpty(onselect))
						formItem.setOnselect(onselect);
				}
				// The formVar, entity, itemLabel and itemValue keys are read only when isPageVar
				// is true, which also sets codeType to "pageVar"; when isPageVar is false they are
				// ignored.
				if(properties.containsKey("isPageVar")){
					boolean isPageVar=properties.getBoolean("isPageVar");
					if(isPageVar){
						formItem.setCodeType("pageVar");
						if(properties.containsKey("formVar")){
							String formVar=properties.getString("formVar");
							if(!StringUtils.isEmpty(formVar))
								formItem.setFormVar(formVar);
						}
						if(properties.containsKey("entity")){
							String entity=properties.getString("entity");
							if(!StringUtils.isEmpty(entity))
								formItem.setEntity(entity);
						}
						if(properties.containsKey("itemLabel")){
							String itemLabel=properties.getString("itemLabel");
							if(!StringUtils.isEmpty(itemLabel))
								formItem.setItemLabel(itemLabel);
						}
						if(properties.containsKey("itemValue")){
							String itemValue=properties.getString("itemValue");
							if(!StringUtils.isEmpty(itemValue))
								formItem.setItemValue(itemValue);
						}
					}
				}
		}
		// "value" is read from the top-level object, not from options, and becomes the item's data
		// binding.
		if(item.containsKey("value")){
			String value=item.getString("value");
			if(!StringUtils.isEmpty(value))
				formItem.setDataBinding(value);
		}
		
		// Each rule needs a validatorType; a type name that matches no branch below adds no
		// validator and raises no error.
		if(item.containsKey("dataValidators")){
			JSONArray rules=item.getJSONArray("dataValidators");
			for(int i=0;i<rules.size();i++){
				// The cast throws ClassCastException if an array element is not a JSON object.
				JSONObject ruleObj=(JSONObject)rules.get(i);
				String validatorType= ruleObj.getString("validatorType");
				if(ruleObj.containsKey("validatorName")){
					 ruleObj.getString("validatorName");
				}
				// A rule without errorMessage gets an empty message rather than null.
				String message="";
				if(ruleObj.containsKey("errorMessage"))
					message=ruleObj.getString("errorMessage");
				
				if("postCode".equals(validatorType)){
					PostCodeValidator validator =new PostCodeValidator();
					validator.setErrorMessage(message);
					formItem.addValidator(validator);
				}else if("precision".equals(validatorType)) {
					// The precision rule needs an integer "precision" key, read with getInt.
					int precision= ruleObj.getInt("precision");
					PrecisionValidator validator =new PrecisionValidator();
					validator.setErrorMessage(message);
					validator.setPrecision(precision);
					formItem.addValidator(validator);
				}else if("length".equals(validatorType)){
					// Length and range rules must carry both "minValue" and "maxValue", otherwise
					// the getter throws. For example, minValue 2 and maxValue 10 give a validator with
					// min 2 and max 10.
					int minLengtn=ruleObj.getInt("minValue");
					int maxLength=ruleObj.getInt("maxValue");
					LengthValidator validator =new LengthValidator();
					validator.setErrorMessage(message);
					validator.setMaxLength(maxLength);
					validator.setMinLength(minLengtn);

					formItem.addValidator(validator);
				}else if("longRange".equals(validatorType)){
					LongRangeValidator validator =new LongRangeValidator();
					int minLengtn=ruleObj.getInt("minValue");
					int maxLength=ruleObj.getInt("maxValue");
					validator.setErrorMessage(message);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);

					formItem.addValidator(validator);
				}else if("doubleRange".equals(validatorType)){
					DoubleRangeValidator validator =new DoubleRangeValidator();
					// doubleRange reads its bounds with getDouble, so fractional limits such as
					// 0.5 and 99.9 are kept, unlike the integer length and longRange rules.
					double minLengtn=ruleObj.getDouble("minValue");
					double maxLength=ruleObj.getDouble("maxValue");
					validator.setErrorMessage(message);
					validator.setMaxValue(maxLength);
					validator.setMinValue(minLengtn);

					formItem.addValidator(validator);
				}else if("email".equals(validatorType)){
					EmailValidator validator =new EmailValidator();
					validator.setErrorMessage(message);

					formItem.addValidator(validator);
				}else if("mobileTelephone".equals(validatorType)){
					MobileTelephoneValidator validator =new MobileTelephoneValidator();
					validator.setErrorMessage(message);

					formItem.addValidator(validator);
				}else if("identityCard".equals(validatorType)){
					IdentityCardValidator validator =new IdentityCardValidator();
					validator.setErrorMessage(message);

					formItem.addValidator(validator);
				}else if("regexp".equals(validatorType)){
					RegexpValidator validator =new RegexpValidator();
					// regexp and jsExpression both take their text from the "expression" key,
					// while jsFunction reads "functionName".
					String expression= ruleObj.getString("expression");
					validator.setRegexp(expression);
					validator.setErrorMessage(message);
					formItem.addValidator(validator);
				}
				else if("jsFunction".equals(validatorType)){
					JSFunctionValidator validator =new JSFunctionValidator();
					String functionName= ruleObj.getString("functionName");
					validator.setFunctionName(functionName);
					validator.setErrorMessage(message);
					formItem.addValidator(validator);
				}
				else if("jsExpression".equals(validatorType)){
					JSExpressionValidator validator =new JSExpressionValidator();
					String expression= ruleObj.getString("expression");
					validator.setExpression(expression);
					validator.setErrorMessage(message);
					formItem.addValidator(validator);
				}
			}
		}
	}
}
