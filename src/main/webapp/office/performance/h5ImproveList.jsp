<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>运转效率改进</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>运转效率改进</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>模板 <input name="templetId" value="${fn:escapeXml(param.templetId)}" placeholder="templetId"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy-MM-dd"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy-MM-dd"></label>
	<label>对比开始 <input name="startTime_2" value="${fn:escapeXml(param.startTime_2)}" placeholder="yyyy-MM-dd"></label>
	<label>对比结束 <input name="endTime_2" value="${fn:escapeXml(param.endTime_2)}" placeholder="yyyy-MM-dd"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/statistics_chartImprove.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/print_countImprove.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
