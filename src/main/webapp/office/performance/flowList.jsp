<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>流程统计</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>流程统计</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>流程类型 <input name="flowType" value="${fn:escapeXml(param.flowType)}" placeholder="0 发文, 1 收文"></label>
	<label>范围 <input name="type" value="${fn:escapeXml(param.type)}" placeholder="0 当天, 1 本周, 2 本月, 3 按日期"></label>
	<label>统计方式 <input name="statisType" value="${fn:escapeXml(param.statisType)}" placeholder="0 按部门, 1 按人员"></label>
	<label>部门 <input name="depId" value="${fn:escapeXml(param.depId)}" placeholder="depId"></label>
	<label>用户 <input name="userId" value="${fn:escapeXml(param.userId)}" placeholder="userId"></label>
	<label>模板 <input name="templetId" value="${fn:escapeXml(param.templetId)}" placeholder="templetId"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy-MM-dd HH:mm"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy-MM-dd HH:mm"></label>
	<label>名称 <input name="QueryField002" value="${fn:escapeXml(param.QueryField002)}"></label>
	<label>页码 <input name="brpageDataGrid001_page" value="${fn:escapeXml(param.brpageDataGrid001_page)}" placeholder="1"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/countCustomFlow_chartFlow.action">图表</button>
	<button type="submit" formaction="${ctx}/performance/countCustomFlow_printFlow.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
