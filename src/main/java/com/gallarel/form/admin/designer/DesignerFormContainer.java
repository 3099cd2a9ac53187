/*
 * Returns the form model for a page name. It takes the model from the shared FormContainer when
 * that container already holds it. Otherwise it parses form/<name>.xml from the classpath and
 * stores the result in the container for later calls.
 */
package com.gallarel.form.admin.designer;

import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;

import java.io.InputStream;

/**
 * 表单设计器用到的表单容器
 */
public class DesignerFormContainer {
	public FormModel getFormModel(String pageName) {
		if (pageName == null)
			return null;
		FormModel model = null;
			
		boolean b = FormContainer.getInstance().isExistForm(pageName);
		
		if (b) {
			model = FormContainer.getInstance().getFormModel(pageName);	
		} else {					
			try {				
				// 取form的顺序:
				// 1 先从formcontainer取否存在。有-〉直接返回该form
				// 2 如1没有,从classpath下的form目录读取并解析,再放入formcontainer。
				if (model == null) {
					String fileName = "form/" + pageName + ".xml";
					InputStream in = this.getClass().getClassLoader()
								.getResourceAsStream(fileName);
					FormContentHelper helper = new FormContentHelper();
					model = helper.parseDocument(in, false);							
					if (model != null) {
						model.setId(pageName);
						model.setFormTId(pageName);
						FormContainer.getInstance().addForm(model);
					}
				}
			} catch (Exception e) {
				// Failures are only printed, not rethrown. If parsing fails, the method returns
				// null and nothing is cached, so a later call tries the file again.
				e.printStackTrace();
			}
		}		
		return model;
	}
}
