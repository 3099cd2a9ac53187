/*
 * Builds one render kit in the constructor and stores it under HTML_BASIC; addRenderKit can add
 * more kits by id. Renderer entries come from a newly filled config bean. Each renderer class is
 * loaded by name and created through its no-arg constructor. Abstract classes are skipped and
 * classes that cannot be found are ignored, but any other failure aborts construction.
 */
package com.gallarel.form.faces.renderkit;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.matrix.faces.MFacesException;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.render.MRenderKit;
import javax.matrix.faces.render.MRenderKitFactory;
import javax.matrix.faces.render.MRenderer;

import com.gallarel.form.faces.config.Bootstrapper2;
import com.gallarel.form.faces.config.beans.FacesConfigBean2;
import com.gallarel.form.faces.config.beans.RenderKitBean2;
import com.gallarel.form.faces.config.beans.RendererBean2;

/**
 * Render kits by id. HTML_BASIC holds the renderers Bootstrapper2 registers whose classes can
 * be loaded; the program's own renderers are found by the components through the design-time
 * and run-time render factories.
 */
public class RenderKitFactoryImpl2 extends MRenderKitFactory {
    private final Map<String, MRenderKit> renderKits = new ConcurrentHashMap<String, MRenderKit>();

    public RenderKitFactoryImpl2() {
        FacesConfigBean2 fcb = new FacesConfigBean2();
        new Bootstrapper2().populateFacesConfigBean(fcb);
        RenderKitImpl2 kit = new RenderKitImpl2();
        // Renderers from every configured kit go into this one HTML_BASIC kit, whatever kit they
        // are listed under. A later entry with the same family and type replaces an earlier one.
        for (RenderKitBean2 kitBean : fcb.getRenderKits()) {
            for (RendererBean2 bean : kitBean.getRenderers()) {
                try {
                    Class<?> type = Class.forName(bean.getRendererClass());
                    // Abstract classes cannot be instantiated, so they are skipped rather than
                    // causing an InstantiationException.
                    if (!java.lang.reflect.Modifier.isAbstract(type.getModifiers())) {
                        kit.addRenderer(bean.getComponentFamily(), bean.getRendererType(), (MRenderer) type.newInstance());
                    }
                } catch (ClassNotFoundException e) {
                    // a renderer class the program does not hold: that type has no renderer
                } catch (Exception e) {
                    // Any other failure aborts construction. Examples are a class that is not an
                    // MRenderer, which causes a ClassCastException, or a class without an
                    // accessible no-arg constructor.
                    throw new MFacesException(e);
                }
            }
        }
        renderKits.put(HTML_BASIC_RENDER_KIT, kit);
    }

    public void addRenderKit(String renderKitId, MRenderKit renderKit) {
        if (renderKitId == null || renderKit == null) {
            throw new NullPointerException();
        }
        // Unlike addLifecycle in the lifecycle factory, put replaces an existing kit, HTML_BASIC
        // included.
        renderKits.put(renderKitId, renderKit);
    }

    public MRenderKit getRenderKit(MFacesContext context, String renderKitId) {
        if (renderKitId == null) {
            throw new NullPointerException();
        }
        // An unknown id returns null instead of throwing.
        return renderKits.get(renderKitId);
    }

    public Iterator<String> getRenderKitIds() {
        return renderKits.keySet().iterator();
    }
}
