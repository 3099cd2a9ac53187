<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>子流程参数</title></head>
<body>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<h2>子流程参数</h2>
<form action="${E}saveInputTypeDeclarations.action" method="post" target="answer">${actFields}
<p>输入 <input name="inputParamId" value="${fn:escapeXml(inContainers.id)}"> <input name="inputParam" value="${fn:escapeXml(inContainers.name)}"> <button>保存</button></p></form>
<form action="${E}saveTypeDeclarations.action" method="post" target="answer">${actFields}
<p>输出 <input name="outParamId" value="${fn:escapeXml(outContainers.id)}"> <input name="outParam" value="${fn:escapeXml(outContainers.name)}"> <button>保存</button></p></form>
<form action="${E}saveParamMap.action" method="post" target="answer">${actFields}
<p>映射 结构 <input name="structId"> 方向 <select name="type"><option value="in">输入</option><option value="out">输出</option></select>
成员 <input name="newValue"> 取值类型 <input name="ysType" size="3"> 取值 <input name="ysValue"> <button>保存</button></p></form>
</body></html>
