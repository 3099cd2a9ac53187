package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.pageflow.model.PageFlow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface PageFlowXmlBuilder {

	/**
	 * 
	 * @param fileInputStream
	 * @return
	 */
	PageFlow build(InputStream fileInputStream);

	/**
     * @param pageFlow
     * @param stream
     * @throws IOException 
     */
    void store(PageFlow pageFlow, OutputStream stream) throws IOException;

}
