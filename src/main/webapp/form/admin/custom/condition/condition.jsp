<%-- The condition editor (condition_loadConditionSet and the conditions of the other custom settings): the fields
and variables a condition may name (entVal, entValB, aentVal, bentVal, orgVars, dateVars), the condition as text
(firstCondition or condition), and its conversion into the stored value (a term is written in braces, as listed) by convertAction (request attribute;
conditionTrans_outToIn by default), whose answer's conditionVal, shown unescaped, is what the owner of the condition keeps. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Condition</title>
</head>
<body>
<h1>Condition<c:if test="${not empty param.entrance}"> (${fn:escapeXml(param.entrance)})</c:if></h1>
<c:forTokens var="pair" items="entVal:Fields,entValB:Fields of the other form,aentVal:Fields of this form,bentVal:Fields of the target form,orgVars:Organisation variables,dateVars:Date variables" delims=",">
<c:set var="list" value="${fn:substringBefore(pair, ':')}"/>
<c:if test="${not empty requestScope[list]}">
<p>${fn:substringAfter(pair, ':')} ${list == 'entValB' ? fn:escapeXml(formName_b) : (list == 'entVal' ? fn:escapeXml(empty formName_a ? forName_a : formName_a) : '')}:
<c:forEach var="v" items="${requestScope[list]}"><code>{${fn:escapeXml(v)}}</code> </c:forEach></p>
</c:if>
</c:forTokens>
<form method="post" action="${ctx}${empty convertAction ? '/trigger/conditionTrans_outToIn.action' : convertAction}" onsubmit="return convert(this);">
<input type="hidden" name="formId" value="${fn:escapeXml(param.formId)}"><input type="hidden" name="targetFormId" value="${fn:escapeXml(param.targetFormId)}">
<textarea name="condition" rows="4" cols="100">${fn:escapeXml(empty firstCondition ? condition : firstCondition)}</textarea><br>
<button>Convert</button></form>
<p>Value to keep: <input id="conditionVal" size="100" readonly></p>
<script>
function convert(f) {
  fetch(f.action, {method: 'POST', body: new URLSearchParams(new FormData(f))}).then(function(r) { return r.text(); }).then(function(t) {
    var v; try { v = JSON.parse(t).conditionVal; } catch (e) { v = t; } document.getElementById('conditionVal').value = v; });
  return false;
}
</script>
</body>
</html>
