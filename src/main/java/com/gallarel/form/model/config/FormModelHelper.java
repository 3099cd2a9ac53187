/*
 * Builds and stores the inheritance links between form templates, loads template content from the
 * database, and walks component trees to convert or inspect them. A child template keeps only its
 * overwrite ContainerPanels: reInitSubFormModel trims it when saved. mergeSubAndParentFormContent
 * rebuilds the full view when it is loaded, by climbing the Form parentId chain. Each parentId is
 * resolved to the latest FormInfo uuid, whose stored content is parsed into a FormModel. The
 * parent is cloned, overwrite panels are swapped in by panel id, and inherited variables are
 * gathered and flagged so filterFormVar can strip them again. The class holds no state; lookups go
 * through the DataService from MFormContext or through JDBC connections from DBHelper.
 */
package com.gallarel.form.model.config;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.extention.DBHelper;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.form.model.FormInfo;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class FormModelHelper {

	/**
	 * Takes the parent's overwrite panels that are not yet flagged as parent panels, flags them,
	 * and appends them to the child's first UIRelativeLayout. It also records formUuid as the
	 * child Form's parentId. The child's view root must hold a Form with a UIRelativeLayout, or
	 * this throws NullPointerException. No clone is made here; the list holds the parent's own
	 * panel objects.
	 */
	public static void initExtendedFormInfo(FormModel parentForm, FormModel subForm, String formUuid) {
		List overwritePanels = new ArrayList();
		getOverwritePanelsByCopy(parentForm.getViewRoot(), overwritePanels);
		Form form = getForm(subForm.getViewRoot());
		form.setParentId(formUuid);
		UIRelativeLayout relativeLayout = getUIRelativeLayout(subForm.getViewRoot());
		relativeLayout.getChildren().addAll(overwritePanels);
	}

	/**
	 * Depth-first search that stops at each match, so an overwrite panel nested inside a matched
	 * one is not collected on its own. Matches are flagged isParent on the tree being searched, so
	 * calling it again on the same tree finds nothing new.
	 */
	private static void getOverwritePanelsByCopy(MUIComponent base, List panels) {
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				// A null isParent counts as false; the null check also prevents an unboxing
				// NullPointerException.
				if (panel.getOverwrite() && !(panel.getIsParent() != null && panel.getIsParent())) {
					panel.setIsParent(true);
					panels.add(panel);
				} else {
					// 其它类型的Panel，递归查找
					getOverwritePanelsByCopy(uc, panels);
				}
			} else {
				// 非Panel 递归查找
				getOverwritePanelsByCopy(uc, panels);
			}
		}
	}

	/**
	 * Matches on the overwrite flag alone, whatever isParent holds, and does not descend into a
	 * match, so only the outermost overwrite panels are returned.
	 */
	private static void getOverwritePanelsBySave(MUIComponent base, List panels) {
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				if (panel.getOverwrite()) {
					panels.add(panel);
				} else {
					// 其它类型的Panel，递归查找
					getOverwritePanelsBySave(uc, panels);
				}
			} else {
				// 非Panel 递归查找
				getOverwritePanelsBySave(uc, panels);
			}
		}
	}

	/**
	 * Collects only the outermost overwrite panels flagged isParent, which are the panels
	 * initExtendedFormInfo took from a parent. recursionFormContent maps them by id to swap them
	 * into the next ancestor.
	 */
	private static void getOverwritePanels(MUIComponent base, List panels) {
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				if (panel.getOverwrite() && (panel.getIsParent() != null && panel.getIsParent())) {
					panels.add(panel);
				} else {
					// 其它类型的Panel，递归查找
					getOverwritePanels(uc, panels);
				}
			} else {
				// 非Panel 递归查找
				getOverwritePanels(uc, panels);
			}
		}
	}

	/**
	 * Unlike the other searches, this one keeps descending after a match, so nested overwrite
	 * panels are collected too. The result gives setPanelsOverwrite the full set of panel ids the
	 * child owns.
	 */
	private static void getCurrentOverwritePanels(MUIComponent base, List panels) {
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				if (panel.getOverwrite()) {
					// 找到可覆盖的Panel，继续递归
					panels.add(panel);
					// Descending here is what lets an overwrite panel inside another overwrite
					// panel keep its flag after the merge.
					getCurrentOverwritePanels(uc, panels);
				} else {
					// 其它类型的Panel，递归查找
					getCurrentOverwritePanels(uc, panels);
				}
			} else {
				// 非Panel 递归查找
				getCurrentOverwritePanels(uc, panels);
			}
		}
	}

	/**
	 * Returns the first UIRelativeLayout that is a direct child of the root's Form. It returns
	 * null when there is no Form or no such child; callers dereference the result without
	 * checking.
	 */
	private static UIRelativeLayout getUIRelativeLayout(MUIViewRoot root) {
		UIRelativeLayout relativeLayout = null;
		Form form = getForm(root);
		if (form != null) {
			for (int i = 0; i < form.getChildren().size(); i++) {
				MUIComponent comp = form.getChildren().get(i);
				if (comp instanceof UIRelativeLayout) {
					relativeLayout = (UIRelativeLayout) comp;
					break;
				}
			}
		} else {
			return null;
		}
		return relativeLayout;
	}

	/**
	 * Looks only at the root's direct children and returns the first Form, or null if none is
	 * found.
	 */
	private static Form getForm(MUIViewRoot root) {
		Form form = null;
		for (int i = 0; i < root.getChildren().size(); i++) {
			MUIComponent comp = root.getChildren().get(i);
			if (comp instanceof Form) {
				form = (Form) comp;
				break;
			}
		}
		return form;
	}

	/*------------------------------------------------------以下为处理子表单的处理方法----------------------------------------------------------*/
	public static void mergeSubAndParentFormContent(FormModel subModel) {
		// Replaces subModel's view and variables in place with the merged result of its whole
		// ancestor chain. When no parent template is found, recursionFormContent returns null and
		// subModel is left untouched. Variables end up ordered from the nearest ancestor to the
		// farthest, followed by the child's own. For example, with child C under B under A the
		// order is B's, then A's, then C's.
		Form form = getForm(subModel.getViewRoot());
		String parentId = form.getParentId();

		// formVars用于存储根表单和次级子表单之间的表单变量
		List<FormVariable> currentFormVars = new ArrayList();
		// panel map 专门用于存储最底层的子表单的容器panel
		HashMap overwritePanelMap = new HashMap();
		// The map records every overwrite panel the child defines, nested ones included. These are
		// the only panels that keep overwrite=true after the merge.
		if (parentId != null && parentId.trim().length() > 0) {
			List overwritePanels = new ArrayList();
			getCurrentOverwritePanels(subModel.getViewRoot(), overwritePanels);
			Iterator iter = overwritePanels.iterator();
			while (iter.hasNext()) {
				ContainerPanel panel = (ContainerPanel) iter.next();
				overwritePanelMap.put(panel.getId(), panel);
			}
		}
		//递归父表单的内容并合并视图，将变量存储到formVar当中
		FormModel currentFormModel = recursionFormContent(subModel, currentFormVars, parentId, 1);
		if (currentFormModel != null) {
			currentFormVars.addAll(subModel.getFormVariables());
			// The merged tree is the top ancestor's clone, and its Form ends the chain with a
			// blank parentId. The child's own parent template id is therefore written back.
			currentFormModel.getViewRoot().getForm().setParentId(parentId);
			//重要：处理最底层子表单的panel 的isOwerWrite 的属性
			setPanelsOverwrite(currentFormModel.getViewRoot(), overwritePanelMap);
			//将合并后的视图和所有变量存储到FormModel中
			MUIComponent subRoot = subModel.getViewRoot();
			// The list is cleared before the merged children are added, so the old child view is
			// not mixed into the result.
			subRoot.getChildren().clear();
			subRoot.getChildren().addAll(currentFormModel.getViewRoot().getChildren());
			subModel.getFormVariables().clear();
			subModel.getFormVariables().addAll(currentFormVars);
		}
	}

	/**
	 * Climbs one ancestor per call; index counts the levels, starting at 1. It returns null only
	 * at the first level, when the parent id is blank or resolves to no model. Deeper levels
	 * return the model built so far. Each level appends the parent's variables flagged as parent
	 * and maps the current model's isParent overwrite panels by id. It then merges them into the
	 * clone of the parent and recurses with that clone's own parentId. Example: C→B→A gives level
	 * 1 loading B, level 2 loading A, and level 3 returning A's merged clone.
	 */
	private static FormModel recursionFormContent(FormModel formModel, List<FormVariable> formVars, String parentId, int index) {
		if (parentId != null && parentId.trim().length() != 0) {
			String formUuid = getFormUuidByTemplId(parentId);
			FormModel parentModel = getFormModelByUuid(formUuid);
			// getFormUuidByTemplId gives "" when no template matches. getFormModelByUuid gives
			// null when no FormInfo or no stored content exists.
			if (parentModel == null) {
				if (index == 1) {
					// 表示没有父表单模板
					return null;
				} else {
					return formModel;
				}
			} else {
				// 根据panel_id 替换掉原表单模板中的容器panel
				List<FormVariable> parentFormVars = parentModel.getFormVariables();
				if (parentFormVars != null && parentFormVars.size() > 0) {
					if (parentFormVars != null && parentFormVars.size() > 0) {
						for (FormVariable formVar : parentFormVars) {
							// The parent flag is what filterFormVar later uses to drop inherited
							// variables.
							formVar.setParent(true);
							formVars.add(formVar);
						}
					}
				}

				List overwritePanels = new ArrayList();
				getOverwritePanels(formModel.getViewRoot(), overwritePanels);
				HashMap panelMap = new HashMap();
				Iterator iter = overwritePanels.iterator();
				while (iter.hasNext()) {
					ContainerPanel panel = (ContainerPanel) iter.next();
					panelMap.put(panel.getId(), panel);
				}
				FormContentHelper helper = new FormContentHelper();
				// Panels are swapped into the clone returned by cloneFormModel, not into
				// parentModel itself.
				FormModel cloneParentModel = helper.cloneFormModel(parentModel);
				MUIComponent parentRoot = cloneParentModel.getViewRoot();
				replaceOverwritePanels(parentRoot, panelMap, parentId, index);

				Form form = getForm(cloneParentModel.getViewRoot());
				return recursionFormContent(cloneParentModel, formVars, form.getParentId(), index + 1);
			}
		} else {
			if (index == 1) {
				// 表示没有父表单模板
				return null;
			} else {
				return formModel;
			}
		}
	}

	/**
	 * Sets overwrite=false on every ContainerPanel whose id is not in the child's map, and
	 * descends into all panels either way. Afterwards only panels defined by the bottom child stay
	 * overwritable in the merged view.
	 */
	private static void setPanelsOverwrite(MUIComponent base, HashMap overwritePanelMap) {
		for (MUIComponent uc : base.getChildren()) {
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				String panelId = panel.getId();
				if (overwritePanelMap.containsKey(panelId)) {
					setPanelsOverwrite(uc, overwritePanelMap);
				} else {
					// 其它类型的Panel，递归查找
					panel.setOverwrite(false);
					setPanelsOverwrite(uc, overwritePanelMap);
				}
			} else {
				// 非Panel 递归查找
				setPanelsOverwrite(uc, overwritePanelMap);
			}
		}
	}

	/**
	 * At level 1 the child's panel object replaces the parent's panel of the same id and is
	 * stamped with the parent template id. At deeper levels the ancestor's panel stays, is
	 * stamped, and gets the lower panel's children appended. Matched panels are not searched
	 * further.
	 */
	private static void replaceOverwritePanels(MUIComponent base, Map panels,
			String formUuid, int index) {
		List list = base.getChildren();
		List children = new ArrayList();
		// Loops over a snapshot, so setting a slot in the live list does not disturb the
		// iteration. Because set keeps the size unchanged, index i still points at the same slot
		// in both lists.
		children.addAll(list);
		for (int i = 0; i < children.size(); i++) {
			MUIComponent uc = (MUIComponent) children.get(i);
			if (uc instanceof ContainerPanel) {
				ContainerPanel panel = (ContainerPanel) uc;
				String panelId = panel.getId();
				if (panels.containsKey(panelId)) {
					ContainerPanel currentPanel = (ContainerPanel) panels.get(panelId);
					if (index == 1) {
						currentPanel.setRelativeFormUuid(formUuid);
						base.getChildren().set(i, currentPanel);
					} else {
						panel.setRelativeFormUuid(formUuid);
						panel.getChildren().addAll(currentPanel.getChildren());
					}

				} else {
					// 其它类型的Panel，递归查找
					replaceOverwritePanels(uc, panels, formUuid, index);
				}
			} else {
				// 非Panel 递归查找
				replaceOverwritePanels(uc, panels, formUuid, index);
			}
		}
	}

	/**
	 * 子表单模板在保存时，只保留 overwrite 为 true 的 ContainerPanel
	 */
	public static FormModel reInitSubFormModel(FormModel subModel) {
		// Keeps only the outermost overwrite panels and moves them into the first
		// UIRelativeLayout, dropping everything else in that layout. An overwrite panel found
		// outside the layout ends up inside it. The same subModel instance is returned; it throws
		// NullPointerException if no Form with a UIRelativeLayout exists.
		List overwritePanels = new ArrayList();
		getOverwritePanelsBySave(subModel.getViewRoot(), overwritePanels);
		UIRelativeLayout relativeLayout = getUIRelativeLayout(subModel.getViewRoot());
		relativeLayout.getChildren().clear();
		relativeLayout.getChildren().addAll(overwritePanels);
		return subModel;
	}

	/**
	 * Model的FormItem转化逻辑
	 */
	public FormModel convertFormItem(FormModel formModel, MFacesContext context) {
		// Runs the conversion in runtime mode (isDesignTime false), so FormItem components are
		// converted.
		convertSubComponent(formModel.getViewRoot(), context, false);
		return formModel;
	}

	/**
	 * Java Faces根据模板，遍历verRoot的各子组件，再递归遍历每个组件的子组件以转化FormItem组件
	 */
	private void convertSubComponent(MUIComponent component, MFacesContext context, boolean isDesignTime) {
		// A FormItem is converted and its children are not visited. A DataList is converted and
		// then descended into. Any other component is only descended into. With isDesignTime true,
		// FormItems fall through to the last branch and are walked like ordinary components.
		List children = component.getChildren();
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object com1 = iter.next();
			if (!isDesignTime && com1 instanceof FormItem) {
				FormItemConverter converter = new FormItemConverter();
				converter.convert((FormItem) com1);
			} else if (com1 instanceof DataList) {
				DataListConverter converter = new DataListConverter();
				converter.convert(context, (DataList) com1);
				convertSubComponent((MUIComponent) com1, context, isDesignTime);
			} else if (com1 instanceof MUIComponent) {
				convertSubComponent((MUIComponent) com1, context, isDesignTime);
			}
		}
	}

	/**
	 * 通过模板Id获得最新版本的表单UUID
	 * @param templateId 对应 formInfo templId
	 */
	public static String getFormUuidByTemplId(String templateId) {
		// The subquery picks the highest version for the template. For example, with versions 1, 2
		// and 3 stored, the uuid of version 3 is returned. An empty string is returned when
		// nothing matches.
		DataService dataService = getDataService();
		String formUuid = "";
		StringBuffer formHql = new StringBuffer();
		formHql.append("from FormInfo where templId = ? ");
		formHql.append("and version = (select max(version) from FormInfo where templId = ?)");
		Object[] params = new Object[2];
		params[0] = templateId;
		params[1] = templateId;
		FormInfo formInfo = (FormInfo) dataService.queryValue(formHql
				.toString(), params);
		if (formInfo != null) {
			formUuid = formInfo.getUuid();
		}
		return formUuid;
	}

	/**
	 * 根据表单模板UUID获取表单模板Model
	 * @param formUuid MF_TMPL_FORM member uuid
	 */
	private static FormModel getFormModelByUuid(String formUuid) {
		// Returns null when no FormInfo exists or no content row is stored. Any load or parse
		// failure is rethrown as a RuntimeException naming the uuid. The model is marked published
		// only when the state is 1.
		FormModel model = null;
		FormInfo formInfo = getFormInfoByUuid(formUuid);
		// -1 stands for a state not yet read, so the state-0 branch below cannot run unless
		// getState succeeded.
		int formState = -1;
		if (formInfo != null) {			
			try {
				InputStream in = getFormModelByFTID(formUuid);
				formState = formInfo.getState();
				if (in != null) {
					FormContentHelper helper = new FormContentHelper();
					model = helper.parseDocument(in, true);
					model.setFtid(formUuid);
					model.setFormTId(formUuid);
					model.setPublished(formState == 1 ? true : false);
					model.setId(formInfo.getMid());
					model.setName(formInfo.getName());
				}
			} catch (Exception e) {
				throw new RuntimeException("Unable to load form template#" + formUuid, e);
			}
			if(formState == 0){
				String operator = formInfo.getOperator();
				if(operator == null || operator.trim().length() == 0){
					updateFormInfoOperator(operator, formUuid);
				}
			}
		}
		return model;
	}

	/**
	 * Selects the content blob from the schema-prefixed content table. When several rows match,
	 * the loop keeps the last row's stream. The result is null when no row exists or the blob is
	 * null.
	 */
	private static InputStream getFormModelByFTID(String ftid)
			throws MFFoundationException {
		InputStream binaryInput = null;
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM " + getSchema() + "MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ftid);
			rs = stmt.executeQuery();
			String dbType = MFormContext.getFormProperties().getDbType();
			while (rs.next()) {
				// Oracle reads the column as a binary stream; other databases go through the Blob
				// locator.
				if ("Oracle".equalsIgnoreCase(dbType)) {
					binaryInput = rs.getBinaryStream(1);
				} else {
					Blob blobLocator = rs.getBlob(1);
					if (blobLocator != null) {
						binaryInput = blobLocator.getBinaryStream();
					}
				}
			}
			if (binaryInput != null) {
				// The bytes are copied into memory here because the finally block closes the
				// result set, after which the database stream could no longer be read.
				binaryInput = new ByteArrayInputStream(readFully(binaryInput));
			}
			return binaryInput;
		} catch (Exception e) {
			throw new MFFoundationException(
					"Unable to get form model by ftid#" + ftid, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the dotted path of catalog mids down to the node. If the path contains
	 * "commonservice" it is returned whole; otherwise its first segment is dropped. Example: root
	 * "app" (type 0) holding "hr" (type 1) with mid "Leave" gives "app.hr.Leave", then "hr.Leave".
	 */
	public static String getNodeFullPath(String parentId, String mid) {
		String pathName = getAllPath(parentId, mid);
		if(pathName.contains("commonservice")) {
			return pathName;
		}
		int fpIndex = pathName.indexOf(".");
		return pathName.substring(fpIndex + 1);
	}
	/**
	 * Prepends each catalog mid while climbing parents. It stops after including a node whose type
	 * is 0 or below, or whose mid is "commonservice". Every uuid on the way must resolve to a
	 * CatalogInfo, or this throws NullPointerException.
	 */
	private static String getAllPath(String parentId, String entityName) {
		CatalogInfo catalogNode = getCatalogByUuid(parentId);
		String nodeId = catalogNode.getMid();
		entityName = nodeId + "." + entityName;
		int type = catalogNode.getType();
		if (type > 0 &&
				!"commonservice".equals(nodeId)) {
			String pid = catalogNode.getParentUuid();
			entityName = getAllPath(pid, entityName);
		}
		return entityName.trim();
	}

	private static CatalogInfo getCatalogByUuid(String uuid) {
		DataService dataService = getDataService();
		CatalogInfo catalogInfo = (CatalogInfo) dataService.queryValue(
				"from CatalogInfo where uuid = ?", new Object[] { uuid });
		return catalogInfo;
	}
	private static FormInfo getFormInfoByUuid(String uuid) {
		DataService dataService = getDataService();
		FormInfo formInfo = (FormInfo) dataService.queryValue(
				"from FormInfo where uuid = ?", new Object[] { uuid });
		return formInfo;
	}
	/**
	 * 根据表单模板UUID获取设计器中对应的模板的内容
	 * @param formTmplId
	 * @param entity
	 */
	public static FormModel getFormModelByFormTmplId(String formTmplId, String entity) {
		// Loads a template model the same way as getFormModelByUuid, except failures are printed
		// and not rethrown. It then returns null, or the model as far as it was built. If the
		// failure happens before getState, formState stays -1 and the state-0 branch is skipped.
		FormModel model = null;
		FormInfo formInfo = getFormInfoByUuid(formTmplId);
		int formState = -1;
		if (formInfo != null) {			
			try {
				InputStream in = getFormModelByFTID(formTmplId, entity);
				formState = formInfo.getState();
				if (in != null) {
					FormContentHelper helper = new FormContentHelper();
					model = helper.parseDocument(in, true);
					model.setFtid(formTmplId);
					model.setFormTId(formTmplId);
					model.setPublished(formState == 1 ? true : false);
					model.setId(formInfo.getMid());
					model.setName(formInfo.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(formState == 0){
				String operator = formInfo.getOperator();
				if(operator == null || operator.trim().length() == 0){
					updateFormInfoOperator(operator, formTmplId);
				}
			}
		}
		return model;
	}

	/**
	 * Adds the trailing dot so the result can be prefixed straight onto a table name. A null or
	 * blank schema yields "".
	 */
	protected static String getSchema() {
		MFormProperties formProperties = MFormContext
		.getFormProperties();
		String schema = formProperties.getSchema();
		if (schema != null && schema.trim().length() > 0) {
			return schema + ".";
		} else {
			return "";
		}
	}

	/**
	 * Closes the stream in every case, including when reading fails.
	 */
	private static byte[] readFully(InputStream in) throws IOException {
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	/**
	 * HQL update that matches the FormInfo row by uuid.
	 */
	public static void updateFormInfoOperator(String operator, String formUuid) {
		DataService dataService = getDataService();
		dataService.executeUpdate("update FormInfo fi set fi.operator = ? where fi.uuid = ? ",
				new Object[] { operator, formUuid });
	}

	/**
	 * Runs the same content query and in-memory buffering as the single-argument overload, with
	 * the same null result when no content is found.
	 */
	private static InputStream getFormModelByFTID(String ftid, String entity)
	throws MFFoundationException {
		InputStream binaryInput = null;
		Connection conn = DBHelper.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT M_CONTENT FROM " + getSchema() + "MF_TMPL_FORM_CONTENT");
			sql.append(" WHERE M_FORM_UUID=? ");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, ftid);
			rs = stmt.executeQuery();
			String dbType = MFormContext.getFormProperties().getDbType();
			while (rs.next()) {
				if ("Oracle".equalsIgnoreCase(dbType)) {
					binaryInput = rs.getBinaryStream(1);
				} else {
					Blob blobLocator = rs.getBlob(1);
					if (blobLocator != null) {
						binaryInput = blobLocator.getBinaryStream();
					}
				}
			}
			if (binaryInput != null) {
				binaryInput = new ByteArrayInputStream(readFully(binaryInput));
			}
			return binaryInput;
		} catch (Exception e) {
			throw new MFFoundationException(
					"Unable to get form model by ftid#" + ftid, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reads the raw M_STORE_TYPE column through DataService's SQL query, keyed by the template's
	 * M_UUID.
	 */
	public static String getStoreTypeByUuid(String Uuid) {
		DataService dataService = getDataService();
		String storeType = (String)dataService.querySqlValue("select M_STORE_TYPE from MF_TMPL_FORM where M_UUID=?",
				new Object[] { Uuid }, null);
		return storeType;
	}

	/**
	 * Looks the service up by name in MFormContext on every call; nothing is cached.
	 */
	private static DataService getDataService() {
		DataService dataService = (DataService) MFormContext.getService(
				"DataService");
		return dataService;
	}

	/**
	 * 遍历表单的各组件，找出所有表单变量类型中为List的表单变量
	 * @param formModel
	 * @param editListVars 存储可编辑列表的表单变量
	 * @param dataListVars 存储数据列表的表单变量
	 */
	public void getSubListVariables(FormModel formModel, List editListVars, List dataListVars) {
		// Gathers EditList and DataList bindings, then picks the List-typed variables whose id
		// wrapped as "#{id}" equals a binding exactly. Example: variable "orders" of type List and
		// a DataList whose value is "#{orders}" gives dataListVars. A variable bound by both kinds
		// goes only to dataListVars, because that check runs first.
		List editList = new ArrayList();
		List dataList = new ArrayList();
		getAllSubList(formModel.getViewRoot(), editList, dataList);

		Set editListVariableIds = new HashSet();
		Iterator iter = editList.iterator();
		while(iter.hasNext()) {
			EditList list = (EditList)iter.next();
			String allDataEL = list.getAllDataEL();
			// Lists with a null or blank binding are skipped, so they match no variable.
			if (allDataEL == null || allDataEL.trim().length() <= 0) {
				continue;
			}
			editListVariableIds.add(allDataEL);
		}

		Set dataListVariableIds = new HashSet();
		Iterator iter1 = dataList.iterator();
		while(iter1.hasNext()) {
			DataList list = (DataList)iter1.next();
			// Assumes a DataList value is a String expression; any other value type would throw
			// ClassCastException.
			String binding = (String)list.getValue();
			if (binding == null || binding.trim().length() <= 0) {
				continue;
			}
			dataListVariableIds.add(binding);
		}

		List fromVariables = formModel.getFormVariables();
		Iterator iter2 = fromVariables.iterator();
		while(iter2.hasNext()) {
			FormVariable formVariable = (FormVariable)iter2.next();
			String variableId = formVariable.getId();
			if("List".equals(formVariable.getType()) && dataListVariableIds.contains("#{" + variableId + "}")) {
				dataListVars.add(formVariable);
			} else if ("List".equals(formVariable.getType()) && editListVariableIds.contains("#{" + variableId + "}")) {
				editListVars.add(formVariable);
			}
		}
	}

	/**
	 * Inputs, DataCells, CommandButtons, FormItems and CustomComponents are skipped with their
	 * whole subtrees. Matched lists are not descended into, so lists nested inside another list
	 * are not found.
	 */
	private void getAllSubList(MUIComponent component, List editList, List dataList) {
		List children = component.getChildren();
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			MUIComponent subCom = (MUIComponent) iter.next();
			if (subCom instanceof MUIInput || subCom instanceof DataCell || subCom instanceof CommandButton
					|| subCom instanceof FormItem || subCom instanceof CustomComponent) {
				continue;
			}
			if (subCom instanceof EditList) {
				editList.add(subCom);
			} else if (subCom instanceof DataList) {
				dataList.add(subCom);
			} else {
				if (subCom.getChildCount() > 0) {
					getAllSubList(subCom, editList, dataList);
				}
			}
		}
	}

	/**
	 * 过滤掉从父表单继承下来的表单变量
	 * @param formVariables
	 */
	public static List<FormVariable> filterFormVar(List<FormVariable> formVariables) {
		// Keeps, in their original order, only the variables not flagged parent during the merge.
		// A null or empty input yields a new empty list.
		List<FormVariable> currentFormVars = new ArrayList();
		if (formVariables != null && formVariables.size() > 0) {
			for (FormVariable formVar : formVariables) {
				boolean isParent = formVar.isParent();
				if (!isParent) {
					currentFormVars.add(formVar);
				}
			}
		} else {
			return currentFormVars;
		}
		return currentFormVars;
	}
}
