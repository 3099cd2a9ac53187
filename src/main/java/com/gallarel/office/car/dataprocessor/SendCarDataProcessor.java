/*
 * Restricts the form's default load to the cars the current user may see, by passing a subquery on
 * CarSecurity to the inherited two-argument loadData.
 */
package com.gallarel.office.car.dataprocessor;

import com.gallarel.api.identity.MFUser;
import com.gallarel.engine.foundation.MFFoundationException;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.data.AbstractDataProcessor;

public class SendCarDataProcessor extends AbstractDataProcessor {

	/**
	 * 加载全部记录
	 */
	@Override
	public void loadData(Object dataProvider) {
		String otherCondition = generateCriteria();
		loadData(dataProvider, otherCondition);
	}

	/**
	 * 生成查询条件
	 *           
	 * @return 返回查询
	 * @throws MFFoundationException
	 */
	private static String generateCriteria()
			throws MFFoundationException {
		// The criterion is built from the logged-in user's id; carUuid must match mBizId of one of
		// that user's CarSecurity rows.
		MFUser user = MFormContext.getUser();
		String userId = user.getUserId();
		//其他限制条件
		StringBuffer sql = new StringBuffer();
		sql.append(" carUuid in ( select mBizId from comprehensive.carmanage.carmodule.CarSecurity where ");
		sql.append(" userId ='" + userId + "')");
		return sql.toString();
	}
}
