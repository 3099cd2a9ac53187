package com.gallarel.form.render.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.basic.SelectItems;
import com.gallarel.servlet.RunningProgram;

import org.junit.Test;

/**
 * The items of a select box from the data service: the query cache that a select box asks for is the
 * thread's, so it ends with the select box, also when its items cannot be read.
 */
public class CommonDBServiceProxyTest {

	@Test
	public void aSelectBoxWhoseItemsFailLeavesNoQueryCacheOnTheThread() throws Exception {
		RunningProgram.context();
		MFormContext.setApplicationContext(SpringAdapter.getContext());
		SelectItems items = new SelectItems();
		items.setDataType(SelectItems.ITEM_TYPE_CUSTOM);
		items.setIsQueryCached(Boolean.TRUE);
		try {
			// a custom select box whose code was not chosen
			CommonDBServiceProxy.getInstance().getSelectItemsData(items);
			fail("a custom select box without its code is read");
		} catch (RuntimeException expected) {
		}
		DataService ds = (DataService) MFormContext.getService("DataService");
		Object first = ds.querySqlValue("select uuid()", null, null);
		assertFalse("the thread still answers repeated queries from its cache",
				first.equals(ds.querySqlValue("select uuid()", null, null)));
	}
}
