<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>新增活动</title></head>
<body>
<h1>新增活动</h1>
<p>安全组 ${fn:escapeXml(authName)} (${fn:escapeXml(authId)})</p>
<form action="${ctx}/FlowDesignerActionServlet" method="post" target="answer">
<input type="hidden" name="componentType" value="customAct"><input type="hidden" name="command" value="addNewActs">
<input type="hidden" name="containerType" value="process"><input type="hidden" name="mode" value="custom">
<p>流程实例 <input name="piid" value="${fn:escapeXml(param.piid)}"> 流程 <input name="containerId" value="${fn:escapeXml(param.pdid)}">
前一活动 <input name="preActId" value="${fn:escapeXml(param.preActId)}"> 流转 <input name="transitionId"></p>
<p>人员编码 <input name="userIds"> 姓名 <input name="userNames"> 类型 <input name="types" value="1"> 方式 <input name="flowType" value="1"></p>
<button>新增</button></form>
<iframe name="answer" height="50" width="100%"></iframe>
</body></html>
