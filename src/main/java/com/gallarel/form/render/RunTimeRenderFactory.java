/*
 * Picks a new renderer object for a UI component from the component's renderer type string.
 * getRender first looks the type up in a static table of HTML5 renderer classes. It uses that
 * class only when the current faces context reports HTML5 output, and creates it by reflection.
 * Otherwise a long if/else chain of exact string comparisons builds one of the built-in renderers.
 * If the type is still unmatched, the user-defined components in the form properties are scanned
 * and the class each one names is loaded by reflection. Each call makes a new renderer; the static
 * table is filled once when the class loads and is only read after that.
 */
package com.gallarel.form.render;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.render.runtime.basic.ActionSupportRenderer;
import com.gallarel.form.render.runtime.basic.CheckBoxGroupRenderer;
import com.gallarel.form.render.runtime.basic.CheckBoxRenderer;
import com.gallarel.form.render.runtime.basic.ComboBoxRenderer;
import com.gallarel.form.render.runtime.basic.CommandButtonRenderer;
import com.gallarel.form.render.runtime.basic.CommandLinkRenderer;
import com.gallarel.form.render.runtime.basic.DateTextBoxRenderer;
import com.gallarel.form.render.runtime.basic.DialogRenderer;
import com.gallarel.form.render.runtime.basic.DialogsRenderer;
import com.gallarel.form.render.runtime.basic.FileUploadRenderer;
import com.gallarel.form.render.runtime.basic.FormRenderer;
import com.gallarel.form.render.runtime.basic.ImageButtonRenderer;
import com.gallarel.form.render.runtime.basic.ImageRenderer;
import com.gallarel.form.render.runtime.basic.InnerHtmlRenderer;
import com.gallarel.form.render.runtime.basic.InputHiddenRenderer;
import com.gallarel.form.render.runtime.basic.InputTextAreaRenderer;
import com.gallarel.form.render.runtime.basic.InputTextRenderer;
import com.gallarel.form.render.runtime.basic.ListBoxRenderer;
import com.gallarel.form.render.runtime.basic.MenuRenderer;
import com.gallarel.form.render.runtime.basic.MenusRenderer;
import com.gallarel.form.render.runtime.basic.MessagesRenderer;
import com.gallarel.form.render.runtime.basic.MultiFileUploadRenderer;
import com.gallarel.form.render.runtime.basic.MultiFilteringSelectRenderer;
import com.gallarel.form.render.runtime.basic.NumberSpinnerRenderer;
import com.gallarel.form.render.runtime.basic.OutputLabelRenderer;
import com.gallarel.form.render.runtime.basic.PopupSelectDialogRenderer;
import com.gallarel.form.render.runtime.basic.RadioGroupRenderer;
import com.gallarel.form.render.runtime.basic.RadioRenderer;
import com.gallarel.form.render.runtime.basic.RichTextRenderer;
import com.gallarel.form.render.runtime.basic.TimeFieldRenderer;
import com.gallarel.form.render.runtime.basic.ToolBarItemRenderer;
import com.gallarel.form.render.runtime.basic.ToolBarMenuRenderer;
import com.gallarel.form.render.runtime.basic.ToolBarSeperatorRenderer;
import com.gallarel.form.render.runtime.basic.UIHtmleEleRenderer;
import com.gallarel.form.render.runtime.basic.ViewRootRenderer;
import com.gallarel.form.render.runtime.composite.CustomComponentRenderer;
import com.gallarel.form.render.runtime.composite.DataCellRenderer;
import com.gallarel.form.render.runtime.composite.DataGridRenderer;
import com.gallarel.form.render.runtime.composite.DataListRenderer;
import com.gallarel.form.render.runtime.composite.DataPaginatorRenderer;
import com.gallarel.form.render.runtime.composite.DataSourceRenderer;
import com.gallarel.form.render.runtime.composite.DataViewRenderer;
import com.gallarel.form.render.runtime.composite.DiagramRender;
import com.gallarel.form.render.runtime.composite.EditFieldRenderer;
import com.gallarel.form.render.runtime.composite.EditFormRenderer;
import com.gallarel.form.render.runtime.composite.EditListRenderer;
import com.gallarel.form.render.runtime.composite.IncludeFormRenderer;
import com.gallarel.form.render.runtime.composite.QueryListRenderer;
import com.gallarel.form.render.runtime.composite.QueryViewRenderer;
import com.gallarel.form.render.runtime.composite.TreeRenderer;
import com.gallarel.form.render.runtime.html5.basic.InputRangeSliderRenderer;
import com.gallarel.form.render.runtime.html5.composite.FormItemRenderer;
import com.gallarel.form.render.runtime.html5.layout.GridItemRenderer;
import com.gallarel.form.render.runtime.html5.layout.GridLayoutRenderer;
import com.gallarel.form.render.runtime.html5.layout.SplitLineRenderer;
import com.gallarel.form.render.runtime.layout.BorderPanelRenderer;
import com.gallarel.form.render.runtime.layout.ContainerPanelRenderer;
import com.gallarel.form.render.runtime.layout.HeaderControlRenderer;
import com.gallarel.form.render.runtime.layout.HorizontalContainerRenderer;
import com.gallarel.form.render.runtime.layout.PanelContentRenderer;
import com.gallarel.form.render.runtime.layout.SectionContentRenderer;
import com.gallarel.form.render.runtime.layout.SectionRenderer;
import com.gallarel.form.render.runtime.layout.SectionStackRenderer;
import com.gallarel.form.render.runtime.layout.TabBarRenderer;
import com.gallarel.form.render.runtime.layout.TabContainerRenderer;
import com.gallarel.form.render.runtime.layout.TabPanelRenderer;
import com.gallarel.form.render.runtime.layout.ToolBarRenderer;
import com.gallarel.form.render.runtime.layout.UIAbsoluteLayoutRenderer;
import com.gallarel.form.render.runtime.layout.UIRelativeLayoutRenderer;
import com.gallarel.form.render.runtime.layout.UITableLayoutRenderer;
import com.gallarel.form.render.runtime.layout.UITdRenderer;
import com.gallarel.form.render.runtime.layout.UITitlePanelRenderer;
import com.gallarel.form.render.runtime.layout.UITrRenderer;
import com.gallarel.form.render.runtime.layout.VerticalContainerRenderer;
import com.gallarel.form.render.util.RenderKitUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.render.MRenderer;

/**
 * Holds no instance state; all lookup goes through the static table and the static getRender
 * method. Adding a component type therefore means adding a branch to getRender, plus an
 * HTML5_RENDERERS entry when it has an HTML5 variant.
 */
public class RunTimeRenderFactory {

	/** The HTML5 renderers, by renderer type; for HTML5 output they replace the renderer of the chain below. */
	private static final Map<String, Class<? extends MRenderer>> HTML5_RENDERERS = new HashMap<String, Class<? extends MRenderer>>();
	static {
		// Filled once during class initialization, which the JVM finishes before any thread can
		// call getRender, so later reads of this unsynchronized HashMap see every entry. Keys must
		// match the exact strings the chain below compares. A type with no key here, such as
		// matrix.faces.InputText or matrix.faces.NumberSpinner, gets its chain renderer in HTML5
		// mode too.
		HTML5_RENDERERS.put("matrix.faces.InputDate", com.gallarel.form.render.runtime.html5.basic.DateTextBoxRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.InputTime", com.gallarel.form.render.runtime.html5.basic.TimeFieldRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.InputTextArea", com.gallarel.form.render.runtime.html5.basic.InputTextAreaRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Label", com.gallarel.form.render.runtime.html5.basic.OutputLabelRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Image", com.gallarel.form.render.runtime.html5.basic.ImageRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.CommandButton", com.gallarel.form.render.runtime.html5.basic.CommandButtonRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.CommandLink", com.gallarel.form.render.runtime.html5.basic.CommandLinkRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.ImageButton", com.gallarel.form.render.runtime.html5.basic.ImageButtonRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.ComboBox", com.gallarel.form.render.runtime.html5.basic.ComboBoxRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.CheckBox", com.gallarel.form.render.runtime.html5.basic.CheckBoxRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.CheckBoxGroup", com.gallarel.form.render.runtime.html5.basic.CheckBoxGroupRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Radio", com.gallarel.form.render.runtime.html5.basic.RadioRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.RadioGroup", com.gallarel.form.render.runtime.html5.basic.RadioGroupRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.ListBox", com.gallarel.form.render.runtime.html5.basic.ListBoxRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.MultiFilteringSelect", com.gallarel.form.render.runtime.html5.basic.MultiFilteringSelectRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.PopupSelectDialog", com.gallarel.form.render.runtime.html5.basic.PopupSelectDialogRenderer.class);
		// The two upload types map to different classes: UploadFileBase gets the single
		// FileUploadRenderer and UploadFile gets MultiFileUploadRenderer, the same pairing the
		// chain uses at its own upload branches.
		HTML5_RENDERERS.put("matrix.faces.UploadFileBase", com.gallarel.form.render.runtime.html5.basic.FileUploadRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.UploadFile", com.gallarel.form.render.runtime.html5.basic.MultiFileUploadRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Dialog", com.gallarel.form.render.runtime.html5.basic.DialogRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Action", com.gallarel.form.render.runtime.html5.basic.ActionSupportRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.RichText", com.gallarel.form.render.runtime.html5.basic.RichTextRenderer.class);
		// The three toolbar entries take their HTML5 classes from the html5.composite package,
		// while the chain's versions come from the basic package. ToolBar itself, at the next
		// group, comes from html5.layout.
		HTML5_RENDERERS.put("matrix.faces.ToolBarItem", com.gallarel.form.render.runtime.html5.composite.ToolBarItemRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.ToolBarMenu", com.gallarel.form.render.runtime.html5.composite.ToolBarMenuRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.ToolBarSeperator", com.gallarel.form.render.runtime.html5.composite.ToolBarSeperatorRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Paginator", com.gallarel.form.render.runtime.html5.composite.DataPaginatorRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.DataGrid", com.gallarel.form.render.runtime.html5.composite.DataGridRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Tree", com.gallarel.form.render.runtime.html5.composite.TreeRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.DataCell", com.gallarel.form.render.runtime.html5.composite.DataCellRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.DataSource", com.gallarel.form.render.runtime.html5.composite.DataSourceRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Menus", com.gallarel.form.render.runtime.html5.composite.MenusRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Menu", com.gallarel.form.render.runtime.html5.composite.MenuRenderer.class);
		// From here on the entries are layout containers, whose HTML5 classes live in the
		// html5.layout package. Layout types not listed, such as VerticalContainer, PanelContent
		// or the Table/Tr/Td set, keep their chain renderers in HTML5 mode.
		HTML5_RENDERERS.put("matrix.faces.ToolBar", com.gallarel.form.render.runtime.html5.layout.ToolBarRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.TabContainer", com.gallarel.form.render.runtime.html5.layout.TabContainerRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.TabPanel", com.gallarel.form.render.runtime.html5.layout.TabPanelRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.TabBar", com.gallarel.form.render.runtime.html5.layout.TabBarRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.TitlePanel", com.gallarel.form.render.runtime.html5.layout.UITitlePanelRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.HorizontalContainer", com.gallarel.form.render.runtime.html5.layout.HorizontalContainerRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.BorderPanel", com.gallarel.form.render.runtime.html5.layout.BorderPanelRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.SectionStack", com.gallarel.form.render.runtime.html5.layout.SectionStackRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.Section", com.gallarel.form.render.runtime.html5.layout.SectionRenderer.class);
		HTML5_RENDERERS.put("matrix.faces.SectionContent", com.gallarel.form.render.runtime.html5.layout.SectionContentRenderer.class);
	}

	/**
	 * Returns a fresh renderer for the component, or null when no built-in, HTML5 or user-defined
	 * entry matches. The component must not be null, because its renderer type is read straight
	 * away. A null renderer type is allowed: HashMap.get(null) finds nothing, every
	 * literal.equals(null) is false, and the user-defined loop checks for null, so the result is
	 * null.
	 */
	public static MRenderer getRender(MUIComponent component) {

		// The table lookup comes first so that an HTML5 class can win over the chain entry for the
		// same type.
		Class<? extends MRenderer> html5 = HTML5_RENDERERS.get(component.getRendererType());
		// The && checks the table hit first, so the faces context is only asked about HTML5 mode
		// for types that have an HTML5 class. For example, matrix.faces.InputDate in HTML5 mode
		// returns the html5 DateTextBoxRenderer here. The same type in other modes falls through
		// to the chain and gets the basic DateTextBoxRenderer.
		if (html5 != null && RenderKitUtils.isHtml5(MFacesContext.getCurrentInstance())) {
			try {
				// Class.newInstance needs an accessible no-argument constructor. It passes on any
				// exception the constructor throws, including checked ones.
				return html5.newInstance();
			} catch (Exception e) {
				// A failed HTML5 instantiation is thrown as an unchecked exception rather than
				// falling back to the chain's renderer. A broken HTML5 class therefore stops
				// rendering instead of silently switching to non-HTML5 output.
				throw new IllegalStateException(e);
			}
		}

		// Each branch compares the whole type string with equals, and no string appears twice.
		// Because the match is exact, the branch order does not change the result:
		// matrix.faces.CheckBox does not match matrix.faces.CheckBoxGroup. Every built-in branch
		// returns before the user-defined loop is reached, so a user-defined component cannot
		// replace a built-in type.
		if ("matrix.faces.InputText".equals(component.getRendererType())) {
			return new InputTextRenderer();
		}else if ("matrix.faces.InputDate".equals(component.getRendererType())) {
			// Reached for InputDate only when the HTML5 check above did not return, meaning the
			// output is not HTML5. The same holds for every other type that has a key in
			// HTML5_RENDERERS.
			return new DateTextBoxRenderer();
		} else if ("matrix.faces.InputTime".equals(component.getRendererType())) {
			return new TimeFieldRenderer();
		} else if ("matrix.faces.NumberSpinner"
				.equals(component.getRendererType())) {
			return new NumberSpinnerRenderer();
		} else if ("matrix.faces.InputTextArea".equals(component.getRendererType())) {

			return new InputTextAreaRenderer();
		} else if ("matrix.faces.InputHidden".equals(component.getRendererType())) {

			return new InputHiddenRenderer();
		} else if ("matrix.faces.Messages".equals(component.getRendererType())) {

			return new MessagesRenderer();
		} else if ("matrix.faces.Label".equals(component.getRendererType())) {
			return new OutputLabelRenderer();
		} else if ("matrix.faces.Image".equals(component.getRendererType())) {
			return new ImageRenderer();
		}
		else if ("matrix.faces.InnerHtml".equals(component.getRendererType())) {
			// InnerHtml and HtmlEle have no HTML5 entry, so these two renderers are used in every
			// output mode.
			return new InnerHtmlRenderer();
		}
		else if ("matrix.faces.HtmlEle".equals(component.getRendererType())) {
			return new UIHtmleEleRenderer();
		} else if ("matrix.faces.CommandButton".equals(component.getRendererType())) {
			return new CommandButtonRenderer();
		} else if ("matrix.faces.CommandLink".equals(component.getRendererType())) {
			return new CommandLinkRenderer();
		} else if ("matrix.faces.ImageButton".equals(component.getRendererType())) {
			return new ImageButtonRenderer();
		} else if ("matrix.faces.ToolBarItem".equals(component.getRendererType())) {
			return new ToolBarItemRenderer();
		} else if ("matrix.faces.ToolBarMenu".equals(component.getRendererType())) {
			return new ToolBarMenuRenderer();
		} else if ("matrix.faces.ToolBar".equals(component.getRendererType())) {
			return new ToolBarRenderer();
		} else if ("matrix.faces.ComboBox".equals(component.getRendererType())) {
			return new ComboBoxRenderer();
		} else if ("matrix.faces.CheckBox".equals(component.getRendererType())) {
			return new CheckBoxRenderer();
		}else if ("matrix.faces.SplitLine".equals(component.getRendererType())) {
			// SplitLine, GridLayout and GridItem are built from classes in the html5.layout
			// package. They are not in HTML5_RENDERERS, so these classes are returned in every
			// output mode, not only HTML5.
			return new SplitLineRenderer();
		}else if ("matrix.faces.GridLayout".equals(component.getRendererType())) {
			return new GridLayoutRenderer();
		}else if ("matrix.faces.GridItem".equals(component.getRendererType())) {
			return new GridItemRenderer();
		}
		else if ("matrix.faces.CheckBoxGroup".equals(component.getRendererType())) {
			return new CheckBoxGroupRenderer();
		} else if ("matrix.faces.Radio".equals(component.getRendererType())) {
			return new RadioRenderer();
		} else if ("matrix.faces.RadioGroup".equals(component.getRendererType())) {
			return new RadioGroupRenderer();
		} else if ("matrix.faces.ListBox".equals(component.getRendererType())) {
			return new ListBoxRenderer();
		} else if ("matrix.faces.MultiFilteringSelect".equals(component.getRendererType())) {
			return new MultiFilteringSelectRenderer();
		} else if ("matrix.faces.PopupSelectDialog".equals(component.getRendererType())) {
			return new PopupSelectDialogRenderer();
		} else if ("matrix.faces.UploadFileBase".equals(component.getRendererType())) {
			return new FileUploadRenderer();
		} else if ("matrix.faces.UploadFile".equals(component.getRendererType())) {
			return new MultiFileUploadRenderer();
		} else if ("matrix.faces.IncludeForm".equals(component.getRendererType())) {
			// The composite data components start here: included forms, paging, grids, lists,
			// views, trees, edit forms and cells. Each one returns a renderer from the composite
			// package, except where the HTML5 check has already returned.
			return new IncludeFormRenderer();
		} else if ("matrix.faces.Paginator".equals(component.getRendererType())) {
			return new DataPaginatorRenderer();
		} else if ("matrix.faces.DataGrid".equals(component.getRendererType())) {
			return new DataGridRenderer();
		} else if ("matrix.faces.QueryList"
				.equals(component.getRendererType())) {
			return new QueryListRenderer();
		} else if ("matrix.faces.EditList"
				.equals(component.getRendererType())) {
			return new EditListRenderer();
		} else if ("matrix.faces.DataView".equals(component.getRendererType())) {
			return new DataViewRenderer();
		} else if ("matrix.faces.Tree".equals(component.getRendererType())) {
			return new TreeRenderer();
		} else if ("matrix.faces.DataList".equals(component.getRendererType())) {
			return new DataListRenderer();
		} else if ("matrix.faces.EditForm".equals(component.getRendererType())) {
			return new EditFormRenderer();
		} else if ("matrix.faces.EditField".equals(component.getRendererType())) {
			return new EditFieldRenderer();
		} else if ("matrix.faces.DataCell".equals(component.getRendererType())) {
			return new DataCellRenderer();
		} else if ("matrix.faces.ViewRoot".equals(component.getRendererType())) {
			return new ViewRootRenderer();
		} else if ("matrix.faces.SmartClientForm".equals(component.getRendererType())) {
			// The type string matrix.faces.SmartClientForm is the one that selects FormRenderer;
			// no branch compares a string ending in Form alone.
			return new FormRenderer();
		} else if ("matrix.faces.QueryView".equals(component.getRendererType())) {
			return new QueryViewRenderer();
		} else if ("matrix.faces.CustomComponent".equals(component.getRendererType())) {
			return new CustomComponentRenderer();
		} else if ("matrix.faces.DataSource".equals(component.getRendererType())) {
				// DataSource and Diagram use the composite package, but only DataSource has an
				// HTML5 entry; a Diagram always gets DiagramRender.
				return new DataSourceRenderer();
		} else if ("matrix.faces.Diagram".equals(component.getRendererType())) {
				return new DiagramRender();
		} else if ("matrix.faces.Dialogs".equals(component.getRendererType())) {
			return new DialogsRenderer();	
		} else if ("matrix.faces.Dialog".equals(component.getRendererType())) {
			return new DialogRenderer();	
		} else if ("matrix.faces.Menus".equals(component.getRendererType())) {
			return new MenusRenderer();	
		} else if ("matrix.faces.Menu".equals(component.getRendererType())) {
			return new MenuRenderer();	
		
		} else if ("matrix.faces.Table".equals(component.getRendererType())) {
			// Table, Tr and Td are three separate renderer types, one for the table layout and one
			// each for its row and cell. Each has its own branch.
			return new UITableLayoutRenderer();
		} else if ("matrix.faces.Tr".equals(component.getRendererType())) {
			return new UITrRenderer();
		} else if ("matrix.faces.Td".equals(component.getRendererType())) {
			return new UITdRenderer();
			
		} else if ("matrix.faces.AbsoluteLayout".equals(component.getRendererType())) {
			return new UIAbsoluteLayoutRenderer();	
		
		}else if ("matrix.faces.TabContainer".equals(component.getRendererType())) {
			return new TabContainerRenderer();
		}else if ("matrix.faces.TabPanel".equals(component.getRendererType())) {
			return new TabPanelRenderer();
		}else if ("matrix.faces.TabBar".equals(component.getRendererType())) {
			return new TabBarRenderer();	
		}else if ("matrix.faces.TitlePanel".equals(component.getRendererType())) {
			return new UITitlePanelRenderer();	
		}else if ("matrix.faces.PanelContent".equals(component.getRendererType())) {
			return new PanelContentRenderer();	
		}else if ("matrix.faces.ContainerPanel".equals(component.getRendererType())) {
			// Action sits among the layout branches but returns the basic ActionSupportRenderer;
			// in HTML5 mode the table entry for matrix.faces.Action returns earlier.
			return new ContainerPanelRenderer();	
		} else if ("matrix.faces.Action".equals(component.getRendererType())) {
			return new ActionSupportRenderer();	
		}else if ("matrix.faces.HorizontalContainer".equals(component.getRendererType())) {
			return new HorizontalContainerRenderer();	
		}else if ("matrix.faces.VerticalContainer".equals(component.getRendererType())) {
			return new VerticalContainerRenderer();	
		}else if ("matrix.faces.BorderPanel".equals(component.getRendererType())) {
			return new BorderPanelRenderer();	
		}else if ("matrix.faces.SectionStack".equals(component.getRendererType())) {
			return new SectionStackRenderer();	
		}else if ("matrix.faces.HeaderControl".equals(component.getRendererType())) {
			return new HeaderControlRenderer();	
		}else if ("matrix.faces.Section".equals(component.getRendererType())) {
			return new SectionRenderer();	
		}else if ("matrix.faces.SectionContent".equals(component.getRendererType())) {
			return new SectionContentRenderer();	
		}else if ("matrix.faces.RichText".equals(component.getRendererType())) {
			return new RichTextRenderer();	
		}else if ("matrix.faces.RelativeLayout".equals(component.getRendererType())) {
			// RelativeLayout, like AbsoluteLayout above, has no HTML5 entry and always gets its
			// layout-package renderer.
			return new UIRelativeLayoutRenderer();
		}else if ("matrix.faces.ToolBarSeperator".equals(component.getRendererType())) {
			return new ToolBarSeperatorRenderer();
		}else if ("matrix.faces.InputRangeSlider".equals(component.getRendererType())) {
			// InputRangeSlider and FormItem come from the html5.basic and html5.composite
			// packages. Like SplitLine, they are returned in every output mode because they are
			// not table entries.
			return new InputRangeSliderRenderer();
		}else if ("matrix.faces.FormItem".equals(component.getRendererType())) {
			return new FormItemRenderer();
		}
		
		// Fall back to user-defined components registered in the form properties
		List exComponents=MFormContext.getFormProperties().getExComponents();
		for (Iterator iter = exComponents.iterator(); iter.hasNext();) {
			UserDefinedComponent excomponent = (UserDefinedComponent) iter.next();
			// The null check keeps a component with no renderer type from matching, and therefore
			// from loading any class. Matching compares the component's type with each entry's
			// type.
			if(component.getRendererType()!=null&&component.getRendererType().equals(excomponent.getType())){
				String rRender = excomponent.getRRender();
				try{
				 // Class.forName loads the class through this class's own loader, and it needs a
				 // no-argument constructor. The cast to MRenderer is inside the try, so a class of
				 // the wrong type is caught like a missing one. A null class name, for which
				 // Class.forName throws NullPointerException, is also caught.
				 return (MRenderer) Class.forName(rRender).newInstance();
				}catch (Exception e) {
					// A failure only prints the name and the loop goes on. If several entries
					// share the type, the first one that loads wins; if none load, the method ends
					// with null.
					System.out.println("Invalid user defined runtime render:"+rRender);
				}
			}
		}

		// Callers must handle null, which covers unknown types, a null type and user-defined
		// classes that could not be created.
		return null;
	}
}
