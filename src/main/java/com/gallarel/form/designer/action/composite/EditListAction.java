/*
 * Builds the design-time model of an editable list composite, either from a bundled XML template
 * or, when no template resource is found, from a hand-assembled query form, data grid, data row
 * and hidden cells. In phase 4 with an id parameter, it also fills the list from session
 * data-source metadata, turning each entity property into a visible data cell or a hidden cell.
 * The finished component is kept in the session under the composite model key, where editPart
 * reads it back and other composite actions look for it. redrawEditList produces a client script
 * that removes the rendered component and writes a converted clone in its place.
 */
package com.gallarel.form.designer.action.composite;

import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.designer.util.FormDesignerUtils;
import com.gallarel.form.model.DataType;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.config.ComponentUtil;
import com.gallarel.form.model.config.EditListConverter;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpSession;

/**
 * 编辑表格设计时动作类
 */
public class EditListAction extends CompositeAction {
	
	/**
	 * Prefix for the generated name in Vue design mode; the trailing digits of the id are appended
	 * to it.
	 */
	private static String defaultName = "重复表";
	/**
	 * Scans the children in order and returns the first EditList found; otherwise it recurses into
	 * the first child that has children of its own and returns whatever that call gives, which may
	 * be null.
	 */
	private EditList getEditList(MUIComponent component){
		List list=component.getChildren();
		Iterator iter=list.iterator();
		while(iter.hasNext()){
			MUIComponent subCom=(MUIComponent)iter.next();
			if(subCom instanceof EditList)
				return (EditList)subCom;
			else if(subCom.getChildCount()>0)
				return getEditList(subCom);
		}
		return null;
	}

	@Override
	public MUIComponent create() {
		EditList editList = new EditList();
		//从模板初始化编辑表格组件
		String fileName = "template/editlist-template.xml";
		FormContentHelper helper = new FormContentHelper();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader.getResourceAsStream(fileName);
		if(in==null)
			in=this.getClass().getResourceAsStream(fileName);
		if(in!=null){
			try {
				FormModel model = helper.parseDocument(in, true);

				MUIViewRoot root = model.getViewRoot();
			
				// If parsing throws, editList keeps the empty instance created above and
				// processing continues with it.
				editList=getEditList(root);

			} catch (Exception e) {

				System.out
						.println("Error parse document for create EditList , init file is:#"
								+ fileName);

				e.printStackTrace();
			}
			// 初始化ID，name等等
			super.initBasicInfo(editList);
			String id = super.getRequest().getParameter("id");
			String vueDesign = super.getRequest().getParameter("vueDesign");
			if("true".equals(vueDesign)){
				editList.setId(id);
				// Keeps only the trailing digits: for id EditList12 the greedy pattern consumes
				// EditLis, matches t before the lookahead on 12, and leaves 12, so the name is
				// defaultName followed by 12; an id with no digits is left whole.
				String no = id.replaceAll(".*[^\\d](?=(\\d+))", "");
				editList.setName(defaultName+no);
			}
			String entityId = id;
			if (entityId != null && entityId.endsWith("AllListVar"))
				entityId = entityId.substring(0, entityId.trim().length() - 10);
			
		int curPhase = CommonUtil.getCurPhase();
		// Phase 4 with a non-blank id binds the list to an entity: the component id becomes the
		// base plus EditList, rows relate through rBizId to the mFlowBizId request parameter, and
		// columns are generated from entity properties.
		if (curPhase == 4 && id != null && id.trim().length() > 0) {
			String name = super.getRequest().getParameter("name");//采用的实体名称
			String entity = super.getRequest().getParameter("entity");//采用的实体ID
			String formvar = super.getRequest().getParameter("formvar");//采用的模型数据源变量ID
			String componentID = entityId + "EditList";
			editList.setId(componentID);
			editList.setName(name);
			editList.setDataList(true);
			editList.setEntity(entity);
			editList.setRelationId("rBizId");
			editList.setRelationValue("#{param.mFlowBizId}");
			if (formvar != null && formvar.trim().length() > 0)
				editList.setAllDataEL("#{" + formvar + "}");
			QueryForm queryForm = editList.getQueryForm();
			//自动生成第一个隐藏的查询条件并设置defaultValue属性， 默认条件为传进来的业务ID:rBizId
			QueryField pkField = new QueryField();
			pkField.setPropertyName("rBizId");
			pkField.setEditorType("inputHidden");
			pkField.setId("q" + entityId);
			pkField.setName("查询项001");
			pkField.setDefaultValue("#{param.mFlowBizId}");
			pkField.setOperator("equal");

			queryForm.getChildren().add(pkField);

			DataGrid dataGrid = editList.getDataGrid();
			dataGrid.setId(entityId);
			dataGrid.setName(entityId);


			DataRow dataRow = editList.getDataRow();
			HiddenCells hiddens = editList.getHiddenCells();
			HttpSession session=(HttpSession)MFacesContext.getCurrentInstance().getExternalContext().getSession(false);
			FormModel model = (FormModel)SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);
			// The DataSourceModel map is read with two kinds of key: the form model id gives the
			// form's variables, used to pick the list name, and the id parameter gives the entity
			// properties that become cells.
			Map map=(Map)session.getAttribute("DataSourceModel");
			List formVars=(List)map.get(model.getId());
			if(formVars!=null){
				Iterator iter=formVars.iterator();
				while(iter.hasNext()){
					FormVariable formVariable=(FormVariable)iter.next();
					if(id!=null&&id.equals(formVariable.getId()))
						editList.setName(formVariable.getName());
				}	
			}
			if(map.containsKey(id)) {
			List<EntityProperty> props = (List<EntityProperty>)map.get(id);
			if(props!=null && props.size() > 0) {
				for(EntityProperty pro : props) {
					// A property goes to a hidden cell when its uiType is neither 27 nor 28 and it
					// either has uiType 20 or is not a column; uiType 27 and 28 always become data
					// cells, as do other column properties.
					if(pro.getUiType().intValue() != 27 && pro.getUiType().intValue() != 28
							&& (pro.getUiType().intValue() == 20 || !pro.getIsCol())) { 
						HiddenCell hiddenCell = new HiddenCell();
						hiddenCell.setId(pro.getMid());
						hiddenCell.setName(pro.getName());
						hiddenCell.setPropertyName(pro.getMid());
						hiddens.getChildren().add(hiddenCell);
					}else {
						DataCell dataCell = new DataCell();//用dataCell
						dataCell.setId(pro.getMid());
						dataCell.setName(pro.getName());
						dataCell.setIsProperty(true);
						dataCell.setTitle(pro.getName());
						dataCell.setPropertyName(pro.getMid());
						dataCell.setCanEdit(true);
						dataCell.setPropertyType(DataType.getDataType(pro.getType()));// 设置属性类型
						dataCell.setEditor(DataType.getEditorType(pro.getUiType()));// 设置格式类型
						// 设置默认值
						dataCell.setDefaultValue(pro.getDefaultValue());
						// 设置是否为必输项
						dataCell.setRequired(pro.getIsRequired());
						// uiType 2 gets this pattern by default; a non-blank display format below
						// overrides it and also sets the date style.
						if(pro.getUiType().intValue() == 2 ) {
							dataCell.setFormatPattern("yyyy年MM月dd日");
						}
						// 设置显示格式
						String format = pro.getDisplayFormat();
						if (format != null && format.trim().length() > 0) {
							if (pro.getUiType().intValue() == 2) {
								dataCell.setFormatStyle("date");// 设置控件格式为日期控件
							} else {
								// 其他暂时认为都是数字
								dataCell.setFormatStyle("number");// 设置控件格式为数字控件
							}
							dataCell.setFormatPattern(format);
						}
						String options = pro.getOptions();
						if(options != null && options.trim().length() > 0) {
							options = options.trim();
							int startIndex = options.indexOf("(");
							if(startIndex > 0 && options.trim().endsWith("")) { //目前只支持基本代码或者自定义枚举
								//基本代码(0022)
								String code = options.substring(startIndex + 1, options.length() - 1);
								SelectItems selectItems = new SelectItems();
								selectItems.setCatalogId(code);
								if(options.indexOf("基本代码") >= 0)
									selectItems.setDataType("code");
								else
									selectItems.setDataType("custom");
								dataCell.getChildren().add(selectItems);
							}
						}
						dataRow.getChildren().add(dataCell);
					}
				}
			}}
		}
			// Runs for both template and phase 4 paths: each template button gets a
			// session-numbered id, and the EditList001 placeholder in its onclick is replaced by
			// the final list id, which is why this comes after the ids are assigned above.
			ActionButtons actionButtons = editList.getActionButtons();
			// 初始化ID，name等等
			super.initBasicInfo(actionButtons);
			List buttons=actionButtons.getChildren();
			Iterator iter=buttons.iterator();
			while(iter.hasNext()){
				MUICommand mUICommand=(MUICommand)iter.next();
				String numberStr = ComponentUtil.getNewComponentNumber(getRequest()
						.getSession(), actionButtons, mUICommand.getTagName());
				mUICommand.setId(mUICommand.getTagName() + numberStr);
			
				String onClick = mUICommand.getOnclick();
				if(onClick != null && onClick.trim().length() > 0) {
					onClick = onClick.replace("EditList001", editList.getId());
					mUICommand.setOnclick(onClick);
				}
			}
			
			ComponentUtil.initTotalComponentIdsOfSession(editList, true);
			QueryForm queryForm = editList.getQueryForm();
			// 初始化ID，name等等
			super.initBasicInfo(queryForm);

			DataRow dataRow = editList.getDataRow();
			if (dataRow != null)
				// 初始化ID，name等等
				super.initBasicInfo(dataRow);

			HiddenCells hiddenCells = editList.getHiddenCells();
			if (hiddenCells != null)
				// 初始化ID，name等等
				super.initBasicInfo(hiddenCells);
			DataGrid dataGrid = editList.getDataGrid();
			//如果生成了默认的数据表格自动生成的名称信息 ,那么不进行初始化
			if (!(curPhase == 4 && id != null && id.trim().length() > 0))
			// 初始化ID，name等等
			super.initBasicInfo(dataGrid);
			if (dataGrid != null && queryForm != null) {
				// 双向绑定
				dataGrid.setDataProvider(queryForm.getId());
				if (editList.getActionButtons() != null) {
					List children = editList.getActionButtons().getChildren();
					Iterator iter1 = children.iterator();
					while (iter1.hasNext()) {
						MUICommand command = (MUICommand) iter1.next();
						String onClick = command.getOnclick();
						if (onClick != null) {
							onClick = onClick.replaceAll("'DataGrid001'", "'" + dataGrid.getId()	+ "'");
							command.setOnclick(onClick);
						}
					}
				}
			}

			if(curPhase == 4) { //设置自动加载条件
				// The query form then loads data automatically only when the mFlowBizId request
				// parameter is present.
				queryForm.setAutoLoadDataStr("#{param.mFlowBizId != null}");
			}
		}else{
			// Fallback when the template is not found: the grid is nested inside the list and
			// receives the row and hidden cells, with its data provider set to the query form id
			// after that form is initialised.
			super.initBasicInfo(editList);

			QueryForm queryForm = new QueryForm();
			// 初始化ID，name等等
			super.initBasicInfo(queryForm);
			editList.getChildren().add(queryForm);
			DataGrid dataGrid = new DataGrid();
			// 初始化ID，name等等
			super.initBasicInfo(dataGrid);
			dataGrid.setStyle("width:100%;height:100%;");
			dataGrid.setDataProvider(queryForm.getId());
			dataGrid.setShowLineNumber(true);
			dataGrid.setCanSort(false);
			dataGrid.setShowSortArrow("none");
			DataRow dataRow = new DataRow();
			// 初始化ID，name等等
			super.initBasicInfo(dataRow);

			HiddenCells hiddenCells = new HiddenCells();
			// 初始化ID，name等等
			super.initBasicInfo(hiddenCells);
			// 数据表格添加数据行和隐藏项
			dataGrid.getChildren().add(dataRow);
			dataGrid.getChildren().add(hiddenCells);
			editList.getChildren().add(dataGrid);
		}

		// 临时放入session中
		getRequest().getSession().setAttribute(ActionConstants.COMPOSITE_MODEL,
				editList);
		// 返回
		return editList;
	}

	/**
	 * Fails when no composite model is in the session, such as before create has stored one; the
	 * page gets a clone through the request attribute var.
	 */
	@Override
	public void editPart() throws FormDesignerException {
		MUIComponent component = (MUIComponent) getRequest().getSession()
				.getAttribute(ActionConstants.COMPOSITE_MODEL);
		if (component == null) {
			throw new FormDesignerException("invalid component");
		}
		component = FormDesignerHelper.cloneComponent(component);
		getRequest().setAttribute("var", component);

	}
	
	/**
	 * Builds one client script: a flag marking an update, a call removing the rendered component
	 * by its client id, the markup of a converted clone, then deletion of the flag. When the
	 * component cannot be found the method returns before setting any result; a write failure
	 * appends an error result in place of the markup.
	 */
	public void redrawEditList(){
		StringBuffer resultSB = new StringBuffer();
		FormModel model = (FormModel)SessionContextHolder.getSession().getAttribute(ActionConstants.FORM_MODEL);
		MUIComponent component=ComponentUtil.findComponentById(model.getViewRoot(), getComponentId());
		String clientId = getComponentId();
		//先移除客户端组件，保证编辑字段信息时表格更新
		final String componentID = RenderKitUtils.getMatrixComponentID(clientId);
		resultSB.append("isc.MH.isUpdateAction=true;");
		resultSB.append("isc.MH.removeComponent(" + componentID + ");");
		//最后重新生成此组件
		component = this.getComponentById(getComponentId());
		if (component == null) {
			return;
		}
		component = FormDesignerHelper.cloneComponent(component);
		if(component instanceof EditList){
			EditListConverter converter = new EditListConverter();
			converter.convert((EditList)component);
		}
		try {
			resultSB.append(this.writeComponent(component));
		} catch (IOException e) {
			resultSB.append(FormDesignerUtils.getAjaxHandleResult(false, "修改组件属性失败！"));
			e.printStackTrace();
		}
		resultSB.append(" delete isc.MH.isUpdateAction;");
		this.setResult(resultSB.toString());
	}

}
