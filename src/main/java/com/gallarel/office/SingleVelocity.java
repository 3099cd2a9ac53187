/*
 * Standalone main that renders the Velocity template model.vm with title and name values and
 * writes the result to model.html.
 */
package com.gallarel.office;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;

public class SingleVelocity {
	/** velocity template test */

	public static void main(String[] args) throws Exception {
		VelocityEngine ve = new VelocityEngine();
		Properties p = new Properties();
		p.setProperty(Velocity.INPUT_ENCODING, "UTF-8");
		p.setProperty(Velocity.OUTPUT_ENCODING, "UTF-8");
		p.setProperty("file.resource.loader.path", "D://MatrixPlatform5.0/workspace/moffice/WebContent/WEB-INF/vm");
		// Velocity.init configures the static singleton that getTemplate reads, so the loader path
		// and encodings must be set before the template is fetched.
		Velocity.init(p);
		VelocityContext ctx = new VelocityContext();
		ctx.put("title", "公告");
		ctx.put("name", "小名");
		Template tem = Velocity.getTemplate("model.vm");
		StringWriter writer = new StringWriter();
		tem.merge(ctx, writer);
		PrintWriter filewriter = new PrintWriter(new FileOutputStream("D:\\"+"model.html"), true);
		filewriter.print(writer.toString());
		filewriter.close();			
	}

}
