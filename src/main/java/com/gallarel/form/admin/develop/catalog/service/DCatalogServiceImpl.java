/*
 * Builds the catalog content that a module shows in the form designer: logic service nodes,
 * business object nodes, form nodes and fixed folder nodes, and it also creates new form files.
 * Module data comes from a CompositeInfo, which is either passed in or found through MBIRoot by
 * class path, and from files under the module's folder, such as its java and form subfolders. Each
 * catalog entry is a CatalogInfo, and its type code (14 form, 15 logic, 16 business object) and
 * comType string tell entries apart. File paths derived from ids are checked with isInsideFolder
 * before they are used.
 */
package com.gallarel.form.admin.develop.catalog.service;

import com.gallarel.designer.dsc.er.models.ModelReader;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.logic.model.LogicInfo;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;
import com.alnerex.designer.sca.assemble.model.Component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.XMLWriter;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DCatalogServiceImpl implements DCatalogService {

	@Override
	public LogicInfo getLogicInfoByCompId(String mid, String moduleClsPath, int comType) {
		// This object is returned even when nothing matches: a comType other than 1 or 2, or a
		// java file that is missing or lies outside the folder, yields a LogicInfo with no fields
		// set.
		LogicInfo logicInfo = new LogicInfo();
		MBIRoot root = MBIRoot.getInstance();
		CompositeInfo compInfo = root.findCompositeInfoByPath(moduleClsPath);
		// With comType 1, the named component is read from the module's composite, and its
		// implementation source value becomes the class location.
		if(1 == comType){
			Component component = compInfo.getComposite().getComponent(mid);		
			logicInfo.setMid(component.getName());
			logicInfo.setName(component.getDisplayName());
			logicInfo.setType(1);	
			logicInfo.setDesc(component.getDesc());
			logicInfo.setLocation(component.getImplementation().getSourceValue());
			
		}else if(2 == comType){
			//java类型队则
			String modulePath = compInfo.getFullFilePath();
			// With comType 2, a source file <module folder>/java/<mid>.java is expected; for
			// module folder /m and mid Foo that is /m/java/Foo.java.
			String javaClassFolder = modulePath + "/java";
			
			//检查文件是否存在
			String javaFilePath = javaClassFolder + "/" + mid + ".java";
			File javaFile = new File(javaFilePath);			
			// The containment check stops a mid that holds path parts such as ../ from matching a
			// .java file outside the java folder; exists() alone would accept such a file.
			if(javaFile.exists() && isInsideFolder(new File(javaClassFolder), javaFile)){
				// The location is a full class name built from the mid, the module class path and
				// the common package prefix, not the file path.
				String javaFullClsPath = DCommonUtil.getJavaLogicFullClsPath(mid, moduleClsPath, DCommonUtil.getJavaLogicPkgPrefix());
				logicInfo.setMid(mid);
				logicInfo.setName(mid);
				logicInfo.setType(2);
				logicInfo.setLocation(javaFullClsPath);			
			}
		}
		
		return logicInfo;
	}
	
	@Override
	public List<CatalogInfo> getLogicNodes(CompositeInfo compInfo){
		// Spring components come first in the result and Java class services follow; the list
		// returned is the one built by getSpringLogic.
		List<CatalogInfo> spList = getSpringLogic(compInfo);
		List<CatalogInfo> javaList = getJavaClassLogic(compInfo);
		if(javaList!=null && javaList.size()>0){
			spList.addAll(javaList);
		}		
		return spList;
		
	}
	
	
	/**
	 * 根据模块获取Spring逻辑服务
	 * 
	 * @param compInfo
	 * @return
	 */
	private List<CatalogInfo> getSpringLogic(CompositeInfo compInfo) {
		List<CatalogInfo> spList = new ArrayList<CatalogInfo>();		
		List<Component> components = compInfo.getComposite().getComponents();
		// A composite without components gives an empty list rather than null, so getLogicNodes
		// can append to it.
		if(components==null || components.size()<=0){
			return spList;
		}		
		CatalogInfo catalogInfo = null;
		Component comp = null;
		int cSize = components.size();		
		// Every Spring entry gets comType "1", the same code getLogicInfoByCompId uses for
		// components, and type 15; subItems carries the implementation source value.
		String comType = Integer.toString(1);
		for (int i = 0; i < cSize; i++) {
			comp = components.get(i);
			catalogInfo = new CatalogInfo();
			catalogInfo.setName(comp.getDisplayName());
			catalogInfo.setMid(comp.getName());
			catalogInfo.setComType(comType);			
			catalogInfo.setSubItems(comp.getImplementation().getSourceValue());
			catalogInfo.setType(15);			
			spList.add(catalogInfo);
		}
		return spList;
	}

	/**
	 * 根据模块获取Java逻辑服务类
	 * 
	 * @param compInfo
	 * @return
	 */
	private List<CatalogInfo> getJavaClassLogic(CompositeInfo compInfo) {
		List<CatalogInfo> jcList = new ArrayList<CatalogInfo>();
		String moduleClassPath = compInfo.getClassPath();		
		String modulePath = compInfo.getFullFilePath();
		String javaClassFolder = modulePath + "/java";
		
		File jcFolder = new File(javaClassFolder);
		// A module without a java folder has no Java class services.
		if(!jcFolder.exists()){
			return jcList;
		}
		File[] formFiles = jcFolder.listFiles();	
		if(formFiles.length<=0){
			return jcList;
		}
		
		CatalogInfo catalogInfo = null;
		String mid = null;
		String javaFullClsPath = null;
		// Only files that DCommonUtil.isClassFile accepts become nodes; the mid is the name
		// returned by DCommonUtil.getJavaFileName, and subItems holds the full class name, built
		// the same way as in getLogicInfoByCompId.
		for (File curJavaLogic : formFiles) {
			if(!DCommonUtil.isClassFile(curJavaLogic.getAbsolutePath())){
				continue;
			}
			catalogInfo = new CatalogInfo();
			mid = DCommonUtil.getJavaFileName(curJavaLogic.getName());			
			catalogInfo.setMid(mid);
			catalogInfo.setName(mid);			
			// Java entries get phase 2 and comType "2", the code getLogicInfoByCompId uses for
			// this kind.
			catalogInfo.setPhase(2);
			catalogInfo.setComType(Integer.toString(2));
			javaFullClsPath = DCommonUtil.getJavaLogicFullClsPath(mid, moduleClassPath, DCommonUtil.getJavaLogicPkgPrefix());
			catalogInfo.setSubItems(javaFullClsPath);			
			catalogInfo.setType(15);			
			jcList.add(catalogInfo);
		}
		
		return jcList;
	}

	
	/**
	 * 获取ER模型所有实体名称
	 * 
	 * @param componet
	 * @param isRefesh
	 * @return
	 */
	@Override
	public List<CatalogInfo> getBObjectListByModulePath(CompositeInfo componet, boolean isRefesh) {
		Map map = new HashMap();
		String modelClsPath = componet.getClassPath();		
		String modulePath = componet.getFullFilePath();
		XsdClass bObject = null;
		List<CatalogInfo> catalogList = new ArrayList<CatalogInfo>();
		CatalogInfo catalog = null;
		// a composite with no folder (those of the built-in commonservice module) holds no business object
		if(!new File(modulePath).isDirectory()){
			return catalogList;
		}

		// 获得业务对象列表
		List<XsdClass> allBObjectList = ModelHelper.getSchemasInSubFolders(
				modulePath, isRefesh);

		// 获得实体列表
		List<XsdClass> entityXsds = ModelReader.getDSModelInSubFolders(
				modulePath, map);

		String boName = null;
		String boFullPath = null;

		// Each business object becomes a type 16 node whose mid is its name, whose text is its
		// description and whose subItems is its full entity name.
		for (Iterator iter = allBObjectList.iterator(); iter.hasNext();) {
			catalog = new CatalogInfo();
			catalog.setType(16);
			bObject = (XsdClass) iter.next();
			String xsdFullName = DCommonUtil.getEntityFullNameByXsd(bObject);
			catalog.setSubItems(xsdFullName);

			catalog.setMid(bObject.getName());
			catalog.setName(bObject.getDesc());		
			boName = bObject.getName();

			// comType "3" marks objects that DCommonUtil.isBasicObjectType accepts against the
			// entity list; any other object is looked up among the entities by full name, and gets
			// "2" when its table name starts with _mb_ and "1" otherwise.
			if (DCommonUtil.isBasicObjectType(xsdFullName,entityXsds)) {
				catalog.setComType(Integer.toString(3));
			} else {
				bObject = getEntityXsdByFullName(entityXsds, xsdFullName);
				if (bObject.getTableName().startsWith("_mb_")) {
					catalog.setComType(Integer.toString(2));
				} else {
					catalog.setComType(Integer.toString(1));
				}
			}
			
			catalogList.add(catalog);
		}

		return catalogList;
	}

	/**
	 * 根据实体的完全路径获取实体节点
	 * 
	 * @param entityXsds
	 * @param fullName
	 * @return
	 */
	public XsdClass getEntityXsdByFullName(List<XsdClass> entityXsds,
			String fullName) {
		String eFullName = null;
		// A linear search compares each entity's full name and returns the first match; a null
		// fullName or no match returns null.
		for (XsdClass xsd : entityXsds) {
			eFullName = DCommonUtil.getEntityFullNameByXsd(xsd);
			if (fullName != null && fullName.equals(eFullName)) {
				return xsd;
			}
		}

		return null;
	}

	/**
	 * 根据模块，获得模块下的表单文档列表
	 * 
	 * @param module
	 * @return
	 * @throws Exception
	 */
	@Override
	public List<CatalogInfo> getFormListByModule(CompositeInfo module)
			throws Exception {
		List<CatalogInfo> formList = null;
		String moduleName = module.getName();
		String modulePath = module.getFilePath(); // 相对路径，不是绝对路径，例如：entity/EntityEntity2
		// The relative module path is made absolute, and forms are read from its form subfolder; a
		// missing folder gives an empty list.
		String absModulePath = DCommonUtil.getFormModuleAbsPath(modulePath);
		String formPath = absModulePath + "/form";

		File cataFile = new File(formPath);
		if (!cataFile.exists()) {
			formList = new ArrayList<CatalogInfo>();
		} else {
			File[] formFiles = cataFile.listFiles();
			formList = this.convertFormFileArray2NodeObj(formFiles, moduleName);
		}
		return formList;
	}

	/**
	 * 根据表单的文件全名获取表单模型对象
	 * 
	 * @param fileFullName
	 * @param moduleName
	 * @return
	 */
	@Override
	public FormModel getFormModelByFullName(String fileFullName, String moduleName) {
		FormModel model = null;
		// Locating and parsing the file is left entirely to DCommonUtil.convertFile2FormModel.
		model = DCommonUtil.convertFile2FormModel(fileFullName, moduleName);
		return model;
	}


	/**
	 * Reads the form template from the classpath, sets id, name and module, marks it unpublished,
	 * then writes it into the module's form folder. Errors are printed and swallowed: the result
	 * is null if the template could not be parsed or the form file could not be written.
	 */
	@Override
	public FormModel saveForm(CatalogInfo catalogNode, CompositeInfo compInfo) {
		// 新建一个表单的模型对象，然后插入到模板，最后返回
		String moduleName = compInfo.getName();
		String formId = catalogNode.getMid();
		String name = catalogNode.getName();
		String filePath = compInfo.getFilePath();
		
		// formFullName is the target file for this form id, built by DCommonUtil from the relative
		// module path; formFullDirPath is the form folder that the file must lie in.
		String formFullName = DCommonUtil.getFormFileFullName(filePath, formId);	
		String formFullDirPath = DCommonUtil.getFormModuleAbsPath(filePath);
		formFullDirPath += "/form";
		
		FormModel model = null;
		InputStream input = null;
		FileOutputStream out = null;
		XMLWriter output = null;

		try {
			String configFile = "template/form-template.xml";
			ClassLoader classLoader = Thread.currentThread()
					.getContextClassLoader();		
			// The template is loaded through the thread's context class loader, so it must be on
			// the classpath at template/form-template.xml.
			input = classLoader.getResourceAsStream(configFile);				
			FormContentHelper helper = new FormContentHelper();
			model = helper.parseDocument(input, true);
			
			//重新设置模型属性
			model.setId(formId);
			model.setName(name);
			// The module name is stored as the form's formTId, and a new form always starts
			// unpublished.
			model.setFormTId(moduleName);	
			model.setPublished(false);
			
			//将编辑后的xml文档保存到指定的xml文件
			File pathFile = new File(formFullDirPath);
			File file = new File(formFullName);
			// The containment check runs before mkdirs, so a form id that resolves outside the
			// form folder creates no directories; the IOException goes to the catch below and the
			// method returns null.
			if(!isInsideFolder(pathFile, file)){
				throw new IOException("Form file is outside the form folder: " + formFullName);
			}
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			
			// FileOutputStream creates the file or truncates an existing one, so saving an id that
			// already exists replaces that form's content.
			out = new FileOutputStream(file);
			Document document = helper.genDocument(model, true);		
			CommonUtil.xmlFormat2File(out,document);			
		}  catch (Exception e) {
			e.printStackTrace();
			model = null;
		} finally {
			// Streams are closed in finally whether or not writing succeeded; a failure to close
			// is only printed and does not change the returned model.
			try {
				if (input != null)
					input.close();
				if (out != null)
					out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return model;
	}
	
	
	@Override
	public String getVirtualNodesJson(String id, String entityPath, boolean isCommonService) {
		// Up to three folder nodes are written between the tree JSON start and end markers: form
		// (type 4), logic service (type 5) and business object (type 6), each with id as its
		// parent node id.
		StringBuffer jsonStr = new StringBuffer();

		jsonStr.append(CommonUtil.getTreeJsonStart());
		jsonStr.append("{\"items\":[");

		// For a common service only the logic node is written; the form node ends with a comma and
		// the business object node starts with one, so the separators stay correct with or without
		// them.
		if (!isCommonService) {
			// 表单节点
			jsonStr.append("{\"id\":\"");
			// For entityPath m the node ids are m_form, m_logic and m_serviceObj, and entityId
			// repeats the id.
			jsonStr.append(entityPath+"_form");
			jsonStr.append("\",\"entityId\":\"");
			jsonStr.append(entityPath+"_form");
			jsonStr.append("\",\"parenNodeId\":\"");
			jsonStr.append(id);
			jsonStr.append("\",\"entityPath\":\"");
			jsonStr.append(entityPath);
			jsonStr.append("\",\"text\":\"");
			jsonStr.append("表单");
			jsonStr.append("\",\"type\":");
			jsonStr.append(4);
			jsonStr.append(",\"isFolder\":true");
			jsonStr.append("},");
		}

		// 逻辑服务节点
		jsonStr.append("{\"id\":\"");
		jsonStr.append(entityPath + "_logic");
		jsonStr.append("\",\"entityId\":\"");
		jsonStr.append(entityPath + "_logic");
		jsonStr.append("\",\"parenNodeId\":\"");
		jsonStr.append(id);
		jsonStr.append("\",\"entityPath\":\"");
		jsonStr.append(entityPath);
		jsonStr.append("\",\"text\":\"");
		jsonStr.append("逻辑服务");
		jsonStr.append("\",\"type\":");
		jsonStr.append(5);
		jsonStr.append(",\"isFolder\":true");
		jsonStr.append("}");

		if (!isCommonService) {
			// 业务对象节点
			jsonStr.append(",{\"id\":\"");
			jsonStr.append(entityPath+"_serviceObj");
			jsonStr.append("\",\"entityId\":\"");
			jsonStr.append(entityPath + "_serviceObj");
			jsonStr.append("\",\"parenNodeId\":\"");
			jsonStr.append(id);
			jsonStr.append("\",\"entityPath\":\"");
			jsonStr.append(entityPath);
			jsonStr.append("\",\"text\":\"");
			jsonStr.append("业务对象");
			jsonStr.append("\",\"type\":");
			jsonStr.append(6);
			jsonStr.append(",\"isFolder\":true");
			jsonStr.append("}");
		}

		jsonStr.append("]}");
		jsonStr.append(CommonUtil.getTreeJsonEnd());
		return jsonStr.toString();
	}
	
	/**
	 * 判断文件是否位于指定文件夹之内
	 * 
	 * @param folder
	 * @param file
	 * @return
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Both paths are canonical, so . and .. parts and symbolic links are resolved before
			// they are compared.
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The path must extend past the folder, and the next character must be a separator:
			// with base /a/form, the path /a/form/x.xml passes, while /a/formX/x.xml and /a/form
			// itself fail.
			if (!path.startsWith(base) || path.length() <= base.length()) {
				return false;
			}
			char next = path.charAt(base.length());
			return next == File.separatorChar || next == '\\';
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将表单的文件转化为表单的集合对象
	 * 
	 * @param formFileArray
	 * @param moduleName
	 * @return
	 */
	private List<CatalogInfo> convertFormFileArray2NodeObj(File[] formFileArray, String moduleName) {
		List<CatalogInfo> formList = new ArrayList<CatalogInfo>();
		CatalogInfo curFormNode = null;
		File curFile = null;

		// listFiles returns null for a path that is not a directory, so a null array gives an
		// empty list.
		if (formFileArray == null || formFileArray.length <= 0) {
			return formList;
		}

		for (int i = 0; i < formFileArray.length; i++) {
			curFile = formFileArray[i];
			if (!curFile.isFile()) {
				// 过滤文件夹的类型文件，只需要读取XML的文档
				continue;
			}
			if (!DCommonUtil.isFormFile(curFile.getName())) {
				// 过滤不是表单的xml文档
				continue;
			}
			// Each file is parsed on its own, so an unreadable form is printed and skipped without
			// losing the others.
			try {
				curFormNode = this.parseFormFile2Obj(curFile, moduleName);
				if (curFormNode != null) {
					formList.add(curFormNode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return formList;
	}

	/**
	 * 解析表单的文件为集合对象
	 * 
	 * @param file
	 * @param moduleName
	 * @return
	 */
	private CatalogInfo parseFormFile2Obj(File file, String moduleName) {
		InputStream input = null;
		CatalogInfo catalogNode = null;
		try {
			catalogNode = new CatalogInfo();
			catalogNode.setParentUuid(moduleName); //表单的parentUuid是模块名称
			// Form nodes are type 14 and keep the module name as their parentUuid.
			catalogNode.setType(14);
			// 1.打开文件输入流
			input = new FileInputStream(file);
			// 2.获得文档对象
			Document document = CommonUtil.getXmlDocument(input);
			// 3.获得根节点
			Element root = document.getRootElement();
			// 4.根据根节点获取Id
			String id = root.attribute("id").getValue();
			// If the root element lacks an id or name attribute, attribute returns null; the
			// exception that follows is caught below, the node becomes null and the caller drops
			// it.
			String name = root.attribute("name").getValue();
			catalogNode.setMid(id);
			catalogNode.setName(name);

		} catch (Exception e) {
			e.printStackTrace();
			catalogNode = null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return catalogNode;
	}
	
}

//end DCatalogServiceImpl
