/*
 * Turns the data-in mappings of the current form into field values. convertDataInMapping gathers
 * the mappings of the request's form model and of the latest model for the formId request
 * parameter. It splits them by mapping type, then hands selection mappings to SelectDataMapping
 * and item mappings to DataMappingAndFormulaHelper. getDataInMapping returns a fixed sample
 * mapping built in memory, and the converter does not call it.
 */
package com.gallarel.form.engine.datamapping.service;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.datamapping.DataMappingAndFormulaHelper;
import com.gallarel.form.engine.datamapping.SelectDataMapping;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

public class DataInMappingConvertService {

	/**
	 *  模拟数据
	 */
	public DataInMapping getDataInMapping(){
		// The sample is an item mapping (type "1") holding two condition pairs and one property
		// pair, each linking a from id to a to id.
		DataInMapping datainmapping=new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("1");
		List<DataMapping>  propetyList =new ArrayList<DataMapping>();
		List<DataMapping>  conditionList =new ArrayList<DataMapping>();
		DataMapping conmap=new  DataMapping();
		conmap.setFromId("MyAppTestEntityVar.mfield0");
		conmap.setToId("TestForm1230AllListVar.field0");
		
		conditionList.add(conmap);
		 DataMapping conmap2=new  DataMapping();
		 conmap2.setFromId("MyAppTest0AllListVar.field0");
		 conmap2.setToId("TestForm1230AllListVar.field0");
		 conditionList.add(conmap2);
		
		 DataMapping map=new  DataMapping();
		 map.setFromId("MyAppTest0AllListVar.field0");
		 map.setToId("TestForm123EntityVar.mfield0");		
		 datainmapping.setPropetyList(propetyList);
		 propetyList.add(map);
		 datainmapping.setPropetyList(propetyList);
		 
          datainmapping.setConditionList(conditionList);
		
		return datainmapping;
		
	}
	/**
	 * 数据项映射转换方法
	 * 数据项映射用来子表事例数据项的转换，将从表实例数据中的数据，通过映射的设置，均会填充值到主表数据对应的属性中。
	 *
	 * 数据选择映射
	 * 该种映射用来主表、子表中进行数据选择，选择后，会将选择数据中的数据同步映射到当前主表、子表中。
	 */
	public void  convertDataInMapping() throws Exception
	{
		//1.取到表单模型的数据选择映射集合和数据项映射集合
		
	    //获取主表  子表的数据选择映射集合
		List<DataInMapping> list=new ArrayList<DataInMapping>();
		//获取子表数据选择映射集合
		List<DataInMapping> list2=new ArrayList<DataInMapping>();
		// The faces context is read only for its request map, which must already hold the form
		// model under ActionConstants.FORM_MODEL.
		MFacesContext context = MFacesContext.getCurrentInstance();
		String formDid2 = MFormContext.getParameter("formId");
		// A missing or blank formId leaves list2 empty, so only the request's own model
		// contributes mappings.
		if (formDid2 != null && formDid2.trim().length() > 0) {
			FormModel  subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(formDid2);
			if(subModel!=null)
			{
			    list2=subModel.getInMappings();
			}
		}	
		
		FormModel  model0 = (FormModel) context.getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
		// In the combined list the request model's mappings come first, followed by those of the
		// formId model.
		list=model0.getInMappings();
		
		//子表和主表的数据选择映射集合合并
		list.addAll(list2);
		
		//2.循环集合，数据映射分类
		List<DataInMapping> selectDataInMapping =new ArrayList<DataInMapping>();
		List<DataInMapping> inputDataInMapping  =new ArrayList<DataInMapping>();
		// Each mapping lands in at most one group, and a null type or any type other than "0" or
		// "1" is dropped.
		for(int i=0;i<list.size();i++)
		{
			DataInMapping mapping=list.get(i);
			
			//获取类型：0：选择数据映射;1:数据项映射
			String mappingType=mapping.getMappingType();
			if("0".equals(mappingType)) //数据选择映射集合
			{
				selectDataInMapping.add(mapping);
			}
			if("1".equals(mappingType)) //数据项映射集合
			{
				inputDataInMapping.add(mapping);
			}
			
		}
		
		//3根据对数据映射类型判断映射的数据项，填充值到属性中
		if(selectDataInMapping!=null&&selectDataInMapping.size()>0)
		{
			// The selection converter runs only when at least one type "0" mapping exists.
			SelectDataMapping selectDatamapping=new SelectDataMapping();		
			selectDatamapping.dataMappingConvert(selectDataInMapping);
		}
		// 数据项映射转换方法
		DataMappingAndFormulaHelper  datamappingandformula=new DataMappingAndFormulaHelper();	
		// Unlike the selection step, the item helper is called even when inputDataInMapping is
		// empty.
		datamappingandformula.getDataMappingFormula(inputDataInMapping);
	}
}
