/*
 * Renders a combo box form item, either as a full isc script on a normal request or as script
 * updates on an ajax request, and drives cascades of combo boxes linked through relationId. Before
 * a child's options are loaded, setComboBoxRelationCondition stores on the child a query condition
 * built from its parent's value. The options are then written either as a value map built from
 * select items or as test data for an option data source. Each render stores the value it chose as
 * firstValue on that combo box, and a child rendered in cascade mode reads its parent's
 * firstValue. Parents must therefore be rendered before their children, which the recursive render
 * methods do depth first. decode copies the posted value, with blank input turned into null.
 */
package com.gallarel.form.render.runtime.basic;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.util.MessageUtils2;
import com.gallarel.form.model.component.abstracts.AbstractComboBox;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.form.model.component.hidden.DataSource;
import com.gallarel.form.render.RendererHelper;
import com.gallarel.form.render.abstracts.AbstractComboRenderer;
import com.gallarel.form.render.util.CommonDBServiceProxy;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.model.MSelectItem;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Output depends on the request kind: a full isc item script on a normal request, property and
 * option updates on an ajax refresh, and updates to a whole chain of linked boxes on a cascade
 * ajax request.
 */
public class ComboBoxRenderer extends AbstractComboRenderer
{

    public ComboBoxRenderer()
    {
        super();
    }

    /**
     * Copies the posted string into the submitted value. Components that are not inputs, or that
     * fail the editable check, are skipped and keep their model value.
     */
    @Override
	public void decode(final MFacesContext context, final MUIComponent component) {
		if (context == null)
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"context"}));
		if (component == null)
			throw new NullPointerException(MessageUtils2.getExceptionMessageString("com.gallarel.form.faces.NULL_PARAMETERS_ERROR", new Object[]{"component"}));

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "Begin decoding component " + component.getId());

		if (!(component instanceof MUIInput)) {
			/*
			 * Not a UIInput component? Then this component is supposed to be
			 * ignored.
			 */

			if (logger.isLoggable(Level.FINE))
				logger.fine("No decoding necessary since the component " + component.getId()
						+ " is not an instance or a sub class of UIInput");

			/* We are done here. */
			return;
		}

		// A box that fails the editable check posts nothing useful, so decoding stops here rather
		// than overwriting its model value.
		final boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);
		if(disabled){
			return;
		}
	    
		final String clientId = component.getClientId(context);
		assert (clientId != null);

		final Map<String, String> requestMap = context.getExternalContext().getRequestParameterMap();
		// A missing parameter leaves the submitted value unset. A present but blank one is
		// submitted as null, so "  " becomes null while "a" stays "a".
		if (requestMap.containsKey(clientId)) {
			String newValue = requestMap.get(clientId);

			if ((newValue != null) && ((newValue.trim().length() == 0) || ("".equalsIgnoreCase(newValue)))) {
				newValue = null;
			}
			setSubmittedValue(component, newValue);
			if (logger.isLoggable(Level.FINE))
				logger.fine("new value after decoding" + newValue);
		}

		if (logger.isLoggable(Level.FINER))
			logger.log(Level.FINER, "End decoding component " + component.getId());
	}

    /**
     * Decides between three outputs: a cascade reply written only by the box that triggered it, an
     * ordinary ajax update for a refreshed box, or the full creation script on a normal request.
     * All output is written here and none in encodeEnd.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException
    {
       MResponseWriter writer = context.getResponseWriter();

       MResponseWriter jsWriter = context.getJsWriter();

       Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context, component);
       
       ComboBox comboBox = (ComboBox)component;

       String clientId = comboBox.getClientId(context);

       String relationId = comboBox.getRelationId();
       //在ajax请求时，此级联关系的下拉框已经处理过
       if (AjaxUtils.isAjaxRequest(context))
       {
           // matrix_main_combobox_id names the box whose change started the request.
           // comboBoxRelationAjax set to "true" marks the request as a cascade sent by the client
           // function Matrix.comboBoxRelationAjaxSend.
           String mainId = context.getExternalContext().getRequestParameterMap().get("matrix_main_combobox_id");
           String comboBoxRelationAjax = context.getExternalContext().getRequestParameterMap().get("comboBoxRelationAjax");
           
           // Outside a cascade request, only components marked for refresh write anything. The
           // rest return with no output.
           if(!("true".equals(comboBoxRelationAjax)))
           {
               if(!RenderKitUtils.isRefreshCurrentComponent(context, component))//不刷新，直接返回
                   return;
           }

           // In a cascade request only the main box answers, since it writes the updates for all
           // of its children itself. Every other box returns silently.
           if ("true".equals(comboBoxRelationAjax) && (mainId == null || !mainId.equals(clientId)))
           {
               return;
           }

           // Whenever a main id is present the method returns after this block, even if this box
           // is not the main one. In that case this box writes nothing, even in an ordinary
           // refresh.
           if (!FacesUtils.isEmpty(mainId))
           {
               if (clientId .equalsIgnoreCase(mainId))
               {
                   RenderKitUtils.writeAjaxStart(jsWriter);

                   if(isOptionDS(comboBox))//option dataSource cascade
                   {
                       StringBuffer ds = new StringBuffer();

                       String topClientId = clientId;
                       // The "<clientId>_initflag" parameter is "true" when the page load event
                       // fires the cascade. The top box then renders itself and, recursively, its
                       // whole chain with current values kept. Without the flag only the children
                       // are rerendered, based on the value just chosen in the top box.
                       String initFlag = context.getExternalContext().getRequestParameterMap().get(topClientId+"_initflag");
                       if (initFlag != null && "true".equalsIgnoreCase(initFlag))
                       {
                           renderComboBoxOptionDS(ds, context, comboBox, true,true);

                       }
                       else
                       {
                           List children = getRelationChildrenComboBox(context, comboBox);
                           // The top box's current value is stored as firstValue because children
                           // rendered with isRoot false read their parent's firstValue in
                           // setComboBoxRelationCondition. Without this step they would filter on
                           // a stale value.
                           comboBox.setFirstValue(getCurrentValue(context, comboBox));
                           if(children != null && children.size() >0)
                           {
                               for(Iterator it = children.iterator();it.hasNext();)
                               {
                                   AbstractComboBox acb = (AbstractComboBox)it.next();
                                   // isRenderChild is true, so each child also recurses into its
                                   // own children, refreshing the whole subtree below the changed
                                   // box.
                                   renderComboBoxOptionDS(ds, context, acb,false,true);
                               }
                           }
                       }
                       jsWriter.write(ds.toString());
                   }
                   else//value map cascade
                   {
                       StringBuffer vm = new StringBuffer();
                       
                       String topClientId = clientId;
                       String initFlag = context.getExternalContext().getRequestParameterMap().get(topClientId+"_initflag");
                       if (initFlag != null && "true".equalsIgnoreCase(initFlag))
                       {
                           renderComboBoxValueMap(vm, context, comboBox, true,true);

                       }
                       else
                       {
                           List children = getRelationChildrenComboBox(context, comboBox);
                           comboBox.setFirstValue(getCurrentValue(context, comboBox));
                           if(children != null && children.size() >0)
                           {
                               for(Iterator it = children.iterator();it.hasNext();)
                               {
                                   AbstractComboBox acb = (AbstractComboBox)it.next();
                                   renderComboBoxValueMap(vm, context, acb,false,true);
                               }
                           }
                       }
                       jsWriter.write(vm.toString());

                   }

                   RenderKitUtils.writeAjaxEnd(jsWriter);
               }
               return;
           }
       }
       String itemID = RenderKitUtils.getMatrixComponentID(clientId);

       RenderKitUtils.getFormId(comboBox, context); 
       
       String formProxyId = RenderKitUtils.getFormProxyId(component, context);
       
       String currentValue = getCurrentValue(context, component);

       // toText renders the box as plain text showing the label of its value instead of an
       // editable item.
       Boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
       
       final boolean disabled = !RenderKitUtils.isEditableCurrentComponent(context, component);

       // An ordinary ajax refresh of a single box. It reaches here only when no cascade main id
       // was given.
       if (AjaxUtils.isAjaxRequest(context))
       {
           RenderKitUtils.writeAjaxStart(jsWriter);
           if (toText != null && toText)
           {
               List<MSelectItem> newKids = getMSelectItems(context, comboBox);
               String style = (String) component.getAttributes().get("style");
               String styleClass = (String) component.getAttributes().get("styleClass");
               // In ajax text mode the label comes from the full item list, including the empty
               // item when isAddEmptyItem is set.
               jsWriter.write(RenderKitUtils.writeISCToTextContentAjax(currentValue, getLabelValue(currentValue, newKids), clientId, style, styleClass));
           }
           else
           {
               String styleClass = (String) component.getAttributes().get("styleClass");
              RenderKitUtils.writeISCStyleForAjax(context, component, jsWriter);
              if(! FacesUtils.isEmpty(styleClass))
                   jsWriter.write(itemID + ".setProperty('textBoxStyle','" + styleClass +"');");
              
              RenderKitUtils.renderISCPassThruAttributesForAjax(context, jsWriter, component);
              //如果有关联的combobox,一次性render
              if(isOptionDS(comboBox))//option dataSource cascade
              {
                  StringBuffer ds = new StringBuffer();
                  // The box is rendered as root with isRenderChild false, so its own value is kept
                  // or defaulted and its children are left untouched.
                  renderComboBoxOptionDS(ds, context, comboBox, true, false);
                  jsWriter.write(ds.toString());
              }
              else//value map cascade
              {
                  StringBuffer vm = new StringBuffer();
                  renderComboBoxValueMap(vm, context, comboBox, true, false);
                  jsWriter.write(vm.toString());
              }
              
              // Editability is written in both directions, so a box made read-only by an earlier
              // update becomes editable again unless the finer canEdit check fails, in which case
              // setCanEdit(false) follows.
              if(!disabled){
            	  jsWriter.write(itemID + ".setCanEdit(true);");
	              boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
	              if(!canEdit)
	            	  jsWriter.write(itemID + ".setCanEdit(false);");
              }
              else
            	  jsWriter.write(itemID + ".setCanEdit(false);");
           }
           RenderKitUtils.writeAjaxEnd(jsWriter); 
       }
       else
       {
           // 加入默认值处理
           String defaultValue = getDefaultValue(context, comboBox);
           // fields holds the data source field list. It is set only in the option data source
           // branch and is reused later as pickListFields when none are configured.
           String fields = null;
           if (toText != null && toText)
           {
               // In text mode the label is looked up in the same item list used for ajax text, so
               // both paths show the same label for a value.
               List<MSelectItem> kids = getMSelectItems(context, comboBox);
               String displayValue = "";
               // 当编辑态传值为空，显示状态传值不为空时，显示value为传值
               if (currentValue == null || "".equals(currentValue))
               {
                  if(defaultValue != null && !"".equals(defaultValue))
                  {
                      displayValue = defaultValue;
                      RenderKitUtils.writeISCToTextContent(context, getLabelValue(displayValue, kids), displayValue, component, clientId);
                      return;
                  }
               }
               RenderKitUtils.writeISCToTextContent(context, getLabelValue(currentValue, kids), currentValue, component, clientId);
           }
           else
           {
               // These derived names must match those in renderComboBoxOptionDS and
               // renderComboBoxValueMap, which later assign to the same variables. For itemID "x"
               // they are "x_VM", "x_DS", "x_DS_TD" and "x_VIS".
               String valueMapId = itemID + "_VM";
               String dataSourceId = itemID + "_DS";
               String dsTDId = itemID + "_DS_TD";
               String visId = itemID + "_VIS";
               Boolean showIcon = comboBox.getShowIcon();
               
               String componentDiv = RenderKitUtils.renderDisplayDivForFormItem(context,component,rendered);
               writer.write(componentDiv);

               StringBuffer componentJS = new StringBuffer();
               componentJS.append("<script>");
               // A client-only isc.DataSource is created over an empty test data array. The real
               // rows are assigned later, by the render methods or by a cascade reply, to the same
               // "_DS_TD" variable.
               if(isOptionDS(comboBox))//option dataSource
               {
                   componentJS.append(" var ");
                   componentJS.append(dsTDId);
                   componentJS.append("=[];");

                   componentJS.append("isc.DataSource.create({");
                   componentJS.append("ID:'" + dataSourceId + "'");
               
                   String dsId = comboBox.getOptionDataSource();
                   DataSource dsObj = null;
                   // 查找指定id的数据源组件
                   MUIComponent ui = FacesUtils.findComponentById(context.getViewRoot(), dsId);

            	   if(ui instanceof DataSource)
            		   dsObj = (DataSource)ui;

                   // The optionDataSource id must resolve to a DataSource component in the view.
                   // Any other component, or none, throws.
                   if (dsObj == null)
                      throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("optionDataSource is not exist for comboBox["+clientId+"]", new Object[]{"context"}));
                   fields = dsObj.getDataFields();
                   componentJS.append(",fields:"+ fields);
                   componentJS.append(",clientOnly:true");
                   componentJS.append(",testData:" + dsTDId);
                   componentJS.append("});");
               }
               else//value map
               {
                   // The value map starts empty and is filled later by renderComboBoxValueMap,
                   // either inline in this script or in a later ajax reply.
                   componentJS.append(" var ");
                   componentJS.append(valueMapId);
                   componentJS.append("=[];");

                   // Configured valueIcons are assigned to the "_VIS" variable here. Without them
                   // the variable stays {} until renderComboBoxValueMap builds icons from the
                   // items.
                   if (showIcon != null && showIcon)
                   {
                       componentJS.append(" var ");
                       componentJS.append(visId);
                       componentJS.append("={};");
                       String valueIcons = comboBox.getValueIcons();
                       if (!FacesUtils.isEmpty( valueIcons))
                           componentJS.append(visId + "=" + valueIcons + ";");
                   }
                   else
                   {
                       // showIcon is forced to false so that the later icon properties are skipped
                       // for a null flag as well.
                       showIcon = false;
                   }
               }
               componentJS.append(" var ");
               componentJS.append(clientId);

               componentJS.append("=");

               // The isc class and the editorType property both come from the component's editor
               // type, so changing it switches the whole client widget.
               componentJS.append("isc." + comboBox.getEditorType() + ".create({");
               componentJS.append("ID:\"" + itemID + "\"");
               componentJS.append(",name:\"" + clientId + "\"");
               componentJS.append(",editorType:\"" + comboBox.getEditorType() + "\"");

               componentJS.append(",displayId:\"" + RenderKitUtils.getComponentDisplayId(clientId) + "\"");

               componentJS.append(RenderKitUtils.renderPanelIdForComponent(context, component));

               componentJS.append(",autoDraw:false");

               String styleClass = (String) component.getAttributes().get("styleClass");
               
               boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, component);
               
               // A required box gets a "required" style. For example, styleClass "a" becomes "a
               // required ", and a null or blank class becomes "required ". The textBoxStyle
               // written next is then "comboStyle a required ".
               if(isRequired)
               {
                   if(styleClass == null || styleClass.trim().length()==0)
                   {
                       styleClass = "required ";
                   }
                   else
                   {
                       styleClass += " required ";
                   }
               }

               if (!FacesUtils.isEmpty(styleClass))
                   componentJS.append(",textBoxStyle:\"" + "comboStyle " + styleClass+"\"");
               if (isOptionDS(comboBox))
               {
                   if (!FacesUtils.isEmpty(comboBox.getDisplayField()))
                       componentJS.append(",displayField:\"" + comboBox.getDisplayField() + "\"");
                   if (!FacesUtils.isEmpty(comboBox.getValueField()))
                       componentJS.append(",valueField:\"" + comboBox.getValueField() + "\"");

                   // Explicit pickListFields win. Otherwise the data source's own field list is
                   // used, so the pick list shows every field.
                   String pickListFields = comboBox.getPickListFields();
                   if(!FacesUtils.isEmpty(pickListFields))
                       componentJS.append(",pickListFields:" + pickListFields);
                   else if(!FacesUtils.isEmpty(fields))
                       componentJS.append(",pickListFields:" + fields);

                   String filterFields = comboBox.getFilterFields();
                   if(!FacesUtils.isEmpty(filterFields))
                   {
                       // The split does not trim, so "a,b" gives ["a","b"] but "a, b" keeps the
                       // leading space in " b".
                       String[] fFields = filterFields.split(",");
                       componentJS.append(",filterFields:[");
                       for(int i=0;i<fFields.length;i++)
                       {
                           if(i>0)
                               componentJS.append(",");
                           componentJS.append("\"" + fFields[i] + "\"");
                       }
                       componentJS.append("]");
                   }
               }
               else
               {
                   // Add Value Map
                   componentJS.append(",valueMap:" + "[]");
               }
               // A non-blank current value is always used. The default applies only on a first
               // render that is not a postback, and not when it is blank or the text "null".
               // currentValue is then set to it.
               if (currentValue != null && currentValue.trim().length() >0)
               {
                   componentJS.append(",value:"+"\"" + StringEscapeUtils.escapeJavaScript(currentValue) +"\"");
               }
               else if(defaultValue != null && defaultValue.trim().length() >0 && !"null".equals(defaultValue.trim()) && !FacesUtils.isPostBack(context))
               {
                   componentJS.append(",value:"+"\"" + StringEscapeUtils.escapeJavaScript(defaultValue) +"\"");
                   currentValue = defaultValue;
               }
               // relationId and relationProperty are passed to the client item so it knows its
               // parent and the field it is filtered by.
               if (!FacesUtils.isEmpty(relationId))
               {
                   componentJS.append(",relationId:\"" + relationId + "\"");
                   String relationProperty = comboBox.getRelationProperty();
                   if (!FacesUtils.isEmpty(relationProperty))
                       componentJS.append(",relationProperty:\"" + relationProperty + "\"");
               }

               if (showIcon != null && showIcon)
               {
                   componentJS.append(",valueIcons:" + visId);
                   String imageURLPrefix = comboBox.getImageURLPrefix();
                   if (!FacesUtils.isEmpty(imageURLPrefix))
                       componentJS.append(",imageURLPrefix:\"" + RenderKitUtils.encodeContextPathURL(context, imageURLPrefix) + "\"");
                   String imageURLSuffix = comboBox.getImageURLSuffix();
                   if (!FacesUtils.isEmpty(imageURLSuffix))
                       componentJS.append(",imageURLSuffix:\"" + imageURLSuffix + "\"");
               }
               // items outside an absolute layout are positioned relatively
               boolean isAbsolute = RendererHelper.isAbsoluteLayout(component);
               if(!isAbsolute){
            	   componentJS.append(",position:\"relative\"");
               }
               
               componentJS.append(RenderKitUtils.getFormItemSize(component, "width"));
               componentJS.append(RenderKitUtils.getFormItemSize(component, "height"));

               String pickListWidth = RenderKitUtils.getComponentNumberValue(component, "pickListWidth");
               if (!FacesUtils.isEmpty(pickListWidth))
                   componentJS.append(",pickListWidth:" + pickListWidth);

               String pickListHeight = RenderKitUtils.getComponentNumberValue(component, "pickListHeight");
               if (!FacesUtils.isEmpty(pickListHeight))
                   componentJS.append(",pickListHeight:" + pickListHeight);

               String passThruAttr = RenderKitUtils.renderISCPassThruAttributes(context, writer, component, RenderKitUtils.ISC_JS_EVENT_ATTRIBUTES);
               if (!FacesUtils.isEmpty(passThruAttr))
                   componentJS.append("," + passThruAttr);

               String validators = RenderKitUtils.renderValidatorForComponent(context, component);
               if (!FacesUtils.isEmpty(validators))
                   componentJS.append(",validators:" + validators);

               String jsEvent = RenderKitUtils.renderISCAttributeForJSEvent(context, component);
               if (!FacesUtils.isEmpty(jsEvent))
                   componentJS.append(","+ jsEvent);

               String pickListProperties = comboBox.getPickListProperties();
               // 查询下拉框显示搜索框属性（仅对Select属性有效）
               if(ComboBox.EDITOR_TYPE_SELECT.equals(comboBox.getEditorType()))
               {
                   Boolean showFilterEditor = comboBox.getShowFilterEditor();
                   if (showFilterEditor != null && showFilterEditor)
                   {
                       if (!FacesUtils.isEmpty(pickListProperties))
                           pickListProperties += ",showFilterEditor:" + showFilterEditor;
                       else
                           pickListProperties = "showFilterEditor:" + showFilterEditor;
                   }
               }
               if (!FacesUtils.isEmpty(pickListProperties))
                   componentJS.append(",pickListProperties:{" + pickListProperties +"}");
               
               // A disabled box is created both readonly and non-editable. Enabled boxes get no
               // canEdit property here and are only turned off below if the finer check fails.
               if(disabled){
            	   componentJS.append(",readonly:" + disabled);
            	   componentJS.append(",canEdit:false");
               }
               
               if(isRequired)
            	   componentJS.append(",required:" + isRequired);
               
               // 补充扩展属性
               String extAttribute = RenderKitUtils.renderComponentExtetionAttribute(component);
               if(!FacesUtils.isEmpty(extAttribute))
                 componentJS.append(extAttribute);

               componentJS.append("});");
               // The item is created and added to the form proxy before the cascade script that
               // follows, because that script calls methods on the item.
               componentJS.append(formProxyId + ".addField(" + clientId + ");");
               
               if(!disabled)
               {
		               boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
		               if(!canEdit)
		            	   componentJS.append(itemID + ".setCanEdit(false);");
               }

               // Top-level box. With children, a 'changed' observer calls ajaxFun_changed, which
               // sends a cascade request for this client id. The initflag argument is passed
               // through, so a user change sends none.
               if (FacesUtils.isEmpty(relationId))//top level
               {
                   boolean hasChild = hasChildOfComboBox(context, comboBox);
                   if (hasChild)//
                   {
                       componentJS.append(itemID + ".observe(");
                       componentJS.append(itemID);
                       componentJS.append(",");
                       componentJS.append("'changed'");
                       componentJS.append(",");
                       componentJS.append("'" + itemID + ".ajaxFun_changed()');");
                       componentJS.append(itemID + ".ajaxFun_changed=function(initflag){");
                       componentJS.append("Matrix.comboBoxRelationAjaxSend('" + clientId + "'," + "initflag" + ");");
                       componentJS.append("};");

                       //newRepeat 判断是在表单上点击^添加一行时候，这时需要再次加载关联下拉框
                       //m_selectMap 判断是通过条件取回数据时候，这时需要再次加载关联下拉框
                       String m_selectMap = MFormContext.getParameter("m_selectMap");
                       String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
                       if ("true".equalsIgnoreCase(newRepeatSection) || "true".equalsIgnoreCase(m_selectMap))
                       {
                           if (isOptionDS(comboBox))
                               renderComboBoxOptionDS(componentJS, context, comboBox, true, false);
                           else
                               renderComboBoxValueMap(componentJS, context, comboBox, true, false);
                       }
                       else
                       {
                           //页面加载后通过ajax加载关联下拉框
                   		componentJS.append("isc.Page.setEvent(\"load\",");
                   		componentJS.append("\"" + itemID + ".ajaxFun_changed('true')\",isc.Page.FIRE_ONCE);");
                       }
                   }
                   else
                   {
                       // A top box with no children needs no cascade, so its options and value are
                       // written inline as root.
                       if (isOptionDS(comboBox))
                               renderComboBoxOptionDS(componentJS, context, comboBox, true, false);
                           else
                               renderComboBoxValueMap(componentJS, context, comboBox, true, false);
                   }
               }
               else
               {
                   // Child box. If it has children of its own it observes changes too, but its
                   // ajaxFun_changed sends no initflag, so its subtree is rerendered from its
                   // newly chosen value.
                   boolean hasChild = hasChildOfComboBox(context, comboBox);
                   if (hasChild)
                   {
                       componentJS.append(itemID + ".observe(");
                       componentJS.append(itemID);
                       componentJS.append(",");
                       componentJS.append("'changed'");
                       componentJS.append(",");
                       componentJS.append("'" + itemID + ".ajaxFun_changed()');");
                       componentJS.append(itemID + ".ajaxFun_changed=function(){");
                       componentJS.append("Matrix.comboBoxRelationAjaxSend('" + clientId + "');");
                       componentJS.append("};");

                       //newRepeat 判断是在表单上点击^添加一行时候，这时需要再次加载关联下拉框
                       //m_selectMap 判断是通过条件取回数据时候，这时需要再次加载关联下拉框
                       String m_selectMap = MFormContext.getParameter("m_selectMap");
                       String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
                       if ("true".equalsIgnoreCase(newRepeatSection) || "true".equalsIgnoreCase(m_selectMap))
                       {
                           if (isOptionDS(comboBox))
                               renderComboBoxOptionDS(componentJS, context, comboBox, true, false);
                           else
                               renderComboBoxValueMap(componentJS, context, comboBox, true, false);
                       }
                   }
                   else
                   {
                       // A leaf child writes its options inline only for those two request
                       // parameters. Otherwise it stays empty until its top box's load event
                       // cascade fills it.
                       String m_selectMap = MFormContext.getParameter("m_selectMap");
                       String newRepeatSection = MFormContext.getParameter("getNewRepeatSection");
                       if (("true".equalsIgnoreCase(newRepeatSection) || "true".equalsIgnoreCase(m_selectMap)) )
                       {
                           if (isOptionDS(comboBox))
                               renderComboBoxOptionDS(componentJS, context, comboBox, true, false);
                           else
                               renderComboBoxValueMap(componentJS, context, comboBox, true, false);
                       }
                   }
               }
               componentJS.append("</script>");
               jsWriter.write(componentJS.toString());

           }
       }
    }

    /**
     * A non-empty optionDataSource id selects the data source form. Otherwise the value map form
     * is used, on every path through this renderer.
     */
    private boolean isOptionDS(AbstractComboBox comboBox)
    {
        // option data source
        if (!FacesUtils.isEmpty(comboBox.getOptionDataSource()))
        {
            return true;
        }
        return false;
    }

    /**
     * Appends script that fills the item's data source test data, points the item and its pick
     * list at the data source, chooses a value and stores it as firstValue for the children. With
     * isRenderChild it then recurses into each child as non-root.
     */
    private void renderComboBoxOptionDS(StringBuffer ds, MFacesContext context, AbstractComboBox comboBox, boolean isRoot, boolean isRenderChild) throws IOException
    {
        String clientId = comboBox.getClientId(context);
        String itemID = RenderKitUtils.getMatrixComponentID(clientId);
        
        String dataSourceId = itemID + "_DS";
        String dsTestDataId = itemID + "_DS_TD";

        String currentValue = getCurrentValue(context, comboBox);

        // The default replaces only a null current value on a non-ajax request. An empty string
        // current value keeps the default from applying.
        if(!AjaxUtils.isAjaxRequest(context) && currentValue == null && !FacesUtils.isEmpty(comboBox.getDefaultValue()))
            currentValue= comboBox.getDefaultValue();

        String dsId = comboBox.getOptionDataSource();
        DataSource dsObj = null;
        // 查找指定id的数据源组件
         MUIComponent ui = FacesUtils.findComponentById(context.getViewRoot(), dsId);

	   if(ui instanceof DataSource)
		   dsObj = (DataSource)ui;

       if (dsObj == null)
          throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("optionDataSource is not exist for comboBox["+clientId+"]", new Object[]{"context"}));

       String testData = dsObj.getTestData();
       // Static testData from the data source component wins. Otherwise this box's condition is
       // computed and rows are fetched with it. A child with no condition, because its parent has
       // no value, gets "[]", an empty list.
       if(testData != null && testData.trim().length() != 0)
       {
           ds.append(dsTestDataId + "=" + testData + ";");
       }
       else
       {
           this.setComboBoxRelationCondition(context, comboBox, isRoot);
           String queryCondition = comboBox.getRelationCondition();
           String td = "[]";
           if(FacesUtils.isEmpty(comboBox.getRelationId()) || !FacesUtils.isEmpty(queryCondition))
               td = dsObj.getDataJsonForGrid(context, queryCondition);

           ds.append(dsTestDataId + "=" + td + ";");
       }

       // dataSource r/w
       
       ds.append(dataSourceId + ".testData=" + dsTestDataId + ";");
       ds.append(itemID + ".optionDataSource=" + dataSourceId + ";");
       
       // The pick list is guarded by an if, so setDataSource is called only when the item already
       // has one.
       ds.append("if(" + itemID + ".pickList)");
       ds.append(itemID + ".pickList.setDataSource(" + dataSourceId + ");");

       DataObject firstData = null;
       String firstValue = null;
       List dataList = dsObj.getData();
       if (dataList != null && dataList.size() >0)
       {
           // firstValue is the valueField of the first element of dsObj.getData(). The loop exits
           // after one element.
           for (Iterator it = dataList.iterator(); it.hasNext();)
           {
               firstData = (DataObject) it.next();
               firstValue = firstData.getString(comboBox.getValueField());
               break;
           }
       }
       String topClientId = comboBox.getClientId(context);
       // The initflag is read under the top box's id, so one flag sent for the top box applies to
       // every box in its chain.
       AbstractComboBox topComboBox = getTopComboBox(context, comboBox);
       if(topComboBox!=null)
           topClientId = topComboBox.getClientId(context);
            String initFlag = context.getExternalContext().getRequestParameterMap().get(topClientId+"_initflag");
            
            // Values are chosen in this order: with initflag and a current value, the current
            // value. As root, the current value or null. With showFirstItem, the first data value
            // or null. Otherwise null, which clears a child after its parent changes.
            if (initFlag != null && "true".equalsIgnoreCase(initFlag) && !FacesUtils.isEmpty(currentValue))
            {
                ds.append(itemID + ".setValue('" + StringEscapeUtils.escapeJavaScript(currentValue) + "');");
                firstValue = currentValue;
            }
            else if(isRoot)
            {
            if (!FacesUtils.isEmpty(currentValue))
            	{
                	ds.append(itemID + ".setValue('" + StringEscapeUtils.escapeJavaScript(currentValue) + "');");
                    firstValue = currentValue;
                }
                else
                {
                    ds.append(itemID + ".setValue(null);");
                }
            }
            else if (comboBox.getShowFirstItem() != null &&  comboBox.getShowFirstItem())
        	{
            if (firstValue != null)
            	{
                	ds.append(itemID + ".setValue('" + StringEscapeUtils.escapeJavaScript(firstValue) + "');");
            	}
            else
            	{
                	ds.append(itemID + ".setValue(null);");
            	}
        	}
            else
            {
                //清空数据
                ds.append(itemID + ".setValue(null);");
            }

       // Stored so that children rendered after this, with isRoot false, build their condition
       // from the value chosen here.
       comboBox.setFirstValue(firstValue);

       if (isRenderChild)
       {
           List children = getRelationChildrenComboBox(context, comboBox);
           if(children != null && children.size() >0)
           {
               for(Iterator it = children.iterator();it.hasNext();)
               {
                   AbstractComboBox acb = (AbstractComboBox)it.next();
                   renderComboBoxOptionDS(ds, context, acb,false,isRenderChild);
               }
               return;
           }
       }

    }

    /**
     * Builds the value map from select items loaded with this box's relation condition, writes it
     * into the "_VM" variable and onto the item, chooses a value, and stores it as firstValue.
     * With isRenderChild it recurses into the children.
     */
    private void renderComboBoxValueMap(StringBuffer vm, MFacesContext context, AbstractComboBox comboBox, boolean isRoot, boolean isRenderChild) throws IOException
    {
        this.setComboBoxRelationCondition(context, comboBox, isRoot);
        List<MSelectItem> kids = new ArrayList<MSelectItem>();
        List<MSelectItem> newKids = new ArrayList<MSelectItem>();
        
        MSelectItem firstItem = null;

        //如果存在关联项但又没有关联条件，则不需要从数据库取数据，页面上显示为空。
        if(FacesUtils.isEmpty(comboBox.getRelationId()) || !FacesUtils.isEmpty(comboBox.getRelationCondition()))
        {
        	try {
        		kids = RenderKitUtils.getSelectItems(context, comboBox, CommonDBServiceProxy.getInstance());
        	} catch (Exception e) {
        		//处理级联dbCatalog的情况
        	}
        	// When items are loaded, a leading empty-value item is always added here, labelled
        	// with emptyItemLabel or "". This does not depend on isAddEmptyItem as getMSelectItems
        	// does.
        	if(comboBox.getEmptyItemLabel() == null)
        	{
        	    firstItem = new MSelectItem("", "");
        		newKids.add(firstItem);
        	}
        	else
        	{
        		firstItem = new MSelectItem("", comboBox.getEmptyItemLabel());
        		 newKids.add(firstItem);
        	}
        	for(int i=0; i< kids.size();i++)
        	{
        		newKids.add(kids.get(i));
        	}
        }
        String itemID = RenderKitUtils.getMatrixComponentID(comboBox.getClientId(context));
        String valueMapId = itemID + "_VM";

        String currentValue = getCurrentValue(context, comboBox);

        if(!AjaxUtils.isAjaxRequest(context) && currentValue == null)
        {
            String defaultValue = comboBox.getDefaultValue();
            if(!FacesUtils.isEmpty(defaultValue) && !"null".equals(defaultValue))
                currentValue = defaultValue;
        }
        // 生成comboBox的valueMap
        String displayValueMap = RenderKitUtils.convertItemsToValueMap(newKids);
        String valueMap = RenderKitUtils.convertItemsToValueArray(newKids);

        String firstValue = null;
        
        vm.append(valueMapId + "="+ valueMap + ";");

        vm.append(itemID + ".displayValueMap=" + displayValueMap + ";");
                    vm.append(itemID + ".setValueMap(" + valueMapId + ");");
 
        String topClientId = comboBox.getClientId(context);
        AbstractComboBox topComboBox = getTopComboBox(context, comboBox);
        if(topComboBox!=null)
            topClientId = topComboBox.getClientId(context);
        String initFlag = context.getExternalContext().getRequestParameterMap().get(topClientId+"_initflag");
        // This follows the same value order as the data source method. When initflag is set and a
        // current value exists, that value is kept, so the whole chain is restored on the first
        // load.
        if (initFlag != null && "true".equalsIgnoreCase(initFlag) && !FacesUtils.isEmpty(currentValue))
        {
         if(currentValue==null)
            vm.append(itemID + ".setValue(null);");
         else
            vm.append(itemID + ".setValue('" + StringEscapeUtils.escapeJavaScript(currentValue) + "');");
         firstValue = currentValue;
        }
        else if (isRoot)
        {
         if (!FacesUtils.isEmpty(currentValue))
            {
                    // A value containing a single quote, such as "a'b", is written in double
                    // quotes and other values in single quotes. Both are passed through
                    // escapeJavaScript.
                    if (currentValue != null && currentValue.indexOf("'") >= 0)
                    {
                       if(currentValue == null)
                           vm.append(itemID + ".setValue(null);");
                       else
                         vm.append(itemID + ".setValue(\"" + StringEscapeUtils.escapeJavaScript(currentValue) + "\");");

                    } else {
                       if(currentValue == null)
                           vm.append(itemID + ".setValue(null);");
                       else
                          vm.append(itemID + ".setValue('" + StringEscapeUtils.escapeJavaScript(currentValue) + "');");
                    }
                    firstValue = currentValue;
            }
            else if (comboBox.getShowFirstItem() != null &&  comboBox.getShowFirstItem())
        	{
                // Index 1 is the first real item after the leading empty one. With only the empty
                // item, or a null value there, the box is cleared.
                if(newKids.size() > 1 && newKids.get(1).getValue() != null)
                {
                    vm.append(itemID + ".setValue('" + newKids.get(1).getValue() + "');");
                    firstValue = newKids.get(1).getValue().toString();
                }
                else
                	vm.append(itemID + ".setValue(null);");
        	}
            else
            {
               vm.append(itemID + ".setValue(null);");
            }
        }
         else if (comboBox.getShowFirstItem() != null &&  comboBox.getShowFirstItem())
       {
           // A non-root box with showFirstItem selects the first real item, so choosing a parent
           // also picks a default child and, through firstValue, narrows the grandchildren.
           if(newKids.size() > 1)
           {
               vm.append(itemID + ".setValue('" + newKids.get(1).getValue() + "');");
        	firstValue = newKids.get(1).getValue().toString();
           }
           else
        		vm.append(itemID + ".setValue(null);");
       }
       else
       {
           // A matrix_remmainDataFlag of "true" keeps the child's existing client value so that
           // detail table rows keep their data. Otherwise the child is cleared.
           String remainDataFlag = context.getExternalContext().getRequestParameterMap().get("matrix_remmainDataFlag");
           //需要保留明细表中的数据行时不清空数据
           if (!"true".equals(remainDataFlag))
              vm.append(itemID + ".setValue(null);");
       }
        //加入显示下拉列表时显示VisIcon
        final Boolean showIcon = comboBox.getShowIcon();
        if (showIcon != null && showIcon)
        {
            String valueIcons = comboBox.getValueIcons();
            // Without configured valueIcons an icon map is built from the items, each value
            // mapping to itself. Items "", "a" and "b" give {"":"","a":"a","b":"b"}.
            if(FacesUtils.isEmpty(valueIcons))
            {
                String visId = itemID + "_VIS";
                valueIcons = getValueIconsByItems(newKids);
                vm.append(visId + "=" + valueIcons + ";");
                vm.append(itemID + ".setValueIcons(" + visId + ");");
            }
        }

        comboBox.setFirstValue(firstValue);

        if (isRenderChild)
        {
            List children = getRelationChildrenComboBox(context, comboBox);
            if(children != null && children.size() >0)
            {
                for(Iterator it = children.iterator();it.hasNext();)
                {
                    AbstractComboBox acb = (AbstractComboBox)it.next();
                    renderComboBoxValueMap(vm, context, acb,false,isRenderChild);
                }
                return;
            }
        }
    }

    /**
     * Tells whether the top box's default reaches below its own level, so children can derive
     * their defaults from it. For similar type with digit 6, levelDigit 2 and placeHolder "0", the
     * padding is "0000": "110000" gives false and "110100" gives true.
     */
    private boolean isAllDefaultValue(MFacesContext context, AbstractComboBox comboBox)
    {
        String defaultValue = comboBox.getDefaultValue();
        if(!FacesUtils.isEmpty(defaultValue))
        {
            String relationType = comboBox.getRelationType();
            Integer digit = comboBox.getDigit();
            Integer levelDigit = comboBox.getLevelDigit();
            String clientId = comboBox.getClientId(context);
            if(AbstractComboBox.RELATION_TYPE_SIMILAR.equals(relationType))
            {
                if(digit != null && digit.intValue() >0)
                {
                    if(levelDigit == null || levelDigit.intValue() <=0)
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
                    if(levelDigit.intValue() > digit.intValue())
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit must be less than digit when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
                    String placeHolder = comboBox.getPlaceHolder();
                    if(FacesUtils.isEmpty(placeHolder))
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " and current component " + " of comboBox["+clientId+"]", new Object[]{"context"}));
                    String placeValue = generatePlaceHolder(placeHolder, digit.intValue()-levelDigit.intValue());
                    if(!FacesUtils.isEmpty(placeValue) && !defaultValue.endsWith(placeValue))
                    {
                        return true;
                    }
                }
            }
            else if(AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType))
            {
                // For unsimilar codes, a trimmed default longer than the top level counts as
                // reaching deeper. "1101" with levelDigit 2 gives true.
                if(defaultValue.trim().length() > levelDigit.intValue())
                    return true;
            }
        }
        return false;
    }

    /**
     * Cuts a full default down to this box's level. For similar type it keeps levelDigit plus the
     * ancestors' level digits and pads to digit with placeHolder: "110105", digit 6, level 2 and
     * parents 2 give "1101" plus "00", that is "110100".
     */
    private String getDefaultValueForCurrentLevel(MFacesContext context, AbstractComboBox comboBox)
    {
        String defaultValue = comboBox.getDefaultValue();
        String relationType = comboBox.getRelationType();

        String result = null;
        if(FacesUtils.isEmpty(defaultValue))
        {
            return result;
        }
        else
        {
            result = defaultValue;
            Integer digit = comboBox.getDigit();
            Integer levelDigit = comboBox.getLevelDigit();
            String clientId = comboBox.getClientId(context);
            if(AbstractComboBox.RELATION_TYPE_SIMILAR.equals(relationType))
            {
                if(digit != null && digit.intValue() >0)
                {
                    if(levelDigit == null || levelDigit.intValue() <=0)
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
                    if(levelDigit.intValue() > digit.intValue())
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit must be less than digit when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));

                    String placeHolder = comboBox.getPlaceHolder();
                    int parentLevelDigit = getRelationParentLevelDigit(context, comboBox);

                    if(FacesUtils.isEmpty(placeHolder))
                        throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " and current component " + " of comboBox["+clientId+"]", new Object[]{"context"}));
                    String placeValue = generatePlaceHolder(placeHolder, digit.intValue()-(levelDigit.intValue()+parentLevelDigit));
                    String valuePrefix = defaultValue.substring(0, levelDigit.intValue()+parentLevelDigit);

                    if(!FacesUtils.isEmpty(placeValue))
                        result = valuePrefix + placeValue;
                    else
                        result = valuePrefix;
                }
            }
            else if(AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType))
            {
                // For unsimilar type only the prefix is kept, so "110105" with levelDigit 2 and
                // ancestor levels 2 gives "1101". A top box has parent level 0 and gets "11".
                int parentLevelDigit = getRelationParentLevelDigit(context, comboBox);
                result = defaultValue.substring(0, levelDigit.intValue()+parentLevelDigit);
            }
        }
        return result;
    }

    
    /**
     * A top box with children returns the default for its own level. A child without its own
     * default inherits the top box's default when isAllDefaultValue holds, stores it on itself
     * with setDefaultValue, and cuts it to its level. Other cases return the default unchanged.
     */
    private String getDefaultValue(MFacesContext context, AbstractComboBox comboBox)
    {
        String defaultValue = RenderKitUtils.getDefaultValue(context, comboBox);
        String relationId = comboBox.getRelationId();
        if(!FacesUtils.isEmpty(defaultValue))
        {
            if(FacesUtils.isEmpty(relationId))
            {
                //如果节点有关联关系并且有子关联节点， 则返回对应当前层级的默认值
                boolean hasChild = this.hasChildOfComboBox(context, comboBox);
                if(hasChild)
                {
                    return getDefaultValueForCurrentLevel(context, comboBox);
                }
            }
        }
        else if(!FacesUtils.isEmpty(relationId))
        {
            AbstractComboBox topComboBox = this.getTopComboBox(context, comboBox);
            if(topComboBox != null && isAllDefaultValue(context, topComboBox))
            {
                comboBox.setDefaultValue(topComboBox.getDefaultValue());
                return getDefaultValueForCurrentLevel(context, comboBox);
            }
        }
        return defaultValue;
    }

    /**
     * Follows relationId upward until it reaches a box without a relationId, an id that does not
     * resolve, or a component that is not a combo box. It returns the last combo box reached, or
     * the box itself when it has no relationId.
     */
    private AbstractComboBox getTopComboBox(MFacesContext context, AbstractComboBox comboBox)
    {
        String relationId = comboBox.getRelationId();
        AbstractComboBox topComboBox = comboBox;
        if(!FacesUtils.isEmpty (relationId))
        {
            while (true)
            {
                MUIComponent uic = FacesUtils.findComponentById(context.getViewRoot(), topComboBox.getRelationId());
                if(uic == null) return topComboBox;
                if(uic instanceof AbstractComboBox)
                {
                    topComboBox = (AbstractComboBox)uic;
                    if(FacesUtils.isEmpty(((AbstractComboBox)uic).getRelationId()))
                    {
                        return topComboBox;
                    }
                }
                else
                {
                    return topComboBox;
                }
            }
        }
        return topComboBox;
    }
    
    /**
     * Builds a JSON-like object of quoted values, each mapping to itself. An empty or null list
     * gives "{}".
     */
    private String getValueIconsByItems(List items)
    {
        StringBuffer valueIcons = new StringBuffer();
        if(items != null && items.size()>0)
        {
            for(Iterator it = items.iterator();it.hasNext();)
            {
                Object itemObj = it.next();
                if(itemObj instanceof MSelectItem)
                {
                    MSelectItem sItem = (MSelectItem)itemObj;
                    if(valueIcons.length()>0)
                        valueIcons.append(",");
                    valueIcons.append("\"" + sItem.getValue() + "\"");
                    valueIcons.append(":\"" + sItem.getValue() + "\"");
                }
            }
        }
        return "{"+valueIcons.toString().trim()+"}";
    }

    /**
     * Always resets the condition first, so a box whose parent now has no value loads nothing
     * rather than reusing an old filter. A child reads its parent value one of three ways: as
     * root, the parent's current value or its default on non-ajax; in cascade mode, the parent's
     * firstValue; or, with remainDataFlag, the parent's current value.
     */
    private void setComboBoxRelationCondition(MFacesContext context, AbstractComboBox comboBox, boolean isRoot)
    {
        comboBox.setRelationCondition(null);
        String relationId = comboBox.getRelationId();
        if (!FacesUtils.isEmpty(relationId))
        {
            AbstractComboBox parentComboBox = (AbstractComboBox)FacesUtils.findComponentById(context.getViewRoot(), relationId);
            if (parentComboBox != null)
            {
                String parentValue = null;
                if(isRoot)
                {
                    parentValue = getCurrentValue(context, parentComboBox);
                    if(!AjaxUtils.isAjaxRequest(context) && parentValue == null && !FacesUtils.isEmpty(parentComboBox.getDefaultValue()))
                        parentValue = parentComboBox.getDefaultValue();
                }
                else
                {
                	//在级联刷新的情况下，需要把parentValue的取值从第一项换成前台界面选择的项目
                	String remainDataFlag = context.getExternalContext().getRequestParameterMap().get("matrix_remmainDataFlag");
                    if ("true".equals(remainDataFlag))
                    {
                    	parentValue = getCurrentValue(context, parentComboBox);
                    }
                    else
                    {
                    	parentValue = parentComboBox.getFirstValue();
                    }
                }
                // A condition is built only when both the parent value and relationProperty are
                // non-empty. Otherwise it stays null, and the render methods then load nothing for
                // the child.
                if (!FacesUtils.isEmpty(parentValue))
                {
                    String relationProperty = comboBox.getRelationProperty();
                    if (!FacesUtils.isEmpty(relationProperty))
                    {
                        if(isOptionDS(comboBox))
                            comboBox.setRelationCondition(this.generateRelationConditionForDS(context, comboBox, parentValue));
                        else
                            comboBox.setRelationCondition(this.generateRelationConditionForValueMap(context, comboBox, parentValue));
                    }
                    else
                        comboBox.setRelationCondition(null);
                }
                else
                    comboBox.setRelationCondition(null);
            }
        }
        else
        {
            // A top box with children and a similar or unsimilar relation type, or an unsimilar
            // box with levelDigit 2, is limited to its own level by a condition built with no
            // parent value. Such a box must have a relationProperty or this throws.
            boolean hasChild = this.hasChildOfComboBox(context,comboBox);
            String relationType = comboBox.getRelationType();
            int length = 0;
            if(comboBox.getLevelDigit()!=null)
                length = comboBox.getLevelDigit();
            //如果节点有关联关系并且有子关联节点， 则返回对应当前层级的值
            if((hasChild && (relationType != null && !AbstractComboBox.RELATION_TYPE_PROPERTY.equals(relationType)))
                    || (AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType) && length ==2))
            {
                String clientId = comboBox.getClientId(context);
                String relationProperty = comboBox.getRelationProperty();
                if(FacesUtils.isEmpty(relationProperty))
                    throw new RuntimeException(MessageUtils2.getExceptionMessageString("relationProperty is required when comboBox["+clientId+"] is relation", new Object[]{"context"}));

                if(AbstractComboBox.RELATION_TYPE_SIMILAR.equals(relationType))
                    comboBox.setRelationCondition(this.generateSimilarCondition(context, comboBox, null));
                else if(AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType))
                    comboBox.setRelationCondition(this.generateUnSimilarCondition(context, comboBox, null));
            }
        }
    }

    /**
     * Repeats placeHolder digit times: "0" with 3 gives "000". A digit of zero or less gives "",
     * and an empty or null placeHolder gives null.
     */
    private String generatePlaceHolder(String placeHolder, int digit)
    {
        String value = null;
        if(!FacesUtils.isEmpty(placeHolder))
        {
            value = "";
            for(int i=0;i<digit;i++)
            {
                value +=placeHolder;
            }
            return value;
        }
        return value;
    }

    /**
     * Matches fixed-length codes of digit characters, where each level fills levelDigit more
     * characters and the rest is padding. It needs digit above 0, levelDigit from 1 to digit, and
     * a placeHolder when there is no parent value. Any violation throws.
     */
    private String generateSimilarCondition(MFacesContext context, AbstractComboBox comboBox, String parentValue)
    {
        String condition = null;
        String clientId = comboBox.getClientId(context);
        String relationProperty = comboBox.getRelationProperty();
        Integer digit = comboBox.getDigit();
        Integer levelDigit = comboBox.getLevelDigit();
        if(digit != null && digit.intValue() >0)
        {
            if(levelDigit == null || levelDigit.intValue() <=0)
                throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
            if(levelDigit.intValue() > digit.intValue())
                throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit must be less than digit when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));

            String placeHolder = comboBox.getPlaceHolder();

            if(!FacesUtils.isEmpty(parentValue))
            {
                int parentLevelDigit = getRelationParentLevelDigit(context, comboBox);
                // With relationProperty code, digit 6, levelDigit 2, parent "110000" and parent
                // level 2, the prefix is "11". The condition becomes " code LIKE '11%' AND
                // LENGTH(code)=6 AND code<>'110000' AND code LIKE '%00'". Single quotes in the
                // prefix and parent value are doubled.
                String valuePrefix = parentValue.substring(0, parentLevelDigit);
                /*
                 * 因为是在parentvalue的基础上面进行组装，所以前缀肯定有parentvalue
                 */
                condition = " " + relationProperty + " LIKE '" + valuePrefix.replace("'", "''") + "%' AND LENGTH(" + relationProperty + ")=" + digit;

                condition += (" AND " + relationProperty + "<>'" + parentValue.replace("'", "''") + "'");

                if(!FacesUtils.isEmpty(placeHolder))
                {
                    String placeValue = generatePlaceHolder(placeHolder, digit.intValue()-(levelDigit.intValue()+parentLevelDigit));
                    if(!FacesUtils.isEmpty(placeValue))
                        condition += " AND " + relationProperty + " LIKE" + " '%" + placeValue + "'";
                }
            }
            else
            {
                if(FacesUtils.isEmpty(placeHolder))
                    throw new RuntimeException(MessageUtils2.getExceptionMessageString("placeHolder is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " and current component " + " of comboBox["+clientId+"]", new Object[]{"context"}));
                // Without a parent value, a top box with levelDigit 2 of 6 matches codes ending in
                // four placeholders: " code LIKE '%0000' AND LENGTH(code)=6".
                String placeValue = generatePlaceHolder(placeHolder, digit.intValue()-levelDigit.intValue());
                if(!FacesUtils.isEmpty(placeValue))
                    condition = " " + relationProperty + " LIKE" + " '%" + placeValue + "' AND LENGTH(" + relationProperty + ")=" + digit;
                else
                    condition = " LENGTH(" + relationProperty + ")=" + digit;
            }
        }
        else
        {
            throw new RuntimeException(MessageUtils2.getExceptionMessageString("digit is required when relationType is " + AbstractComboBox.RELATION_TYPE_SIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
        }
        return condition;
    }

    /**
     * Matches codes that grow by levelDigit characters per level. Parent "11" with ancestor levels
     * 2 and levelDigit 2 gives " code LIKE '11%' AND LENGTH(code)=4". With no parent value it
     * gives " LENGTH(code)=2". A levelDigit that is missing or 0 throws.
     */
    private String generateUnSimilarCondition(MFacesContext context, AbstractComboBox comboBox, String parentValue)
    {
        String condition = null;
        String clientId = comboBox.getClientId(context);
        String relationProperty = comboBox.getRelationProperty();
        Integer levelDigit = comboBox.getLevelDigit();
        if(levelDigit != null && levelDigit.intValue() >0)
        {
            if(!FacesUtils.isEmpty(parentValue))
            {
                int parentLevelDigit = getRelationParentLevelDigit(context, comboBox);
                condition = " " + relationProperty + " LIKE '" + parentValue.replace("'", "''") + "%' AND LENGTH(" + relationProperty + ")=" + (parentLevelDigit+levelDigit.intValue());
            }
            else
                condition = " LENGTH(" + relationProperty + ")=" + levelDigit;
        }
        else
        {
            throw new RuntimeException(MessageUtils2.getExceptionMessageString("levelDigit is required when relationType is " + AbstractComboBox.RELATION_TYPE_UNSIMILAR + " of comboBox["+clientId+"]", new Object[]{"context"}));
        }
        return condition;
    }

    /**
     * Requires relationProperty. Similar and unsimilar types use the code-length conditions. A
     * property type or empty type with a parent value scans the child SelectItems of dataType
     * "custom" and builds an equality condition from the entity field's type. When several match,
     * the last one wins.
     */
    private String generateRelationConditionForValueMap(MFacesContext context, AbstractComboBox comboBox, String parentValue)
    {
        String condition = null;
        String clientId = comboBox.getClientId(context);
        String relationType = comboBox.getRelationType();
        String relationProperty = comboBox.getRelationProperty();
        if (FacesUtils.isEmpty(relationProperty))
            throw new IllegalArgumentException(MessageUtils2.getExceptionMessageString("relationProperty is required when comboBox["+clientId+"] is relation", new Object[]{"context"}));
        if(!FacesUtils.isEmpty(relationType) && !AbstractComboBox.RELATION_TYPE_PROPERTY.equals(relationType))
        {
            if(AbstractComboBox.RELATION_TYPE_SIMILAR.equals(relationType))
                condition = this.generateSimilarCondition(context, comboBox, parentValue);
            else if(AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType))
                condition = this.generateUnSimilarCondition(context, comboBox, parentValue);

        }
        else if(!FacesUtils.isEmpty(parentValue))
        {
            for(MUIComponent kid : comboBox.getChildren())
            {
                if(kid instanceof SelectItems)
                {
                    SelectItems matrixSelects = (SelectItems) kid;
                    if (matrixSelects.getDataType().equals("custom"))
                    {
                        // 取得entity

                        String entity = getEntityOfSelectItems(matrixSelects);
                        String typeName = getFieldTypeName(entity, comboBox.getRelationProperty());
                        condition = this.generateCondition(comboBox.getRelationProperty(), typeName, parentValue);
                    }
                }
            }
        }
        return condition;
    }

    /**
     * Sums the levelDigit of every ancestor up to the top box. A grandparent with 2 and a parent
     * with 2 give 4, and a top box gives 0. The walk stops when an id does not resolve to a combo
     * box.
     */
    private Integer getRelationParentLevelDigit(MFacesContext context, AbstractComboBox comboBox)
    {
        Integer levelDigit = 0;
        String relationId = comboBox.getRelationId();
        if(!FacesUtils.isEmpty(relationId))
        {
            MUIComponent uic = null;
            while (true)
            {
                uic = FacesUtils.findComponentById(context.getViewRoot(), comboBox.getRelationId());
                if(uic instanceof AbstractComboBox)
                {
                    levelDigit += ((AbstractComboBox)uic).getLevelDigit();
                    if(FacesUtils.isEmpty(((AbstractComboBox)uic).getRelationId()))
                    {
                        return levelDigit;
                    }
                    else
                    {
                        comboBox = (AbstractComboBox)uic;
                        continue;
                    }
                }
                else
                {
                	break;
                }
            }
            return levelDigit;
        }
        return levelDigit;
    }

    /**
     * Builds a condition only for a non-empty parent value. Similar and unsimilar types use the
     * code-length conditions. Other types compare relationProperty to the parent value, typed by
     * the data source's entity.
     */
    private String generateRelationConditionForDS(MFacesContext context, AbstractComboBox comboBox, String parentValue)
    {
        String condition = null;
        String relationType = comboBox.getRelationType();
        if(!FacesUtils.isEmpty(parentValue))
        {
            if(!FacesUtils.isEmpty(relationType) && !AbstractComboBox.RELATION_TYPE_PROPERTY.equals(relationType))
            {
                if(AbstractComboBox.RELATION_TYPE_SIMILAR.equals(relationType))
                    condition = this.generateSimilarCondition(context, comboBox, parentValue);
                else if(AbstractComboBox.RELATION_TYPE_UNSIMILAR.equals(relationType))
                    condition = this.generateUnSimilarCondition(context, comboBox, parentValue);
            }
            else
            {
                String dsId = comboBox.getOptionDataSource();
                DataSource dsObj = null;
                // 查找指定id的数据源组件
                MUIComponent ui = FacesUtils.findComponentById(context.getViewRoot(), dsId);

        	   if(ui instanceof DataSource)
        		   dsObj = (DataSource)ui;

                if (dsObj == null)
                   throw new RuntimeException(MessageUtils2.getExceptionMessageString("optionDataSource is not exist for comboBox["+comboBox.getClientId(context)+"]", new Object[]{"context"}));

                String typeName = getFieldTypeName(dsObj.getEntity(), comboBox.getRelationProperty());
                condition = this.generateCondition(comboBox.getRelationProperty(), typeName, parentValue);
            }
        }
        return condition;
    }

    /**
     * String types are quoted with single quotes doubled: "a'b" on name gives "name='a''b'".
     * Number and boolean types are parsed and written unquoted: "12" on an int gives "code=12". A
     * non-numeric value makes valueOf throw NumberFormatException, and an unrecognised type yields
     * null.
     */
    private String generateCondition(String propertyName, String typeName, String value)
    {
        String foreignCondition = null;
        if (DataObjectHelper.isType(typeName, new String[]{"string"}))
            foreignCondition = propertyName + "='"+ value.replace("'", "''") + "'";
        else if (DataObjectHelper.isDouble(typeName))
        {
            if (value instanceof String)
                foreignCondition = propertyName + "=" + Double.valueOf(value.toString());
        }
        else if (DataObjectHelper.isLong(typeName))
        {
            if (value instanceof String)
                foreignCondition = propertyName + "=" + Long.valueOf(value.toString());
        }
        else if (DataObjectHelper.isFloat(typeName))
        {
            if (value instanceof String)
                foreignCondition = propertyName + "=" + Float.valueOf(value.toString());
        }
        else if (DataObjectHelper.isBoolean(typeName))
        {
            if (value instanceof String)
                foreignCondition = propertyName + "=" + Boolean.valueOf(value.toString());
        }
        else if (DataObjectHelper.isInt(typeName))
        {
            if (value instanceof String)
                foreignCondition = propertyName + "=" + Integer.valueOf(value.toString());
        }
        return foreignCondition;
    }

    /**
     * Looks up, through the DataService bean, the entity of the custom code whose id equals the
     * select items' catalog id. It returns the first row's value, or null when no row matches or
     * that row is null.
     */
    private String getEntityOfSelectItems(SelectItems matrixSelects)
    {
        String entity = null;
        DataService dbService = (DataService) SpringAdapter.getBean("DataService");
        StringBuffer sql = new StringBuffer(100);
        sql.append("select mcc.entity from com.gallarel.form.model.MCode mc,");
        sql.append("com.gallarel.form.model.MCustomCode mcc");
        sql.append(" where mc.uuid=mcc.codeUUID and mc.id='");
        sql.append(matrixSelects.getCatalogId());
        sql.append("'");

        List entitys = dbService.queryList(sql.toString(), null);
        if (entitys != null && entitys.size() > 0)
        {
            // 只取第一个
            if (entitys.get(0) != null)
                entity = entitys.get(0).toString();
        }
        return entity;
    }

    /**
     * Walks a dotted path through the entity's types: "dept.code" takes the type of dept, then the
     * property code within it, and returns the last type's name. An unknown segment throws.
     */
    private String getFieldTypeName(String entity, String fieldName)
    {
        Type parent = DataObjectHelper.getDataObjectOfEntity(entity).getType();
        String[] properties = fieldName.split("\\.");
        Type type = null;
        for (String property : properties)
        {
            Property propertyType = parent.getProperty(property);
            if (propertyType == null)
                throw new RuntimeException("there is no property :" + property + " of "+ parent);
            type = propertyType.getType();
            parent = type;
        }
        return type.getName();
    }

    /**
     * Scans every component of the view for a combo box whose relationId equals this box's client
     * id. Relation ids are therefore matched against client ids here.
     */
    private boolean hasChildOfComboBox(MFacesContext context, AbstractComboBox comboBox)
    {
        String clientId = comboBox.getClientId(context);
        List allUIComponents = RenderKitUtils.getAllUIComponents(context);
        if (allUIComponents != null && allUIComponents.size() >0)
        {
            for (Iterator it = allUIComponents.iterator(); it.hasNext();)
            {
                Object uc = it.next();
                if(uc instanceof AbstractComboBox)
                {
                    AbstractComboBox combobox = (AbstractComboBox)uc;
                    if (clientId.equals(combobox.getRelationId()))
                        return true;
                }
            }
            return false;
        }
        else return false;
    }

    /**
     * Collects the direct children in the order of getAllUIComponents, which is the order the
     * cascade renders them in. The result is an empty list rather than null when there are none.
     */
    private List getRelationChildrenComboBox(MFacesContext context, AbstractComboBox comboBox)
    {
        String clientId = comboBox.getClientId(context);
        List children = new ArrayList();
        List allUIComponents = RenderKitUtils.getAllUIComponents(context);
        if (allUIComponents != null && allUIComponents.size() >0)
        {
            for (Iterator it = allUIComponents.iterator(); it.hasNext();)
            {
                Object uc = it.next();
                if(uc instanceof AbstractComboBox)
                {
                    AbstractComboBox combobox = (AbstractComboBox)uc;
                    if (clientId.equals(combobox.getRelationId()))
                        children.add(combobox);
                }
            }
            return children;
        }
        else return children;
    }

    /**
     * Used only for text display. A leading empty item is added only when isAddEmptyItem is set,
     * labelled with emptyItemLabel or "".
     */
    private List<MSelectItem> getMSelectItems(MFacesContext context,final AbstractComboBox comboBox)
    {
        List<MSelectItem> kids = new ArrayList<MSelectItem>();
        List<MSelectItem> newKids = new ArrayList<MSelectItem>();
        kids = RenderKitUtils.getSelectItems(context, comboBox, CommonDBServiceProxy.getInstance());
        if(comboBox.isAddEmptyItem())
        {
        	if(comboBox.getEmptyItemLabel()==null)
        		newKids.add(new MSelectItem("",""));
        	else
        		newKids.add(new MSelectItem("",comboBox.getEmptyItemLabel()));            		
        }
        if(kids!=null && kids.size()>0)
        {
            newKids.addAll(kids);
        }
        return newKids;
    }

    /**
     * Empty, since encodeBegin writes the item and all of its script.
     */
    @Override
    public void encodeEnd(MFacesContext context, MUIComponent component) throws IOException
    {
    }
    /**
     * An empty value shows "". Otherwise it shows the label of the first item whose value equals
     * it, or the value itself when none matches, so "x" with no matching item shows "x".
     */
    private String getLabelValue(String currentValue,List<MSelectItem> kids){
    	if(StringUtils.isEmpty(currentValue)){
    		return "";
    	}
    	for(MSelectItem item:kids){
    		if(item.getValue().equals(currentValue)){
    			return item.getLabel();
    		}
    	}
    	return currentValue;
    }
}
