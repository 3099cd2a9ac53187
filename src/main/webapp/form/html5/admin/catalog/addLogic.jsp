<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Add a logic service</title></head>
<body>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Add a logic service</h1>
<form method="post" action="${ctx}/catalog/html5Catalog_addComponentH5.action">
<%@ include file="node.jspf"%>
<p>Kind <select name="comType"><option value="1">Spring bean</option>
	<option value="2" ${catalogNode.comType == '2' ? 'selected' : ''}>Java class</option>
	<option value="3" ${catalogNode.comType == '3' ? 'selected' : ''}>script</option></select></p>
<p>Service name (Spring bean) <input name="serviceName" value="${fn:escapeXml(serviceName)}"> ${serviceNameEchoMsg}</p>
<p>Location (bean or class) <input name="serviceLocation" value="${fn:escapeXml(serviceLocation)}"></p>
<button>Add</button>
</form>
</body></html>
