/* Stand-in for the workflow engine's process definitions: the XML text escaping of the template
   objects, which is the form runtime's own XMLEncoder (joined by inheriting its static encode/decode). */
package com.gallarel.template.object.util;

public class XMLEncoder extends com.gallarel.form.render.util.XMLEncoder {
}
