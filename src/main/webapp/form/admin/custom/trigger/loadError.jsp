<%-- dataCopySet_loadDataCopySet: the target form (targetFormId) has no version. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>No target form</title>
</head>
<body>
<p>The target form ${fn:escapeXml(param.targetFormId)} has no version: choose a form that has been saved.</p>
</body>
</html>
