/*
 * Label renderer that keeps LabelRenderer2's behaviour unchanged.
 */
package com.gallarel.form.render.abstracts;

import com.gallarel.form.faces.renderkit.html_basic.LabelRenderer2;

public class AbstractOutputLabelRenderer extends LabelRenderer2 {
}
