/*
 * Declares a multi-value filtering select component that uses the same
 * "matrix.faces.MultiFilteringSelect" key as renderer type and family. Its tag name starts in
 * lower case when CommonUtil.isMatrixFormType is true and in upper case otherwise.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.AbstractMultiFilteringSelect;
import com.gallarel.form.util.CommonUtil;

public class MultiFilteringSelect extends AbstractMultiFilteringSelect {

	public static final String EDITOR_TYPE = "SelectItem";

	  public MultiFilteringSelect() {
	    setRendererType("matrix.faces.MultiFilteringSelect");
	  }

	  @Override
	  public String getFamily() {
	    return "matrix.faces.MultiFilteringSelect";
	  }

	  @Override
	  public String getTagName() {
	      if (CommonUtil.isMatrixFormType()) {
	      return "multiFilteringSelect";
	      } else {
	          return "MultiFilteringSelect";
	      }
	  }

}
