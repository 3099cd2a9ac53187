/*
 * Fills blank fields of the current form's entity object with values taken from a record of
 * another form's entity. Each DataInMapping carries two kinds of mapping. Condition mappings pick
 * the source table and its WHERE columns. Property mappings pair a column of the queried row with
 * a field of the current object. getDataInMapping builds one such mapping with fixed ids.
 * dataMappingSystem needs a current MFacesContext whose request map holds the form model and the
 * entity variable objects.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

public class SystemDataMappingExcuter {
	
	/**
	 * Builds a type "2" mapping to form TestForm123. It has one condition pairing mfield0 with
	 * mfield0 and one property pairing mfield1 with mfield1.
	 */
	public DataInMapping getDataInMapping(){
		DataInMapping datainmapping=new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("2");
		
		List<DataMapping> propetyList=new ArrayList<DataMapping>();
		List<DataMapping> conditionList=new ArrayList<DataMapping>();
		
		DataMapping conmap=new DataMapping();
		conmap.setFromId("MyAppTestEntityVar.mfield0");
		conmap.setToId("TestForm123EntityVar.mfield0");
		
		
		
		conditionList.add(conmap);
	
		
		
	    DataMapping map=new DataMapping();
		map.setFromId("MyAppTestEntityVar.mfield1");
		map.setToId("TestForm123EntityVar.mfield1");
		datainmapping.setPropetyList(propetyList);
		propetyList.add(map);
		datainmapping.setPropetyList(propetyList);
		
		datainmapping.setConditionList(conditionList);
		
		return datainmapping;
		
	}

	public void dataMappingSystem(List<DataInMapping> list) throws Exception{
		MFacesContext context = MFacesContext.getCurrentInstance();
		FormModel formModel=(FormModel)context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		List<FormVariable> formVariables=formModel.getFormVariables();
		DataObject object=null;
		Object objectdata=null;
		// If several DataObject variables end with "EntityVar", the last one listed wins, because
		// the loop keeps overwriting objectdata.
		for(FormVariable variable:formVariables){
			if("DataObject".equals(variable.getType()) && variable.getId().endsWith("EntityVar")){
				objectdata=context.getExternalContext().getRequestMap().get(variable.getId());
				
			}
		}
		// With no such object in the request map, nothing is mapped.
		if(objectdata!=null){
			object = (DataObject)objectdata;
		}else{
			return;
		}
		for(int i=0;i<list.size();i++){
			DataInMapping mapping = list.get(i);
			List<DataMapping> conditionList=mapping.getConditionList();//检索条件集合
			String formId=mapping.getFormId();//目标表单id  TestForm123
			List<DataMapping> propertyList=mapping.getPropetyList();
			String mappingType=mapping.getMappingType();
			// Processing stops at the first mapping whose type is not "2". Later mappings in the
			// list are skipped even if they are type "2".
			if("2".equals(mappingType)){
				DataService dataService=(DataService)MFormContext.getService("DataService");
				//获取最新的表单模型
				FormModel model = MFormContext.getExecutionService().getLatestFormModelByFDID(formId);
				// A missing target form model ends the whole method, not just this mapping.
				if(model==null) return;
				List<FormVariable> formVars=model.getFormVariables();//目标表单隐藏字段
				
				//条件判定
				String entityName="";
				
				String subconEntity="";//条件子表对应的表名
				String mainconEntity="";//条件主表对应的表名
				boolean isOnlycondiMain=true;//是只有主表的条件
				for(int j=0;j<conditionList.size();j++){
					DataMapping conditionmap=conditionList.get(j);
				
					String toIdcon=conditionmap.getToId();//目标表单
					String[] tocon=toIdcon.split("\\.");
					String tocon0=tocon[0];//目标表单变量 		如  TestForm123EntityVar
					

					// A condition whose target variable is a List switches the query to the
					// sub-table entity. Otherwise the entity of the DataObject "EntityVar"
					// variable is used. With several conditions, the last match of each kind wins.
					for(FormVariable variable:formVars){
						if(tocon0.equals(variable.getId()) && "List".equals(variable.getType())){
							subconEntity=variable.getEntity();
							isOnlycondiMain=false;
						}
						if(tocon0.equals(variable.getId())&&"DataObject".equals(variable.getType()) && variable.getId().endsWith("EntityVar")){
							mainconEntity=variable.getEntity();
						}
					}
				}
				
				if(isOnlycondiMain){
					entityName = mainconEntity;
				}else{
					entityName = subconEntity;
				}
				
				
				
				String userId=MFormContext.getUser().getUserId();//当前登陆人
				
				
				
				StringBuffer hql=new StringBuffer();
				DataObject fromEntity=null;
				if(isOnlycondiMain){
					hql.append("from "+entityName);
					fromEntity= DataObjectHelper.getDataObjectOfEntity(entityName);
				}else{
					// The sub-table query targets a companion entity named by inserting "MQ"
					// before the last dotted segment, so "a.b.Item" becomes "a.b.MQItem". With no
					// dot, index is -1, pre is "" and "Item" becomes "MQItem".
					int index=entityName.lastIndexOf(".");
					String pre=entityName.substring(0, index+1);
					String post=entityName.substring(index+1,entityName.length());
					String entity=pre+"MQ"+post;
					hql.append("from "+entity);
					fromEntity= DataObjectHelper.getDataObjectOfEntity(entity);
				}
				
				
				// The WHERE clause is opened only when there are conditions to fill it.
				if(conditionList!=null && conditionList.size()>0){
					hql.append(" where ");
				}
				
				
				StringBuffer hql2=new StringBuffer();
				for(DataMapping conditionmap:conditionList){
					
					String fromIdcon=conditionmap.getFromId();// 如  MyAppTestEntityVar.mfield0
						
					String toIdcon=conditionmap.getToId();//目标表单
					
					//关联  id
					String[] fromcon=fromIdcon.split("\\.");
					String[] tocon=toIdcon.split("\\.");
					
					String fromcon0=fromcon[0];
					String fromcon1=fromcon[1];
					
					String tocon1=tocon[1];
					
					// The " and " separator is added only after an earlier condition was written,
					// so n conditions give n-1 separators.
					if(new String(hql2)!=null && new String(hql2).trim().length()>0){
						hql2.append(" and ");
					}
					
					// A reference column is matched through its id column. For target "owner", if
					// the queried entity has an "ownerId" property, the condition is written on
					// "ownerId" instead.
					if(tocon1!=null && !(tocon1.endsWith("Id")) && fromEntity.getType().getProperty(tocon1+"Id")!=null){
						tocon1=tocon1+"Id";
					}

					// Each condition compares the target column with the logged-in user's id.
					hql2.append(" "+tocon1+"='"+userId+"'");

					
				}
				hql.append(hql2);
				DataObject querydata=null;
				List queryList=dataService.queryList(hql.toString(),null);
				// Only the first returned row is read.
				if(queryList!=null && queryList.size()>0){
					querydata=(DataObject)queryList.get(0);
					if(propertyList!=null && propertyList.size()>0){
						for(int k=0;k<propertyList.size();k++){
							DataMapping propertymap = propertyList.get(k);
							
							
							String fromId=propertymap.getFromId();// 如  MyAppTestEntityVar.mfield1
							String[] fromIdArr=fromId.split("\\.");
							String fromId0=fromIdArr[0];// MyAppTestEntityVar;
							
							
							
							String toId=propertymap.getToId();//目标表单
							String[] toIdArr=toId.split("\\.");
							String toId1=toIdArr[1];// mfield1
							
							String fromId1=fromIdArr[1];// mfield1
							
							// The value is read from the queried row by the target-side field
							// name. It is written to the current object under the source-side
							// field name, but only if the object's type has that property.
							Object value=querydata.get(toId1);
							
							if(object!=null && object.getType().getProperty(fromId1)!=null){
								Object oldValue=object.get(fromId1);
								// Non-blank existing values are kept. Only null values, or values
								// whose string form is whitespace, are overwritten.
								if(oldValue==null || (""+oldValue).trim().length()==0){
									object.set(fromId1, value);
								}
							}
							
							
							
							
							
						}
					}
				}
				
				
			}else{
				break;
			}
			
			
			
		}
			
	}
	
	
	
}
