/*
 * Builds the designer's project tree from the form source folder. Root attributes come from a
 * .mconf properties file. Each subfolder holding the info config file then becomes a module;
 * inside a module, each such folder becomes a composite info if it holds a *_composite.xml file,
 * or otherwise a sub-module that is walked in turn. Property values are re-decoded from ISO-8859-1
 * to UTF-8, and missing ones become empty strings. After parsing, a fixed commonservice module
 * with three composite infos and their Java-implemented components is appended to the root.
 */
package com.alnerex.designer.project.internal.core;

import com.gallarel.designer.sca.xsd.util.MyFileNameFilter;
import com.gallarel.form.api.MFormContext;
import com.alnerex.designer.project.model.BaseInfoModel;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;
import com.alnerex.designer.project.model.Module;
import com.alnerex.designer.sca.assemble.model.BaseImplementation;
import com.alnerex.designer.sca.assemble.model.Component;
import com.alnerex.designer.sca.assemble.model.Composite;
import com.alnerex.designer.sca.assemble.model.JavaImplementation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>Title: ModuleModelHelper
 * <p>Description:辅助工程模块模型
 */
public class ModuleModelHelper {

	/**
	 * Shared by all instances; parse failures are logged here rather than thrown.
	 */
	static Logger logger = Logger.getLogger(ModuleModelHelper.class);
	
	/**
	 * 得到对应的Project结构
	 * @return Project结构模型
	 */
	public MBIRoot loadProject(MBIRoot mbi) {
		String root = MFormContext.getFormProperties().getRootSrc();
		File srcFolder = new File(root);
		// The config file need not exist: getProperties logs the failure and returns empty
		// properties, so the root name and display name become empty strings.
		File configFile = new File(srcFolder, ".mconf");
		mbi.setSrcRoot(srcFolder.getPath());
		
		//加载配置文件及src下模块
		parseSrcFile(srcFolder, configFile, mbi);
		
		//添加系统模块
		Module module = new Module(mbi);
		module.setName("commonservice");
		module.setDisplayName("通用服务");
		mbi.addChild2(module);	
		
		//信息管理
		CompositeInfo model = new CompositeInfo(module,true,null);
		model.setName("DataMgr");
		model.setDisplayName("信息管理");
		Composite composite = new Composite();
		model.setComposite(composite);
		module.addChild(model);
		// Each component is wired both ways: its implementation points back to it, it points to
		// the composite, and the composite lists it.
		Component component = new Component();
		component.setName("DataService");
		component.setDisplayName("数据服务");
		BaseImplementation bi = new JavaImplementation();
		bi.setSourceValue("com.gallarel.commonservice.data.DataServiceImpl");
		bi.setComponent(component);
		component.setImplementation(bi);
		component.setComposite(model.getComposite());
		model.getComposite().getComponents().add(component);
		
	    //流程管理
		model = new CompositeInfo(module,true,null);
		model.setName("ProcessMgr");
		model.setDisplayName("流程管理");
		module.addChild(model);
		composite = new Composite();
		model.setComposite(composite);
		component = new Component();
		component.setName("ProcessDefMgr");
		component.setDisplayName("流程定义服务");
		bi = new JavaImplementation();
		bi.setSourceValue("com.gallarel.commonservice.process.processdef.ProcessDefMgrImpl");
		bi.setComponent(component);
		component.setImplementation(bi);
		component.setComposite(model.getComposite());
		model.getComposite().getComponents().add(component);
		
		component = new Component();
		component.setName("ProcessInstanceMgr");
		component.setDisplayName("流程实例服务");
		bi = new JavaImplementation();
		bi.setSourceValue("com.gallarel.commonservice.process.processinstance.ProcessInstanceMgrImpl");
		bi.setComponent(component);
		component.setImplementation(bi);
		component.setComposite(model.getComposite());
		model.getComposite().getComponents().add(component);
		
		component = new Component();
		component.setName("HumanTaskMgr");
		component.setDisplayName("人工任务服务");
		bi = new JavaImplementation();
		bi.setSourceValue("com.gallarel.commonservice.process.humantask.HumanTaskMgrImpl");
		bi.setComponent(component);
		component.setImplementation(bi);
		component.setComposite(model.getComposite());
		model.getComposite().getComponents().add(component);		
		
		//辅助管理
		model = new CompositeInfo(module,true,null);
		model.setName("ToolMgr");
		model.setDisplayName("辅助管理");
		composite = new Composite();
		model.setComposite(composite);
		module.addChild(model);
		component = new Component();
		component.setName("ToolMgr");
		component.setDisplayName("工具服务");
		bi = new JavaImplementation();
		bi.setSourceValue("com.gallarel.commonservice.tool.ToolMgrImpl");
		bi.setComponent(component);
		component.setImplementation(bi);
		component.setComposite(model.getComposite());
		model.getComposite().getComponents().add(component);
		
		return mbi;
	}
	
	/**
	 * 加载配置文件及src下模块
	 */
	public void parseSrcFile(File file, File configFile, MBIRoot mbi) {

		// A null config file skips the root attributes entirely, whereas a missing file still sets
		// them to empty strings.
		if (configFile != null) {
			readAttributies(mbi, getProperties(configFile));
		}
		MyFolderfilter myFilenameFilter = getMyFolderFolter();
		// The filter hides shareliberaries and policyset and records them on the filter object,
		// which is dropped here; because it tests the listed folder, plain files pass too and are
		// discarded later in parseModule.
		File[] childrens = file.listFiles(myFilenameFilter);
		parseModules(childrens, mbi);
	}
	
	/**
	 * 加载所有模块
	 * @param childrens
	 * @param mbi
	 */
	public void parseModules(File[] childrens, MBIRoot mbi) {
		// Each module is parsed in its own try, so an exception is logged and the remaining
		// folders are still loaded.
		for (File f : childrens) {
			try {
				parseModule(f, mbi);
			} catch (Exception e) {
				logger.error("parseModule :", e);
			}
		}
	}
	

	/**
	 * 加载一个模块文件信息
	 * @param file
	 * @param mbi
	 */
	public void parseModule(File file, MBIRoot mbi) {
		if (file == null) {
			return;
		}
		// Plain files and folders without the info config file are skipped, because listFiles on a
		// file returns null, which getEachMatrixConfig turns into null.
		File config = getEachMatrixConfig(file);
		if (config == null) {
			return;
		}
		Module module = new Module(mbi);		
		// The module joins the root before its attributes and children are read, so it stays in
		// the tree even if a later step throws.
		mbi.addChild(module);	
		readAttributies(module, getProperties(config));
		parseSubModuleAndComposites(file, module);		
	}
	
	/**
	 * 加载模块下子模块及compositeinfo_composite信息
	 * @param file
	 * @param module
	 */
	public void parseSubModuleAndComposites(File file,Module module) {
		// Existing children are cleared first, so parsing a module again rebuilds its children
		// instead of adding duplicates.
		module.removeChilds();
		File[] subInfo = file.listFiles(new My2Folderfilter());
		for (File f : subInfo) {
			try {
				loadSubModuleAndCompositeInfo(f, module);
			} catch (Exception e) {
				logger.error("parseCompositeInfo :", e);
			}
		}	
	}
	
	/**
	 * 加载一个子模块文件信息
	 * @param file
	 * @param module
	 */
	public void loadSubModuleAndCompositeInfo(File file,Module module) {
		File config = getEachMatrixConfig(file);
		if (config == null) {
			return;
		}
		boolean isModule = true;
		// A folder holding a *_composite.xml file becomes a composite info; any other configured
		// folder becomes a sub-module and is walked recursively, so the tree depth follows the
		// folder nesting.
		File infoFile = getCompositeInfoFile(file);
		if (infoFile != null) {
			isModule = false;
		}
		BaseInfoModel model = loadModelInfo(module,isModule,getProperties(config));
		module.addChild(model);	
		model.setParent(module);
		if(isModule)//为模块，继续加载此模块信息
			parseSubModuleAndComposites(file,(Module)model);
	}
	
	private BaseInfoModel loadModelInfo(BaseInfoModel parentModel,boolean isModule, Properties pro){
		BaseInfoModel model = null;
		try{
			if(isModule)
				model = new Module(parentModel);
			else {
				// displayTypes goes to the constructor and, when it is not blank, is also set
				// explicitly.
				String displayTypes = converCoding(pro.getProperty("displayTypes"));
				model = new CompositeInfo(parentModel,true,displayTypes);
				if(displayTypes!=null&&displayTypes.trim().length()>0){
					((CompositeInfo)model).setDisplayTypes(displayTypes);
				}
			}
			model.setName(converCoding(pro.getProperty("id")));
		}catch(Exception e){
			model.setName("model");
			logger.error("readAttributies(name) :",e);
		}
		try{
			model.setDesc(converCoding(pro.getProperty("desc")));
			String name = converCoding(pro.getProperty("displayName"));
			// A blank display name falls back to the id, e.g. id sales with no displayName gives
			// the display name sales.
			if(name.equals("")){
				name = model.getName();
			}
			model.setDisplayName(name);
		}catch(Exception ex){
			logger.error("readAttributies(....) :",ex);
		}	
		System.out.println(model.getDisplayName()
				+ "-------------------- parse model:"
				+ model.getName());

		return model;
	}

	
	/**
	 * 加载一个类型为compositeinfo文件信息
	 * @param file
	 * @param module
	 * @return
	 */
	public CompositeInfo parseCompositeInfo(File file,Module module) {
		File config = getEachMatrixConfig(file);
		if (config == null) {
			return null;
		}
		// Returns null both when the config file is missing and when there is no *_composite.xml
		// file.
		File infoFile = getCompositeInfoFile(file);
		if (infoFile != null) {
			CompositeInfo info = new CompositeInfo(module,true,null);
			module.addChild(info);	
			readAttributies(info, getProperties(config));
			return info;
		}
		
		return null;
	}
	
	
	private String filterXMLSubfix(String fileName){
		// Cuts at the last .xml, e.g. a_composite.xml gives a_composite; a name that starts with
		// .xml is left as it is, because index 0 fails the check.
		int index = fileName.lastIndexOf(".xml");
		if (index > 0) {
			fileName = fileName.substring(0, index);
		}
		return fileName;
	}
	
	private File getCompositeInfoFile(File file){
		File[] files = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("_composite.xml");
			}
		});
		if (files.length < 1) {
			return null;
		}
		// listFiles guarantees no order, so with several matching files the one returned is not
		// fixed.
		return files[0];
	}
	
	
	private File getEachMatrixConfig(File file){
		File[] files = file.listFiles(new MyFileNameFilter(MBIRoot.info_config_file_name));
		// listFiles returns null when the path is not a directory, so plain files give null here,
		// as do folders without the config file.
		if(files== null||files.length<1){
			return null;
		}
		return files[0];
	}
	
	
	private void readAttributies(BaseInfoModel model, Properties pro) {

		try {
			model.setName(converCoding(pro.getProperty("id")));
		} catch (Exception e) {
			model.setName("model");
			logger.error("readAttributies(name) :",e);
		}
		try {
			model.setDesc(converCoding(pro.getProperty("desc")));
			String name = converCoding(pro.getProperty("displayName"));
			if (name.equals("")) {
				name = model.getName();
			}
			model.setDisplayName(name);
			// Display types are set only on composite infos and only when not blank, so a blank
			// value keeps whatever the model already holds.
			if(model instanceof CompositeInfo){
				String displayTypes = converCoding(pro.getProperty("displayTypes"));
				if(displayTypes!=null&&displayTypes.trim().length()>0){
					((CompositeInfo)model).setDisplayTypes(displayTypes);
				}
			}
		} catch (Exception ex) {
			logger.error("readAttributies(....) :",ex);
		}
	}
	
	private Properties getProperties(File file) {
		FileInputStream in = null;
		// A missing or unreadable file yields empty properties after logging, so callers always
		// get a usable object; the stream is closed in finally.
		Properties pro = new Properties();
		if (file != null) {
			try {
				in = new FileInputStream(file);
				pro.load(in);
			} catch (Exception e) {
				logger.error("getProperties(....) :",e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
						// ignore
					}
				}
			}
		}
		return pro;
	}
	
	private  String converCoding(String source){
		// Null maps to an empty string, which the display-name fallback relies on.
		if(source == null)
			return "";
		else 
			return converCoding(source,"UTF-8");
	}
	private  String converCoding(String source, String coding) {
		try {
			// Properties.load reads bytes as ISO-8859-1, so turning the chars back into those
			// bytes and decoding them as UTF-8 recovers UTF-8 text: e.g. é stored as two bytes
			// loads as two chars and comes back as é. On any failure the input is returned
			// unchanged.
			return new String(source.getBytes("ISO8859-1"), coding);
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}
		return source;
	}
	
	class My2Folderfilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			// dir is the folder being listed, not the entry, so every entry of a directory is
			// accepted, files included.
			if (dir.isDirectory()) {
				
				return true;
			}
			return false;
		}

	}



	public class MyFolderfilter implements FilenameFilter {
		File shareFile;
		File policySetFile;

		public File getShareFile() {
			return shareFile;
		}

		public File getPolicySetFile() {
			return policySetFile;
		}

		@Override
		public boolean accept(File dir, String name) {
			// As in My2Folderfilter, the check is on the listed folder; the two reserved names are
			// remembered in shareFile and policySetFile and excluded from the result.
			if (dir.isDirectory()) {
				if ("shareliberaries".equals(name)) {
					shareFile = new File(dir,name);
					return false;
				}else if ("policyset".equals(name)) {
					policySetFile = new File(dir,name);
					return false;
				}
			
				return true;
			}
			return dir.isDirectory();
		}

	}

	/**
	 * Each call gives a fresh filter, so folders recorded by one listing do not carry over to the
	 * next.
	 */
	public MyFolderfilter getMyFolderFolter(){
		return new MyFolderfilter();
	}


}
