<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>业务规则</title></head>
<body>
<h1>${empty rule.id ? '新建规则' : '修改规则'}</h1>
<form action="${ctx}/process/rule_${empty rule.id ? 'create' : 'update'}Rule.action" method="post">
<input type="hidden" name="ruleId" value="${fn:escapeXml(rule.id)}">
<input type="hidden" name="processId" value="${fn:escapeXml(rule.processId)}">
<p>名称 <input name="ruleName" value="${fn:escapeXml(rule.name)}"></p>
<p>描述 <input name="ruleDesc" value="${fn:escapeXml(rule.desc)}"></p>
<p>类型 <select name="ruleType"><option value="1">表达式</option><option value="2"${rule.type == 2 ? ' selected' : ''}>取值</option></select></p>
<button>保存</button></form>
<form action="${ctx}/process/rule_checkRuleName.action" target="answer"><input type="hidden" name="processId" value="${fn:escapeXml(rule.processId)}">
<input type="hidden" name="ruleId" value="${fn:escapeXml(rule.id)}">名称是否已有 <input name="ruleName"> <button>查询</button></form>
<iframe name="answer"></iframe>
<p><a href="${ctx}/process/rule_queryRules.action?processId=${fn:escapeXml(rule.processId)}">业务规则</a></p>
</body></html>
