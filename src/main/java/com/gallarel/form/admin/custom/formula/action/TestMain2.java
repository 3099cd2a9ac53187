/*
 * Standalone entry point that parses a sample if/else formula JSON, with the keys ifCondition_0,
 * ifResult_0 and elseResult, into a JSONObject. It produces no output.
 */
package com.gallarel.form.admin.custom.formula.action;

import net.sf.json.JSONObject;

public class TestMain2 {
	public static void main(String[] args){
		String aa="{\"ifCondition_0\":\" ((({[重复表]科目名称}<>'1' or {[重复表]科目名称}<>'15' or {[重复表]科目名称}<>'20' or {[重复表]科目名称}<>'21' or {[重复表]科目名称}<>'22' or {[重复表]科目名称}<>'24' or {[重复表]科目名称}<>'25') and {[重复表]预算余额}>={[重复表]借款金额})or(({[重复表]科目名称}=='1' or {[重复表]科目名称}=='15' or {[重复表]科目名称}=='20' or {[重复表]科目名称}=='21' or {[重复表]科目名称}=='22' or {[重复表]科目名称}=='24'  or {[重复表]科目名称}=='25' )) and isNotNull({[重复表]预算余额}))\",\"ifResult_0\":\"0\",\"elseResult\":\"1\"}";

		JSONObject ifParamObj = JSONObject.fromObject(aa);

	}
}
