/*
 * Serves three GET endpoints declared to produce UTF-8 JSON. /ftid returns the ftid of the latest
 * form model for an fdid. /dynamicHtml puts a sample entity object into the request and hands the
 * request and response to the dynamicDataListHelper service. /testRest/{jsonId} returns a fixed
 * form layout text. Form engine failures are printed and rethrown as IllegalStateException, and
 * the endpoints share no state.
 */
package com.gallarel.form.engine.datamapping;

import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(produces = "application/json;charset=UTF-8")
public class DynamicDataListController {

    /**
     * Asks the execution service for the newest model registered under the fdid and returns that
     * model's ftid as the response body.
     */
    @GetMapping("/ftid")
	public String getFtidByFdid(@RequestParam String fdid) {
        LogFactory.getLog(getClass());
        String result;
		try {
			FormModel subModel = MFormContext.getExecutionService()
					.getLatestFormModelByFDID(fdid);
			// A missing model gives a null result and no error status.
			if(subModel == null)
				return null;
			String ftid = subModel.getFtid();
			result = ftid;
		} catch (MFormException e) {
			e.printStackTrace();
			// Wrapping the checked MFormException in IllegalStateException lets it leave a method
			// that declares no checked exceptions.
			throw new IllegalStateException(e);
		}
		return result;
			
	}
	
	/**
	 * Returns nothing itself; after a sample object is attached, the request and response go to
	 * the helper.
	 */
	@GetMapping("/dynamicHtml")
	public void controlHtml(HttpServletRequest request,HttpServletResponse response) {
		String codeName = "office.archive.document.ArciveType";
		// A DataObject of entity office.archive.document.ArciveType is created and given fixed
		// mBizId and name values.
		DataObject codeObject = DataObjectHelper.getDataObjectOfEntity(codeName);
		 codeObject.set("mBizId", "aaaaaaaaaaaaId");
		codeObject.set("name", "aName");
		// The helper can read this object from the request as attribute testObj1.
		request.setAttribute("testObj1", codeObject);
		// The helper is fetched by service name and cast, so a service registered under that name
		// with another type fails here with ClassCastException.
		DynamicDataListHelper dataInMappingConvert = (DynamicDataListHelper)MFormContext.getService("dynamicDataListHelper");
		try {
			// An MFormException is printed and rethrown, so the request ends with an error instead
			// of a success status.
			dataInMappingConvert.dynamicConstructData(request,response);
		} catch (MFormException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}

	@GetMapping("/testRest/{jsonId}")
	public String testJson(@PathVariable String jsonId) {
		// The text has colNum 2 and three entries, serviceItem_1 to serviceItem_3, with itemType 1
		// to 3. Each entry lists two field definitions with id, type, required, title, defaultVal,
		// pattern and dataBinding, and the checkboxgroup and radiogroup fields add an options
		// array.
		String json  ="{\n" +
				"  \"colNum\": 2,\n" +
				"  \"serviceItem_1\": {\n" +
				"    \"itemType\": 1,\n" +
				"    \"categoryId\": \"XXX\",\n" +
				"    \"version\": 1,\n" +
				"    \"fields\": [\n" +
				"      {\n" +
				"        \"id\": \"checkbox001\",\n" +
				"        \"type\": \"checkbox\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"复选框\",\n" +
				"        \"defaultVal\": \"\",\n" +
				"        \"pattern\": \"\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      },\n" +
				"      {\n" +
				"        \"id\": \"checkboxgroup001\",\n" +
				"        \"type\": \"checkboxgroup\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"复选框组\",\n" +
				"        \"options\": [\n" +
				"          \"qq\",\n" +
				"          \"ww\"\n" +
				"        ],\n" +
				"        \"defaultVal\": \"qq\",\n" +
				"        \"pattern\": \"\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      }\n" +
				"    ]\n" +
				"  },\n" +
				"  \"serviceItem_2\": {\n" +
				"    \"itemType\": 2,\n" +
				"    \"categoryId\": \"XXX\",\n" +
				"    \"version\": 1,\n" +
				"    \"fields\": [\n" +
				"      {\n" +
				"        \"id\": \"number001\",\n" +
				"        \"type\": \"number\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"数字框\",\n" +
				"        \"defaultVal\": 112,\n" +
				"        \"pattern\": \"\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      },\n" +
				"      {\n" +
				"        \"id\": \"textarea001\",\n" +
				"        \"type\": \"textarea\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"文本域title\",\n" +
				"        \"defaultVal\": \"qq\",\n" +
				"        \"pattern\": \"\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      }\n" +
				"    ]\n" +
				"  },\n" +
				"  \"serviceItem_3\": {\n" +
				"    \"itemType\": 3,\n" +
				"    \"categoryId\": \"XXX\",\n" +
				"    \"version\": 1,\n" +
				"    \"fields\": [\n" +
				"      {\n" +
				"        \"id\": \"date001\",\n" +
				"        \"type\": \"date\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"日期选择\",\n" +
				"        \"defaultVal\": \"\",\n" +
				"        \"pattern\": \"yyyy-MM-dd\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      },{\n" +
				"        \"id\": \"radiogroup001\",\n" +
				"        \"type\": \"radiogroup\",\n" +
				"        \"required\": false,\n" +
				"        \"title\": \"复选框组\",\n" +
				"        \"options\": [\n" +
				"          \"zz\",\n" +
				"          \"xx\"\n" +
				"        ],\n" +
				"        \"defaultVal\": \"zz\",\n" +
				"        \"pattern\": \"\",\n" +
				"        \"dataBinding\": \"\"\n" +
				"      }\n" +
				"    ]\n" +
				"  }\n" +
				"}";

		// Spring writes the returned string as the response body under the JSON content type
		// declared on the class.
		return json;
	}

}
