/*
 * Holds the statistics module's fixed names: the main table alias, the system field property
 * names, and the chart type codes. StatisticsHelper maps some of these field names to columns and
 * editors. getChartTypeStr turns a stored chart code into the chart type text that is sent to the
 * client.
 */
package com.gallarel.statistic.admin.util;

public class DiagramEnum {

	public final static String MAIN_TABLE="mm";
	public final static String SYS_FILED_1 = "mBizId";
	public final static String SYS_FILED_2 = "createUser";
	public final static String SYS_FILED_3 = "lastModifyUser";
	public final static String SYS_FILED_4 = "createDate";
	public final static String SYS_FILED_5 = "lastModifyDate";
	public final static String SYS_FILED_6 = "lockUser";
	public final static String SYS_FILED_7 = "mStatus";
	public final static String SYS_FILED_8 = "cOrder";
	public final static String SYS_FILED_9 = "orgId";

	public final static String BASIC_CODE="基本代码";
	public  static final String DIMENSIONITEM_SUFFIX="_di";



	public static  interface CHARTTYPE{

		/**
		 * Each constant pairs the chart type text with its numeric code. Codes 2 and 3 both yield
		 * "bar", so the horizontal layout can only be told apart by its code.
		 */
		public enum CHART_TYPE{
		    CHART_TYPE_LINE("line",1),CHART_TYPE_BAR("bar",2),CHART_TYPE_BAR_HORIZONTAL("bar",3),CHART_TYPE_PIE("pie",4),CHART_TYPE_SCATTER("scatter",5),
		    CHART_TYPE_RADAR("radar",6),CHART_TYPE_FUNNEL("funnel",7),CHART_TYPE_TABLE("tableList",8);
		    // 成员变量
		    private final int value;
		    private final String text;
	
		    // 取得值
		    public int getValue(){
		        return this.value;
		    }

		    // 取得文本值
		    public String getText(){
		        return this.text;
		    }
		    // 构造函数
		    private CHART_TYPE(String text,int value){
		        this.value = value;
		        this.text = text;
		    }
		}
		
		
		
		public String getName();
		
		public  String getCode();
		
		
		
	}


    /**
     * Scans the constants in declaration order and returns the text of the first one whose code
     * matches, e.g. 3 gives "bar"; an unknown code gives the empty string.
     */
    public static String  getChartTypeStr(int value){
    	

    	for (CHARTTYPE.CHART_TYPE ct : CHARTTYPE.CHART_TYPE.values()) {

			if(value==ct.getValue()){
				return  ct.getText();
			}
		}
		return "";

    }
}
