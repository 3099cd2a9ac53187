/*
 * Resolves a component type string from the form designer to a newly built IComponentAction
 * through one static method, getActionByType, which tests the string against a chain of fixed keys
 * one after another. The actions it can return come from four packages (basic controls, composite
 * data and query components, form-level elements, and layout containers), plus the same-package
 * DefaultComponentAction used when nothing matches. The chain loosely follows those groups but not
 * strictly. No fields exist and nothing is kept between calls. Supporting a new component type
 * takes an import of its action and a branch with the exact key the designer sends.
 */
package com.gallarel.form.designer.action;

import com.gallarel.form.designer.action.basic.CheckBoxAction;
import com.gallarel.form.designer.action.basic.CheckBoxGroupAction;
import com.gallarel.form.designer.action.basic.ComboBoxAction;
import com.gallarel.form.designer.action.basic.CommandButtonAction;
import com.gallarel.form.designer.action.basic.CommandLinkAction;
import com.gallarel.form.designer.action.basic.DateTextBoxAction;
import com.gallarel.form.designer.action.basic.FileUploadAction;
import com.gallarel.form.designer.action.basic.ImageAction;
import com.gallarel.form.designer.action.basic.ImageButtonAction;
import com.gallarel.form.designer.action.basic.InnerHtmlAction;
import com.gallarel.form.designer.action.basic.InputTextAction;
import com.gallarel.form.designer.action.basic.InputTextAreaAction;
import com.gallarel.form.designer.action.basic.ListBoxAction;
import com.gallarel.form.designer.action.basic.MultiFileUploadAction;
import com.gallarel.form.designer.action.basic.MultiFilteringSelectAction;
import com.gallarel.form.designer.action.basic.NumberSpinnerAction;
import com.gallarel.form.designer.action.basic.OutputLabelAction;
import com.gallarel.form.designer.action.basic.PopupSelectDialogAction;
import com.gallarel.form.designer.action.basic.PopupSelectInfoAction;
import com.gallarel.form.designer.action.basic.RadioAction;
import com.gallarel.form.designer.action.basic.RadioGroupAction;
import com.gallarel.form.designer.action.basic.RangeSliderAction;
import com.gallarel.form.designer.action.basic.RichTextAction;
import com.gallarel.form.designer.action.basic.SelectItemsAction;
import com.gallarel.form.designer.action.basic.TimeFieldAction;
import com.gallarel.form.designer.action.basic.ToolBarItemAction;
import com.gallarel.form.designer.action.basic.ToolBarMenuAction;
import com.gallarel.form.designer.action.basic.ToolBarSeperatorAction;
import com.gallarel.form.designer.action.composite.ActionButtonAction;
import com.gallarel.form.designer.action.composite.CustomComponentAction;
import com.gallarel.form.designer.action.composite.DataCellAction;
import com.gallarel.form.designer.action.composite.DataGridAction;
import com.gallarel.form.designer.action.composite.DataListAction;
import com.gallarel.form.designer.action.composite.DataPaginatorAction;
import com.gallarel.form.designer.action.composite.DataPropertyAction;
import com.gallarel.form.designer.action.composite.DataSortItemAction;
import com.gallarel.form.designer.action.composite.DataViewAction;
import com.gallarel.form.designer.action.composite.DataViewItemAction;
import com.gallarel.form.designer.action.composite.DataViewPropertyAction;
import com.gallarel.form.designer.action.composite.DisplayTypeAction;
import com.gallarel.form.designer.action.composite.DynamicTreeNodeAction;
import com.gallarel.form.designer.action.composite.DynamicTreeNodeTypeAction;
import com.gallarel.form.designer.action.composite.EditFieldAction;
import com.gallarel.form.designer.action.composite.EditFormAction;
import com.gallarel.form.designer.action.composite.EditListAction;
import com.gallarel.form.designer.action.composite.HiddenCellAction;
import com.gallarel.form.designer.action.composite.HiddenPropertyAction;
import com.gallarel.form.designer.action.composite.IncludeFormAction;
import com.gallarel.form.designer.action.composite.MergeHeaderAction;
import com.gallarel.form.designer.action.composite.QueryConditionAction;
import com.gallarel.form.designer.action.composite.QueryFieldAction;
import com.gallarel.form.designer.action.composite.QueryFormAction;
import com.gallarel.form.designer.action.composite.QueryListAction;
import com.gallarel.form.designer.action.composite.QueryViewAction;
import com.gallarel.form.designer.action.composite.StaticTreeNodeAction;
import com.gallarel.form.designer.action.composite.TreeAction;
import com.gallarel.form.designer.action.composite.TreeNodeAction;
import com.gallarel.form.designer.action.form.ActionSupportAction;
import com.gallarel.form.designer.action.form.AuthItemAction;
import com.gallarel.form.designer.action.form.CallbackValueAction;
import com.gallarel.form.designer.action.form.ComponentAction;
import com.gallarel.form.designer.action.form.DataSourceAction;
import com.gallarel.form.designer.action.form.DataSourceItemAction;
import com.gallarel.form.designer.action.form.DialogAction;
import com.gallarel.form.designer.action.form.FormAction;
import com.gallarel.form.designer.action.form.FormActionAction;
import com.gallarel.form.designer.action.form.InputHiddenAction;
import com.gallarel.form.designer.action.form.JSAction;
import com.gallarel.form.designer.action.form.MenuAction;
import com.gallarel.form.designer.action.form.MenuItemAction;
import com.gallarel.form.designer.action.form.OpenParamAction;
import com.gallarel.form.designer.action.form.TransitionAction;
import com.gallarel.form.designer.action.layout.AbsoluteLayoutAction;
import com.gallarel.form.designer.action.layout.BorderPanelAction;
import com.gallarel.form.designer.action.layout.ContainerPanelAction;
import com.gallarel.form.designer.action.layout.HorizontalContainerAction;
import com.gallarel.form.designer.action.layout.RelativeLayoutAction;
import com.gallarel.form.designer.action.layout.SectionAction;
import com.gallarel.form.designer.action.layout.SectionStackAction;
import com.gallarel.form.designer.action.layout.TabContainerAction;
import com.gallarel.form.designer.action.layout.TabPanelAction;
import com.gallarel.form.designer.action.layout.ToolBarAction;
import com.gallarel.form.designer.action.layout.UITableLayoutAction;
import com.gallarel.form.designer.action.layout.UITdAction;
import com.gallarel.form.designer.action.layout.UITitlePanelAction;
import com.gallarel.form.designer.action.layout.UITrAction;
import com.gallarel.form.designer.action.layout.VerticalContainerAction;

/**
 * Maps a component type string from the form designer to the action that handles that kind of
 * component. Each call builds a new action object, so callers never share state through a returned
 * instance.
 */
public class ComponentActionFactory {
	
	/**
	 * Matching is exact and case-sensitive, and the first branch whose string matches wins. A
	 * null, empty or unknown type matches no branch, because the literal is always the receiver of
	 * equals, and so gets a DefaultComponentAction rather than an exception. Keys mix styles
	 * ("toolBar" versus "Tree", "input" versus "inputHidden"), so a new key must be spelled
	 * exactly as the designer sends it. A key added further down is never reached if an earlier
	 * branch already tests the same string.
	 */
	public static IComponentAction getActionByType(String componentType) {
		// Plain display and input controls come first. Each branch returns straight away, so the
		// order only matters when two branches test the same string.
		if ("label".equals(componentType)) {
			// An exact match on "label" yields OutputLabelAction. No trimming or case folding is
			// done, so "Label" or "label " with a trailing space matches no branch in the chain
			// and ends at the default action.
			return new OutputLabelAction();
		} else if ("image".equals(componentType)) {
			return new ImageAction();
		} else if ("innerHtml".equals(componentType)) {
			return new InnerHtmlAction();
		} else if ("toolBarSeperator".equals(componentType)) {
			return new ToolBarSeperatorAction();
		} else if ("input".equals(componentType)) {
			// Only the exact string "input" lands here. "inputTextArea", "inputDate", "inputTime"
			// and "inputHidden" share the prefix but are separate keys, because equals compares
			// whole strings, not prefixes; "inputHidden", for example, is matched much further
			// down and gets InputHiddenAction.
			return new InputTextAction();
		} else if ("rangeSlider".equals(componentType)) {
			return new RangeSliderAction();
		} else if ("numberSpinner".equals(componentType)) {
			return new NumberSpinnerAction();
		} else if ("inputTextArea".equals(componentType)) {
			return new InputTextAreaAction();
		} else if ("richText".equals(componentType)) {
			return new RichTextAction();
		} else if ("inputDate".equals(componentType)) {
			// The designer key "inputDate" maps to DateTextBoxAction and "inputTime" below maps to
			// TimeFieldAction, so key names and action class names do not line up word for word.
			return new DateTextBoxAction();
		} else if ("inputTime".equals(componentType)) {
			return new TimeFieldAction();
		} else if ("radio".equals(componentType)) {
			// Single controls and their group forms are distinct keys: "radio" gives RadioAction
			// while "radioGroup" gives RadioGroupAction, and likewise "checkBox" and
			// "checkBoxGroup".
			return new RadioAction();
		} else if ("checkBox".equals(componentType)) {
			return new CheckBoxAction();
		} else if ("comboBox".equals(componentType)) {
			return new ComboBoxAction();
		} else if ("listBox".equals(componentType)) {
			return new ListBoxAction();
		} else if ("radioGroup".equals(componentType)) {
			return new RadioGroupAction();
		} else if ("checkBoxGroup".equals(componentType)) {
			return new CheckBoxGroupAction();
		} else if ("popupSelectDialog".equals(componentType)) {
			// Selection and upload controls. "popupSelectInfo" is a separate key further down with
			// its own action, so these two names are not interchangeable.
			return new PopupSelectDialogAction();
		}else if ("fileUpload".equals(componentType)) {
			return new FileUploadAction();
		}else if ("multiFileUpload".equals(componentType)) {
			return new MultiFileUploadAction();
		}else if ("multiFilteringSelect".equals(componentType)) {
			return new MultiFilteringSelectAction();
		}else if ("button".equals(componentType)) {
			// The clickable controls map "button" to CommandButtonAction, "imgButton" to
			// ImageButtonAction and "link" to CommandLinkAction.
			return new CommandButtonAction();
		} else if ("imgButton".equals(componentType)) {
			return new ImageButtonAction();
		} else if ("link".equals(componentType)) {
			return new CommandLinkAction();
		} else if ("RelativeLayout".equals(componentType)) {
			// A layout container is matched here among the control branches; since every branch
			// returns at once, its place in the chain does not change which action
			// "RelativeLayout" produces.
			return new RelativeLayoutAction();
		} else if ("toolBarItem".equals(componentType)) {
			return new ToolBarItemAction();
		} else if ("toolBarMenu".equals(componentType)) {
			return new ToolBarMenuAction();
		} else if ("Tree".equals(componentType)) {
			// Tree keys start with a capital letter, unlike the control keys above, so "tree" or
			// "treeNode" fall through to the default action; "Tree", "TreeNode",
			// "DynamicTreeNode", "StaticTreeNode" and "DynamicTreeNodeType" each get their own
			// action.
			return new TreeAction();
		} else if ("TreeNode".equals(componentType)) {
			return new TreeNodeAction();
		} else if ("DynamicTreeNode".equals(componentType)) {
			return new DynamicTreeNodeAction();
		} else if ("StaticTreeNode".equals(componentType)) {
			return new StaticTreeNodeAction();
		} else if ("DynamicTreeNodeType".equals(componentType)) {
			return new DynamicTreeNodeTypeAction();
		} else if ("DataGrid".equals(componentType)) {
			// Data and query components from the composite package continue here, again with
			// capitalised keys.
			return new DataGridAction();
		} else if ("QueryForm".equals(componentType)) {
			return new QueryFormAction();
		} else if ("Paginator".equals(componentType)) {
			// The key is "Paginator", not "DataPaginator", even though the action class is
			// DataPaginatorAction.
			return new DataPaginatorAction();
		} else if ("IncludeForm".equals(componentType)) {
			return new IncludeFormAction();
		} else if ("DataView".equals(componentType)) {
			return new DataViewAction();
		} else if ("QueryView".equals(componentType)) {
			return new QueryViewAction();
		} else if ("CustomComponent".equals(componentType)) {
			return new CustomComponentAction();
		} else if ("toolBar".equals(componentType)) {
			// The key "toolBar" is lower camel case and gives the layout package's ToolBarAction,
			// while "toolBarItem" and "toolBarMenu" above give the basic item and menu actions.
			return new ToolBarAction();
		}
		else if ("table".equals(componentType)) {
			// HTML-style table keys: "table", "tr" and "td" map to UITableLayoutAction, UITrAction
			// and UITdAction. They are short and lower case, so a type such as "TD" goes to the
			// default action.
			return new UITableLayoutAction();
		}
		else if ("tr".equals(componentType)) {
			return new UITrAction();
		}
		else if ("td".equals(componentType)) {
			return new UITdAction();
		}
		else if ("RelativeLayout".equals(componentType)) {
			return new RelativeLayoutAction();
		}
		else if ("AbsoluteLayout".equals(componentType)) {
			return new AbsoluteLayoutAction();
		}
		else if ("TitlePanel".equals(componentType)) {
			// The key is "TitlePanel" while the action is UITitlePanelAction.
			return new UITitlePanelAction();
		}
		else if("inputHidden".equals(componentType)){
			// From here the chain handles the form-level elements from the form package, mostly
			// with lower camel case keys such as "inputHidden", "menu" and "dataSource", with
			// "ActionSupport" as a capitalised exception.
			return new InputHiddenAction();
		}
		else if("ActionSupport".equals(componentType)){
			return new ActionSupportAction();
		}
		else if("menu".equals(componentType)){
			return new MenuAction();
		}
		else if("menuItem".equals(componentType)){
			return new MenuItemAction();
		}
		else if("dialog".equals(componentType)){
			return new DialogAction();
		}
		else if("openParam".equals(componentType)){
			return new OpenParamAction();
		}
		else if("callbackValue".equals(componentType)){
			return new CallbackValueAction();
		}
		else if("dataSource".equals(componentType)){
			return new DataSourceAction();
		}
		else if("dataSourceItem".equals(componentType)){
			return new DataSourceItemAction();
		}
		else if("transition".equals(componentType)){
			return new TransitionAction();
		}
		else if("js".equals(componentType)){
			// The key is the two-letter "js" and gives JSAction.
			return new JSAction();
		}
		else if("TabPanel".equals(componentType)){
			// Layout containers with capitalised keys follow. "Section" and "SectionStack" are
			// compared as whole strings, so a "SectionStack" type never matches the "Section"
			// branch, whichever of the two comes first.
			return new TabPanelAction();
		}
		else if("TabContainer".equals(componentType)){
			return new TabContainerAction();
		}
		else if("HorizontalContainer".equals(componentType)){
			return new HorizontalContainerAction();
		}
		else if("VerticalContainer".equals(componentType)){
			return new VerticalContainerAction();
		}
		else if("BorderPanel".equals(componentType)){
			return new BorderPanelAction();
		}
		else if("SectionStack".equals(componentType)){
			return new SectionStackAction();
		}
		else if("Section".equals(componentType)){
			return new SectionAction();
		}
		else if("ContainerPanel".equals(componentType)){
			return new ContainerPanelAction();
		}
		else if("DataCell".equals(componentType)){
			// Cell, property and header parts of the data components follow; for example
			// "HiddenCell" gives HiddenCellAction and "MergeHeader" gives MergeHeaderAction.
			return new DataCellAction();
		}
		else if("DataViewItem".equals(componentType)){
			return new DataViewItemAction();
		}
		else if("HiddenCell".equals(componentType)){
			return new HiddenCellAction();
		}
		else if("DataProperty".equals(componentType)){
			return new DataPropertyAction();
		}
		else if("DataViewProperty".equals(componentType)){
			return new DataViewPropertyAction();
		}
		else if("HiddenProperty".equals(componentType)){
			return new HiddenPropertyAction();
		}
		else if("DisplayType".equals(componentType)){
			return new DisplayTypeAction();
		}
		else if("MergeHeader".equals(componentType)){
			return new MergeHeaderAction();
		}
		else if("DataSortItem".equals(componentType)){
			return new DataSortItemAction();
		}
		else if("QueryList".equals(componentType)){
			// Query components: "QueryList", "QueryField" and "QueryCondition" each have their own
			// action, apart from "QueryForm" and "QueryView" handled earlier.
			return new QueryListAction();
		}
		else if("QueryField".equals(componentType)){
			return new QueryFieldAction();
		}
		else if("QueryCondition".equals(componentType)){
			return new QueryConditionAction();
		}
		else if("ActionButton".equals(componentType)){
			return new ActionButtonAction();
		}
		else if("EditList".equals(componentType)){
			// Editing components; "EditList" here and "redrawEditList" near the end both produce a
			// new EditListAction.
			return new EditListAction();
		}
		else if("EditForm".equals(componentType)){
			return new EditFormAction();
		}
		else if("EditField".equals(componentType)){
			return new EditFieldAction();
		}else if("component".equals(componentType)){
			// Lower case "component" gives the form-level ComponentAction, a different action from
			// the one returned for "CustomComponent" earlier.
			return new ComponentAction();
		}
		else if("authItem".equals(componentType)){
			return new AuthItemAction();
		}
		else if("form".equals(componentType)){
			// The key "form" gives FormAction, whereas the key "FormAction" below gives
			// FormActionAction; a caller that passes a class name instead of the designer key
			// therefore gets another action than it may expect.
			return new FormAction();
		}
		else if("DataList".equals(componentType)){
			return new DataListAction();
		}
		else if("SelectItems".equals(componentType)){
			return new SelectItemsAction();
		}
		else if("popupSelectInfo".equals(componentType)){
			// A type matched this late is reached only after every earlier comparison has failed,
			// so lookup work grows with a key's position in the chain, and an unknown type is
			// compared against every key before the fallback.
			return new PopupSelectInfoAction();
		}
		else if("FormAction".equals(componentType)) {
			return new FormActionAction();
		}
		else if("redrawEditList".equals(componentType)) {
			// A second key for the same handler: "redrawEditList" and "EditList" both yield an
			// EditListAction, so the returned object alone does not show which of the two keys was
			// passed.
			return new EditListAction();
		}


		// Fallback for every type not matched above, including null. Callers therefore always
		// get a non-null action.
		return new DefaultComponentAction();
	}

}
