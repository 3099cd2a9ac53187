<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>强制完成</title></head>
<body>
<h1>强制完成活动实例 ${fn:escapeXml(aiid)}</h1>
<form action="${ctx}/instance/activityInstance_forceFinishActIns.action" method="post">
<input type="hidden" name="aiid" value="${fn:escapeXml(aiid)}"><input type="hidden" name="processDID" value="${fn:escapeXml(param.processDID)}">
<p><label><input type="radio" name="transType" value="1" checked>沿流转</label>
<select name="transDid"><c:forEach items="${transitions}" var="t"><option value="${fn:escapeXml(t.tdid)}">${fn:escapeXml(empty t.name ? t.tdid : t.name)} → ${fn:escapeXml(t.toActDID)}</option></c:forEach></select></p>
<p><label><input type="radio" name="transType" value="2">跳到活动</label>
<select name="actDid"><option value=""></option><c:forEach items="${actTmpls}" var="a"><option value="${fn:escapeXml(a.adid)}">${fn:escapeXml(a.name)}</option></c:forEach></select></p>
<button>完成</button></form>
</body></html>
