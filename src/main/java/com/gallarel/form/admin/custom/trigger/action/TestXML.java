/*
 * Round-trips trigger definitions through one fixed file: execute serializes the list from
 * CommonHelper.getTriggerModels into D:/triggers.xml, and parseXML reads the same file back
 * through TriggerParser. parseXML needs execute to have written the file first; otherwise opening
 * it throws FileNotFoundException.
 */
package com.gallarel.form.admin.custom.trigger.action;

import com.gallarel.form.admin.custom.helper.CommonHelper;
import com.gallarel.form.admin.custom.trigger.model.FormTrigger;
import com.gallarel.form.admin.custom.trigger.model.TriggerParser;
import com.gallarel.form.admin.custom.trigger.model.TriggersSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.dom4j.DocumentException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class TestXML {

	public String  execute() throws IOException{
		CommonHelper commonHelper = new CommonHelper();
		List<FormTrigger> triggerList = commonHelper.getTriggerModels();
		TriggersSerializer triggersSerializer = new TriggersSerializer();
		OutputStream out = new FileOutputStream("D:/triggers.xml");
		try {
			triggersSerializer.serialize(triggerList, out);
		} finally {
			out.close();
		}
		return null;
	}
	
	public String parseXML() throws IOException, DocumentException{
		InputStream fis = new FileInputStream("D:/triggers.xml");
		TriggerParser triggerParser = new TriggerParser();
		try {
			// Any value parse returns is discarded; the method only signals completion by
			// returning "parse".
			triggerParser.parse(fis);
		} finally {
			fis.close();
		}
		return "parse";
	}
}
