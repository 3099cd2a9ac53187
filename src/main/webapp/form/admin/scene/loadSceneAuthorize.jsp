<%-- A scene, last step: the security of its form (the latest version formUuid); then it is published. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Scene ${fn:escapeXml(sceneId)}: security</title>
</head>
<body>
<h1>Scene ${fn:escapeXml(sceneId)}: its security</h1>
<ol>
<li><a href="${ctx}/scene/scene_loadSceneFlow.action?sceneId=${sceneId}&parentId=${parentId}">Back: its flow</a></li>
<li><a href="${ctx}/security/formSecScope_getSecScopeList.action?formUuid=${requestScope.formUuid}">The security scopes of its form</a></li>
<li><a href="${ctx}/scene/scene_publishScene.action?sceneId=${sceneId}">Finish</a></li>
</ol>
</body>
</html>
