/*
 * Turns an EditForm composite into a plain table of label and value cells, optionally wrapped in a
 * title panel, and puts the result into the component tree. convert filters and optionally sorts
 * the form's edit fields, then walks them once. During that pass it tracks the current row, a
 * 1-based position counter lvCol and an occupancy grid, so that positions covered by row-spanned
 * cells are skipped on later rows. Field children are moved into the new cells, and hidden-editor
 * fields and command buttons are gathered into a final action row. growMatrix enlarges the
 * occupancy grid whenever a span would reach past it.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

public class EditFormConverter {

	/**
	 * 将复合组件EditForm转化成标准的可显示/可编辑的组件(表格形式)
	 * 
	 * @param editForm
	 * @param context
	 * @return
	 */
	public MUIComponent convert(EditForm editForm, MFacesContext context) {

		// 列数
		int colNum = (editForm.getColNumber() == null) ? 1 : editForm
				.getColNumber();
		// A null or zero column count becomes one column; each column is a label cell plus a value
		// cell, so a full row is colNum * 2 cells wide.
		if (colNum == 0) {
			colNum = 1;
		}

		// 操作按钮面板
		ActionButtons actionBtns = null;

		// 找到操作按钮面板组件
		List<MUIComponent> children = editForm.getChildren();
		// If several ActionButtons children exist, the loop keeps the last one.
		for (Iterator<MUIComponent> iter = children.iterator(); iter.hasNext();) {
			MUIComponent comp = iter.next();
			if (comp instanceof ActionButtons) {
				actionBtns = (ActionButtons) comp;
			}
		}

		// 找到编辑元素列表
		List<MUIComponent> childrenComponents = editForm.getEditFields();

		// 是否为Html5
		Boolean isHtml5Flag = RenderKitUtils.isHtml5(context);

		List<MUIComponent> editFields = new ArrayList<MUIComponent>();
		// With a context, only EditField entries whose render check passes are kept; without one
		// the list is used unchanged, and non-EditField entries are then skipped in the main loop.
		if (context != null) {
			for (Iterator<MUIComponent> iter = childrenComponents.iterator(); iter
					.hasNext();) {
				MUIComponent child = iter.next();
				if (child instanceof EditField) {
					// 可显示的输入控件,判断visible属性
					UITd td = null;

					Boolean isShowComponent = RenderKitUtils
							.isRenderCurrentComponent(context, child);
					if (isShowComponent) {
						editFields.add(child);
					}
				}
			}
		} else {
			editFields = childrenComponents;
		}
		/************* 对控件进行排序 ************/
		// 是否按显示标签排序
		if (editForm.getSortItem()) {
			// Fields are grouped by display label; fields sharing a label keep their original
			// order. A non-EditField entry here fails with a ClassCastException.
			Map<String, List<EditField>> hashSort = new HashMap<String, List<EditField>>();
			String[] sortStr = new String[editFields.size()];
			for (int i = 0; i < editFields.size(); i++) {
				EditField comp = (EditField) editFields.get(i);
				if (!hashSort.containsKey(comp.getDisplayLabel())) {
					hashSort.put(comp.getDisplayLabel(), new ArrayList<EditField>());
				}
				hashSort.get(comp.getDisplayLabel()).add(comp);
				sortStr[i] = comp.getDisplayLabel();
			}
			// Labels sort in natural String order. A label shared by several fields appears
			// several times in sortStr; the first remove takes the whole group, so the later
			// copies get null and add nothing.
			Arrays.sort(sortStr);
			editFields = new ArrayList<MUIComponent>();
			for (int i = 0; i < sortStr.length; i++) {
				String key = sortStr[i];
				List<EditField> comps = hashSort.remove(key);
				if (comps != null) {
					editFields.addAll(comps);
				}
			}
		}
		// 非输入元素列表
		List<MUIComponent> noInputComps = new ArrayList<MUIComponent>();

		// 编辑表格
		UITableLayout table = new UITableLayout();
		// The table id is the form id plus "Tbl"; field rows get the form id plus a running row
		// number starting at 1.
		table.setId(editForm.getId() + "Tbl");
		if (editForm.getTableStyle() != null
				&& editForm.getTableStyle().trim().length() > 0) {
			table.setStyle(editForm.getTableStyle());
		} else {
			table.setStyle("width:100%;");
		}

		if (editForm.getTableClass() != null
				&& editForm.getTableClass().trim().length() > 0) {
			table.setStyleClass(editForm.getTableClass());
		}
		// 创建行
		UITr tr;
		// 创建列
		UITd td;

		// lable-value col
		int lvCol = 1;
		// 换行
		boolean newRow = true;
		// 上一个字段之后是否需要空行
		boolean postEmptyRow = false;
		// 结束行标志
		boolean isEndRow = false;
		// 前一个的EndRow标记
		boolean isPreEndRow = false;

		// 开始行标志
		boolean isStartRow = false;

		tr = null;
		td = null;

		// 当前行
		int rowIndex = 0;

		// 当前列
		int colIndex = 0;

		// ////填充标题
		if (editForm.getTitle() != null
				&& editForm.getTitle().trim().length() > 0) {
			tr = new UITr();
			table.getChildren().add(tr);
			td = new UITd();
			// The title spans the full row width.
			td.setColspan(colNum * 2);
			td.setStyleClass("tdLayout");
			td.setRowspan(1);
			td.setStyle("height:47px;text-align:center;width:100%;");
			OutputLabel label = new OutputLabel();
			label.setValue(editForm.getTitle());
			label.setStyle("font-size:20px");
			td.getChildren().add(label);
			tr.getChildren().add(td);
		}
		// 标记用掉的位置
		int[][] maxtrix = new int[200][6];

		// maxtrix holds 1 at row rowIndex-1, column (lvCol-1) % colNum once a field covers that
		// position. The title row is not counted, so grid row 0 is the first field row, and the
		// first field always opens a row because lvCol starts at 1.
		for (int i = 0; i < editFields.size(); i++) {
			MUIComponent component = editFields.get(i);
			boolean isReadOnly = false;
			// The render check is repeated per field; fields that fail the edit check get their
			// MUIInput children set to read-only further down.
			if (context != null) {
				Boolean isShowComponent = RenderKitUtils
						.isRenderCurrentComponent(context, component);
				if (!isShowComponent) {
					continue;
				}
				isReadOnly = (!RenderKitUtils.canEditableCurrentComponent(
						context, component));
			}
			// TODO:利用swithc case 或策略模式拆分成多个方法
			if (!(component instanceof EditField)) {
				continue;
			}
			EditField field = (EditField) component;
			isStartRow = field.getStartRow();
			isEndRow = field.getEndRow();

			field.getEditorType();
			String displayLable = field.getDisplayLabel();
			field.getPropertyId();

			field.getPropertyName();
			// The row span is capped by the form's column number, not by a row count.
			int curRowSpan = field.getRowSpan() == null ? 1 : field.getRowSpan();
			if (curRowSpan > colNum) {
				curRowSpan = colNum;
			}
			int curColSpan = field.getColSpan() == null ? 1 : field.getColSpan();
			if (curColSpan > colNum) {
				curColSpan = colNum;
			}

			// newRow reflects only this field's endRow flag here, because postEmptyRow is cleared
			// at every field before it is read again.
			if (isEndRow || postEmptyRow) {
				newRow = true;
			} else {
				newRow = false;
			}
			// Look-ahead: if the next field starts a row, this field counts as ending one, so the
			// trailing fill below closes the row now; isPreEndRow passes that on to the next
			// field.
			if (i + 1 < editFields.size()) {
				// 下一个
				MUIComponent nextCompno = editFields.get(i + 1);
				if (nextCompno instanceof EditField) {
					EditField nextField = (EditField) nextCompno;
					if (nextField.getStartRow()) {
						isEndRow = true;
					}
				}
			}

			// A field that starts a row while the previous one left the row open: empty cells fill
			// out the current row first. Nothing is filled before the first field row exists.
			if (isStartRow && !isPreEndRow && rowIndex > 0) {
				while (colNum != 1 && lvCol % colNum != 0) {
					// TODO:添加单元格注入EL
					td = new UITd();
					if (lvCol % 2 != 0) {// 标签列
						if (editForm.getLabelStyle() != null
								&& editForm.getLabelStyle().trim().length() > 0) {
							td.setStyle(editForm.getLabelStyle());
						}
						if (editForm.getLabelClass() != null
								&& editForm.getLabelClass().trim().length() > 0) {
							td.setStyleClass(editForm.getLabelClass());
						}
					} else {
						if (editForm.getValueStyle() != null
								&& editForm.getValueStyle().trim().length() > 0) {
							td.setStyle(editForm.getValueStyle());
						}
						if (editForm.getValueClass() != null
								&& editForm.getValueClass().trim().length() > 0) {
							td.setStyleClass(editForm.getValueClass());
						}
					}
					tr.getChildren().add(td);
					lvCol++;
				}
				lvCol = 1;
			}

			// A row opens on startRow or endRow, in single-column mode, or when lvCol % colNum ==
			// 1, that is lvCol 1, 1 + colNum and so on; with colNum 2 that is lvCol 1 or 3.
			if ((isStartRow || newRow) || colNum == 1 || lvCol % colNum == 1) {
				// 开始新行或第一行
				tr = new UITr();
				tr.setId(editForm.getId() + (++rowIndex));
				table.getChildren().add(tr);
				colIndex = 0;
			}
			// Skips positions taken by row-spanned fields from earlier rows; moving past colNum
			// opens another row. Example: colNum 2, a field with rowSpan 2 at row 1, column 0
			// marked [0][0] and [1][0], so a field starting row 2 at lvCol 1 moves to lvCol 2.
			while ((maxtrix = growMatrix(maxtrix, rowIndex, colNum))[rowIndex - 1][(lvCol - 1) % colNum] == 1) {
				lvCol++;
				if (lvCol > colNum) {
					tr = new UITr();
					tr.setId(editForm.getId() + (++rowIndex));
					table.getChildren().add(tr);
					colIndex = 0;
				}
			}
			colIndex = (lvCol - 1) % colNum;
			postEmptyRow = false;
			// The label editor puts all of the field's children into one label-styled cell, then
			// adds placeholders up to curColSpan * colNum cells in all. Odd positions get the
			// label style and even positions the value style; with colNum 2 and colSpan 1, fullCol
			// is 2, so one value-styled placeholder follows.
			if ("label".equals(field.getEditorType())) {
				int fullCol = curColSpan * colNum;
				// 输入项跨列 ---仅用于占位,现在考虑colSpan
				td = new UITd();
				if (editForm.getLabelStyle() != null
						&& editForm.getLabelStyle().trim().length() > 0) {
					td.setStyle(editForm.getLabelStyle());
				}
				if (editForm.getLabelClass() != null
						&& editForm.getLabelClass().trim().length() > 0) {
					td.setStyleClass(editForm.getLabelClass());
				}

				if (curRowSpan > 1) {
					td.setRowspan(curRowSpan);
				}
				tr.getChildren().add(td);

				List<MUIComponent> chid = field.getChildren();
				if (chid.size() > 0) {
					for (Iterator<MUIComponent> iter = chid.iterator(); iter
							.hasNext();) {
						MUIComponent fieldcompont = iter.next();
						// The parent reference is cleared before the child is added under the new
						// cell; every moved child below is handled the same way.
						fieldcompont.setParent(null);

						if (isReadOnly) {
							if (fieldcompont instanceof MUIInput) {
								((MUIInput) fieldcompont).setReadonly(true);
							}
						}

						td.getChildren().add(fieldcompont);
					}
				}
				// 补齐跨列的占位单元格
				for (int fillCol = 2; fillCol <= fullCol; fillCol++) {
					td = new UITd();
					if (fillCol % 2 != 0) {// 标签列
						if (editForm.getLabelStyle() != null
								&& editForm.getLabelStyle().trim().length() > 0) {
							td.setStyle(editForm.getLabelStyle());
						}
						if (editForm.getLabelClass() != null
								&& editForm.getLabelClass().trim().length() > 0) {
							td.setStyleClass(editForm.getLabelClass());
						}
					} else {
						if (editForm.getValueStyle() != null
								&& editForm.getValueStyle().trim().length() > 0) {
							td.setStyle(editForm.getValueStyle());
						}
						if (editForm.getValueClass() != null
								&& editForm.getValueClass().trim().length() > 0) {
							td.setStyleClass(editForm.getValueClass());
						}
					}
					tr.getChildren().add(td);
				}
			} else if ("inputHidden".equals(field.getEditorType())) {
				// A hidden field takes no position in the layout.
				curColSpan = 0;
				// Only the first child is moved, and it ends up in the action row; with a span of
				// 0, lvCol and the grid stay unchanged.
				List<MUIComponent> chid = field.getChildren();
				if (chid.size() > 0) {
					MUIComponent fieldcompont = chid.get(0);
					fieldcompont.setParent(null);
					noInputComps.add(fieldcompont);
				}
			} else {
				if (displayLable != null && displayLable.trim().length() > 0) {
					td = new UITd();
					if (editForm.getLabelStyle() != null
							&& editForm.getLabelStyle().trim().length() > 0) {
						td.setStyle(editForm.getLabelStyle());
					}
					if (editForm.getLabelClass() != null
							&& editForm.getLabelClass().trim().length() > 0) {
						td.setStyleClass(editForm.getLabelClass());
					}

					if (curRowSpan > 1) {
						td.setRowspan(curRowSpan);
					}
					tr.getChildren().add(td);

					OutputLabel label = new OutputLabel();
					label.setValue(displayLable);
					td.getChildren().add(label);
					// In HTML5 mode the first MUIInput child decides whether a red "*" follows the
					// label.
					if (isHtml5Flag) {
						boolean flag = false;
						List<MUIComponent> chid = field.getChildren();
						if (chid.size() > 0) {
							for (Iterator<MUIComponent> iter = chid.iterator(); iter
									.hasNext();) {
								MUIComponent fieldcompont = iter.next();
								if (fieldcompont instanceof MUIInput) {
									flag = ((MUIInput) fieldcompont)
											.isRequired();
									break;
								}
							}
						}
						if (flag) {
							// html5非空提示
							OutputLabel label2 = new OutputLabel();
							label2.setValue("*");
							label2.setStyle("color:red;");
							td.getChildren().add(label2);
						}
					}
				}
				td = new UITd();
				if (editForm.getValueStyle() != null
						&& editForm.getValueStyle().trim().length() > 0) {
					td.setStyle(editForm.getValueStyle());
				}
				if (editForm.getValueClass() != null
						&& editForm.getValueClass().trim().length() > 0) {
					td.setStyleClass(editForm.getValueClass());
				}

				if (curRowSpan > 1) {
					td.setRowspan(curRowSpan);
				}
				// With a label, colSpan 2 gives the value cell 2*2-1 = 3, so label and value fill
				// 4 cells. Without a label the value cell alone takes colSpan*2, or 2 for a single
				// span.
				if (displayLable != null && displayLable.trim().length() > 0) {
					if (curColSpan > 1) {
						td.setColspan(curColSpan * 2 - 1);
					}
				} else {
					if (curColSpan > 1) {
						td.setColspan(curColSpan * 2);
					} else {
						td.setColspan(2);// 默认值
					}
				}
				tr.getChildren().add(td);

				List<MUIComponent> chid = field.getChildren();
				if (chid.size() > 0) {
					for (Iterator<MUIComponent> iter = chid.iterator(); iter
							.hasNext();) {
						MUIComponent fieldcompont = iter.next();
						fieldcompont.setParent(null);

						if (isReadOnly) {
							if (fieldcompont instanceof MUIInput) {
								((MUIInput) fieldcompont).setReadonly(true);
							}
						}

						td.getChildren().add(fieldcompont);
					}
				}
			}

			lvCol += curColSpan;
			// lvCol has just moved past the field's span. On a row end or the last field, lvCol
			// steps back to the last used position, and empty label/value pairs are added until
			// lvCol is a multiple of colNum. Example: colNum 3, one single-span field at lvCol 1
			// leaves lvCol 2, which steps back to 1, so two pairs are added and the row holds
			// three pairs.
			if (isEndRow || i == editFields.size() - 1) {
				// 补齐行
				lvCol--;
				while (colNum != 1 && lvCol % colNum != 0) {
					// TODO:添加单元格注入EL
					td = new UITd();
					if (editForm.getLabelStyle() != null
							&& editForm.getLabelStyle().trim().length() > 0) {
						td.setStyle(editForm.getLabelStyle());
					}
					if (editForm.getLabelClass() != null
							&& editForm.getLabelClass().trim().length() > 0) {
						td.setStyleClass(editForm.getLabelClass());
					}
					tr.getChildren().add(td);

					td = new UITd();
					if (editForm.getValueStyle() != null
							&& editForm.getValueStyle().trim().length() > 0) {
						td.setStyle(editForm.getValueStyle());
					}
					if (editForm.getValueClass() != null
							&& editForm.getValueClass().trim().length() > 0) {
						td.setStyleClass(editForm.getValueClass());
					}
					tr.getChildren().add(td);
					lvCol++;
				}

				lvCol = 1;
			}
			isPreEndRow = isEndRow;
			// 计算用掉的位置
			maxtrix = growMatrix(maxtrix, rowIndex + curRowSpan - 1, colIndex + curColSpan);
			// The grid is first grown to rowIndex + curRowSpan - 1 rows and colIndex + curColSpan
			// columns; then every covered position is set to 1.
			for (int tempColIndex = 0; tempColIndex < curColSpan; tempColIndex++) {
				for (int tempRowIndex = 0; tempRowIndex < curRowSpan; tempRowIndex++) {
					maxtrix[rowIndex + tempRowIndex - 1][colIndex + tempColIndex] = 1;
				}
			}

		}

		// 添加按钮
		if (actionBtns != null || noInputComps.size() > 0) {
			// Only the CommandButton children of the kept ActionButtons go into the action row,
			// followed by the moved hidden inputs, all in one cell spanning colNum * 2 cells.
			List<MUIComponent> btnList = new ArrayList<MUIComponent>();
			if (actionBtns != null) {
				List<MUIComponent> btnCompList = actionBtns.getChildren();
				for (Iterator<MUIComponent> iter = btnCompList.iterator(); iter
						.hasNext();) {
					Object btnComp = (Object) iter.next();
					if (btnComp instanceof CommandButton) {
						CommandButton cBtn = (CommandButton) btnComp;
						cBtn.setParent(null);
						btnList.add(cBtn);
					}
				}
			}

			btnList.addAll(noInputComps);

			if (btnList.size() > 0) {
				tr = new UITr();
				tr.setId(editForm.getId() + (++rowIndex));
				table.getChildren().add(tr);
				td = new UITd();
				if (editForm.getActionStyle() != null
						&& editForm.getActionStyle().trim().length() > 0) {
					td.setStyle(editForm.getActionStyle());
				} else {
					td.setStyle("text-align:center;");
				}
				if (editForm.getActionClass() != null
						&& editForm.getActionClass().trim().length() > 0) {
					td.setStyleClass(editForm.getActionClass());
				}
				td.setColspan(colNum * 2);
				tr.getChildren().add(td);
				td.getChildren().addAll(btnList);
			}

		}
		// 是否需要隐藏的字段
		if (context != null && editForm.getIsUnit() && td != null
				&& editForm.getHiddenCells() != null) {
			// Hidden cells are added only for unit forms with a context once some cell exists.
			// They go into td, the last cell created above, which is the action cell when an
			// action row was built.
			HiddenCells hCells = editForm.getHiddenCells();
			List<MUIComponent> cellList = hCells.getChildren();
			for (Iterator iterator = cellList.iterator(); iterator.hasNext();) {
				HiddenCell hcell = (HiddenCell) iterator.next();
				InputHidden in = new InputHidden();
				in.setId(hcell.getId());// 设置属性等
				in.setName(hcell.getPropertyName());
				// 取出页面的值

				String valueStr = "#{" + editForm.getPageVarName() + "."
						+ hcell.getPropertyName() + "}";
				// Each hidden input is bound to #{pageVarName.propertyName} through the
				// application's expression factory; page variable bean and property code give
				// #{bean.code}. The cell's defaultValue expression and its literal default are
				// copied as well.
				ValueExpression ve = null;
				javax.el.ExpressionFactory expressionFactory = context
						.getApplication().getExpressionFactory();
				ve = expressionFactory.createValueExpression(context
						.getELContext(), valueStr, Object.class);
				in.setValueExpression("value", ve);
				ValueExpression defaultValue = hcell
						.getValueExpression("defaultValue");
				in.setValueExpression("defaultValue", defaultValue);// 取默认值
				if (hcell.getDefaultValue() != null) {
					in.setDefaultValue(hcell.getDefaultValue());
				}
				td.getChildren().add(in);
			}
		}

		MUIComponent returnComp = null;
		// With titlePanel set, the table sits in a PanelContent inside a UITitlePanel that carries
		// the form title.
		if (editForm.getTitlePanel()) {
			UITitlePanel titlePanel = new UITitlePanel();
			titlePanel.setTitle(editForm.getTitle());

			PanelContent panelCt = new PanelContent();
			panelCt.getChildren().add(table);
			titlePanel.getChildren().add(panelCt);
			returnComp = titlePanel;

		} else {
			returnComp = table;
		}

		boolean isUnit = editForm.getIsUnit();

		// Unit forms keep the EditForm node: children are removed from the front until none remain
		// or a null one is met, and then the built component is appended.
		if (isUnit) {
			while (editForm.getChildCount() > 0) {
				if (editForm.getChildren().get(0) != null) {
					editForm.getChildren().remove(0);
				} else {
					break;
				}
			}

			editForm.getChildren().add(returnComp);
			return editForm;

		} else {
			// Otherwise the result takes the form's place in its parent; inserting at the form's
			// index before removing the form keeps the old position. Without a parent the result
			// is only returned.
			if (editForm.getParent() != null
					&& editForm.getParent().getChildren() != null) {
				int indexOf = editForm.getParent().getChildren().indexOf(
						editForm);
				editForm.getParent().getChildren().add(indexOf, returnComp);
			}
			if (editForm.getParent() != null
					&& editForm.getParent().getChildren() != null) {
				editForm.getParent().getChildren().remove(editForm);
			}

			return returnComp;
		}
	}

	/**
	 * Returns m itself when it already has enough rows and columns. Otherwise it returns a
	 * zero-filled array sized to the larger of old and requested dimensions, with the old rows
	 * copied in; m needs at least one row, since m[0] is read.
	 */
	private static int[][] growMatrix(int[][] m, int rows, int cols) {
		if (rows <= m.length && cols <= m[0].length) {
			return m;
		}
		int[][] g = new int[Math.max(rows, m.length)][Math.max(cols, m[0].length)];
		for (int r = 0; r < m.length; r++) {
			System.arraycopy(m[r], 0, g[r], 0, m[r].length);
		}
		return g;
	}
}
