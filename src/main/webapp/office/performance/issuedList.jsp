<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>已发已办统计</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>已发已办统计</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>流程类型 <input name="flowType" value="${fn:escapeXml(param.flowType)}" placeholder="0 发文, 1 收文"></label>
	<label>状态 <input name="status" value="${fn:escapeXml(param.status)}" placeholder="0 两者, 1 已发, 2 已办"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyyMM"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyyMM"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/penetrationQuery_chartIssued.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/print_countIssued.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
