/*
 * Groups renderers under a render kit id. The id starts null, and the renderers are kept in the
 * order they are added; the getter returns that same list.
 */
package com.gallarel.form.faces.config.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers of one render kit.
 */
public class RenderKitBean2 {
    private String renderKitId;
    private final List<RendererBean2> renderers = new ArrayList<RendererBean2>();

    public String getRenderKitId() {
        return renderKitId;
    }

    public void setRenderKitId(String renderKitId) {
        this.renderKitId = renderKitId;
    }

    public void addRenderer(RendererBean2 renderer) {
        renderers.add(renderer);
    }

    public List<RendererBean2> getRenderers() {
        return renderers;
    }
}
