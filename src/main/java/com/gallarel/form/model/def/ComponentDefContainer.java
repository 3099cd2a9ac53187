/*
 * Loads component definitions from three XML files on the classpath into three maps of
 * ComponentDef keyed by component id: basic, composite and layout. A single shared instance fills
 * all three in its constructor. For each file, parseDocument first reads the optional common
 * section into a name-indexed map of PropertyDef. parseComponentDef then builds each component's
 * properties, either by reusing a common property named in releCommonId or by building a new one.
 * Read and parse errors are printed rather than thrown, so a map can end up partly filled or
 * empty.
 */
package com.gallarel.form.model.def;

import com.gallarel.form.model.config.Util;
import com.gallarel.form.render.util.XMLEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 组件定义容器:按组加载解析所有组件定义
 */
public class ComponentDefContainer {

    /**
     * The instance is created lazily by getInstance and then shared by every caller.
     */
    private static ComponentDefContainer container;

    /**
     * Keys are component ids and values are ComponentDef objects. A later component with the same
     * id replaces an earlier one.
     */
    private HashMap basicComponents = new HashMap();

    private HashMap compositeComponents = new HashMap();

    private HashMap layoutComponents = new HashMap();

    /**
     * All parsing happens here, so the first getInstance call bears the full cost of loading the
     * three files.
     */
    private ComponentDefContainer() {
        init();

    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ComponentDefContainer getInstance() {
        if (container == null) {
            container = new ComponentDefContainer();
        }
        return container;
    }

    /**
     * Fills the three maps from classpath files in a fixed order. It is called by the constructor.
     */
    private void init() {
        // Each stream is parsed and then closed before the next file is opened. The files load in
        // the order basic, composite, layout.
        InputStream basicIn = load("basic_components.xml");
        parseDocument(basicIn, basicComponents);
        closeStream(basicIn);
        InputStream compositeIn = load("composite_components.xml");
        parseDocument(compositeIn, compositeComponents);
        closeStream(compositeIn);
        InputStream layoutIn = load("layout_components.xml");
        parseDocument(layoutIn, layoutComponents);
        closeStream(layoutIn);
    }

    /**
     * A null stream, as returned for a missing resource, is skipped. A failure while closing is
     * printed and not rethrown.
     */
    private void closeStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private InputStream load(String file) {
        // The file names have no leading slash, so they resolve from the root of the current
        // thread's context class loader.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream is = null;
        try {
            is = classLoader.getResourceAsStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

    // 装载配置内容
    @SuppressWarnings("unchecked")
	public static void parseDocument(InputStream in, HashMap map) {
        // Every exception is caught and printed, so callers get no signal of failure. The target
        // map keeps whatever was added before the failure.
        try {
            // 创建读取器
            SAXReader saxReader = new SAXReader();
            // 禁止解析外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External general entities, parameter entities and external DTD loading are all
            // switched off. As a result, the reader does not fetch outside content while parsing.
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // 读取文档
            Document document = saxReader.read(in);
            // 根元素
            Element rootEle = document.getRootElement();
            // 解析共用属性定义
            Map commProperties = parseCommonDef(rootEle);
            // 解析组件定义
            parseComponentDef(rootEle, commProperties, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析共用属性配置
    @SuppressWarnings("unchecked")
	protected static Map parseCommonDef(Element ele) {
        // map索引属性名称，提供组件定义中的关联属性使用
        HashMap commonPropertys = new HashMap();
        // 得到共用属性节点
        Element commonEle = Util.child(ele, "common");
        // 共用属性是可选的
        if (commonEle != null) {
            // Each common property element becomes a PropertyDef indexed by name. If two elements
            // share a name, the later one replaces the earlier.
            List propertyEles = Util.children(commonEle, "property");
            PropertyDef propertyDef = null;
            Iterator propertyIter = propertyEles.iterator();
            while (propertyIter.hasNext()) {
                // 解析属性元素
                Element propertyEle = (Element) propertyIter.next();
                // 属性名称
                String name = XMLEncoder.decode(propertyEle.attributeValue("name"));
                // 属性标题
                String title = XMLEncoder.decode(propertyEle.attributeValue("title"));
                // 属性类型
                String type = XMLEncoder.decode(propertyEle.attributeValue("type"));
                // 属性默认值
                String defaultValue = XMLEncoder.decode(propertyEle.attributeValue("default"));
                propertyDef = new PropertyDef();
                propertyDef.setName(name);
                propertyDef.setTitle(title);
                propertyDef.setType(type);
                propertyDef.setDefaultValue(defaultValue);
                // 处理可选项,可选项并不是必须的
                Element selectItemsEle = Util.child(propertyEle, "selectItems");
                // The selectItems element is optional. When present, its item elements are added
                // to the property in document order.
                if (selectItemsEle != null) {
                    List itemEles = Util.children(selectItemsEle, "item");
                    Iterator itemIter = itemEles.iterator();
                    while (itemIter.hasNext()) {
                        Element itemEle = (Element) itemIter.next();
                        String itemId = XMLEncoder.decode(itemEle.attributeValue("id"));
                        String value = XMLEncoder.decode(itemEle.attributeValue("value"));
                        SelectItem item = new SelectItem();
                        item.setId(itemId);
                        item.setValue(value);
                        propertyDef.addItem(item);
                    }

                }
                // 将属性索引
                commonPropertys.put(propertyDef.getName(), propertyDef);

            }
            // Both branches return the same map. The map is empty when the root element has no
            // common child.
            return commonPropertys;
        } else {
            return commonPropertys;
        }
    }

    // 解析组件定义
    @SuppressWarnings("unchecked")
	protected static void parseComponentDef(Element ele, Map commProperties,
            Map map) {
        // Only direct component children of the root are read. Each one yields a ComponentDef that
        // is stored under its id.
        List componentEles = Util.children(ele, "component");
        ComponentDef componentDef = null;
        Iterator iter = componentEles.iterator();
        while (iter.hasNext()) {
            // 解析组件节点
            Element componentEle = (Element) iter.next();
            // 组件编号
            String id = XMLEncoder.decode(componentEle.attributeValue("id"));
            // 组件
            componentDef = new ComponentDef();
            componentDef.setId(id);
            // 解析组件属性
            List propertyEles = Util.children(componentEle, "property");
            PropertyDef propertyDef = null;
            Iterator propertyIter = propertyEles.iterator();
            while (propertyIter.hasNext()) {
                Element propertyEle = (Element) propertyIter.next();
                String name = XMLEncoder.decode(propertyEle.attributeValue("name"));
                // 属性标题
                String title = XMLEncoder.decode(propertyEle.attributeValue("title"));
                // 属性类型
                String type = XMLEncoder.decode(propertyEle.attributeValue("type"));
                // 属性默认值
                String defaultValue = XMLEncoder.decode(propertyEle.attributeValue("default"));
                // A non-blank releCommonId marks a reference. In that case the element's own name,
                // title, type and default values are ignored.
                String releCommonId = XMLEncoder.decode(propertyEle.attributeValue("releCommonId"));
                // 若为引用属性，处理关联的通用属性
                if (releCommonId != null && releCommonId.trim().length() > 0) {
                    // 从索引表中进行引用属性查找
                    PropertyDef prop = (PropertyDef) commProperties.get(releCommonId);
                    // 若存在引用属性，将其添加到组件定义属性中
                    if (prop != null) {
                        // The same PropertyDef object is added to every component that refers to
                        // it, so a change to it is seen by all of them. An id that is not found in
                        // commProperties adds nothing.
                        componentDef.addProperty(prop);
                    }
                } else {// 普通组件定义属性,构建属性定义
                    // A property without a reference is built the same way as in parseCommonDef,
                    // with its own optional select items.
                    propertyDef = new PropertyDef();
                    propertyDef.setName(name);
                    propertyDef.setTitle(title);
                    propertyDef.setType(type);
                    propertyDef.setDefaultValue(defaultValue);
                    // 构造可选项
                    Element selectItemsEle = Util.child(propertyEle,
                            "selectItems");
                    // 可选项是可选的
                    if (selectItemsEle != null) {
                        List itemEles = Util.children(selectItemsEle, "item");
                        Iterator itemIter = itemEles.iterator();
                        while (itemIter.hasNext()) {
                            Element itemEle = (Element) itemIter.next();
                            String itemId = XMLEncoder.decode(itemEle.attributeValue("id"));
                            String value = XMLEncoder.decode(itemEle.attributeValue("value"));
                            SelectItem item = new SelectItem();
                            item.setId(itemId);
                            item.setValue(value);
                            propertyDef.addItem(item);
                        }

                    }
                    // 增加到组件属性集合中
                    componentDef.addProperty(propertyDef);
                }
            }
            // 加入组件容器
            map.put(componentDef.getId(), componentDef);
        }
    }
}
