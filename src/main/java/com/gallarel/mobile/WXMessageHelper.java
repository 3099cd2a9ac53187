/*
 * Builds a news-type message body holding one article, made from the title, description, link and
 * picture URL by string concatenation. It sends the body with HttpClientHelper to the url argument
 * and does not use the reply.
 */
package com.gallarel.mobile;

import java.util.Set;

public class WXMessageHelper
{
    public void sendMsg(Set userIds, String url, String title,
        String description, String picURL)
    {

        StringBuffer msg = new StringBuffer();
        msg.append("{");
        msg.append("\"touser\":");
        msg.append("\"totag\":");
        msg.append("\"msgtype\":\"news\"");
        msg.append("\"agentid\":");
        msg.append("\"1\"");
        msg.append("\"news\":{");
        msg.append("\"articles\":[");
        msg.append("{"); 
        msg.append("\"title\":");
        msg.append("\"" + title + "\"");
        msg.append(",\"description\":");
        msg.append("\"" + description + "\"");
        msg.append(",\"url\":");
        msg.append("\"" + url + "\"");
        msg.append(",\"picurl\":");
        msg.append("\"" + picURL + "\"");//图片链接
        // Closes the article object, the articles array, the news object and the outer object, in
        // that order.
        msg.append("}]}}");
        
        HttpClientHelper helper = new HttpClientHelper();
        helper.sendHttpRequest(url.toString(), msg.toString());
    }
}
