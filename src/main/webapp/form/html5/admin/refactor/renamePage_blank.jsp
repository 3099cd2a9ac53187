<%-- After a rename (msg "true") or a move (isMigrate "same" or "exception" when it did not happen). --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Done</title></head>
<body>
<h1>${msg == 'true' ? 'Renamed' : isMigrate == 'exception' ? 'Not moved: the move failed' : 'Moved'}</h1>
<c:if test="${msg == 'true'}"><p>The code is now ${fn:escapeXml(newCompId)}.</p></c:if>
<c:if test="${not empty toNewNode}"><p>The component is now in ${toNewNode}.</p></c:if>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
