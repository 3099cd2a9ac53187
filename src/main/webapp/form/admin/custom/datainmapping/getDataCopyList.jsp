<%-- A data-in mapping: new (dataInMapping_loadCopySet) or the one at uuid (dataInMapping_getListById: dimData,
echoMessage; the H5 pages show through this one with h5 set). The fields of this form (fromEntVal, fromColVal)
and of the source form (toEntVal, toColVal), the field whose change fills the form (triggerProName), the source
form (formId, whose fields dataInMapping_setTargetOption answers), its records' condition (popupCondition, as text) and the pairs of fields. Saved by
dataInMapping_save or update (saveDataInMapping or updateDataInMapping for h5), data: the mapping as JSON. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Data-in mapping</title>
</head>
<body>
<c:set var="m" value="${dimData}"/><c:set var="editing" value="${not empty param.uuid}"/>
<p><a href="${ctx}/datainmapping/dataInMapping_loadDataGrid.action">Data-in mappings</a></p>
<h1>${editing ? 'Data-in mapping ' : 'New data-in mapping'}${fn:escapeXml(m.name)}</h1>
<c:if test="${not empty echoMessage}"><p>${fn:escapeXml(echoMessage)}</p></c:if>
<form method="post" target="answer" onsubmit="return send(this);"
 action="${ctx}/datainmapping/dataInMapping_${h5 ? (editing ? 'updateDataInMapping' : 'saveDataInMapping') : (editing ? 'update' : 'save')}.action">
<input type="hidden" name="uuid" value="${fn:escapeXml(param.uuid)}"><input type="hidden" name="data">
<p>Name <input name="name" value="${fn:escapeXml(m.name)}"> Kind <select name="mappingType"><option value="0">fill when a field changes</option><option value="1"${m.mappingType == '1' ? ' selected' : ''}>fill by condition</option></select>
Source form <input name="formId" value="${fn:escapeXml(m.formId)}" onchange="sourceFields(this.value)"> ${fn:escapeXml(m.formName)}</p>
<p>Field that fills <select name="triggerProName"><option value="empty_emp"></option><c:forEach var="v" items="${fromColVal}" varStatus="s"><option value="${fn:escapeXml(v)}"${v == m.triggerProName ? ' selected' : ''}>${fn:escapeXml(fromEntVal[s.index])}</option></c:forEach></select>
Records of the source form where <input name="popupCondition" value="${fn:escapeXml(m.popupCondition)}" size="40">
<label><input type="checkbox" name="isViewReleForm"${m.isViewReleForm ? ' checked' : ''}> show the source form</label>
<label><input type="checkbox" name="isShowDetails"> show details</label></p>
<table border="1"><tr><th>Kind</th><th>Source form's field</th><th>This form's field</th></tr>
<c:forTokens var="kind" items="condition,copy" delims=",">
<c:forEach var="p" items="${kind == 'copy' ? m.propetyList : m.conditionList}">
<tr><td>${kind}</td><td><input name="from" value="${fn:escapeXml(p.fromId)}"></td><td><input name="to" value="${fn:escapeXml(p.toId)}"></td></tr></c:forEach>
<c:forEach begin="1" end="2"><tr><td>${kind}</td><td><input name="from" list="sourceFields"></td>
<td><select name="to"><option value="empty_emp"></option><c:forEach var="v" items="${fromColVal}" varStatus="s"><option value="${fn:escapeXml(v)}">${fn:escapeXml(fromEntVal[s.index])}</option></c:forEach></select></td></tr></c:forEach>
</c:forTokens></table>
<datalist id="sourceFields"><c:forEach var="v" items="${toColVal}" varStatus="s"><option value="${fn:escapeXml(v)}">${fn:escapeXml(toEntVal[s.index])}</option></c:forEach></datalist>
<button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
function sourceFields(id) {
  fetch('${ctx}/datainmapping/dataInMapping_setTargetOption.action?data=' + encodeURIComponent(JSON.stringify({formId: id}))).then(function(r) { return r.text(); }).then(function(t) {
    var d = document.getElementById('sourceFields'); d.innerHTML = '';
    (new Function('return ' + t))().option.forEach(function(o) { var op = d.appendChild(document.createElement('option')); op.value = o.optValue; op.textContent = o.optText; }); });
}
function send(f) {
  var cond = [], copy = [], rows = f.querySelectorAll('tr');
  for (var i = 1; i < rows.length; i++) { var r = rows[i], from = r.querySelector('[name=from]').value || 'empty_emp', to = r.querySelector('[name=to]').value, o = {};
    if (r.cells[0].textContent == 'condition') { o['fromCondition_' + cond.length] = from; o['toCondition_' + cond.length] = to; cond.push(o); }
    else { o['fromData_' + copy.length] = from; o['toData_' + copy.length] = to; copy.push(o); } }
  f.data.value = JSON.stringify({name: f.name.value, mappingType: f.mappingType.value, formId: f.formId.value, popupCondition: f.popupCondition.value,
    isViewReleForm: f.isViewReleForm.checked, isShowDetails: f.isShowDetails.checked, triggerProName: f.triggerProName.value,
    copyData: JSON.stringify(copy), condition: JSON.stringify(cond)});
  return true;
}
</script>
</body>
</html>
