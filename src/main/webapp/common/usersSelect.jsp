<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>选择人员</title>
</head>
<body>
<h3>选择人员</h3>
<c:set var="action" value="/select/user_queryUserInfoList.action"/>
<c:set var="ids" value="userIds"/>
<c:set var="names" value="userNames"/>
<c:set var="idKey" value="userId"/>
<c:set var="nameKey" value="userName"/>
<%@ include file="/common/select.jspf"%>
</body>
</html>
