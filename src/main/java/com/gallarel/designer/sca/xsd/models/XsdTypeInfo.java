/*
 * Minimal description of a schema type: name, target namespace and description.
 */
package com.gallarel.designer.sca.xsd.models;

/**某一类型的XSD文件的相关信息
 * 
 *
 */
public interface XsdTypeInfo {
	public String getTypeName();
	public String getTargetNamespace();
	public String getTypeDesc();
}
