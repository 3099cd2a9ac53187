<%-- The columns of a query list that the user sees (formId): the chosen ones in their order
     (jsonObjectone) and the others (jsonObject); saved through QueryListSetttingServlet command=save. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Columns of the query list</title>
</head>
<body>
<h1>Columns of the query list ${fn:escapeXml(requestScope.formId)}</h1>
<p>The chosen columns are shown in the order of this list.</p>
<ul id="columns"></ul>
<p><button type="button" id="save">Save</button> <span id="answer"></span></p>
<script>
var chosen = ${requestScope.jsonObjectone}.returntwojson[0], others = ${requestScope.jsonObject}.returnjson[0];
function add(id, title, checked) {
	var li = document.createElement('li'), box = document.createElement('input');
	box.type = 'checkbox';
	box.value = id;
	box.checked = checked;
	li.appendChild(box);
	li.appendChild(document.createTextNode(' ' + title + ' (' + id + ')'));
	document.getElementById('columns').appendChild(li);
}
Object.keys(chosen).forEach(function (id) { add(id, chosen[id], true); });
Object.keys(others).forEach(function (id) { add(id, others[id], false); });
document.getElementById('save').onclick = function () {
	var ids = [];
	document.querySelectorAll('#columns input:checked').forEach(function (box) { ids.push(box.value); });
	fetch('${ctx}/QueryListSetttingServlet', {method: 'POST', body: new URLSearchParams(
			{command: 'save', formId: '${fn:escapeXml(requestScope.formId)}', setedCols: ids.join(',')})})
		.then(function (r) { document.getElementById('answer').textContent = r.ok ? 'Saved.' : 'Not saved.'; });
};
</script>
</body>
</html>
