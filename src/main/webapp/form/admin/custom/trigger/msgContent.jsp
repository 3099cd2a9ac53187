<%-- formData_loadMsgContent: a trigger's message (msgContent, as text); conditionTrans_textToValue answers the value
(msgContentVal) that the trigger keeps. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Message</title>
</head>
<body>
<h1>Message</h1>
<form method="post" action="${ctx}/trigger/conditionTrans_textToValue.action" target="answer">
<textarea name="msgContent" rows="5" cols="100">${fn:escapeXml(msgContent)}</textarea><br><button>Convert</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
