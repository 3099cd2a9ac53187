<%-- The joint validations of the form (validation_getValidationList: validations, each a condition as text and its
message). The whole list is saved on the form by designProperties_updatePropertiesByType (type=form,
attrName=jointValidation2, attrValue: the rows as JSON); a blank condition drops its row. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Validations</title>
</head>
<body>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a>
 | <a href="${ctx}/condition/condition_loadConditionSet.action?entrance=FormJointValidation" target="_blank">Fields for the conditions</a></p>
<h1>Validations of the form</h1>
<form method="post" action="${ctx}/properties/designProperties_updatePropertiesByType.action" target="answer" onsubmit="
 var c=this.querySelectorAll('[name=adValidation]'),m=this.querySelectorAll('[name=validAlert]'),rows=[];
 for(var i=0;i<c.length;i++) if(c[i].value.trim()) rows.push({adValidation:c[i].value,validAlert:m[i].value});
 this.attrValue.value=JSON.stringify(rows);">
<input type="hidden" name="type" value="form"><input type="hidden" name="attrName" value="jointValidation2"><input type="hidden" name="attrValue">
<table border="1"><tr><th>Condition that must hold</th><th>Message when it does not</th></tr>
<c:forEach var="v" items="${validations}">
<tr><td><input name="adValidation" value="${fn:escapeXml(v.adValidation)}" size="60"></td><td><input name="validAlert" value="${fn:escapeXml(v.validAlert)}" size="40"></td></tr>
</c:forEach>
<c:forEach begin="1" end="2"><tr><td><input name="adValidation" size="60"></td><td><input name="validAlert" size="40"></td></tr></c:forEach>
</table>
<button>Save the validations</button></form>
<iframe name="answer" width="100%" height="60"></iframe>
</body>
</html>
