/*
 * Runs at web application startup to register data-object definitions and scan the configured
 * source root. When local resources are enabled, form type "platform" first defines the org-model
 * schemas from the classpath; then, if rootSrc names an existing path, two classpath ".dasconf"
 * files go to the DAS service and a ClassPathScanner walks rootSrc with an EntityScanner
 * (non-platform only) and a MyBatisScanner. Every exception is logged and swallowed, so a failure
 * here does not stop the context from starting.
 */
package com.gallarel.form.scanner;

import com.gallarel.dasservice.DASAgent;
import com.gallarel.dasservice.DASService;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MatrixBOListener implements ServletContextListener{
    private static final Log log = LogFactory.getLog("Listener");
	public void contextInitialized(ServletContextEvent event){
		try{

			if (!MFormContext.getFormProperties().isLocalResourceEnable()) {
				//don't find bean definiton in local
				return;
			}
			String formType = MFormContext.getFormProperties().getType();
			if("platform".equalsIgnoreCase(formType)){
				// Each of the seven org-model schemas is optional: a missing resource is skipped,
				// and a found one is defined and recorded in the entity-to-datasource map with an
				// empty datasource name.
				InputStream in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/User.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.User", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/Role.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.Role", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/Department.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.Department", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/UserHasRole.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.UserHasRole", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/UserInDep.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.UserInDep", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/AdminOfDep.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.AdminOfDep", "");
					in.close();
				}
				in = DataObjectHelper.class.getClassLoader().getResourceAsStream("foundation/org/orgmodel/OrgAdminHasRole.xsd");
				if(in !=null){
					DataObjectHelper.defineType(in);
					MFormContext.getFormProperties().getEntityAndDSNameMap().put("foundation.org.orgmodel.OrgAdminHasRole", "");
					in.close();
				}
			}
	    	// The ".dasconf" lookups below use this class's loader, unlike the schema lookups
	    	// above, which use DataObjectHelper's.
	    	ClassLoader classLoader = this.getClass().getClassLoader();
	        
	    	String rootSrc = MFormContext.getFormProperties().getRootSrc();
	    	File file = null;
	    	// An empty rootSrc leaves url null and no scan happens. A rootSrc that does not exist
	    	// ends startup silently.
	    	if(rootSrc!=null&&rootSrc.trim().length()>0){
	    		file = new File(rootSrc);
	    		if(!file.exists()){
	    			return ;
		    	}
	    	}
	    	
	    	ClassPathScanner scanner = new ClassPathScanner();
	    	// File.toURI percent-encodes spaces, so a blank in the path shows up as "%20" in the
	    	// URL; the check below only logs it, and the scan still runs because scan decodes the
	    	// path back.
	    	URL url = file == null ? null : file.toURI().toURL();
	        try{
	            log.debug("the found module is:"+url);
	            if(url!=null&&url.getPath().indexOf("%20")>=0){
	            	log.error("the project path can not include blank!");
	            }
	        }catch(Exception e){
	            log.error("can not found the deployed module",e);
	            if(log.isDebugEnabled()){
	            	e.printStackTrace();
	            }
	        }
	        if(url!=null){
		        DASService dass = DASAgent.getFormDASService();
	        	// These two ".dasconf" files are read as classpath streams before the scan starts;
	        	// a missing one is skipped.
	        	String configureFile = "foundation/org/.dasconf";
	        	InputStream fis = classLoader.getResourceAsStream(configureFile);
	        	if(fis!=null){
	        		dass.addConfigureFile(fis);
	        	}
	        	configureFile = "foundation/function/.dasconf";
	        	fis = classLoader.getResourceAsStream(configureFile);
	        	if(fis!=null){
	        		dass.addConfigureFile(fis);
	        	}

	            log.debug("load entity definitions from xsd file.");
				// With form type "platform" no EntityScanner is added, so ".xsd" files under
				// rootSrc are not defined; when added, it is registered first and so sees each
				// path before MyBatisScanner.
				if(!"platform".equalsIgnoreCase(formType)){
		            scanner.addListener(new EntityScanner());
				}
	            scanner.addListener(new MyBatisScanner());
    	        scanner.scan(url);

	        }
		}catch(Exception ee){
			log.error("init matrix loader error:",ee);
			if(log.isDebugEnabled()){
				ee.printStackTrace();
			}
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		
	}
	
	
	/**
	 * Looks a resource up through the thread's context class loader and returns null when it is
	 * missing or the lookup throws.
	 */
	private InputStream load(String file){
		ClassLoader classLoader =Thread.currentThread().getContextClassLoader();		
		InputStream is = null;
		try{
			is = classLoader.getResourceAsStream(file);
		}catch(Exception e){
			e.printStackTrace();
		}
		return is;
	}

}
