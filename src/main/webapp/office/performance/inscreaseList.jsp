<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>知识增长统计</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>知识增长统计</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyyMM"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyyMM"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/countDocument_chartIncrease.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/print_countIncrease.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
