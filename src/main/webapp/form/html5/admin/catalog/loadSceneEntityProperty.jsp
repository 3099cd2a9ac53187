<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Scene saved</title></head>
<body>
<h1>Scene ${sceneId} saved</h1>
<p>Its entity: ${entityInfo.name} (${entityInfo.entity}), table ${entityInfo.tableName}.</p>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
</body></html>
