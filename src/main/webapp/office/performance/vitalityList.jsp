<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>文档活性统计</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>文档活性统计</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>用户 <input name="userId" value="${fn:escapeXml(param.userId)}" placeholder="userId"></label>
	<label>范围 <input name="type" value="${fn:escapeXml(param.type)}" placeholder="0 当天, 1 本周, 2 本月, 3 按日期"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy/MM/dd"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy/MM/dd"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/countDocument_chartVitality.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/print_countVitality.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
