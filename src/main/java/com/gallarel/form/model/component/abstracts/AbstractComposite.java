/*
 * Gives a single component a single set of properties, while the values are actually stored in its
 * child components, mainly a query form and a data grid. Each accessor first finds its target
 * child. Query, paging, entity, type and test-data properties go to the QueryForm child, and grid,
 * editing, tree, grouping, summary, event and EL properties go to the DataGrid child. Most child
 * lookups add a missing child on first use, so even a getter can change the component tree. Entity
 * and type are the only settings written to both children, and a tag-name search walks any subtree
 * depth-first.
 */
package com.gallarel.form.model.component.abstracts;

import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryForm;

import java.util.Iterator;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;

/**
 * Stores no property values in the accessors below. Every get or set forwards to a child found or
 * created by one of the lookup methods, so two reads of one property agree only while the same
 * child stays in getChildren().
 */
public class AbstractComposite extends MUIComponentBase {

	private Boolean needPage;
	private Integer totalCount;
	private Boolean autoFetchData;
	private Boolean canDragSelect;
	private Boolean canSelectAll;
	private Boolean alternateRecordStyles;
	private Boolean showRollOver;
	private Boolean canSort;
	private Boolean canMultiSort;
	private Boolean sortInClient;
	private Boolean canResizeFields;
	private Boolean showHeader;
	private Boolean showEmptyMessage;
	private Boolean canPickFields;
	private Boolean canFreezeFields;
	private Boolean showFilterEditor;
	private Boolean filterOnKeypress;
	private Boolean wrapCells;
	private Boolean fixedRecordHeights;
	private Integer freezeColumnCount;

	@Override
	public String getFamily() {
		return null;
	}

	/**
	 * Returns the first direct child that is a QueryForm. If there is none, it builds one, appends
	 * it to the children and returns it. After the first call, every later call finds that same
	 * instance, so values set through it persist.
	 */
	public QueryForm getQueryForm() {
		// Scans in child order, so if several QueryForm children exist, the earliest one is the
		// one used and the others are never reached by these accessors.
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof QueryForm) {
				return (QueryForm) subCom;
			}
		}
		// Appending here, instead of only returning the new instance, lets the next lookup find
		// it. Otherwise each query setter would write to a throwaway object.
		QueryForm queryForm = new QueryForm();
		getChildren().add(queryForm);

		return queryForm;
	}

	/**
	 * Searches only the direct children for a DataPaginator and returns the first one found. When
	 * none exists, it returns a freshly constructed paginator.
	 */
	public DataPaginator getDataPaginator() {
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof DataPaginator) {
				return (DataPaginator) subCom;
			}
		}
		DataPaginator paginator = new DataPaginator();

		return paginator;
	}

	/**
	 * Works like the QueryForm lookup. It returns the first ActionButtons child or appends a new
	 * one, so repeated calls on an empty composite yield one shared instance.
	 */
	public ActionButtons getActionButtons() {
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof ActionButtons) {
				return (ActionButtons) subCom;
			}
		}
		ActionButtons actionButtons = new ActionButtons();
		getChildren().add(actionButtons);

		return actionButtons;
	}

	/**
	 * Looks one level deeper than the other lookups. It gets the grid first, which may create and
	 * append a DataGrid, then searches the grid's own children for a DataRow. On an empty
	 * composite, the first call appends a DataGrid to this component and a DataRow to that grid,
	 * and a second call returns the same DataRow.
	 */
	public DataRow getDataRow() {
		DataGrid dataGrid = getDataGrid();
		for (MUIComponent subCom : dataGrid.getChildren()) {
			if (subCom instanceof DataRow) {
				return (DataRow) subCom;
			}
		}
		DataRow dataRow = new DataRow();
		dataGrid.getChildren().add(dataRow);

		return dataRow;
	}

	/**
	 * Searches this component's direct children, not the grid's, for MergeHeaders, and appends a
	 * new one when absent.
	 */
	public MergeHeaders getMergeHeaders() {
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof MergeHeaders) {
				return (MergeHeaders) subCom;
			}
		}
		MergeHeaders mergeHeaders = new MergeHeaders();
		getChildren().add(mergeHeaders);

		return mergeHeaders;
	}

	/**
	 * Answers whether a DataGrid child is already present without creating one. Use this when a
	 * caller must not trigger the side effect of getDataGrid or of any grid-backed getter.
	 */
	public boolean isExistDataGrid() {
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof DataGrid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Central lookup behind nearly every accessor below. It returns the first DataGrid among the
	 * direct children or appends a new one. Because the scan repeats on each call, each forwarded
	 * property costs a linear pass over the children.
	 */
	public DataGrid getDataGrid() {
		for (MUIComponent subCom : getChildren()) {
			if (subCom instanceof DataGrid) {
				return (DataGrid) subCom;
			}
		}
		// The new grid goes at the end of the child list. Its position relative to a QueryForm
		// therefore depends on which kind of accessor was called first, for example QueryForm then
		// DataGrid after setEntity on an empty composite.
		DataGrid dataGrid = new DataGrid();
		getChildren().add(dataGrid);

		return dataGrid;
	}

	/**
	 * Like getDataRow, it resolves the grid first and then looks for HiddenCells among the grid's
	 * children, appending a new HiddenCells there if none is found.
	 */
	public HiddenCells getHiddenCells() {
		DataGrid dataGrid = getDataGrid();
		for (MUIComponent subCom : dataGrid.getChildren()) {
			if (subCom instanceof HiddenCells) {
				return (HiddenCells) subCom;
			}
		}
		HiddenCells hiddenCells = new HiddenCells();
		dataGrid.getChildren().add(hiddenCells);

		return hiddenCells;
	}

	/**
	 * Paging state lives on the QueryForm, so reading the page number on a composite with no
	 * children first appends a QueryForm and then reads from that new instance.
	 */
	public int getCurrentPageNumber() {
		return (getQueryForm()).getCurrentPageNumber();
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		(getQueryForm()).setCurrentPageNumber(currentPageNumber);
	}

	/**
	 * The per-page count is kept on the QueryForm. It is a separate value from the grid's
	 * dataPageSize string further down, so setting one never changes the other.
	 */
	public int getPerPageCount() {
		return (getQueryForm()).getPerPageCount();
	}

	public void setPerPageCount(int count) {
		(getQueryForm()).setPerPageCount(count);
	}

	/**
	 * Reads the entity only from the QueryForm, even though setEntity also writes it to the grid.
	 * A value set directly on the grid is not seen here.
	 */
	public String getEntity() {
		return (getQueryForm()).getEntity();
	}

	/**
	 * Writes the same entity to both children, QueryForm first and then DataGrid, so the query
	 * side and the grid side name the same entity. Either call creates its child if it is missing.
	 */
	public void setEntity(String entity) {
		(getQueryForm()).setEntity(entity);
		(getDataGrid()).setEntity(entity);
	}

	/**
	 * Pagination, auto-load, data processor and query caching are all held by the QueryForm. None
	 * of them is copied to the grid.
	 */
	public void setPagination(boolean pagination) {
		(getQueryForm()).setPagination(pagination);
	}

	public boolean getPagination() {
		return (getQueryForm()).getPagination();
	}

	public boolean getAutoLoadData() {
		return (getQueryForm()).getAutoLoadData();
	}

	public void setAutoLoadData(boolean auto) {
		(getQueryForm()).setAutoLoadData(auto);
	}

	public String getDataProcessor() {
		return (getQueryForm()).getDataProcessor();
	}

	public void setDataProcessor(String value) {
		(getQueryForm()).setDataProcessor(value);
	}

	public boolean getIsQueryCached() {
		return (getQueryForm()).getIsQueryCached();
	}

	public void setIsQueryCached(boolean isQueryCached) {
		(getQueryForm()).setIsQueryCached(isQueryCached);
	}

	/**
	 * Like getEntity, the type is read back from the QueryForm alone.
	 */
	public String getType() {

		return (getQueryForm()).getType();
	}

	/**
	 * Sets the type on both the QueryForm and the DataGrid, in that order, keeping the two
	 * children consistent in the same way setEntity does.
	 */
	public void setType(String type) {
		(getQueryForm()).setType(type);
		(getDataGrid()).setType(type);

	}

	/**
	 * From here on, nearly every property is held by the DataGrid child, and each getter may
	 * append a grid before reading. Only the test-data pair at the end goes back to the QueryForm.
	 */
	public Boolean getInitData() {
		return getDataGrid().getInitData();
	}

	public void setInitData(Boolean initData) {
		(getDataGrid()).setInitData(initData);
	}

	/**
	 * The data provider is passed as an identifier string and stored on the grid unchanged.
	 */
	public String getDataProvider() {
		return (getDataGrid()).getDataProvider();
	}

	public void setDataProvider(String dataProviderId) {
		(getDataGrid()).setDataProvider(dataProviderId);
	}

	/**
	 * Forwards the boxed Boolean as is, so a null passed to the setter reaches the grid as null.
	 */
	public Boolean getAutoFetchData() {
		return (getDataGrid()).getAutoFetchData();
	}

	public void setAutoFetchData(Boolean autoFetchData) {
		(getDataGrid()).setAutoFetchData(autoFetchData);
	}

	/**
	 * Selection type, appearance, drag-select and the select-all string are all grid settings,
	 * carried as strings or Booleans without conversion here.
	 */
	public String getSelectionTypeStr() {
		return (getDataGrid()).getSelectionTypeStr();
	}

	public void setSelectionTypeStr(String selectionType) {
		(getDataGrid()).setSelectionTypeStr(selectionType);
	}

	public String getSelectionAppearance() {
		return (getDataGrid()).getSelectionAppearance();
	}

	public void setSelectionAppearance(String selectionAppearance) {
		(getDataGrid()).setSelectionAppearance(selectionAppearance);
	}

	public Boolean getCanDragSelect() {
		return (getDataGrid()).getCanDragSelect();
	}

	public void setCanDragSelect(Boolean canDragSelect) {
		(getDataGrid()).setCanDragSelect(canDragSelect);
	}

	public String getCanSelectAllStr() {
		return (getDataGrid()).getCanSelectAllStr();
	}

	public void setCanSelectAllStr(String canSelectAllStr) {
		(getDataGrid()).setCanSelectAllStr(canSelectAllStr);
	}

	public Boolean getAlternateRecordStyles() {
		return (getDataGrid()).getAlternateRecordStyles();
	}

	public void setAlternateRecordStyles(Boolean alternateRecordStyles) {
		(getDataGrid()).setAlternateRecordStyles(alternateRecordStyles);
	}

	/**
	 * The alternate-row style name and the frequency travel as strings. Any parsing of the
	 * frequency happens in the grid, not in this forwarding code.
	 */
	public String getAlternateBodyStyleName() {
		return (getDataGrid()).getAlternateBodyStyleName();
	}

	public void setAlternateBodyStyleName(String alternateBodyStyleName) {
		(getDataGrid()).setAlternateBodyStyleName(alternateBodyStyleName);
	}

	public String getAlternateRecordFrequency() {
		return (getDataGrid()).getAlternateRecordFrequency();
	}

	public void setAlternateRecordFrequency(String alternateRecordFrequency) {
		(getDataGrid()).setAlternateRecordFrequency(alternateRecordFrequency);
	}

	public Boolean getShowRollOver() {
		return (getDataGrid()).getShowRollOver();
	}

	public void setShowRollOver(Boolean showRollOver) {
		(getDataGrid()).setShowRollOver(showRollOver);
	}

	public Boolean getCanSort() {
		return (getDataGrid()).getCanSort();
	}

	public void setCanSort(Boolean canSort) {
		(getDataGrid()).setCanSort(canSort);
	}

	public Boolean getCanMultiSort() {
		return (getDataGrid()).getCanMultiSort();
	}

	public void setCanMultiSort(Boolean canMultiSort) {
		(getDataGrid()).setCanMultiSort(canMultiSort);
	}

	/**
	 * Sort arrow placement is a string setting, while the sort switches around it are Booleans.
	 * All of them are passed to the grid unchanged.
	 */
	public String getShowSortArrow() {
		return (getDataGrid()).getShowSortArrow();
	}

	public void setShowSortArrow(String showSortArrow) {
		(getDataGrid()).setShowSortArrow(showSortArrow);
	}

	public Boolean getSortInClient() {
		return (getDataGrid()).getSortInClient();
	}

	public void setSortInClient(Boolean sortInClient) {
		(getDataGrid()).setSortInClient(sortInClient);
	}

	/**
	 * The grid's page size is a string and is independent of the QueryForm's per-page count read
	 * by getPerPageCount.
	 */
	public String getDataPageSize() {
		return (getDataGrid()).getDataPageSize();
	}

	public void setDataPageSize(String dataPageSize) {
		(getDataGrid()).setDataPageSize(dataPageSize);
	}

	public Boolean getCanResizeFields() {
		return (getDataGrid()).getCanResizeFields();
	}

	public void setCanResizeFields(Boolean canResizeFields) {
		(getDataGrid()).setCanResizeFields(canResizeFields);
	}

	public Boolean getShowHeader() {
		return (getDataGrid()).getShowHeader();
	}

	public void setShowHeader(Boolean showHeader) {
		(getDataGrid()).setShowHeader(showHeader);
	}

	public Boolean getShowEmptyMessage() {
		return (getDataGrid()).getShowEmptyMessage();
	}

	public void setShowEmptyMessage(Boolean showEmptyMessage) {
		(getDataGrid()).setShowEmptyMessage(showEmptyMessage);
	}

	/**
	 * The empty-grid message and the empty-cell placeholder are both plain strings stored on the
	 * grid.
	 */
	public String getEmptyMessage() {
		return (getDataGrid()).getEmptyMessage();
	}

	public void setEmptyMessage(String emptyMessage) {
		(getDataGrid()).setEmptyMessage(emptyMessage);
	}

	public String getEmptyCellValue() {
		return (getDataGrid()).getEmptyCellValue();
	}

	public void setEmptyCellValue(String emptyCellValue) {
		(getDataGrid()).setEmptyCellValue(emptyCellValue);
	}

	public Boolean getCanPickFields() {
		return (getDataGrid()).getCanPickFields();
	}

	public void setCanPickFields(Boolean canPickFields) {
		(getDataGrid()).setCanPickFields(canPickFields);
	}

	public Boolean getCanGroupBy() {
		return (getDataGrid()).getCanGroupBy();
	}

	public void setCanGroupBy(Boolean canGroupBy) {
		(getDataGrid()).setCanGroupBy(canGroupBy);
	}

	public Boolean getCanFreezeFields() {
		return (getDataGrid()).getCanFreezeFields();
	}

	public void setCanFreezeFields(Boolean canFreezeFields) {
		(getDataGrid()).setCanFreezeFields(canFreezeFields);
	}

	public Boolean getShowFilterEditor() {
		return (getDataGrid()).getShowFilterEditor();
	}

	public void setShowFilterEditor(Boolean showFilterEditor) {
		(getDataGrid()).setShowFilterEditor(showFilterEditor);
	}

	public Boolean getFilterOnKeypress() {
		return (getDataGrid()).getFilterOnKeypress();
	}

	public void setFilterOnKeypress(Boolean filterOnKeypress) {
		(getDataGrid()).setFilterOnKeypress(filterOnKeypress);
	}

	public Boolean getWrapCells() {
		return (getDataGrid()).getWrapCells();
	}

	public void setWrapCells(Boolean wrapCells) {
		(getDataGrid()).setWrapCells(wrapCells);
	}

	public Boolean getFixedRecordHeights() {
		return (getDataGrid()).getFixedRecordHeights();
	}

	public void setFixedRecordHeights(Boolean fixedRecordHeights) {
		(getDataGrid()).setFixedRecordHeights(fixedRecordHeights);
	}

	/**
	 * Record and cell click, double-click and context-click handlers are kept as strings on the
	 * grid. Nothing here checks or runs them.
	 */
	public String getRecordClick() {
		return (getDataGrid()).getRecordClick();
	}

	public void setRecordClick(String recordClick) {
		(getDataGrid()).setRecordClick(recordClick);
	}

	public String getRecordDoubleClick() {
		return (getDataGrid()).getRecordDoubleClick();
	}

	public void setRecordDoubleClick(String recordDoubleClick) {
		(getDataGrid()).setRecordDoubleClick(recordDoubleClick);
	}

	public String getRowContextClick() {
		return (getDataGrid()).getRowContextClick();
	}

	public void setRowContextClick(String rowContextClick) {
		(getDataGrid()).setRowContextClick(rowContextClick);
	}

	public String getCellClick() {
		return (getDataGrid()).getCellClick();
	}

	public void setCellClick(String cellClick) {
		(getDataGrid()).setCellClick(cellClick);
	}

	public String getCellDoubleClick() {
		return (getDataGrid()).getCellDoubleClick();
	}

	public void setCellDoubleClick(String cellDoubleClick) {
		(getDataGrid()).setCellDoubleClick(cellDoubleClick);
	}

	public String getCellContextClick() {
		return (getDataGrid()).getCellContextClick();
	}

	public void setCellContextClick(String cellContextClick) {
		(getDataGrid()).setCellContextClick(cellContextClick);
	}

	public Boolean getCanReorderRecords() {
		return (getDataGrid()).getCanReorderRecords();
	}

	public void setCanReorderRecords(Boolean canReorderRecords) {
		(getDataGrid()).setCanReorderRecords(canReorderRecords);
	}

	public Boolean getCanHover() {
		return (getDataGrid()).getCanHover();
	}

	public void setCanHover(Boolean canHover) {
		(getDataGrid()).setCanHover(canHover);
	}

	/**
	 * The hover width is kept as a string, so callers may pass whatever form the grid accepts.
	 */
	public String getHoverWidth() {
		return (getDataGrid()).getHoverWidth();
	}

	public void setHoverWidth(String hoverWidth) {
		(getDataGrid()).setHoverWidth(hoverWidth);
	}

	public Boolean getShowAllRecords() {
		return (getDataGrid()).getShowAllRecords();
	}

	public void setShowAllRecords(Boolean showAllRecords) {
		(getDataGrid()).setShowAllRecords(showAllRecords);
	}

	/**
	 * Auto-fit mode and the maximum record count are both strings here. The count is not converted
	 * to a number at this layer.
	 */
	public String getAutoFitData() {
		return (getDataGrid()).getAutoFitData();
	}

	public void setAutoFitData(String autoFitData) {
		(getDataGrid()).setAutoFitData(autoFitData);
	}

	public String getAutoFitMaxRecords() {
		return (getDataGrid()).getAutoFitMaxRecords();
	}

	public void setAutoFitMaxRecords(String autoFitMaxRecords) {
		(getDataGrid()).setAutoFitMaxRecords(autoFitMaxRecords);
	}

	public Boolean getCanEdit() {
		return (getDataGrid()).getCanEdit();
	}

	public void setCanEdit(Boolean canEdit) {
		(getDataGrid()).setCanEdit(canEdit);
	}

	public Boolean getEditByCell() {
		return (getDataGrid()).getEditByCell();
	}

	public void setEditByCell(Boolean editByCell) {
		(getDataGrid()).setEditByCell(editByCell);
	}

	/**
	 * The frozen column count is a boxed Integer, so null can be stored and read back through the
	 * grid.
	 */
	public Integer getFreezeColumnCount() {
		return (getDataGrid()).getFreezeColumnCount();
	}

	public void setFreezeColumnCount(Integer freezeColumnCount) {
		(getDataGrid()).setFreezeColumnCount(freezeColumnCount);
	}

	public String getHeaderHeight() {
		return (getDataGrid()).getHeaderHeight();
	}

	public void setHeaderHeight(String headerHeight) {
		(getDataGrid()).setHeaderHeight(headerHeight);
	}

	/**
	 * The edit trigger, modal editing and the pending-edit style and CSS text below all belong to
	 * the grid's editing settings.
	 */
	public String getEditEvent() {
		return (getDataGrid()).getEditEvent();
	}

	public void setEditEvent(String editEvent) {
		(getDataGrid()).setEditEvent(editEvent);
	}

	public Boolean getModalEditing() {
		return (getDataGrid()).getModalEditing();
	}

	public void setModalEditing(Boolean modalEditing) {
		(getDataGrid()).setModalEditing(modalEditing);
	}

	public String getEditPendingBaseStyle() {
		return (getDataGrid()).getEditPendingBaseStyle();
	}

	public void setEditPendingBaseStyle(String editPendingBaseStyle) {
		(getDataGrid()).setEditPendingBaseStyle(editPendingBaseStyle);
	}

	public String getEditPendingCSSText() {
		return (getDataGrid()).getEditPendingCSSText();
	}

	public void setEditPendingCSSText(String editPendingCSSText) {
		(getDataGrid()).setEditPendingCSSText(editPendingCSSText);
	}

	public Boolean getConfirmDiscardEdits() {
		return (getDataGrid()).getConfirmDiscardEdits();
	}

	public void setConfirmDiscardEdits(Boolean confirmDiscardEdits) {
		(getDataGrid()).setConfirmDiscardEdits(confirmDiscardEdits);
	}

	public String getConfirmDiscardEditsMessage() {
		return (getDataGrid()).getConfirmDiscardEditsMessage();
	}

	public void setConfirmDiscardEditsMessage(String confirmDiscardEditsMessage) {
		(getDataGrid()).setConfirmDiscardEditsMessage(confirmDiscardEditsMessage);
	}

	/**
	 * The Enter and Escape key actions are strings forwarded to the grid with no mapping done
	 * here.
	 */
	public String getEnterKeyEditAction() {
		return (getDataGrid()).getEnterKeyEditAction();
	}

	public void setEnterKeyEditAction(String enterKeyEditAction) {
		(getDataGrid()).setEnterKeyEditAction(enterKeyEditAction);
	}

	public String getEscapeKeyEditAction() {
		return (getDataGrid()).getEscapeKeyEditAction();
	}

	public void setEscapeKeyEditAction(String escapeKeyEditAction) {
		(getDataGrid()).setEscapeKeyEditAction(escapeKeyEditAction);
	}

	/**
	 * Line-number visibility, start value, alignment, title, width and height all go to the grid.
	 * The start value is a boxed Integer, and the sizes are strings.
	 */
	public Boolean getShowLineNumber() {
		return (getDataGrid()).getShowLineNumber();
	}

	public void setShowLineNumber(Boolean showLineNumber) {
		(getDataGrid()).setShowLineNumber(showLineNumber);
	}

	public Integer getStartLineNumber() {
		return (getDataGrid()).getStartLineNumber();
	}

	public void setStartLineNumber(Integer startLineNumber) {
		(getDataGrid()).setStartLineNumber(startLineNumber);
	}

	public String getLineNumberAlign() {
		return (getDataGrid()).getLineNumberAlign();
	}

	public void setLineNumberAlign(String lineNumberAlign) {
		(getDataGrid()).setLineNumberAlign(lineNumberAlign);
	}

	/**
	 * Reads the grid's isNeedPage value, while the setter below writes through setNeedPage. The
	 * getter name differs from the setter's but reaches the same grid value.
	 */
	public boolean getIsNeesPage() {
		return (getDataGrid()).isNeedPage();
	}

	public void setNeedPage(boolean needPage) {
		(getDataGrid()).setNeedPage(needPage);
	}

	/**
	 * Row expansion switches and the expansion mode string control how grid records open.
	 */
	public Boolean getCanExpandRecords() {
		return (getDataGrid()).getCanExpandRecords();
	}

	public void setCanExpandRecords(Boolean canExpandRecords) {
		(getDataGrid()).setCanExpandRecords(canExpandRecords);
	}

	public Boolean getCanExpandMultipleRecords() {
		return (getDataGrid()).getCanExpandMultipleRecords();
	}

	public void setCanExpandMultipleRecords(Boolean canExpandMultipleRecords) {
		(getDataGrid()).setCanExpandMultipleRecords(canExpandMultipleRecords);
	}

	public String getExpansionMode() {
		return (getDataGrid()).getExpansionMode();
	}

	public void setExpansionMode(String expansionMode) {
		(getDataGrid()).setExpansionMode(expansionMode);
	}

	/**
	 * The related data source and the detail field name are string references stored on the grid.
	 * They are not resolved here.
	 */
	public String getRelatedDataSource() {
		return (getDataGrid()).getRelatedDataSource();
	}

	public void setRelatedDataSource(String relatedDataSource) {
		(getDataGrid()).setRelatedDataSource(relatedDataSource);
	}

	public String getDetailField() {
		return (getDataGrid()).getDetailField();
	}

	public void setDetailField(String detailField) {
		(getDataGrid()).setDetailField(detailField);
	}

	public String getExtentionAttribute() {
		return (getDataGrid()).getExtentionAttribute();
	}

	public void setExtentionAttribute(String extentionAttribute) {
		(getDataGrid()).setExtentionAttribute(extentionAttribute);
	}

	/**
	 * Primary key, foreign key and root value are strings the grid uses when it shows hierarchical
	 * data. They are stored as given.
	 */
	public String getPrimaryKey() {
		return (getDataGrid()).getPrimaryKey();
	}

	public void setPrimaryKey(String primaryKey) {
		(getDataGrid()).setPrimaryKey(primaryKey);
	}

	public String getForeignKey() {
		return (getDataGrid()).getForeignKey();
	}

	public void setForeignKey(String foreignKey) {
		(getDataGrid()).setForeignKey(foreignKey);
	}

	public String getRootValue() {
		return (getDataGrid()).getRootValue();
	}

	public void setRootValue(String rootValue) {
		(getDataGrid()).setRootValue(rootValue);
	}

	/**
	 * The render type and the tree display options that follow, such as icons, open icons, partial
	 * and cascade selection, and the initial level, are all grid settings.
	 */
	public String getRenderType() {
		return (getDataGrid()).getRenderType();
	}

	public void setRenderType(String renderType) {
		(getDataGrid()).setRenderType(renderType);
	}

	public Boolean getShowSelectedStyle() {
		return (getDataGrid()).getShowSelectedStyle();
	}

	public void setShowSelectedStyle(Boolean showSelectedStyle) {
		(getDataGrid()).setShowSelectedStyle(showSelectedStyle);
	}

	public String getNodeIcon() {
		return (getDataGrid()).getNodeIcon();
	}

	public void setNodeIcon(String nodeIcon) {
		(getDataGrid()).setNodeIcon(nodeIcon);
	}

	public String getFolderIcon() {
		return (getDataGrid()).getFolderIcon();
	}

	public void setFolderIcon(String folderIcon) {
		(getDataGrid()).setFolderIcon(folderIcon);
	}

	public Boolean getShowOpenIcons() {
		return (getDataGrid()).getShowOpenIcons();
	}

	public void setShowOpenIcons(Boolean showOpenIcons) {
		(getDataGrid()).setShowOpenIcons(showOpenIcons);
	}

	public Boolean getShowPartialSelection() {
		return (getDataGrid()).getShowPartialSelection();
	}

	public void setShowPartialSelection(Boolean showPartialSelection) {
		(getDataGrid()).setShowPartialSelection(showPartialSelection);
	}

	public Boolean getCascadeSelection() {
		return (getDataGrid()).getCascadeSelection();
	}

	public void setCascadeSelection(Boolean cascadeSelection) {
		(getDataGrid()).setCascadeSelection(cascadeSelection);
	}

	public Integer getInitLevel() {
		return (getDataGrid()).getInitLevel();
	}

	public void setInitLevel(Integer initLevel) {
		(getDataGrid()).setInitLevel(initLevel);
	}

	public String getClosedIconSuffix() {
		return (getDataGrid()).getClosedIconSuffix();
	}

	public void setClosedIconSuffix(String closedIconSuffix) {
		(getDataGrid()).setClosedIconSuffix(closedIconSuffix);
	}

	/**
	 * Style and style class are forwarded to the grid rather than kept on this component, so
	 * styling the composite means styling its grid.
	 */
	public String getStyle() {
		return (getDataGrid()).getStyle();
	}

	public void setStyle(String style) {
		(getDataGrid()).setStyle(style);
	}

	/**
	 * The disabled expression is a string passed to the grid without any evaluation at this level.
	 */
	public String getDisabledExpression() {
		return (getDataGrid()).getDisabledExpression();
	}

	public void setDisabledExpression(String disabledExpression) {
		(getDataGrid()).setDisabledExpression(disabledExpression);
	}

	public String getStyleClass() {
		return (getDataGrid()).getStyleClass();
	}

	public void setStyleClass(String styleClass) {
		(getDataGrid()).setStyleClass(styleClass);
	}

	public Boolean getCanCustomFilter() {
		return (getDataGrid()).getCanCustomFilter();
	}

	public void setCanCustomFilter(Boolean canCustomFilter) {
		(getDataGrid()).setCanCustomFilter(canCustomFilter);
	}

	/**
	 * Grouping labels, the group-by field and the start-open setting are strings. The canGroupBy
	 * switch earlier in the class is their Boolean counterpart.
	 */
	public String getGroupByText() {
		return (getDataGrid()).getGroupByText();
	}

	public void setGroupByText(String groupByText) {
		(getDataGrid()).setGroupByText(groupByText);
	}

	public String getUngroupByText() {
		return (getDataGrid()).getUngroupByText();
	}

	public void setUngroupByText(String ungroupText) {
		(getDataGrid()).setUngroupByText(ungroupText);
	}

	public String getGroupByField() {
		return (getDataGrid()).getGroupByField();
	}

	public void setGroupByField(String groupByField) {
		(getDataGrid()).setGroupByField(groupByField);
	}

	public String getGroupStartOpen() {
		return (getDataGrid()).getGroupStartOpen();
	}

	public void setGroupStartOpen(String groupStartOpen) {
		(getDataGrid()).setGroupStartOpen(groupStartOpen);
	}

	/**
	 * Grid summary, group summary and the summary styles and row height all configure summary rows
	 * on the grid.
	 */
	public Boolean getShowGridSummary() {
		return (getDataGrid()).getShowGridSummary();
	}

	public void setShowGridSummary(Boolean showGridSummary) {
		(getDataGrid()).setShowGridSummary(showGridSummary);
	}

	public Boolean getShowGroupSummary() {
		return (getDataGrid()).getShowGroupSummary();
	}

	public void setShowGroupSummary(Boolean showGroupSummary) {
		(getDataGrid()).setShowGroupSummary(showGroupSummary);
	}

	public Boolean getShowGroupSummaryInHeader() {
		return (getDataGrid()).getShowGroupSummaryInHeader();
	}

	public void setShowGroupSummaryInHeader(Boolean showGroupSummaryInHeader) {
		(getDataGrid()).setShowGroupSummaryInHeader(showGroupSummaryInHeader);
	}

	public Boolean getCanAddSummaryFields() {
		return (getDataGrid()).getCanAddSummaryFields();
	}

	public void setCanAddSummaryFields(Boolean canAddSummaryFields) {
		(getDataGrid()).setCanAddSummaryFields(canAddSummaryFields);
	}

	public String getSummaryRowStyle() {
		return (getDataGrid()).getSummaryRowStyle();
	}

	public void setSummaryRowStyle(String summaryRowStyle) {
		(getDataGrid()).setSummaryRowStyle(summaryRowStyle);
	}

	public String getGroupSummaryStyle() {
		return (getDataGrid()).getGroupSummaryStyle();
	}

	public void setGroupSummaryStyle(String groupSummaryStyle) {
		(getDataGrid()).setGroupSummaryStyle(groupSummaryStyle);
	}

	public Integer getSummaryRowHeight() {
		return (getDataGrid()).getSummaryRowHeight();
	}

	public void setSummaryRowHeight(Integer summaryRowHeight) {
		(getDataGrid()).setSummaryRowHeight(summaryRowHeight);
	}

	public String getRecordSummaryBaseStyle() {
		return (getDataGrid()).getRecordSummaryBaseStyle();
	}

	public void setRecordSummaryBaseStyle(String recordSummaryBaseStyle) {
		(getDataGrid()).setRecordSummaryBaseStyle(recordSummaryBaseStyle);
	}

	public String getLineNumberTitle() {
		return (getDataGrid()).getLineNumberTitle();
	}

	public void setLineNumberTitle(String lineNumberTitle) {
		(getDataGrid()).setLineNumberTitle(lineNumberTitle);
	}

	/**
	 * Unlike most grid accessors, this pair uses primitive boolean, so a null cannot be passed in
	 * through the setter.
	 */
	public boolean getAllowRowSpanning() {
		return (getDataGrid()).getAllowRowSpanning();
	}

	public void setAllowRowSpanning(boolean allowRowSpanning) {
		(getDataGrid()).setAllowRowSpanning(allowRowSpanning);
	}

	public String getLineNumberWidth() {
		return (getDataGrid()).getLineNumberWidth();
	}

	public void setLineNumberWidth(String lineNumberWidth) {
		(getDataGrid()).setLineNumberWidth(lineNumberWidth);
	}

	public String getLineNumberHeight() {
		return (getDataGrid()).getLineNumberHeight();
	}

	public void setLineNumberHeight(String lineNumberHeight) {
		(getDataGrid()).setLineNumberHeight(lineNumberHeight);
	}

	/**
	 * The line-number resize and field auto-fit switches also use primitive boolean parameters and
	 * return types.
	 */
	public boolean getCanResizeLinerNumber() {
		return (getDataGrid()).getCanResizeLinerNumber();
	}

	public void setCanResizeLinerNumber(boolean canResizeLinerNumber) {
		(getDataGrid()).setCanResizeLinerNumber(canResizeLinerNumber);
	}

	public boolean getCanAutoFitFields() {
		return (getDataGrid()).getCanAutoFitFields();
	}

	public void setCanAutoFitFields(boolean canAutoFitFields) {
		(getDataGrid()).setCanAutoFitFields(canAutoFitFields);
	}

	/**
	 * Stores the current foreign key value as a string, separately from the foreign key field name
	 * set through setForeignKey.
	 */
	public String getForeignKeyValue() {
		return (getDataGrid()).getForeignKeyValue();
	}

	public void setForeignKeyValue(String foreignKeyValue) {
		(getDataGrid()).setForeignKeyValue(foreignKeyValue);
	}

	/**
	 * The EL strings for selected, multi-selected, all, deleted, new and updated data are stored
	 * on the grid as raw strings and are not evaluated here.
	 */
	public String getSelectDataEL() {
		return (getDataGrid()).getSelectDataEL();
	}

	public void setSelectDataEL(String value) {
		(getDataGrid()).setSelectDataEL(value);
	}

	public String getSelectsDataEL() {
		return (getDataGrid()).getSelectsDataEL();
	}

	public void setSelectsDataEL(String value) {
		(getDataGrid()).setSelectsDataEL(value);
	}

	public String getAllDataEL() {
		return (getDataGrid()).getAllDataEL();
	}

	public void setAllDataEL(String value) {
		(getDataGrid()).setAllDataEL(value);
	}

	public String getDeleteDataEL() {
		return (getDataGrid()).getDeleteDataEL();
	}

	public void setDeleteDataEL(String value) {
		(getDataGrid()).setDeleteDataEL(value);
	}

	public String getNewDataEL() {
		return (getDataGrid()).getNewDataEL();
	}

	public void setNewDataEL(String value) {
		(getDataGrid()).setNewDataEL(value);
	}

	public String getUpdateDataEL() {
		return (getDataGrid()).getUpdateDataEL();
	}

	public void setUpdateDataEL(String value) {
		(getDataGrid()).setUpdateDataEL(value);
	}

	/**
	 * Select, sort, delete and save actions are strings held by the grid. This component only
	 * forwards them.
	 */
	public String getOnSelectAction() {
		return (getDataGrid()).getOnSelectAction();
	}

	public void setOnSelectAction(String onSelectAction) {
		(getDataGrid()).setOnSelectAction(onSelectAction);
	}

	public String getOnSortAction() {
		return (getDataGrid()).getOnSortAction();
	}

	public void setOnSortAction(String onSortAction) {
		(getDataGrid()).setOnSortAction(onSortAction);
	}

	/**
	 * The composite's value is the grid's value, so reading it may create a grid, and setting it
	 * replaces whatever the grid currently holds.
	 */
	public Object getValue() {
		return (getDataGrid()).getValue();
	}

	public void setValue(Object _value) {
		(getDataGrid()).setValue(_value);
	}

	public String getOnDeleteAction() {
		return (getDataGrid()).getOnDeleteAction();
	}

	public void setOnDeleteAction(String onDeleteAction) {
		(getDataGrid()).setOnDeleteAction(onDeleteAction);
	}

	public String getOnSaveAction() {
		return (getDataGrid()).getOnSaveAction();
	}

	public void setOnSaveAction(String onSaveAction) {
		(getDataGrid()).setOnSaveAction(onSaveAction);
	}

	/**
	 * Depth-first, pre-order search by tag name that starts with base itself and returns the first
	 * component whose getTagName equals type, or null if none is found. The type argument must not
	 * be null, because equals is called on it. The method uses only its arguments, never this
	 * component's own children unless this is passed as base.
	 */
	public MUIComponent findComponentByType(MUIComponent base, String type) {
		// Checking base before its children makes a root that already has the tag the result
		// without any traversal.
		if (type.equals(base.getTagName()))
			return base;
		Iterator ii = base.getChildren().iterator();
		while (ii.hasNext()) {
			// The raw iterator requires this cast, so each child must be an MUIComponent, or a
			// ClassCastException is thrown.
			MUIComponent uc = (MUIComponent) ii.next();
			if (type.equals(uc.getTagName()))
				return uc;
			// Recurses into each child in order and stops at the first subtree that returns a
			// match. For a tree A with children B and C, where only B's child D and C have the
			// tag, D is returned because B's subtree is searched first.
			MUIComponent result = findComponentByType(uc, type);
			if (result != null)
				return result;
		}
		// Reached only after every child subtree has returned null.
		return null;
	}

	/**
	 * Test data goes to the QueryForm, not the grid, so it joins the other query-side settings
	 * such as entity and paging.
	 */
	public String getTestData() {
		return (getQueryForm()).getTestData();
	}

	public void setTestData(String testData) {
		(getQueryForm()).setTestData(testData);
	}

	private Integer startLineNumber = 1;

	private Boolean canCustomFilter;
	private Boolean canAutoFitFields;
	private Boolean canEdit;
	private Boolean editByCell;

	private Boolean modalEditing;

	private Boolean confirmDiscardEdits;

	private Boolean showSelectedStyle;
	private Boolean showOpenIcons;
	private Boolean showPartialSelection;
	private Boolean cascadeSelection;
	private Integer initLevel;
	private Boolean canGroupBy;
	private Boolean showGridSummary;
	private Boolean showGroupSummary;
	private Boolean showGroupSummaryInHeader;
	private Boolean canAddSummaryFields;

	private Integer summaryRowHeight;

	private Boolean allowRowSpanning;
	private Boolean initData;
}
