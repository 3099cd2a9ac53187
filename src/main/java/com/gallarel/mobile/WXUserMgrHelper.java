/*
 * Manages users on a remote directory API by building JSON bodies, posting them through
 * HttpClientHelper and returning the raw reply text. addUser calls deleteUser first and then
 * shares saveOrUpdateUser with updateUser; the two differ only in endpoint. saveOrUpdateUser and
 * deleteUsers each fetch a fresh token with WXCommonHelper.getAppToken on every call. If fetching
 * the token throws, no request is sent.
 */
package com.gallarel.mobile;

import java.util.List;

public class WXUserMgrHelper
{

    public String addUser(String userId, String userName,
        String mobile, String email, String wsId)
    {
        //first delete the user, than add the user
        deleteUser(userId);
        // The endpoint ends with access_token= so that saveOrUpdateUser can append the token
        // straight onto it.
        String url = "https://qyapi.weixin.qq.com/cgi-bin/user/create?access_token=";
        String result = saveOrUpdateUser(url, userId, userName, mobile, email,
                wsId);
        
        return result;
    }

    public String updateUser(String userId, String userName,
        String mobile, String email, String wsId)
    {
        String url = "https://qyapi.weixin.qq.com/cgi-bin/user/update?access_token=";
        String result = saveOrUpdateUser(url, userId, userName, mobile, email,
                wsId);
        
        return result;
    }

    public String deleteUser(String userId)
    {
        StringBuilder url = new StringBuilder();
        url.append("https://qyapi.weixin.qq.com/cgi-bin/user/delete?");
        // userId goes into the query string without URL encoding.
        url.append("userid=" + userId);
        url.append("&access_token=");
        HttpClientHelper helper = new HttpClientHelper();
        // An empty body sends nothing.
        String result = helper.sendHttpRequest(url.toString(), "");
        
        return result;
    }

    /**
     * url must end in access_token=, because the token is appended as is.
     */
    public String saveOrUpdateUser(String url, 
        String userId, String userName,
        String mobile, String email, String wsId)
    {
        String token = WXCommonHelper.getAppToken();
        url = url + token;
        
        // Each value is wrapped in double quotes exactly as given; a null argument becomes the
        // text null inside the quotes.
        StringBuffer msg = new StringBuffer();
        msg.append("{");
        msg.append("\"userid\":");
        msg.append("\"" + userId + "\":");
        msg.append("\"name\":");
        msg.append("\"" + userName + "\"");
        msg.append("\"mobile\":");
        msg.append("\"" + mobile + "\"");
        msg.append("\"email\":");
        msg.append("\"" + email + "\"");
        msg.append("\"weixinid\":");
        msg.append("\"" + wsId + "\"");
        msg.append("}");

        HttpClientHelper helper = new HttpClientHelper();
        return helper.sendHttpRequest(url.toString(), msg.toString());
    }

    public String deleteUsers(List userIds)
    {
        String url = "https://qyapi.weixin.qq.com/cgi-bin/user/batchdelete?access_token=";
        String token = WXCommonHelper.getAppToken();
        url = url + token;
        
        StringBuffer msg = new StringBuffer();
        msg.append("{");
        msg.append("\"useridlist\":[");
        // Ids are joined with commas, with none before the first: ["a","b"] gives
        // {"useridlist":["a","b"]}, and an empty list gives {"useridlist":[]}.
        for (int i = 0; i < userIds.size(); i++)
        {
            // Each element must be a String, or this cast throws ClassCastException.
            String userId = (String)userIds.get(i);
            if (i > 0)
            {
                msg.append(",");
            }
            msg.append("\"" + userId + "\"");
        }
        
        msg.append("]}");
        
        HttpClientHelper helper = new HttpClientHelper();
        String result = helper.sendHttpRequest(url.toString(), msg.toString());
        
        return result;
    }
}
