/*
 * Static helpers for the form designer that build form file names and paths under the project
 * source root, turn XSD namespaces into dotted class paths, and convert entity schemas into
 * EntityProperty lists for form editing. Path helpers take the source root from the MBIRoot
 * singleton and the package prefix from MFormContext's form properties. The schema conversion
 * resolves a module's file path through CompositeInfo, loads schema classes and data-model classes
 * from its subfolders, and matches each by the full entity name from getEntityFullNameByXsd.
 * Data-model properties are listed first, then schema-only properties are appended;
 * convertBasicXsdProp holds the shared property mapping. Form XML files are parsed into FormModel
 * objects.
 */
package com.gallarel.form.admin.develop.utils;

import com.gallarel.designer.dsc.er.models.ModelReader;
import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member except getXsdFullName is static and keeps no state between calls.
 */
public class DCommonUtil {
	public String getXsdFullName() {
		return "";
	}

	/**
	 * @Title getFormFileRoot
	 * @Description 获取表单文件存储路径根目录
	 * @return 计算磁盘路径
	 */
	public static String getFormFileRoot() {
	    MBIRoot root = MBIRoot.getInstance();
	    // No null check here; getFormFileFullName and getFormModuleAbsPath throw when this root is
	    // null.
	    return root.getSrcRoot();
	}

	/**
	 * @Title getFormFileNameByDid
	 * @Description 根据表单DPath获取表单文件名称
	 * @return 表单文件名称
	 */
	public static String getFormFileNameByDid(String formId) {
		// Form id "order" gives "order_f.xml"; a null id gives an empty string.
		return (formId == null) ? "" : new StringBuilder(formId).append("_f.xml").toString();
	}

	/**
	 * 
	 * @Title: getEntityFullNameByXsd
	 * @Description:根据XSD对象获取实体全路径名
	 * @param bObject
	 * @return
	 */
	public static String getEntityFullNameByXsd(XsdClass bObject) {
		String boFullPath = null;
		String xsdFullName = bObject.getFullName();
		if (xsdFullName != null && xsdFullName.startsWith(".")) {
			boFullPath = bObject.getTargetNamespace();
			// The first "/" sits just after the scheme's colon; skipping it and the next character
			// drops "//", leaving "acme.com/sales" before slashes turn into dots.
			int preIndex = boFullPath.indexOf("/");
			boFullPath = boFullPath.substring(preIndex + 2);
			boFullPath = boFullPath.replaceAll("/", ".");
			boFullPath = new StringBuilder(boFullPath).append(xsdFullName).toString();
		} else {
			boFullPath = xsdFullName;
		}
		return boFullPath;
	}

	/**
	 * @Title getFormAuthFileNameByDid
	 * @Description 根据表单DPath获取表单权限文件名称
	 * @return 权限文件名称
	 */
	public static String getFormAuthFileNameByDid(String formId) {
		// Form id "order" gives "order_au.xml"; a null id gives an empty string.
		return (formId == null) ? "" : new StringBuilder(formId).append("_au.xml").toString();
	}

	/**
	 * 
	 * @Title: getRootPathByEName
	 * @Description: 获取表单文件路径根目录
	 * @param rootPath
	 * @param entityName
	 * @return
	 */
	public static String getRootPathByEName(String rootPath, String entityName) {
		String boFullPath = entityName;
		int lastIndex = 0;
		// entityName must not be null, since startsWith is called on it directly.
		if (boFullPath.startsWith("foundation")) {
			String pkgPrefix = getJavaLogicPkgPrefix();
			// Looks for the dotted package prefix as a path, so "com.acme" is found as "com/acme"
			// or "com\acme", whichever separator rootPath uses.
			lastIndex = (pkgPrefix == null) ? -1 : rootPath.replace('\\', '/').lastIndexOf(pkgPrefix.replace('.', '/'));
			// Only names starting with "foundation" are trimmed; without a prefix, or with one that
			// does not occur in rootPath, rootPath is returned as it is.
			if (lastIndex >= 0) {
				// Keeps everything before the prefix: "/ws/src/com/acme/sales" with prefix
				// "com.acme" becomes "/ws/src/".
				rootPath = rootPath.substring(0, lastIndex);
			}
			return rootPath;
		}
		return rootPath;
	}
	
	/**
	 * 
	 * @Title: namespace2ClsPath
	 * @Description: namespace转换成className格式
	 * @param namespace
	 * @return
	 */
	public static String namespace2ClsPath(String namespace) {
		if(namespace != null && namespace.contains(":")) {
			int charIndex = namespace.indexOf(":");
			namespace = namespace.substring(charIndex + 3);
			namespace = namespace.replaceAll("/", ".");
			return namespace;
		}
		return namespace;
	}

	/**
	 * 
	 * @Title: getJavaLogicFullClsPath
	 * @Description:获取 Java类全路径
	 * @param javaFileName
	 * @param modulePath
	 * @param pkgPrefix
	 * @return
	 */
	public static String getJavaLogicFullClsPath(String javaFileName, String modulePath, String pkgPrefix) {
		String fullClsPath = null;
		// A null modulePath becomes "null"; "OrderLogic", "sales" and "com.acme"
		// give "com.acme.sales.java.OrderLogic".
		fullClsPath = modulePath + ".java." + javaFileName;
		// With a null prefix the example above stays "sales.java.OrderLogic".
		if (pkgPrefix != null) {
			fullClsPath = new StringBuilder(pkgPrefix).append(".").append(fullClsPath).toString();
		}
		return fullClsPath;
	}

	/**
	 * 
	 * @Title: getJavaLogicPkgPrefix
	 * @Description:获取Java包路径前缀
	 * @return
	 */
	public static String getJavaLogicPkgPrefix() {
		// Shared source of the package prefix used by getRootPathByEName.
		return MFormContext.getFormProperties().getSrcPrefix();
	}

	/**
	 * 
	 * @Title: getJavaFileName
	 * @Description:获取java类文件名称
	 * @param name
	 * @return
	 */
	public static String getJavaFileName(String name) {
		// Cuts at the last dot, so "OrderLogic.java" gives "OrderLogic" and "Order.java.bak" gives
		// "Order.java"; names without ".java" pass through.
		if (name != null && name.contains(".java")) {
			int pointIndex = name.lastIndexOf(".");
			name = name.substring(0, pointIndex);
		}
		return name;
	}

	/**
	 * 
	 * @Title: isClassFile
	 * @Description:判断文件是否是java文件
	 * @param filePath
	 * @return
	 */
	public static boolean isClassFile(String filePath) {
		InputStreamReader read = null;
		try {
			String encoding = "utf-8";
			File file = new File(filePath);
			// Rejects other extensions before touching the disk.
			if (!filePath.endsWith(".java")) {
				return false;
			}
			// A missing path or a directory falls through to false.
			if (file.isFile() && file.exists()) {
				// Reads with the platform default charset; the finally block closes the reader on
				// every exit, including the early return.
				read = new InputStreamReader(new FileInputStream(file));
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// The first line holding " class " after its first column and "public "
					// anywhere decides: "public class Order {" returns true, while a line starting
					// with "class" does not match.
					if (lineTxt != null && lineTxt.indexOf(" class ") > 0 && lineTxt.indexOf("public ") >= 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// Any read error is printed and the method answers false.
			e.printStackTrace();
		} finally {
			if (read != null) {
				try {
					read.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * @Title getFormFileFullName
	 * @Description 获取表单文件全路径名称
	 * @return 表单文件名称
	 */
	public static String getFormFileFullName(String moduleRePath, String formId) {
		String fileFullPath = null;
		String formFileRoot = getFormFileRoot();
		if (formFileRoot == null) {
			throw new RuntimeException("config your form root!");
		}
		// Avoids a doubled separator; root "/src", module "sales" and form "order" give
		// "/src/sales/form/order_f.xml".
		if (formFileRoot.endsWith("\\")) {
			formFileRoot = new StringBuilder(formFileRoot).append(moduleRePath).toString();
		} else {
			formFileRoot = new StringBuilder(formFileRoot).append("/").append(moduleRePath).toString();
		}
		// "/form/" is appended whatever separator the root uses, so root "C:\src\" gives
		// "C:\src\sales/form/order_f.xml"; a null formId is appended as "null".
		fileFullPath = new StringBuilder(formFileRoot).append("/form/").append(formId).append("_f.xml").toString();
		return fileFullPath;
	}

	/**
	 * 
	 * @Title: getFormModuleAbsPath
	 * @Description:获取表单模块绝对路径
	 * @param moduleRePath
	 * @return
	 */
	public static String getFormModuleAbsPath(String moduleRePath) {
		String formFileRoot = getFormFileRoot();
		if (formFileRoot == null) {
			throw new RuntimeException("config your form root!");
		}
		// Same joining rule as getFormFileFullName: root "/src" and module "sales" give
		// "/src/sales".
		if (formFileRoot.endsWith("\\")) {
			formFileRoot = new StringBuilder(formFileRoot).append(moduleRePath).toString();
		} else {
			formFileRoot = new StringBuilder(formFileRoot).append("/").append(moduleRePath).toString();
		}
		return formFileRoot;
	}

	/**
	 * 
	 * @Title: isFormFile
	 * @Description:判断文件是否为表单
	 * @param fileName
	 * @return
	 */
	public static boolean isFormFile(String fileName) {
		boolean isFormFile = false;
		// The pattern is anchored at the end, so this is a suffix test; its dot matches any single
		// character.
		Pattern pattern = Pattern.compile("_f.xml$");
		Matcher match = pattern.matcher(fileName);
		isFormFile = match.find();
		return isFormFile;
	}

	/**
	 * 
	 * @Title: isBasicObjectType
	 * @Description:是否是基础对象
	 * @param boFullName
	 * @param entityXsds
	 * @return
	 */
	public static boolean isBasicObjectType(String boFullName, List<XsdClass> entityXsds) {
		String eFullName = null;
		// A null list or a null name means no match, so the answer is true.
		if (entityXsds != null) {
			for (XsdClass xsdClass : entityXsds) {
				eFullName = getEntityFullNameByXsd(xsdClass);
				if (boFullName != null && boFullName.equals(eFullName)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @Title: getXsdClassByName
	 * @Description:根据全路径名称获取 XSD 对象
	 * @param xsdList
	 * @param entityFullName
	 * @return
	 */
	private static XsdClass getXsdClassByName(List<XsdClass> xsdList, String entityFullName) {
		// Returns the first match in list order, or null for null arguments or no match.
		if (xsdList != null && entityFullName != null) {
			String tempFullName = null;
			for (XsdClass xsdCls : xsdList) {
				tempFullName = getEntityFullNameByXsd(xsdCls);
				if (entityFullName.equals(tempFullName)) {
					return xsdCls;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @Title: getXsdPropertyType
	 * @Description:获取基础对象属性类型
	 * @param property
	 * @return
	 */
	public static int getXsdPropertyType(Property property) {
		String prefix = property.getType().getPrefix();
		// Blank prefixes and any prefix other than "xsd", null included, yield 13, which callers
		// treat as a reference to another entity.
		if (prefix != null && prefix.trim().length() == 0) {
			return 13;// 属性对应实体类型
		} else if (!"xsd".equals(prefix)) {
			return 13; // 属性对应实体类型
		}
		// Drops the first four characters, the "xsd" prefix and its separator, so "xsd:string" is
		// looked up as "string".
		String xsdType = property.getType().getName().substring(4);
		return DataType.getXsdIntTypeValue(xsdType);
	}

	/**
	 * 
	 * @Title: getXsdPropReEntity
	 * @Description:获取基础对象属性关联对应的实体的全路径名称
	 * @param xsdObj
	 * @param xsdProp
	 * @return
	 */
	public static String getXsdPropReEntity(XsdClass xsdObj, Property xsdProp) {
		String entity = null;
		// A blank prefix resolves through the namespace registered as "ns1", another prefix
		// through its own entry; an "xsd" prefix leaves the result null.
		String prefix = xsdProp.getType().getPrefix();
		if (prefix != null && prefix.trim().length() == 0) {
			entity = xsdObj.getNamspaces().get("ns1");
		} else if (!"xsd".equals(prefix)) {
			entity = xsdObj.getNamspaces().get(prefix);
		}
		if (entity != null && entity.length() > 7) {
			entity = entity.substring(7);
			entity = entity.replaceAll("/", ".");
			entity = new StringBuilder(entity).append(".")
					.append(xsdProp.getType().getName().substring(prefix.length() + 1)).toString();
		}
		return entity;
	}

	/**
	 * 
	 * @Title: getLogicXsdObjEntity
	 * @Description:获取实体逻辑路径
	 * @param targetNameSpace
	 * @param fullName
	 * @return
	 */
	public static String getLogicXsdObjEntity(String targetNameSpace, String fullName) {
		targetNameSpace = targetNameSpace.substring(7);
		targetNameSpace = targetNameSpace.replaceAll("/", ".");
		return new StringBuilder(targetNameSpace).append(fullName).toString();
	}

	/**
	 * Returns the basic properties whose names appear in no entity property: basic {id, name,
	 * memo} against entity {id, name} gives [memo].
	 */
	public static List<Property> getExtentedXsdPropList(List<Property> basicXsdList, List<Property> entityXsdList) {
		List<Property> extentedPropList = new ArrayList<Property>();
		// Only runs when the entity list exists and the basic list is strictly larger, so
		// equal-sized lists give an empty result even if names differ; basicXsdList must be
		// non-null here.
		if (entityXsdList != null && basicXsdList.size() > entityXsdList.size()) {
			for (Property basicProp : basicXsdList) {
				boolean isContain = false;
				for (Property entityProp : entityXsdList) {
					if (basicProp.getName().equals(entityProp.getName())) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					extentedPropList.add(basicProp);
				}
			}
		} else {
			return extentedPropList;
		}
		return extentedPropList;
	}

	/**
	 * 
	 * @Title: getModuleFullPathByClsPath
	 * @Description:根据模块类路径获取模块全路径名称
	 * @param moduleClsPath
	 * @return
	 */
	public static String getModuleFullPathByClsPath(String moduleClsPath) {
		String modulePath = null;
		CompositeInfo info = getCompsiteInfoByName(moduleClsPath);
		// The lookup result is dereferenced without a null check, so the module must be known to
		// MBIRoot.
		modulePath = info.getFullFilePath();
		return modulePath;
	}

	/**
	 * 
	 * @Title: getModuleClassPathByName
	 * @Description:根据模块名称获取模块类全路径名称
	 * @param moduleClsPath
	 * @return
	 */
	public static String getModuleClassPathByName(String moduleClsPath) {
		String modulePath = null;
		CompositeInfo info = getCompsiteInfoByName(moduleClsPath);
		// Same lookup as getModuleFullPathByClsPath, returning the class path instead of the file
		// path.
		modulePath = info.getClassPath();
		return modulePath;
	}

	/**
	 * 
	 * @Title: getCompsiteInfoByName
	 * @Description:根据模块类路径获取模块信息
	 * @param moduleClsPath
	 * @return
	 */
	public static CompositeInfo getCompsiteInfoByName(String moduleClsPath) {
		MBIRoot root = MBIRoot.getInstance();
		// Single lookup shared by both module path helpers.
		return root.findCompositeInfoByPath(moduleClsPath);
	}

	/**
	 * 
	 * @Title: parseXsd2EntityPropList
	 * @Description:根据实体全路径和实体类型转换成实体属性对象列表
	 * @param entityPath
	 * @param moduleClsPath
	 * @param entityType
	 * @return
	 */
	public static List<EntityProperty> parseXsd2EntityPropList(String entityPath, String moduleClsPath, int entityType) {
		List<EntityProperty> formPropList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		Map serviceMap = new HashMap();
		List<XsdClass> allXsdList = null;
		List<XsdClass> entityXsdList = null;
		XsdClass basicXsd = null;
		XsdClass entityXsd = null;
		List<Property> basicXsdProList = null;
		List<Property> entityXsdProList = null;
		// Drops the last two dotted segments to reach the module: "com.acme.sales.entity.Order"
		// gives "com.acme.sales"; fewer than two dots makes substring throw.
		int index = entityPath.lastIndexOf(".");
		String path = entityPath.substring(0, index);
		index = path.lastIndexOf(".");
		path = path.substring(0, index);
		String modulePath = DCommonUtil.getModuleFullPathByClsPath(path);
		allXsdList = ModelHelper.getSchemasInSubFolders(modulePath, false);
		basicXsd = DCommonUtil.getXsdClassByName(allXsdList, entityPath);
		// An entity with no schema yields an empty list.
		if (basicXsd == null) { return formPropList; }
		basicXsdProList = basicXsd.getProperties();
		// Entity type 3 skips loading data models; other types look the entity up among them by
		// the same full name.
		if (3 != entityType) {
			entityXsdList = ModelReader.getDSModelInSubFolders(modulePath, serviceMap);
			entityXsd = DCommonUtil.getXsdClassByName(entityXsdList, entityPath);
			if (entityXsd != null) { entityXsdProList = entityXsd.getProperties(); }
		}
		if (3 != entityType) { // 非基础实体
			if (entityXsdProList != null) {
				for (Property xsdProp : entityXsdProList) {
					entityProperty = new EntityProperty();
					// Each data-model property maps name to mid, description to name, and a type
					// code from getXsdPropertyType.
					entityProperty.setPhase(2);
					entityProperty.setMid(xsdProp.getName());
					entityProperty.setName(xsdProp.getDesc());
					int type = getXsdPropertyType(xsdProp);
					entityProperty.setType(type);
					// A reference whose target cannot be resolved is stored as type 14 instead of
					// 13.
					if (13 == type) {
						String entity = null;
						entity = DCommonUtil.getXsdPropReEntity(basicXsd, xsdProp);
						if (entity == null || entity.trim().length() == 0) {
							entityProperty.setType(14);// 处理实体关联对象缺失
						} else {
							entityProperty.setProEntityUuid(entity);
						}
					}
					entityProperty.setColName(xsdProp.getColumnName());
					// Entity type 1 also copies length, precision and the key, column and required
					// flags.
					if (1 == entityType) {// 如果是管理实体
						entityProperty.setLength(xsdProp.getLength());
						entityProperty.setPrecision(xsdProp.getPrecision());
						entityProperty.setIsKey(xsdProp.isPrimaryKey());
						entityProperty.setIsCol(xsdProp.isDbColumn());
						entityProperty.setIsRequired(xsdProp.isNotNull());
					}
					// UI type follows the type code: 7 gives 2; 2, 4 and 5 give 4; everything else
					// gives 1.
					if (7 == type) {
						entityProperty.setUiType(2);
					} else if (2 == type || 5 == type
							|| 4 == type) {
						entityProperty.setUiType(4);
					} else {
						entityProperty.setUiType(1);
					}
					formPropList.add(entityProperty);
				}
			}
			// With no matching data model the entity list is null, so the extended list is empty
			// and the result holds nothing.
			List<Property> extentedXsdList = DCommonUtil.getExtentedXsdPropList(basicXsdProList, entityXsdProList);
			for (Property extendProp : extentedXsdList) {
				EntityProperty extendEntityProp = convertBasicXsdProp(extendProp, basicXsd);
				extendEntityProp.setUiType(1);
				formPropList.add(extendEntityProp);
			}
		} else {// 如果是基础实体
			// Type 3 lists every schema property through the shared mapping.
			if (basicXsdProList != null) {
				for (Property xsdProp : basicXsdProList) {
					entityProperty = DCommonUtil.convertBasicXsdProp(xsdProp, basicXsd);
					formPropList.add(entityProperty);
				}
			}
		}
		return formPropList;
	}
	
	public static List<EntityProperty> parseXsd2EntityPropList(String entityPath, String moduleClsPath) {
		List<EntityProperty> formPropList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		Map serviceMap = new HashMap();
		List<XsdClass> allXsdList = null;
		List<XsdClass> entityXsdList = null;
		XsdClass basicXsd = null;
		XsdClass entityXsd = null;
		List<Property> basicXsdProList = null;
		List<Property> entityXsdProList = null;
		// Unlike the three-argument overload, the module comes straight from moduleClsPath rather
		// than from the entity path.
		String modulePath = DCommonUtil.getModuleFullPathByClsPath(moduleClsPath);
		allXsdList = ModelHelper.getSchemasInSubFolders(modulePath, false);
		basicXsd = DCommonUtil.getXsdClassByName(allXsdList, entityPath);
		if(basicXsd == null){
			System.out.println("未找到对应的XSD CLASS,实体全路径：" + entityPath);
			return formPropList;
		}
		basicXsdProList = basicXsd.getProperties();
		// Data models are always loaded, and whether the entity is found there, not a type code,
		// picks the branch below.
		entityXsdList = ModelReader.getDSModelInSubFolders(modulePath, serviceMap);
		entityXsd = DCommonUtil.getXsdClassByName(entityXsdList, entityPath);
		if (entityXsd != null) {
			entityXsdProList = entityXsd.getProperties();
		}
		if (entityXsd != null) { // 非基础实体
			if (entityXsdProList != null) {
				for (Property xsdProp : entityXsdProList) {
					entityProperty = new EntityProperty();
					entityProperty.setPhase(2);
					entityProperty.setMid(xsdProp.getName());
					entityProperty.setName(xsdProp.getDesc());
					int type = getXsdPropertyType(xsdProp);
					entityProperty.setType(type);
					if (13 == type) {
						String entity = null;
						entity = DCommonUtil.getXsdPropReEntity(basicXsd, xsdProp);
						if (entity == null || entity.trim().length() == 0) {
							entityProperty.setType(14);// 处理实体关联对象缺失
						} else {
							entityProperty.setProEntityUuid(entity);
						}
					}
					entityProperty.setColName(xsdProp.getColumnName());
						// Database details are copied for every data-model property here, with no
						// entity-type condition.
						entityProperty.setLength(xsdProp.getLength());
						entityProperty.setPrecision(xsdProp.getPrecision());
						entityProperty.setIsKey(xsdProp.isPrimaryKey());
						entityProperty.setIsCol(xsdProp.isDbColumn());
						entityProperty.setIsRequired(xsdProp.isNotNull());
					if (7 == type) {
						entityProperty.setUiType(2);
					} else if (2 == type || 5 == type
							|| 4 == type) {
						entityProperty.setUiType(4);
					} else {
						entityProperty.setUiType(1);
					}
					formPropList.add(entityProperty);
				}
			}
			// Schema properties absent from the data model are appended with UI type 1.
			List<Property> extentedXsdList = DCommonUtil.getExtentedXsdPropList(basicXsdProList, entityXsdProList);
			for (Property extendProp : extentedXsdList) {
				EntityProperty extendEntityProp = convertBasicXsdProp(extendProp, basicXsd);
				extendEntityProp.setUiType(1);
				formPropList.add(extendEntityProp);
			}
		} else {// 如果是基础实体
			if (basicXsdProList != null) {
				for (Property xsdProp : basicXsdProList) {
					entityProperty = DCommonUtil.convertBasicXsdProp(xsdProp, basicXsd);
					formPropList.add(entityProperty);
				}
			}
		}
		return formPropList;
	}

	/**
	 * 
	 * @Title: parseXsd2BasicEntityPropList
	 * @Description:获取基础实体属性
	 * @param entityId
	 * @param moduleId
	 * @return
	 */
	private static List<EntityProperty> parseXsd2BasicEntityPropList(String entityId, String moduleId) {
		List<EntityProperty> formPropList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;
		Map serviceMap = new HashMap();
		List<XsdClass> allXsdList = null;
		List<XsdClass> entityXsdList = null;
		XsdClass basicXsd = null;
		XsdClass entityXsd = null;
		List<Property> basicXsdProList = null;
		List<Property> entityXsdProList = null;
		String modulePath = DCommonUtil.getModuleFullPathByClsPath(moduleId);
		allXsdList = ModelHelper.getSchemasInSubFolders(modulePath, false);
		basicXsd = DCommonUtil.getXsdClassByName(allXsdList, entityId);
		// The schema must exist; the lookup result is dereferenced without a null check.
		basicXsdProList = basicXsd.getProperties();
		if (basicXsdProList != null) {
			for (Property xsdProp : basicXsdProList) {
				entityProperty = DCommonUtil.convertBasicXsdProp(xsdProp, basicXsd);
				formPropList.add(entityProperty);
			}
		}
		return formPropList;
	}

	/**
	 * Shared mapping for schema properties: mid, name, type and reference resolution, plus the UI
	 * type rule, without column name or database details.
	 */
	private static EntityProperty convertBasicXsdProp(Property xsdProp, XsdClass basicXsd) {
		EntityProperty entityProperty = new EntityProperty();
		entityProperty.setPhase(2);
		entityProperty.setMid(xsdProp.getName());
		entityProperty.setName(xsdProp.getDesc());
		int type = getXsdPropertyType(xsdProp);
		entityProperty.setType(type);
		if (13 == type) {
			String entity = null;
			entity = DCommonUtil.getXsdPropReEntity(basicXsd, xsdProp);
			// An unresolved reference is downgraded to type 14, as in the data-model loops.
			if (entity == null || entity.trim().length() == 0) {
				entityProperty.setType(14);// 处理实体关联对象缺失
			} else {
				entityProperty.setProEntityUuid(entity);
			}
		}
		if (7 == type) {
			entityProperty.setUiType(2);
		} else if (2 == type || 5 == type
				|| 4 == type) {
			entityProperty.setUiType(4);
		} else {
			entityProperty.setUiType(1);
		}
		return entityProperty;
	}

	public static FormModel convertFile2FormModel(String formXml, String moduleName) {
		FormModel model = null;
		File formFile = new File(formXml);
		InputStream input = null;
		try {
			// formXml is a file path; the stream is closed in the finally block whether parsing
			// succeeds or not.
			input = new FileInputStream(formFile);
			FormContentHelper helper = new FormContentHelper();
			model = helper.parseDocument(input, true);
			// moduleName is stored as the form's TId.
			model.setFormTId(moduleName);
		} catch (Exception e) {
			// Any failure, including a null model from the parser, is printed and makes the method
			// return null.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return model;
	}
}
