<%-- A scene, third step: its form is open for design (its model is in the session); then its flow. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Scene ${fn:escapeXml(sceneId)}: form</title>
</head>
<body>
<h1>Scene ${fn:escapeXml(sceneId)}: its form</h1>
<ol>
<li><a href="${ctx}/scene/scene_preLoadSceneEntity.action?sceneId=${sceneId}&parentId=${parentId}">Back: its business object</a></li>
<li><a href="${ctx}/form/admin/designer/designer.jsp">Design its form</a></li>
<li><a href="${ctx}/scene/scene_loadSceneFlow.action?sceneId=${sceneId}&parentId=${parentId}">Next: its flow</a></li>
</ol>
</body>
</html>
