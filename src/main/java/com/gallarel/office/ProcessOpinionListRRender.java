/*
 * Renders, for HTML5 clients only, the submitted comments of the process instance named by the
 * piid request parameter. They come from foundation.flow.Comment and are shown as HTML with two
 * tabs: the comment list and an iframe with the process monitor. When no comments exist, it shows
 * a notice naming the current user instead. decode reads the opinion text posted under the
 * component id and, if an adid parameter and a value are present, builds a Comment data object.
 * That object is exposed as the request attribute commentObj. escapeHtml guards the user-supplied
 * text fields written into the page, and getExecutionService supplies the identity lookup used for
 * the department name.
 */
package com.gallarel.office;

import com.gallarel.api.MFExecutionService;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SessionContextHolder;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.model.component.composite.CustomComponent;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessOpinionListRRender extends BaseRenderer {

    /**
     * Shared logger; it reports a date format property that is not one of the accepted patterns.
     */
    private static final Log log = LogFactory.getLog("MatrixClient");

    /**
     * 重写编码开始方法，在此动态生成组件将要所呈现的内容
     * 
     * @param context
     *            当前MFacesContext
     * @param component
     *            当前组件
     * @throws IOException
     *             如果呈现组件内容时发生问题
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component)
            throws IOException {
        // For non-HTML5 contexts nothing at all is written.
        if (RenderKitUtils.isHtml5(context)) {
            html5Code(context, component);
        }
    }

    /**
     * 以HTML5方式呈现流程意见列表及流程监控
     */
    private void html5Code(MFacesContext context, MUIComponent component)
            throws IOException {
        MResponseWriter writer = null;
        writer = context.getResponseWriter();
        CustomComponent customComponent = (CustomComponent) component;
        // When this flag equals "true", the whole block below is skipped and an empty string is
        // written.
        String matrix_view_flag = MFormContext
                .getParameter("matrix_view_flag");
        String formatStyle = customComponent.getPropertyA();
        // Only the value of property B is kept as the date format; the property A value is
        // overwritten at once.
        formatStyle = customComponent.getPropertyB();
        customComponent.getPropertyC();
        customComponent.getPropertyD();

        String taskAssignType = context.getExternalContext()
                .getRequestParameterMap().get("assignType");
        // piid selects both the comments listed and the instance shown in the monitor iframe.
        String piid = context.getExternalContext()
                .getRequestParameterMap().get("piid");
        String aiid = context.getExternalContext()
                .getRequestParameterMap().get("aiid");
        String adid2 = context.getExternalContext()
                .getRequestParameterMap().get("adid");

        StringBuffer hql = new StringBuffer();
        DataService ds = (DataService) MFormContext
                .getService("DataService");
        String adid = customComponent.getPropertyE();
        hql.append("from foundation.flow.Comment a");
        // 转义单引号，防止拼入查询语句时被注入
        String escapedPiid = piid == null ? null : piid.replace("'", "''");
        // Rows are limited to this instance with isSubmit 1 or 2 and type 2, oldest first; if piid
        // is absent the concatenation yields the literal text null, which is what gets compared.
        hql.append(" where a.piid='" + escapedPiid +
                "'");
        hql
                .append(" and ( a.isSubmit=1 or a.isSubmit=2) and type=2 order by lastupdate_date");
        List<DataObject> list = new ArrayList<DataObject>();
        // queryList replaces the empty list; a null result is handled by the emptiness check
        // below.
        list = ds.queryList(hql.toString(), null);

        // 所加载的活动的显示方式，样式为竖直向下顺序执行
        StringBuffer componentRender = new StringBuffer();
        
        if (!"true".equals(matrix_view_flag)) {
        // Outer card container, closed just before the writer call at the end.
        componentRender
                .append("<div style='position: relative;width: 80%;background: rgb(255, 255, 255);margin: 0px auto;margin-top: 25px;height: auto;box-shadow:0 2px 4px 0 rgba(0,0,0,0.16), 0 2px 8px 0 rgba(0,0,0,0.12);border-radius: 2px;min-width: 1000px;padding: 20px;margin-bottom: 150px;'>");

        // With no comments, only the notice with the current user's name is shown and neither tab
        // is rendered.
        if (list == null || list.size() <= 0 || list.isEmpty()) {
            componentRender.append("<div style='text-align:left;padding-left:15px;'>");
            componentRender.append("<span style='color:#faac18;font-size:14px'>");
            componentRender.append("您（" + MFormContext.getUser().getUserName() + "）");
            componentRender.append("</span>");
            componentRender.append("<span style='color:#0560a6;font-size:14px'>");
            componentRender.append("正在填写表单");
            componentRender.append("</span>");
            componentRender.append("</div>");
        } else {
            // The element ids are crossed with the labels: the button with id monitorTab (labeled
            // 流程意见) shows opinionList, and opinionTab (labeled 流程监控) shows processMonitor.
            componentRender.append("<div class='select-menu' style='width:220px;border:0px;'>");
            componentRender.append("<div class='select-btn select' id='monitorTab' onclick='monitorTabChange()'>流程意见</div>");
            componentRender.append("<div class='select-btn' id='opinionTab' onclick='opinionTabChange()'>流程监控</div>");
            componentRender.append("</div>");
            
            // The tab scripts use $ with css, addClass and removeClass, so the page must provide
            // jQuery.
            componentRender.append("<script>");
            componentRender.append("function monitorTabChange(){");
            componentRender.append("$('#opinionList').css('display','');");
            componentRender.append("$('#processMonitor').css('display','none');");
            componentRender.append("$('#monitorTab').addClass('select');");
            componentRender.append("$('#opinionTab').removeClass('select');");
            componentRender.append("}");
            
            componentRender.append("function opinionTabChange(){");
            // The iframe loads from the application's own context path, so its document is
            // reachable from the parent script to center its content.
            componentRender.append("document.getElementById('iframeMonitor').contentWindow.document.body.style.textAlign = 'center';");
            componentRender.append("$('#opinionList').css('display','none');");
            componentRender.append("$('#processMonitor').css('display','');");
            componentRender.append("$('#opinionTab').addClass('select');");
            componentRender.append("$('#monitorTab').removeClass('select');");
            componentRender.append("}");
            componentRender.append("</script>");
            
            componentRender.append("<div id='processMonitor' style='display:none;'>");
            HttpServletRequest request = SessionContextHolder.getRequest();
            // The context path makes the monitor URL absolute from the application root.
            String url = request.getContextPath();
            // 请求参数编码后再写入页面，防止脚本注入
            String encodedPiid = piid == null ? null : URLEncoder.encode(piid, "UTF-8");
            // UTF-8 URL encoding turns, for example, "a b&c" into "a+b%26c"; a null piid is
            // written as the text null.
            componentRender.append("<iframe id='iframeMonitor' style='width:100%;height:500px;border:0px' src='"+url+"/processMonitorHelper?matrixMonitorKey=ProcessMonitor&matrixMonitorPiid="+encodedPiid+"'>");
            componentRender.append("</iframe>");
            componentRender.append("</div>");
            
            componentRender.append("<div id='opinionList'>");
            
            // Each comment becomes one table: activity name, an optional attitude row, the content
            // (or 无), then department and user on the left of the date.
            for (DataObject dbo : list) {
                String subjectValue = dbo.getString("subjectValue");
                String contentValue = dbo.getString("contentValue");
                if(contentValue != null && contentValue.trim().length() > 0){
                    // Escaping runs before the line-break replacement so the inserted br tags are
                    // not themselves escaped; only CRLF pairs are converted, not lone LF.
                    contentValue = escapeHtml(contentValue).replaceAll("\r\n", "<br/>");
                }

                String userId = dbo.getString("userId");
                // escapeHtml passes null through, and appending null writes the text null.
                String userName = escapeHtml(dbo.getString("userName"));
                String depName = escapeHtml(dbo.getString("depName"));
                String adName = escapeHtml(dbo.getString("activityName"));
                Date lastupdateDateValue = dbo.getDate("lastupdateDate");
                // The date stays empty when the format property is unrecognized.
                String lastupdateDate = "";
                // 设置日期显示形式
                if (formatStyle == null || formatStyle.trim().isEmpty()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    lastupdateDate = sdf.format(lastupdateDateValue);
                } else if ("yyyy-MM-dd HH:mm".equals(formatStyle) || "yyyy年MM月dd日 HH时mm分".equals(formatStyle) || "yyyy-MM-dd".equals(formatStyle)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(formatStyle);
                    lastupdateDate = sdf.format(lastupdateDateValue);
                } else {
                    log.error("日期格式不符合");
                }

                String attitude = ""; // 1：已阅 2:同意 3：不同意 4:退回 5：转交
                // Codes 1 to 5 map to 已阅, 同意, 不同意, 退回 and 转交; any other value leaves attitude
                // empty, and its row is omitted below.
                if ("1".equals(subjectValue)) {
                    attitude = "已阅";
                } else if ("2".equals(subjectValue)) {
                    attitude = "同意";
                } else if ("3".equals(subjectValue)) {
                    attitude = "不同意";
                } else if ("4".equals(subjectValue)) {
                    attitude = "退回";
                } else if ("5".equals(subjectValue)) {
                    attitude = "转交";
                }
                
                componentRender.append("<table style='width:100%;height:100%;min-height:72px;border-bottom:1px solid #cccccc'>");
                componentRender.append("<tr>");
                componentRender.append("<td colspan='2' style='font-weight:bold;height:36px;padding-left: 10px;width:100%;text-align: left;'>");
                componentRender.append(adName);
                componentRender.append("</td>");
                componentRender.append("</tr>");
                
                if(!attitude.equals("")) {
                    componentRender.append("<tr>");
                    componentRender.append("<td colspan='2' style='height:36px;padding-left: 10px;width:100%;text-align: left;'>");
                    componentRender.append(attitude);
                    componentRender.append("</td>");
                    componentRender.append("</tr>");
                }
                
                componentRender.append("<tr>");
                componentRender.append("<td colspan='2' style='height:36px;padding-left: 10px;width:100%;text-align: left;color: #0560a6;'>");
                // The literal text "null" is treated like missing content and shown as 无.
                if (contentValue == null || "null".equals(contentValue) || contentValue.trim().equals("")) {
                    componentRender.append("无");
                } else {
                    componentRender.append(contentValue);
                }
                componentRender.append("</td>");
                componentRender.append("</tr>");
                
                componentRender.append("<tr>");
                componentRender.append("<td style='width:85%;height:36px;text-align:right'>");
                // Department and user name are separated by five non-breaking spaces.
                componentRender.append(depName + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + userName);
                componentRender.append("</td>");
                componentRender.append("<td style='width:15%;height:36px;text-align:right'>");
                componentRender.append(lastupdateDate);
                componentRender.append("</td>");
                componentRender.append("</tr>");
                componentRender.append("</table>");
            }
            
            componentRender.append("</div>");
        }
        componentRender.append("</div>");
        }
        writer.write(componentRender.toString());
    }

    /**
     * 重写解码方法，在此将用户提交的意见信息放入请求属性commentObj中
     * 
     * @param context
     *            当前MFacesContext。
     * @param component
     *            当前组件
     */
    @SuppressWarnings("unchecked")
    public void decode(MFacesContext context, MUIComponent component) {
        // 获取当前节点是否是可编辑节点
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context,
                component);
        // Non-editable components leave no commentObj attribute.
        if (!canEdit)
            return;

        Boolean rendered = RenderKitUtils.isRenderCurrentComponent(context,
                component);
        if (!rendered)
            return;

        // 获取待存储意见信息的adId
        Map<String, String> requestParameterMap = context
                .getExternalContext().getRequestParameterMap();
        HttpServletRequest request = (HttpServletRequest) MFacesContext
                .getCurrentInstance().getExternalContext().getRequest();
        // The opinion text is posted under the component's id, not its client id.
        String opinionElement = requestParameterMap.get(component.getId());

        String requestAdid = context.getExternalContext()
                .getRequestParameterMap().get("adid");
        String adid = ((CustomComponent) component).getPropertyE();
        adid = ((CustomComponent) component).getPropertyA();
        // adid ends up as the request's adid; the property reads above are overwritten.
        adid = requestAdid;
        // Since adid now equals requestAdid, decoding stops only when that parameter is missing or
        // blank or no opinion value was posted.
        if (requestAdid == null || requestAdid.trim().length() <= 0
                || !requestAdid.equals(adid) || opinionElement == null) {
            return;
        }

        String piid = requestParameterMap.get("piid");
        String aiid = requestParameterMap.get("aiid");
        String attitude = requestParameterMap.get("radioGroup001");
        String commentInfo = requestParameterMap.get(component.getId());

        // 获取当前人的信息
        Date currentDate = new Timestamp(System.currentTimeMillis());
        String userId = MFormContext.getUser().getUserId();
        String userName = MFormContext.getUser().getUserName();

        List depIds = MFormContext.getUser().getDepIds();
        String depId = "";
        // The first department id is the one whose name is shown, though the name lookup receives
        // the whole list; depName is null if the map lacks that id.
        if (depIds != null && depIds.size() > 0) {
            depId = (String) depIds.get(0);
        }
        String depName = "";
        if (depId != null && depId.trim().length() > 0) {
            MFExecutionService service = getExecutionService();
            Map map = service.getIdentityService().getDepIdAndNameMap(depIds);
            depName = (String) map.get(depId);
        }

        // A fresh Comment entity is filled; adid is set twice and the later value, the component
        // id, is the one kept.
        DataObject commentObj = DataObjectHelper
                .getDataObjectOfEntity("foundation.flow.Comment");
        commentObj.set("piid", piid);
        commentObj.set("aiid", aiid);
        commentObj.set("adid", adid);
        commentObj.set("createdDate", currentDate);
        commentObj.set("lastupdateDate", currentDate);
        // isSubmit 1 falls within the isSubmit filter used when listing comments.
        commentObj.set("isSubmit", 1);
        commentObj.set("adid", component.getId());
        commentObj.set("userId", userId);
        commentObj.set("userName", userName);
        commentObj.set("depName", depName);
        commentObj.set("contentValue", commentInfo);
        // The object is only placed on the request under commentObj; this method stores nothing
        // itself.
        request.setAttribute("commentObj", commentObj);
    }

    /**
     * Keeps, per userId, only the entry with the highest index, mutating and returning the same
     * list. Indices are collected from the end down, so removing them in that order never shifts
     * one still pending. Example: [A,B,A,A] keeps index 3 for A, removes 2 then 0, giving [B,A].
     */
    private List cleanRepeatData(List<DataObject> list) {

        HashSet userIds = new HashSet();
        // 获取所有人员
        for (DataObject obj : list) {
            String userId = obj.getString("userId");
            userIds.add(userId);
        }
        Iterator iter = userIds.iterator();
        while (iter.hasNext()) {
            String userId = (String) iter.next();
            boolean isFirst = true;
            List<Integer> numbers = new ArrayList<Integer>();
            for (int i = list.size() - 1; i >= 0; i--) {
                DataObject dbo = list.get(i);
                String otherUserId = dbo.getString("userId");
                if (otherUserId.equals(userId)) {
                    if (isFirst) {
                        isFirst = false;
                    }else{
                        numbers.add(i); 
                    }
                }
            }
            for(int n=0;n<numbers.size();n++){
                // intValue forces remove(int), deleting by position rather than by an equal
                // Integer object.
                list.remove(numbers.get(n).intValue());
            }
        }
        return list;
    }

    /**
     * 将文本中的HTML特殊字符转换为实体
     */
    private static String escapeHtml(String text) {
        // Null passes through as null instead of the text null.
        if (text == null) {
            return null;
        }
        // This is a single pass, so & is never applied to entities produced by the other cases,
        // e.g. <a&b> becomes &lt;a&amp;b&gt;.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            // Single quotes must be escaped because the generated markup wraps attribute values in
            // single quotes.
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 从session中获取MFExecutionService服务
     */
    private MFExecutionService getExecutionService() {
        // The service is looked up under the session key ExecutionService; a missing entry returns
        // null.
        Map map = MFacesContext.getCurrentInstance().getExternalContext()
                .getSessionMap();
        MFExecutionService service = (MFExecutionService) map
                .get("ExecutionService");
        return service;
    }

}
