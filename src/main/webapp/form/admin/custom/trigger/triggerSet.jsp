<%-- The triggers of the form (trigger_loadTriggerList) and one trigger, new (optString=0) or the one at index
(trigger_loadTriggerSet: formTrigger, its condition and message as text, the names of its flow, activity, users,
template and target form, dataCopyStr). Saved by trigger_addTrigger or trigger_editTrigger (trigger_add or trigger_edit
when oldSet is set). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Triggers</title>
</head>
<body>
<c:set var="t" value="${formTrigger}"/><c:set var="editing" value="${param.optString != '0' and not empty param.index}"/>
<p><a href="${ctx}/form/admin/designer/designer.jsp">Designer</a> | <a href="${ctx}/trigger/trigger_loadTriggerSet.action?optString=0">New trigger</a></p>
<h1>Triggers of the form</h1>
<table border="1" id="triggers"><tr><th>#</th><th>Name</th><th>State</th><th>When</th><th>Does</th><th></th></tr></table>
<h2>${editing ? 'Trigger ' : 'New trigger'}${fn:escapeXml(t.name)}</h2>
<c:set var="save" value="${oldSet ? (editing ? 'edit' : 'add') : (editing ? 'editTrigger' : 'addTrigger')}"/>
<form method="post" action="${ctx}/trigger/trigger_${save}.action" target="answer">
<input type="hidden" name="index" value="${fn:escapeXml(param.index)}"><input type="hidden" name="triggerName" value="${fn:escapeXml(t.name)}">
<p>Name <input name="input001" value="${fn:escapeXml(t.name)}">
<label><input type="radio" name="radioGroup001" value="0"${t.status == 0 ? ' checked' : ''}> on</label>
<label><input type="radio" name="radioGroup001" value="1"${t.status == 1 ? ' checked' : ''}> off</label></p>
<p>When <select name="triggerPoint"><c:forTokens var="p" items="the flow begins,the flow passes an activity,the condition first holds,the flow ends,the condition holds, each time" delims="," varStatus="s">
<option value="${s.index}"${t.eventPoint == s.index ? ' selected' : ''}>${p}</option></c:forTokens></select>
flow <input name="checkPointFlowId" value="${fn:escapeXml(t.checkPointFlowId)}" size="12"> ${fn:escapeXml(checkPointFlowName)}
activity <input name="checkPointId" value="${fn:escapeXml(t.checkPointId)}" size="12"> ${fn:escapeXml(checkPointName)}
<label><input type="checkbox" name="checkBox001" value="true"${t.beforeControl == 'true' ? ' checked' : ''}> before the activity</label></p>
<p>Condition (value) <input name="conditionVal" value="${fn:escapeXml(t.firstCondition)}" size="60"> ${fn:escapeXml(firstCondition)}
<button form="conditionEditor">condition editor</button></p>
<p>Does <select name="comboBox001"><c:forTokens var="e" items="start a flow,send a message,set data" delims="," varStatus="s">
<option value="${s.index}"${t.eventType == s.index ? ' selected' : ''}>${e}</option></c:forTokens></select></p>
<p>Flow: started by <select name="radiogroup002"><c:forTokens var="e" items="the starter of this flow,the users,the activity's users" delims="," varStatus="s">
<option value="${s.index}"${t.startType == s.index ? ' selected' : ''}>${e}</option></c:forTokens></select>
users <input name="eventUserId" value="${fn:escapeXml(t.eventUserId)}" size="12"> ${fn:escapeXml(eventUserNames)}
flow <input name="eventFlowId" value="${fn:escapeXml(t.eventFlowId)}" size="12"> ${fn:escapeXml(eventFlowName)}
activity <input name="eventAdid" value="${fn:escapeXml(t.eventAdid)}" size="12"> ${fn:escapeXml(actName)}
template <input name="eventPdid" value="${fn:escapeXml(t.eventPdid)}" size="12"> ${fn:escapeXml(lcmb)}</p>
<p>Message: to <input name="receiverId" value="${fn:escapeXml(t.receiverId)}" size="12"> <input name="input003" value="${fn:escapeXml(t.receiverName)}" size="12">
content (value) <input name="msgContentVal" value="${fn:escapeXml(t.msgContent)}" size="40"> ${fn:escapeXml(msgContent)}
<button form="messageEditor">message editor</button></p>
<p>Data: target form <input name="targetFormId" value="${fn:escapeXml(t.targetFormId)}" size="12"> ${fn:escapeXml(targetFormName)}
<select name="comboBox002"><c:forTokens var="o" items="add,update,addRepeat" delims=","><option${t.operateType == o ? ' selected' : ''}>${o}</option></c:forTokens></select>
<button form="dataCopy">data copy</button><br>
<textarea name="dataCopyStr" rows="2" cols="100">${fn:escapeXml(dataCopyStr)}</textarea></p>
<button>Save</button></form>
<form id="conditionEditor" action="${ctx}/trigger/formData_condition.action" target="_blank"><input type="hidden" name="firstCondition" value="${fn:escapeXml(firstCondition)}"></form>
<form id="dataCopy" action="${ctx}/trigger/dataCopySet_loadDataCopySet.action" target="_blank"><input type="hidden" name="targetFormId" value="${fn:escapeXml(t.targetFormId)}">
<input type="hidden" name="operateType" value="${fn:escapeXml(t.operateType)}"><input type="hidden" name="dataCopyStr" value="${fn:escapeXml(dataCopyStr)}"></form>
<form id="messageEditor" action="${ctx}/trigger/formData_loadMsgContent.action" target="_blank"><input type="hidden" name="msgContent" value="${fn:escapeXml(msgContent)}"></form>
<iframe name="answer" width="100%" height="60"></iframe>
<script>
fetch('${ctx}/trigger/trigger_loadTriggerList.action').then(function(r){return r.json();}).then(function(d){
  var when=['flow begins','passes an activity','condition first holds','flow ends','condition holds'], does=['start a flow','send a message','set data'];
  d.rows.forEach(function(t,n){var tr=document.getElementById('triggers').insertRow(-1);
    [n,t.name,t.status==0?'on':'off',when[t.eventPoint],does[t.eventType]].forEach(function(v){tr.insertCell(-1).textContent=v;});
    tr.insertCell(-1).innerHTML='<a href="${ctx}/trigger/trigger_loadTriggerSet.action?index='+n+'">edit</a> <a href="${ctx}/trigger/trigger_delTrigger.action?index='+n+'" target="answer">delete</a>';});
});
</script>
</body>
</html>
