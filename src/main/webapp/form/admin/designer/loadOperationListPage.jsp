<%-- The operations of an event, as formDesign_getFormOperations answers them; each is changed, moved or removed by
formDesign_saveFormOperations (actionType, rowNum). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Operations</title>
</head>
<body>
<c:set var="ev" value="eventType=${fn:escapeXml(eventType)}&ajaxEventType=${fn:escapeXml(ajaxEventType)}"/>
<table border="1" id="operations"><tr><th>#</th><th>Name</th><th>Type</th><th>Service</th><th>Method</th><th></th></tr></table>
<form id="op" method="post" action="${ctx}/designer/formDesign_saveFormOperations.action?${ev}" target="_blank">
Operation # <input name="rowNum" size="3">
<select name="actionType"><option>up</option><option>down</option><option>delete</option></select> <button>Send</button>
<a href="#" onclick="this.href='${ctx}/designer/formDesign_getUpdateFormOper.action?${ev}&rowNum='+document.getElementById('op').rowNum.value">Change</a>
</form>
<script>
fetch('${ctx}/designer/formDesign_getFormOperations.action?${ev}').then(function(r){return r.text();}).then(function(t){
  var i=t.indexOf('setData('), rows=i<0?[]:JSON.parse(t.substring(i+8,t.lastIndexOf(');')));
  rows.forEach(function(o,n){var tr=document.getElementById('operations').insertRow(-1);
    [n,o.name,o.type,o.service,o.methodName].forEach(function(v){tr.insertCell(-1).textContent=v==null?'':v;});});
});
</script>
</body>
</html>
