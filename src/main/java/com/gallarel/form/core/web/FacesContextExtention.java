package com.gallarel.form.core.web;

/**
 * {@code javax.matrix.faces.context.MFacesContext} 的扩展类
 */
public class FacesContextExtention {
}
