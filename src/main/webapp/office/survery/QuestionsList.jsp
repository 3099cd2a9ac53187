<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>调查</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>调查 ${fn:escapeXml(param.invesInfoId)}</h3>
<%-- The survey invesInfoId names: the answer of a question (its id; one choice "_s", several "_m", a text
     "_disscus", as InvestigationManagerService reads them) sent to investigation_saveInvestigationQuestion, and
     who has voted (investigation_showSurveryVote). --%>
<form action="${ctx}/investigation/investigation_saveInvestigationQuestion.action" method="post"
		onsubmit="this.answer.name = this.subject.value + this.kind.value">
	<input type="hidden" name="invesInfoId" value="${fn:escapeXml(param.invesInfoId)}">
	<label>题目 <input name="subject"></label>
	<label>方式 <select name="kind"><option value="_s">单选</option><option value="_m">多选</option><option value="_disscus">文字</option></select></label>
	<label>答案 <input name="answer"></label>
	<button type="submit">提交</button>
</form>
<table border="1" id="votes"><tr><th>用户</th><th>部门</th><th>时间</th></tr></table>
<pre id="answer"></pre>
<script>
fetch("${ctx}/investigation/investigation_showSurveryVote.action?invesInfoId=" + encodeURIComponent(new URLSearchParams(location.search).get("invesInfoId")))
	.then(function (r) { return r.text(); }).then(function (t) {
		try { var votes = JSON.parse(t); } catch (e) { document.getElementById("answer").textContent = t; return; }
		votes.rows.forEach(function (v) {
			var tr = document.getElementById("votes").insertRow();
			[v.userName, v.depName, v.joinDate].forEach(function (s) { tr.insertCell().textContent = s; });
		});
	});
</script>
</body>
</html>
