package com.gallarel.form.core.page;

import java.util.List;

/**
 * page component's inside parser. 
 *
 * @see {@link BasePage}
 * @see {@link PageVariable}
 * @see {@link PageVariableModel}
 */
public interface PageComponentParser {

	List<PageVariableModel> getPageVariables();
	
}
