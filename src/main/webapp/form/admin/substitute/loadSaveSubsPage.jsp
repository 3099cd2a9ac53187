<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>委托</title></head>
<body>
<c:if test="${empty fieldErrors}"><c:set var="s" value="${substituteItem}"/></c:if>
<h1>${empty s.id ? '新建委托' : '修改委托'}</h1>
<p>${fn:escapeXml(message)}</p><s:fielderror/>
<form action="${ctx}/substitute/substitute_${empty s.id ? 'create' : 'update'}SubstituteItem.action" method="post">
<input type="hidden" name="id" value="${fn:escapeXml(s.id)}">
<p>范围 <select name="scopeType"><c:forEach items="所有任务,流程,活动" var="t" varStatus="i">
<option value="${i.count}"${s.scopeType.value == i.count ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<p>流程编码 <input name="pdid" value="${fn:escapeXml(s.pdid)}"> 名称 <input name="processName" value="${fn:escapeXml(s.processName)}"></p>
<p>活动编码 <input name="adid" value="${fn:escapeXml(s.adid)}"> 名称 <input name="activityName" value="${fn:escapeXml(s.activityName)}"></p>
<p>方式 <select name="substituteType"><c:forEach items="委托,转交" var="t" varStatus="i">
<option value="${i.count}"${s.substituteType.value == i.count ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<p>受托人编码 <input name="substitutorId" value="${fn:escapeXml(s.substitutorId)}"> 姓名 <input name="substitutorName" value="${fn:escapeXml(s.substitutorName)}"></p>
<p>有效（按浏览器语言的日期格式，中文 2026-01-01）<input name="validFromDate" value="${validFromDateStr}" placeholder="2026-01-01"> 至 <input name="validToDate" value="${validToDateStr}" placeholder="2026-12-31"></p>
<button>保存</button></form>
<p><a href="${ctx}/substitute/substitute_querySubstituteItems.action">我的委托</a></p>
</body></html>
