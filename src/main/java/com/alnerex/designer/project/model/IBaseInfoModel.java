/*
 * Contract for every node of the project model tree. It defines the integer element-type codes
 * that getElementType returns and that getChildrenOfType and getAncestor compare against. It also
 * adds parent, root and name access to the child access from IParent.
 */
package com.alnerex.designer.project.model;

public interface IBaseInfoModel extends IParent, Cloneable {

	int MODEL_ROOT = 0;
	int MBI_ROOT = 1;
	int MODULE = 2;
	int MBICONFIG = 3;
	int COMPOSITE = 8;
	int COMPONENTS = 9;
	int REFERENCES = 10;
	int SERVICES = 11;
	int COMPONENT = 12;
	int REFERENCE = 13;
	int SERVICE = 14;
	int INTERFACEDEFINITION = 15;
	int OBJECTSDEFINITION = 16;
	int OBJECTDEFINITION = 17;
	int MOBJECT = 18;
	int MSORT = 19;
	int COMPOSITE_CHILDREN = 20;

	//java文件统一
	int JAVAINFO = 60;

	// jsf 文件
	int JSFINFO = 50;
	int JSF_SYMBOL = 51;

	// pageflow 文件
	int PAGEFLOWINFO = 52;
	int PAGEFLOW_SYMBOL = 53;

	// 页面组构
	int PAGE_PARENT = 100; // 页面
	int PAGEFLOW_PARENT = 102; // 交易
	int COMMON_PARENT = 106;
	int LOGIC_PARENT = 108;
	int DATA_PARENT = 112; // 数据
	int COOPERATE_PARENT = 116; // 协同
	int INTEGRATION_PARENT = 118;
	int JAVA_PARENT = 119; // java

	int VIRTUAL_TYPE = 200;

	int getElementType();

	BaseInfoModel getParent();

	MBIRoot getMBIRoot();

	String getName();

	String getFileExpendName();
}
