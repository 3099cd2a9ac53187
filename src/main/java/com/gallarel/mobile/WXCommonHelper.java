/*
 * Fetches an application access token, and resolves a user id from a one-time code. Each does a
 * bodiless request through HttpClientHelper and reads one field from the JSON reply. The two
 * constants are sent as the credentials in every token request.
 */
package com.gallarel.mobile;

import net.sf.json.JSONObject;

public class WXCommonHelper
{
    public static final String APP_ID = "YOUR_CORP_ID";
    public static final String APP_SECRET = "YOUR_CORP_SECRET";
    
    //get the access token of the APP
    public static String getAppToken()
    {
        StringBuilder url = new StringBuilder();
        url.append("https://qyapi.weixin.qq.com/cgi-bin/gettoken?");
        url.append("corpid=" + APP_ID);
        url.append("&corpsecret=" + APP_SECRET);
        HttpClientHelper helper = new HttpClientHelper();
        String result = helper.sendHttpRequest(url.toString(), null);
        
        // A reply without access_token makes getString throw, and the exception is not caught
        // here.
        JSONObject value = JSONObject.fromObject(result);
        return value.getString("access_token");
    }
    
    //get the ID of the current user
    public static String getUserId(String token, String code)
    {
        StringBuilder url = new StringBuilder();
        url.append("https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?");
        // token and code are appended without URL encoding, so they must already be URL-safe.
        url.append("access_token=" + token);
        url.append("&code=" + code);
        HttpClientHelper helper = new HttpClientHelper();
        String result = helper.sendHttpRequest(url.toString(), null);
        
        JSONObject value = JSONObject.fromObject(result);
        return value.getString("UserId");
    }
}
