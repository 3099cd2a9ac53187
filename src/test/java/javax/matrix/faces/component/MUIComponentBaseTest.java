/*
 * Builds a small view tree (a root, a form with id "f" and an input with id "name") and checks
 * four things the component classes provide: the attribute map, lookup by id or by path, client
 * ids, and a copy made by serialization.
 */
package javax.matrix.faces.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ObjectOutputStream;

import javax.matrix.faces.component.html.MHtmlForm;
import javax.matrix.faces.component.html.MHtmlInputText;

import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.UIViewRoot;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;

import org.junit.Test;

/**
 * The component tree rules the renderers and the form copies rely on.
 */
public class MUIComponentBaseTest {

    private static UIViewRoot tree() {
        UIViewRoot root = new UIViewRoot();
        MHtmlForm form = new MHtmlForm();
        form.setId("f");
        MHtmlInputText input = new MHtmlInputText();
        input.setId("name");
        form.getChildren().add(input);
        root.getChildren().add(form);
        return root;
    }

    @Test
    public void attributesReadPropertiesAndKeepOtherKeys() {
        MHtmlInputText input = (MHtmlInputText) FacesUtils.findComponentById(tree(), "name");
        // "style" is routed to the style property that getStyle reads, while "custom", which has
        // no property, is kept as a plain map entry.
        input.getAttributes().put("style", "width:10px");
        input.getAttributes().put("custom", "x");
        assertEquals("width:10px", input.getStyle());
        assertEquals("x", input.getAttributes().get("custom"));
        // "rendered" was never set, yet the map answers Boolean.TRUE, which is read from the
        // property's default.
        assertEquals(Boolean.TRUE, input.getAttributes().get("rendered"));
    }

    @Test
    public void formKeepsTheIdsOfItsInputsAsClientIdsAndFindComponentFollowsThePath() {
        UIViewRoot root = tree();
        // The leading colon starts the search at the root, and each following segment names the
        // next container, so ":f:name" resolves to the form "f" and then to the input "name".
        MUIComponent input = root.findComponent(":f:name");
        assertSame(FacesUtils.findComponentById(root, "name"), input);
        // The client id is "name" alone, without the "f:" prefix of the form.
        assertEquals("name", input.getClientId(new com.gallarel.form.faces.context.FacesContextImpl2()));
    }

    @Test
    public void serialisedCopyKeepsTheTreeButNotTheAttributeValues() throws Exception {
        UIViewRoot root = tree();
        root.getChildren().get(0).getAttributes().put("custom", "x");
        FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(fbos);
        out.writeObject(root);
        out.flush();
        UIViewRoot copy = (UIViewRoot) DeepCopy.getFromCopy(fbos);
        MUIComponent form = copy.getChildren().get(0);
        assertSame(copy, form.getParent());
        assertSame(form, form.getChildren().get(0).getParent());
        assertNull(((MUIComponentBase) form).getAttributesValue());
    }
}
