<%-- A version of a form is open for design (its model is in the session): on to the designer
     (updateFormVersion includes this page). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form version</title>
</head>
<body>
<h1>The form ${fn:escapeXml(sessionScope.matrix_form_model.name)} is open for design</h1>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Open the designer</a>
 · <a href="${ctx}/form/formInfo_reloadFormVersionsPage.action">Close it and go back to its versions</a></p>
</body>
</html>
