/*
 * Top node of the project model, kept as one shared instance. getInstance creates it lazily and
 * fills it through ModuleModelHelper.loadProject, and reloadModel replaces it with a freshly
 * loaded one. It holds the source root, JSP root, source prefix and default package that
 * descendants use to build paths. It also searches its module tree by dotted class path, by
 * package name and by composite path, and searches all composites for services and pages. The
 * static fields hold fixed file, folder and key names.
 */
package com.alnerex.designer.project.model;

import com.alnerex.designer.project.internal.core.ModuleModelHelper;
import com.alnerex.designer.sca.assemble.model.BaseModel;
import com.alnerex.designer.sca.assemble.model.Composite;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MBIRoot extends BaseInfoModel {
	// 目前mbi的外部工程名字为" "
	public static final String EXTERNAL_PROJECT_NAME = " ";

	public static final String MBI_CONFIG_FILENAME = "matrix_app_config.xml";
	public static final String FACES_CONFIG = "faces-config.xml";
	public static final String matrixengine_composite = "matrixengine.composite";
	public static final String SHARELIBERARIES = "shareliberaries";
	public static final String MATRIX_SRC = "src";
	public static final String MATRIX = "matrix";
	public static final String COMMONSERVICE = "commonservice";
	public static final String MATRIX_LIBRARIES = "matrixlibraries";
	public static final String MATRIX_SERVICE = "serverLibraries";
	public static final String MATRIX_LIBRARIS_PATH = "org.eclipse.jdt.USER_LIBRARY/matrixlibraries";
	public static final String WEBINF = "WEB-INF";
	public static final String METAINF = "META-INF";
	public static final String POLICYSET_FOLDERNAME = "policyset";

	public static final String DASConf = ".dasconf";
	
	public static String info_config_file_name = ".mconf";
	public static String WebContent = "WebContent";
	public static String BUILD = "build";
	public static String commonservice = "http://commonservice";
	public static String MODULECONFIGY = ".module";
	public static String LIB = "lib";
	public static String ADD_COMPONENT = "add_component";
	public static String REMOVE_COMPONENT = "remove_component";
	public static String ADD_REFERENCE = "add_reference";
	public static String REMOVE_REFERENCE = "remove_reference";
	public static String VAR_DAEMON = "daemon";
	public static String VAR_BOOTSTRAP = "bootstrap";
	public static String VAR_JULI = "juli";
	public static String templates_src = "templates";
	public static String src = "src";
	
	

	String defaultPackage;
	private String srcPrefix;

	private String jspRoot;

	private String srcRoot;

	private static final long serialVersionUID = 1L;

	/**
	 * Holds whatever loadProject returned, which need not be the object that was passed in.
	 */
	private static MBIRoot root;

	private MBIRoot() {
	}

	public static MBIRoot getInstance() {
		if (root == null) {
			root = new MBIRoot();
			ModuleModelHelper helper = new ModuleModelHelper();
			root = helper.loadProject(root);
		}
		return root;
	}

	/**
	 * Replaces the shared static root. The instance this is called on is not updated, so callers
	 * should use the returned root.
	 */
	public MBIRoot reloadModel() {
		ModuleModelHelper helper = new ModuleModelHelper();
		root = new MBIRoot();
		root = helper.loadProject(root);
		return root;
	}

	public int getElementType() {

		return MBI_ROOT;
	}

	public String getCurrentPath() {
		return null;
	}

	public String getRootPathStr() {
		return null;
	}

	/**
	 * Returns only direct children of type MODULE. Nested modules are reached through each
	 * module's own children.
	 */
	public List<Module> getModules() {
		IBaseInfoModel[] elements = getChildren();
		List<Module> list = new ArrayList<Module>();
		System.out.println(elements.length);
		for (int i = 0, size = elements.length; i < size; i++) {

			if (elements[i].getElementType() == MODULE) {
				list.add((Module) elements[i]);
			}

		}
		return list;
	}

	/**
	 * Depth-first search that compares each module's dotted class path, such as a.b, with the
	 * given path. A module is tested before its children, and the first match in child order wins.
	 */
	private Module getModuleByPath(BaseInfoModel model, String path) {
		IBaseInfoModel[] elements = model.getChildren();
		List<Module> list = new ArrayList<Module>();
		for (int i = 0, size = elements.length; i < size; i++) {
			if (elements[i].getElementType() == MODULE) {

				if (((Module) elements[i]).getClassPath().equals(path)) {
					return (Module) elements[i];
				} else {
					Module result = getModuleByPath((Module) elements[i], path);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	public Module getModuleByPath(String path) {
		return getModuleByPath(this, path);
	}

	/**
	 * Modules come first and config nodes second, each group in child order. Children of other
	 * types are left out.
	 */
	public IBaseInfoModel[] getOrderChildren() {
		List children = new ArrayList();
		List temp = getChildrenOfType(MODULE);
		if (!temp.isEmpty()) {
			children.addAll(temp);
		}
		temp = getChildrenOfType(MBICONFIG);
		if (!temp.isEmpty()) {
			children.addAll(temp);
		}
		return (IBaseInfoModel[]) children
				.toArray(new IBaseInfoModel[children.size()]);

	}

	public synchronized void addChild(BaseInfoModel child) {
		super.addChild(child);
	}

	/**
	 * 由包名查找Component
	 */
	public BaseModel findComponentByPackage(String componentPackage) {
		if (componentPackage == null) {
			return null;
		}

		String srcPrefix = getSrcPrefix();
		// Turns the source prefix into a dotted prefix. For example, prefix src/main becomes
		// "src.main.", so src.main.a.b.order.x.y is cut to a.b.order.x.y. An unset prefix yields
		// ".".
		srcPrefix = srcPrefix.replaceAll("/", ".") + ".";
		if(componentPackage.startsWith(srcPrefix)) {
			componentPackage = componentPackage.substring(srcPrefix.length());
		}
		String[] packages = StringUtils.split(componentPackage, ".");

		int i = 0;
		String moduleName = packages[0];
		i++;
		List<Module> modules = getModules();
		Module m = null;
		for (Module module : modules) {
			if (module.getLowerName().equals(packages[0])) {
				m = module;
				break;
			}
		}
		// Descends one module per segment and stops three segments before the end. In the example,
		// a picks the top module and b picks the nested one, leaving order for the composite.
		for (i = i; m != null && i < packages.length - 3; i++) {
			moduleName = packages[i];
			for (Object child : m.getChildren()) {
				if ((child instanceof Module)) {
					if (((Module) child).getLowerName().equals(moduleName)) {
						m = (Module) child;
						break;
					}
				}
			}

		}
		if (m == null) {
			return null;
		}
		List compositeinfos = m
				.getChildrenOfType(IBaseInfoModel.COMPOSITE);
		CompositeInfo info = null;
		// The composite is matched by lowercase name against the third-to-last segment, which is
		// order in the example.
		String compositeName = packages[packages.length - 3];
		for (Object object : compositeinfos) {
			if (((CompositeInfo) object).getLowerName().equals(compositeName)) {
				info = (CompositeInfo) object;
				break;
			}
		}
		if (info == null) {
			return null;
		}

		String componentName = packages[packages.length - 1];
		BaseModel model = null;
		return model;
	}

	/**
	 * Looks only at the direct children of top-level modules and skips modules flagged as general
	 * packages. Composites inside nested modules are not collected.
	 */
	public List<CompositeInfo> getAllCompositeInfo() {
		List<Module> ms = getModules();
		List<CompositeInfo> cs = new ArrayList<CompositeInfo>();
		for (Module m : ms) {
			if (m.isGeneralType()) {
				continue;
			}
			BaseInfoModel[] css = m.trimChildren();
			for (BaseInfoModel c : css) {
				if (c instanceof CompositeInfo) {
					cs.add((CompositeInfo) c);
				}
			}

		}
		return cs;
	}

	/**
	 * Asks each composite in turn, which can load its XML on first access through getComposite.
	 * Composites that fail to load are skipped. The first component found is returned, otherwise
	 * null.
	 */
	public BaseModel findServiceByName(String serviceName) {
		BaseModel component = null;
		List<CompositeInfo> compositeInfos = TreeModelUtils
				.findAllCompositeInofInRoot(this);
		for (CompositeInfo info : compositeInfos) {
			Composite comp = info.getComposite();
			if(comp == null) continue;
			component = comp.getComponent(serviceName);
			if (component != null)
				break;
		}
		return component;

	}

	/**
	 * Splits at the last dot: a.b.Order looks up the module at path a.b, then a direct child
	 * composite named exactly Order.
	 */
	public CompositeInfo findCompositeInfoByPath(String path) {
		int index = path.lastIndexOf(".");
		String name = path.substring(index+1);
		path = path.substring(0,index);
		Module component = this.getModuleByPath(path);
		if (component == null) {
			return null;
		}
		
		IBaseInfoModel[] compositeInfos = component.getChildren();
		for(int i=0;i<compositeInfos.length;i++){
			Object obj = compositeInfos[i];
			if(obj instanceof CompositeInfo && ((CompositeInfo) obj).getName().equals(name)){
				return (CompositeInfo)obj;
			}
		}
		return null;
	}
	

	/**
	 * Checks the direct children of every composite, matching names case-insensitively. Returns
	 * the first hit, or null.
	 */
	public IBaseInfoModel findPageByName(String pageName) {
		List<CompositeInfo> compositeInfos = TreeModelUtils
				.findAllCompositeInofInRoot(this);
		IBaseInfoModel baseInfo = null;
		for (CompositeInfo info : compositeInfos) {
			baseInfo = info.getChildrenByName(pageName);
			if (baseInfo != null)
				break;
		}
		return baseInfo;

	}

	public String getDefaultPackage() {
		return defaultPackage;
	}

	public void setDefaultPackage(String defaultPackage) {
		this.defaultPackage = defaultPackage;
	}

	public String getSrcPrefix() {
		if (srcPrefix == null) {
			return "";
		}
		return srcPrefix;
	}

	public void setSrcPrefix(String srcPrefix) {
		this.srcPrefix = srcPrefix;
	}

	public String getJspRoot() {
		if (jspRoot == null) {
			return "";
		}
		return jspRoot;
	}

	public void setJspRoot(String jspRoot) {
		this.jspRoot = jspRoot;
	}

	/**
	 * Unlike getSrcPrefix and getJspRoot, this getter has no empty-string default.
	 */
	public String getSrcRoot() {
		return srcRoot;
	}

	public void setSrcRoot(String srcRoot) {
		this.srcRoot = srcRoot;
	}

}
