/*
 * Typesafe set of twelve editor kinds. Each kind is a singleton built by the private constructor,
 * with an int code that matches the *_TYPE constants. The class is Serializable, and readResolve
 * maps a deserialized object back to its constant through valueToType, so identity comparison
 * survives a serialization round trip. toString, modeToString and stringToMode read names from the
 * static stringMap. The types array holds all twelve but not in code order: CHECKBOX comes before
 * RADIO, and LIST comes after FILEUPLOAD.
 */
package com.gallarel.form.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class EditorType
 */
public final class EditorType implements Serializable {

    /**
     * Field INPUTTEXT
     */
    public static final EditorType INPUTTEXT = new EditorType(1);

    /**
     * Field DATE
     */
    public static final EditorType DATE = new EditorType(2);

    /**
     * Field TIME
     */
    public static final EditorType TIME = new EditorType(3);
    
    /**
     * Field SPINNER
     */
    public static final EditorType SPINNER = new EditorType(4);
    
    /**
     * Field COMBOBOX
     */
    public static final EditorType COMBOBOX = new EditorType(5);
    
    /**
     * Field RADIO
     */
    public static final EditorType RADIO = new EditorType(6);
    
    /**
     * Field CHECKBOX
     */
    public static final EditorType CHECKBOX = new EditorType(7);
    
    /**
     * Field CHECKBOXGROUP
     */
    public static final EditorType CHECKBOXGROUP = new EditorType(8);
    
    /**
     * Field RADIOGROUP
     */
    public static final EditorType RADIOGROUP = new EditorType(9);
    
    /**
     * Field TextArea
     */
    public static final EditorType TEXTAREA = new EditorType(10);
    
    /**
     * Field List
     */
    public static final EditorType LIST = new EditorType(11);
    
    
    /**
     * Field FILEUPLOAD
     */
    public static final EditorType FILEUPLOAD = new EditorType(12);
    
    
    /**
     * Field types
     */
    public static final EditorType[] types = {
    	EditorType.INPUTTEXT, EditorType.DATE, EditorType.TIME, EditorType.SPINNER, EditorType.COMBOBOX, EditorType.CHECKBOX, EditorType.RADIO, EditorType.CHECKBOXGROUP, EditorType.RADIOGROUP,EditorType.TEXTAREA,EditorType.FILEUPLOAD,EditorType.LIST };

    /**
     * Constant INPUTTEXT_TYPE
     */
    public static final int INPUTTEXT_TYPE = 1;
    
    /**
     * Constant DATE_TYPE
     */
    public static final int DATE_TYPE = 2;
    
    /**
     * Constant TIME_TYPE
     */
    public static final int TIME_TYPE = 3;
    
    /**
     * Constant SPINNER_TYPE
     */
    public static final int SPINNER_TYPE = 4;
    
    /**
     * Constant COMBOBOX_TYPE
     */
    public static final int COMBOBOX_TYPE = 5;
    
    /**
     * Constant RADIO_TYPE
     */
    public static final int RADIO_TYPE = 6;
    
    /**
     * Constant CHECKBOX_TYPE
     */
    public static final int CHECKBOX_TYPE = 7;
    
    /**
     * Constant CHECKBOXGROUP_TYPE
     */
    public static final int CHECKBOXGROUP_TYPE = 8;
    
    /**
     * Constant RADIOGROUP_TYPE
     */
    public static final int RADIOGROUP_TYPE = 9;
    
    /**
     * Constant TEXTAREA_TYPE
     */
    public static final int TEXTAREA_TYPE = 10;
    /**
     * Constant LIST_TYPE
     */
    public static final int LIST_TYPE = 11;
    
    /**
     * Constant FILEUPLOAD_TYPE
     */
    public static final int FILEUPLOAD_TYPE = 12;
    
   
   

    /**
     * Static, so it is not written during serialization; keyed by instance identity because equals
     * and hashCode are not overridden.
     */
    private static HashMap stringMap = new HashMap();

    /**
     * The only instance state that serialization writes; readResolve relies on it to find the
     * matching constant.
     */
    private int value = -1;

    /**
     * Private, so the twelve constants are the only instances built here; deserialization creates
     * objects without calling it, and readResolve makes up for that.
     */
    private EditorType(int value) {
        this.value = value;
    }

    /**
     * Returns the shared constant for a deserialized instance so identity comparison works.
     */
    private Object readResolve() throws ObjectStreamException {
        // Example: a stream holding value 5 resolves to COMBOBOX.
        EditorType type = valueToType(value);
        // A value outside 1 to 12 keeps the freshly read object, which then matches no constant by
        // ==.
        return type != null ? type : this;
    }

    /**
     * Method getValue
     *
     * @return int
     */
    public int getValue() {
        // For example, TEXTAREA.getValue() returns 10, the same as TEXTAREA_TYPE.
        return value;
    }

    public String toString() {
        // Null when this type has no entry in stringMap.
        return (String) stringMap.get(this);
    }

    /**
     * Method modeToString
     *
     * @param mode
     *
     * @return String
     */
    public static String modeToString(EditorType mode) {
        // Static form of toString; a null mode is looked up as a null key.
        return (String) stringMap.get(mode);
    }

    /**
     * Method stringToMode
     *
     * @param mode
     *
     * @return EditorType
     */
    public static EditorType stringToMode(String mode) {

        // Linear scan over all entries to invert the type-to-name mapping.
        Iterator keys = stringMap.keySet().iterator();

        while (keys.hasNext()) {

            EditorType key   = (EditorType) keys.next();
            String     value = (String) stringMap.get(key);

            // equals is called on the stored name, so a null mode never matches; if names repeat,
            // HashMap iteration order picks the result.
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
     * @return EditorType
     */
    public static EditorType valueToType(int value) {

        // Compares against the named constants, so 11 maps to LIST and 12 maps to FILEUPLOAD
        // whatever their order in the types array.
        if (value == INPUTTEXT_TYPE) {
            return INPUTTEXT;
        }

        if (value == DATE_TYPE) {
            return DATE;
        }

        if (value == TIME_TYPE) {
            return TIME;
        }

        if (value == SPINNER_TYPE) {
            return SPINNER;
        }

        if (value == COMBOBOX_TYPE) {
            return COMBOBOX;
        }

        if (value == RADIO_TYPE) {
            return RADIO;
        }

        if (value == CHECKBOX_TYPE) {
            return CHECKBOX;
        }

        if (value == CHECKBOXGROUP_TYPE) {
            return CHECKBOXGROUP;
        }

        if (value == RADIOGROUP_TYPE) {
            return RADIOGROUP;
        }
        
        if (value == TEXTAREA_TYPE) {
            return TEXTAREA;
        }

        if (value == LIST_TYPE) {
            return LIST;
        }
        if (value == FILEUPLOAD_TYPE) {
            return FILEUPLOAD;
        }
        // Codes outside 1 to 12 return null, and readResolve then keeps the deserialized object.
        return null;
    }
}
