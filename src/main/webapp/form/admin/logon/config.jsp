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
<li><a href="${ctx}/admin/template/template_getInfo.action">Templates</a></li>
<li><a href="${ctx}/statistic/statistic_statisticMain.action">Statistics models</a></li>
</ul>
<h2>Workflow</h2>
<ul>
<li><a href="${ctx}/foundation/processTmpl_loadProcessTreePage.action">Processes</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=insMgr">Process instances</a></li>
<li><a href="${ctx}/foundation/menu_forward.action?command=calendarMgr">Calendars</a></li>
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
<li><a href="${ctx}/document/flowTempList_query.action">Document flow templates</a></li>
</ul>
<h2>Skin</h2>
<p>Current skin: <span id="skin"></span></p>
<form method="post" action="${ctx}/sysinfo/skinInfo_saveSkinInfo.action">
<label>Skin <input name="skin"></label> <button type="submit">Save</button>
</form>
<script>
fetch('${ctx}/sysinfo/skinInfo_loadSkinInfo.action').then(function (r) { return r.json(); })
	.then(function (info) { document.getElementById('skin').textContent = info.skin; });
</script>
<p><a href="${ctx}/logon/logon_logoff.action">Log off</a></p>
</body>
</html>
