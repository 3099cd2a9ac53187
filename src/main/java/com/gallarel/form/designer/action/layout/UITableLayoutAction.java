/*
 * Serves the form designer's table-layout requests: it builds a new table of rows and cells, and
 * edits an existing table by resizing, merging, splitting, inserting or deleting rows, columns and
 * cells. Each edit method reads a JSON payload from the tableData request parameter and looks up
 * components by client id. It then changes the component tree and stores the table in the session
 * under COMPONENT_MODEL. Results reach the client either as a JavaScript snippet of isc.MH calls
 * passed to setResult, or through redraw. insertNewTd creates one cell in both the model and the
 * browser, and escapeJsString escapes values spliced into script string literals.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UITableLayoutAction extends AbstractComponentAction {

	/**
	 * Builds a table with trNum rows of tdNum cells each, read from the trNum, tdNum and
	 * maxColSpan parameters; these default to 1, 1 and 12 when a parameter is absent or blank, and
	 * a non-numeric value makes Integer.parseInt throw.
	 */
	@Override
	public MUIComponent create() {
		UITableLayout table = (UITableLayout) UIComponentFactory
				.getComponentByName("table");
		table.setStyleClass("tableLayout");
		HttpServletRequest request = getRequest();
		String trNumStr = request.getParameter("trNum");
		String tdNumStr = request.getParameter("tdNum");
		String maxColSpanStr = request.getParameter("maxColSpan");
		int trNum = 1;
		int tdNum = 1;
		int totalColSpan = 12;
		if (null != trNumStr && trNumStr.trim().length() > 0) {
			trNum = Integer.parseInt(trNumStr);
		}

		if (null != tdNumStr && tdNumStr.trim().length() > 0) {
			tdNum = Integer.parseInt(tdNumStr);
		}

		if (null != maxColSpanStr && maxColSpanStr.trim().length() > 0) {
			totalColSpan = Integer.parseInt(maxColSpanStr);
		}

		// The phase id picks the cell classes below: in phase 4, even columns get the label class
		// and odd columns the value class; in any other phase every cell gets tdLayout.
		int phase = MFormContext.getPhaseId();
		int tableWidth = 100;
		table.setStyle("width:100%;height:" + (trNum * 28 + 2) + "px;");
		table.setStyle("width:" + tableWidth + "%;table-layout:fixed;");
		// The form id is used only to detect mobile forms whose id ends in _mobile; with no form
		// model in the session it stays empty and the mobile rule never applies.
		FormModel formModel = (FormModel) MFormContext.getSessionAttribute(ActionConstants.FORM_MODEL);
		String formId = "";
		if (formModel != null) {
			formId = formModel.getId();
		}
		for (int ri = 0; ri < trNum; ri++) {
			// totalWidth tracks the percentage not yet given out in this row, so the last cell can
			// take the remainder and the row adds up to the table width despite rounding.
			double totalWidth = tableWidth;
			UITr tr = (UITr) UIComponentFactory.getComponentByName("tr");
			for (int di = 0; di < tdNum; di++) {
				UITd td = (UITd) UIComponentFactory.getComponentByName("td");
				if (phase == 4) {
					if (di % 2 == 1) {
						td.setStyleClass("tdValueCls");
					}
					else {
						td.setStyleClass("tdLabelCls");
					}
				}
				else {
					td.setStyleClass("tdLayout");
				}

				// Column spans are set only when the span total divides evenly by the cell count:
				// with a total of 12, four cells get colspan 3 each, while five cells (12 % 5 = 2)
				// get no colspan.
				if (tdNum <= totalColSpan && totalColSpan % tdNum == 0) {
					int colSpan = totalColSpan / tdNum;
					td.setColspan(colSpan);
				}
				// Locale.ROOT keeps '.' as the decimal separator so Double.valueOf can parse the
				// formatted text; the pattern keeps four decimals, e.g. three cells give 100 / 3 =
				// 33.3333.
				DecimalFormat df = new DecimalFormat("#.0000", new DecimalFormatSymbols(Locale.ROOT));
				double width = Double.valueOf(df.format(tableWidth / Double.valueOf((double) tdNum)));
				// With three cells the first two take 33.3333 each, leaving about 33.3334, which
				// the last cell receives instead of the rounded share.
				if (di == tdNum - 1) {
					width = totalWidth;
				}
				else {
					totalWidth = totalWidth - width;
				}
				// This override runs after the remainder logic, so it also replaces the last
				// cell's remainder width.
				if (formId.endsWith("_mobile") && tdNum == 2) {//手机表单两列时按30%/70%分配宽度
					if (di % 2 == 1) {
						width = 70;
					}
					else {
						width = 30;
					}
				}
				// A width such as 50.0 equals its int part and is written as 50%, whereas 33.3333
				// is written with its fraction.
				int widthValue = Double.valueOf(width).intValue();
				if (width == widthValue) {//若是整数，则去掉小数位
					td.setStyle("width:" + widthValue + "%;");
				}
				else {
					td.setStyle("width:" + width + "%;");
				}
				tr.getChildren().add(td);
			}
			table.getChildren().add(tr);
		}
		// The tree is prepared through ComponentUtil and initComponent before it is attached at
		// the position from the COMPONENT_INDEX parameter, which must be present and numeric.
		ComponentUtil.initTotalComponentIdsOfSession(table, false);
		initComponent(table);
		addToParentComponent(table, Integer.parseInt(request.getParameter(ActionConstants.COMPONENT_INDEX)));
		StringBuffer result = new StringBuffer();
		// If rendering fails, the table is detached from its parent again so the model does not
		// keep a table the client never received; an error result is sent and null is returned.
		try {
			result.append(writeComponent(table));
		}
		catch (IOException e) {
			try {
				if (table.getParent() != null) {
					table.getParent().getChildren().remove(table);
				}
			}
			catch (Exception ex) {

			}
			result.append(FormDesignerUtils.getAjaxHandleResult(false, "创建组件失败！"));
			setResult(result.toString());
			e.printStackTrace();
			return null;
		}

		// On success the client gets the rendered markup followed by a call that runs
		// initTablePadding after 100 ms.
		result.append("setTimeout(initTablePadding,100);");
		setResult(result.toString());
		return table;
	}

	/**
	 * tableData is a JSON array; wrapping it as {data:...} lets it parse as an object. Each
	 * entry's attrValue gets a px suffix and is written as the style attribute named by attrName
	 * on the component with that id. Entries with no id, a blank id or an unknown id are skipped.
	 */
	@Override
	public void resize() {
		removeSessionModel();
		String resizeData = getRequest().getParameter("tableData");
		if (null != resizeData && resizeData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject("{data:" + resizeData + "}");
			if (null != jsonObject) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if (jsonArray != null && jsonArray.size() > 0) {
					for (Iterator it = jsonArray.iterator(); it.hasNext();) {
						JSONObject componentObj = (JSONObject) it.next();
						String id = null;
						String attrName = null;
						String attrValue = null;
						if (componentObj.has("id")) {
							id = componentObj.getString("id");
						}
						if (componentObj.has("attrName")) {
							attrName = componentObj.getString("attrName");
						}
						if (componentObj.has("attrValue")) {
							attrValue = componentObj.getString("attrValue");
						}
						if (null != id && id.trim().length() > 0) {
							MUIComponent component = getComponentById(id);
							if (null != component)
								updateComponentStyle(component, attrName, attrValue + "px");
						}
					}
				}
			}
			// The table goes back into the session only when tableData was non-blank.
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
		}
	}

	/**
	 * The cell named by mergeTdId takes the new width, height and spans. Each cell listed in the
	 * comma-separated delCellIds has its child components moved into it and is then removed from
	 * its row. Blank and unknown ids are skipped.
	 */
	public void mergeCell() {
		removeSessionModel();
		String mergeData = getRequest().getParameter("tableData");
		boolean hasChild = false;
		if (null != mergeData && mergeData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(mergeData);
			if (jsonObject.has("mergeTdId")) {
				UITd mergeCell = (UITd) getComponentById(jsonObject.getString("mergeTdId"));
				if (null != mergeCell) {
					if (jsonObject.has("width")) {
						updateComponentStyle(mergeCell, "width", jsonObject.getString("width"));
					}
					if (jsonObject.has("height")) {
						updateComponentStyle(mergeCell, "height", jsonObject.getString("height"));
					}
					if (jsonObject.has("colSpan")) {
						mergeCell.setColspan(jsonObject.getInt("colSpan"));
					}

					if (jsonObject.has("rowSpan")) {
						mergeCell.setRowspan(jsonObject.getInt("rowSpan"));
					}

					if (jsonObject.has("delCellIds")) {
						String delIds = jsonObject.getString("delCellIds");
						if (null != delIds && delIds.trim().length() > 0) {
							String[] tdIds = delIds.split(",");
							for (int i = 0; i < tdIds.length; i++) {
								String tdId = tdIds[i];
								if (null != tdId && tdId.trim().length() > 0) {
									UITd delTd = (UITd) getComponentById(tdId);
									if (null != delTd) {
										if (delTd.getChildCount() > 0) {
											for (Iterator it = delTd.getChildren().iterator(); it.hasNext();) {
												MUIComponent ui = (MUIComponent) it.next();
												ui.setParent(null);
												mergeCell.getChildren().add(ui);
											}
										}
										// hasChild is judged from the deleted cell's child list as
										// it stands after the move loop.
										if (delTd.getChildren().size() > 0) {
											hasChild = true;
										}
										delTd.getParent().getChildren().remove(delTd);
									}
								}
							}
						}
					}
				}
			}
			// The client gets the plain result "true" when hasChild stayed false; otherwise the
			// stored table is redrawn instead.
			if (!hasChild) {
				setResult("true");
			}
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
			if (hasChild) {
				redraw();
			}
		}
	}

	/**
	 * Applies split operations in list order: tr inserts a new row at index with optional cells,
	 * td adds a cell to an existing row, rowSpan and colSpan change a cell's span, and resize
	 * resets a cell's width or height. Items of any other type are ignored, and the table is then
	 * stored and redrawn.
	 */
	public void splitCell() {
		removeSessionModel();
		String splitData = getRequest().getParameter("tableData");
		if (null != splitData && splitData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(splitData);
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			if (null != table) {
				StringBuffer resultSB = new StringBuffer();
				String tableId = getComponentId() + "_table";
				if (jsonObject.has("items")) {
					JSONArray items = jsonObject.getJSONArray("items");
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							JSONObject item = JSONObject.fromObject(it.next());
							String optype = item.getString("type");
							if ("tr".equals(optype)) {
								int index = item.getInt("index");
								UITr tr = (UITr) UIComponentFactory.getComponentByName("tr");
								initBasicInfo(tr);
								// Adding at index shifts the rows at and after it down by one.
								table.getChildren().add(index, tr);
								resultSB.append("isc.MH.insertHtmlRow('" + tableId
										+ "'," + index + ",'"
										+ tr.getClientId(getContext()) + "');");
								if (item.has("tds")) {
									JSONArray tds = item.getJSONArray("tds");
									if (tds != null && tds.size() > 0) {
										for (Iterator tdit = tds.iterator(); tdit.hasNext();) {
											JSONObject tdObj = JSONObject.fromObject(tdit.next());
											insertNewTd(tr, tdObj, resultSB);
										}
									}
								}
							} else if ("td".equals(optype)) {
								String trId = item.getString("trId");
								UITr tr = (UITr) getComponentById(trId);
								if (null != tr) {
									insertNewTd(tr, item, resultSB);
								}
							} else if ("rowSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (td != null) {
									int span = item.getInt("value");
									td.setRowspan(span);
									resultSB.append(tdId + "_td.rowSpan=" + span + ";");
								}
							} else if ("colSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (td != null) {
									int span = item.getInt("value");
									td.setColspan(span);
									resultSB.append(tdId + "_td.colSpan=" + span + ";");
								}
							} else if ("resize".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (null != td) {
									if (item.has("width")) {
										String width = item.getString("width");
										if (null != width && width.trim().length() > 0) {
											resetAttribute(td, "width", width);
											td.setWidth(null);
										}
									}
									if (item.has("height")) {
										String height = item.getString("height");
										if (null != height && height.trim().length() > 0) {
											resetAttribute(td, "height", height);
											td.setHeight(null);
										}
									}
								}

							}
						}
					}
				}
				getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
				redraw();
			}
		}
	}

	/**
	 * Inserts one empty row at rowIndex, fills it from td items and applies rowSpan updates to
	 * existing cells, then redraws the stored table; rowIndex is required and must lie within the
	 * table's child range.
	 */
	public void insertRow() {
		removeSessionModel();
		String tableData = getRequest().getParameter("tableData");
		if (null != tableData && tableData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(tableData);
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			if (null != table) {
				StringBuffer resultSB = new StringBuffer();
				String tableId = getComponentId() + "_table";
				int rowIndex = jsonObject.getInt("rowIndex");
				UITr tr = (UITr) UIComponentFactory.getComponentByName("tr");
				initBasicInfo(tr);
				table.getChildren().add(rowIndex, tr);
				resultSB.append("isc.MH.insertHtmlRow('" + tableId + "',"
						+ rowIndex + ",'" + tr.getClientId(getContext()) + "');");
				if (jsonObject.has("items")) {
					JSONArray items = jsonObject.getJSONArray("items");
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							JSONObject item = JSONObject.fromObject(it.next());
							String optype = item.getString("type");
							if ("td".equals(optype)) {
								insertNewTd(tr, item, resultSB);
							} else if ("rowSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (td != null) {
									int span = item.getInt("value");
									td.setRowspan(span);
									resultSB.append(tdId + "_td.rowSpan=" + span + ";");
								}
							}
						}
					}
				}
				getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
				redraw();
			}
		}
	}

	/**
	 * Adds cells to existing rows and adjusts column spans. Unlike the row methods it does not
	 * redraw; it returns the accumulated isc.MH script through setResult so the client applies the
	 * changes itself.
	 */
	public void insertColumn() {
		removeSessionModel();
		String tableData = getRequest().getParameter("tableData");
		if (null != tableData && tableData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(tableData);
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			if (null != table) {
				StringBuffer resultSB = new StringBuffer();
				String tableId = getComponentId() + "_table";
				if (jsonObject.has("items")) {
					JSONArray items = jsonObject.getJSONArray("items");
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							JSONObject item = JSONObject.fromObject(it.next());
							String optype = item.getString("type");
							if ("td".equals(optype)) {
								String trId = item.getString("trId");
								UITr tr = (UITr) getComponentById(trId);
								if (null != tr) {
									insertNewTd(tr, item, resultSB);
								}
							} else if ("colSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (td != null) {
									int span = item.getInt("value");
									td.setColspan(span);
									resultSB.append(tdId + "_td.colSpan=" + span + ";");
								}
							}
						}
					}
				}
				setResult(resultSB.toString());
				getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
			}
		}
	}

	/**
	 * Processes the items for the row at rowIndex, then removes that row. A delete item drops a
	 * cell from the model and emits script removing its canvas and HTML cell, reposition moves a
	 * cell into the following row at the given index, and rowSpan updates a span.
	 */
	public void deleteRow() {
		removeSessionModel();
		String tableData = getRequest().getParameter("tableData");
		if (null != tableData && tableData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(tableData);
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			if (null != table) {
				StringBuffer resultSB = new StringBuffer();
				String tableId = getComponentId() + "_table";
				String tableID = RenderKitUtils.getMatrixComponentID(getComponentId());
				int rowIndex = jsonObject.getInt("rowIndex");
				// The row is fetched by position before any item runs, and its client id is
				// captured for the final delete script.
				UITr tr = (UITr) table.getChildren().get(rowIndex);
				String trId = tr.getClientId(getContext());
				if (jsonObject.has("items")) {
					JSONArray items = jsonObject.getJSONArray("items");
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							JSONObject item = JSONObject.fromObject(it.next());
							String optype = item.getString("type");
							if ("delete".equals(optype)) {
								String tdId = item.getString("tdId");
								MUIComponent com = getComponentById(tdId);
								if (com != null && com instanceof UITd) {
									String tdID = RenderKitUtils.getMatrixComponentID(tdId);
									resultSB
											.append(tableID + ".removeTdCanvas(" + tdID + ");");
									resultSB.append("isc.MH.deleteHtmlCell('" + tableId
											+ "','" + trId + "','" + tdId + "_td');");
									com.getParent().getChildren().remove(com);
								}
							} else if ("reposition".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (td != null) {
									// The row being deleted is still present here, so rowIndex + 1
									// is the row that follows it, and that row must exist.
									UITr targetTr = (UITr) table.getChildren().get(rowIndex + 1);
									int newIndex = item.getInt("index");
									td.setParent(null);
									targetTr.getChildren().add(newIndex, td);
									resultSB.append("isc.MH.repositionHtmlCell('"
											+ tableId + "','" + targetTr.getClientId(getContext())
											+ "','" + tdId + "_td'," + newIndex + ");");
								}
							} else if ("rowSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								int rowSpan = item.getInt("value");
								td.setRowspan(rowSpan);
								resultSB.append(tdId + "_td.rowSpan=" + rowSpan + ";");
							}
						}
					}
				}
				// The row is removed only after all items, which keeps rowIndex + 1 pointing at
				// the next row while cells are repositioned; the script ends by deleting the HTML
				// row and is returned without a redraw.
				tr.getParent().getChildren().remove(tr);
				resultSB.append("isc.MH.deleteHtmlRow('" + tableId + "','" + trId
						+ "');");
				setResult(resultSB.toString());
				getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
			}
		}
	}

	/**
	 * Deletes cells and updates column spans from the items list, emitting removal script for each
	 * deleted cell, then stores and redraws the table.
	 */
	public void deleteColumn() {
		removeSessionModel();
		String tableData = getRequest().getParameter("tableData");
		if (null != tableData && tableData.trim().length() > 0) {
			JSONObject jsonObject = JSONObject.fromObject(tableData);
			UITableLayout table = (UITableLayout) getComponentById(getComponentId());
			if (null != table) {
				StringBuffer resultSB = new StringBuffer();
				String tableId = getComponentId() + "_table";
				String tableID = RenderKitUtils.getMatrixComponentID(getComponentId());
				if (jsonObject.has("items")) {
					JSONArray items = jsonObject.getJSONArray("items");
					if (items != null && items.size() > 0) {
						for (Iterator it = items.iterator(); it.hasNext();) {
							JSONObject item = JSONObject.fromObject(it.next());
							String optype = item.getString("type");
							if ("delete".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								if (null != td) {
									// The row id is read before the cell is removed, because the
									// script needs the row the cell belonged to.
									UITr tr = (UITr) td.getParent();
									String trId = tr.getClientId(getContext());
									String tdID = RenderKitUtils.getMatrixComponentID(tdId);
									resultSB
											.append(tableID + ".removeTdCanvas(" + tdID + ");");
									resultSB.append("isc.MH.deleteHtmlCell('" + tableId
											+ "','" + trId + "','" + tdId + "_td');");
									td.getParent().getChildren().remove(td);
								}
							} else if ("colSpan".equals(optype)) {
								String tdId = item.getString("tdId");
								UITd td = (UITd) getComponentById(tdId);
								int colSpan = item.getInt("value");
								td.setColspan(colSpan);
								resultSB.append(tdId + "_td.colSpan=" + colSpan + ";");
							}
						}
					}
				}
				getRequest().getSession().setAttribute(ActionConstants.COMPONENT_MODEL, table);
				redraw();
			}
		}
	}

	/**
	 * Creates one cell in tr and appends script that builds the matching HTML cell in a JavaScript
	 * variable named _<cellId>_td, sets its style, class and spans, and appends the cell's
	 * rendered content. The index defaults to appending and is capped at the current child count,
	 * so index 7 in a row of 3 cells becomes 3.
	 */
	private void insertNewTd(UITr tr, JSONObject tdObj, StringBuffer resultSB) {
		if (null != tdObj) {
			String trId = tr.getClientId(getContext());
			UITd td = (UITd) UIComponentFactory.getComponentByName("td");
			initBasicInfo(td);
			int index = tr.getChildCount();
			if (tdObj.has("index")) {
				index = tdObj.getInt("index");
				if (index > tr.getChildCount()) {
					index = tr.getChildCount();
				}
			}
			String tdId = td.getClientId(getContext());
			String displayId = tdId + "_td";
			String varDisplayId = "_" + displayId;
			resultSB.append("var " + varDisplayId + " = isc.MH.insertHtmlCell('"
					+ trId + "'," + index + ",'" + displayId + "');");
			//设置td基本样式
			String style = "";
			if (tdObj.has("width")) {
				style = "width:" + tdObj.getString("width") + ";";
			}
			if (tdObj.has("height")) {
				style = style + "height:" + tdObj.getString("height") + ";";
			}
			td.setStyle(style);
			resultSB.append("isc.MH.setHtmlElementStyle(" + varDisplayId + ",'"
					+ escapeJsString(style) + "');");
			//设置td的class样式
			String styleClass = "tdLayout";
			// clsName is read after class, so it wins when both are given; with neither, the class
			// stays tdLayout.
			if (tdObj.has("class")) {
				styleClass = tdObj.getString("class");
			}
			if (tdObj.has("clsName")) {
				styleClass = tdObj.getString("clsName");
			}
			resultSB.append("isc.MH.setHtmlElementClass(" + varDisplayId + ",'"
					+ escapeJsString(styleClass) + "');");
			td.setStyleClass(styleClass);

			if (tdObj.has("rowSpan")) {
				td.setRowspan(tdObj.getInt("rowSpan"));
				resultSB.append(varDisplayId + ".rowSpan=" + tdObj.getInt("rowSpan") + ";");
			}

			if (tdObj.has("colSpan")) {
				td.setColspan(tdObj.getInt("colSpan"));
				resultSB.append(varDisplayId + ".colSpan=" + tdObj.getInt("colSpan") + ";");
			}
			tr.getChildren().add(index, td);
			resultSB.append(LayoutRenderHelper.renderUITd(getContext(), td));
		}
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Clears the composite and subcomponent models in the session; every public method except
	 * create calls it first.
	 */
	private void removeSessionModel() {
		getRequest().getSession().setAttribute(ActionConstants.COMPOSITE_MODEL, null);
		getRequest().getSession().setAttribute(ActionConstants.SUBCOMPONENT_MODEL, null);
	}
}
