<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>实例迁移</title></head>
<body>
<h1>模板 ${fn:escapeXml(upgradePkgTmplId)} 的实例迁移到 ${fn:escapeXml(upgradeTargetPkgTmplId)}</h1>
<form action="${ctx}/process/process_upgradePkgTmpl.action" method="post" target="answer">
<input type="hidden" name="upgradePkgTmplId" value="${fn:escapeXml(upgradePkgTmplId)}">
<input type="hidden" name="upgradeTargetPkgTmplId" value="${fn:escapeXml(upgradeTargetPkgTmplId)}">
<table border="1"><tr><td>原活动</td><td>新活动</td></tr>
<c:forEach items="${listPkg}" var="a" varStatus="i"><tr><td>${fn:escapeXml(a.name)}<input type="hidden" name="oldId${i.count}" value="${fn:escapeXml(a.adid)}"></td>
<td><select name="newId${i.count}"><c:forEach items="${listTaget}" var="b"><option value="${fn:escapeXml(b.adid)}"${a.adid == b.adid ? ' selected' : ''}>${fn:escapeXml(b.name)}</option></c:forEach></select></td></tr></c:forEach>
</table>
<button>迁移</button></form>
<iframe name="answer"></iframe>
<p><a href="${ctx}/process/process_queryPkgTemplates.action?processId=${fn:escapeXml(processId)}">流程模板</a></p>
</body></html>
