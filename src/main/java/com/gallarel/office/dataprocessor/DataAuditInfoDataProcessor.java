/*
 * Turns stored content bytes into text for rows of an audit detail query form. The two-argument
 * loadData runs the default processor, passing the condition only when one is given, then sets a
 * UTF-8 contentStr on each row and stores the rows back as a new list.
 */
package com.gallarel.office.dataprocessor;

import com.gallarel.app.api.AppContext;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.data.DataProcessor;
import com.gallarel.form.model.component.data.DefaultDataProcessor;

import commonj.sdo.DataObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 该类用于进行审核详情页面的动态查询
 * 
 *
 */
public class DataAuditInfoDataProcessor implements DataProcessor{
	
	public void loadData(Object dataProvider) {
		loadData(dataProvider, null);
	}

	/**
	 * After the default load, each row's content bytes are decoded as UTF-8 into contentStr. Rows
	 * keep their order.
	 */
	public void loadData(Object dataProvider, String condition) {
		// A null provider or any provider that is not a QueryForm is ignored, leaving its data as
		// it was.
		if(dataProvider!=null && (dataProvider instanceof QueryForm)){
			QueryForm qf = (QueryForm)dataProvider;
			if (qf.isQueryCached()) {
				AppContext.setQueryCachedFlag(true);
			}
			DefaultDataProcessor processor = new DefaultDataProcessor();
			if (condition != null) {
				processor.loadData(qf, condition);
			} else {
				processor.loadData(qf);
			}
			Collection data = qf.getData();
			List list = new ArrayList();
			for (Iterator iter= data.iterator();iter.hasNext();){
				DataObject dataObject = (DataObject) iter.next();
				byte[] content = dataObject.getBytes("content");
				try {
					// Null content gives a null contentStr rather than an empty string.
					dataObject.setString("contentStr", content == null ? null : new String(content,"utf-8"));
				} catch (UnsupportedEncodingException e) {
					// Java requires every platform to support UTF-8, so this branch is not
					// reached.
					e.printStackTrace();
				}
				
				list.add(dataObject);
			}
			qf.setData(list);
		}

	}

}
