<%-- The union key of the form being set (unionPk_getUnionPk: source, the form's fields with "check" for those in
unionPKText). The checked fields are set as the form's unionPKStr (formDesignerServlet updateAttribute). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Union key</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a></p>
<h1>Fields whose values together are unique</h1>
<form method="post" action="${ctx}/formDesignerServlet" target="answer" onsubmit="
 var k=[];this.querySelectorAll('[name=field]:checked').forEach(function(c){k.push(c.value);});this.attrValue.value=k.join(',');">
<input type="hidden" name="command" value="updateAttribute"><input type="hidden" name="componentType" value="form">
<input type="hidden" name="attrName" value="unionPKStr"><input type="hidden" name="attrValue">
<div id="fields"></div><button>Set the key</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
(${empty source ? '[]' : source}).forEach(function(f) { var l = document.getElementById('fields').appendChild(document.createElement('label'));
  l.innerHTML = '<input type="checkbox" name="field"> '; l.firstChild.value = '{' + f.formData + '}'; l.firstChild.checked = f.check;
  l.appendChild(document.createTextNode(f.formData)); l.after(document.createElement('br')); });
</script>
</body>
</html>
