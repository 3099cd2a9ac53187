/*
 * Integer codes for collection kinds and relationship endpoints; both groups reuse 1 to 3, so
 * compare only within one group.
 */
package com.gallarel.designer.dsc.er.models.serialize;

public class SerializationConstants {
	public static final int BAG = 1;
	public static final int LIST = 2;
	public static final int SET = 3;
	public static final int SOURCE_ENDPOINT = 1;
	public static final int TARGET_ENDPOINT = 2;
    public static final int SELF_RELATIONSHIP_ENDPOINT = 3;

}
