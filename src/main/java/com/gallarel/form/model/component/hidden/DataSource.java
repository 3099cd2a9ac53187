/*
 * Backs a hidden data-source component whose DataSourceItem children describe the fields of one
 * SDO entity, and turns that description into client-side script text. getDataFieldsHeader and
 * getDataFields emit field metadata. getQueryString builds a condition string from queryCondition,
 * a foreign-key request parameter and a keyword request parameter. loadData hands the component to
 * a DataProcessor, and getDataJsonForGrid then reads the rows from the data field and writes each
 * one, through EL, into a JSON-like array. The data list is the state shared between loading and
 * serialising, so loading must come first, and getDataJsonForGrid calls loadData itself.
 */
package com.gallarel.form.model.component.hidden;

import com.gallarel.app.api.AppContext;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.context.MFacesContext;

public class DataSource extends MUIComponentBase
{
	/**
	 * Alias put before each column in keyword conditions, so a field name becomes o.name; the
	 * foreign-key condition is written without it.
	 */
	public final static String TABLE_ALIAS = "o";

	/**
	 * 是否需要缓存数据结果集
	 */
	@MatrixUIAttribute
	private Boolean isQueryCached;

	/**
	 * SDO配置文件定义中某一个数据实体名称
	 * 
	 */
	@MatrixUIAttribute
	private String entity;// 某一个数据实体

	/**
	 * 外键字段名称
	 */
	@MatrixUIAttribute
	private String foreignKey;

	/**
	 * 数据排序类型：升序、降序
	 */
	@MatrixUIAttribute
	private String dataSortType;

	/**
	 * 直接指定查询条件
	 */
	@MatrixUIAttribute
	private String queryCondition;

	/**
	 * Service name looked up through AppContext by loadData; when it is null or blank, a new
	 * DefaultDataProcessor is used instead.
	 */
	@MatrixUIAttribute
	private String dataProcessor;

	/**
	 * Rows read by getDataJsonForGrid after loadData; set to null when serialisation finds no
	 * rows.
	 */
	private List data;

	private String testData;

	@Override
	public String getFamily()
	{
		return "matrix.faces.DataSource";
	}

	@Override
	public String getTagName()
	{
		return "dataSource";
	}

	public DataSource()
	{
		super();
		// The renderer type reuses the same string that getFamily returns.
		setRendererType("matrix.faces.DataSource");
	}

	/**
	 * A value set through a setter wins. Otherwise an isQueryCached value expression is evaluated
	 * and its text parsed, so "true" in any case gives true, while null, a missing expression or
	 * any other text gives false.
	 */
	public boolean getIsQueryCached()
	{
		if (isQueryCached != null)
			return isQueryCached.booleanValue();

		ValueExpression ve = getValueExpression("isQueryCached");
		if (ve != null)
		{
			Object result = ve.getValue(getFacesContext().getELContext());
			if (result == null)
			{
				return false;
			}
			return Boolean.valueOf(result.toString());
		}
		return false;
	}

	public boolean isQueryCached()
	{
		return getIsQueryCached();
	}

	public void setIsQueryCached(boolean isQueryCached)
	{
		this.isQueryCached = isQueryCached;
	}

	public String getEntity()
	{
		return entity;
	}

	public void setEntity(String entity)
	{
		this.entity = entity;
	}

	public String getForeignKey()
	{
		return foreignKey;
	}

	public void setForeignKey(String foreignKey)
	{
		this.foreignKey = foreignKey;
	}

	public String getDataSortType()
	{
		return dataSortType;
	}

	public void setDataSortType(String dataSortType)
	{
		this.dataSortType = dataSortType;
	}

	public String getQueryCondition()
	{
		return queryCondition;
	}

	public void setQueryCondition(String queryCondition)
	{
		this.queryCondition = queryCondition;
	}

	public String getDataProcessor()
	{
		return dataProcessor;
	}

	public void setDataProcessor(String dataProcessor)
	{
		this.dataProcessor = dataProcessor;
	}

	/**
	 * Boxed overload that also accepts null, which makes getIsQueryCached fall back to the value
	 * expression.
	 */
	public void setIsQueryCached(Boolean isQueryCached)
	{
		this.isQueryCached = isQueryCached;
	}

	// === build data fields ===
	public String getDataFieldsHeader()
	{
		// Joins each DataSourceItem child as id:"title" into a brace-wrapped object and skips
		// other children; e.g. ids a and b titled Name and Age give {a:"Name",b:"Age"}, and no
		// items give an empty string.
		StringBuffer fieldsSB = new StringBuffer();
		List<MUIComponent> fields = getChildren();
		if (fields != null && fields.size() > 0)
		{
			Iterator it = fields.iterator();
			while (it.hasNext())
			{
				Object obj = it.next();
				if (obj instanceof DataSourceItem)
				{
					DataSourceItem dataField = (DataSourceItem) obj;
					String id = dataField.getId();
					String name = dataField.getTitle();
					if (fieldsSB != null && fieldsSB.length() > 0)
					{
						fieldsSB.append(",");
					}
					fieldsSB.append(id);
					fieldsSB.append(":");
					fieldsSB.append("\"");
					fieldsSB.append(name);
					fieldsSB.append("\"");
				}
			}
		}
		if (fieldsSB.length() > 0)
			return "{" + fieldsSB.toString() + "}";
		return fieldsSB.toString();
	}

	// === build data fields ===
	public String getDataFields()
	{
		// Collects the descriptor from buildDataField for each DataSourceItem child into a
		// bracketed array, and returns null rather than "[]" when there is none.
		StringBuffer fieldsSB = new StringBuffer();
		List<MUIComponent> fields = getChildren();
		if (fields != null && fields.size() > 0)
		{
			Iterator it = fields.iterator();
			while (it.hasNext())
			{
				Object obj = it.next();
				if (obj instanceof DataSourceItem)
				{
					DataSourceItem dataField = (DataSourceItem) obj;
					String fieldStr = buildDataField(dataField);
					if (!FacesUtils.isEmpty(fieldStr))
					{
						if (fieldsSB.length() > 0)
						{
							fieldsSB.append(",");
						}
						fieldsSB.append(fieldStr);
					}
				}
			}
		}
		if (fieldsSB.length() > 0)
			return "[" + fieldsSB.toString() + "]";
		return null;
	}

	/**
	 * Writes one field descriptor. The name is the property name, and the title falls back to that
	 * name when empty. The type comes from displayType when set, else from propertyType mapped
	 * case-insensitively, e.g. NUMBER gives 'float' and an unknown type gives 'text'; with neither
	 * set, no type key is written.
	 */
	private String buildDataField(DataSourceItem dataField)
	{
		StringBuffer fieldSB = new StringBuffer();
		fieldSB.append("{");

		// set name
		fieldSB.append("name:\"" + dataField.getPropertyName() + "\"");

		String title = dataField.getTitle();
		if (!FacesUtils.isEmpty(title))
		{
			fieldSB.append(",title:\"" + dataField.getTitle() + "\"");
		} else
		{
			// set title,default as name
			fieldSB.append(",title:\"" + dataField.getPropertyName() + "\"");
		}

		// set type
		if (!FacesUtils.isEmpty(dataField.getDisplayType()))
		{
			fieldSB.append(",type:\"" + dataField.getDisplayType() + "\"");
		} else if (!FacesUtils.isEmpty(dataField.getPropertyType()))
		{
			if ("boolean".equalsIgnoreCase(dataField.getPropertyType()))
				fieldSB.append(",type:'boolean'");
			else if ("date".equalsIgnoreCase(dataField.getPropertyType()))
				fieldSB.append(",type:'date'");
			else if ("datetime".equalsIgnoreCase(dataField.getPropertyType()))
				fieldSB.append(",type:'datatime'");
			else if ("number".equalsIgnoreCase(dataField.getPropertyType()))
				fieldSB.append(",type:'float'");
			else
				fieldSB.append(",type:'text'");
		}

		// set ImageURLPrefix/imageURLSuffix
		if (!FacesUtils.isEmpty(dataField.getImageURLPrefix()))
		{
			fieldSB.append(",imageURLPrefix:\"" + dataField.getImageURLPrefix() + "\"");
		}
		if (!FacesUtils.isEmpty(dataField.getImageURLSuffix()))
		{
			fieldSB.append(",imageURLSuffix:\"" + dataField.getImageURLSuffix() + "\"");
		}

		// set formatCellValue
		if (!FacesUtils.isEmpty(dataField.getFormatCellValue()))
		{
			// formatCellValue names a client-side function, which is wrapped in a function that
			// forwards the five grid callback arguments to it.
			fieldSB.append(",formatCellValue:function(value, record, rowNum, colNum,grid){return " + dataField.getFormatCellValue()
					+ "(value, record, rowNum, colNum,grid);}");
		}

		fieldSB.append("}");
		return fieldSB.toString();
	}

	public String getDataJsonForGrid(MFacesContext context)
	{
		// A null condition makes loadData use the processor's no-condition overload.
		return getDataJsonForGrid(context, null);
	}

	public void loadData()
	{
		this.loadData(null);
	}

	/**
	 * 通过指定的或默认的DataProcessor加载数据
	 */
	public void loadData(String condition)
	{
		// A service name that resolves to null leaves processor null; then nothing is loaded and
		// data keeps its previous value.
		DataProcessor processor = null;
		if (dataProcessor != null && dataProcessor.trim().length() > 0)
		{
			processor = (DataProcessor) AppContext.getService(dataProcessor);
		} else
		{
			processor = new DefaultDataProcessor();
		}
		if (processor != null)
		{
			// An empty or null condition selects the one-argument loadData.
			if (FacesUtils.isEmpty(condition))
				processor.loadData(this);
			else
				processor.loadData(this, condition);
		}
	}

	/**
	 * 返回自定义扩展数据查询条件属性
	 */
	public String getQueryString()
	{
		String queryStr = null;

		if (!FacesUtils.isEmpty(queryStr))
		{
			queryStr += queryCondition;
		} else
		{
			queryStr = queryCondition;
		}

		// A null queryCondition leaves an empty string, so the later trim and append steps work on
		// text.
		if (queryStr == null)
			queryStr = "";

		// 2. 外键查询条件
		String foreignKeyValue = this.getFacesContext().getExternalContext().getRequestParameterMap().get("mdatasource_" + getId() + "_foreignKey_Value");
		// The foreign-key value comes from the request parameter mdatasource_<id>_foreignKey_Value
		// and is applied only when both it and foreignKey are non-empty.
		if (!FacesUtils.isEmpty(foreignKey) && !FacesUtils.isEmpty(foreignKeyValue))
		{
			// The field's SDO type name picks the literal form. Strings are quoted with their
			// single quotes doubled, and numbers and booleans are parsed, so a text value on a
			// long field throws NumberFormatException out of this method. A type matched by no
			// branch adds no condition.
			Type objType = DataObjectHelper.getDataObjectOfEntity(this.getEntity()).getType();
			String typeName = getFieldTypeName(objType, foreignKey);
			String foreignCondition = null;

			if (DataObjectHelper.isType(typeName, new String[] { "string" }))
			{
				foreignCondition = foreignKey + "='" + foreignKeyValue.replace("'", "''") + "'";
			} else if (DataObjectHelper.isDouble(typeName))
			{
				if (foreignKeyValue instanceof String)
				{
					foreignCondition = foreignKey + "=" + Double.valueOf(String.valueOf(foreignKeyValue));
				}
			} else if (DataObjectHelper.isLong(typeName))
			{
				if (foreignKeyValue instanceof String)
				{
					foreignCondition = foreignKey + "=" + Long.valueOf(String.valueOf(foreignKeyValue));
				}
			} else if (DataObjectHelper.isFloat(typeName))
			{
				if (foreignKeyValue instanceof String)
				{
					foreignCondition = foreignKey + "=" + Float.valueOf(String.valueOf(foreignKeyValue));
				}
			} else if (DataObjectHelper.isBoolean(typeName))
			{
				if (foreignKeyValue instanceof String)
				{
					foreignCondition = foreignKey + "=" + Boolean.valueOf(String.valueOf(foreignKeyValue));
				}
			} else if (DataObjectHelper.isInt(typeName))
			{
				if (foreignKeyValue instanceof String)
				{
					foreignCondition = foreignKey + "=" + Integer.valueOf(String.valueOf(foreignKeyValue));
				}
			}

			if (!FacesUtils.isEmpty(foreignCondition))
			{
				if (!FacesUtils.isEmpty(queryStr))
				{
					// Example: queryCondition a=1 and a string key pid with value 7 give a=1 AND (
					// pid='7' ) .
					queryStr += " AND ( " + foreignCondition + " ) ";
				} else
				{
					queryStr = foreignCondition;
				}
			}
		}

		// 3. 自定义查询条件
		// 动态查询条件
		String keyword = this.getFacesContext().getExternalContext().getRequestParameterMap().get("keyword");
		// The keyword request parameter is matched against each DataSourceItem child, using the
		// child's id as the field path, and the per-field conditions are joined with OR.
		if (keyword != null && keyword.trim().length() > 0)
		{
			String keywordStr = "";
			List<MUIComponent> fields = getChildren();
			if (fields != null && fields.size() > 0)
			{
				Iterator it = fields.iterator();
				while (it.hasNext())
				{
					Object obj = it.next();
					if (obj instanceof DataSourceItem)
					{
						DataSourceItem dataField = (DataSourceItem) obj;
						String fieldKey = dataField.getId();
						Type objType = DataObjectHelper.getDataObjectOfEntity(this.getEntity()).getType();
						String queryFieldStr = null;
						// A keyword that does not parse as the field's number type drops only that
						// field; a missing property still throws from getFieldTypeName.
						try
						{
							queryFieldStr = getQueryFieldStr(objType, fieldKey, keyword);
						} catch (NumberFormatException e)
						{
							// keyword is not a valid value for this numeric field
						}
						if (!FacesUtils.isEmpty(queryFieldStr))
						{
							if (keywordStr.length() > 0)
								keywordStr += " OR ";
							keywordStr += " ( " + queryFieldStr + " ) ";
						}
					}
				}
			}
			if (keywordStr.length() > 0)
			{
				// Example: keyword 12 over a string field name and an int field age gives ( o.name
				// like '%12%' ) OR ( o.age=12 ), while keyword abc keeps only the name test. A
				// non-blank earlier condition is ANDed in front.
				queryStr = queryStr.trim().length() > 0 ? " ( " + queryStr + " ) AND ( " + keywordStr + " ) " : keywordStr;
			}
		}

		if (queryStr != null && queryStr.trim().length() > 0)
		{
			// Non-blank results are wrapped in one more pair of parentheses; a blank result is
			// returned unchanged.
			queryStr = " ( " + queryStr + " ) ";
		}

		return queryStr;
	}

	/**
	 * Builds one keyword test on o.<field>. Strings get a LIKE with %…% and doubled single quotes,
	 * numbers and booleans get equality with a parsed literal, and a null key or unmatched type
	 * gives null.
	 */
	private String getQueryFieldStr(Type objType, String fieldKey, String searchValue)
	{
		if (fieldKey == null)
			return null;

		String typeName = getFieldTypeName(objType, fieldKey);
		String condition = null;

		if (DataObjectHelper.isType(typeName, new String[] { "string" }))
		{
			fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
			condition = fieldKey + " like '%" + (searchValue.replace("'", "''")) + "%' ";
		} else if (DataObjectHelper.isDouble(typeName))
		{
			if (searchValue instanceof String)
			{
				fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
				condition = fieldKey + "=" + Double.valueOf(String.valueOf(searchValue));
			}
		} else if (DataObjectHelper.isLong(typeName))
		{
			if (searchValue instanceof String)
			{
				fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
				condition = fieldKey + "=" + Long.valueOf(String.valueOf(searchValue));
			}
		} else if (DataObjectHelper.isFloat(typeName))
		{
			if (searchValue instanceof String)
			{
				fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
				condition = fieldKey + "=" + Float.valueOf(String.valueOf(searchValue));
			}
		} else if (DataObjectHelper.isBoolean(typeName))
		{
			if (searchValue instanceof String)
			{
				fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
				condition = fieldKey + "=" + Boolean.valueOf(String.valueOf(searchValue));
			}
		} else if (DataObjectHelper.isInt(typeName))
		{
			if (searchValue instanceof String)
			{
				fieldKey = TABLE_ALIAS + "." + fieldKey.trim();
				condition = fieldKey + "=" + Integer.valueOf(String.valueOf(searchValue));
			}
		}

		return condition;
	}

	/**
	 * 根据字段名称获取类型，支持级联
	 * contractItems.Product.factors
	 */
	public String getFieldTypeName(Type objType, String fieldName)
	{
		// Walks a dotted path one property at a time, each step resolving in the type reached by
		// the step before, and returns the last type's name. An unknown segment throws
		// RuntimeException.
		String[] properties = fieldName.split("\\.");
		Type type = null;
		for (String property : properties)
		{
			Property propertyType = objType.getProperty(property);
			if (propertyType == null)
			{
				throw new RuntimeException("there is no property :" + property + " of " + objType);
			}

			type = propertyType.getType();
			objType = type;
		}
		return type.getName();
	}

	/**
	 * Ajax返回Grid data
	 */
	public String getDataJsonForGrid(MFacesContext context, String condition)
	{
		StringBuffer dataSB = new StringBuffer();
		// clientId also names the request-map key clientId_data that each row is published under.
		String clientId = this.getClientId(context);
		// load data
		loadData(condition);
		// Rows are read from the data field after loadData has run.
		List dataList = getData();
		if (dataList != null && dataList.size() > 0)
		{
			for (Object obj : dataList)
			{
				// Each row is published in the request map before its fields are read, so the EL
				// built below resolves against the current row; e.g. keyName product.name
				// evaluates #{<clientId>_data.product.name}.
				Object data = obj;
				// 为了兼容ValueExpression，将每个VO对象放到request中
				MFacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(clientId + "_data", data);
				if (dataSB.length() > 0)
				{
					dataSB.append(",");
				}
				dataSB.append("{");
				for (MUIComponent uc : getChildren())
				{
					if (uc instanceof DataSourceItem)
					{
						DataSourceItem dataField = (DataSourceItem) uc;
						// Items whose rendered attribute is false are left out of every row.
						Boolean rendered = (Boolean)dataField.getAttributes().get("rendered");
						if(!rendered) continue;
						String keyName = dataField.getPropertyName();
						if (keyName != null)
						{
							// 支持级联字段
							Object v = null;
							if (keyName != null && keyName.trim().length() > 0)
							{
								// No comma is written right after the row's opening brace, so the
								// first field written in a row has no leading comma.
								if (dataSB.length() > 1)
								{
									// 避免： {{ xx:1,
									if (!"{".equals(dataSB.substring(dataSB.length() - 1)))
									{
										dataSB.append(",");
									}
								}
								v = context.getApplication().evaluateExpressionGet(context, "#{" + clientId + "_data" + "." + keyName + "}", Object.class);
								// Nested SDO DataObjects are not serialised; their key is written
								// with an empty string value.
								if (v instanceof DataObject)
								{
									appendJsonData(dataSB, keyName,null);
									continue;
								}
								appendJsonData(dataSB, keyName, v);
							}
						}
					}
				}
				dataSB.append("}");
			}
			if (dataSB.length() > 0)
			{
				// Output shape, e.g. [{"name":"A","age":3},{"name":"B","age":4}].
				return "[" + dataSB + "]";
			}
			setData(null);
			return "[]";
		} else
		{
			// An empty or null list clears data and returns an empty array.
			setData(null);
			return "[]";
		}
	}

	private void appendJsonData(StringBuffer sb,String keyName,Object value){
		// Dots become underscores so a cascaded path stays one flat key, e.g. product.name becomes
		// "product_name".
		keyName = keyName.replace('.', '_');
			
		String result = convertValue(value);
		sb.append("\"" + keyName.trim() + "\"" + ":" + result);
	}
	
	private static String convertValue(Object value){
		
		// Null gives an empty string literal. Dates become a script new Date(year, month, day,
		// hour, minute, second) call using GregorianCalendar's zero-based month, which the script
		// Date constructor also expects, so March gives 2. Numbers and booleans are written bare.
		String valueStr = "\"\"";
		
		if (value == null )
		{
			return valueStr;
		}
		if (value instanceof Date)
		{
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) value);

			valueStr = "new Date(" + c.get(GregorianCalendar.YEAR) + "," + c.get(GregorianCalendar.MONTH) + "," + c.get(GregorianCalendar.DATE) + "," + c.get(GregorianCalendar.HOUR_OF_DAY) + "," + c.get(GregorianCalendar.MINUTE)
					+ "," + c.get(GregorianCalendar.SECOND) + ")";

		} else if (value instanceof Integer || value.getClass().equals(int.class))
		{
			valueStr = value + "";
		} else if (value instanceof Long || value.getClass().equals(long.class))
		{
			valueStr = value + "";
		} else if (value instanceof Float || value.getClass().equals(float.class))
		{
			valueStr = value + "";
		} else if (value instanceof Double || value.getClass().equals(double.class))
		{
			valueStr = value + "";
		} else if (value instanceof Boolean || value.getClass().equals(boolean.class))
		{
			valueStr = value + "";
		} else
		{
			// Other values are quoted after escaping backslashes and double quotes, and carriage
			// returns and line feeds become the two-character sequences \r and \n; e.g. say "hi"
			// becomes "say \"hi\"".
			String v = value.toString().replace("\\", "\\\\").replaceAll("\"", "\\\\\"");
			v = v.toString().replaceAll("\\r", "\\\\\\r").replaceAll("\\n", "\\\\\\n");
			valueStr = "\"" + v + "\"";
		}
		
		return valueStr;
	}
	
	/**
	 * Writes one key:value pair as appendJsonData does, except that null and Date values get the
	 * key without quotes, and backslashes in text are not escaped.
	 */
	private static void appendJsonData2(StringBuffer sb, String keyName, Object value)
	{
		keyName = keyName.replace('.', '_');
		if (value == null )
		{
			sb.append(keyName.trim() + ":" + "\"\"");
			return;
		}
		if (value instanceof Date)
		{
			GregorianCalendar c = new GregorianCalendar();
			c.setTime((Date) value);

			sb.append(keyName.trim() + ":new Date(" + c.get(GregorianCalendar.YEAR) + "," + c.get(GregorianCalendar.MONTH) + "," + c.get(GregorianCalendar.DATE) + "," + c.get(GregorianCalendar.HOUR_OF_DAY) + ","
					+ c.get(GregorianCalendar.MINUTE) + "," + c.get(GregorianCalendar.SECOND) + ")");

		} else if (value instanceof Integer || value.getClass().equals(int.class))
		{
			sb.append("\"" + keyName.trim() + "\"" + ":" + value);
		} else if (value instanceof Long || value.getClass().equals(long.class))
		{
			sb.append("\"" + keyName.trim() + "\"" + ":" + value);
		} else if (value instanceof Float || value.getClass().equals(float.class))
		{
			sb.append("\"" + keyName.trim() + "\"" + ":" + value);
		} else if (value instanceof Double || value.getClass().equals(double.class))
		{
			sb.append("\"" + keyName.trim() + "\"" + ":" + value);
		} else if (value instanceof Boolean || value.getClass().equals(boolean.class))
		{
			sb.append("\"" + keyName.trim() + "\"" + ":" + value);
		} else
		{
			String v = value.toString().replaceAll("\"", "\\\\\"");
			v = v.toString().replaceAll("\\r", "\\\\\\r").replaceAll("\\n", "\\\\\\n");
			sb.append("\"" + keyName.trim() + "\"" + ":\"" + v + "\"");
		}
	}

	public List getData()
	{
		return data;
	}

	public void setData(List data)
	{
		this.data = data;
	}

	public String getTestData()
	{
		return testData;
	}

	public void setTestData(String data)
	{
		this.testData = data;
	}

}
