<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程管理员</title></head>
<body>
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<c:set var="m" value="${admin}"/>
<h2>流程管理员 ${fn:escapeXml(m.name)}</h2>
<form action="${PP}updateProcessAdminInfo.action" method="post" target="answer">${procFields}
<input type="hidden" name="index" value="${fn:escapeXml(param.index)}">
<p>名称 <input name="input001" value="${fn:escapeXml(m.name)}">
类型 <select name="executor"><c:forEach items="4 指定人员,5 表单变量,9 角色与部门" var="t"><c:set var="v" value="${fn:substringBefore(t, ' ')}"/>
<option value="${v}"${m.type == v ? ' selected' : ''}>${t}</option></c:forEach></select></p>
<p>人员编码 <input name="selectedUserId" value="${fn:escapeXml(m.userValue)}"> 姓名 <input name="popupSelectDialog004" value="${fn:escapeXml(userName)}">
表单变量 <input name="formVarUserId"> <input name="popupSelectDialog003"></p>
<p><label><input type="checkbox" name="checkBox001" value="1"${isSetRole ? ' checked' : ''}>角色</label>
<select name="role"><option value="1">固定</option><option value="2">变量</option></select> <input name="roleId" value="${fn:escapeXml(m.roleValue)}"> ${fn:escapeXml(roleName)}
<label><input type="checkbox" name="checkBox002" value="1"${isSetDep ? ' checked' : ''}>部门</label>
<select name="dept"><option value="1">固定</option><option value="2">变量</option><option value="3">关系</option></select> <input name="depId" value="${fn:escapeXml(m.depValue)}"> ${fn:escapeXml(depName)}</p>
<button>修改</button></form>
<form action="${PP}addNewAdmin.action" method="post" target="answer">${procFields}<input type="hidden" name="i" value="1"><button>新增管理员</button></form>
</body></html>
