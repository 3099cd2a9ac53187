/*
 * Reloads one entity's stored model on request: unless the posted url is this server's own URL, it
 * reads the model from the form store and registers it with Hibernate or else MyBatis, then with
 * the XSD types, and finally reinstantiates the DAS service. All opened streams are closed before
 * that last step.
 */
package com.gallarel.servlet;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.persistent.MyBatisHelper;
import com.gallarel.form.util.DataObjectHelper;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * 接收通知，重新加载实体模型（Hibernate、MyBatis、XSD）
 */
public final class BPMRefreshEntityServlet implements Servlet {

	/**
	 * Set by init, cleared by destroy, and only read by getServletConfig.
	 */
	private ServletConfig servletConfig = null;

	private Log logger = LogFactory.getLog(getClass());

	public BPMRefreshEntityServlet() {
		super();
	}

	public void destroy() {
		servletConfig = null;
	}

	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	public String getServletInfo() {
		return getClass().getName();
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
	}

	public void service(ServletRequest req, ServletResponse response) throws IOException, ServletException {
		// 当前服务器的URL
		String currentUrl = ((HttpServletRequest) req).getRequestURL().toString();
		String entityName = req.getParameter("entity");
		String postUrl = req.getParameter("url");
		// 排除自身的URL
		if (currentUrl.equals(postUrl)) {
			return;
		}
		Configuration cfg = new Configuration();
		FormStore formStore = (FormStore) SpringAdapter.getBean("matrixFormStore");
		//hibernate实体
		InputStream is = null;
		//MyBatis实体
		InputStream isMyBatis = null;
		//XSD实体
		InputStream isXsd = null;

		try {
			is = formStore.getEntityModel(entityName, null, FormConstants.HIBERNATE_TYPE);
			// Hibernate wins: MyBatis is tried only when no Hibernate model exists, and a failed
			// add is printed without stopping the XSD step.
			if (is != null) {
				try {
					DASAgent.getFormDASService().addConfigureFile(is);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				isMyBatis = formStore.getEntityModel(entityName, null, FormConstants.MYBATIS_TYPE);
				if(isMyBatis != null){
				//首先清除 sqlmap 和 namespace 等操作配置信息
					int index = entityName.lastIndexOf(".");
					String namespace = entityName.substring(index+1);
					MyBatisHelper.clearEntity(namespace,entityName);
					try{
						MyBatisHelper.loadMapping(entityName, isMyBatis);
					}catch (Exception ex) {
						ex.printStackTrace();
						System.out.println("load mybatis error of entity#"+entityName);
					}
				}
			}
			// Loaded whichever branch above ran; a failure here is logged and swallowed.
			isXsd = formStore.getEntityModel(entityName, null, FormConstants.XSD_TYPE);
			if(isXsd != null){
				//如果存在XSD文本，则重新加载
				try{
					DataObjectHelper.defineType(isXsd);
				}catch(Exception  e){
					System.out.println("load xsd entity error of entity#"+entityName);
					logger.error("load xsd entity error of entity#"+entityName, e);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		} finally {
			// Close errors are ignored so one failing stream cannot leave the others open.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (isMyBatis != null) {
				try {
					isMyBatis.close();
				} catch (Exception e) {
				}
			}
			if (isXsd != null) {
				try {
					isXsd.close();
				} catch (Exception e) {
				}
			}
		}
		// Runs after every pass that did not throw, even when no model of any type was found; its
		// failure is only printed.
		try {
			DASAgent.getFormDASService().instantiate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
