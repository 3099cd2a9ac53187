/*
 * A registry of render kits by string id, with HTML_BASIC_RENDER_KIT as the id of the basic kit;
 * subclasses supply the storage and the lookup.
 */
package javax.matrix.faces.render;

import java.util.Iterator;

import javax.matrix.faces.context.MFacesContext;

/**
 * Hands out render kits by id; "HTML_BASIC" always exists.
 */
public abstract class MRenderKitFactory {
    public static final String HTML_BASIC_RENDER_KIT = "HTML_BASIC";

    public abstract void addRenderKit(String renderKitId, MRenderKit renderKit);

    public abstract MRenderKit getRenderKit(MFacesContext context, String renderKitId);

    public abstract Iterator<String> getRenderKitIds();
}
