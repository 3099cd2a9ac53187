<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>超期统计</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>超期统计</h3>
<p><button type="button" onclick="window.print()">打印</button> <a href="javascript:history.back()">返回</a></p>
<%@ include file="/office/performance/data.jspf"%>
</body>
</html>
