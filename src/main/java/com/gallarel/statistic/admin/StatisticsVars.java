/*
 * Defines the integer codes and marker strings shared by the statistics module. Most code groups
 * also get a LinkedHashMap from code to Chinese display label, filled in a static initializer and
 * keyed by the constants declared beside it. Because LinkedHashMap keeps insertion order, the put
 * order fixes the order in which labels are listed. The class is abstract and holds only static
 * members.
 */
package com.gallarel.statistic.admin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class  StatisticsVars {

    /**
     * 维度项目设置模式
     */
    public static final int dimension_item_setup_mode_general = 1;    // 普通模式
    public static final int dimension_item_setup_mode_advanced = 2;   // 高级模式

    public static LinkedHashMap<Integer,String> dimensionItemSetupModel = new LinkedHashMap<Integer,String>();
    static {
        dimensionItemSetupModel.put(dimension_item_setup_mode_general,"普通");
        dimensionItemSetupModel.put(dimension_item_setup_mode_advanced,"高级");
    }

    /**
     * 维度变量数据类型
     */
    public static final int variable_datatype_string = 1;
    public static final int variable_datatype_number = 2;
    public static final int variable_datatype_date = 3;
    /**
     * variable_datatype_all is 0 but has no entry in variableDataType, so a lookup with it returns
     * null; statistics_field_type below does label 0.
     */
    public static final int variable_datatype_all = 0;

    public static LinkedHashMap<Integer,String> variableDataType = new LinkedHashMap<Integer,String>();
    static {
        variableDataType.put(variable_datatype_string,"字符串");
        variableDataType.put(variable_datatype_number,"数字");
        variableDataType.put(variable_datatype_date,"日期");
    }

    /**
     * 逻辑比较运算符
     */
    public static final int operator_gt = 1;
    public static final int operator_ge = 2;
    public static final int operator_equal = 3;
    public static final int operator_lt = 4;
    public static final int operator_le = 5;
    public static final int operator_like = 6;
    public static final int operator_unequal = 7;
    public static final int operator_null = 8;
    public static final int operator_notnull = 9;

    /**
     * Maps each comparison code to its SQL operator text. Codes 8 and 9 map to the unary "is null"
     * and "is not null", which take no right-hand value.
     */
    public static LinkedHashMap<Integer,String> operator = new LinkedHashMap<Integer,String>();
    static {
        operator.put(operator_gt,">");
        operator.put(operator_ge,">=");
        operator.put(operator_equal,"=");
        operator.put(operator_lt,"<");
        operator.put(operator_le,"<=");
        operator.put(operator_like,"like");
        operator.put(operator_unequal,"!=");
        operator.put(operator_null,"is null");
        operator.put(operator_notnull,"is not null");
    }

    /**
     * 日期区间分组方式
     */
    public static final int date_interval_year = 1;
    /**
     * Date grouping codes run from year down to day as 1 to 5, with 6 for other, and dateInterval
     * lists them in that order.
     */
    public static final int date_interval_quarter = 2;
    public static final int date_interval_month = 3;
    public static final int date_interval_week = 4;
    public static final int date_interval_day = 5;
    public static final int date_interval_other = 6;    // 其他

    public static LinkedHashMap<Integer,String> dateInterval = new LinkedHashMap<Integer,String>();
    static {
        dateInterval.put(date_interval_year,"年");
        dateInterval.put(date_interval_quarter,"季");
        dateInterval.put(date_interval_month,"月");
        dateInterval.put(date_interval_week,"周");
        dateInterval.put(date_interval_day,"日");
        dateInterval.put(date_interval_other,"其他");
    }

    /**
     * 逻辑连接符
     */
    public static final int logic_symbol_none = 0;
    /**
     * The and/or codes map to the SQL keywords that join conditions, and code 0 stands for no
     * connector.
     */
    public static final int logic_symbol_and = 1;
    public static final int logic_symbol_or = 2;

    public static LinkedHashMap<Integer,String> logicSymbol = new LinkedHashMap<Integer,String>();
    static {
        logicSymbol.put(logic_symbol_none,"");
        logicSymbol.put(logic_symbol_and,"and");
        logicSymbol.put(logic_symbol_or,"or");
    }

    /**
     * 条件值类型
     */
    public static LinkedHashMap<Integer,String> conditionValueType = new LinkedHashMap<Integer,String>();
    static {
        // These keys are the literal values 1 and 2, the same numbers as
        // expression_value_type_static and expression_value_type_dynamic below.
        conditionValueType.put(1,"静态");
        conditionValueType.put(2,"动态");
    }

    /**
     * 表达式值类型
     */
    public static final int expression_value_type_static = 1; // 静态
    public static final int expression_value_type_dynamic = 2; // 动态

    public static LinkedHashMap<Integer,String> expressionValueType = new LinkedHashMap<Integer,String>();
    static {
        // Only the static code is put, so a lookup with expression_value_type_dynamic returns
        // null.
        expressionValueType.put(expression_value_type_static,"静态");  // 目前只支持静态
    }

    /**
     * 度量求值方式
     */
    public static final int compute_way_count = 1; //count
    public static final int compute_way_sum = 2; //sum
    public static final int compute_way_percent = 3; //求百分比
    public static final int compute_way_average = 4; //avg
    public static final int compute_way_max = 5; //max
    public static final int compute_way_min = 6; //min
    public static final int compute_way_value = 0; //维度字段求值 , value其实为0，但是界面不能显示出来0，用原值代表0

    /**
     * compute_way_value is 0 yet is put last, so it is listed after the minimum entry although it
     * is the smallest code.
     */
    public static LinkedHashMap<Integer,String> computeWay = new LinkedHashMap<Integer,String>();
    static {
        computeWay.put(compute_way_count,"求数量");
        computeWay.put(compute_way_sum,"求和");
        computeWay.put(compute_way_percent,"求百分比");
        computeWay.put(compute_way_average,"求平均值");
        computeWay.put(compute_way_max,"求最大值");
        computeWay.put(compute_way_min,"求最小值");
        computeWay.put(compute_way_value,"求原值");
    }

    /**
     * 边界左括号-无
     */
    public static int left_parentheis_none = 0;
    /**
     * 边界左括号-有
     */
    public static int left_parentheis_yes = 1;

    /**
     * 边界右括号-无
     */
    public static int right_parentheis_none = 0;
    /**
     * 边界右括号-有
     */
    public static int right_parentheis_yes = 1;
    /**
     * 替代','字符的字段
     */
    public static String comma_substitute = "/,";

    /**
     * 动态变量中替代can9的特殊字符
     */
    public static String special_char = ";;55;;";
    /**
     * 通配符
     */
    public static String wildcard = "*";

    /**
     * 一个字符通配符
     */
    public static String one_char_wildcard = "?";

    /**
     * 维度项目结果字段别名前缀
     */
    public static String dimension_item_alias = "di";

    /**
     * 度量结果字段别名前缀
     */
    public static String measure_alias = "measure";

    /**
     * 高级模式中的其他的标识
     */
    public static String dimension_item_advanced_others = "nonenone";

    public static String result_substitute = "<result>";

    /**
     * 仪表盘中的统计条件前缀, 用于去区分普通统计条件与仪表盘统计条件，用区分控件的名字
     */
    public static String dashboard_total_condition_prefix = "total_";
    /**
     * 仪表盘中的统计条件之间的分隔符，用于区分普通统计条件与仪表盘统计条件，用区分控件的名字
     */
    public static String dashboard_condition_separator = "_matrix_dashboard_";

    public static final int statistics_table_from_type_sys = 1; //系统表
    public static final int statistics_table_from_type_define = 2; //自定义

    public static LinkedHashMap<Integer,String> statistics_table_from_type = new LinkedHashMap<Integer,String>();
    static {
        statistics_table_from_type.put(statistics_table_from_type_sys,"系统表");
        statistics_table_from_type.put(statistics_table_from_type_define,"自定义");
    }

    /**
     * The entity-type codes 1 and 2 share their numbers with the table-source codes above, but
     * form a separate group with its own label map.
     */
    public static final int statistics_table_entity_type_basic = 1; //普通表
    public static final int statistics_table_entity_type_advance = 2; //扩展表

    public static LinkedHashMap<Integer,String> statistics_table_entity_type = new LinkedHashMap<Integer,String>();
    static {
        statistics_table_entity_type.put(statistics_table_entity_type_basic,"普通表");
        statistics_table_entity_type.put(statistics_table_entity_type_advance,"自定义");
    }

    /**
     * 统计字段的字段类型
     */
    public static final LinkedHashMap<Integer,String> statistics_field_type = new LinkedHashMap<Integer,String>();
    static {
        // Keys follow the variable_datatype codes (0 any, 1 string, 2 number, 3 date) but are put
        // in the order 0, 2, 1, 3, which is the order the LinkedHashMap returns them.
        statistics_field_type.put(0,"任意");
        statistics_field_type.put(2,"数字");
        statistics_field_type.put(1,"字符串");
        statistics_field_type.put(3,"日期");
    }

    /**
     * 流程控制，流程还没有生成
     */
    public static final List system_process_status_ids = new ArrayList();
    static {
        // The entries are id strings in a raw List, so a contains check compares them with
        // String.equals.
        system_process_status_ids.add("ec1ab183-bd67-4b0f-bd19-44304344c2fa");
        system_process_status_ids.add("ae39ac2b-77fa-44db-9fa5-bbcef00ad4a2");
        system_process_status_ids.add("ae39ac2b-77fa-44db-9fa5-bbcef00ad4c2");
    }




}
