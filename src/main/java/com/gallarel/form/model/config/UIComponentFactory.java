/*
 * Maps a component type name to a new, empty instance of the matching form component class, drawn
 * from the basic, composite, hidden and layout packages plus a few other packages. A single static
 * method compares the name against string literals in a fixed order and returns a fresh object
 * from the first match. Most types accept both a short lowercase name such as "input" and a
 * class-style name such as "InputText", while some accept only one spelling. Nothing is cached or
 * shared, so each call is independent. An unknown or null name yields null rather than an
 * exception.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.core.web.UIViewRoot;
import com.gallarel.form.model.action.ActionSupport;
import com.gallarel.form.model.component.basic.CheckBox;
import com.gallarel.form.model.component.basic.CheckBoxGroup;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.CommandButton;
import com.gallarel.form.model.component.basic.CommandLink;
import com.gallarel.form.model.component.basic.DateTextBox;
import com.gallarel.form.model.component.basic.FileUpload;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.Image;
import com.gallarel.form.model.component.basic.ImageButton;
import com.gallarel.form.model.component.basic.InnerHtml;
import com.gallarel.form.model.component.basic.InputRangeSlider;
import com.gallarel.form.model.component.basic.InputText;
import com.gallarel.form.model.component.basic.InputTextArea;
import com.gallarel.form.model.component.basic.ListBox;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.basic.MultiFilteringSelect;
import com.gallarel.form.model.component.basic.NumberSpinner;
import com.gallarel.form.model.component.basic.OutputLabel;
import com.gallarel.form.model.component.basic.PopupSelectDialog;
import com.gallarel.form.model.component.basic.Radio;
import com.gallarel.form.model.component.basic.RadioGroup;
import com.gallarel.form.model.component.basic.RichText;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.basic.TimeField;
import com.gallarel.form.model.component.basic.ToolBarItem;
import com.gallarel.form.model.component.basic.ToolBarMenu;
import com.gallarel.form.model.component.basic.ToolBarSeperator;
import com.gallarel.form.model.component.basic.UIHtmlEle;
import com.gallarel.form.model.component.composite.ActionButtons;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.model.component.composite.DataCell;
import com.gallarel.form.model.component.composite.DataCellDisplayType;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.DataPaginator;
import com.gallarel.form.model.component.composite.DataRow;
import com.gallarel.form.model.component.composite.DataSortItem;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.Diagram;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.DynamicTreeNodeType;
import com.gallarel.form.model.component.composite.EditField;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.composite.HiddenCell;
import com.gallarel.form.model.component.composite.HiddenCells;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.component.composite.MergeHeader;
import com.gallarel.form.model.component.composite.MergeHeaders;
import com.gallarel.form.model.component.composite.QueryCondition;
import com.gallarel.form.model.component.composite.QueryField;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryItem;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.composite.StaticTreeNode;
import com.gallarel.form.model.component.composite.Tree;
import com.gallarel.form.model.component.hidden.CallbackDialog;
import com.gallarel.form.model.component.hidden.CallbackValue;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.model.component.hidden.DataSourceItem;
import com.gallarel.form.model.component.hidden.DataSources;
import com.gallarel.form.model.component.hidden.Dialog;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.component.hidden.HiddenItems;
import com.gallarel.form.model.component.hidden.InputHidden;
import com.gallarel.form.model.component.hidden.InputHiddens;
import com.gallarel.form.model.component.hidden.Menu;
import com.gallarel.form.model.component.hidden.MenuItem;
import com.gallarel.form.model.component.hidden.Menus;
import com.gallarel.form.model.component.hidden.OpenDialog;
import com.gallarel.form.model.component.hidden.OpenParam;
import com.gallarel.form.model.component.layout.BorderPanel;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.component.layout.FooterControl;
import com.gallarel.form.model.component.layout.GridItem;
import com.gallarel.form.model.component.layout.GridLayout;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.HorizontalContainer;
import com.gallarel.form.model.component.layout.PanelContent;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.model.component.layout.SplitLine;
import com.gallarel.form.model.component.layout.TabBar;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.component.layout.ToolBar;
import com.gallarel.form.model.component.layout.UIAbsoluteLayout;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.component.layout.UITableLayout;
import com.gallarel.form.model.component.layout.UITd;
import com.gallarel.form.model.component.layout.UITitlePanel;
import com.gallarel.form.model.component.layout.UITr;
import com.gallarel.form.model.component.layout.VerticalContainer;
import com.gallarel.form.model.form.security.AuthorizationItem;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUISelectItem;

/**
 * Has no fields and no instance state, so nothing carries over from one lookup to the next;
 * callers use the static method directly without creating an instance.
 */
public class UIComponentFactory {

	/**
	 * Walks one if/else-if chain with "literal".equals(typeName) and returns the no-argument
	 * construction of the first branch that matches, so when two branches test the same name, only
	 * the earlier one can ever run. Putting the literal on the left means a null typeName never
	 * throws: every test is false and the method falls through to the final null. Matching is
	 * exact and case-sensitive, so "InputText" and "input" both work, but "inputtext" or " input"
	 * returns null.
	 */
	public static MUIComponent getComponentByName(String typeName) {
		// Worked example: "inputDate" fails both tests here, then matches the first test of the
		// next branch and returns a new DateTextBox. "DateTextBox" reaches the same object through
		// the second test.
		if ("input".equals(typeName) || "InputText".equals(typeName)) {
			return new InputText();
		} else if ("inputDate".equals(typeName) || "DateTextBox".equals(typeName)) {
			return new DateTextBox();
		} else if ("rangeSlider".equals(typeName) || "InputRangeSlider".equals(typeName)) {
			return new InputRangeSlider();
		} else if ("inputTime".equals(typeName) || "TimeField".equals(typeName)) {
			return new TimeField();
		} else if ("numberSpinner".equals(typeName) || "NumberSpinner".equals(typeName)) {
			return new NumberSpinner();
		} else if ("inputTextArea".equals(typeName) || "InputTextArea".equals(typeName) || "bigTextArea".equals(typeName)) {
			return new InputTextArea();
		} else if ("richText".equals(typeName) || "RichText".equals(typeName)) {
			return new RichText();
		} else if ("hiddenItems".equals(typeName) || "HiddenItems".equals(typeName)) {
			return new HiddenItems();
		} else if ("inputHiddens".equals(typeName) || "InputHiddens".equals(typeName)) {
			return new InputHiddens();
		} else if ("inputHidden".equals(typeName) || "InputHidden".equals(typeName)) {
			return new InputHidden();
		}else if ("dialogs".equals(typeName) || "Dialogs".equals(typeName)) {
			return new Dialogs();
		} else if ("dialog".equals(typeName) || "Dialog".equals(typeName)) {
			return new Dialog();
		}else if ("openDialog".equals(typeName)) {
			return new OpenDialog();
		}else if ("openParam".equals(typeName)) {
			return new OpenParam();
		}else if ("callback".equals(typeName)) {
			return new CallbackDialog();
		}else if ("callbackValue".equals(typeName)) {
			return new CallbackValue();
		} else if ("label".equals(typeName) || "OutputLabel".equals(typeName)) {
			return new OutputLabel();
		} else if ("image".equals(typeName) || "Image".equals(typeName)) {
			return new Image();
		} else if ("innerHtml".equals(typeName) || "InnerHtml".equals(typeName)) {
			return new InnerHtml();
		} else if ("toolBarSeperator".equals(typeName) || "ToolBarSeperator".equals(typeName)) {
			return new ToolBarSeperator();
		} else if ("button".equals(typeName) || "CommandButton".equals(typeName)) {
			return new CommandButton();
		} else if ("link".equals(typeName) || "CommandLink".equals(typeName)) {
			return new CommandLink();
		} else if ("imgButton".equals(typeName) || "ImageButton".equals(typeName)) {
			return new ImageButton();
		} else if ("toolBarItem".equals(typeName) || "ToolBarItem".equals(typeName)) {
			return new ToolBarItem();
		} else if ("toolBarMenu".equals(typeName) || "ToolBarMenu".equals(typeName)) {
			return new ToolBarMenu();
		} else if ("ActionSupport".equals(typeName) || "ActionSupport".equals(typeName)) {
			return new ActionSupport();
		} else if ("comboBox".equals(typeName) || "ComboBox".equals(typeName)) {
			return new ComboBox();
		} else if ("checkBox".equals(typeName) || "CheckBox".equals(typeName)) {
			return new CheckBox();
		} else if ("checkBoxGroup".equals(typeName) || "CheckBoxGroup".equals(typeName)) {
			return new CheckBoxGroup();
		} else if ("radio".equals(typeName) || "Radio".equals(typeName)) {
			return new Radio();
		} else if ("radioGroup".equals(typeName) || "RadioGroup".equals(typeName)) {
			return new RadioGroup();
		} else if ("listBox".equals(typeName) || "ListBox".equals(typeName)) {
			return new ListBox();
		} else if ("multiFilteringSelect".equals(typeName) || "MultiFilteringSelect".equals(typeName)) {
			return new MultiFilteringSelect();
		} else if ("popupSelectDialog".equals(typeName) || "PopupSelectDialog".equals(typeName)) {
			return new PopupSelectDialog();
		} else if ("fileUpload".equals(typeName) || "UploadFileBase".equals(typeName)) {
			return new FileUpload();
		} else if ("multiFileUpload".equals(typeName) || "multiFileUpload".equals(typeName)) {
			return new MultiFileUpload();
		} else if ("SelectItems".equals(typeName) || "MatrixSelectItems".equals(typeName)) {
			return new SelectItems();
		} else if ("selectItem".equals(typeName) || "MatrixSelectItem".equals(typeName)) {
			return new MUISelectItem();
		} else if ("menus".equals(typeName) || "Menus".equals(typeName)) {
			return new Menus();
		} else if ("menu".equals(typeName) || "Menu".equals(typeName)) {
			return new Menu();
		} else if ("menuItem".equals(typeName) || "MenuItem".equals(typeName)) {
			return new MenuItem();
		} else if ("dataSources".equals(typeName) || "DataSources".equals(typeName)) {
			return new DataSources();
		} else if ("dataSource".equals(typeName) || "DataSource".equals(typeName)) {
			return new DataSource();
		} else if ("dataSourceItem".equals(typeName) || "DataSourceItem".equals(typeName)) {
			return new DataSourceItem();
		} else if ("SplitLine".equals(typeName)) {
			return new SplitLine();
		} else if ("FormItem".equals(typeName)) {
			return new FormItem();
		} else if ("GridLayout".equals(typeName)) {
			return new GridLayout();
		} else if ("GridItem".equals(typeName)) {
			return new GridItem();
		} else if ("IncludeForm".equals(typeName)) {
			return new IncludeForm();
		} else if ("QueryList".equals(typeName)) {
			return new QueryList();
		} else if ("EditList".equals(typeName)) {
			return new EditList();
		} else if ("DataGrid".equals(typeName)) {
			return new DataGrid();
		} else if ("DataRow".equals(typeName)) {
			return new DataRow();
		} else if ("DataCell".equals(typeName)) {
			return new DataCell();
		} else if ("DataCellDisplayType".equals(typeName)) {
			return new DataCellDisplayType();
		} else if ("HiddenCells".equals(typeName)) {
			return new HiddenCells();
		} else if ("HiddenCell".equals(typeName)) {
			return new HiddenCell();
		} else if ("MergeHeaders".equals(typeName)) {
			return new MergeHeaders();
		} else if ("MergeHeader".equals(typeName)) {
			return new MergeHeader();
		} else if ("Paginator".equals(typeName)) {
			return new DataPaginator();
		} else if ("DataView".equals(typeName)) {
			return new DataView();
		} else if ("QueryView".equals(typeName)) {
			return new QueryView();
		} else if ("Tree".equals(typeName)) {
			return new Tree();
		} else if ("DataList".equals(typeName)) {
			return new DataList();
		} else if ("StaticTreeNode".equals(typeName)) {
			return new StaticTreeNode();
		} else if ("DynamicTreeNode".equals(typeName)) {
			return new DynamicTreeNode();
		} else if ("DynamicTreeNodeType".equals(typeName)) {
			return new DynamicTreeNodeType();
		} else if ("QueryForm".equals(typeName)) {
			return new QueryForm();
		} else if ("QueryField".equals(typeName)) {
			return new QueryField();
		} else if ("QueryItem".equals(typeName)) {
			return new QueryItem();
		} else if ("DataSortItem".equals(typeName)) {
			return new DataSortItem();
		} else if ("QueryCondition".equals(typeName)) {
			return new QueryCondition();
		} else if ("EditForm".equals(typeName)) {
			return new EditForm();
		} else if ("EditField".equals(typeName)) {
			return new EditField();
		} else if ("ActionButtons".equals(typeName)) {
			return new ActionButtons();
		} else if ("Diagram".equals(typeName)) {
			return new Diagram();
		} else if ("toolBar".equals(typeName)) {
			return new ToolBar();
		} else if ("toolBarItem".equals(typeName)) {
			return new ToolBarItem();
		} else if ("toolBarMenu".equals(typeName)) {
			return new ToolBarMenu();
		} else if ("view".equals(typeName)) {
			return new UIViewRoot();
		} else if ("form".equals(typeName) || "Form".equals(typeName)) {
			return new Form();
		} else if ("table".equals(typeName) || "table".equals(typeName)) {
			return new UITableLayout();
		} else if ("tr".equals(typeName) || "tr".equals(typeName)) {
			return new UITr();
		} else if ("td".equals(typeName) || "td".equals(typeName)) {
			return new UITd();
		} else if ("RelativeLayout".equals(typeName)) {
			return new UIRelativeLayout();
		} else if ("AbsoluteLayout".equals(typeName)) {
			return new UIAbsoluteLayout();
		} else if ("TabContainer".equals(typeName)) {
			return new TabContainer();
		} else if ("TabBar".equals(typeName)) {
			return new TabBar();
		} else if ("TabPanel".equals(typeName)) {
			return new TabPanel();
		} else if ("TitlePanel".equals(typeName)) {
			return new UITitlePanel();
		} else if ("HeaderControl".equals(typeName)) {
			return new HeaderControl();
		} else if ("FooterControl".equals(typeName)) {
			return new FooterControl();
		} else if ("PanelContent".equals(typeName)) {
			return new PanelContent();
		} else if ("ContainerPanel".equals(typeName)) {
			return new ContainerPanel();
		} else if ("HorizontalContainer".equals(typeName)) {
			return new HorizontalContainer();
		} else if ("VerticalContainer".equals(typeName)) {
			return new VerticalContainer();
		} else if ("BorderPanel".equals(typeName)) {
			return new BorderPanel();
		} else if ("SectionStack".equals(typeName)) {
			return new SectionStack();
		} else if ("Section".equals(typeName)) {
			return new Section();
		} else if ("SectionContent".equals(typeName)) {
			return new SectionContent();
		} else if ("authItem".equals(typeName)) {
			return new AuthorizationItem();
		} else if ("CustomComponent".equals(typeName)
				|| "userSelect".equals(typeName)
				|| "usersSelect".equals(typeName)
				|| "depSelect".equals(typeName)
				|| "depsSelect".equals(typeName)
				|| "singleFile".equals(typeName)
				|| "multiFile".equals(typeName)
				|| "flowComment".equals(typeName)
				|| "relativeArchive".equals(typeName)) {
			// Nine names share this one class, and its constructor receives nothing. As a result,
			// "userSelect" and "depSelect" return objects that cannot be told apart. Any setting
			// that depends on the original name has to be applied by the caller after this method
			// returns.
			return new CustomComponent();
		} else if ("div".equals(typeName) || "li".equals(typeName)) {
			return new UIHtmlEle();
		}
		// Reached for a null, empty, unlisted or wrongly capitalised name. Callers must test the
		// result before use, because calling a method on the returned null throws a
		// NullPointerException.
		return null;
	}

}
