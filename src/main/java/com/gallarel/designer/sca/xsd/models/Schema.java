/*
 * Models one schema document: its target namespace, a prefix-to-URI namespace map, the single main
 * complex type, and the reference classes from included or imported files. The namespace map ties
 * the parts together. Property types carry only a prefix, so getReferenceClass and
 * orderReferenceClass resolve that prefix through the map before matching a reference class by
 * namespace and name. It answers XsdTypeInfo with the main class's name and description, and two
 * schemas count as equal when type name and target namespace agree.
 */
package com.gallarel.designer.sca.xsd.models;

import com.gallarel.designer.sca.xsd.common.Constants;
import com.alnerex.designer.sca.assemble.model.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一个xsd：schema节点
 * 
 * 
 */
public class Schema extends BaseModel implements XsdTypeInfo {
	/**
	 * 定义该xsd文档的命名空间
	 */
	String targetNamespace;

	/**
	 * 命名空间列表
	 */
	Map<String, String> namspaces = new HashMap<String, String>();

	/**
	 * 主类，只有xsd:complexType
	 */
	MainClass mainClass;

	/**
	 * 外部类，包括xsd:include(相同命名空间) 和xsd:import(不相同命名空间)
	 */
	List<ReferenceClass> referenceClasses = new ArrayList<ReferenceClass>();

	/**
	 * Path the schema was read from; ModelUtil sets it only when a path is given.
	 */
	private String fileLocation;


	public MainClass getMainClass() {
		return mainClass;
	}

	public void setMainClass(MainClass mainClass) {
		this.mainClass = mainClass;
	}

	public Map<String, String> getNamspaces() {
		return namspaces;
	}

	public void setNamspaces(Map<String, String> namspaces) {
		this.namspaces = namspaces;
	}

	public List<ReferenceClass> getReferenceClasses() {
		return referenceClasses;
	}

	public void setReferenceClasses(List<ReferenceClass> referenceClass) {
		this.referenceClasses = referenceClass;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}
	
	/**获得命名空间与属性类型prefix对应的命名空间和类型名都相同的外部引用类
	 * 
	 * @param propertyType
	 * @return
	 */
	public ReferenceClass getReferenceClass(PropertyType propertyType) {
		// Returns null when no reference class matches the resolved namespace and the type name.
		ReferenceClass rclass = null;

		for (Iterator itRc = getReferenceClasses().iterator(); itRc.hasNext();) {
			ReferenceClass rc = (ReferenceClass) itRc.next();

			if (rc.getNamespace().equals(
					getNamspaces().get(propertyType.getPrefix()))
					&& rc.getName().equals(propertyType.getTypeName())) {
				rclass = rc;
				break;
			}
		}
		return rclass;
	}

	public void removeReferenceClass(ReferenceClass referenceClass) {
		referenceClasses.remove(referenceClass);
		// After the removal, the namespace is dropped from the map only if no remaining reference
		// class still uses it.
		boolean nsNoUsed = true;
		for (ReferenceClass ref : referenceClasses) {
			if (referenceClass.getNamespace().equals(ref.getNamespace())) {
				nsNoUsed = false;
				break;
			}
		}
		if(nsNoUsed){
			String delKey = null;
			// If several prefixes map to that namespace, the last one met in HashMap order is
			// chosen; the tns prefix is always kept.
			for(Map.Entry<String, String> entry:namspaces.entrySet()){
				if(entry.getValue().equals(referenceClass.getNamespace())){
					delKey = entry.getKey();
				}
			}
			if(delKey!=null && !"tns".equals(delKey)){
				namspaces.remove(delKey);
			}
		}
	}

	public void addReferenceClass(ReferenceClass referenceClass){
		referenceClasses.add(referenceClass);
	}
	
	public void fireRefereceChildren(){
		orderReferenceClass();
	}
	
	/**获得命名空间所对应的prefix,没有找到返回null
	 * 
	 * @param namespace
	 * @return
	 */
	public String getPrefixOfNamespace(String namespace){
		String prefix = null;
		for(Map.Entry<String, String> entry: namspaces.entrySet()){
			if(entry.getValue().equals(namespace)){
				prefix = entry.getKey();
				break;
			}
		}
		return prefix;
	}
	
	/**向Schema中增加一个命名空间,如果已存在则从Schema中取得
	 * 
	 * @param namespace
	 */
	public String addNamespace(String namespace) {
		// Generated prefixes are DEFAULT_NAMESPACE_PREFIX plus a number one above the highest
		// existing numbered prefix, with a floor of 1. Example: existing Q1 and Q3 give Q4; with
		// none, index stays 1 and the result is Q2. A namespace already in the map returns its
		// existing prefix.
		int index = 1;
		String prefix = Constants.DEFAULT_NAMESPACE_PREFIX + index;
		boolean hasExists = false;
		for (Map.Entry<String, String> entry : namspaces.entrySet()) {
			if (entry.getValue().equals(namespace)) {
				hasExists = true;
				prefix = entry.getKey();
				break;
			} else {
				// Keys that start with the prefix but have a non-numeric rest, such as a bare Q,
				// make parseInt throw, and the empty catch skips them.
				if (entry.getKey().startsWith(Constants.DEFAULT_NAMESPACE_PREFIX)) {
					String indexStr = entry.getKey().substring(Constants.DEFAULT_NAMESPACE_PREFIX.length(),
							entry.getKey().length());
					try {
						int i = Integer.parseInt(indexStr);
						if (i > index) {
							index = i;
						}
					} catch (Exception e) {

					}
				}
			}
		}
		if (!hasExists) {
			index = index + 1;
			prefix = Constants.DEFAULT_NAMESPACE_PREFIX + index;
			namspaces.put(prefix, namespace);
		}
		return prefix;
	}
	
	/**调整xsd文档中externalclass的顺序与类的属性定义的顺序一致
	 * 
	 */
	public void orderReferenceClass() {
		// Rebuilds the list in main-class property order. For each non-simple property it takes
		// the first reference class with the same namespace and name and skips duplicates, so
		// reference classes that no property points to are left out of the result.
		List<ReferenceClass> tempList = new ArrayList<ReferenceClass>();
		for (Property p : getMainClass().getProperties()) {
			if (!p.getType().isSimpleType()) {
				String ns = getNamspaces().get(p.getType().getPrefix());
				String typeName = p.getType().getTypeName();
				for (ReferenceClass rc : getReferenceClasses()) {
					if (rc.getNamespace().equals(ns) && rc.getName().equals(typeName)) {
						if (!tempList.contains(rc)) {
							tempList.add(rc);
						}
						break;
					}
				}
			}
		}
		// Clears and refills the same list object, so anyone holding getReferenceClasses() sees
		// the new order.
		getReferenceClasses().removeAll(getReferenceClasses());
		getReferenceClasses().addAll(tempList);
	}

	public String getTypeDesc() {
		return getMainClass().getDesc();
	}

	public String getTypeName() {
		return getMainClass().getName();
	}

	/**
	 * Equality uses the main type name and target namespace only, so two schemas loaded from
	 * different files with the same type and namespace are equal; both need a main class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Schema) {
			Schema otherSchema = (Schema) obj;
			if (this.getTypeName().equals(otherSchema.getTypeName())
					&& this.getTargetNamespace().equals(
							otherSchema.getTargetNamespace())) {
				return true;
			}
		}
		return false;
	}

	public void setFileLocation(String fullPath) {
		this.fileLocation = fullPath;
	}
	
	public String getFileLocation(){
		return this.fileLocation;
	}
}
