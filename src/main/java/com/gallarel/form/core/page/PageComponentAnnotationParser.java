/*
 * Builds PageVariableModel entries from the PageVariable-annotated fields of one page class given
 * at construction.
 */
package com.gallarel.form.core.page;

import com.gallarel.form.core.page.annotation.PageVariable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * page component's annotation parse
 */
public class PageComponentAnnotationParser implements PageComponentParser {
	
	private Class<? extends BasePage> clazz;

	/**
	 * @param clazz
	 */
	public PageComponentAnnotationParser(Class<? extends BasePage> clazz) {
		this.clazz = clazz;
	}

	/* (non-Javadoc)
	 * @see com.gallarel.form.core.page.PageComponentParser#getPageVariables()
	 */
	@Override
	public List<PageVariableModel> getPageVariables() {
		List<PageVariableModel> results = new ArrayList<PageVariableModel>();
		// getDeclaredFields covers only this class's own fields, not inherited ones.
		for (Field f : clazz.getDeclaredFields()) {
			if (f.isAnnotationPresent(PageVariable.class)) {
				PageVariable pv = f.getAnnotation(PageVariable.class);
				// Unset annotation attributes default to empty strings, so the model gets empty
				// strings rather than null.
				results.add(new PageVariableModel(f, pv.value(), pv.type()));
			}
		}
		return results;
	}

}
