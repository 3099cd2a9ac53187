<%-- The administrator's page after log-on: the first page of each console module. JSTL only, so that
     the other console pages can link here as the console's home. --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>Console</title>
</head>
<body>
<h1>Console</h1>
<c:if test="${not empty userName}"><p>Logged on as ${fn:escapeXml(userName)}</p></c:if>
<h2>Forms and business objects</h2>
<ul>
<li><a href="${ctx}/foundation/menu_forward.action?command=implement">Catalogs: modules, forms and their designer, entities, logic services, flows, scenes</a>
 (<a href="${ctx}/catalog/catalog_getCatalogById.action?entityId=root">catalog root</a>)</li>
<li><a href="${ctx}/foundation/menu_forward.action?command=requirement">Catalogs at the requirement phase</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=customize">Custom settings of forms (Html5 console)</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=development">Develop</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=codeMgr">Code tables</a>
 (<a href="${ctx}/code/code_loadUpdateCodePage.action?uuid=root&type=1">their root folder</a>)</li>
<li><a href="${ctx}/foundation/menu_forward.action?command=serialNumMgr">Serial numbers</a>
 (<a href="${ctx}/number/serialNumber_getSerialNumbers.action">their list</a>)</li>
<li>Form designer and a form's custom settings (form settings, triggers, validations, conditions):
 from the designer page of a form's version (catalog, module, form, its versions);
 <a href="${ctx}/form/admin/custom/queryset/TreeSuccess.jsp">query sets</a>,
 <a href="${ctx}/form/admin/custom/utilization/TreeSuccess.jsp">utilizations</a></li>
<li>Imports: <a href="${ctx}/form/admin/foundation/importEntityFile.jsp">entity file</a>,
 <a href="${ctx}/form/admin/foundation/importFormModelFile.jsp">form model file</a></li>
<li><a href="${ctx}/statistic/statistic_statisticMain.action">Statistics models</a></li>
</ul>
<h2>Workflow</h2>
<ul>
<li><a href="${ctx}/process/process_queryPkgTemplates.action">Processes</a>
 (<a href="${ctx}/foundation/processTmpl_loadProcessTreePage.action">their tree</a>)</li>
<li><a href="${ctx}/instance/processInstance_loadProcessInsMain.action">Process instances</a></li>
<li><a href="${ctx}/calendar/calendar_getBusinessCalendars.action">Calendars</a></li>
<li><a href="${ctx}/substitute/substitute_querySubstituteItems.action">Substitutes</a></li>
</ul>
<h2>Organisation and system</h2>
<ul>
<li><a href="${ctx}/foundation/menu_forward.action?command=orgMgr">Organisation</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=roleMgr">Roles</a></li>
<li><a href="${ctx}/admin/utility/roleSelected_selectRole.action">Role selection</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=functionMgr">Functions</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=functionOfUser">Functions of users</a></li>
<li><a href="${ctx}/foundation/mDebuger_loadLogInfoPage.action">Debugger log</a></li>
</ul>
<h2>Office</h2>
<ul>
<li><a href="${ctx}/document/flowTempList_query.action">Documents and their templates</a></li>
<li><a href="${ctx}/performance/performanceTree_loadUpdateBasicMainPage.action">Performance statistics</a>
 (<a href="${ctx}/performance/statistics_countIssued.action">issued flows</a>,
 <a href="${ctx}/performance/perTemplate_loadData.action">templates</a>)</li>
<li><a href="${ctx}/MeetRoomServlet">Meeting rooms</a></li>
<li><a href="${ctx}/CarOccupyServlet">Cars</a></li>
<li><a href="${ctx}/office/office/upload_image.jsp">Image files</a></li>
<li>Selection: <a href="${ctx}/common/usersSelect.jsp">users</a>, <a href="${ctx}/common/deptsSelect.jsp">departments</a></li>
</ul>
<h2>Skin</h2>
<p>Current skin: <span id="skin"></span></p>
<form id="skinForm">
<label>Skin <input name="skin"></label> <button type="submit">Save</button> <span id="skinAnswer"></span>
</form>
<script>
function showSkin() {
	fetch('${ctx}/sysinfo/skinInfo_loadSkinInfo.action').then(function (r) { return r.json(); })
		.then(function (info) { document.getElementById('skin').textContent = info.skin; });
}
showSkin();
document.getElementById('skinForm').onsubmit = function () {
	fetch('${ctx}/sysinfo/skinInfo_saveSkinInfo.action', {method: 'POST', body: new URLSearchParams(new FormData(this))})
		.then(function (r) { return r.json(); })
		.then(function (answer) { document.getElementById('skinAnswer').textContent = answer.saveMessgae == 'success' ? 'Saved.' : 'Not saved.'; showSkin(); });
	return false;
};
</script>
<p><a href="${ctx}/logon/logon_logoff.action">Log off</a></p>
</body>
</html>
