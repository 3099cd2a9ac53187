/*
 * Holds the metadata of one property of an entity, which EntityPropertyDao stores and looks up by
 * entityUuid, mid, name or proEntityUuid. Most members are plain accessors. Two getters compute
 * their result instead. getOptionsStr turns the code inside options into a display name by
 * querying the m_code table through the DataService from MFORMCONTEXT. getProEntityName cuts the
 * last dot-separated part from proEntityUuid.
 */
package com.gallarel.form.admin.entity.model;

import com.gallarel.commonservice.data.DataService;

import form.MFORMCONTEXT;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * Title: EntityProperty 实体属性对象
 */
public class EntityProperty implements Serializable {
	private String uuid;
	private String entityUuid; // 实体的uuid
	private String mid; // 属性唯一标识id
	private String name; // 属性名称
	private String desc; // 属性描述
	private String colName; // 数据库字段名
	private Integer type; // 属性类型
	private Integer length; // 长度
	private Integer precision; // 精度 
	private boolean isRequired;  // 是否必填
	private Integer uiType; // 默认布局
	private Integer uiExtType; // 扩展布局
	private String defaultValue;
	private String calculate; // 公式
	private Integer state;
	/**
	 * This is the sort key for EntityPropertyDao.getPropertiesByEntityId, which orders by index
	 * ascending.
	 */
	private Integer index;

	private boolean isKey;  // 是否索引
	private boolean isCol; // 是否搜索列

	private Integer phase; // 阶段

	private Timestamp createdDate;
	private String createdUser;
	private Timestamp publishedDate;
	private String publishedUser;

	private boolean isSystemCol = false; // 是否是表的系统字段
	/**
	 * Starts true, so a new property is enabled unless it is turned off.
	 */
	private boolean enabled = true; 
	private String entityType;  // 实体类型
	private String proEntityUuid;  // 引用属性，关联的实体
	private String proEntityName;
	private String options; // options存储静态选项，格式如“名称(编码)”，括号中为编码
	private String displayFormat; // 显示格式

	public String getDisplayFormat() {
		return displayFormat;
	}
	public void setDisplayFormat(String displayFormat) {
		this.displayFormat = displayFormat;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	
	/**
	 * Returns "" when options is blank, when it has no "(" after its first character, when the
	 * code is empty, or when no m_code row matches. Otherwise it returns the code's name, prefixed
	 * by its parent's name in brackets when a parent is found.
	 */
	public String getOptionsStr(){
		if(options==null || options.trim().length()==0)
			return "";
		int i = options.indexOf("(");
		
		if(i<=0)
			return "";
		// The code runs from just after the first "(" to just before the last character, which is
		// taken to be ")": for "Red(R01)" i is 3 and substring(4, 7) gives "R01".
		String code = options.substring(i+1, options.length()-1);
		
		if(code.trim().length()==0)
			return "";
		// 根据括号中的编码查询编码名称及其上级名称
		DataService data =  (DataService) MFORMCONTEXT.getService("DataService");
		// escapeLiteral doubles single quotes so the code stays one SQL string literal; a code of
		// O'K is sent as 'O''K'.
		String sel = "select m_name,M_PARENT_UUID from m_code where m_id='"+escapeLiteral(code)+"'";
		List<Object[]> list = data.querySqlList(sel, null, null);
		String result = "";
		
		if(list.size()>0){
			// Only the first row is used if several rows share the m_id.
			String name = (String)list.get(0)[0];
			String parentId = (String)list.get(0)[1];
			
			// The parent is looked up by the M_PARENT_UUID of that first row, and its name, when
			// there is one, is prefixed in square brackets.
			sel="select m_name from m_code where m_uuid='"+escapeLiteral(parentId)+"'";
			// With no parent uuid the second query is skipped and the plain name is returned; a
			// name Small with parent Size gives "[Size]Small".
			String parentName = parentId==null ? null : (String)data.querySqlValue(sel, null, null);
			result= parentName==null ? name : "["+parentName+"]"+name;
		}
		return result;
	}

	/**
	 * Only the single quote is escaped, since the value is always placed between single quotes;
	 * null passes through.
	 */
	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getCalculate() {
		return calculate;
	}
	public void setCalculate(String calculate) {
		this.calculate = calculate;
	}
	
	public boolean getIsRequired() {
		return isRequired;
	}
	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	
	public boolean getIsKey() {
		return isKey;
	}
	public void setIsKey(boolean isKey) {
		this.isKey = isKey;
	}
	public boolean getIsCol() {
		return isCol;
	}
	public void setIsCol(boolean isCol) {
		this.isCol = isCol;
	}
	
	public String getProEntityUuid() {
		return proEntityUuid;
	}
	public void setProEntityUuid(String proEntityUuid) {
		this.proEntityUuid = proEntityUuid;
	}
	
	public Timestamp getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Timestamp createdDate) {
		this.createdDate = createdDate;
	}
	public String getCreatedUser() {
		return createdUser;
	}
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
	public Timestamp getPublishedDate() {
		return publishedDate;
	}
	public void setPublishedDate(Timestamp publishedDate) {
		this.publishedDate = publishedDate;
	}
	public String getPublishedUser() {
		return publishedUser;
	}
	public void setPublishedUser(String publishedUser) {
		this.publishedUser = publishedUser;
	}
	public String getEntityUuid() {
		return entityUuid;
	}
	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}
	public boolean getIsSystemCol() {
		return isSystemCol;
	}
	public void setIsSystemCol(boolean isSystemCol) {
		this.isSystemCol = isSystemCol;
	}
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getLength() {
		return length;
	}
	public void setLength(Integer length) {
		this.length = length;
	}
	public Integer getPrecision() {
		return precision;
	}
	public void setPrecision(Integer precision) {
		this.precision = precision;
	}
	public Integer getUiType() {
		return uiType;
	}
	public void setUiType(Integer uiType) {
		this.uiType = uiType;
	}
	public Integer getUiExtType() {
		return uiExtType;
	}
	public void setUiExtType(Integer uiExtType) {
		this.uiExtType = uiExtType;
	}
	public Integer getState() {
		return state;
	}
	public void setState(Integer state) {
		this.state = state;
	}
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	
	public Integer getPhase() {
		return phase;
	}
	public void setPhase(Integer phase) {
		this.phase = phase;
	}
	
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	/**
	 * Derived from proEntityUuid on each call, not from the value given to setProEntityName.
	 * "a.b.Order" gives lastIndexOf 3 and then "Order". A value with no dot is returned whole, and
	 * a null or blank value gives "".
	 */
	public String getProEntityName() {
		if(null != proEntityUuid && proEntityUuid.trim().length() > 0){
			int i = proEntityUuid.lastIndexOf(".");
			return proEntityUuid.substring(i+1, proEntityUuid.trim().length());
		}
	
		return "";
	}
	public void setProEntityName(String proEntityName) {
		this.proEntityName = proEntityName;
	}
	
	
}
