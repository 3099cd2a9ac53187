<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>数据源</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>数据源</h3>
<p>${fn:escapeXml(componentType)} ${fn:escapeXml(entityType)} ${fn:escapeXml(parentNodeId)}</p>
<p><a href="${ctx}/datasource/formVar_loadFormVarPage.action?oType=add">新增数据源</a></p>
<table border="1" id="tree"></table>
<pre id="answer"></pre>
<script>
(function () {
	var action = "${ctx}/datasource/formVar";
	var node = {entityId: "RootTreeNode", id: "RootTreeNode", type: "0"};
	fetch(action + "_loadFormVarDataTree.action", {method: "POST", body: new URLSearchParams({actionType: "loadchildren", data: JSON.stringify({currentNode: node})})})
		.then(function (r) { return r.text(); }).then(function (t) {
			try { var items = t ? JSON.parse(t.replace("**<<**", "").replace("**>>**", "")).items : []; }
			catch (e) { document.getElementById("answer").textContent = t; return; }
			items.forEach(function add(n) {
				var tr = document.getElementById("tree").insertRow();
				tr.insertCell().textContent = n.text;
				tr.insertCell().textContent = n.type;
				[[action + "_loadFormVarPage.action?oType=update&formvar=" + encodeURIComponent(n.formvar || n.id), "修改"],
				 [action + "Pro_loadPropertyInfo.action?editType=update&mid=" + encodeURIComponent(n.id) + "&parentNodeId=" + encodeURIComponent(n.parentNodeId || n.id), "属性"]].forEach(function (l) {
					var a = tr.insertCell().appendChild(document.createElement("a"));
					a.href = l[0];
					a.textContent = l[1];
				});
				(n.children || []).forEach(add);
			});
		});
})();
</script>
</body>
</html>
