<%-- formula_getDivider: the forms or lists that hold the holidays when working days are counted (dividerVars),
or the fields of the chosen target form (targetFormId). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Holidays</title>
</head>
<body>
<h1>Holidays from</h1>
<ul><c:forEach var="v" items="${dividerVars}"><li>${fn:escapeXml(v)}</li></c:forEach></ul>
<form action="${ctx}/formula/formula_getDivider.action">Fields of the form <input name="targetFormId" value="${fn:escapeXml(param.targetFormId)}"> <button>Show</button></form>
</body>
</html>
