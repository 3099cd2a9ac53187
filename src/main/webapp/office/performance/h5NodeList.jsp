<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>流程节点时长明细</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>流程节点时长明细</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>模板 <input name="templetId" value="${fn:escapeXml(param.templetId)}" placeholder="templetId"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy-MM-dd"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy-MM-dd"></label>
	<label>名称 <input name="QueryField002" value="${fn:escapeXml(param.QueryField002)}"></label>
	<label>页码 <input name="brpageDataGrid001_page" value="${fn:escapeXml(param.brpageDataGrid001_page)}" placeholder="1"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/statistics_chartNode.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/print_countNode.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
