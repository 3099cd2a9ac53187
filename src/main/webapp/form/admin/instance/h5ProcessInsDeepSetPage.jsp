<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>流程实例</title></head>
<body>
<c:set var="op" value="${fn:contains(requestScope['javax.servlet.forward.servlet_path'], 'resume') ? 'resume' : 'suspend'}"/>
<h1>${op == 'resume' ? '恢复' : '挂起'}流程实例 ${fn:escapeXml(piid)}</h1>
<form action="${ctx}/instance/processInstance_${op}ProcessIns.action" method="post">
<input type="hidden" name="piid" value="${fn:escapeXml(piid)}"><input type="hidden" name="processDID" value="${fn:escapeXml(param.processDID)}">
<label><input type="radio" name="isDeep" value="1" checked>含子流程实例</label> <label><input type="radio" name="isDeep" value="0">仅本实例</label>
<button>确定</button></form>
</body></html>
