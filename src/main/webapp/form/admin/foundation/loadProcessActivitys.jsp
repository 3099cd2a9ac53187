<%-- The manual activities (type 3) of a process (processDid), to choose one. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Activities</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Activities of ${fn:escapeXml(processDid)}</h1>
<p>Chosen: <output id="chosen"></output></p>
<table>
<tr><th>Activity</th><th>Name</th><th></th></tr>
<c:forEach var="activity" items="${data}">
<tr><td>${fn:escapeXml(activity.adid)}</td><td>${fn:escapeXml(activity.name)}</td>
	<td><button onclick="document.getElementById('chosen').textContent = this.value" value="${fn:escapeXml(activity.name)} = ${fn:escapeXml(activity.adid)}">Choose</button></td></tr>
</c:forEach>
</table>
</body></html>
