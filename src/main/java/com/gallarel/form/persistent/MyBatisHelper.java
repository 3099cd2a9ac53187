/*
 * Builds MyBatis mapper XML for a form entity, parses mapper XML into the shared MyBatis
 * configuration, and removes an entity's entries from that configuration again. getDocument and
 * clearMap agree on the ids "getList-", "get-list-" and "getCount-" plus the entity name under
 * namespace com.gallarel.mybatis.DataMapper, so the two must change together. All methods work on
 * the one Configuration reached through MyBatisUtil's session factory. To reload an entity, call
 * clearEntity before loadMapping: the configuration's maps reject a second value under an existing
 * id, and a resource already recorded as loaded is not parsed again.
 */
package com.gallarel.form.persistent;

import com.gallarel.form.admin.common.utils.DataType;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.mybatis.MyBatisUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MyBatisHelper {
	public static void loadMapping(String resource, InputStream inputStream){
        SqlSessionFactory sqlSessionFactory = MyBatisUtil.getSqlSessionFactory();
        Configuration configuration = sqlSessionFactory.getConfiguration();
        // Passing the configuration's own fragment map lets <sql> fragments declared in this
        // mapper land in the map that other mappers of the same configuration use.
        XMLMapperBuilder mapperParser = new XMLMapperBuilder(inputStream, configuration,resource,configuration.getSqlFragments());
        // parse records the resource name in loadedResources, so a later call with the same name
        // skips the mapper body until clearEntity removes that name.
        mapperParser.parse();
	}
	/**
	 * For entity "Order" this yields resultMap "get-list-Order" and selects "getList-Order" and
	 * "getCount-Order", all in namespace com.gallarel.mybatis.DataMapper.
	 */
	public static Document getDocument(String entity,List properties){
		Document document = null; 
		Element root = null; 
		document = DocumentHelper.createDocument();
		document.setEntityResolver(new EntityResolver(){
			public InputSource resolveEntity(String publicId, String systemId) {
				if (publicId.equals("-//mybatis.org//DTD Mapper 3.0//EN")) {
					// resolve the mapper DTD from the classpath
					InputStream in = getClass().getResourceAsStream("/mybatis-3-mapper.dtd");
					return new InputSource(in);
				}
				return null;
			}
		});
		document.addDocType("mapper", "-//mybatis.org//DTD Mapper 3.0//EN", "http://mybatis.org/dtd/mybatis-3-mapper.dtd"); 
		root = document.addElement("mapper");
		
		String namespace="com.gallarel.mybatis.DataMapper";
		root.addAttribute("namespace", namespace);
		
		Element resultMap = root.addElement("resultMap");
		resultMap.addAttribute("id", "get-list-"+entity);
		resultMap.addAttribute("type", "java.util.HashMap");
		
		// Each element must be an EntityProperty or the cast throws ClassCastException; an empty
		// list gives a resultMap with no result children.
		Iterator iterator = properties.iterator();
		while(iterator.hasNext()){
			EntityProperty property = (EntityProperty)iterator.next();
			if(13 == property.getType()){ //主从关联也不查询出来
				continue;
			}
			String pName = property.getMid();
			String cName = property.getColName();
			String type = "";
			// Type 9 is forced to "decimal" instead of DataType's mapping; e.g. mid "amount",
			// column "AMT", type 9 gives <result property="amount" column="AMT"
			// javaType="decimal"/>.
			if(property.getType()==9){
				type = "decimal";
			}else{
				type = DataType.getMyBatisTypeValue(property.getType());
			}
			Element resultEle = resultMap.addElement("result");
			resultEle.addAttribute("property", pName);
			resultEle.addAttribute("column", cName);
			resultEle.addAttribute("javaType", type);
		}
		String selectListSql = "";
		String selectCountSql = "";
		//get list by condition
		Element getListEle=  root.addElement("select");
		if(selectListSql!=null){
			getListEle.addText(selectListSql);
		}
		getListEle.addAttribute("id", "getList-"+entity);
		getListEle.addAttribute("resultMap", "get-list-"+entity);
		getListEle.addAttribute("parameterType", "java.util.HashMap");
		//get count by condition
		Element getCountEle=  root.addElement("select");
		if(selectCountSql!=null){
			getCountEle.addText(selectCountSql);
		}
		getCountEle.addAttribute("id", "getCount-"+entity);
		getCountEle.addAttribute("resultType", "int");
		getCountEle.addAttribute("parameterType", "java.util.HashMap");
		
		return document;
	}
	/**
	 * name is the entity used in the generated ids and res is the resource string given to
	 * loadMapping; both are needed because statements are keyed by id but the loaded marker is
	 * keyed by resource.
	 */
	public static void clearEntity(String name,String res){
        SqlSessionFactory sqlSessionFactory = MyBatisUtil.getSqlSessionFactory();
        Configuration configuration = sqlSessionFactory.getConfiguration();
        clearMap(configuration,"mappedStatements",name);
        clearMap(configuration,"caches",name);
        clearMap(configuration,"resultMaps",name);
        clearMap(configuration,"parameterMaps",name);
        clearMap(configuration,"keyGenerators",name);
        clearMap(configuration,"sqlFragments",name);
        clearSet(configuration,"loadedResources",res);
	}
	/**
	 * Reads a private field of Configuration by reflection, so key must match a field name of the
	 * MyBatis classes on the classpath; a missing field throws NoSuchFieldException, which is
	 * printed and leaves the map as it was.
	 */
	private static void clearMap(Configuration configuration,String key,String value){
		Class classConfig = configuration.getClass();
		try {
			Field field = classConfig.getDeclaredField(key);
			field.setAccessible(true);
			Map mapConfig = (Map)field.get(configuration);
			String value1 = "getList-"+value; 
			String value2 = "get-list-"+value; 
			String value3 = "getCount-"+value; 
			// MyBatis stores an id both with its namespace and under its short name, so both forms
			// are removed; e.g. entity "Order" removes
			// "com.gallarel.mybatis.DataMapper.getList-Order" and "getList-Order".
			mapConfig.remove("com.gallarel.mybatis.DataMapper."+value1);
			mapConfig.remove("com.gallarel.mybatis.DataMapper."+value2);
			mapConfig.remove("com.gallarel.mybatis.DataMapper."+value3);
			mapConfig.remove(value1);
			mapConfig.remove(value2);
			mapConfig.remove(value3);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Same reflective access as clearMap, but removes the one resource string so XMLMapperBuilder
	 * will parse that resource again.
	 */
	private static void clearSet(Configuration configuration,String key,String value){
		Class classConfig = configuration.getClass();
		try {
			Field field = classConfig.getDeclaredField(key);
			field.setAccessible(true);
			Set setConfig = (Set)field.get(configuration);
			setConfig.remove(value);
		}catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
