/*
 * Builds one fixed set of default configuration beans in memory and then hands them to a
 * FacesConfigBean2. The set holds factory and application implementation class names, one phase
 * listener, 23 converter entries, 3 validators, 43 component types and a render kit of 24
 * renderers. The constructor does all the building and keeps the results in private fields.
 * populateFacesConfigBean only reads those fields, so it can be called any number of times on a
 * constructed instance. Each call passes the very objects held in the fields rather than new ones,
 * so filling two config beans from one instance gives both the same objects.
 */
package com.gallarel.form.faces.config;

import com.gallarel.form.faces.config.beans.ApplicationBean2;
import com.gallarel.form.faces.config.beans.ComponentBean2;
import com.gallarel.form.faces.config.beans.ConverterBean2;
import com.gallarel.form.faces.config.beans.FacesConfigBean2;
import com.gallarel.form.faces.config.beans.FactoryBean2;
import com.gallarel.form.faces.config.beans.LifecycleBean2;
import com.gallarel.form.faces.config.beans.RenderKitBean2;
import com.gallarel.form.faces.config.beans.RendererBean2;
import com.gallarel.form.faces.config.beans.ValidatorBean2;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>This class creates the default faces beans programatically.</p>
 */
public final class Bootstrapper2 {
    /**
     * Fills every field in one pass and takes no input, so every instance ends up with the same
     * entries in the same order. The three list fields are already non-null when this body runs,
     * because their declaration initializers run before any constructor body, even though they are
     * written at the end of the class.
     */
    public Bootstrapper2() {
        // factory
        factoryBean = new FactoryBean2();
        // The factory bean gets one implementation class name for each of four factory kinds. The
        // names are plain strings, and nothing in this class loads or checks them, so a misspelled
        // name is not caught here.
        factoryBean.addApplicationFactory("com.gallarel.form.faces.application.ApplicationFactoryImpl2");
        factoryBean.addFacesContextFactory("com.gallarel.form.faces.context.FacesContextFactoryImpl2");
        factoryBean.addLifecycleFactory("com.gallarel.form.faces.lifecycle.LifecycleFactoryImpl2");
        factoryBean.addRenderKitFactory("com.gallarel.form.faces.renderkit.RenderKitFactoryImpl2");

        // application
        applicationBean = new ApplicationBean2();
        // The four application-level handlers are named the same way, as strings: action listener,
        // navigation handler, state manager and view handler.
        applicationBean.addActionListener("com.gallarel.form.faces.application.ActionListenerImpl2");
        applicationBean.addNavigationHandler("com.gallarel.form.faces.application.NavigationHandlerImpl2");
        applicationBean.addStateManager("com.gallarel.form.faces.application.StateManagerImpl2");
        applicationBean.addViewHandler("com.gallarel.form.faces.application.ViewHandlerImpl2");

        // lifecycle
        lifecycleBean = new LifecycleBean2();
        // This is the only phase listener registered on the lifecycle bean; nothing else is added
        // to it.
        lifecycleBean.addPhaseListener("com.gallarel.form.faces.lifecycle.ELResolverInitPhaseListener2");

        // converters
        ConverterBean2 converter = new ConverterBean2();
        // Converters are registered in two groups. This first group of twelve sets only a
        // converter id, and the later group of eleven sets only a target class; no entry sets
        // both. A fresh ConverterBean2 is created for every entry because the list keeps the
        // reference. If one object were reused and only its setters called again, every slot in
        // the list would point at that one object and show the last values set.
        converter.setConverterId("javax.faces.BigDecimal");
        converter.setConverterClass("javax.matrix.faces.convert.MBigDecimalConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.BigInteger");
        converter.setConverterClass("javax.matrix.faces.convert.MBigIntegerConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Boolean");
        converter.setConverterClass("javax.matrix.faces.convert.MBooleanConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Byte");
        converter.setConverterClass("javax.matrix.faces.convert.MByteConverter");
        converters.add(converter);
    
        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Character");
        converter.setConverterClass("javax.matrix.faces.convert.MCharacterConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        // DateTime, like Number further down, is registered only by id. The by-class group below
        // has no entry that names its class.
        converter.setConverterId("javax.faces.DateTime");
        converter.setConverterClass("javax.matrix.faces.convert.MDateTimeConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Double");
        converter.setConverterClass("javax.matrix.faces.convert.MDoubleConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Float");
        converter.setConverterClass("javax.matrix.faces.convert.MFloatConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Integer");
        converter.setConverterClass("javax.matrix.faces.convert.MIntegerConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Long");
        converter.setConverterClass("javax.matrix.faces.convert.MLongConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        // Number is the second id with no by-class counterpart, so the id group is one entry
        // longer than the class group minus Enum (12 against 10 shared types).
        converter.setConverterId("javax.faces.Number");
        converter.setConverterClass("javax.matrix.faces.convert.MNumberConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterId("javax.faces.Short");
        converter.setConverterClass("javax.matrix.faces.convert.MShortConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        // The second group keys the same converter class names by Java type instead of id. For
        // example, BigDecimal.class maps to the same class name as the id "javax.faces.BigDecimal"
        // above. None of these beans sets a converter id.
        converter.setConverterForClass(BigDecimal.class);
        converter.setConverterClass("javax.matrix.faces.convert.MBigDecimalConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(BigInteger.class);
        converter.setConverterClass("javax.matrix.faces.convert.MBigIntegerConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        // Only the wrapper classes are registered, such as Boolean.class here. No primitive class
        // like boolean.class appears in either group.
        converter.setConverterForClass(Boolean.class);
        converter.setConverterClass("javax.matrix.faces.convert.MBooleanConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Byte.class);
        converter.setConverterClass("javax.matrix.faces.convert.MByteConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Character.class);
        converter.setConverterClass("javax.matrix.faces.convert.MCharacterConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Double.class);
        converter.setConverterClass("javax.matrix.faces.convert.MDoubleConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Float.class);
        converter.setConverterClass("javax.matrix.faces.convert.MFloatConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Integer.class);
        converter.setConverterClass("javax.matrix.faces.convert.MIntegerConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Long.class);
        converter.setConverterClass("javax.matrix.faces.convert.MLongConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        converter.setConverterForClass(Short.class);
        converter.setConverterClass("javax.matrix.faces.convert.MShortConverter");
        converters.add(converter);

        converter = new ConverterBean2();
        // Enum.class is the one by-class entry with no matching id. It names the base type Enum,
        // not any concrete enum type.
        converter.setConverterForClass(Enum.class);
        converter.setConverterClass("javax.matrix.faces.convert.MEnumConverter");
        converters.add(converter);

        // validators
        ValidatorBean2 validator = new ValidatorBean2();
        // The three validators are keyed by id only; unlike the converters, they have no by-class
        // form.
        validator.setValidatorId("javax.faces.DoubleRange");
        validator.setValidatorClass("javax.matrix.faces.validator.MDoubleRangeValidator");
        validators.add(validator);

        validator = new ValidatorBean2();
        validator.setValidatorId("javax.faces.Length");
        validator.setValidatorClass("javax.matrix.faces.validator.MLengthValidator");
        validators.add(validator);

        validator = new ValidatorBean2();
        // LongRange is the last validator, so the validators list ends with three entries, in this
        // order.
        validator.setValidatorId("javax.faces.LongRange");
        validator.setValidatorClass("javax.matrix.faces.validator.MLongRangeValidator");
        validators.add(validator);

        // components
        ComponentBean2 component = new ComponentBean2();
        // Each component type maps to exactly one implementation class name. This first group of
        // eighteen covers the base types. Several of them, such as Command, Data, Form and Input,
        // reappear below as component-family strings of renderers.
        component.setComponentType("javax.faces.Column");
        component.setComponentClass("javax.matrix.faces.component.MUIColumn");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Command");
        component.setComponentClass("javax.matrix.faces.component.MUICommand");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Data");
        component.setComponentClass("javax.matrix.faces.component.MUIData");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Form");
        component.setComponentClass("javax.matrix.faces.component.MUIForm");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Graphic");
        component.setComponentClass("javax.matrix.faces.component.MUIGraphic");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Input");
        component.setComponentClass("javax.matrix.faces.component.MUIInput");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Message");
        component.setComponentClass("javax.matrix.faces.component.MUIMessage");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Messages");
        component.setComponentClass("javax.matrix.faces.component.MUIMessages");
        components.add(component);

        component = new ComponentBean2();
        // NamingContainer has no renderer in the render kit below. Neither do Column, Parameter,
        // SelectItem, SelectItems and ViewRoot, because no renderer uses those strings as its
        // family.
        component.setComponentType("javax.faces.NamingContainer");
        component.setComponentClass("javax.matrix.faces.component.MUINamingContainer");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Output");
        component.setComponentClass("javax.matrix.faces.component.MUIOutput");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Panel");
        component.setComponentClass("javax.matrix.faces.component.MUIPanel");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.Parameter");
        component.setComponentClass("javax.matrix.faces.component.MUIParameter");
        components.add(component);
    
        component = new ComponentBean2();
        component.setComponentType("javax.faces.SelectBoolean");
        component.setComponentClass("javax.matrix.faces.component.MUISelectBoolean");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.SelectItem");
        component.setComponentClass("javax.matrix.faces.component.MUISelectItem");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.SelectItems");
        component.setComponentClass("javax.matrix.faces.component.MUISelectItems");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.SelectMany");
        component.setComponentClass("javax.matrix.faces.component.MUISelectMany");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.SelectOne");
        component.setComponentClass("javax.matrix.faces.component.MUISelectOne");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.ViewRoot");
        // ViewRoot closes the base group, bringing the list to eighteen entries before the
        // Html-prefixed types follow.
        component.setComponentClass("javax.matrix.faces.component.MUIViewRoot");
        components.add(component);

        // html components
        component = new ComponentBean2();
        // The second group of twenty-five types carries an Html prefix, and its classes are named
        // in an html subpackage. They go into the same components list as the base types, so the
        // list ends with forty-three entries, base types first.
        component.setComponentType("javax.faces.HtmlColumn");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlColumn");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlCommandButton");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlCommandButton");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlCommandLink");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlCommandLink");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlDataTable");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlDataTable");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlForm");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlForm");
        // HtmlForm and the base Form type are separate entries with different type strings and
        // different class names.
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlGraphicImage");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlGraphicImage");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlInputHidden");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlInputHidden");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlInputSecret");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlInputSecret");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlInputText");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlInputText");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlInputTextarea");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlInputTextarea");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlMessage");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlMessage");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlMessages");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlMessages");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlOutputFormat");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlOutputFormat");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlOutputLabel");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlOutputLabel");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlOutputLink");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlOutputLink");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlOutputText");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlOutputText");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlPanelGrid");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlPanelGrid");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlPanelGroup");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlPanelGroup");
        components.add(component);

        component = new ComponentBean2();
        // The checkbox and select types that follow pair the Html prefix with a control style. For
        // example, SelectMany appears three times, as Checkbox, Listbox and Menu.
        component.setComponentType("javax.faces.HtmlSelectBooleanCheckbox");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectBooleanCheckbox");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectManyCheckbox");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectManyCheckbox");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectManyListbox");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectManyListbox");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectManyMenu");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectManyMenu");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectOneListbox");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectOneListbox");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectOneMenu");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectOneMenu");
        components.add(component);

        component = new ComponentBean2();
        component.setComponentType("javax.faces.HtmlSelectOneRadio");
        component.setComponentClass("javax.matrix.faces.component.html.MHtmlSelectOneRadio");
        components.add(component);

        // render kit
        renderKitBean = new RenderKitBean2();
        // All renderers go into this one render kit bean. Each is identified by its pair of
        // component family and renderer type, and below neither value on its own is unique.
        RendererBean2 rendererBean = new RendererBean2();

        // Here the Command family with type Button maps to ButtonRenderer2. The next entry keeps
        // the same family and changes the type to Link, which gives a different renderer class.
        rendererBean.setComponentFamily("javax.faces.Command");
        rendererBean.setRendererType("javax.faces.Button");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.ButtonRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Command");
        // The type "javax.faces.Link" is used again further down with the Output family and a
        // different class. Family and type together are what separate CommandLinkRenderer2 from
        // OutputLinkRenderer2.
        rendererBean.setRendererType("javax.faces.Link");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.CommandLinkRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Data");
        rendererBean.setRendererType("javax.faces.Table");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.TableRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Form");
        // For Form, the family and the renderer type are the same string, as they are for Message
        // and Messages below.
        rendererBean.setRendererType("javax.faces.Form");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.FormRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Graphic");
        rendererBean.setRendererType("javax.faces.Image");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.ImageRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Input");
        // The Input family has four renderer types: Hidden, Secret, Text and Textarea. Each is a
        // separate bean with its own class name.
        rendererBean.setRendererType("javax.faces.Hidden");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.HiddenRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Input");
        rendererBean.setRendererType("javax.faces.Secret");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.SecretRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Input");
        // TextRenderer2 is named both here for Input/Text and further down for Output/Text. Each
        // use is a separate RendererBean2 object carrying the same class-name string.
        rendererBean.setRendererType("javax.faces.Text");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.TextRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Input");
        rendererBean.setRendererType("javax.faces.Textarea");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.TextareaRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Message");
        rendererBean.setRendererType("javax.faces.Message");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.MessageRenderer2");
        renderKitBean.addRenderer(rendererBean);
        
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Messages");
        rendererBean.setRendererType("javax.faces.Messages");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.MessagesRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Output");
        rendererBean.setRendererType("javax.faces.Format");
        // The Format type in the Output family maps to a class whose name says OutputMessage
        // rather than Format. Search by the type string, not by the class name, to find this
        // entry.
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.OutputMessageRenderer2");
        renderKitBean.addRenderer(rendererBean);
        
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Output");
        rendererBean.setRendererType("javax.faces.Label");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.LabelRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Output");
        rendererBean.setRendererType("javax.faces.Link");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.OutputLinkRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Output");
        rendererBean.setRendererType("javax.faces.Text");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.TextRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Panel");
        // The Panel family has two types, Grid and Group, matching the HtmlPanelGrid and
        // HtmlPanelGroup component types registered above.
        rendererBean.setRendererType("javax.faces.Grid");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.GridRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.Panel");
        rendererBean.setRendererType("javax.faces.Group");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.GroupRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectBoolean");
        // The Checkbox type appears for both the SelectBoolean family and the SelectMany family,
        // each with a different renderer class.
        rendererBean.setRendererType("javax.faces.Checkbox");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.CheckboxRenderer2");
        renderKitBean.addRenderer(rendererBean);

        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectMany");
        rendererBean.setRendererType("javax.faces.Checkbox");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.SelectManyCheckboxListRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectMany");
        // ListboxRenderer2 and MenuRenderer2 are each registered twice, once for SelectMany and
        // once for SelectOne. Any change to either class therefore affects both families.
        rendererBean.setRendererType("javax.faces.Listbox");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.ListboxRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectMany");
        rendererBean.setRendererType("javax.faces.Menu");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectOne");
        rendererBean.setRendererType("javax.faces.Listbox");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.ListboxRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectOne");
        rendererBean.setRendererType("javax.faces.Menu");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
        rendererBean = new RendererBean2();
        rendererBean.setComponentFamily("javax.faces.SelectOne");
        // Radio is registered only for SelectOne. This last addRenderer call brings the kit to
        // twenty-four renderers.
        rendererBean.setRendererType("javax.faces.Radio");
        rendererBean.setRendererClass("com.gallarel.form.faces.renderkit.html_basic.RadioRenderer2");
        renderKitBean.addRenderer(rendererBean);
    
    }

    /**
     * Hands the prebuilt defaults to fcb. The factory, application and lifecycle beans go in
     * through setters, the single render kit through addRenderKit, and then the three lists are
     * walked in insertion order: components first, then converters, then validators. fcb must not
     * be null, or the first setter call throws a NullPointerException. Nothing here clears or
     * inspects fcb first, so how its existing entries fare depends on FacesConfigBean2.
     */
    public void populateFacesConfigBean(FacesConfigBean2 fcb) {

        fcb.setFactory(factoryBean);
        fcb.setApplication(applicationBean);
        fcb.setLifecycle(lifecycleBean);
        // The render kit goes in through an add method, unlike the three beans above, which use
        // setters.
        fcb.addRenderKit(renderKitBean);

        // Each component bean is added on its own, in the order the constructor built the list.
        // The loops only read the lists and never change them, so a second call passes the same
        // entries again.
        for (ComponentBean2 cmp : components) {
            fcb.addComponent(cmp);
        }

        // Converters go in after all components: the twelve id-keyed entries first, then the
        // eleven class-keyed ones.
        for (ConverterBean2 conv : converters) {
            fcb.addConverter(conv);
        }

        // Validators go last, three entries in construction order.
        for (ValidatorBean2 v : validators) {
            fcb.addValidator(v);
        }

    }

    /**
     * The four single beans are assigned only in the constructor and are not reassigned anywhere
     * else in this class.
     */
    private FactoryBean2 factoryBean;
    private ApplicationBean2 applicationBean;
    private LifecycleBean2 lifecycleBean;
    private RenderKitBean2 renderKitBean;
    /**
     * This list and the two below are created at declaration. They are never replaced: the
     * constructor only appends to them, and populateFacesConfigBean only reads them.
     */
    private List<ConverterBean2> converters = new ArrayList<ConverterBean2>();
    private List<ValidatorBean2> validators = new ArrayList<ValidatorBean2>();
    /**
     * Holds the eighteen base component types followed by the twenty-five Html-prefixed types, in
     * the order they were added.
     */
    private List<ComponentBean2> components = new ArrayList<ComponentBean2>();
}
