<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>选择部门</title>
</head>
<body>
<h3>选择部门</h3>
<c:set var="action" value="/select/dept_queryDeptInfoList.action"/>
<c:set var="ids" value="depIds"/>
<c:set var="names" value="depNames"/>
<c:set var="idKey" value="depUUID"/>
<c:set var="nameKey" value="depName"/>
<%@ include file="/common/select.jspf"%>
</body>
</html>
