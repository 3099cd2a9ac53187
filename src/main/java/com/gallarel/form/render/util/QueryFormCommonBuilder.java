/*
 * Concrete query form builder that uses every inherited behaviour unchanged.
 */
package com.gallarel.form.render.util;

import com.gallarel.form.model.component.composite.QueryForm;

public class QueryFormCommonBuilder extends QueryFormBuilder {

	public QueryFormCommonBuilder(QueryForm queryForm) {
		super(queryForm);
		
	}

}
