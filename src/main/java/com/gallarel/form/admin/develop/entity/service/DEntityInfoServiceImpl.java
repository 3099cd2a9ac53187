/*
 * Reads entity and query-object definitions from model files on disk, finding folders through the
 * MBIRoot singleton. Header info comes from scanning a module folder and picking the model whose
 * full name matches entityPath. Property lists are built either by DCommonUtil or, for a dotted
 * full name, by parsing one .xsd file directly. Query-object content is read from a mapping XML
 * file whose folder comes from the service map that the model scan fills, then formatted as text.
 * Nothing is cached, so each call rereads files from disk.
 */
package com.gallarel.form.admin.develop.entity.service;

import com.gallarel.designer.dsc.er.models.ModelReader;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.develop.utils.DCommonUtil;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.entity.ModelHelper;
import com.gallarel.form.entity.models.Property;
import com.gallarel.form.entity.models.XsdClass;
import com.alnerex.designer.project.model.CompositeInfo;
import com.alnerex.designer.project.model.MBIRoot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DEntityInfoServiceImpl implements DEntityInfoService {

	@Override
	public List<EntityProperty> getEntityPropListByFullName(String entityName) throws Exception {
		// Returned empty when the schema has no properties.
		List<EntityProperty> ePropList = new ArrayList<EntityProperty>();
		EntityProperty entityProperty = null;

		MBIRoot root = MBIRoot.getInstance();
		String rootPath = root.getSrcRoot();
		// Narrows the source root to the one holding this entity before the dotted name becomes a
		// file path.
		rootPath = DCommonUtil.getRootPathByEName(rootPath, entityName);

		// Dots become slashes, so "a.b.C" resolves to rootPath/a/b/C.xsd.
		entityName = entityName.replace('.', '/');
		String absEntityPath = rootPath + "/" + entityName + ".xsd";

		InputStream input = null;
		try {
			input = new FileInputStream(absEntityPath);
			XsdClass entityXsd = ModelHelper.xsd2Object(input, absEntityPath);
			Map<String, String> nameSpaces = entityXsd.getNamspaces();
			List<Property> propList = entityXsd.getProperties();
			if (propList != null && propList.size() > 0) {
				for (Property xsdProp : propList) {
					entityProperty = new EntityProperty();
					// Every property gets phase 2; mid takes the XSD name and name takes the XSD
					// description.
					entityProperty.setPhase(2);
					entityProperty.setMid(xsdProp.getName());
					entityProperty.setName(xsdProp.getDesc());
					int type = DCommonUtil.getXsdPropertyType(xsdProp);
					// Only type 13 has its type resolved to a class path: the type's prefix is
					// looked up in the schema's namespace map, converted, and the short type name
					// appended, e.g. a namespace converting to a.b with type C gives a.b.C. An
					// unmapped or empty namespace leaves the reference unset.
					if(type==13) {
						String prefix = xsdProp.getType().getPrefix();
						String shortEntity = xsdProp.getType().getTypeName();
						String entityNameSpace = nameSpaces.get(prefix);
						if(entityNameSpace!=null&&entityNameSpace.length()>0) {
							entityNameSpace = DCommonUtil.namespace2ClsPath(entityNameSpace);
							entityNameSpace += "."+shortEntity;
							entityProperty.setProEntityUuid(entityNameSpace);
						}
						System.out.println(prefix);
					}
					entityProperty.setType(type);
					entityProperty.setColName(xsdProp.getColumnName());

					ePropList.add(entityProperty);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a missing file included, is rethrown wrapped in a checked Exception,
			// and the finally block still closes the stream.
			throw new Exception(e);
		} finally {
			if (input != null) {
				input.close();
			}
		}
		return ePropList;
	}

	@Override
	public EntityInfo getEntityInfoById(String entityPath, String entityType,String moduleClsPath) {
		Map serviceMap = new HashMap();
		XsdClass xsdObj= null;
		// entityType must be numeric or parseInt throws NumberFormatException; eType 3 selects the
		// plain schema scan in getXsdClassObj.
		int eType = Integer.parseInt(entityType);
		EntityInfo entityInfo = new EntityInfo();
		xsdObj =getXsdClassObj(entityPath,moduleClsPath,eType,serviceMap);
		// When no model in the module has this full name the result is null, and the action still
		// puts that on the request.
		if (xsdObj == null) {
			return null;
		}
		
		entityInfo.setMid(xsdObj.getName());
		entityInfo.setName(xsdObj.getDesc());
		entityInfo.setEntity(entityPath);
		entityInfo.setState(1);
		
		// Only type 1 carries a table name.
		if(1==eType) {
			entityInfo.setTableName(xsdObj.getTableName());
		}
		
		return entityInfo;
	}

	@Override
	public List<EntityProperty> getEntityPropList(String entityPath,String moduleClsPath, int entityType) {
		
		List<EntityProperty> formPropList = null;
		
		// Delegates entirely to DCommonUtil, passing the numeric type through.
		formPropList =DCommonUtil.parseXsd2EntityPropList(entityPath, moduleClsPath, entityType);
		
		return formPropList;
	}
	
	
	/**
	 * Scans every model under the module folder and returns the first whose full name equals
	 * entityPath, or null. eType 3 reads plain schemas; any other type reads DS models, which also
	 * fill serviceMap.
	 */
	private XsdClass getXsdClassObj(String entityPath,String moduleClsPath, int eType,Map serviceMap) {
		List<XsdClass> xsdList = null;
		XsdClass xsdObj= null;
		MBIRoot root = MBIRoot.getInstance();
		CompositeInfo info = root.findCompositeInfoByPath(moduleClsPath);
		String modulePath = info.getFullFilePath();
		if(3==eType) {
			xsdList =ModelHelper.getSchemasInSubFolders(modulePath, false);
		} else {
			xsdList = ModelReader.getDSModelInSubFolders(modulePath,serviceMap);
		}
		
		for(XsdClass xsdCls:xsdList) {
			if(entityPath.equals(xsdCls.getFullName())) {
				xsdObj = xsdCls;
				break;
			}
		}
		
		return xsdObj;
	}

	@Override
	public String parseQueryObjContent(String entityPath,String moduleClsPath) throws Exception {
		List<XsdClass> entityXsdList = null;
		String servicePath = null;
		Map serviceMap = new HashMap();
		
		String modulePath = DCommonUtil.getModuleFullPathByClsPath(moduleClsPath);
		
		// The scan fills serviceMap with each entity's service folder, which the file path below
		// depends on.
		entityXsdList = ModelReader.getDSModelInSubFolders(modulePath, serviceMap);
		
		// serviceMap gives the service folder for the entity. For folder "s" the file read is
		// modulePath/s/s_mybatis.xml. An unmapped entity yields "null_mybatis.xml".
		servicePath = (String)serviceMap.get(entityPath);
		String filePath = servicePath+"_mybatis.xml";
		String fullPath = modulePath+"/"+servicePath+"/"+filePath;
		File entityContentFile = new File(fullPath);
		InputStream in = null;
		String documentStr;
		
		try {
			in = new FileInputStream(entityContentFile);
			Document document = CommonUtil.getXmlDocument(in);
			
			// The parsed document is turned back into formatted text for display.
			documentStr=  CommonUtil.xmlFormat(document);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if(in!=null) {
				// Closing in finally releases the file even when parsing throws; an exception from
				// close itself propagates.
				in.close();
			}
		}
		return documentStr;
	}
}
