<%-- The import of a module or of a catalog's contents: the file goes to the helper servlet named by "helper"
     (/Html5OperatorModuleHelper or /Html5OperatorContentsHelper), which comes back here with statusMessage
     when the file does not belong to this catalog. --%>
<!DOCTYPE html>
<html><head><%@ include file="/form/admin/common/head.jsp"%><title>Import</title></head>
<body>
<c:set var="helper" value="${empty param.helper ? requestScope['javax.servlet.forward.servlet_path'] : param.helper}"/>
<p><a href="${ctx}/foundation/menu_forward.action?command=customize">Html5 console</a></p>
<h1>Import ${fn:endsWith(helper, 'ModuleHelper') ? 'a module' : 'catalog contents'}</h1>
<p>${statusMessage}</p>
<c:url var="target" value="${helper}"><c:param name="flag" value="import"/><c:param name="helper" value="${helper}"/>
	<c:param name="uuid" value="${param.uuid}"/><c:param name="mid" value="${param.mid}"/></c:url>
<form method="post" enctype="multipart/form-data" action="${target}&amp;importType=cover">
<p>File (zip) <input type="file" name="file" required></p>
<button>Import, adding to what is there</button>
<button formaction="${target}&amp;importType=replace">Import, replacing what is there</button>
</form>
</body></html>
