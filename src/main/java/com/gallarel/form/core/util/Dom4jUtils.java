/*
 * XML helpers built on dom4j. One writes a document as indented UTF-8, and the other parses a
 * stream with external entities switched off where the parser supports it.
 */
package com.gallarel.form.core.util;

import com.gallarel.form.core.exception.CofnigFileParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class Dom4jUtils {

	public static void storeDocumentWithUtf8PrettyPrint(Document document,OutputStream output) throws IOException{
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		
		XMLWriter writer = new XMLWriter(output,format);
		writer.write(document);
		writer.close();
	}

	public static Document getDocument(InputStream input) {
	    SAXReader reader = new SAXReader();   
	    try {
	    	// If the parser rejects either feature, the SAXException is swallowed and parsing
	    	// still goes ahead.
	    	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    } catch (SAXException e) {
	    	// parser does not support these features
	    }
	    Document document = null;
	    try{
	    	document = reader.read(input);  
	    }catch(DocumentException e){
	    	String xml = null;
			try {
				// The parser has already consumed part of the stream, so this text may hold only
				// the unread rest, or be null if reading fails.
				xml = IOUtils.toString(input);
			} catch (IOException e1) {}
	    	System.out.println(xml);

	    	// The parse error is wrapped with the text that was read and the original
	    	// DocumentException as its cause.
	    	throw new CofnigFileParseException("\ufffd\ufffd\ufffd\ufffdXML\ufffd\ufffd?\ufffd\ufffd\ufffd\u0732\ufffd\ufffd\u01fa\u03f7\ufffd\ufffd\ufffdXML\ufffd\ufffd\u02bd\ufffd\ufffd" + xml,e);
	    }
	    return document;
	}   
}
