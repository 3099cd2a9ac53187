<%-- Form settings: formDesignerServlet (componentType=form, command=edit) forwards here after it copied the form
to matrix_form_model_copy. The settings below change the copy; "Apply" (command=update) makes it the form. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form settings</title>
</head>
<body>
<c:set var="copy" value="${sessionScope.matrix_form_model_copy}"/>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a></p>
<c:choose>
<c:when test="${empty copy}"><p>No form settings are open: open them from the designer.</p></c:when>
<c:otherwise>
<h1>Settings of form ${fn:escapeXml(copy.name)} (${fn:escapeXml(copy.id)})</h1>
<form method="post" action="${ctx}/formDesignerServlet" target="answer">
<input type="hidden" name="componentType" value="form"><input type="hidden" name="command" value="update">
<button>Apply the settings to the form</button> (then save the version in the designer)</form>

<h2>Properties</h2>
<table border="1">
<tr><td>timeoutValue</td><td>${copy.timeoutValue}</td></tr>
<tr><td>position</td><td>${fn:escapeXml(copy.position)}</td></tr>
<tr><td>mStyle</td><td>${fn:escapeXml(copy.style)}</td></tr>
<tr><td>mStyleClass</td><td>${fn:escapeXml(copy.styleClass)}</td></tr>
<tr><td>adValidationStr</td><td>${fn:escapeXml(copy.adValidationStr)}</td></tr>
<tr><td>unionPKStr</td><td>${fn:escapeXml(copy.unionPKStr)}</td></tr>
</table>
<form method="post" action="${ctx}/formDesignerServlet" target="answer">
<input type="hidden" name="componentType" value="form"><input type="hidden" name="command" value="updateAttribute">
Set <select name="attrName"><c:forTokens var="a" items="timeoutValue,position,mStyle,mStyleClass,mDisplayType,isMulti,enableForm,displayImage,adValidationStr,unionPKStr,validAlert,onLoad" delims=","><option>${a}</option></c:forTokens></select>
to <input name="attrValue" size="40"> <button>Set</button></form>

<h2>Custom settings of the form</h2>
<ul>
<li><a href="${ctx}/designer/formDesign_loadFormVarListPage.action">Form variables</a> (${fn:length(copy.formVariables)})</li>
<li><a href="${ctx}/formula/formula_queryAll.action">Formulas</a></li>
<li><a href="${ctx}/datainmapping/dataInMapping_loadDataGrid.action">Data-in mappings</a></li>
<li><a href="${ctx}/unionpk/unionPk_getUnionPk.action?unionPKText=${fn:escapeXml(copy.unionPKStr)}">Union key</a></li>
<li><a href="${ctx}/designer/formDesign_loadAjaxEventPage.action">Form load event</a>,
 <a href="${ctx}/designer/formDesign_loadOperationListPage.action">its operations</a></li>
<li><a href="${ctx}/designer/formPropertyCode_loadJSCodePage.action">Script</a>,
 <a href="${ctx}/designer/formPropertyCode_loadCssCodePage.action">styles</a>,
 <a href="${ctx}/designer/formPropertyCode_loadReferResourcePage.action">referenced resources</a></li>
</ul>

<h2>Answer</h2>
<iframe name="answer" width="100%" height="80"></iframe>
</c:otherwise>
</c:choose>
</body>
</html>
