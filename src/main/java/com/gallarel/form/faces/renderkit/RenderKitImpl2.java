/*
 * Keeps renderers in a concurrent map under a key built from family and renderer type, and creates
 * response writers and streams. addRenderer and getRenderer build the key the same way, so a
 * renderer is found only by the exact family and type it was registered with. RenderResponsePhase2
 * gets its HTML writer through createResponseWriter.
 */
package com.gallarel.form.faces.renderkit;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.matrix.faces.context.MResponseStream;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.render.MRenderKit;
import javax.matrix.faces.render.MRenderer;

import com.gallarel.form.faces.renderkit.html_basic.HtmlResponseWriter2;

/**
 * Renderers by "family|type", and HTML response writers.
 */
public class RenderKitImpl2 extends MRenderKit {
    private final Map<String, MRenderer> renderers = new ConcurrentHashMap<String, MRenderer>();

    /**
     * Family Form and type Group give the key "Form|Group".
     */
    private static String key(String family, String rendererType) {
        return family + "|" + rendererType;
    }

    public void addRenderer(String family, String rendererType, MRenderer renderer) {
        if (family == null || rendererType == null || renderer == null) {
            throw new NullPointerException();
        }
        renderers.put(key(family, rendererType), renderer);
    }

    public MRenderer getRenderer(String family, String rendererType) {
        if (family == null || rendererType == null) {
            // A null family or type means no renderer instead of the NullPointerException that
            // addRenderer throws.
            return null;
        }
        return renderers.get(key(family, rendererType));
    }

    /**
     * The content type list and encoding are passed on as given; RenderResponsePhase2 passes
     * text/html and UTF-8.
     */
    public MResponseWriter createResponseWriter(Writer writer, String contentTypeList, String characterEncoding) {
        return new HtmlResponseWriter2(writer, contentTypeList, characterEncoding);
    }

    /**
     * Each method forwards straight to the given stream; close also closes that underlying stream.
     */
    public MResponseStream createResponseStream(final OutputStream out) {
        return new MResponseStream() {
            public void write(int b) throws IOException {
                out.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void flush() throws IOException {
                out.flush();
            }

            public void close() throws IOException {
                out.close();
            }
        };
    }
}
