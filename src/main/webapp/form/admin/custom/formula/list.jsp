<%-- The formulas of the form being set (formula_queryAll): a row a field (formList, JSON), its formula value
(formulaVal; formulaType 0 plain, 1 advanced), pre-deduction and the field it depends on (disValueMap). All rows
are saved at once by formula_saveAll (data: the rows as JSON). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Formulas</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/form/form.jsp">Form settings</a></p>
<h1>Formulas</h1>
<table border="1" id="formulas"><tr><th>Field</th><th>Formula</th><th>Kind</th><th>Value</th><th>Pre-deduction</th><th>Depends on</th><th></th></tr></table>
<form method="post" action="${ctx}/formula/formula_saveAll.action" target="answer" onsubmit="return save(this);">
<input type="hidden" name="data"><button>Save the formulas</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
var rows = ${empty formList ? '[]' : formList}, deps = ${empty disValueMap ? '{}' : disValueMap}, table = document.getElementById('formulas');
rows.forEach(function(r, n) {
  var tr = table.insertRow(-1), dep = '<select name="dependencyPro">';
  for (var k in deps) dep += '<option value="' + k + '"' + (k == r.dependencyPro ? ' selected' : '') + '>' + deps[k] + '</option>';
  tr.insertCell(-1).textContent = r.name; tr.insertCell(-1).textContent = r.formula;
  tr.insertCell(-1).innerHTML = '<select name="formulaType"><option value="0">plain</option><option value="1"' + (r.formulaType == '1' ? ' selected' : '') + '>advanced</option></select>';
  tr.insertCell(-1).innerHTML = '<input name="formulaVal" size="40">'; tr.cells[3].firstChild.value = r.formulaVal;
  tr.insertCell(-1).innerHTML = '<input type="checkbox" name="preDeduction"' + (r.preDeduction ? ' checked' : '') + '>';
  tr.insertCell(-1).innerHTML = dep + '</select>';
  tr.insertCell(-1).innerHTML = '<a href="${ctx}/formula/formula_loadNormalSet.action?num=true&flag=' + encodeURIComponent(r.entityName) + '&formulaSetId=' + encodeURIComponent(r.formulaVal) + '">plain</a> <a href="${ctx}/formula/formula_loadAdvancedSet.action?formulaSetId=' + encodeURIComponent(r.formulaVal) + '">advanced</a>';
});
function save(f) {
  f.data.value = JSON.stringify(rows.map(function(r, n) { var tr = table.rows[n + 1], v = tr.cells[3].firstChild.value;
    return {id: r.id, name: r.name, type: r.type, entityName: r.entityName, formula: v, formulaVal: v,
      formulaType: tr.cells[2].firstChild.value, preDeduction: tr.cells[4].firstChild.checked, dependencyPro: tr.cells[5].firstChild.value}; }));
  return true;
}
</script>
</body>
</html>
