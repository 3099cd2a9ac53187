/*
 * Abstract subclass of MenuRenderer2 that adds no members of its own.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.MenuRenderer2;

public abstract class AbstractComboRenderer extends MenuRenderer2 {
}
