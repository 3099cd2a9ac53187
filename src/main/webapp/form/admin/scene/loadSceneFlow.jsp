<%-- A scene, fourth step: its flow (the process template pkgTid); then its security. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Scene ${fn:escapeXml(sceneId)}: flow</title>
</head>
<body>
<h1>Scene ${fn:escapeXml(sceneId)}: its flow</h1>
<ol>
<li><a href="${ctx}/scene/scene_loadSceneFormDesigner.action?sceneId=${sceneId}&parentId=${parentId}">Back: its form</a></li>
<li><a href="${ctx}/process/process_designProcess.action?pkgTid=${requestScope.pkgTid}&pdid=${sceneId}">Design its flow</a> (template ${fn:escapeXml(requestScope.pkgTid)})</li>
<li><a href="${ctx}/scene/scene_loadSceneAuthorize.action?sceneId=${sceneId}&parentId=${parentId}">Next: its security</a></li>
</ol>
</body>
</html>
