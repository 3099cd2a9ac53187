/*
 * Supplies the rows of a QueryForm: form fields whose entity properties have UI type 23 to 26,
 * followed by three fixed process-person variables. loadData accepts only QueryForm providers.
 * queryCommission builds TriggerFormControl entries, and convertTask turns each into an SDO
 * DataObject, which is stored on the form with setData along with the counts.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.api.util.Page;
import com.gallarel.app.api.AppContext;
import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.TriggerFormControl;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.office.flow.QueryBizHelper;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TriggerMixProcessor implements DataProcessor{
	
	/**
	 * Display names paired by index with the placeholders in VarArrayVal; both arrays must keep
	 * the same length and order, since queryCommission reads them with one index.
	 */
	private static String[] VarArray = {"当前执行人","流程发起人","上一步执行人"};
	private static String[] VarArrayVal = {"[now_executor]","[flow_start]","[back_executor]"};
	
	QueryBizHelper helper = new QueryBizHelper();

	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}
	
	/**
	 * Providers that are null or not a QueryForm are ignored and leave the form's data untouched.
	 */
	public void loadData(Object dataProvider, String condition) {
		if (dataProvider != null) {
			if (dataProvider instanceof QueryForm) {
				QueryForm qf = (QueryForm) dataProvider;
				if (qf.isQueryCached()) {
					AppContext.setQueryCachedFlag(true);
				}
				loadDataForQueryForm(qf, condition);
			}
		}
	}

	/**
	 * 复合控件：综合查询下载数据
	 * 
	 * @param qf
	 *            QueryForm
	 */
	private void loadDataForQueryForm(QueryForm qf, String otherQueryCondition) {
		List listData = null;

		// Without pagination, or when everything is requested, the full list is built once;
		// query-all then shows it as one page, e.g. 12 entries give 12 per page and page 1. A null
		// list counts as a total of 0.
		if (!qf.getPagination() || qf.isQueryAll()) {
			listData = this.queryCommission(qf);
			// 对 queryAll 进行处理
			if (null != listData) {
				qf.setTotalCount(listData.size());
				if (qf.isQueryAll()) {
					qf.setPerPageCount(listData.size());
					qf.setCurrentPageNumber(1);
				}
			} else {
				qf.setTotalCount(0);
			}
		} else {
			Page page = this.queryCommissionPage(qf);
			listData = page.getDataList();
			// The total size goes through its text form into an int, so a value beyond int range
			// throws NumberFormatException.
			qf.setTotalCount(Integer.parseInt(""+page.getTotalSize()));
		}

		ArrayList result = new ArrayList();
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				// Every entry must be a TriggerFormControl or the cast throws ClassCastException.
				TriggerFormControl tfc = (TriggerFormControl) listData.get(i);
				DataObject taskObj = convertTask(tfc);
				result.add(taskObj);
			}
		}
		qf.setData(result);
	}

	/**
	 * 分页查询
	 * 
	 * @param qf
	 *            QueryForm
	 * @return Page
	 */
	private Page queryCommissionPage(QueryForm qf) {
		qf.getStartRowNumber();
		qf.getPerPageCount();
		return null;
	}

	/**
	 * 查询表单控件及流程人员变量
	 * 
	 * @param qf
	 *            QueryForm
	 * @return List
	 */
	private List queryCommission(QueryForm qf) {
		qf.getStartRowNumber();
		qf.getPerPageCount();
		try {
			List<TriggerFormControl> resultObj = new ArrayList<TriggerFormControl>();
			TriggerFormControl tfc;
			FormModel model  = CommonHelper.getFormModel();
			if(model != null){
				List<FormVariable> formVars = model.getFormVariables();
				// Only DataObject variables add entries. Each matching property gets the id
				// variableId.mid, e.g. order and amount give order.amount, and gets its UI type
				// number as type.
				for(FormVariable formVar : formVars){
					List<PropertyBasicInfo> Properties = CommonHelper.getEntityProps(formVar.getId());
					if(formVar.getType().equals("DataObject")){
						for (Iterator iter = Properties.iterator(); iter.hasNext();) {
							PropertyBasicInfo entityProperty = (PropertyBasicInfo) iter.next();
							if(entityProperty.getUiType().intValue()== 23 || entityProperty.getUiType().intValue() == 24
									 || entityProperty.getUiType().intValue() == 25 || entityProperty.getUiType().intValue() == 26){
								 tfc = new TriggerFormControl();
								 tfc.setFormControlId(formVar.getId()+"."+entityProperty.getMid());
								 tfc.setFormControlName(entityProperty.getName());
								 tfc.setType(entityProperty.getUiType().toString());
								 resultObj.add(tfc);
							 }
						}
					 }
				}
			}
			// Person variables come after the form fields with type "0", which keeps them apart
			// from the UI type codes given to fields.
			for(int i =0; i<VarArray.length;i++){
				tfc = new TriggerFormControl();
				tfc.setFormControlId(VarArrayVal[i]);
				tfc.setFormControlName(VarArray[i]);
				tfc.setType("0");
				resultObj.add(tfc);
			}
			return resultObj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将 TriggerFormControl 转成 DataObject
	 * 
	 * @param tfc
	 *            TriggerFormControl
	 * @return DataObject
	 */
	private DataObject convertTask(TriggerFormControl tfc) {
		// Creates an SDO object of type office.common.selorg.FormControl and copies the three
		// strings under the same property names.
		DataObject taskDO = CommonServiceHelper
				.createDataObject("office.common.selorg.FormControl");
		taskDO.setString("formControlId",tfc.getFormControlId());
		taskDO.setString("formControlName",tfc.getFormControlName());
		taskDO.setString("type", tfc.getType());
		return taskDO;
	}
}
