<%-- The chooser of a task's next transition (selectTransition_turn2TransitionPage, opened by FlowFrame's send where
     FlowService.isSelectTransition answered "true"): the transitions that it left in the session, each by name, with the
     owners of each (allTransitionsInfo, in the same order) to tick where the transition lets the sender select them, else
     taken as they are. OK hands the choice to FlowFrame as transitionAndOwner ({"<tdid>":"owner1,owner2"}, which
     FlowService.submitTask reads), and FlowFrame sends; cancel hands nothing. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>选择流转</title>
<script src="${ctx}/resource/html5/js/matrix_runtime.js"></script></head>
<body>
<form id="choice">
<c:forEach items="${sessionScope.transitions}" var="t" varStatus="s">
<p><label><input type="radio" name="tdid" value="${fn:escapeXml(t.tdid)}" data-owners="owner${s.index}"> ${fn:escapeXml(empty t.name ? t.tdid : t.name)}</label>
<c:forEach items="${sessionScope.allTransitionsInfo[s.index]}" var="o">
 <label><input type="checkbox" name="owner${s.index}" value="${fn:escapeXml(o.id)}" checked${t.selectPotentialOwners ? '' : ' disabled'}> ${fn:escapeXml(o.name)}</label>
</c:forEach></p>
</c:forEach>
<p><button type="button" onclick="choose()">确定</button> <button type="button" onclick="Matrix.closeWindow()">取消</button></p>
</form>
<script>
function choose() {
	var form = document.getElementById('choice'), chosen = form.querySelector('[name=tdid]:checked'), choice = {};
	if (chosen) {
		choice[chosen.value] = [].map.call(form.querySelectorAll('[name=' + chosen.dataset.owners + ']:checked'), function (box) {
			return box.value;
		}).join(',');
	}
	Matrix.closeWindow({transitionAndOwner: chosen ? JSON.stringify(choice) : ''});
}
</script>
</body></html>
