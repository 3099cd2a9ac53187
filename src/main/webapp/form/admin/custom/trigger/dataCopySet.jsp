<%-- The data a trigger copies into its target form (dataCopySet_loadDataCopySet; dataCopySet_loadCopySet shows
through this page): the fields of this form (fromEntVal, fromColVal) and of the target form (toEntVal,
toColVal), the pairs already set (conditionCopyList, copyList). The rows below make the trigger's dataCopyStr. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Data copy</title>
</head>
<body>
<h1>Data copied into form ${fn:escapeXml(param.targetFormId)} (${fn:escapeXml(param.operateType)})</h1>
<form id="copy" onsubmit="return compose(this);">
<table border="1"><tr><th>Kind</th><th>From this form</th><th>To the target form</th><th>Condition</th></tr>
<c:forEach var="kind" items="${fn:split('condition,copy', ',')}">
<c:forEach var="m" items="${kind == 'copy' ? copyList : conditionCopyList}">
<tr><td>${kind}</td><td><input name="from" value="${fn:escapeXml(m.fromId)}"></td><td><input name="to" value="${fn:escapeXml(m.toId)}"></td><td><input name="cond" value="${fn:escapeXml(m.condition)}"></td></tr>
</c:forEach>
<tr><td>${kind}</td><td><select name="from"><option value="empty_emp"></option><c:forEach var="v" items="${fromColVal}" varStatus="s"><option value="${fn:escapeXml(v)}">${fn:escapeXml(fromEntVal[s.index])}</option></c:forEach></select></td>
<td><select name="to"><option value="empty_emp"></option><c:forEach var="v" items="${toColVal}" varStatus="s"><option value="${fn:escapeXml(v)}">${fn:escapeXml(toEntVal[s.index])}</option></c:forEach></select></td><td><input name="cond"></td></tr>
</c:forEach></table>
<button>Make the trigger's data copy</button></form>
<textarea id="dataCopyStr" rows="3" cols="100">${fn:escapeXml(param.dataCopyStr)}</textarea>
<script>
function compose(f) {
  var cond = {}, copy = {}, c = 0, d = 0, rows = f.querySelectorAll('tr');
  for (var i = 1; i < rows.length; i++) { var r = rows[i], from = r.querySelector('[name=from]').value, to = r.querySelector('[name=to]').value;
    if (r.cells[0].textContent == 'condition') { cond['fromCondition_' + c] = from; cond['toCondition_' + c++] = to; }
    else { copy['fromData_' + d] = from; copy['toData_' + d] = to; copy['tarCondition_' + d++] = r.querySelector('[name=cond]').value; } }
  document.getElementById('dataCopyStr').value = JSON.stringify('${fn:escapeXml(param.operateType)}' == 'add' ? [{copyData: copy}] : [{condition: cond}, {copyData: copy}]);
  return false;
}
</script>
</body>
</html>
