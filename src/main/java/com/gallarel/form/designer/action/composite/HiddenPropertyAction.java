/*
 * Offers entity properties as candidate hidden cells for the composite model held in the session,
 * and turns the chosen properties into HiddenCell children of that model. list resolves the
 * model's entity and loads its properties, either by parsing the entity definition or from the
 * "matrixFormStore" service. For EditForm and EditList it drops properties whose mid is already
 * bound, then publishes the rest as the "data" request attribute. postCreate reads the JSON
 * selections parameter, builds one HiddenCell per entry through createHiddenCellWithProperties,
 * and appends each to the list that getCellList returns. getNewCellId keeps each new cell id
 * distinct from sibling ids.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractMixedAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.PropertyBasicInfo;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.render.designtime.composite.JsonHelper;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

public class HiddenPropertyAction extends AbstractMixedAction{

	/**
	 * Supplies no prototype component; the rows this action handles are the PropertyBasicInfo
	 * objects built in list, which is what getType accepts.
	 */
	@Override
	protected MUIComponent getNewComponent() {
		return null;
	}

	@Override
	protected boolean getType(Object result) {
		return result instanceof PropertyBasicInfo;
	}

	/**
	 * Despite the local variable's name, the composite model is read from the session map on every
	 * call.
	 */
	@Override
	public void list(){
		Map applicationMap = MFacesContext.getCurrentInstance()
				.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) applicationMap
				.get(ActionConstants.COMPOSITE_MODEL);

		List properties = new ArrayList();

		// from model
		String entity = null;
		// The entity comes from the composite's QueryForm for list and view composites, and from
		// the EditForm itself; any other type leaves it null and yields an empty list.
		if (component instanceof QueryList) {
			QueryForm queryForm = ((QueryList) component).getQueryForm();
			if (queryForm != null)
				entity = queryForm.getEntity();
		} else if (component instanceof QueryView) {
			QueryForm queryForm = ((QueryView) component).getQueryForm();
			if (queryForm != null)
				entity = queryForm.getEntity();
		} else if (component instanceof EditList) {
			QueryForm queryForm = ((EditList) component).getQueryForm();
			if (queryForm != null)
				entity = queryForm.getEntity();
		} else if (component instanceof EditForm) {
			entity = ((EditForm) component).getEntity();
		}

		if (!CommonUtil.isNullOrEmpty(entity)) {
			// In phase 2 the properties come from parsing the entity definition rather than from
			// the form store.
			if (com.gallarel.form.admin.common.utils.CommonUtil.getCurPhase() == 2) {
				try {
					// The module id is the third dot-separated segment from the end, e.g.
					// "a.b.c.d" gives entity "a.b.c", entity2 "a.b" and moduleId "b"; with fewer
					// than three dots substring throws and the catch below handles it.
					int index = entity.lastIndexOf(".");
					String entityId = entity;
					entity = entity.substring(0, index);
					index = entity.lastIndexOf(".");
					String entity2 = entity.substring(0, index);
					index = entity2.lastIndexOf(".");
					String moduleId = entity2.substring(index + 1);
					List list = DCommonUtil.parseXsd2EntityPropList(
							entityId, moduleId, 1);
					Iterator iter = list.iterator();
					while (iter.hasNext()) {
						EntityProperty p = (EntityProperty) iter.next();
						PropertyBasicInfo basicInfo = new PropertyBasicInfo();
						basicInfo.setColName(p.getColName());
						basicInfo.setMid(p.getMid());
						// A description that is not blank becomes the display name; otherwise the
						// property's own name is used.
						if(p.getDesc()!=null && p.getDesc().trim().length()>0)
							basicInfo.setName(p.getDesc());
						else
							basicInfo.setName(p.getName());
						basicInfo.setType(p.getType());
						properties.add(basicInfo);
					}
				} catch (Exception e) {
					// Any failure is only printed, so the request still gets whatever properties
					// were added before it, possibly none.
					e.printStackTrace();
				}
			} else {
				// In other phases the properties are fetched by entity name from the
				// "matrixFormStore" service.
				FormStore formStore = (FormStore) MFormContext
						.getService("matrixFormStore");
				properties = formStore.getEntityPropsByName(entity);
			}
		}

		// filter the list
		if (component instanceof EditForm
				|| component instanceof EditList) {
			// Collects the identifiers already bound in the composite so that list offers only
			// unused properties.
			Set ids = new HashSet();
			if (component instanceof EditForm) {
				List editFields = ((EditForm) component)
						.getEditFields();
				Iterator iter = editFields.iterator();
				while (iter.hasNext()) {
					EditField editField = (EditField) iter.next();
					String id = editField.getPropertyId();
					ids.add(id);
				}

				List hiddenCells = ((EditForm) component).getHiddenCells()
						.getChildren();
				Iterator hiddenIter = hiddenCells.iterator();
				while (hiddenIter.hasNext()) {
					HiddenCell hiddenCell = (HiddenCell) hiddenIter
							.next();
					String id = hiddenCell.getPropertyName();
					ids.add(id);
				}

			} else if (component instanceof EditList) {
				// For EditList the grid cells are matched by their component id, while the hidden
				// cells are matched by property name.
				List dataCells = ((EditList) component).getDataGrid()
						.getDataRow().getChildren();
				Iterator iter = dataCells.iterator();
				while (iter.hasNext()) {
					DataCell dataCell = (DataCell) iter.next();
					String id = dataCell.getId();
					ids.add(id);
				}
				
				List hiddenCells = ((EditList) component).getHiddenCells()
						.getChildren();
				Iterator hiddenIter = hiddenCells.iterator();
				while (hiddenIter.hasNext()) {
					HiddenCell hiddenCell = (HiddenCell) hiddenIter
							.next();
					String id = hiddenCell.getPropertyName();
					ids.add(id);
				}
			}

			// Properties are kept or dropped by comparing their mid against the collected
			// identifiers; order is preserved.
			List newPros = new ArrayList();
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				PropertyBasicInfo property = (PropertyBasicInfo) iter
						.next();
				if (!ids.contains(property.getMid()))
					newPros.add(property);
			}
			this.getRequest().setAttribute("data", newPros);
		} else {
			// Query composites get the full, unfiltered property list.
			this.getRequest().setAttribute("data", properties);
		}
	}

	/**
	 * Returns the live child list of the composite's HiddenCells, so anything added to it changes
	 * the model.
	 */
	private List getCellList() {
		Map applicationMap = MFacesContext.getCurrentInstance()
				.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) applicationMap
				.get(ActionConstants.COMPOSITE_MODEL);
		HiddenCells hiddenCells = null;
		// For the three grid composites a missing HiddenCells container is created and attached to
		// the data grid before its children are returned.
		if (component instanceof QueryList) {
			hiddenCells = ((QueryList) component).getHiddenCells();
			if (hiddenCells == null) {
				hiddenCells = new HiddenCells();
				((QueryList) component).getDataGrid().getChildren().add(
						hiddenCells);
			}
		} else if (component instanceof QueryView) { // queryview
			hiddenCells = ((QueryView) component).getHiddenCells();
			if (hiddenCells == null) {
				hiddenCells = new HiddenCells();
				((QueryView) component).getDataGrid().getChildren().add(
						hiddenCells);
			}
		} else if (component instanceof EditList) {
			hiddenCells = ((EditList) component).getHiddenCells();
			if (hiddenCells == null) {
				hiddenCells = new HiddenCells();
				((EditList) component).getDataGrid().getChildren().add(
						hiddenCells);
			}
		} else if (component instanceof EditForm) {
			// EditForm gets no container created here, so it relies on getHiddenCells returning
			// one.
			EditForm editForm = (EditForm) component;
			if (editForm != null)
				hiddenCells = editForm.getHiddenCells();
		}
		// Any other component type leaves hiddenCells null and this throws.
		return hiddenCells.getChildren();
	}

	/**
	 * Expects the request parameter "DataGrid0_selections" to hold a JSON array of objects whose
	 * "mid" and "name" entries describe the selected properties.
	 */
	public void postCreate() {
		List cells = getCellList();
		Map requestMap = MFacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap();
		String key = "DataGrid0_selections";
		String value = (String) requestMap.get(key);

		// parse value to list of map
		List<Map<String, String>> list = JsonHelper
				.getPropertiesFromJsonString(value);
		// Each cell is appended before the next one is built, so getNewCellId for a later entry
		// can see the ids of earlier ones when both reach the same list.
		Iterator<Map<String,String>> iter = list.iterator();
		while(iter.hasNext()){
			Map<String,String> m = iter.next();
			HiddenCell hiddenCell = createHiddenCellWithProperties(m);
			cells.add(hiddenCell);
		}
	}

	/**
	 * Stores a fresh map under SUBCOMPONENT_MODEL, replacing any earlier one, so it holds only
	 * this component under getKey().
	 */
	private void initSubComponent(MUIComponent component) {
		HttpSession session = getRequest().getSession();
		Map map = new HashMap();
		session.putValue(ActionConstants.SUBCOMPONENT_MODEL, map);
		map.put(getKey(), component);
	}

	/**
	 * Skips children that are not HiddenCell; id must not be null because equals is called on it.
	 */
	private boolean checkHiddenCellExist(List list, String id) {
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			MUIComponent com = (MUIComponent) iter.next();
			if (com instanceof HiddenCell
					&& id.equals(((HiddenCell) com)
							.getPropertyName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Only the "mid" and "name" keys are used; any other key is ignored, and a map without "mid"
	 * gives a cell with no property name or id.
	 */
	private HiddenCell createHiddenCellWithProperties(Map<String,String> properties){
		HiddenCell hiddenCell = new HiddenCell();
		Iterator<Map.Entry<String,String>> iter = properties.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> en = iter.next();
			String key = en.getKey();
			String value = en.getValue();
			// The mid becomes the cell's property name and is also the base for its unique id.
			if("mid".equals(key)){
				hiddenCell.setPropertyName(value);
				String newId = getNewCellId(value);
				hiddenCell.setId(newId);
			}else if("name".equals(key)){
				hiddenCell.setName(en.getValue());
			}
		}
		return hiddenCell;
	}

	/*
	 * from mid to generate an id for hiddencell
	 */
	private String getNewCellId(String mid){
		// With no composite in the session, the mid is returned unchanged as the id.
		Map applicationMap = MFacesContext.getCurrentInstance()
				.getExternalContext().getSessionMap();
		MUIComponent component = (MUIComponent) applicationMap
				.get(ActionConstants.COMPOSITE_MODEL);
		if(component==null)
			return mid;
		String newId = mid;
		int index=1;
		boolean isExist = true;
		HiddenCells hiddenCells = null;
		List cells = null;
		// QueryView and EditForm are checked only against their hidden cells; the list composites
		// also check the ids of their data row cells.
		if (component instanceof EditList) {
			hiddenCells = ((EditList) component).getHiddenCells();
			DataRow dataRow = ((EditList) component).getDataRow();
			if(dataRow!=null)
				cells = dataRow.getChildren();
		} else if (component instanceof QueryList) {
			hiddenCells = ((QueryList) component).getHiddenCells();
			DataRow dataRow = ((QueryList) component).getDataRow();
			if(dataRow!=null)
				cells = dataRow.getChildren();
		} else if (component instanceof QueryView) {
			hiddenCells = ((QueryView) component).getHiddenCells();
		} else if (component instanceof EditForm) {
			hiddenCells = ((EditForm) component).getHiddenCells();
		}
		// Repeats until the candidate id clashes with no sibling; for example, with "age" and
		// "age2" both taken the result is "age3".
		while(isExist){
			isExist = false;
			// With nothing to compare against, isExist is already false, so continue ends the loop
			// and the mid is used as is.
			if(hiddenCells==null && cells==null)
				continue;
			if(hiddenCells!=null){
				Iterator iter = hiddenCells.getChildren().iterator();
				while(iter.hasNext()){
					MUIComponent subCom = (MUIComponent) iter.next();
					if(newId.equals(subCom.getId())){
						isExist = true;
						break;
					}
				}
			}
			if(isExist==false && cells!=null){
				Iterator iter = cells.iterator();
				while(iter.hasNext()){
					MUIComponent subCom = (MUIComponent) iter.next();
					if(newId.equals(subCom.getId())){
						isExist = true;
						break;
					}
				}
			}
			// The index starts at 1, so the first suffix tried is 2.
			if(isExist)
				newId = mid+(++index);
		}
		return newId;
	}
}
