/*
 * Typesafe enumeration of route kinds as singleton instances that wrap the int codes 1 to 5.
 * valueToType maps a code to its instance. stringMap gives each instance the name used by toString
 * and stringToType. readResolve swaps a deserialized copy for the matching singleton, so comparing
 * with == keeps working after serialization.
 */
package com.gallarel.api.template.activity;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public final class RouteType implements Serializable
{

    /**
     * The constructor is private, so the five constants below are the only instances this class
     * creates. readResolve replaces any copy made by deserialization.
     */
    private RouteType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * A code with no constant, for example 7, makes valueToType return null, and deserialization
     * then yields null.
     */
    private Object readResolve() throws ObjectStreamException
    {
        return valueToType(value);
    }

    public String toString()
    {
        // RouteType does not override equals or hashCode, so the map lookup works by identity.
        // That is correct only because each kind has a single instance.
        return (String)stringMap.get(this);
    }

    public static String typeToString(RouteType type)
    {
        return (String)stringMap.get(type);
    }

    public static RouteType stringToType(String type)
    {
        // Runs a linear, case-sensitive scan. "SPLIT" returns SPLIT, while "split" or null matches
        // nothing and the method returns null.
        Iterator keys = stringMap.keySet().iterator();
        do
        {
            if(!keys.hasNext())
                break;
            RouteType key = (RouteType)keys.next();
            String stringValue = (String)stringMap.get(key);
            if(stringValue.equals(type))
                return key;
        } while(true);
        return null;
    }

    public static RouteType valueToType(int value)
    {
        if(value == START_TYPE)
            return START;
        if(value == STOP_TYPE)
            return STOP;
        if(value == SPLIT_TYPE)
            return SPLIT;
        if(value == JOIN_TYPE)
            return JOIN;
        if(value == CONDITION_TYPE)
        	return CONDITION;
        else
            return null;
    }

    public static final int START_TYPE = 1;
    public static final int STOP_TYPE = 2;
    public static final int SPLIT_TYPE = 3;
    public static final int JOIN_TYPE = 4;
    public static final int CONDITION_TYPE = 5;
    public static final RouteType START = new RouteType(START_TYPE);
    public static final RouteType STOP = new RouteType(STOP_TYPE);
    public static final RouteType SPLIT = new RouteType(SPLIT_TYPE);
    public static final RouteType JOIN = new RouteType(JOIN_TYPE);
    public static final RouteType CONDITION = new RouteType(CONDITION_TYPE);
    public static final RouteType types[] = {
        START, STOP, SPLIT, JOIN
    };
    /**
     * The map is keyed by instance and filled once, in the static block below.
     */
    private static HashMap stringMap = new HashMap();
    private int value;

    /**
     * Static initializers run in textual order, so the five constants already exist when this
     * block runs. If the block sat above them, every key would be null.
     */
    static 
    {
        stringMap.put(START, "START");
        stringMap.put(STOP, "STOP");
        stringMap.put(SPLIT, "SPLIT");
        stringMap.put(JOIN, "JOIN");
        stringMap.put(CONDITION, "CONDITION");
    }
}
