/*
 * Chooses the design-time renderer for a form component from its renderer type and returns a new
 * renderer instance on every call. The type string is checked against a fixed chain of built-in
 * names, and the first equal name picks a renderer class from the basic, composite or layout
 * packages. When no built-in name matches, the extension components in the form properties held by
 * MFormContext are scanned in list order. The first entry whose type equals the renderer type and
 * whose design-time renderer class can be loaded and instantiated by reflection is returned. If
 * nothing matches, or every matching entry fails to load, the result is null, so callers must
 * handle a missing renderer.
 */
package com.gallarel.form.render;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.UserDefinedComponent;
import com.gallarel.form.render.designtime.basic.CheckBoxGroupRenderer;
import com.gallarel.form.render.designtime.basic.CheckBoxRenderer;
import com.gallarel.form.render.designtime.basic.ComboBoxRenderer;
import com.gallarel.form.render.designtime.basic.CommandButtonRenderer;
import com.gallarel.form.render.designtime.basic.CommandLinkRenderer;
import com.gallarel.form.render.designtime.basic.DateTextBoxRenderer;
import com.gallarel.form.render.designtime.basic.FileUploadRenderer;
import com.gallarel.form.render.designtime.basic.FormRenderer;
import com.gallarel.form.render.designtime.basic.ImageButtonRenderer;
import com.gallarel.form.render.designtime.basic.ImageRenderer;
import com.gallarel.form.render.designtime.basic.InnerHtmlRenderer;
import com.gallarel.form.render.designtime.basic.InputHiddenRenderer;
import com.gallarel.form.render.designtime.basic.InputRangeSliderRender;
import com.gallarel.form.render.designtime.basic.InputTextAreaRenderer;
import com.gallarel.form.render.designtime.basic.InputTextRenderer;
import com.gallarel.form.render.designtime.basic.ListBoxRenderer;
import com.gallarel.form.render.designtime.basic.MultiFileUploadRenderer;
import com.gallarel.form.render.designtime.basic.MultiFilteringSelectRenderer;
import com.gallarel.form.render.designtime.basic.NumberSpinnerRenderer;
import com.gallarel.form.render.designtime.basic.OutputLabelRenderer;
import com.gallarel.form.render.designtime.basic.PopupSelectDialogRenderer;
import com.gallarel.form.render.designtime.basic.RadioGroupRenderer;
import com.gallarel.form.render.designtime.basic.RadioRenderer;
import com.gallarel.form.render.designtime.basic.RichTextRenderer;
import com.gallarel.form.render.designtime.basic.TimeFieldRenderer;
import com.gallarel.form.render.designtime.basic.ToolBarItemRenderer;
import com.gallarel.form.render.designtime.basic.ToolBarMenuRenderer;
import com.gallarel.form.render.designtime.basic.ToolBarSeperatorRenderer;
import com.gallarel.form.render.designtime.basic.ViewRootRenderer;
import com.gallarel.form.render.designtime.composite.CustomComponentRenderer;
import com.gallarel.form.render.designtime.composite.DataGridRenderer;
import com.gallarel.form.render.designtime.composite.DataListRenderer;
import com.gallarel.form.render.designtime.composite.DataPaginatorRenderer;
import com.gallarel.form.render.designtime.composite.DataViewRenderer;
import com.gallarel.form.render.designtime.composite.DiagramRender;
import com.gallarel.form.render.designtime.composite.EditFieldRenderer;
import com.gallarel.form.render.designtime.composite.EditFormRenderer;
import com.gallarel.form.render.designtime.composite.EditListRenderer;
import com.gallarel.form.render.designtime.composite.FormItemRenderer;
import com.gallarel.form.render.designtime.composite.IncludeFormRenderer;
import com.gallarel.form.render.designtime.composite.QueryListRenderer;
import com.gallarel.form.render.designtime.composite.QueryViewRenderer;
import com.gallarel.form.render.designtime.composite.TreeRenderer;
import com.gallarel.form.render.designtime.layout.BorderPanelRenderer;
import com.gallarel.form.render.designtime.layout.ContainerPanelRenderer;
import com.gallarel.form.render.designtime.layout.GridItemRenderer;
import com.gallarel.form.render.designtime.layout.GridLayoutRenderer;
import com.gallarel.form.render.designtime.layout.HorizontalContainerRenderer;
import com.gallarel.form.render.designtime.layout.PanelContentRenderer;
import com.gallarel.form.render.designtime.layout.SectionRenderer;
import com.gallarel.form.render.designtime.layout.SectionStackRenderer;
import com.gallarel.form.render.designtime.layout.SplitLineRender;
import com.gallarel.form.render.designtime.layout.TabBarRenderer;
import com.gallarel.form.render.designtime.layout.TabContainerRenderer;
import com.gallarel.form.render.designtime.layout.TabPanelRenderer;
import com.gallarel.form.render.designtime.layout.ToolBarRenderer;
import com.gallarel.form.render.designtime.layout.UIAbsoluteLayoutRenderer;
import com.gallarel.form.render.designtime.layout.UIRelativeLayoutRenderer;
import com.gallarel.form.render.designtime.layout.UITableLayoutRenderer;
import com.gallarel.form.render.designtime.layout.UITdRenderer;
import com.gallarel.form.render.designtime.layout.UITitlePanelRenderer;
import com.gallarel.form.render.designtime.layout.UITrRenderer;
import com.gallarel.form.render.designtime.layout.VerticalContainerRenderer;

import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.render.MRenderer;

public class DesignTimeRenderFactory {
	/**
	 * Holds no state and sets nothing up; getRender is static, so no instance is needed to pick a
	 * renderer.
	 */
	public DesignTimeRenderFactory() {
	}
	
	/**
	 * 先匹配内置组件，否则从扩展的组件里去找对应得MRender;
	 * 多个扩展组件rendertype相同时，取第一个能创建成功的
	 */
	public static MRenderer getRender(MUIComponent component){
		// Each branch calls getRendererType again and compares with equals on the literal, so
		// matching is exact and case-sensitive. A null renderer type fails every branch without
		// throwing and falls through to the extension lookup. The first equal literal wins, so a
		// built-in name shadows any extension component that declares the same type.
		if("matrix.faces.InputText".equals(component.getRendererType())){
			return new InputTextRenderer();
		} else if("matrix.faces.InputDate".equals(component.getRendererType())){
			return new DateTextBoxRenderer();
		} else if("matrix.faces.InputTime".equals(component.getRendererType())){
			return new TimeFieldRenderer();
		} else if("matrix.faces.NumberSpinner".equals(component.getRendererType())){
			return new NumberSpinnerRenderer();
		} else if("matrix.faces.InputTextArea".equals(component.getRendererType())){
			return new InputTextAreaRenderer();
		} else if("inputHidden".equals(component.getRendererType())){
			return new InputHiddenRenderer();
		} else if("matrix.faces.RichText".equals(component.getRendererType())){
			return new RichTextRenderer();
		}else if("matrix.faces.Label".equals(component.getRendererType())){
			return new OutputLabelRenderer();
		}else if("matrix.faces.Image".equals(component.getRendererType())){
			return new ImageRenderer();
		}else if("matrix.faces.InnerHtml".equals(component.getRendererType())){
			return new InnerHtmlRenderer();
		}else if("matrix.faces.ToolBarSeperator".equals(component.getRendererType())){
			return new ToolBarSeperatorRenderer();
		}else if("matrix.faces.CommandButton".equals(component.getRendererType())){
			return new CommandButtonRenderer();
		}else if("matrix.faces.CommandLink".equals(component.getRendererType())){
			return new CommandLinkRenderer();
		}else if("matrix.faces.ImageButton".equals(component.getRendererType())){
			return new ImageButtonRenderer();
		}else if("matrix.faces.ToolBarItem".equals(component.getRendererType())){
			return new ToolBarItemRenderer();
		} else if("matrix.faces.ToolBarMenu".equals(component.getRendererType())){
			return new ToolBarMenuRenderer();
		} else if("matrix.faces.ComboBox".equals(component.getRendererType())){
			return new ComboBoxRenderer();
		} else if("matrix.faces.CheckBox".equals(component.getRendererType())){
			return new CheckBoxRenderer();
		}  else if("matrix.faces.SplitLine".equals(component.getRendererType())){
			return new SplitLineRender();
		} else if("matrix.faces.GridLayout".equals(component.getRendererType())){
			return new GridLayoutRenderer();
		} else if("matrix.faces.GridItem".equals(component.getRendererType())){
			return new GridItemRenderer();
		} else if("matrix.faces.CheckBoxGroup".equals(component.getRendererType())){
			return new CheckBoxGroupRenderer();
		} else if("matrix.faces.Radio".equals(component.getRendererType())){
			return new RadioRenderer();
		} else if("matrix.faces.RadioGroup".equals(component.getRendererType())){
			return new RadioGroupRenderer();
		} else if("matrix.faces.ListBox".equals(component.getRendererType())){
			return new ListBoxRenderer();
		} else if("matrix.faces.MultiFilteringSelect".equals(component.getRendererType())){
			return new MultiFilteringSelectRenderer();
		} else if("matrix.faces.PopupSelectDialog".equals(component.getRendererType())){
			return new PopupSelectDialogRenderer();
		} else if("matrix.faces.MultiFilteringSelect".equals(component.getRendererType())){
			return new ComboBoxRenderer();
		} else if("matrix.faces.UploadFileBase".equals(component.getRendererType())){
			return new FileUploadRenderer();
		} else if("matrix.faces.UploadFile".equals(component.getRendererType())){
			return new MultiFileUploadRenderer();
		} else if("matrix.faces.IncludeForm".equals(component.getRendererType())){
			return new IncludeFormRenderer();
		} else if("matrix.faces.Paginator".equals(component.getRendererType())){
			return new DataPaginatorRenderer();
		} else if("matrix.faces.DataGrid".equals(component.getRendererType())){
			return new DataGridRenderer();
		} else if("matrix.faces.QueryList".equals(component.getRendererType())){
			return new QueryListRenderer();
		}else if ("matrix.faces.EditList".equals(component.getRendererType())) {
			return new EditListRenderer();
		}else if("matrix.faces.DataView".equals(component.getRendererType())){
			return new DataViewRenderer();
		} else if("matrix.faces.Tree".equals(component.getRendererType())){
			return new TreeRenderer();
		} else if("matrix.faces.DataList".equals(component.getRendererType())){
			return new DataListRenderer();
		}else if("matrix.faces.ViewRoot".equals(component.getRendererType())){
			return new ViewRootRenderer(); 
		}else if("matrix.faces.SmartClientForm".equals(component.getRendererType())){
			return new FormRenderer();
		} else if("matrix.faces.EditForm".equals(component.getRendererType())){
			return new EditFormRenderer();
		}  else if("EditField".equals(component.getRendererType())){
			return new EditFieldRenderer();
		}else if("matrix.faces.QueryView".equals(component.getRendererType())){
			return new QueryViewRenderer();
		} else if("matrix.faces.CustomComponent".equals(component.getRendererType())){
			return new CustomComponentRenderer();
		} else if("matrix.faces.Diagram".equals(component.getRendererType())){
			return new DiagramRender();
		}else if("matrix.faces.ToolBar".equals(component.getRendererType())){
			return new ToolBarRenderer();
		} else if("matrix.faces.Table".equals(component.getRendererType())){
			return new UITableLayoutRenderer();
		}else if("matrix.faces.Td".equals(component.getRendererType())){
			return new UITdRenderer();
		}else if("matrix.faces.Tr".equals(component.getRendererType())){
			return new UITrRenderer();
		}else if("matrix.faces.RelativeLayout".equals(component.getRendererType())){
			return new UIRelativeLayoutRenderer();
		} else if("matrix.faces.AbsoluteLayout".equals(component.getRendererType())){
			return new UIAbsoluteLayoutRenderer();
		} else if("matrix.faces.TabContainer".equals(component.getRendererType())){
			return new TabContainerRenderer();
		} else if("matrix.faces.TabPanel".equals(component.getRendererType())){
			return new TabPanelRenderer();
		} else if("matrix.faces.TabBar".equals(component.getRendererType())){
			return new TabBarRenderer();
		} else if("matrix.faces.TitlePanel".equals(component.getRendererType())){
			return new UITitlePanelRenderer();
		} else if("matrix.faces.PanelContent".equals(component.getRendererType())){
			return new PanelContentRenderer();
		} else if("matrix.faces.ContainerPanel".equals(component.getRendererType())){
			return new ContainerPanelRenderer();
		} else if("matrix.faces.HorizontalContainer".equals(component.getRendererType())){
			return new HorizontalContainerRenderer();
		} else if("matrix.faces.VerticalContainer".equals(component.getRendererType())){
			return new VerticalContainerRenderer();
		} else if("matrix.faces.BorderPanel".equals(component.getRendererType())){
			return new BorderPanelRenderer();
		} else if("matrix.faces.SectionStack".equals(component.getRendererType())){
			return new SectionStackRenderer();
		} else if("matrix.faces.Section".equals(component.getRendererType())){
			return new SectionRenderer();
		}  else if("matrix.faces.InputRangeSlider".equals(component.getRendererType())){
			return new InputRangeSliderRender();
		} else if("matrix.faces.FormItem".equals(component.getRendererType())) {
			
			return new FormItemRenderer();
		}else{
			//支持扩展用户定义组件 用于研发时 呈现
			List<UserDefinedComponent> exComponents = MFormContext.getFormProperties().getExComponents();
			// The extension list is fetched from MFormContext on each fallback lookup and walked
			// in its own order; this class keeps no copy of it. The form properties and their list
			// must be non-null here, because both are dereferenced without a check.
			Iterator<UserDefinedComponent> iter = exComponents.iterator();
			while(iter.hasNext()){
				UserDefinedComponent excomponent = iter.next();
				// The null check is needed because, unlike the literal comparisons above, equals
				// is called on the component's own type.
				if(component.getRendererType()!=null&&component.getRendererType().equals(excomponent.getType())){
					// getDRender must hold a fully qualified class name that Class.forName can
					// resolve through this class's loader.
					String dRender = excomponent.getDRender();
					try {
						// newInstance needs an accessible no-argument constructor. A missing
						// class, a failing constructor, or a class that is not an MRenderer all
						// land in the catch, since the cast is inside the try.
						return (MRenderer)Class.forName(dRender).newInstance();
					} catch (Exception e) {
						// The failure is printed to standard output and not rethrown, so a bad
						// class name shows up as a later entry's renderer or as null rather than
						// as an exception.
						System.out.println("Invalid user defined designtime render:"+dRender);
						// Moves on to later entries, so several extensions may share a type and
						// the first one that loads wins. For example, with entries A (class not
						// found) and B (valid) of the same type, B's renderer is returned.
						continue;
					}
				}
			}
		}
		
		
		// Reached when no built-in name matched and no extension entry produced a renderer,
		// including a null renderer type or an empty extension list.
		return null;
	}
}
