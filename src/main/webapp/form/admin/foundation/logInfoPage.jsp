<%-- The form debugger's log. --%>
<%@ page import="com.gallarel.form.api.MDebugger"%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Debugger log</title></head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<h1>Debugger log</h1>
<p><a href="${ctx}/foundation/mDebuger_refreshLogInfo.action">Refresh</a>
<button onclick="fetch('${ctx}/foundation/mDebuger_clearLogInfo.action', {credentials: 'same-origin'}).then(function () { location.reload(); })">Clear</button></p>
<pre>${fn:escapeXml(empty content ? MDebugger.getContent() : content)}</pre>
</body></html>
