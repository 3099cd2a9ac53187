<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>讨论</title>
</head>
<body>
<%@ include file="/office/discuss/discuss.jspf"%>
</body>
</html>
