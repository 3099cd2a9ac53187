<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>超时流程穿透</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>超时流程穿透</h3>
<form action="${requestScope['javax.servlet.forward.request_uri']}">
	<label>流程实例 <input name="piid" value="${fn:escapeXml(param.piid)}" placeholder="piid"></label>
	<label>开始 <input name="startTime" value="${fn:escapeXml(param.startTime)}" placeholder="yyyy-MM-dd"></label>
	<label>结束 <input name="endTime" value="${fn:escapeXml(param.endTime)}" placeholder="yyyy-MM-dd"></label>
	<label>已完成 <input name="complete" value="${fn:escapeXml(param.complete)}" placeholder="1"></label>
	<label>未完成 <input name="notFinish" value="${fn:escapeXml(param.notFinish)}" placeholder="1"></label>
	<label>已终止 <input name="cutout" value="${fn:escapeXml(param.cutout)}" placeholder="1"></label>
	<button type="submit">查询</button>
	<button type="submit" formaction="${ctx}/performance/penetrationQuery_priOverTime.action">打印</button>
</form>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
