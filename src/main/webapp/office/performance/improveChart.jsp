<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>运转效率改进图表</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>运转效率改进图表</h3>
<p><a href="javascript:history.back()">返回</a></p>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
