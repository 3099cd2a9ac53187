// Stand-in for the platform's tool service: writes a reply to the current HTTP response.
package com.gallarel.commonservice.tool;

import net.sf.json.JSONArray;

public interface ToolMgr {

	/** Writes text (HTML, script, a plain value) as the reply. */
	void outputData(String data);

	void outputData(JSONArray data);

	/** Writes a JSON text as the reply. */
	void responseJsonData(String json);
}
