/*
 * Package node that can hold nested modules and composites. It builds its dotted class path and
 * its backslash-joined file path by climbing through ancestor modules until it reaches a parent
 * that is not a Module. refresh reloads its submodules and composites through ModuleModelHelper,
 * from the directory at the source root plus that path. The isGeneralType flag marks plain
 * packages, which MBIRoot.getAllCompositeInfo skips.
 */
package com.alnerex.designer.project.model;

import com.alnerex.designer.project.internal.core.ModuleModelHelper;

import java.io.File;

/**
 * <p>
 *  目前把普通包也当成 Module来处理
 */
public class Module extends BaseInfoModel {
	private static final long serialVersionUID = 1L;
	boolean isGeneralType = false;
	
	public synchronized void removeChild(BaseInfoModel element) {
		super.removeChild(element);
	}

	public Module(BaseInfoModel parent) {
		super(parent);
	}
	

	public void setIsGeneralType(boolean isGeneral) {
		this.isGeneralType = isGeneral;
	}
	
	public boolean isGeneralType() {
		return isGeneralType;
	}
	

	public String getClassPath() {
		String path = getLowerName();
		Module parent = this;
		while (parent.getParent() != null
				&& parent.getParent() instanceof Module) {
			parent = (Module) parent.getParent();
			path = parent.getLowerName() + "." + path;

		}
		return path;
	}


	/**
	 * Joins with backslashes, unlike CompositeInfo.getFilePath, which uses slashes; modules a > b
	 * give a\b.
	 */
	public String getFilePath() {
		String path = getLowerName();
		Module parent = this;
		while (parent.getParent() != null
				&& parent.getParent() instanceof Module) {
			parent = (Module) parent.getParent();
			path = parent.getLowerName() + "\\" + path;
		}
			
		return path;
	}
	

	public String getFullFilePath() {
		String path = getFilePath();
		path = getMBIRoot().getSrcRoot() + "\\" + path;
		return path;
	}

	public int getElementType() {
		return MODULE;
	}

	public BaseInfoModel[] trimChildren() {
		return super.trimChildren();
		
	}
	
	public void refresh(){
		File file = new File(this.getFullFilePath());
		ModuleModelHelper helper = new ModuleModelHelper();
		helper.loadSubModuleAndCompositeInfo(file, this);
	}
}
