<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>扩展属性</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<h2>扩展属性</h2>
<p>流程变量：${fn:escapeXml(list)}</p>
<form action="${PP}saveExpandProperty.action" method="post" target="answer">${procFields}
<p>扩展属性（JSON 数组）</p><textarea name="data" rows="4" cols="80">[]</textarea><p><button>保存</button>
<a href="${PP}getProcessPropertyList.action?${procQuery}" target="answer">当前扩展属性</a></p></form>
</body></html>
