<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>调查</title>
</head>
<body>
<p><a href="${ctx}/form/admin/logon/config.jsp">首页</a></p>
<h3>调查 ${fn:escapeXml(param.invesInfoId)}</h3>
<%-- The survey invesInfoId names: its subjects (read through the data service, in their order), each with the field of
     its answer as InvestigationManagerService reads it (the subject's id and "_s" for one choice, "_m" for several,
     "_disscus" for a text), sent to investigation_saveInvestigationQuestion, and who has voted
     (investigation_showSurveryVote). --%>
<%@ page import="com.gallarel.form.api.MFormContext"%>
<c:set var="subjects" value="${MFormContext.getService('DataService').queryList('select uuid, title, selectionType from comprehensive.survery'
	+= '.surverymodule.SueverySubjectInfoBo where invesInfoId=? order by cOrder', [param.invesInfoId])}"/>
<form action="${ctx}/investigation/investigation_saveInvestigationQuestion.action" method="post">
	<input type="hidden" name="invesInfoId" value="${fn:escapeXml(param.invesInfoId)}">
	<c:forEach var="subject" items="${subjects}">
	<p><label>${fn:escapeXml(subject[1])} <input name="${fn:escapeXml(subject[0])}${subject[2] == '0' ? '_s' : subject[2] == '1' ? '_m' : '_disscus'}"></label></p>
	</c:forEach>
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
