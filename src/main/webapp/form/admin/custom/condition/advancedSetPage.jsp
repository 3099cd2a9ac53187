<%-- An advanced formula (condition_loadConditionSet entrance=AdvancedFormula, formula_loadAdvancedSet): its
conditions and results (ifList) and the result otherwise (elseResult) as text, converted by conditionTrans_outToIn into the
formula value that the formula list keeps (formulaType 1). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Advanced formula</title>
</head>
<body>
<h1>Advanced formula</h1>
<table border="1"><tr><th>If</th><th>Then</th></tr>
<c:forEach var="i" items="${ifList}"><tr><td>${fn:escapeXml(i.ifCondition)}</td><td>${fn:escapeXml(i.ifResult)}</td></tr></c:forEach>
<tr><td>Otherwise</td><td>${fn:escapeXml(elseResult)}</td></tr></table>
<form method="post" action="${ctx}/trigger/conditionTrans_outToIn.action" onsubmit="return convert(this);">
<p>Formula as text:</p>
<textarea name="condition" rows="4" cols="100">{<c:forEach var="i" items="${ifList}" varStatus="s">'ifCondition_${s.index}':'${fn:escapeXml(i.ifCondition)}','ifResult_${s.index}':'${fn:escapeXml(i.ifResult)}',</c:forEach>'elseResult':'${fn:escapeXml(elseResult)}'}</textarea><br><button>Convert</button></form>
<p>Formula value to keep: <input id="conditionVal" size="100" readonly></p>
<script>
function convert(f) {
  fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))}).then(function(r) { return r.text(); }).then(function(t) {
    var v; try { v = JSON.parse(t).conditionVal; } catch (e) { v = t; } document.getElementById('conditionVal').value = v; });
  return false;
}
</script>
</body>
</html>
