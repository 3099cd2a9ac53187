<%-- The form designer: the form of the session (matrix_form_model) as FormDesignTimeServlet renders it, its
components, and the forms that send the designer's requests. Answers of the servlets and ajax actions show in
the frame "answer"; reload this page to see the list again. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Form designer</title>
</head>
<body>
<c:set var="model" value="${sessionScope.matrix_form_model}"/>
<p><a href="${ctx}/form/admin/logon/config.jsp">Console</a></p>
<c:choose>
<c:when test="${empty model}"><p>No form is open in the designer: open one from the console's forms.</p></c:when>
<c:otherwise>
<h1>Form ${fn:escapeXml(model.name)} (${fn:escapeXml(model.id)})<c:if test="${model.published}">, published</c:if></h1>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Reload</a>
 | <a href="${ctx}/formDesignerServlet?componentType=form&amp;command=edit">Form settings and variables</a>
 | <a href="${ctx}/designer/formDesign_loadSourceView.action">Source</a>
 | <a href="${ctx}/trigger/trigger_loadTriggerSet.action?optString=0">Triggers</a>
 | <a href="${ctx}/validation/validation_getValidationList.action">Validations</a>
 | <a href="${ctx}/condition/condition_loadConditionSet.action?entrance=FormJointValidation">Conditions</a>
 | <a href="${ctx}/form/admin/custom/queryset/TreeSuccess.jsp">Query sets</a>
 | <a href="${ctx}/form/admin/custom/utilization/TreeSuccess.jsp">Utilizations</a></p>

<h2>Components</h2>
<table border="1">
<tr><th>Id</th><th>Type</th><th>Name</th><th>Parent</th><th></th></tr>
<c:forEach var="com" items="${model.viewRoot.form.children}">
<tr><td>${com.id}</td><td>${com.tagName}</td><td>${fn:escapeXml(com.name)}</td><td>${model.viewRoot.form.id}</td>
<td><a href="${ctx}/formDesignerServlet?componentType=${com.tagName}&amp;command=edit&amp;componentId=${com.id}&amp;parentId=${model.viewRoot.form.id}">Edit</a>
<form method="post" action="${ctx}/formDesignerServlet" target="answer" style="display:inline">
<input type="hidden" name="command" value="delete"><input type="hidden" name="componentType" value="${com.tagName}">
<input type="hidden" name="components" value='[{"componentId":"${com.id}","parentId":"${model.viewRoot.form.id}"}]'>
<button>Delete</button></form></td></tr>
<c:forEach var="sub" items="${com.children}">
<c:if test="${not empty sub.id}">
<tr><td>${sub.id}</td><td>${sub.tagName}</td><td>${fn:escapeXml(sub.name)}</td><td>${com.id}</td>
<td><form method="post" action="${ctx}/formDesignerServlet" target="answer" style="display:inline">
<input type="hidden" name="command" value="delete"><input type="hidden" name="componentType" value="${sub.tagName}">
<input type="hidden" name="components" value='[{"componentId":"${sub.id}","parentId":"${com.id}"}]'>
<button>Delete</button></form></td></tr>
</c:if>
</c:forEach>
</c:forEach>
</table>

<h2>Add a component</h2>
<form method="post" action="${ctx}/formDesignerServlet" target="answer">
<input type="hidden" name="command" value="create">
Type <select name="componentType">
<c:forTokens var="t" items="input,label,inputTextArea,numberSpinner,inputDate,inputTime,comboBox,listBox,checkBox,checkBoxGroup,radio,radioGroup,button,link,image,innerHtml" delims=","><option>${t}</option></c:forTokens>
</select>
Parent <input name="parentId" value="${model.viewRoot.form.id}" size="10">
Position <input name="componentIndex" value="${fn:length(model.viewRoot.form.children)}" size="3">
<button>Add</button></form>

<h2>Properties</h2>
<form action="${ctx}/properties/designProperties_getPropertiesByType.action" target="answer">
Of <select name="type"><option>control</option><option>form</option></select> component id <input name="id" size="12">
<button>Show</button></form>
<form method="post" action="${ctx}/properties/designProperties_updatePropertiesByType.action" target="answer">
Set on <select name="type"><option>control</option><option>form</option></select> component id <input name="id" size="12">
property <input name="attrName" size="12"> to <input name="attrValue" size="30"> <button>Set</button></form>

<h2>Version</h2>
<form method="post" action="${ctx}/form/formInfo_saveFormVersion.action" target="answer" style="display:inline"><button>Save</button></form>
<form method="post" action="${ctx}/form/formInfo_updateFormState.action" target="answer" style="display:inline">
<input type="hidden" name="fromDesigner" value="true"><input type="hidden" name="state" value="1"><button>Publish</button></form>
<form method="post" action="${ctx}/form/formInfo_updateFormState.action" target="answer" style="display:inline">
<input type="hidden" name="fromDesigner" value="true"><input type="hidden" name="state" value="0"><button>Withdraw</button></form>

<h2>Answer</h2>
<iframe name="answer" width="100%" height="120"></iframe>

<h2>The form as the designer renders it</h2>
<iframe src="${ctx}/FormDesignTimeServlet" width="100%" height="500"></iframe>
</c:otherwise>
</c:choose>
</body>
</html>
