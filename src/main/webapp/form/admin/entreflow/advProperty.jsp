<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>高级属性</title></head>
<body>
<c:choose><c:when test="${empty activity}">
<%@ include file="/form/admin/entreflow/proc.jspf"%>
<h2>高级属性</h2>
<form action="${PP}updateAdvancePropertyInfo.action" method="post" target="answer">${procFields}
<label><input type="checkbox" name="checkBoxGroup001_0" value="1"${process.includeStartNode ? ' checked' : ''}>包含开始节点</label>
<button>修改</button></form>
</c:when><c:otherwise>
<%@ include file="/form/admin/entreflow/act.jspf"%>
<c:set var="a" value="${activity}"/>
<h2>高级属性</h2>
<form action="${E}updateAdvancePropertyInfo.action" method="post" target="answer">${actFields}
<p>启动条件 <input name="inputTextArea001" value="${fn:escapeXml(startCondition)}"> 完成条件 <input name="inputTextArea002" value="${fn:escapeXml(endCondition)}"></p>
<p><c:forEach items="0 转交 transferEnable,1 委托 substituteEnable,2 撤回 withdrawEnable,3 回退 gobackEnable,4 回收提交 keepTasks,5 跳转 jumpEnable,6 传阅 viewEnable,7 协办 assistEnable,8 单一活动实例 singleAvailableActInsFlag,9 归档 archiveFlag,10 流程通过 processPass" var="t">
<c:set var="f" value="${fn:split(t, ' ')}"/><label><input type="checkbox" name="checkBoxGroup001_${f[0]}" value="1"${a[f[2]] ? ' checked' : ''}>${f[1]}</label> </c:forEach></p>
<p>子流程执行 <select name="radioGroup001"><option value="1">同步</option><option value="2"${executionType == 2 ? ' selected' : ''}>异步</option></select></p>
<button>修改</button></form>
</c:otherwise></c:choose>
</body></html>
