/*
 * Typesafe set of fourteen data kinds. Each kind is a singleton built by the private constructor,
 * with an int code that matches the parallel *_TYPE constants. valueToType turns a code back into
 * its shared instance, so instances can be compared by identity. toString, modeToString and
 * stringToMode translate through the static stringMap. The types array lists all fourteen
 * instances, with BIGDECIMAL placed before BYTES although their codes are 9 and 8.
 */
package com.gallarel.form.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Class DataType
 */
public class DataType {

  /**
   * Field STRING
   */
  public static final DataType STRING = new DataType(1);

  /**
   * Field INTEGER
   */
  public static final DataType INTEGER = new DataType(2);

  /**
   * Field LONG
   */
  public static final DataType LONG = new DataType(3);

  /**
   * Field FLOAT
   */
  public static final DataType FLOAT = new DataType(4);

  /**
   * Field DOUBLE
   */
  public static final DataType DOUBLE = new DataType(5);

  /**
   * Field BOOLEAN
   */
  public static final DataType BOOLEAN = new DataType(6);

  /**
   * Field DATE
   */
  public static final DataType DATE = new DataType(7);

  /**
   * Field BIGDECIMAL
   */
  public static final DataType BIGDECIMAL = new DataType(9);

  /**
   * Field TIMESTAMP
   */
  public static final DataType TIMESTAMP = new DataType(10);

  /**
   * Field BYTES
   */
  public static final DataType BYTES = new DataType(8);

  /**
   * List value
   */
  public static final DataType LIST = new DataType(11);

  /**
   * Page tag
   */
  public static final DataType PAGE = new DataType(12);
  
  /**
   * DataObject
   */
  public static final DataType DATAOBJECT = new DataType(13);
  
  
  /**
   * Java Object
   */
  public static final DataType OBJECT = new DataType(14);

  /**
   * Field types
   */
  public static final DataType[] types = {
          DataType.STRING,DataType.INTEGER,DataType.LONG, DataType.FLOAT, DataType.DOUBLE, DataType.BOOLEAN,
          DataType.DATE,DataType.BIGDECIMAL,DataType.TIMESTAMP,DataType.BYTES,DataType.LIST,DataType.PAGE ,DataType.DATAOBJECT,DataType.OBJECT};

  /**
   * Constant STRING_TYPE
   */
  public static final int STRING_TYPE = 1;

  /**
   * Constant INTEGER_TYPE
   */
  public static final int INTEGER_TYPE = 2;

  /**
   * Constant LONG_TYPE
   */
  public static final int LONG_TYPE = 3;

  /**
   * Constant FLOAT_TYPE
   */
  public static final int FLOAT_TYPE = 4;

  /**
   * Constant DOUBLE_TYPE
   */
  public static final int DOUBLE_TYPE = 5;

  /**
   * Constant BOOLEAN_TYPE
   */
  public static final int BOOLEAN_TYPE = 6;

  /**
   * Constant DATE_TYPE
   */
  public static final int DATE_TYPE = 7;

  /**
   * Constant BYTES_TYPE
   */
  public static final int BYTES_TYPE = 8;
  
  /**
   * Constant BIGDECIMAL_TYPE
   */
  public static final int BIGDECIMAL_TYPE = 9;

  /**
   * Constant TIMESTAMP_TYPE
   */
  public static final int TIMESTAMP_TYPE = 10;
  
  /**
   * list type
   */
  public static final int LIST_TYPE = 11;
  
  /**
   * Page tag.
   */
  public static final int PAGE_TYPE = 12;
  
  /**
   * Constant DATAOBJECT_TYPE
   */
  public static final int DATAOBJECT_TYPE = 13;
  
  
  /**
   * Code for OBJECT; valueToType(14) returns the OBJECT instance.
   */
  public static final int OBJECT_TYPE = 14;

  /**
   * Keys are DataType instances and values are strings; equals and hashCode are not overridden, so
   * lookups match by identity.
   */
  private static HashMap stringMap = new HashMap();

  /**
   * The constructor replaces the -1 initializer, so each instance reports the code it was built
   * with.
   */
  private int value = -1;

  /**
   * Private, so the constants declared here are the only instances, which lets == stand in for
   * equals.
   */
  private DataType(int value) {
    this.value = value;
  }

  /**
   * Method getValue
   *
   * @return int
   */
  public int getValue() {
    // Returns the same number as the matching int constant; for example, DataType.LONG.getValue()
    // is 3, equal to LONG_TYPE.
    return value;
  }

  public String toString() {
    // Returns null for a type that has no entry in stringMap.
    return (String) stringMap.get(this);
  }

  /**
   * Method modeToString
   *
   * @param mode
   *
   * @return String
   */
  public static String modeToString(DataType mode) {
    // Same lookup as toString, but static; a null mode is looked up as a null key.
    return (String) stringMap.get(mode);
  }

  /**
   * Method stringToMode
   *
   * @param mode
   *
   * @return DataType
   */
  public static DataType stringToMode(String mode) {
    // Reverse lookup by scanning every entry, so its cost grows with the size of the map.
    Iterator keys = stringMap.keySet().iterator();

    while (keys.hasNext()) {
      DataType key = (DataType) keys.next();
      String value = (String) stringMap.get(key);

      // equals is called on the stored name, so a null mode matches nothing and the method falls
      // through to null; if two types share a name, HashMap iteration order decides which one is
      // returned.
      if (value.equals(mode)) {
        return key;
      }
    }

    return null;
  }

  /**
   * Method valueToType
   *
   * @param value
   *
   * @return DataType
   */
  public static DataType valueToType(int value) {
    // Maps each code from 1 to 14 to its shared instance; for example, 9 yields BIGDECIMAL and 8
    // yields BYTES.
    if (value == 1) {
      return DataType.STRING;
    }

    if (value == 2) {
      return DataType.INTEGER;
    }

    if (value == 3) {
      return DataType.LONG;
    }

    if (value == 4) {
      return DataType.FLOAT;
    }

    if (value == 5) {
      return DataType.DOUBLE;
    }

    if (value == 6) {
      return DataType.BOOLEAN;
    }

    if (value == 7) {
      return DataType.DATE;
    }

    if (value == 8) {
      return DataType.BYTES;
    }

    if (value == 9) {
      return DataType.BIGDECIMAL;
    }

    if (value == 10) {
      return DataType.TIMESTAMP;
    }
    
    if (value == 11) {
        return DataType.LIST;
      }
    
    if (value == 12) {
        return DataType.PAGE;
      }
    
    if (value == 13) {
        return DataType.DATAOBJECT;
      }
    
    if (value == 14) {
        return DataType.OBJECT;
      }

    
    // Any code outside 1 to 14, such as 0 or 15, has no type and yields null.
    return null;
  }
}
