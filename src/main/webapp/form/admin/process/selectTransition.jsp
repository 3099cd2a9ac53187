<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>选择流转</title></head>
<body>
<h1>选择流转</h1>
<p>流程 ${fn:escapeXml(param.pdid)}，模板 ${fn:escapeXml(param.ptid)}，活动 ${fn:escapeXml(param.adid)}，实例 ${fn:escapeXml(param.piid)}</p>
<form action="${ctx}/MonitorViewerControlServlet" method="post" target="answer">
<input type="hidden" name="pdid" value="${fn:escapeXml(param.pdid)}"><input type="hidden" name="piid" value="${fn:escapeXml(param.piid)}">
<input type="hidden" name="aiid" value="${fn:escapeXml(param.aiid)}">
<c:forEach items="${sessionScope.transitions}" var="t"><p><label><input type="radio" name="step" value="${fn:escapeXml(t.tdid)}">${fn:escapeXml(empty t.name ? t.tdid : t.name)}</label></p></c:forEach>
<c:if test="${empty sessionScope.transitions}"><p>流转编码 <input name="step" value="next"></p></c:if>
<button>提交</button></form>
<p>${fn:escapeXml(sessionScope.allTransitionsInfo)}</p>
<iframe name="answer" height="80" width="100%"></iframe>
</body></html>
