/*
 * Image renderer that inherits all of its behaviour from ImageRenderer2 unchanged.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.ImageRenderer2;

public class AbstractImageRenderer extends ImageRenderer2 {
}
