<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>流程穿透</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>流程穿透</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>流程类型 <input name="flowType" value="${fn:escapeXml(param.flowType)}" placeholder="0 发文, 1 收文"></label>
	<label>范围 <input name="type" value="${fn:escapeXml(param.type)}" placeholder="0 当天, 1 本周, 2 本月, 3 按日期"></label>
	<label>部门 <input name="depId" value="${fn:escapeXml(param.depId)}" placeholder="depId"></label>
	<label>流程实例 <input name="piid" value="${fn:escapeXml(param.piid)}" placeholder="piid"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy-MM-dd HH:mm:ss"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy-MM-dd HH:mm:ss"></label>
	<button type="submit">查询</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
