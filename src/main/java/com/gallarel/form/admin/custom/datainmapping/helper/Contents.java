/*
 * Element and attribute names shared by DataInMappingParser and DataInMappingSerializer, with ITEM
 * also used by AutomaticHelper. Writing and reading the XML through the same constants keeps both
 * sides' spelling identical, so changing a value changes the format on both sides at once.
 */
package com.gallarel.form.admin.custom.datainmapping.helper;

public class Contents {
	
	public static final String DATAS = "DataInMappings";
	
	public static final String DATA = "DataInMapping";
	
	public static final String CONDITION = "Conditions";
	
	public static final String PROPERTY = "Propeties";
	
	public static final String ITEM = "Item";
	
	public static final String NAME = "name";
	
	public static final String TYPE = "type";
	
	public static final String FORMID = "formId";
	
	public static final String FROMID = "fromId";
	
	public static final String TOID = "toId";
	public static final String TRRIGER = "triggerProName";
	
	public static final String POPUPCONDITION = "popupCondition";
	
	public static final String ISVIEWRELEFORM = "isViewReleForm";
	
	public static final String ISSHOWDETAILS = "isShowDetails";
}
