/*
 * Fixed dialect mapping java.sql.Types codes to XML Schema types, each with the XML Schema
 * namespace as its qualified name. The shared static array is handed to AbstractDialect and is
 * also searched by type name.
 */
package com.gallarel.designer.dsc.db.dialect;

import com.gallarel.form.entity.table.IColumnType;

public class XSDDialect  extends AbstractDialect {
    public XSDDialect() {
        // COLUMN_TYPES is static, so it is already filled before this constructor runs, even
        // though it is declared further down.
        super(COLUMN_TYPES);
    }
    
    /**
     * Linear search by XSD name that returns the first match or null. Several entries share a
     * name, so e.g. "xsd:string" yields the CHAR entry because it comes before the CLOB,
     * LONGVARCHAR and VARCHAR ones. A null typeName throws NullPointerException.
     */
    public static IColumnType getColumnTypeByTypeName(String typeName){
        for (IColumnType type : COLUMN_TYPES) {
            if(typeName.equals(type.getName()))
                return type;
        }
        return null;
    }
    
    /**
     * Entries with the same XSD name differ in JDBC code and in whether a size is allowed. For
     * example, xsd:string allows a size for CHAR and VARCHAR but not for CLOB or LONGVARCHAR,
     * while the logical names are keys such as type_string and type_double.
     */
    private static final IColumnType[] COLUMN_TYPES = new IColumnType[] { 
              new ColumnType("xsd:long", "type_bigint", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.BIGINT), 

              new ColumnType("xsd:int", "type_integer", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.BIT), 
             
              new ColumnType("xsd:hexBinary", "type_blob", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.BLOB), 

              new ColumnType("xsd:boolean", "type_boolean", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.BOOLEAN), 

              new ColumnType("xsd:string", "type_string","http://www.w3.org/2001/XMLSchema", true,java.sql.Types.CHAR), 

              new ColumnType("xsd:string", "type_string", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.CLOB), 

              new ColumnType("xsd:dateTime", "type_datetime", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.DATE), 

              new ColumnType("xsd:double", "type_double", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.DOUBLE), 

              new ColumnType("xsd:double", "type_double", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.FLOAT), 

              new ColumnType("xsd:int", "type_integer", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.INTEGER), 

              new ColumnType("xsd:int", "type_integer","http://www.w3.org/2001/XMLSchema", true,java.sql.Types.DECIMAL), 

              new ColumnType("xsd:hexBinary", "type_binary","http://www.w3.org/2001/XMLSchema", false,java.sql.Types.BINARY), 

              new ColumnType("xsd:hexBinary", "type_varbinary", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.VARBINARY), 

              new ColumnType("xsd:hexBinary", "type_longvarbinary", "http://www.w3.org/2001/XMLSchema", false,java.sql.Types.LONGVARBINARY), 

              new ColumnType("xsd:string", "type_string","http://www.w3.org/2001/XMLSchema", false,java.sql.Types.LONGVARCHAR), 

              new ColumnType("xsd:double", "type_numeric", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.NUMERIC), 

              new ColumnType("xsd:int", "type_integer", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.SMALLINT), 

              new ColumnType("xsd:dateTime", "type_datetime","http://www.w3.org/2001/XMLSchema", true,java.sql.Types.TIMESTAMP), 

              new ColumnType("xsd:int", "type_integer","http://www.w3.org/2001/XMLSchema", true,java.sql.Types.TINYINT), 

              new ColumnType("xsd:string", "type_string", "http://www.w3.org/2001/XMLSchema", true,java.sql.Types.VARCHAR), 

              new ColumnType("xsd:double", "type_double","http://www.w3.org/2001/XMLSchema", true,java.sql.Types.REAL) };

}
