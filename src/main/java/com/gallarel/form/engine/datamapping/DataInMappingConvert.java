/*
 * Collects the data-in mappings of the form model in the request map together with those of a
 * second model, and hands them to an executor chosen by mapping type. The second model is the
 * latest model for the "formId" request parameter when that parameter is not blank, and otherwise
 * the model held as the FORM_MODEL request attribute. convertDataInMapping does nothing in query
 * mode, sends type "0" mappings to SelectDataMapping and sends type "1" mappings to
 * DataMappingAndFormulaHelper. exeSysDataInMapping sends type "2" mappings to
 * SystemDataMappingExcuter. getDataInMapping only builds a fixed sample mapping of type "1" and is
 * not called by the other two methods.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.form.admin.custom.datainmapping.model.DataInMapping;
import com.gallarel.form.admin.custom.trigger.model.DataMapping;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.matrix.faces.context.MFacesContext;

@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class DataInMappingConvert implements IDataInMappingConvert {

	// The sample has one property mapping and two condition mappings, and nothing in it is read
	// from the request.
	public DataInMapping getDataInMapping() {
		DataInMapping datainmapping = new DataInMapping();
		datainmapping.setName("ii");
		datainmapping.setFormId("TestForm123");
		datainmapping.setMappingType("1");

		List<DataMapping> propetyList = new ArrayList<DataMapping>();
		List<DataMapping> conditionList = new ArrayList<DataMapping>();
		DataMapping conmap = new DataMapping();
		conmap.setFromId("MyAppTestEntityVar.mfield0");
		conmap.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap);

		DataMapping conmap2 = new DataMapping();
		conmap2.setFromId("MyAppTest0AllListVar.field0");
		conmap2.setToId("TestForm1230AllListVar.field0");
		conditionList.add(conmap2);

		DataMapping map = new DataMapping();
		map.setFromId("MyAppTest0AllListVar.field0");
		map.setToId("TestForm123EntityVar.mfield0");

		datainmapping.setPropetyList(propetyList);
		propetyList.add(map);

		datainmapping.setPropetyList(propetyList);
		datainmapping.setConditionList(conditionList);
		return datainmapping;
	}

	public void convertDataInMapping() throws Exception {
		// Only the exact text "true" stops the conversion; a missing parameter or any other value
		// lets it run.
		String mIsQueryMode = MFormContext.getParameter("mIsQueryMode");
		if ("true".equals(mIsQueryMode)) {
			return;
		}
		List<DataInMapping> list = new ArrayList<DataInMapping>();
		List<DataInMapping> list2 = new ArrayList<DataInMapping>();
		MFacesContext context = MFacesContext.getCurrentInstance();
		String formDid2 = MFormContext.getParameter("formId");
		if (formDid2 != null && formDid2.trim().length() != 0) {

			if (formDid2 != null && formDid2.trim().length() > 0) {
				// If no model is found for the id, list2 stays empty and only the request model's
				// mappings are used.
				FormModel subModel = MFormContext.getExecutionService()
						.getLatestFormModelByFDID(formDid2);
				if (subModel != null) {
					list2 = subModel.getInMappings();
				}
			}

		} else {
			FormModel formModel = (FormModel) MFormContext
					.getRequestAttribute(ActionConstants.FORM_MODEL);
			if (formModel != null) {
				list2 = formModel.getInMappings();
			}
		}
		// A FORM_MODEL entry must be in the request map; without it getInMappings is called on
		// null and throws.
		FormModel model0 = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		list.addAll(model0.getInMappings());
		// The mappings are merged into a list of their own, so the model's list stays as it is;
		// list2 is model0's own list when no formId is given, and it is not added again then.
		if (list2 != model0.getInMappings()) {
			list.addAll(list2);
		}
		List<DataInMapping> selectDataInMapping = new ArrayList<DataInMapping>();
		List<DataInMapping> inputDataInMapping = new ArrayList<DataInMapping>();
		// Mappings whose type is neither "0" nor "1", including a null type, are dropped here.
		for (int i = 0; i < list.size(); i++) {
			DataInMapping mapping = list.get(i);
			String mappingType = mapping.getMappingType();
			if ("0".equals(mappingType)) {
				selectDataInMapping.add(mapping);
			} else if ("1".equals(mappingType)) {
				inputDataInMapping.add(mapping);
			}
		}
		if (selectDataInMapping != null && selectDataInMapping.size() > 0) {
			SelectDataMapping selectDatamapping = new SelectDataMapping();
			selectDatamapping.dataMappingConvert(selectDataInMapping);
		}
		// Unlike the select step, the formula helper is called even when no type "1" mapping was
		// found, so it can receive an empty list.
		DataMappingAndFormulaHelper datamappingandformula = new DataMappingAndFormulaHelper();
		datamappingandformula.getDataMappingFormula(inputDataInMapping);
	}

	public void exeSysDataInMapping() throws Exception {
		List<DataInMapping> list = new ArrayList<DataInMapping>();
		List<DataInMapping> list2 = new ArrayList<DataInMapping>();
		MFacesContext context = MFacesContext.getCurrentInstance();
		String formDid2 = MFormContext.getParameter("formId");
		if (formDid2 != null && formDid2.trim().length() > 0) {
			FormModel subModel = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(formDid2);
			if (subModel != null) {
				list2 = subModel.getInMappings();
			}
		} else {
			FormModel formModel = (FormModel) MFormContext
					.getRequestAttribute(ActionConstants.FORM_MODEL);
			if (formModel != null) {
				list2 = formModel.getInMappings();
			}
		}
		FormModel model0 = (FormModel) context.getExternalContext()
				.getRequestMap().get(ActionConstants.FORM_MODEL);
		list.addAll(model0.getInMappings());
		// Merged as in convertDataInMapping: model0's own list is left as it is, and is not added
		// twice.
		if (list2 != model0.getInMappings()) {
			list.addAll(list2);
		}
		List<DataInMapping> systemDataInMapping = new ArrayList<DataInMapping>();
		for (int i = 0; i < list.size(); i++) {
			DataInMapping mapping = list.get(i);
			String mappingType = mapping.getMappingType();
			// Only type "2" is taken; when none is found, nothing is executed.
			if ("2".equals(mappingType)) {
				systemDataInMapping.add(mapping);
			}
		}
		if (systemDataInMapping != null && systemDataInMapping.size() > 0) {
			SystemDataMappingExcuter systemDatamapping = new SystemDataMappingExcuter();
			systemDatamapping.dataMappingSystem(systemDataInMapping);
		}
	}
}
