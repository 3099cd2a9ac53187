/*
 * Checks that a form's configured unique-key groups are not duplicated. It returns an empty string
 * when every group passes, and a message naming the key when any group fails. The union key is a
 * space-separated list of groups, each a comma-separated list of variable.property references. A
 * group on a DataObject variable is checked against stored rows with a count query. A group on a
 * List variable is checked for repeated rows within the submitted list. validateUnique takes the
 * model, data and business id from the current MFacesContext request. validateUniqueWithParam
 * takes them as arguments and otherwise builds the same queries and keys.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import commonj.sdo.DataObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.matrix.faces.context.MFacesContext;

public class UniqueValidateHelper {
	
	public String validateUnique() throws ParseException{
		String result="";
		DataService dataService=(DataService)MFormContext.getService("DataService");
		MFacesContext context = MFacesContext.getCurrentInstance();
		Map paramMap=context.getExternalContext().getRequestParameterMap();
		String mFlowBizId=(String)paramMap.get("mFlowBizId");
		// A blank mFlowBizId falls back to the mBizId parameter. That id is excluded from the
		// count so the record being saved is not matched against itself.
		if(mFlowBizId==null || mFlowBizId.trim().length()==0){
			mFlowBizId=(String)paramMap.get("mBizId");
		}
		FormModel formModel=(FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		String uniquePK=formModel.getUnionPK();
		// With no union key configured there is nothing to check, and the result is empty.
		if(uniquePK==null || uniquePK.trim().length()==0){
			return "";
		}
		String[] arr=uniquePK.split(" ");
		List<FormVariable> formVars=formModel.getFormVariables();
		
		
		for(int i=0;i<arr.length;i++){
			String entity="";
			String queryVariable="";
			boolean isMain=false;
			
			
			String str=arr[i];//  #{MyAppTestEntityVar1.mfield3,MyAppTestEntityVar1.mfield1}
			String[] elemArr=str.split(",");
			String[] variable0Property=elemArr[0].split("\\.");
			String variable0=variable0Property[0];//#{MyAppTestEntityVar1
			
			// The prefix of the first reference decides the kind of check. "#{" plus a variable id
			// marks a DataObject variable checked against the database. "[" plus an id marks a
			// List variable checked within the list. A group matching neither leaves isMain false
			// and entity empty.
			for(FormVariable variable:formVars){
				String variableId=variable.getId();
				String variableIdStr="#{"+variableId;
				String variableIdSub="["+variableId;
				if(variableIdStr.equals(variable0) && "DataObject".equals(variable.getType())){
					entity=variable.getEntity();
					queryVariable=variableId;
					isMain=true;
					break;
				}else if(variableIdSub.equals(variable0) && "List".equals(variable.getType())){
					entity=variable.getEntity();
					queryVariable=variableId;
					break;
				}
			}
			
			//主表的唯一性校验
			if(isMain){
				Object data=context.getExternalContext().getRequestMap().get(queryVariable);
				if(data!=null && data instanceof DataObject){
					List param=new ArrayList();
					StringBuffer hql=new StringBuffer();
					hql.append("select count(*) from "+entity);
					hql.append(" where mBizId<>? ");
					param.add(mFlowBizId);
				    DataObject obj=(DataObject)data;
				    for(int j=0;j<elemArr.length;j++){
				    	String[]  variableProperty=elemArr[j].split("\\.");
				    	// The property name is the text after the first dot with its last
				    	// character dropped. Each reference is therefore expected to end in one
				    	// closing character.
				    	String property=variableProperty[1].substring(0, variableProperty[1].length()-1);//mfield3
				    	String propertyStr="";
				    	propertyStr=""+obj.get(property);
				    	// A non-blank Date value is taken as Date.toString() text and parsed with
				    	// that pattern in the UK locale. It is then rewritten as "yyyy-MM-dd
				    	// HH:mm:ss" before being bound. Null or blank dates are bound as the raw
				    	// value.
				    	if(obj.getType().getProperty(property)!=null && "Date".equals(obj.getType().getProperty(property).getType().getName())){
				    		if(obj.get(property)!=null && propertyStr.trim().length()>0){
				    			DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.UK);//按 Date.toString() 的格式解析
						        Date date = df.parse(propertyStr); 
						        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						        String value = format.format(date);
						        hql.append(" and "+property+"= ?");
						        param.add(value);
				    		}else{
				    			hql.append(" and "+property+"= ?");
					    		param.add(obj.get(property));
				    		}
				    	}else{
				    		hql.append(" and "+property+"= ?");
				    		param.add(obj.get(property));
				    	}
				    }
				    
				    // The count is converted to a string and parsed. A count of 0 passes; any
				    // positive count fails this group and stops checking further groups.
				    String queryValue=""+dataService.queryValue(hql.toString(), param.toArray(new Object[param.size()]));
				    int count=Integer.parseInt(queryValue);
				    if(count>0){
				    	result="主表唯一性校验不通过，请重新核对！";
				    	break;
				    }
				}
			    
			}else{//子表的唯一性校验
				Object data=context.getExternalContext().getRequestMap().get(queryVariable);
				List keyStrs=new ArrayList();
				if(data!=null && data instanceof List){
					List list=(List)data;
					int count=0;
					for(int k=0;k<list.size();k++){
						StringBuffer keyStr=new StringBuffer();
						StringBuffer hql=new StringBuffer();
						DataObject obj=(DataObject)list.get(k);
						for(int j=0;j<elemArr.length;j++){
					    	String[]  variableProperty=elemArr[j].split("\\.");
					    	String property=variableProperty[1].substring(0, variableProperty[1].length()-1);//mfield3
					    	String propertyStr="";
					    	propertyStr=""+obj.get(property);
					    	// Each value is written with a length prefix so that different splits
					    	// cannot collide. Values "ab","c" give "2:ab1:c", while "a","bc" give
					    	// "1:a2:bc". A null value becomes "4:null", the same key as the text
					    	// "null".
					    	keyStr.append(propertyStr.length()).append(':').append(propertyStr);
				    		
					    }
						// A repeated key stops scanning this list, but the outer loop still checks
						// the remaining groups, and result stays set.
						if(keyStrs.contains(keyStr.toString())){
							result="子表唯一性校验不通过，请重新核对！";
							break;
						}
						keyStrs.add(keyStr.toString());
					    
					   
					}

				}
			}
			
		}
		
		// Any failure message is replaced by one built from getUnionPKStrRun, so callers see the
		// same text for main-table and sub-table failures.
		if(result!=null && result.trim().length()>0){
			String validateInfo=formModel.getUnionPKStrRun();
			result="唯一性校验\""+validateInfo+"\"不通过，请重新核对！";
		}
		return result;
	}
	
	
	
/**
 * Variables are read from map instead of the request map. templateId is the business id excluded
 * from the count query.
 */
public String validateUniqueWithParam(FormModel model,Map map,String templateId) throws ParseException {
    	
    	MFormContext.getSqlSafeParameter("");
		String result="";
		DataService dataService=(DataService)MFormContext.getService("DataService");
		String uniquePK=model.getUnionPK();
		if(uniquePK==null || uniquePK.trim().length()==0){
			return "";
		}
		String[] arr=uniquePK.split(" ");
		List<FormVariable> formVars=model.getFormVariables();
		
		
		for(int i=0;i<arr.length;i++){
			String entity="";
			String queryVariable="";
			boolean isMain=false;
			
			
			String str=arr[i];//  #{MyAppTestEntityVar1.mfield3,MyAppTestEntityVar1.mfield1}
			String[] elemArr=str.split(",");
			String[] variable0Property=elemArr[0].split("\\.");
			String variable0=variable0Property[0];//#{MyAppTestEntityVar1
			
			for(FormVariable variable:formVars){
				String variableId=variable.getId();
				String variableIdStr="#{"+variableId;
				String variableIdSub="["+variableId;
				if(variableIdStr.equals(variable0) && "DataObject".equals(variable.getType())){
					entity=variable.getEntity();
					queryVariable=variableId;
					isMain=true;
					break;
				}else if(variableIdSub.equals(variable0) && "List".equals(variable.getType())){
					entity=variable.getEntity();
					queryVariable=variableId;
					break;
				}
			}
			
			//主表的唯一性校验
			if(isMain){
				Object data=map.get(queryVariable);
				if(data!=null && data instanceof DataObject){
					List param=new ArrayList();
					StringBuffer hql=new StringBuffer();
					hql.append("select count(*) from "+entity);
					hql.append(" where mBizId<>? ");
					// Rows whose mBizId equals templateId are not counted, so the record being
					// saved does not clash with itself.
					param.add(templateId);
				    DataObject obj=(DataObject)data;
				    for(int j=0;j<elemArr.length;j++){
				    	String[]  variableProperty=elemArr[j].split("\\.");
				    	String property=variableProperty[1].substring(0, variableProperty[1].length()-1);//mfield3
				    	String propertyStr="";
				    	propertyStr=""+obj.get(property);
				    	
				    	if("Date".equals(obj.getType().getProperty(property).getType().getName())){
				    		if(obj.get(property)!=null && propertyStr.trim().length()>0){
				    			DateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy",Locale.UK);//按 Date.toString() 的格式解析
						        Date date = df.parse(propertyStr); 
						        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						        String value = format.format(date);
						        hql.append(" and "+property+"= ?");
						        param.add(value);
				    		}else{
				    			hql.append(" and "+property+"= ?");
					    		param.add(obj.get(property));
				    		}
				    	}else{
				    		hql.append(" and "+property+"= ?");
				    		param.add(obj.get(property));
				    	}
				    }
				    
				    String queryValue=""+dataService.queryValue(hql.toString(), param.toArray(new Object[param.size()]));
				    int count=Integer.parseInt(queryValue);
				    if(count>0){
				    	result="主表唯一性校验不通过，请重新核对！";
				    	break;
				    }
				}
			    
			}else{//子表的唯一性校验
				Object data=map.get(queryVariable);
				List keyStrs=new ArrayList();
				if(data!=null && data instanceof List){
					List list=(List)data;
					int count=0;
					for(int k=0;k<list.size();k++){
						StringBuffer keyStr=new StringBuffer();
						StringBuffer hql=new StringBuffer();
						DataObject obj=(DataObject)list.get(k);
						for(int j=0;j<elemArr.length;j++){
					    	String[]  variableProperty=elemArr[j].split("\\.");
					    	String property=variableProperty[1].substring(0, variableProperty[1].length()-1);//mfield3
					    	String propertyStr="";
					    	propertyStr=""+obj.get(property);
					    	// Uses the same length-prefixed key as validateUnique, so only rows
					    	// equal in every property of the group count as duplicates.
					    	keyStr.append(propertyStr.length()).append(':').append(propertyStr);
				    		
					    }
						if(keyStrs.contains(keyStr.toString())){
							result="子表唯一性校验不通过，请重新核对！";
							break;
						}
						keyStrs.add(keyStr.toString());
					    
					   
					}

				}
			}
			
		}
		
		if(result!=null && result.trim().length()>0){
			// As in validateUnique, the specific message is replaced by one naming the configured
			// key text.
			String validateInfo=model.getUnionPKStrRun();
			result="唯一性校验\""+validateInfo+"\"不通过，请重新核对！";
		}
		return result;
    	
    }
}
