/*
 * Integer codes for relation kinds and for endpoints; both groups use the values 1 to 3, so a
 * value alone does not tell which group it belongs to.
 */
package com.gallarel.form.entity.models.serialize;

public class SerializationConstants {
	// 关联关系类型
	public static final int BAG = 1;
	public static final int LIST = 2;
	public static final int SET = 3;
	// 关联关系的EndPoint，每种关系类型，可以适用一个或多个EndPoint。
	public static final int SOURCE_ENDPOINT = 1;
	public static final int TARGET_ENDPOINT = 2;
	public static final int SELF_RELATIONSHIP_ENDPOINT = 3;
}
