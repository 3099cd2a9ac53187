/*
 * Reads project files into designer models and works out project paths. Interface, object and
 * settings files are parsed with dom4j through one reader factory that switches off external
 * entity and DTD loading, and each model is filled from XPath lookups on the parsed document.
 * Composite discovery walks the source root two folder levels down, collects every .composite path
 * and parses each with the SCA model helper, skipping files that fail. Private helpers append
 * filter, servlet, servlet-mapping and listener elements to a given root element.
 */
package com.alnerex.designer.project;

import com.gallarel.designer.sca.xsd.models.Schema;
import com.gallarel.designer.sca.xsd.util.ModelUtil;
import com.alnerex.designer.project.model.InterfaceDefinition;
import com.alnerex.designer.project.model.ObjectDefinition;
import com.alnerex.designer.sca.assemble.model.Component;
import com.alnerex.designer.sca.assemble.model.Composite;
import com.alnerex.designer.sca.assemble.util.ScaModelUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 工程相关操作的工具类
 */
public class ProjectUtil {
	
	/**
     * 获得composite
     * 
     * @param fullFileLocation
     *            组件编辑器的文件绝对路径
     * @return
     * @throws DocumentException
     */
    public static Composite buildComposite(String fullFileLocation)
            throws DocumentException {
    	// The SCA model helper is bound to the path when created and converts that file to a
    	// Composite; a parse failure reaches the caller as its DocumentException.
    	ScaModelUtil scaModelUtil = new ScaModelUtil(fullFileLocation);
    	return scaModelUtil.xml2Sca();
    }

    /**
     * 创建不加载外部实体的SAXReader
     */
    private static SAXReader newSafeReader() {
        // Every XML read in this class goes through this factory, so a change to the parser
        // features here affects all of them.
        SAXReader reader = new SAXReader();
        try {
            // The three features share one try block, so if the parser rejects one, the features
            // after it are not set and the reader keeps its defaults for them.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // 解析器不支持这些特性时保持默认设置
        }
        return reader;
    }
	
	/**
     * 构造Interface
     * 
     * @param fullFileLocation
     *            接口编辑器的文件绝对路径
     * @return
     * @throws DocumentException
     */
    public static InterfaceDefinition buildInterfaceDefinition(
            String fullFileLocation) throws DocumentException {
        SAXReader reader = newSafeReader();
        Document document = null;

        try {
            // A file that cannot be read or parsed yields null instead of an exception, although
            // the method declares DocumentException, so callers must check for null.
            document = reader.read(new File(fullFileLocation));
        } catch (DocumentException e) {

            return null;
        }

        InterfaceDefinition definition = new InterfaceDefinition();
        definition.setFullPath(fullFileLocation);

        // Only the first portType under definitions is used, so a WSDL with several port types
        // reports the name of the first.
        Node portTypeNode = document
                .selectSingleNode("//wsdl:definitions/wsdl:portType");
        if (portTypeNode == null) {
            definition.setName("");
        } else {
            definition.setName(portTypeNode.valueOf("@name"));
        }
        // When there is no portType, both the name and the display name become empty strings
        // rather than null.
        Node descNode = portTypeNode == null ? null
                : portTypeNode.selectSingleNode("wsdl:documentation");
        if (descNode == null) {
            definition.setDisplayName("");
        } else {
            // The documentation text becomes the display name, and null text is turned into an
            // empty string.
            definition.setDisplayName(descNode.getText() == null ? ""
                    : descNode.getText());
        }
        return definition;
    }
    
    /**
     * 构造Schema
     * 
     * @param fullFileLocation
     *            Schema编辑器的文件绝对路径
     * @return
     * @throws DocumentException
     */
    public static Schema buildXSDSchema(String fullFileLocation) throws DocumentException {
        // A missing file is reported to the caller as a DocumentException.
        InputStream input = null;
        try {
			input = new FileInputStream(fullFileLocation);
		} catch (FileNotFoundException e) {
			// The FileNotFoundException is kept as the cause, so its message and trace reach the
			// caller.
			throw new DocumentException(e.getMessage(), e);
		}
        return ModelUtil.xsd2Object(input,fullFileLocation,false);
    	
    }
    
    /**
     * 构造ObjectDefinition
     * 
     * @param fullFileLocation
     *            对象编辑器的文件绝对路径
     * @return
     * @throws DocumentException
     */
    public static ObjectDefinition buildObjectDefinition(
            String fullFileLocation) throws DocumentException {
        ObjectDefinition definition = new ObjectDefinition();
        definition.setFullPath(fullFileLocation);

        SAXReader reader = newSafeReader();
        // Unlike buildInterfaceDefinition, read and parse failures propagate here as
        // DocumentException.
        Document document = reader.read(new File(fullFileLocation));

        // The first complexType anywhere in the document names the object, so in a schema with
        // several types only the first is taken.
        Node objectNode = document.selectSingleNode("//xsd:complexType");
        definition.setName(objectNode.valueOf("@name"));
        // The leading // makes this search start at the document root, not at the complex type, so
        // the first annotation documentation anywhere in the file is used.
        Node descNode = objectNode.selectSingleNode("//xsd:annotation/xsd:documentation");
        Element element = document.getRootElement(); 
        definition.setTargetNamespace(element.valueOf("@targetNamespace"));
        // Without documentation the display name is not set at all, leaving whatever a new
        // ObjectDefinition holds.
        if(descNode != null) {
        	String desc =descNode.getText();
        	definition.setDisplayName(desc == null ? "" : desc);
        }
        return definition;
    }

    /**
     * 构造ObjectDefinition
     * 
     * @param fileInput
     *            对象编辑器的文件输入流
     * @return
     * @throws DocumentException
     */
    public static ObjectDefinition buildObjectDefinitionByStream(
            InputStream fileInput) throws DocumentException {
        // Performs the same extraction as buildObjectDefinition but from a stream, so no full path
        // is recorded; the stream is not closed here.
        ObjectDefinition definition = new ObjectDefinition();
        SAXReader reader = newSafeReader();
        Document document = reader.read(fileInput);

        Node objectNode = document.selectSingleNode("//xsd:complexType");
        definition.setName(objectNode.valueOf("@name"));
        Node descNode = objectNode.selectSingleNode("//xsd:annotation/xsd:documentation");
        Element element = document.getRootElement(); 
        definition.setTargetNamespace(element.valueOf("@targetNamespace"));
        if(descNode != null) {
        	String desc =descNode.getText();
        	definition.setDisplayName(desc == null ? "" : desc);
        }
        return definition;
    }
    /**
     * 获得一个工程下WebContent的路径
     * 
     * @param projectLocation
     *            该工程的绝对路径
     * @return
     * @throws DocumentException
     */
    public static String getWebContentDirectory(String projectLocation)
            throws DocumentException {
        // Adding a missing trailing slash lets the settings path be appended directly, e.g.
        // /work/app becomes /work/app/ and the file read is
        // /work/app/.settings/org.eclipse.wst.common.component.
        if (!projectLocation.endsWith("/")) {
            projectLocation = projectLocation + "/";
        }
        // This value is returned unchanged when no wb-resource maps the deploy path /.
        String dirStr = "/WebContent";

        SAXReader reader = newSafeReader();
        Document document = reader.read(new File(projectLocation
                + ".settings/org.eclipse.wst.common.component"));

        Element rootElement = document.getRootElement();
        Element wbModuleElem = rootElement.element("wb-module");
        // Resources are checked in document order, and the first with deploy-path / wins; its
        // source-path is returned as written, so a missing attribute gives null.
        for (Object o : wbModuleElem.elements("wb-resource")) {
            Element elem = (Element) o;
            String deployPath = elem.attributeValue("deploy-path");

            if ("/".equals(deployPath)) {
                dirStr = elem.attributeValue("source-path");
                break;
            }
        }

        return dirStr;
    }
    
    public static void addManagedBeanInFaces(String facesLocationPath, String fullName,String beanName,String scope){
    	
    	
    }
    
    /**
     * 为一个元素添加一个子filter
     * 
     * @param root
     * @param filterName
     * @param filterClass
     */
    private static void addFilterElement(Element root, String filterName,
            String filterClass, String urlPartten) {

        // 添加filter声明
        Element eListener = root.addElement("filter");

        // The filter-name element is created first because the mapping below reuses it.
        Element eFilterName = eListener.addElement("filter-name");
        eFilterName.setText(filterName);

        Element eFilterClass = eListener.addElement("filter-class");
        eFilterClass.setText(filterClass);

        // 添加filter-mapping
        Element eFilterMapping = root.addElement("filter-mapping");
        // A clone is needed because a dom4j element can belong to only one parent, and the
        // original is still inside the filter element.
        eFilterMapping.add((Element) eFilterName.clone());

        Element eUrlPattern = eFilterMapping.addElement("url-pattern");
        eUrlPattern.setText(urlPartten);
    }

    /**
     * 为一个元素添加一个子servlet
     * 
     * @param root
     * @param servletName
     * @param servletClass
     * @param startup
     */
    private static void addServletElement(Element root, String servletName,
            String servletClass, int startup) {
        // 添加servlet声明
        Element servletEle = root.addElement("servlet");

        Element servletNameEle = servletEle.addElement("servlet-name");
        servletNameEle.setText(servletName);

        Element servletClassEle = servletEle.addElement("servlet-class");
        servletClassEle.setText(servletClass);

        // The int is turned into text by concatenation, e.g. a startup of 1 gives the text 1.
        Element servletStartupEle = servletEle.addElement("load-on-startup");
        servletStartupEle.setText(startup + "");

    }
    
    private static void addServletMappingElement(Element root,String servletMappingName,String pattern){
        // 添加servlet-mapping声明
        Element servletMappingEle = root.addElement("servlet-mapping");

        // This name has to match the one given to addServletElement for the mapping to refer to
        // that servlet.
        Element servletNameEle = servletMappingEle.addElement("servlet-name");
        servletNameEle.setText(servletMappingName);

        Element servletClassEle = servletMappingEle.addElement("url-pattern");
        servletClassEle.setText(pattern);
    }
    
    /**
     * 添加一个 listener
     * 
     * @param root
     * @param listenerClass
     */
    private static void addListenerElement(Element root, String listenerClass) {
        Element elemListener = root.addElement("listener");
        Element elemListenerClass = elemListener.addElement("listener-class");
        elemListenerClass.setText(listenerClass);
    }
    
    public static void updateCompsiteInContribution(String projectLocation,
            String oldCompositeName,String newCompositeName,String namespace) {
    	
    }

    public static void createOrUpdateCompositeFile(String mbisrcLocation,
            Composite composite) {
    }

    /**
     * 将composite写入composite文件及其dt文件
     * 
     * @param compositeWriter
     *            composite文件的输出
     * @param compositeDtWriter
     *            dt文件的输出
     * @param composite
     *            composite的数据
     */
    public static void createOrUpdateCompositeAndDtFile(Writer compositeWriter,Writer compositeDtWriter,
            Composite composite) {

    	// The composite-file step runs before the dt-file step, and each uses its own writer.
    	createOrUpdateCompositeFile(compositeWriter,composite);
    	createOrUpdateCompositeDtFile(compositeDtWriter,composite);

    }
    
    private static void createOrUpdateCompositeFile(Writer compositeWriter,
            Composite composite) {

    }
    
	public static void modifyDataServiceConfigFile(Component component, String newDataSourceName) throws IOException {
		
		
	}
	
	public static void synchronounsDataServiceConfigFile(Component component) throws IOException {
        
    }	
	
    private static void createOrUpdateCompositeDtFile(Writer compositeDtWriter,
            Composite composite) {
        
    }
    
    
    /**
     * 获得所有mbisrc下的Composite
     * 
     * @return
     */
    public static List<Composite> getAllComposites() {

        // 所有的composite
        List<Composite> composites = new ArrayList<Composite>();
        // The source root is the project path with the mbisrc root path appended, resolved to a
        // folder location.
        String mbisrcLocation = ProjectUtil.getFolderLocation(ProjectUtil
                .getProjectAbsolutePath() + ProjectUtil.getMbiSrcRootPath());

        List<String> compositeLocations = getComopositeFilesInGrandsonFolder(mbisrcLocation);

        Composite composite;
        // 解析每个composite文件，解析失败的跳过
        for (String compositeLocation : compositeLocations) {
            // Each file is parsed on its own; a DocumentException drops just that file, so the
            // result can hold fewer composites than the paths found.
            try {
            	ScaModelUtil scaModelUtil = new ScaModelUtil(compositeLocation);
            	composite = scaModelUtil.xml2Sca();
                composites.add(composite);
            } catch (DocumentException e) {
            }
        }

        return composites;
    }
    
    protected static List<String> getComopositeFilesInGrandsonFolder(
            String baseFolderLocation) {
        // Declared final so the anonymous filter below can add to it.
        final List<String> composites = new ArrayList<String>();

        File baseFolder = new File(baseFolderLocation);
        File[] subFolders = baseFolder.listFiles(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return false;
            }
        });
        // Only directories exactly two levels below the base folder are searched; .composite files
        // directly in the base folder or in its children are not collected.
        for (File sf : subFolders) {
            File[] grandsonFolders = sf.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    return false;
                }
            });

            for (File gf : grandsonFolders) {
                // 过滤器只用于收集.composite文件路径
                gf.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // The filter is used for its side effect: it records each .composite path
                        // and returns false, so the array that listFiles returns is always empty
                        // and is ignored.
                        if (name.endsWith(".composite")) {
                            // Backslashes become forward slashes, e.g. folder C:\src\m\s with
                            // a.composite gives C:/src/m/s/a.composite.
                            String fstr = dir.getAbsolutePath().replace("\\",
                                    "/");
                            composites.add(fstr + "/" + name);
                        }
                        return false;
                    }
                });
            }
        }
        return composites;
    }
	
	/**
	 * 获取文件名完整路径
	 * 
	 * @return
	 */
	private static String getCurrentFileFullPathAndName() {
		String filename = null;
		return filename;
	}
	
	public static String getProjectAbsolutePath() {

		String prefix = "/";
		String fullPath = getCurrentFileFullPathAndName();
		if (fullPath.startsWith("/")) {
			fullPath = fullPath.substring(1);
		}
		// With no further slash, indexOf gives -1, the substring is empty and the result is just
		// /.
		int index = fullPath.indexOf("/");

		String path = fullPath.substring(0, index + 1);

		return prefix + path;

	}
	
	/**
	 * Accepts directories and rejects every other entry.
	 */
	static class FileDirectoryFilter implements FileFilter {
		String ROOTName;

    	public FileDirectoryFilter(String name){  
        	ROOTName = name;  
        } 
        
    	@Override
    	public boolean accept(File file) {
        	if(file.isDirectory())//模块目录
        		return true;
        	else 
        		return false;
        }

	}
	
	private static String getMbiSrcRootPath() {
		return null;
	}
	
	private static String getFolderLocation(String folderAbsolutePath) {
		return null;
	}
}
