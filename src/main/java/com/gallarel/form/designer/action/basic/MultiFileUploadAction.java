package com.gallarel.form.designer.action.basic;

import com.gallarel.form.designer.action.AbstractComponentAction;

/**
 * @ClassName: MultiFileUploadAction
 */
public class MultiFileUploadAction extends AbstractComponentAction {

}
