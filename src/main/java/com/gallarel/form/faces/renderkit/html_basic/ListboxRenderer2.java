package com.gallarel.form.faces.renderkit.html_basic;

/**
 * A list box: a select element that shows several rows.
 */
public class ListboxRenderer2 extends MenuRenderer2 {
}
