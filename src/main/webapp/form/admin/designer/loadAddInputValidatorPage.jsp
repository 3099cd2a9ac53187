<%-- One validator of an input: new, or the one formValidatorDesign_getUpdateValidator (rowNum) filled in
(validatorType, errorMessage, precision, minValue, maxValue, functionName, expression). Saved by
formValidatorDesign_saveInputValidators, or for a component of the form itself (h5, componentId) by
saveH5DataValidators. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Validator</title>
</head>
<body>
<h1>${empty validatorType ? 'New validator' : 'Validator '}${validatorType}</h1>
<form method="post" action="${ctx}/designer/formValidatorDesign_${h5 ? 'saveH5DataValidators' : 'saveInputValidators'}.action" target="answer"
 onsubmit="var f=this,o={};['errorMessage','precision','minValue','maxValue','functionName','expression'].forEach(function(k){o[k]=f[k].value;});f.data.value=JSON.stringify(o);">
<input type="hidden" name="data"><input type="hidden" name="actionType" value="${empty validatorType ? 'add' : 'update'}">
<input type="hidden" name="rowNum" value="${fn:escapeXml(param.rowNum)}"><input type="hidden" name="componentId" value="${fn:escapeXml(param.componentId)}">
<p>Type <select name="validatorType"><c:forTokens var="t" items="email,postCode,mobileTelephone,identityCard,precision,regexp,length,longRange,doubleRange,jsFunction,jsExpression" delims=",">
<option${t == validatorType ? ' selected' : ''}>${t}</option></c:forTokens></select></p>
<p>Message <input name="errorMessage" value="${fn:escapeXml(errorMessage)}" size="40"></p>
<p>Precision <input name="precision" value="${fn:escapeXml(precision)}" size="4"> minimum <input name="minValue" value="${fn:escapeXml(minValue)}" size="8">
maximum <input name="maxValue" value="${fn:escapeXml(maxValue)}" size="8"></p>
<p>Script function <input name="functionName" value="${fn:escapeXml(functionName)}"> expression <input name="expression" value="${fn:escapeXml(expression)}" size="40"></p>
<button>Save</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
