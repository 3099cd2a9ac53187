package com.gallarel.form.core.pageflow;

import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.exception.CofnigFileParseException;
import com.gallarel.form.core.pageflow.model.PageFlow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The page flows built from a list of flow files: each line of the list is the class-path name of
 * one flow XML file. The flows are built on first use and kept by their ids.
 */
public class PageFlowContainerSimpleConfigImpl extends AbstractPageFlowContainer {
	
	private Log logger = LogFactory.getLog(getClass());

	private InputStream configInput;

	private PageFlowXmlBuilder pageFlowXmlBuilder;

	private Map<String, PageFlow> pageFlows;

	/**
	 * config file use the default class loader
	 * 
	 */
	public PageFlowContainerSimpleConfigImpl() {
		this(PageFlowContainerSimpleConfigImpl.class.getClassLoader().getResourceAsStream(""));
		if (logger.isDebugEnabled()) {
			logger.debug("");
		}
	}

	/**
	 * 
	 * @param configInput
	 */
	public PageFlowContainerSimpleConfigImpl(InputStream configInput) {
		this.configInput = configInput;
		this.pageFlowXmlBuilder = HelperBeansRegistry.getPageFlowXmlBuilder();
	}


	/**
	 * The built flow of that id, or null when the list names none.
	 */
	public synchronized PageFlow get(String pageFlowId, boolean dev) {
		if (pageFlows == null) {
			pageFlows = new HashMap<String, PageFlow>();
			for (PageFlow pageFlow : buildPageFlows()) {
				pageFlows.put(pageFlow.getId(), pageFlow);
			}
		}
		return pageFlows.get(pageFlowId);
	}

	/**
	 * @return
	 */
	protected List<PageFlow> buildPageFlows() {
		List<PageFlow> result = new ArrayList<PageFlow>();
		// parse the pageflow config file to a list of pageflow file
		List<String> flows = parseFlowsConfig(configInput);
		if (logger.isDebugEnabled()) {
			logger.debug(""
			        + Arrays.toString(flows.toArray()));
		}
		for (String string : flows) {
			PageFlow pageFlow = pageFlowXmlBuilder.build(getClass().getClassLoader().getResourceAsStream(string));
			result.add(pageFlow);
		}
		return result;
	}

	/**
	 * parse a config file line by line to build a pageflow list. each line is a pageflow xml file fullname of classpath.
	 * 
	 * @param input
	 * @return
	 */
	protected List<String> parseFlowsConfig(InputStream input) {
		List<String> result = new ArrayList<String>();
		try {
			result = IOUtils.readLines(input);
		} catch (IOException e) {
			throw new CofnigFileParseException("", e);
		}
		return result;
	}

}
