package javax.matrix.faces.render;

import java.io.OutputStream;
import java.io.Writer;

import javax.matrix.faces.context.MResponseStream;
import javax.matrix.faces.context.MResponseWriter;

/**
 * The renderers of one kit, by component family and renderer type, and the writers it makes.
 */
public abstract class MRenderKit {

    public abstract void addRenderer(String family, String rendererType, MRenderer renderer);

    public abstract MRenderer getRenderer(String family, String rendererType);

    public abstract MResponseWriter createResponseWriter(Writer writer, String contentTypeList, String characterEncoding);

    public abstract MResponseStream createResponseStream(OutputStream out);
}
