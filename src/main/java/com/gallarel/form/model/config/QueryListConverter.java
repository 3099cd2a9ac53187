/*
 * Rewrites a QueryList component and its children into a plain layout of table rows, cells,
 * editors and paginators, working on the live component tree before it is rendered. convert checks
 * the render kit and hands the list to convertH5 or convertSmartClient. Each of these collects the
 * list's form, grid, data view, buttons and merge headers, turns the form's query fields into
 * editors through createToolbar, createTableLayout or createHiddenItems, and reattaches everything
 * under a new UITableLayout with paginator rows from getPaginator. Every generated editor gets a
 * child QueryItem from getQueryItem that carries the field's property key, operator and valid
 * setting, and an interval field gets two editors whose items hold a lower and an upper bound. The
 * steps need a current MFacesContext and a request from SessionContextHolder, and they change the
 * list, its form and the list's parent in place, so callers should continue with the returned
 * component.
 */
package com.gallarel.form.model.config;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.event.PaginateListener;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

/**
 * The converter holds no fields, so each call works only on the list passed in, its children and
 * parent, the current faces context and the current request.
 */
public class QueryListConverter {
	/**
	 * The result is either the list itself, refilled with the new table, or the new table after it
	 * has taken the list's place in the parent. A caller must therefore use the return value
	 * rather than assume the list is still in the tree.
	 */
	public MUIComponent convert(QueryList queryList) {

		boolean isH5 = RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance());
		if (isH5) {
			return convertH5(queryList);
		}

		return convertSmartClient(queryList);
	}

	private MUIComponent convertSmartClient(QueryList queryList) {

		// This method is reached from convert only when the render kit is not HTML5, so in that
		// call this value is false. isSmartClientRender then returns true without reading the form
		// model, and the non-HTML5 cell styles are chosen below.
		boolean isHtml5 = RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance());

		QueryForm queryForm = null;
		DataGrid dataGrid = null;
		DataView dataView = null;

		ActionButtons buttons = null;
		MergeHeaders mergeHeader = null;

		// Each known child type is kept in one variable. If the list holds two children of the
		// same type, the later one wins, and the earlier one is lost when the list's children are
		// cleared further down.
		List children = queryList.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof QueryForm) {
				queryForm = (QueryForm) component;
			} else if (component instanceof DataGrid) {
				dataGrid = (DataGrid) component;
			} else if (component instanceof DataView) {
				dataView = (DataView) component;
			} else if (component instanceof ActionButtons) {
				buttons = (ActionButtons) component;
			} else if (component instanceof MergeHeaders) {
				mergeHeader = (MergeHeaders) component;
			}
		}
		if (queryForm == null) {
			// A list without a form gets an empty one, so every later step has a form to fill,
			// style and attach. The table built below is therefore always created.
			queryForm = new QueryForm();
		}

		// A portal request forces five rows per page in the list, the form and the grid, and turns
		// off the header and the bottom paginator. It reads getQueryForm() and getDataGrid() from
		// the list, not the local variables found above.
		String isPortal = SessionContextHolder.getRequest().getParameter("mIsPortal");
		// The parameter must be exactly "true". A missing parameter or any other text leaves the
		// list, form and grid settings as they were.
		if ("true".equals(isPortal)) {
			queryList.setPageEnable(true);
			queryList.setPerPageCount(5);

			queryList.getQueryForm().setPerPageCount(5);
			queryList.getQueryForm().setPagination(true);

			queryList.getDataGrid().setPerPageCount(5);

			// The grid gets the page size twice, once as the number 5 and once as the string "5".
			queryList.getDataGrid().setDataPageSize("5");
			queryList.setShowHeader(false);
			queryList.setBottomLocation(false);
		}

		/* put the dataSortList items into the QueryForm */
		List sortItems = new ArrayList();
		// Sort items are collected before the field removal below also drops DataSortItem children
		// from the form.
		Iterator iter1 = queryForm.getChildren().iterator();
		while (iter1.hasNext()) {
			Object obj = iter1.next();
			if (obj instanceof DataSortItem) {
				sortItems.add(obj);
			}
		}
		// When the form has no DataSortItem children, no sort list is set, so any sort list the
		// form already held is kept.
		if (sortItems.size() > 0) {
			queryForm.setDataSortTypeList(sortItems);
		}

		UITableLayout queryTable = null;

		/* create the query containers */
		String containerType = queryList.getQueryContainerType();

		// The container stays null in hidden-item mode. The steps that later use it either test
		// getHiddenItem first or, in the table button branch, fall back to the outer table when it
		// is null.
		MUIComponent queryContainer = null;
		// In hidden-item mode the form keeps only hidden inputs and conditions, and no visible
		// container is built.
		if (queryForm.getHiddenItem()) {
			// The hidden items are built before the clear, because createHiddenItems reads the
			// same child list that clear empties. Visible fields are dropped at this point and
			// never become editors.
			List hiddenItems = createHiddenItems(queryForm);
			queryForm.getChildren();
			queryForm.getChildren().clear();
			queryForm.getChildren().addAll(hiddenItems);
		} else {
			// Both lists stay empty in toolbar mode, because only the table branch below fills
			// them. The append step after the container then adds nothing.
			List<MUIComponent> hiddenFields = new ArrayList<MUIComponent>();

			List<MUIComponent> conditionItems = new ArrayList<MUIComponent>();

			// In table mode, hidden fields and conditions are collected before the layout is
			// built, because createTableLayout gives them no cell. They are appended after the
			// container below.
			if ("table".equals(containerType)) {
				List<MUIComponent> fields = queryForm.getChildren();
				hiddenFields = new ArrayList<MUIComponent>();
				for (MUIComponent component : fields) {
					if (component instanceof QueryField) {
						QueryField queryField = (QueryField) component;
						String editorType = queryField.getEditorType();
						queryField.getDisplayLabel();
						queryField.getPropertyName();
						// Only inputHidden fields are copied here. Visible fields become label and
						// value cells inside createTableLayout, which skips hidden ones.
						if ("inputHidden".equals(editorType)) {
							InputHidden inputHidden = new InputHidden();
							// The hidden input takes the field's id and name, so it stands in for
							// the field under the same identifiers.
							inputHidden.setId(queryField.getId());
							inputHidden.setName(queryField.getName());
							// A bound defaultValue expression is carried over as an expression.
							// The static default is copied only when no expression is bound, so
							// the two never both apply. The same rule is used for every editor
							// below that copies a default.
							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							if (_ve == null) {
								inputHidden.setDefaultValue(queryField.getDefaultValue());
							} else {
								inputHidden.setValueExpression("defaultValue", _ve);
							}
							// getQueryItem builds a new QueryItem for each editor. It is added as
							// the editor's child, so the hidden input carries the field's key,
							// operator and valid setting.
							QueryItem queryItem = getQueryItem(queryField);
							inputHidden.getChildren().add(queryItem);
							hiddenFields.add(inputHidden);
						}
					} else if (component instanceof QueryCondition) {
						conditionItems.add(component);
					}
				}

				// createTableLayout reads the form's child list, which at this point still holds
				// the original fields, conditions and sort items.
				queryContainer = createTableLayout(queryList, queryForm);
			} else {
				// The toolbar path collects nothing beforehand. createToolbar gives hidden fields
				// their own panels and appends the conditions itself.
				queryContainer = this.createToolbar(queryForm);
			}

			// the query fields have been converted, so drop the originals from the form
			if (!queryList.getIsUnit()) {
				// For a unit the original fields and sort items stay in the form beside the new
				// container. Only a list that is not a unit has them removed.
				List queryFields = queryForm.getChildren();
				// Removal runs from a separate list so the child list is not changed while it is
				// being iterated.
				List deleteitems = new ArrayList();
				Iterator iter2 = queryFields.iterator();
				while (iter2.hasNext()) {
					Object obj = iter2.next();
					// Only fields and sort items are removed. Conditions stay, and so does
					// anything else the form holds.
					if (obj instanceof QueryField || obj instanceof DataSortItem) {
						deleteitems.add(obj);
					}
				}
				Iterator iter3 = deleteitems.iterator();
				while (iter3.hasNext()) {
					Object obj = iter3.next();
					queryForm.getChildren().remove(obj);
				}
			}

			queryForm.getChildren();
			// The container is added after the removals, so it is never removed along with the
			// originals.
			queryForm.getChildren().add(queryContainer);

			// Hidden inputs are appended before conditions, and each group keeps its original
			// order.
			if ("table".equals(containerType)) {
				if (hiddenFields.size() > 0 || conditionItems.size() > 0) {
					for (MUIComponent item : hiddenFields) {
						queryForm.getChildren().add(item);
					}
					for (MUIComponent item : conditionItems) {
						queryForm.getChildren().add(item);
					}
				}
			}
		}

		// queryForm is never null here, because a missing one was replaced above, so this test
		// always passes and queryTable always exists for the steps that follow.
		if (queryForm != null || dataGrid != null) {
			queryTable = new UITableLayout();
			String style = "";
			// A caller style replaces the default size and overflow rules, and only the border
			// rules are appended to it. For "width:80%" the result is "width:80%;border-collapse:
			// collapse;border-spacing:0px;table-layout:fixed;".
			if (queryList.getTableStyle() != null && queryList.getTableStyle().trim().length() > 0) {
				style = queryList.getTableStyle() + ";border-collapse: collapse;border-spacing:0px;";
			} else {
				style = "height:100%;width:100%;overflow:hidden;border-collapse: collapse;border-spacing:0px;";
			}
			// Fixed table layout is added unless the caller's style already sets table-layout.
			if (style.indexOf("table-layout") == -1) {
				style = style + "table-layout:fixed;";
			}
			queryTable.setStyle(style);
			if (queryList.getTableClass() != null && queryList.getTableClass().trim().length() > 0) {
				queryTable.setStyleClass(queryList.getTableClass());
			}
		}

		// The list's children are cleared after the form, grid, view, buttons and merge headers
		// are held in local variables. Those components are later reattached under the new table.
		queryList.getChildren().clear();
		
		// The top paginator needs paging on, the top position on, a smartClient render and a grid.
		// It is added before the grid row, so it sits above the grid.
		if (queryList.getPageEnable() && queryList.getTopLocation() && isSmartClientRender(isHtml5) && dataGrid != null) {
			MUIComponent tr = this.getPaginator(queryList, dataGrid, "t");
			queryTable.getChildren().add(tr);
		}
		// In dataView mode the grid is never placed, even if one exists.
		if ("dataView".equals(queryList.getDataType())) {
			// A list with the dataView type but no DataView child adds no data row at all.
			if (dataView != null) {
				UITr tr = new UITr();
				queryTable.getChildren().add(tr);
				UITd td = new UITd();
				// The data cell spans two columns, which matches the colspan of 2 given to the
				// form row further down.
				td.setColspan(2);
				td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;");
				td.getChildren().add(dataView);
				tr.getChildren().add(td);
			}
		} else {
			if (dataGrid != null) {
				// ++++++++++++++++++++++++++++++++++++++++DataGrid
				// Start++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
				UITr tr = new UITr();
				queryTable.getChildren().add(tr);
				UITd td = new UITd();
				td.setColspan(2);
				// Under HTML5 the grid cell is also top-aligned. Otherwise it gets the same style
				// without vertical alignment.
				if (isHtml5) {
					td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;vertical-align: top;");
				} else {
					td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;");
				}
				td.getChildren().add(dataGrid);
				tr.getChildren().add(td);
				// +++++++++++++++++++++++++++++++++++++++++DataGrid
				// End+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			}
		}

		if (buttons != null) {
			// The toolbar branch moves these same child objects into the toolbar. The table branch
			// converts toolbar items into new buttons and passes other items through as they are.
			List buttonList = buttons.getChildren();
			// Outside table mode, toolbar items are appended unchanged to the toolbar container.
			// Hidden-item mode has no container, so they are skipped.
			if (!"table".equals(containerType)) {

				if (!queryForm.getHiddenItem()) {
					queryContainer.getChildren().addAll(buttonList);
				}
			} else {
				// convertToolBarItemsToButtons returns null for an empty list. The size check
				// below treats that result the same as having no buttons.
				buttonList = this.convertToolBarItemsToButtons(buttonList);

				// In table mode the container comes from createTableLayout, so the cast holds. It
				// is null only in hidden-item mode, and the action row then goes to the outer
				// table instead.
				UITableLayout opTable = (UITableLayout) queryContainer;
				if (buttonList != null && buttonList.size() > 0) {
					UITr tr = new UITr();
					UITd td = new UITd();
					if (queryList.getActionClass() != null && queryList.getActionClass().trim().length() > 0) {
						td.setStyleClass(queryList.getActionClass());
					}
					if (queryList.getActionStyle() != null && queryList.getActionStyle().trim().length() > 0) {
						td.setStyle(queryList.getActionStyle() + ";text-align:center;");
					} else {
						td.setStyle("text-align:center;");
					}
					tr.getChildren().add(td);
					// Each field uses a label cell and a value cell, so the button cell spans
					// column * 2. With 3 columns that is 6. Zero or null counts as one column.
					int column = queryList.getColNumber() == null ? 1 : queryList.getColNumber();
					if (column == 0) {
						column = 1;
					}
					td.setColspan(column * 2);
					td.getChildren().addAll(buttonList);

					if (opTable != null) {
						opTable.getChildren().add(tr);
					} else {
						queryTable.getChildren().add(tr);
					}
				}
				queryForm.getParent();
			}
		}

		if (queryForm != null) {
			// The form's pagination follows the list's pageEnable setting, including the true
			// value that a portal request forces above.
			queryForm.setPagination(queryList.getPageEnable());

			if (!queryForm.getHiddenItem()) {
				UITr tr = new UITr();
				UITd td = new UITd();
				tr.getChildren().add(td);
				td.setColspan(2);
				if ("table".equals(containerType)) {
					CommonUtil.isNullOrEmpty(queryList.getActionClass());
					CommonUtil.isNullOrEmpty(queryList.getActionStyle());

					// Each container row is given 30px plus 5px slack. With 4 rows, the cell is
					// 125px high.
					int height = queryContainer.getChildCount() * 30;

					td.setStyle("border-style:none;width:100%;overflow:hidden;margin:0px;padding:0px;height:" + (height + 5) + "px");

				} else {

					// A class and a style may both be applied. The default style is used only when
					// neither is given, so setting either one drops the 25px default height.
					if (!CommonUtil.isNullOrEmpty(queryList.getActionClass())) {
						td.setStyleClass(queryList.getActionClass());
					}
					if (!CommonUtil.isNullOrEmpty(queryList.getActionStyle())) {
						td.setStyle(queryList.getActionStyle());
					}
					if (CommonUtil.isNullOrEmpty(queryList.getActionStyle()) && CommonUtil.isNullOrEmpty(queryList.getActionClass())) {
						td.setStyle("border-style:none;width:100%;height:25px; overflow:hidden;");
					}
				}
				td.getChildren().add(queryForm);
				// Under HTML5 the form row height is set to 0px.
				if (isHtml5) {
					tr.setStyle("height:0px;");
				}
				// Index 0 puts the form row above the top paginator and the grid row, which were
				// added earlier.
				queryTable.getChildren().add(0, tr);
			} else if (queryList.getIsUnit()) {
				// A unit keeps its hidden-item form as a direct child of the list, beside the
				// table that is added at the end, rather than inside a hidden row.
				queryList.getChildren().add(queryForm);
			} else {
				// Otherwise the hidden-item form sits in a row styled display:none at the top of
				// the table. It stays in the tree but is not shown.
				UITr tr = new UITr();
				UITd td = new UITd();
				tr.getChildren().add(td);
				td.getChildren().add(queryForm);
				tr.setStyle("display:none;");
				queryTable.getChildren().add(0, tr);
			}
		}
		
		

		// The bottom paginator is added after every row placed above, so it ends up last in the
		// table. The portal branch turns it off.
		if (queryList.getPageEnable() && queryList.getBottomLocation() && isSmartClientRender(isHtml5) && dataGrid != null) {
			MUIComponent tr = this.getPaginator(queryList, dataGrid, "b");
			queryTable.getChildren().add(tr);
		}

		// Merge headers are attached to the grid only when both are present.
		if (dataGrid != null && mergeHeader != null) {
			// Merge headers are handed to the grid here, after the grid has been placed in its
			// cell.
			dataGrid.setMergeHeaders(mergeHeader);
		}
		// For a unit the list stays where it is and the table becomes its only new child.
		// Otherwise the table replaces the list in the parent.
		if (queryList.getIsUnit()) {
			queryList.getChildren().add(queryTable);
			return queryList;
		} else {
			// put the table at the queryList's position in its parent
			if (queryList.getParent() != null && queryList.getParent().getChildren() != null) {
				// The table is inserted at the list's index before the list is removed, so it
				// keeps the list's place among its siblings.
				int oldIndex = queryList.getParent().getChildren().indexOf(queryList);
				queryList.getParent().getChildren().add(oldIndex, queryTable);
			}

			// then remove the queryList itself from the parent
			if (queryList.getParent() != null && queryList.getParent().getChildren() != null) {
				queryList.getParent().getChildren().remove(queryList);
			}

			// When the list has no parent, the table is returned without being attached anywhere,
			// and the list keeps no children.
			return queryTable;
		}
	}
	
	/**
	 * This is the HTML5 path. It follows the same steps as convertSmartClient, but it also records
	 * request attributes, wraps the grid in a content panel with an action panel above it, and
	 * splits toolbar buttons at a new-line separator between the query area and that action area.
	 */
	private MUIComponent convertH5(QueryList queryList) {
		// Only an explicit false returns the list unconverted. A null isUnit falls through to full
		// conversion.
		if (queryList.getIsUnit() != null && !queryList.getIsUnit()) {
			return queryList;
		}
		
		// When this method is called from convert, this value is true. isSmartClientRender then
		// decides by the form model's render type whether paginator rows are added.
		boolean isHtml5 = RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance());

		QueryForm queryForm = null;
		DataGrid dataGrid = null;
		DataView dataView = null;

		ActionButtons buttons = null;
		MergeHeaders mergeHeader = null;
		List children = queryList.getChildren();
		// If the list holds several grids, the id of the last one is kept, in step with the
		// dataGrid variable.
		String dataGridId = "";
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			MUIComponent component = (MUIComponent) iter.next();
			if (component instanceof QueryForm) {
				queryForm = (QueryForm) component;
			} else if (component instanceof DataGrid) {
				dataGrid = (DataGrid) component;
				dataGridId = dataGrid.getId();
			} else if (component instanceof DataView) {
				dataView = (DataView) component;
			} else if (component instanceof ActionButtons) {
				buttons = (ActionButtons) component;
			} else if (component instanceof MergeHeaders) {
				mergeHeader = (MergeHeaders) component;
			}
		}
		if (queryForm == null) {
			queryForm = new QueryForm();
		}

		// Request attributes hold the query definition id and the grid id, which is empty when the
		// list has no grid, for later use in the same request.
		MFormContext.setRequestAttribute("m_queryDefId", queryForm.getQueryListDefId());
		MFormContext.setRequestAttribute("m_dataGridId", dataGridId);
		// This is the same portal override as in convertSmartClient: five rows per page,
		// pagination on, no header and no bottom paginator.
		String isPortal = SessionContextHolder.getRequest().getParameter("mIsPortal");
		if ("true".equals(isPortal)) {
			queryList.setPageEnable(true);
			queryList.setPerPageCount(5);

			queryList.getQueryForm().setPerPageCount(5);
			queryList.getQueryForm().setPagination(true);

			queryList.getDataGrid().setPerPageCount(5);

			queryList.getDataGrid().setDataPageSize("5");
			queryList.setShowHeader(false);
			queryList.setBottomLocation(false);
		}

		/* put the dataSortList items into the QueryForm */
		List sortItems = new ArrayList();
		// Sort items are gathered before any child of the form is replaced, as in
		// convertSmartClient.
		Iterator iter1 = queryForm.getChildren().iterator();
		while (iter1.hasNext()) {
			Object obj = iter1.next();
			if (obj instanceof DataSortItem) {
				sortItems.add(obj);
			}
		}
		if (sortItems.size() > 0) {
			queryForm.setDataSortTypeList(sortItems);
		}

		UITableLayout queryTable = null;

		/* create the query containers */
		String containerType = queryList.getQueryContainerType();

		MUIComponent queryContainer = null;
		// Hidden-item mode works as in convertSmartClient: the form keeps only hidden inputs and
		// conditions, and no container is built.
		if (queryForm.getHiddenItem()) {
			List hiddenItems = createHiddenItems(queryForm);
			queryForm.getChildren();
			queryForm.getChildren().clear();
			queryForm.getChildren().addAll(hiddenItems);
		} else {
			List<MUIComponent> hiddenFields = new ArrayList<MUIComponent>();

			List<MUIComponent> conditionItems = new ArrayList<MUIComponent>();

			if ("table".equals(containerType)) {
				List<MUIComponent> fields = queryForm.getChildren();
				hiddenFields = new ArrayList<MUIComponent>();
				for (MUIComponent component : fields) {
					if (component instanceof QueryField) {
						QueryField queryField = (QueryField) component;
						String editorType = queryField.getEditorType();
						queryField.getDisplayLabel();
						queryField.getPropertyName();
						if ("inputHidden".equals(editorType)) {
							InputHidden inputHidden = new InputHidden();
							inputHidden.setId(queryField.getId());
							inputHidden.setName(queryField.getName());
							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							if (_ve == null) {
								inputHidden.setDefaultValue(queryField.getDefaultValue());
							} else {
								inputHidden.setValueExpression("defaultValue", _ve);
							}
							QueryItem queryItem = getQueryItem(queryField);
							inputHidden.getChildren().add(queryItem);
							hiddenFields.add(inputHidden);
						}
					} else if (component instanceof QueryCondition) {
						conditionItems.add(component);
					}
				}

				queryContainer = createTableLayout(queryList, queryForm);
			} else {
				queryContainer = this.createToolbar(queryForm);
			}

			// the query fields have been converted, so drop the originals from the form
			if (queryList.getIsUnit() != null && !queryList.getIsUnit()) {
				List queryFields = queryForm.getChildren();
				List deleteitems = new ArrayList();
				Iterator iter2 = queryFields.iterator();
				while (iter2.hasNext()) {
					Object obj = iter2.next();
					if (obj instanceof QueryField || obj instanceof DataSortItem) {
						deleteitems.add(obj);
					}
				}
				Iterator iter3 = deleteitems.iterator();
				while (iter3.hasNext()) {
					Object obj = iter3.next();
					queryForm.getChildren().remove(obj);
				}
			}

			queryForm.getChildren();
			queryForm.getChildren().add(queryContainer);

			if ("table".equals(containerType)) {
				if (hiddenFields.size() > 0 || conditionItems.size() > 0) {
					for (MUIComponent item : hiddenFields) {
						queryForm.getChildren().add(item);
					}
					for (MUIComponent item : conditionItems) {
						queryForm.getChildren().add(item);
					}
				}
			}
		}

		// queryForm is non-null here, so the outer table is always built. Its style follows the
		// same rules as in convertSmartClient.
		if (queryForm != null || dataGrid != null) {
			queryTable = new UITableLayout();
			String style = "";
			if (queryList.getTableStyle() != null && queryList.getTableStyle().trim().length() > 0) {
				style = queryList.getTableStyle() + ";border-collapse: collapse;border-spacing:0px;";
			} else {
				style = "height:100%;width:100%;overflow:hidden;border-collapse: collapse;border-spacing:0px;";
			}
			if (style.indexOf("table-layout") == -1) {
				style = style + "table-layout:fixed;";
			}
			queryTable.setStyle(style);
			if (queryList.getTableClass() != null && queryList.getTableClass().trim().length() > 0) {
				queryTable.setStyleClass(queryList.getTableClass());
			}
		}

		// The children are cleared only after all five component kinds are held in local
		// variables. They are placed again under the new table below.
		queryList.getChildren().clear();
		
		// Under HTML5 this row is added only when the form model's render type is smartClient.
		if (queryList.getPageEnable() && queryList.getTopLocation() && isSmartClientRender(isHtml5) && dataGrid != null) {
			MUIComponent tr = this.getPaginator(queryList, dataGrid, "t");
			queryTable.getChildren().add(tr);
		}
		// The action panel starts with no outer div and gets one only when buttons are placed into
		// it.
		ContainerPanel queryContent = new ContainerPanel();
		ContainerPanel actionContent = new ContainerPanel();
		actionContent.setOutDiv(false);
		// Without a grid, the two panels are created but not added to the table, and no data row
		// is built.
		if (dataGrid != null) {
			// ++++++++++++++++++++++++++++++++++++++++DataGrid
			// Start++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
			UITr tr = new UITr();
			queryTable.getChildren().add(tr);
			UITd td = new UITd();
			td.setColspan(2);
			if (isHtml5) {
				td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;vertical-align: top;");
			} else {
				td.setStyle("border-style:none;width:100%;margin:0px;padding:0px;");
			}
			
			tr.getChildren().add(td);
			
			queryContent.setOutDiv(true);
			// The panel ids are derived from the list id. A list with id "orders" gives
			// "ordersContent" and "ordersAction".
			queryContent.setId(queryList.getId() + "Content");
			queryContent.setStyle("padding: 0px 20px;");
			queryContent.setStyleClass("query-content");
			// The action panel lays its children out in a flex row with centered items.
			actionContent.setStyle("display: flex;align-items: center;");
			actionContent.setStyleClass("action-content");
			actionContent.setId(queryList.getId() + "Action");
			queryContent.getChildren().add(actionContent);
			// The action panel is added before the grid, so the buttons render above it.
			queryContent.getChildren().add(dataGrid);
			td.getChildren().add(queryContent);
			// +++++++++++++++++++++++++++++++++++++++++DataGrid
			// End+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		}
		// The original query fields are still children of the form here. H5 conversion returns
		// early unless the list is a unit, and the fields are removed only when it is not a unit.
		boolean hasDisplayItem = false;
		// One QueryField whose editor type is anything but inputHidden, including a null type,
		// sets hasDisplayItem. Conditions and other children are ignored.
		Iterator iter2 = queryForm.getChildren().iterator();
		while (iter2.hasNext()) {
			MUIComponent com = (MUIComponent) iter2.next();
			if (com instanceof QueryField) {
				QueryField queryField = (QueryField) com;
				if (!"inputHidden".equals(queryField.getEditorType())) {
					hasDisplayItem = true;
				}
			}
		}
		// hasButtons turns true at the first new-line separator and stays true. It marks that the
		// separator has been passed, not that buttons exist.
		boolean hasButtons = false;
		List actionButtons = new ArrayList();
		// An ActionButtons child with no children counts as no buttons, so the action panel keeps
		// no outer div.
		if (buttons != null && buttons.getChildCount() > 0) {
			List buttonList = buttons.getChildren();
			if (!"table".equals(containerType)) {

				if (!queryForm.getHiddenItem()) {
					// buttons after a new-line separator go to the action area above the grid
					List queryButtons = new ArrayList();
					// For items A, B, a new-line separator, C and D, the query buttons are A and B
					// and the action buttons are C and D. The separator itself is dropped, and so
					// is any later new-line separator.
					Iterator iter3 = buttons.getChildren().iterator();
					while (iter3.hasNext()) {
						MUIComponent com = (MUIComponent) iter3.next();
						boolean isNewLine = false;
						// A separator whose new-line flag is false or null counts as an ordinary
						// item and stays in its group.
						if(com instanceof ToolBarSeperator) {
							if(((ToolBarSeperator)com).getIsNewLine() != null && ((ToolBarSeperator)com).getIsNewLine()) {
								isNewLine = true;
							}
						}
						if(isNewLine) {
							hasButtons = true;
							continue;
						}
						if(hasButtons) {
							actionButtons.add(com);
						}else {
							queryButtons.add(com);
						}
					}
					// The query-action panel is built even when there are no query buttons. In
					// that case it is added to the toolbar empty.
					ContainerPanel queryActions = new ContainerPanel();
					queryActions.setOutDiv(true);
					queryActions.setStyleClass("query-action");
					queryActions.getChildren().addAll(queryButtons);

					// With no visible query field, the form row is hidden further down. The query
					// buttons are moved into the action area so they stay reachable.
					if(hasDisplayItem) {
						// Here queryContainer is the toolbar from createToolbar, because this
						// branch is outside table mode and the form is not in hidden-item mode.
						queryContainer.getChildren().add(queryActions);
					}else {
						actionContent.setOutDiv(true);
						actionContent.getChildren().addAll(queryButtons);
					}

					if(actionButtons.size() > 0) {
						actionContent.setOutDiv(true);
						actionContent.getChildren().addAll(actionButtons);
					}
				}
			} else {
				// Table mode converts toolbar items into command buttons and puts them in a
				// centered row of the query layout. No buttons go to the action panel in this
				// branch.
				buttonList = this.convertToolBarItemsToButtons(buttonList);

				UITableLayout opTable = (UITableLayout) queryContainer;
				if (buttonList != null && buttonList.size() > 0) {
					UITr tr = new UITr();
					UITd td = new UITd();
					if (queryList.getActionClass() != null && queryList.getActionClass().trim().length() > 0) {
						td.setStyleClass(queryList.getActionClass());
					}
					if (queryList.getActionStyle() != null && queryList.getActionStyle().trim().length() > 0) {
						td.setStyle(queryList.getActionStyle() + ";text-align:center;");
					} else {
						td.setStyle("text-align:center;");
					}
					tr.getChildren().add(td);
					// As in convertSmartClient, a null or zero column count gives one column, so
					// the button cell spans two cells.
					int column = queryList.getColNumber() == null ? 1:queryList.getColNumber();
					if (column == 0) {
						column = 1;
					}
					td.setColspan(column * 2);
					td.getChildren().addAll(buttonList);

					if (opTable != null) {
						opTable.getChildren().add(tr);
					} else {
						queryTable.getChildren().add(tr);
					}
				}else {
					// With no table buttons, the action panel keeps no outer div.
					actionContent.setOutDiv(false);
				}
				queryForm.getParent();
			}
		}

		if (queryForm != null) {
			// Pagination on the form follows pageEnable, which a portal request may have forced
			// on.
			queryForm.setPagination(queryList.getPageEnable());

			if (!queryForm.getHiddenItem()) {
				UITr tr = new UITr();
				UITd td = new UITd();
				tr.getChildren().add(td);
				td.setColspan(2);
				if ("table".equals(containerType)) {
					CommonUtil.isNullOrEmpty(queryList.getActionClass());
					CommonUtil.isNullOrEmpty(queryList.getActionStyle());

					// Each container row is counted as 30px. With 2 rows the cell is 65px high.
					int height = queryContainer.getChildCount() * 30;

					td.setStyle("border-style:none;width:100%;overflow:hidden;margin:0px;padding:0px;height:" + (height + 5) + "px");

				} else {

					if (!CommonUtil.isNullOrEmpty(queryList.getActionClass())) {
						td.setStyleClass(queryList.getActionClass());
					}
					if (!CommonUtil.isNullOrEmpty(queryList.getActionStyle())) {
						td.setStyle(queryList.getActionStyle());
					}
					if (CommonUtil.isNullOrEmpty(queryList.getActionStyle()) && CommonUtil.isNullOrEmpty(queryList.getActionClass())) {
						td.setStyle("border-style:none;width:100%;height:25px; overflow:hidden;");
					}
				}
				td.getChildren().add(queryForm);
				// The form row stays in the tree so hidden inputs and conditions are still
				// submitted, but it is not shown when every field is hidden.
				if (!hasDisplayItem) {
					tr.setStyle("display:none;");
				}
				// The form row is inserted at index 0, so it goes above the top paginator and the
				// grid row.
				queryTable.getChildren().add(0, tr);
			} else {
				// In hidden-item mode the form becomes a direct child of the list, ahead of the
				// table that is added below.
				queryList.getChildren().add(queryForm);
			}
		}

		// The bottom paginator goes after all the rows added so far.
		if (queryList.getPageEnable() && queryList.getBottomLocation() && isSmartClientRender(isHtml5) && dataGrid != null) {
			MUIComponent tr = this.getPaginator(queryList, dataGrid, "b");
			queryTable.getChildren().add(tr);
		}

		if (dataGrid != null && mergeHeader != null) {
			dataGrid.setMergeHeaders(mergeHeader);
		}
		if (queryList.getIsUnit() == null || queryList.getIsUnit()) {
			// Both branches add the same table, so the action buttons do not change the result
			// here.
			if(actionButtons.size() > 0) {
				queryList.getChildren().add(queryTable);
			}else {
				queryList.getChildren().add(queryTable);
			}
			return queryList;
		} else {
			// put the table at the queryList's position in its parent
			if (queryList.getParent() != null && queryList.getParent().getChildren() != null) {
				// The table is inserted at the list's index before the list is removed, so it
				// keeps the list's place among its siblings.
				int oldIndex = queryList.getParent().getChildren().indexOf(queryList);
				queryList.getParent().getChildren().add(oldIndex, queryTable);
			}

			// then remove the queryList itself from the parent
			if (queryList.getParent() != null && queryList.getParent().getChildren() != null) {
				queryList.getParent().getChildren().remove(queryList);
			}

			return queryTable;
		}
	
	}
	
	// true unless HTML5 is rendered by something other than smartClient
	private boolean isSmartClientRender(boolean isHtml5) {
		// Outside HTML5 the result is always true, and the form model is not read.
		if (!isHtml5) {
			return true;
		} else {
			// The form model is read from the request map under ActionConstants.FORM_MODEL. Under
			// HTML5 it has to be present there for this check to run.
			FormModel formModel = (FormModel) MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(ActionConstants.FORM_MODEL);
			// Only the exact render type "smartClient" counts, and any other value gives false.
			// Under HTML5 this means the converters then add no paginator rows.
			if ("smartClient".equals(formModel.getRenderType())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * This returns null for a null or empty list. Items that are not toolbar items pass through
	 * unchanged. Converted buttons always use partial submit.
	 */
	private List convertToolBarItemsToButtons(List toolBarItems) {
		List buttons = null;
		if (toolBarItems != null && toolBarItems.size() > 0) {
			buttons = new ArrayList();
			Iterator it = toolBarItems.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				if (obj instanceof ToolBarItem) {

					ToolBarItem toolBarItem = (ToolBarItem) obj;
					// Only the id, value, onclick, style, class, confirm flag and message,
					// rendered flag, icon orientation and button type are copied from the toolbar
					// item.
					CommandButton button = new CommandButton();
					button.setId(toolBarItem.getId());
					button.setValue(toolBarItem.getValue());
					button.setOnclick(toolBarItem.getOnclick());
					button.setStyle(toolBarItem.getStyle());
					button.setStyleClass(toolBarItem.getStyleClass());
					button.setConfirm(toolBarItem.isConfirm());
					button.setPartialSubmit(true);
					button.setRendered(toolBarItem.isRendered());
					button.setConfirmMessage(toolBarItem.getConfirmMessage());
					button.setIconOrientation(toolBarItem.getIconOrientation());
					button.setButtonType(toolBarItem.getButtonType());

					buttons.add(button);
				} else {
					// Other objects keep their position among the converted buttons, so the button
					// order matches the original item order.
					buttons.add(obj);
				}
			}
			return buttons;
		} else {
			return buttons;
		}
	}

	/**
	 * @param queryList
	 * @param dataGrid
	 * @param prefix
	 *            id prefix, "t" for top or "b" for bottom
	 * @return
	 */
	private MUIComponent getPaginator(QueryList queryList, DataGrid dataGrid, String prefix) {
		// Builds one row with two cells. The left paginator shows only the total status, and the
		// right paginator shows the paging controls the list enables.
		UITr tr = new UITr();
		tr.setStyle("width:100%");
		UITd td = new UITd();
		td.setStyleClass("toolStrip");
		td.setStyle("border-top:1px solid #c4c4c4;border-bottom:1px solid #c4c4c4;border-left:1px solid #c4c4c4;border-right:0px;height:28px;margin:0px;padding:0px;");
		DataPaginator paginator = new DataPaginator();
		paginator.setShowRefreshButton(false);
		// The ids combine the prefix, the side and the grid id. For prefix "t" and grid "g1" they
		// are "tlpageg1" and "trpageg1", so the top and bottom paginators of one grid get distinct
		// ids.
		paginator.setId(prefix + "lpage" + dataGrid.getId());
		paginator.setDataGrid(dataGrid.getId());

		paginator.setStyle("width:100%;height:28px");
		paginator.setOnPageAction(queryList.getOnPageAction());
		MFacesContext context = MFacesContext.getCurrentInstance();
		// With no faces context, no page listener is attached, and the paginator keeps only the
		// page action string copied from the list.
		if (context != null) {
			String pageStr = paginator.getOnPageAction();
			if (pageStr == null || pageStr.trim().length() == 0) {
				// This is the default page action when the list gives none. The expression is
				// bound with a single Integer parameter.
				pageStr = "#{FormAction.pageGrid}";
			}
			Class paramTypes[] = { Integer.class };
			// The method expression has no expected return type and a single Integer parameter.
			// PaginateListener wraps it and is added to the paginator as an action listener.
			MethodExpression action = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(), pageStr, null, paramTypes);
			paginator.addActionListener(new PaginateListener(action));
		}
		paginator.setPaginatorPerPageCount(queryList.getPaginatorPerPageCount());

		// Each control is switched off both as a boolean and as the string "false", so the left
		// paginator shows no number paging, dynamic paging, go text, paging or refresh button.
		paginator.setShowNumberPaging(false);
		paginator.setShowNumberPagingStr("false");
		paginator.setShowDynamicPaging(false);
		paginator.setShowDynamicPagingStr("false");
		paginator.setShowGoText(false);
		paginator.setShowDynamicPagingStr("false");
		paginator.setShowGoTextStr("false");

		// The left paginator shows the total status according to the list's setting.
		paginator.setShowTotalStatus(queryList.getShowTotalStatus());
		paginator.setShowPaging(false);
		paginator.setShowPagingStr("false");

		paginator.setShowRefreshButton(false);
		paginator.setShowRefreshButtonStr("false");

		td.getChildren().add(paginator);
		tr.getChildren().add(td);

		// right part
		td = new UITd();
		// The right cell has no left border and the left cell has no right border, so the two
		// cells form one bordered strip.
		td.setStyle("border-top:1px solid #c4c4c4;border-bottom:1px solid #c4c4c4;border-right:1px solid #c4c4c4;border-left:0px;height:28px;text-align:right;margin:0px;padding:0px;");
		td.setStyleClass("toolStrip");
		td.setAlign("right");
		// A second, separate paginator is built for the right cell. It is bound to the same grid
		// and gets its own listener.
		paginator = new DataPaginator();
		paginator.setId(prefix + "rpage" + dataGrid.getId());
		paginator.setDataGrid(dataGrid.getId());

		paginator.setStyle("width:100%;height:28px");
		paginator.setOnPageAction(queryList.getOnPageAction());
		if (context != null) {
			String pageStr = paginator.getOnPageAction();
			if (pageStr == null || pageStr.trim().length() == 0) {
				pageStr = "#{FormAction.pageGrid}";
			}
			Class paramTypes[] = { Integer.class };
			MethodExpression action = context.getApplication().getExpressionFactory().createMethodExpression(context.getELContext(), pageStr, null, paramTypes);
			paginator.addActionListener(new PaginateListener(action));
		}
		paginator.setPaginatorPerPageCount(queryList.getPaginatorPerPageCount());

		paginator.setShowNumberPaging(queryList.getShowNumberPaging());
		// Boolean flags from the list are also written as strings through + "", so a true flag
		// becomes "true".
		paginator.setShowNumberPagingStr(queryList.getShowNumberPaging() + "");
		paginator.setShowDynamicPaging(queryList.getShowDynamicPaging());
		paginator.setShowDynamicPagingStr(queryList.getShowDynamicPagingStr() + "");
		paginator.setShowGoText(queryList.getShowGoText());
		paginator.setShowGoTextStr(queryList.getShowGoText() + "");

		paginator.setShowTotalStatus(queryList.getShowTotalStatus());
		paginator.setShowPaging(queryList.getShowPaging());
		paginator.setShowPagingStr(queryList.getShowPaging() + "");
		paginator.setShowAllData(queryList.getShowAllData());
		paginator.setShowAllDataStr(queryList.getShowAllData() + "");

		// The dynamic paging start number and level are copied from the list unchanged.
		paginator.setDynamicPagingStartNum(queryList.getDynamicPagingStartNum());
		paginator.setDynamicPagingLevel(queryList.getDynamicPagingLevel());
		
		// This comes after setShowTotalStatus from the list on purpose, so the total shows only in
		// the left paginator.
		paginator.setShowTotalStatus(false);
		paginator.setShowTotalStatusStr("false");
		
		td.getChildren().add(paginator);
		tr.getChildren().add(td);
		return tr;
	}

	/**
	 * Each query field becomes an inline-block panel holding an optional label and its editor.
	 * Conditions are appended after all fields, whatever their original order. The toolbar id is
	 * the form id plus "_tb".
	 */
	private ToolBar createToolbar(QueryForm queryForm) {
		ToolBar toolbar = new ToolBar();
		toolbar.setId(queryForm.getId() + "_tb");
		toolbar.setStyle("width:100%;");

		List queryFields = queryForm.getChildren();
		List conditions = new ArrayList();
		// The loop reads the form's children in order. Each QueryField becomes one panel, so the
		// panel order follows the field order.
		for (int i = 0; i < queryFields.size(); i++) {
			Object obj = queryFields.get(i);
			if (obj instanceof QueryField) {
				
				ContainerPanel containerPanel = new ContainerPanel();
				containerPanel.setOutDiv(true);
				// Each panel is an inline block with a 25px right margin, so the fields sit side
				// by side and wrap with the toolbar width.
				containerPanel.setStyle("display: inline-block;margin-right: 25px");
				
				QueryField queryField = (QueryField) obj;
				String editorType = queryField.getEditorType();
				String label = queryField.getDisplayLabel();
				// Hidden inputs never get a label, even when a display label is set.
				if (label != null && label.trim().length() > 0 && !"inputHidden".equals(editorType)) {
					OutputLabel outLable = new OutputLabel();
					outLable.setId(queryField.getId() + "_Label");
					outLable.setValue(label);
					if (queryField.getLabelStyle() != null) {
						outLable.setStyle(queryField.getLabelStyle());
					}
					
					// The layout rules are appended to any style the caller gave the label, so
					// they are always present.
					if (outLable.getStyle() != null) {
						outLable.setStyle(outLable.getStyle() + ";white-space:nowrap;padding-left:4px;min-width:120px;vertical-align: middle;text-align:right;");
					} else {
						outLable.setStyle("white-space:nowrap;padding-left:4px;min-width:120px;vertical-align: middle;text-align:right;");
					}
					if (queryField.getLabelStyleClass() != null) {
						outLable.setStyleClass(queryField.getLabelStyleClass());
					}

					containerPanel.getChildren().add(outLable);
				}
				// Editor types are matched exactly. popupSelect, a null type or an unknown type
				// gives a panel holding only its label, or an empty panel when there is no label.
				if ("input".equals(editorType)) {
					InputText input = new InputText();
					ValueExpression _ve = queryField.getValueExpression("defaultValue");
					if (_ve == null) {
						input.setDefaultValue(queryField.getDefaultValue());
					} else {
						input.setValueExpression("defaultValue", _ve);
					}
					input.setId(queryField.getId());
					if (queryField.getStyle() != null) {
						input.setStyle(queryField.getStyle());
					}
					if (queryField.getStyleClass() != null) {
						input.setStyleClass(queryField.getStyleClass());
					}
					input.getChildren().add(this.getQueryItem(queryField));
					containerPanel.getChildren().add(input);

				} else if ("select".equals(editorType)) {
					ComboBox comboBox = new ComboBox();
					comboBox.setId(queryField.getId());
					ValueExpression _ve = queryField.getValueExpression("defaultValue");
					if (_ve == null) {
						comboBox.setDefaultValue(queryField.getDefaultValue());
					} else {
						comboBox.setValueExpression("defaultValue", _ve);
					}
					// Each child component of the field has its parent cleared and is added to the
					// combo box. The QueryItem is appended after these children.
					if (queryField.getChildCount() > 0) {
						List subItems = queryField.getChildren();
						Iterator iters = subItems.iterator();
						while (iters.hasNext()) {
							Object subItem = iters.next();
							if (subItem instanceof MUIComponent) {
								((MUIComponent) subItem).setParent(null);
								comboBox.getChildren().add((MUIComponent) subItem);
							}
						}
					}
					if (queryField.getStyle() != null) {
						comboBox.setStyle(queryField.getStyle());
					}

					if (queryField.getStyleClass() != null) {
						comboBox.setStyleClass(queryField.getStyleClass());
					}
					comboBox.getChildren().add(this.getQueryItem(queryField));
					containerPanel.getChildren().add(comboBox);
				} else if ("popupSelect".equals(editorType)) {

				} else if ("time".equals(editorType)) {
					// An interval field becomes two editors. The first has the field id and a
					// lower-bound item, the second has the id plus "_IntervalBehind" and an
					// upper-bound item, and both items share the same key. A fixed label string
					// goes before each editor.
					if (queryField.getIsInterval()) {
						OutputLabel fromLabel = new OutputLabel();
						fromLabel.setValue(" \u4ece ");
						containerPanel.getChildren().add(fromLabel);

						// In interval mode the time fields get neither the field's name nor a
						// default value. Only the single time field below copies them.
						TimeField timeField = new TimeField();
						timeField.setId(queryField.getId());

						QueryItem queryItem = this.getQueryItem(queryField);
						String intervalType = queryField.getIntervalType();
						// "leftClose" makes the lower bound inclusive and "RightClose" makes the
						// upper bound inclusive. The match is a case-sensitive substring test, and
						// any other value gives strict bounds.
						if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
							queryItem.setOperator("greaterOrEqual");
						} else {
							queryItem.setOperator("greater");
						}

						timeField.getChildren().add(queryItem);
						containerPanel.getChildren().add(timeField);

						OutputLabel toLabel = new OutputLabel();
						toLabel.setValue(" \u81f3 ");
						containerPanel.getChildren().add(toLabel);

						timeField = new TimeField();
						// The upper-bound editor has the field id plus "_IntervalBehind", so both
						// halves submit separately.
						timeField.setId(queryField.getId() + "_IntervalBehind");
						queryItem = this.getQueryItem(queryField);
						// The upper bound looks for "RightClose", while the lower bound looks for
						// "leftClose". For "leftClose,RightClose" both operators become inclusive,
						// and for "leftClose" alone they are greaterOrEqual and smaller.
						if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
							queryItem.setOperator("smallerOrEqual");
						} else {
							queryItem.setOperator("smaller");
						}

						timeField.getChildren().add(queryItem);
						containerPanel.getChildren().add(timeField);

					} else {
						// The single time field copies the name and default but no style or class
						// from the field.
						TimeField timeField = new TimeField();
						timeField.setId(queryField.getId());
						timeField.setName(queryField.getName());
						ValueExpression _ve = queryField.getValueExpression("defaultValue");
						if (_ve == null) {
							timeField.setDefaultValue(queryField.getDefaultValue());
						} else {
							timeField.setValueExpression("defaultValue", _ve);
						}
						timeField.getChildren().add(this.getQueryItem(queryField));
						containerPanel.getChildren().add(timeField);
					}
				} else if ("datetime".equals(editorType) || "date".equals(editorType)) {
					if (queryField.getIsInterval()) {
						OutputLabel fromLabel = new OutputLabel();
						fromLabel.setValue(" \u4ece ");
						containerPanel.getChildren().add(fromLabel);
						DateTextBox dateBox = new DateTextBox();
						dateBox.setName(queryField.getName());
						dateBox.setId(queryField.getId());
						// The lower box uses the editor type, date or datetime, as its selector.
						dateBox.setSelector(editorType);
						String format = queryField.getFormat();
						// A blank or missing format falls back to a fixed pattern made of yyyy, MM
						// and dd with fixed separator characters. Both boxes share the same
						// pattern.
						if (format == null || format.trim().length() == 0) {
							format = "yyyy\u5e74MM\u6708dd\u65e5";
						}
						dateBox.setDatePattern(format);

						QueryItem queryItem = this.getQueryItem(queryField);
						String intervalType = queryField.getIntervalType();
						if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
							queryItem.setOperator("greaterOrEqual");
						} else {
							queryItem.setOperator("greater");
						}

						dateBox.getChildren().add(queryItem);
						containerPanel.getChildren().add(dateBox);

						OutputLabel toLabel = new OutputLabel();
						toLabel.setValue(" \u81f3 ");
						containerPanel.getChildren().add(toLabel);

						dateBox = new DateTextBox();
						dateBox.setId(queryField.getId() + "_IntervalBehind");
						dateBox.setName(queryField.getName());
						// The upper-bound date box always uses the datetime selector, whatever the
						// editor type.
						dateBox.setSelector("datetime");
						dateBox.setDatePattern(format);

						queryItem = this.getQueryItem(queryField);
						if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
							queryItem.setOperator("smallerOrEqual");
						} else {
							queryItem.setOperator("smaller");
						}

						dateBox.getChildren().add(queryItem);
						containerPanel.getChildren().add(dateBox);

					} else {
						DateTextBox dateBox = new DateTextBox();
						dateBox.setId(queryField.getId());
						dateBox.setName(queryField.getName());
						// Only the single date box turns the text field off. The interval boxes
						// leave that setting unchanged.
						dateBox.setUseTextField(false);
						String format = queryField.getFormat();
						if (format == null || format.trim().length() == 0) {
							format = "yyyy\u5e74MM\u6708dd\u65e5";
						}
						dateBox.setDatePattern(format);
						ValueExpression _ve = queryField.getValueExpression("defaultValue");
						if (_ve == null) {
							dateBox.setDefaultValue(queryField.getDefaultValue());
						} else {
							dateBox.setValueExpression("defaultValue", _ve);
						}

						dateBox.setSelector(editorType);

						dateBox.getChildren().add(this.getQueryItem(queryField));
						containerPanel.getChildren().add(dateBox);

					}
				} else if ("number".equals(editorType)) {
					if (queryField.getIsInterval()) {
						OutputLabel fromLabel = new OutputLabel();
						fromLabel.setValue(" \u4ece ");
						// Only the number editor sizes its from and to labels, at 20px each.
						fromLabel.setStyle("width:20px;");
						containerPanel.getChildren().add(fromLabel);

						NumberSpinner numberSpinner = new NumberSpinner();
						numberSpinner.setId(queryField.getId());

						QueryItem queryItem = this.getQueryItem(queryField);
						String intervalType = queryField.getIntervalType();
						if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
							queryItem.setOperator("greaterOrEqual");
						} else {
							queryItem.setOperator("greater");
						}

						numberSpinner.getChildren().add(queryItem);
						containerPanel.getChildren().add(numberSpinner);

						OutputLabel toLabel = new OutputLabel();
						toLabel.setValue(" \u81f3 ");
						toLabel.setStyle("width:20px;");
						containerPanel.getChildren().add(toLabel);

						numberSpinner = new NumberSpinner();
						numberSpinner.setId(queryField.getId() + "_IntervalBehind");
						queryItem = this.getQueryItem(queryField);
						if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
							queryItem.setOperator("smallerOrEqual");
						} else {
							queryItem.setOperator("smaller");
						}

						numberSpinner.getChildren().add(queryItem);
						containerPanel.getChildren().add(numberSpinner);

					} else {
						NumberSpinner numberSpinner = new NumberSpinner();
						numberSpinner.setId(queryField.getId());
						numberSpinner.setName(queryField.getName());
						ValueExpression _ve = queryField.getValueExpression("defaultValue");
						if (_ve == null) {
							numberSpinner.setDefaultValue(queryField.getDefaultValue());
						} else {
							numberSpinner.setValueExpression("defaultValue", _ve);
						}
						numberSpinner.getChildren().add(this.getQueryItem(queryField));
						containerPanel.getChildren().add(numberSpinner);
					}
				} else if ("inputHidden".equals(editorType)) {
					// In the toolbar a hidden field still gets its own inline-block panel. The
					// panel has no label, because the label test above excludes inputHidden.
					InputHidden inputHidden = new InputHidden();
					inputHidden.setId(queryField.getId());
					inputHidden.setName(queryField.getName());

					ValueExpression _ve = queryField.getValueExpression("defaultValue");
					if (_ve == null) {
						inputHidden.setDefaultValue(queryField.getDefaultValue());
					} else {
						inputHidden.setValueExpression("defaultValue", _ve);
					}

					inputHidden.getChildren().add(this.getQueryItem(queryField));

					containerPanel.getChildren().add(inputHidden);
				}
				// The panel is always added, even when it holds nothing.
				toolbar.getChildren().add(containerPanel);
			} else if (obj instanceof QueryCondition) {
				conditions.add(obj);
			}
		}

		// Only QueryCondition objects were collected, so the cast holds. The conditions end up
		// after every field panel.
		Iterator iter = conditions.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			toolbar.getChildren().add((QueryCondition) obj);
		}

		return toolbar;
	}

	/**
	 * This keeps only hidden inputs, built from inputHidden fields, and conditions, in their
	 * original order. Visible fields are dropped.
	 */
	private List createHiddenItems(QueryForm queryForm) {
		List queryFields = queryForm.getChildren();
		List hiddenItems = new ArrayList();
		QueryCondition queryCondition = null;
		Iterator iter2 = queryFields.iterator();
		while (iter2.hasNext()) {
			Object obj = iter2.next();
			if (obj instanceof QueryField) {
				QueryField queryField = (QueryField) obj;
				String editorType = queryField.getEditorType();
				// A QueryField with any other editor type adds nothing, so visible fields
				// disappear from a hidden-item form.
				if ("inputHidden".equals(editorType)) {
					InputHidden inputHidden = new InputHidden();
					inputHidden.setId(queryField.getId());
					inputHidden.setName(queryField.getName());
					ValueExpression _ve = queryField.getValueExpression("defaultValue");
					if (_ve == null) {
						inputHidden.setDefaultValue(queryField.getDefaultValue());
					} else {
						inputHidden.setValueExpression("defaultValue", _ve);
					}
					inputHidden.getChildren().add(this.getQueryItem(queryField));
					hiddenItems.add(inputHidden);
				}
			} else if (obj instanceof QueryCondition) {
				hiddenItems.add(obj);
			}
		}

		return hiddenItems;
	}

	/**
	 * Lays the visible fields out in a grid of label and value cells, column fields per row, then
	 * pads the last row. When the list is a flow form, it also appends two hidden rows of status
	 * check boxes.
	 */
	private UITableLayout createTableLayout(QueryList queryList, QueryForm queryForm) {
		// A zero column count becomes 2 here. The action row colspan in the converters treats zero
		// as 1, so the two layouts can disagree for a zero setting.
		int column = queryList.getColNumber() == null ? 1:queryList.getColNumber();
		if (column == 0) {
			column = 2;
		}
		List<MUIComponent> fields = queryForm.getChildren();
		UITableLayout table = new UITableLayout();
		if (!CommonUtil.isNullOrEmpty(queryList.getTableClass())) {
			table.setStyleClass(queryList.getTableClass());
		}
		// For a table style such as "color:red", the result is "color:red;width:100%;". Without a
		// style, the table is simply 100% wide.
		if (!CommonUtil.isNullOrEmpty(queryList.getTableStyle())) {
			String style = queryList.getTableStyle();
			// A width is added when the given style has none.
			if (style.toLowerCase().indexOf("width") < 0) {
				style = style + ";width:100%;";
			}
			table.setStyle(style);
		} else {
			table.setStyle("width:100%;");
		}

		// i counts only visible fields, starting at 1. Hidden fields and non-field children skip
		// the increment, so they never take a grid slot.
		int i = 1;
		UITd td = null;
		UITr tr = null;
		for (MUIComponent component : fields) {
			if (!(component instanceof QueryField))
				continue;
			// td is reset for each field, so each value branch below creates its own cell.
			td = null;
			if (component instanceof QueryField) {
				QueryField queryField = (QueryField) component;
				String editorType = queryField.getEditorType();
				String displayLabel = queryField.getDisplayLabel();
				queryField.getPropertyName();
				if ("inputHidden".equals(editorType)) {
					// hidden fields take no table cell
					continue;
				} else {

					// A new row starts at the 1st, (column+1)th, (2·column+1)th visible field, and
					// so on. With column = 3, rows start at i = 1, 4 and 7. The column == 1 case
					// needs its own test because i % 1 is never 1.
					if (column == 1 || i % column == 1) {
						tr = new UITr();
						table.getChildren().add(tr);
					}
					// Most editor types add one value cell after this label cell, but popupSelect
					// and unmatched types add only the label cell, so their row has fewer cells.
					td = new UITd();
					if (!CommonUtil.isNullOrEmpty(queryList.getLabelClass())) {
						td.setStyleClass(queryList.getLabelClass());
					}
					if (!CommonUtil.isNullOrEmpty(queryList.getLabelStyle())) {
						td.setStyle(queryList.getLabelStyle());
					}
					OutputLabel label = new OutputLabel();
					label.setValue(displayLabel);
					td.getChildren().add(label);
					tr.getChildren().add(td);
					if ("input".equals(editorType)) {
						if (queryField.getIsInterval()) {
							String defaultValue = queryField.getDefaultValue();
							String startDefault = null;
							String endDefault = null;
							// The interval default is split on the first "><" after the leading
							// '<'. For "<1><5>", the start is "1" and the end is "5". Without
							// "><", neither half gets a default.
							if (defaultValue != null && defaultValue.startsWith("<") && defaultValue.endsWith(">")) {
								// default value in the form <start><end>
								int index = defaultValue.indexOf("><");
								// Because the string starts with '<', a found "><" is never at
								// index 0. For "<><>", index is 1 and both defaults become empty
								// strings, not null.
								if (index > 0) {
									startDefault = defaultValue.substring(1, index);
									endDefault = defaultValue.substring(index + 2, defaultValue.length() - 1);
								}
							}

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}
							tr.getChildren().add(td);
							OutputLabel fromLabel = new OutputLabel();
							fromLabel.setValue(" \u4ece ");
							td.getChildren().add(fromLabel);

							InputText input = new InputText();

							// Only a parsed start default is used. In interval mode no
							// defaultValue expression and no name are copied to the two inputs.
							if (startDefault != null) {
								input.setDefaultValue(startDefault);
							}

							input.setId(queryField.getId());
							QueryItem queryItem = this.getQueryItem(queryField);
							String intervalType = queryField.getIntervalType();
							if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
								queryItem.setOperator("greaterOrEqual");
							} else {
								queryItem.setOperator("greater");
							}

							input.getChildren().add(queryItem);
							td.getChildren().add(input);

							OutputLabel toLabel = new OutputLabel();
							toLabel.setValue(" \u81f3 ");
							td.getChildren().add(toLabel);

							input = new InputText();
							if (endDefault != null) {
								input.setDefaultValue(endDefault);
							}
							input.setId(queryField.getId() + "_IntervalBehind");
							queryItem = this.getQueryItem(queryField);
							if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
								queryItem.setOperator("smallerOrEqual");
							} else {
								queryItem.setOperator("smaller");
							}

							input.getChildren().add(queryItem);
							td.getChildren().add(input);

						} else {
							InputText input = new InputText();
							// Of the table editors, only this one also copies the field's current
							// value.
							input.setValue(queryField.getValue());
							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							if (_ve == null) {
								input.setDefaultValue(queryField.getDefaultValue());
							} else {
								input.setValueExpression("defaultValue", _ve);
							}
							input.setId(queryField.getId());
							if (queryField.getStyle() != null) {
								input.setStyle(queryField.getStyle());
							}
							if (queryField.getStyleClass() != null) {
								input.setStyleClass(queryField.getStyleClass());
							}
							input.getChildren().add(this.getQueryItem(queryField));
							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}
							td.getChildren().add(input);
							tr.getChildren().add(td);
						}
					} else if ("select".equals(editorType)) {
						// The field style is copied even when it is null, unlike the input editor,
						// which tests it first.
						ComboBox comboBox = new ComboBox();
						comboBox.setId(queryField.getId());
						comboBox.setStyle(queryField.getStyle());
						if (queryField.getChildCount() > 0) {
							List subItems = queryField.getChildren();
							Iterator iters = subItems.iterator();
							while (iters.hasNext()) {
								Object subItem = iters.next();
								if (subItem instanceof MUIComponent) {
									((MUIComponent) subItem).setParent(null);
									comboBox.getChildren().add((MUIComponent) subItem);
								}
							}
						}
						ValueExpression _ve = queryField.getValueExpression("defaultValue");
						if (_ve == null) {
							comboBox.setDefaultValue(queryField.getDefaultValue());
						} else {
							comboBox.setValueExpression("defaultValue", _ve);
						}

						QueryItem queryItem = this.getQueryItem(queryField);
						comboBox.getChildren().add(queryItem);
						td = new UITd();
						if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
							td.setStyleClass(queryList.getValueClass());
						}
						if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
							td.setStyle(queryList.getValueStyle());
						}
						td.getChildren().add(comboBox);
						tr.getChildren().add(td);
					} else if ("popupSelect".equals(editorType)) {
					} else if ("time".equals(editorType)) {
						if (queryField.getIsInterval()) {
							// The interval default uses the form "<start><end>". The text between
							// the first '<' and the first "><" becomes the start default, and
							// the text between "><" and the last '>' becomes the end default. For
							// "<1><5>", index is 2, the start is "1" and the end is "5".
							// When no "><" follows the first character, both defaults stay null.
							String defaultValue = queryField.getDefaultValue();
							String startDefault = null;
							String endDefault = null;
							if (defaultValue != null && defaultValue.startsWith("<") && defaultValue.endsWith(">")) {
								// default value in the form <start><end>
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									startDefault = defaultValue.substring(1, index);
									endDefault = defaultValue.substring(index + 2, defaultValue.length() - 1);
								}
							}

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}
							tr.getChildren().add(td);
							OutputLabel fromLabel = new OutputLabel();
							fromLabel.setValue(" \u4ece ");
							td.getChildren().add(fromLabel);

							TimeField timeField = new TimeField();
							if (startDefault != null) {
								timeField.setDefaultValue(startDefault);
							}

							timeField.setId(queryField.getId());

							QueryItem queryItem = this.getQueryItem(queryField);
							String intervalType = queryField.getIntervalType();
							if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
								queryItem.setOperator("greaterOrEqual");
							} else {
								queryItem.setOperator("greater");
							}

							timeField.getChildren().add(queryItem);
							td.getChildren().add(timeField);

							OutputLabel toLabel = new OutputLabel();
							toLabel.setValue(" \u81f3 ");
							td.getChildren().add(toLabel);

							timeField = new TimeField();
							timeField.setId(queryField.getId());
							if (endDefault != null) {
								timeField.setDefaultValue(endDefault);
							}
							// This second setId replaces the id set just above, so the upper bound
							// ends up with the "_IntervalBehind" suffix.
							timeField.setId(queryField.getId() + "_IntervalBehind");
							queryItem = this.getQueryItem(queryField);
							if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
								queryItem.setOperator("smallerOrEqual");
							} else {
								queryItem.setOperator("smaller");
							}

							timeField.getChildren().add(queryItem);
							td.getChildren().add(timeField);
						} else {
							TimeField timeField = new TimeField();
							timeField.setId(queryField.getId());
							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							if (_ve == null) {
								timeField.setDefaultValue(queryField.getDefaultValue());
							} else {
								timeField.setValueExpression("defaultValue", _ve);
							}
							QueryItem queryItem = this.getQueryItem(queryField);
							timeField.getChildren().add(queryItem);
							// Unlike the other value cells, this cell takes no value class or
							// style from the list.
							td = new UITd();
							td.getChildren().add(timeField);
							tr.getChildren().add(td);
						}
					} else if ("datetime".equals(editorType) || "date".equals(editorType)) {
						if (queryField.getIsInterval()) {
							String defaultValue = queryField.getDefaultValue();
							String startDefault = null;
							String endDefault = null;
							// The "<start><end>" default is split the same way as for text and
							// time intervals. For "<1><5>", the start is "1" and the end is "5".
							if (defaultValue != null && defaultValue.startsWith("<") && defaultValue.endsWith(">")) {
								// default value in the form <start><end>
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									startDefault = defaultValue.substring(1, index);
									endDefault = defaultValue.substring(index + 2, defaultValue.length() - 1);
								}
							}

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}
							tr.getChildren().add(td);
							OutputLabel fromLabel = new OutputLabel();
							fromLabel.setValue(" \u4ece ");
							td.getChildren().add(fromLabel);

							DateTextBox dateBox = new DateTextBox();
							if (startDefault != null) {
								dateBox.setDefaultValue(startDefault);
							}

							dateBox.setId(queryField.getId());
							// The lower box uses the editor type as its selector and the field
							// style as its style.
							dateBox.setSelector(editorType);
							String format = queryField.getFormat();
							if (format == null || format.trim().length() == 0) {
								format = "yyyy\u5e74MM\u6708dd\u65e5";
							}
							dateBox.setDatePattern(format);

							dateBox.setStyle(queryField.getStyle());

							QueryItem queryItem = this.getQueryItem(queryField);
							String intervalType = queryField.getIntervalType();
							if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
								queryItem.setOperator("greaterOrEqual");
							} else {
								queryItem.setOperator("greater");
							}

							dateBox.getChildren().add(queryItem);
							td.getChildren().add(dateBox);

							OutputLabel toLabel = new OutputLabel();
							toLabel.setValue(" \u81f3 ");
							td.getChildren().add(toLabel);

							// The upper box gets the shared format and the datetime selector, but
							// not the field style.
							DateTextBox dateBox2 = new DateTextBox();
							if (endDefault != null) {
								dateBox2.setDefaultValue(endDefault);
							}
							dateBox2.setId(queryField.getId() + "_IntervalBehind");
							dateBox2.setDatePattern(format);
							dateBox2.setSelector("datetime");

							queryItem = this.getQueryItem(queryField);
							if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {
								queryItem.setOperator("smallerOrEqual");
							} else {
								queryItem.setOperator("smaller");
							}

							dateBox2.getChildren().add(queryItem);
							td.getChildren().add(dateBox2);

						} else {
							DateTextBox dateBox = new DateTextBox();
							dateBox.setId(queryField.getId());
							dateBox.setName(queryField.getName());
							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							if (_ve == null) {
								dateBox.setDefaultValue(queryField.getDefaultValue());
							} else {
								dateBox.setValueExpression("defaultValue", _ve);
							}
							dateBox.setSelector(editorType);
							// Unlike the interval boxes, the single box also gets the field's name
							// and turns the text field off.
							dateBox.setUseTextField(false);
							String format = queryField.getFormat();
							if (format == null || format.trim().length() == 0) {
								format = "yyyy\u5e74MM\u6708dd\u65e5";
							}
							dateBox.setDatePattern(format);

							dateBox.setStyle(queryField.getStyle());
							QueryItem queryItem = this.getQueryItem(queryField);
							dateBox.getChildren().add(queryItem);

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}

							td.getChildren().add(dateBox);
							tr.getChildren().add(td);

						}
					} else if ("userSelect".equals(editorType) || "depSelect".equals(editorType) || "usersSelect".equals(editorType) || "depsSelect".equals(editorType)) {
						// Four selector editor types share one CustomComponent. customType holds
						// the editor type and tells them apart.
						CustomComponent com = new CustomComponent();
						com.setId(queryField.getId());
						com.setName(queryField.getName());
						com.setCustomType(editorType);
						com.setStyle(queryField.getStyle());

						QueryItem queryItem = this.getQueryItem(queryField);
						com.getChildren().add(queryItem);
						// Custom selectors take the static default through propertyB, and no
						// expression is copied.
						com.setPropertyB(queryField.getDefaultValue());
						td = new UITd();
						if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
							td.setStyleClass(queryList.getValueClass());
						}
						if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
							td.setStyle(queryList.getValueStyle());
						}
						td.getChildren().add(com);
						tr.getChildren().add(td);
					} else if ("number".equals(editorType)) {
						if (queryField.getIsInterval()) {
							String defaultValue = queryField.getDefaultValue();
							String startDefault = null;
							String endDefault = null;
							// The "<start><end>" default is split the same way as for the other
							// interval editors. With no "><" present, both spinners start without
							// a default.
							if (defaultValue != null && defaultValue.startsWith("<") && defaultValue.endsWith(">")) {
								// default value in the form <start><end>
								int index = defaultValue.indexOf("><");
								if (index > 0) {
									startDefault = defaultValue.substring(1, index);
									endDefault = defaultValue.substring(index + 2, defaultValue.length() - 1);
								}
							}

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}
							tr.getChildren().add(td);
							OutputLabel fromLabel = new OutputLabel();
							fromLabel.setValue(" \u4ece ");
							td.getChildren().add(fromLabel);

							NumberSpinner numberSpinner = new NumberSpinner();
							numberSpinner.setId(queryField.getId());

							// Only a parsed start default is set. The spinners in interval mode
							// get no name and no defaultValue expression.
							if (startDefault != null) {
								numberSpinner.setDefaultValue(startDefault);
							}

							numberSpinner.setId(queryField.getId());

							QueryItem queryItem = this.getQueryItem(queryField);
							String intervalType = queryField.getIntervalType();
							if (intervalType != null && intervalType.indexOf("leftClose") >= 0) {
								queryItem.setOperator("greaterOrEqual");
							} else {
								queryItem.setOperator("greater");
							}

							numberSpinner.getChildren().add(queryItem);
							td.getChildren().add(numberSpinner);

							OutputLabel toLabel = new OutputLabel();
							toLabel.setValue(" \u81f3 ");
							td.getChildren().add(toLabel);

							numberSpinner = new NumberSpinner();

							if (endDefault != null) {
								numberSpinner.setDefaultValue(endDefault);
							}

							numberSpinner.setId(queryField.getId() + "_IntervalBehind");
							queryItem = this.getQueryItem(queryField);
							if (intervalType != null && intervalType.indexOf("RightClose") >= 0) {

								queryItem.setOperator("smallerOrEqual");
							} else {
								queryItem.setOperator("smaller");
							}

							numberSpinner.getChildren().add(queryItem);
							td.getChildren().add(numberSpinner);

						} else {
							NumberSpinner numberSpinner = new NumberSpinner();
							numberSpinner.setId(queryField.getId());
							numberSpinner.setName(queryField.getName());

							QueryItem queryItem = this.getQueryItem(queryField);
							numberSpinner.getChildren().add(queryItem);

							ValueExpression _ve = queryField.getValueExpression("defaultValue");
							// The static default value is used when no expression is bound.
							if (_ve == null) {
								numberSpinner.setDefaultValue(queryField.getDefaultValue());
							} else {
								numberSpinner.setValueExpression("defaultValue", _ve);
							}

							td = new UITd();
							if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
								td.setStyleClass(queryList.getValueClass());
							}
							if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
								td.setStyle(queryList.getValueStyle());
							}

							td.getChildren().add(numberSpinner);
							tr.getChildren().add(td);

						}
					}
				}
			}
			// After the loop, i - 1 equals the number of visible fields placed, and the padding
			// step below relies on that count.
			++i;
		}

		// fill the last row with empty cells when it is not complete
		if ((i - 1) % column != 0) {

			// The converters call this method only for a form that is not in hidden-item mode, so
			// this test passes when it is reached from them.
			if (!queryForm.getHiddenItem()) {
				int k = 0;

				// Filler pairs are added until i reaches a multiple of column. For 4 fields and 3
				// columns, i goes 4 → 5 → 6, adding two label/value pairs, so the last row holds
				// three pairs like the others.
				--i;
				// With one column every row is already full, so no padding is added.
				while (column != 1) {
					if (i % column == 0)
						break;

					td = new UITd();
					// k alternates the first cell of each filler pair between label styling and
					// value styling. The second cell of each pair always takes value styling.
					if (k == 0) {
						if (!CommonUtil.isNullOrEmpty(queryList.getLabelClass())) {
							td.setStyleClass(queryList.getLabelClass());
						}
						if (!CommonUtil.isNullOrEmpty(queryList.getLabelStyle())) {
							td.setStyle(queryList.getLabelStyle());
						}
						k = 1;
					} else {
						if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
							td.setStyleClass(queryList.getValueClass());
						}
						if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
							td.setStyle(queryList.getValueStyle());
						}
						k = 0;
					}
					if (tr == null)
						break;
					tr.getChildren().add(td);
					td = new UITd();
					if (!CommonUtil.isNullOrEmpty(queryList.getValueClass())) {
						td.setStyleClass(queryList.getValueClass());
					}
					if (!CommonUtil.isNullOrEmpty(queryList.getValueStyle())) {
						td.setStyle(queryList.getValueStyle());
					}
					tr.getChildren().add(td);
					++i;
				}
			}
		}

		// hidden rows with flow and approval status filters
		if (queryList.isQueryFlowForm()) {
			// Both status rows are hidden with display:none and have fixed ids, trFlow and
			// trApprove. Their labels are fixed strings.
			tr = new UITr();
			tr.setId("trFlow");
			tr.setStyle("display:none");
			table.getChildren().add(tr);
			// This uses the column count of the layout built above.
			int colNumber = column;
			td = new UITd();
			td.setStyle("text-align: center;height:36px;");
			OutputLabel toLabel = new OutputLabel();
			toLabel.setValue(" \u6d41\u7a0b\u72b6\u6001 ");
			td.getChildren().add(toLabel);
			tr.getChildren().add(td);
			td = new UITd();
			// The label cell takes one slot, so the check boxes span the remaining colNumber * 2 -
			// 1 cells. With 3 columns, that is 5.
			td.setColspan(colNumber * 2 - 1);
			CheckBox checkBox = new CheckBox();
			// Each check box has a fixed id, and its label and labelValue are set to the same
			// fixed string.
			checkBox.setId("flowRunningStatus");
			checkBox.setLabel("\u672a\u7ed3\u675f");
			checkBox.setLabelValue("\u672a\u7ed3\u675f");
			checkBox.setStyle("width:100px;");
			// Every status check box starts selected except the first approval one, so by default
			// the filter covers all statuses but that one.
			checkBox.setSelected(true);
			td.getChildren().add(checkBox);

			checkBox = new CheckBox();
			checkBox.setId("flowCompleteStatus");
			checkBox.setLabel("\u5df2\u7ed3\u675f");
			checkBox.setLabelValue("\u5df2\u7ed3\u675f");
			checkBox.setStyle("width:100px;");
			checkBox.setSelected(true);
			td.getChildren().add(checkBox);

			checkBox = new CheckBox();
			checkBox.setId("flowTerminateStatus");
			checkBox.setLabel("\u7ec8\u6b62");
			checkBox.setLabelValue("\u7ec8\u6b62");
			checkBox.setStyle("width:100px;");
			checkBox.setSelected(true);
			td.getChildren().add(checkBox);

			tr.getChildren().add(td);

			tr = new UITr();
			tr.setId("trApprove");
			tr.setStyle("display:none");

			table.getChildren().add(tr);

			td = new UITd();
			td.setStyle("text-align: center;height:36px;");
			toLabel = new OutputLabel();
			toLabel.setValue(" \u6838\u5b9a\u72b6\u6001 ");
			td.getChildren().add(toLabel);
			tr.getChildren().add(td);

			td = new UITd();
			td.setColspan(colNumber * 2 - 1);

			checkBox = new CheckBox();
			// The approval row repeats the layout of the flow row: a centered 36px label cell,
			// then one cell spanning the rest with three 100px check boxes.
			checkBox.setId("unAproveStatus");
			checkBox.setLabel("\u672a\u6838\u5b9a");
			checkBox.setLabelValue("\u672a\u6838\u5b9a");
			checkBox.setSelected(false);
			checkBox.setStyle("width:100px;");
			td.getChildren().add(checkBox);

			checkBox = new CheckBox();
			checkBox.setId("approvePassStatus");
			checkBox.setLabel("\u901a\u8fc7");
			checkBox.setLabelValue("\u901a\u8fc7");
			checkBox.setStyle("width:100px;");
			checkBox.setSelected(true);
			td.getChildren().add(checkBox);

			checkBox = new CheckBox();
			checkBox.setId("approveCancelStatus");
			checkBox.setLabel("\u672a\u901a\u8fc7");
			checkBox.setLabelValue("\u672a\u901a\u8fc7");
			checkBox.setStyle("width:100px;");
			checkBox.setSelected(true);

			td.getChildren().add(checkBox);

			tr.getChildren().add(td);

		}

		return table;
	}

	/**
	 * A bound "valid" expression takes priority over the static value. The static value is turned
	 * into a string, so a null becomes "null".
	 */
	private static QueryItem getQueryItem(QueryField queryField) {
		QueryItem queryItem = new QueryItem();
		// The key is the field's property name, so both halves of an interval share one key and
		// differ only in their operator.
		queryItem.setKey(queryField.getPropertyName());
		// The field's own operator is set first. The interval branches overwrite it afterwards
		// with their bound operators.
		queryItem.setOperator(queryField.getOperator());
		if (queryField.getValueBinding("valid") != null) {
			queryItem.setValueBinding("valid", queryField.getValueBinding("valid"));
		} else {
			// For a valid value of false the item gets "false". A null value, if the getter
			// returns an object, gets "null".
			queryItem.setValid(queryField.getValid() + "");
		}

		return queryItem;
	}

}
