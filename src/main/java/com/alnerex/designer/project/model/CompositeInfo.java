/*
 * Model node for a composite that sits under a module. It holds a Composite that is parsed lazily
 * from an XML file. The file's location is built from the module chain and the MBIRoot source
 * root. getComposite calls refreshLogicService on first use; when the file exists, the parsed
 * result is bound back to this node through setComposite. Its addChild skips a child equal to one
 * already present and otherwise appends, without using the tree's sort model.
 */
package com.alnerex.designer.project.model;

import com.alnerex.designer.project.ProjectUtil;
import com.alnerex.designer.sca.assemble.model.Composite;

import java.io.File;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;

public class CompositeInfo extends BaseInfoModel {
	public static final String COMPOSITE_FILE_EXTENSION = "_composite.xml";
	public static final String COMPOSITE_LOC_FILE_EXTENSION = "_composite.xml.dt";
	private static final long serialVersionUID = 1L;
	private String displayTypes;
	private Composite composite;
	Logger logger = Logger.getLogger(CompositeInfo.class);
	public CompositeInfo(BaseInfoModel parent) {
		super(parent);
	}
	

	public CompositeInfo(BaseInfoModel parent, boolean init, String displayTypsVar) {
		super(parent);
		this.displayTypes = displayTypsVar;
		if (init) {
			init();
		} else {
			init2();
		}

	}

	private IBaseInfoModel getChildByName(String name) {
		IBaseInfoModel[] childrens = getChildren();
		for (IBaseInfoModel base : childrens) {
			if (name == base.getName()) {
				return base;
			}
		}
		return null;
	}

	/**
	 * 返回子节点下按名称匹配的构件
	 */
	public IBaseInfoModel getSubChildByName(String name) {
		// Searches two levels down, through the children of each child, using exact-case equals.
		// Returns the first match in child order, or null.
		IBaseInfoModel[] childrens = getChildren();
		for (IBaseInfoModel component : childrens) {
			IBaseInfoModel[] subChilds = component.getChildren();
			for (IBaseInfoModel subChild : subChilds) {
				if (subChild.getName().equals(name)) {
					return subChild;
				}
			}
		}
		return null;
	}

	
	/**
	 * Drops all children. The next getChildren call yields an empty array.
	 */
	public void reInit() {
		super.removeChilds();
	}

	private void init() {

	}

	private void init2() {

	}

	/**
	 * Skips a child equal to an existing one, meaning the same name and parent when attached;
	 * otherwise the child is appended. Adding c to [a, b] gives [a, b, c], while adding another b
	 * leaves the array unchanged.
	 */
	public synchronized void addChild(BaseInfoModel child) {
		BaseInfoModel[] childrens = trimChildren();
		if (childrens.length < 1) {
			children = new BaseInfoModel[] { child };
		} else {
			int length = childrens.length;
			for (int i = 0; i < childrens.length; i++) {
				if (childrens[i].equals(child)) {
					return;
				}
			}
			BaseInfoModel[] newElements = new BaseInfoModel[length + 1];
			System.arraycopy(childrens, 0, newElements, 0, length);
			newElements[length] = child;
			children = newElements;
		}
	}

	public File getCompositeFile() {
		return null;
	}

	// 组构为空时加载数据
	public Composite getComposite() {
		// If the file is missing or fails to parse, composite stays null, and every later call
		// tries to read the file again.
		if (this.composite == null) {
			refreshLogicService();
		}
		return this.composite;
	}

	// 刷新服务组构数据
	public void refreshLogicService() {
		// Example: src root "/src", modules "a" > "b", composite "Order" gives
		// /src/a/b/order/Order_composite.xml.
		String compositeFilePath = this.getFullFilePath() + "/" + this.getName() + COMPOSITE_FILE_EXTENSION;
		File compositeFile = new File(compositeFilePath);
		logger.info("start getComposite() compositeinfo:(name)" + this.getName());
		// A missing file leaves any earlier composite in place rather than clearing it.
		if (compositeFile.exists()) {
			try {
				setComposite(ProjectUtil.buildComposite(compositeFilePath));

			} catch (DocumentException e) {
				e.printStackTrace();
				logger.error("getComposite() compositeinfo:(name)" + this.getName(),e);
				System.out.println("exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Links the composite back to this node. Passing null only clears the field.
	 */
	public void setComposite(Composite composite) {
		this.composite = composite;
		if (composite != null) {
			composite.setCompositeInfo(this);
		}
	}

	public int getElementType() {
		return COMPOSITE;
	}
	public String getCompositeLocFilePath() {
		return null;
	}
	

	public String getDisplayTypes() {
		return displayTypes;
	}

	public void setDisplayTypes(String dislayTypes) {
		this.displayTypes = dislayTypes;
	}
	public void setName(String name) {
		super.setName(name);
	}
	/**
	 * The parent must be a Module because of the cast. Nested modules "a" > "b" and composite
	 * "Order" give a/b/order.
	 */
	public String getFilePath() {
		String path = getLowerName();
		path = this.parent.getLowerName() + "/" + path;
		Module parent = (Module) getParent(); 
		// The climb stops at the first ancestor that is not a Module, such as the MBIRoot, so the
		// root's name never enters the path.
		while (parent.getParent() != null && parent.getParent() instanceof Module) {
			parent = (Module) (parent).getParent();
			path = parent.getLowerName() + "/" + path;
		}
		return path;
	}
	/**
	 * Same climb as getFilePath, joined with dots: modules a > b with composite Order give
	 * a.b.order.
	 */
	public String getClassPath() {
		String path = getLowerName();
		path = this.parent.getLowerName() + "." + path;
		Module parent = (Module) getParent();
		while (parent.getParent() != null
				&& parent.getParent() instanceof Module) {
			parent = (Module) (parent).getParent();
			path = parent.getLowerName() + "." + path;
		}
		return path;
	}

	/**
	 * Requires an MBIRoot somewhere above this node, because the result of getMBIRoot is
	 * dereferenced directly.
	 */
	public String getFullFilePath() {
		String path = getFilePath();
		path = getMBIRoot().getSrcRoot() + "/" + path;
		return path;
	}
	
}
