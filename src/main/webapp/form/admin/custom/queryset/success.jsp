<%-- query_getQueryList (utili_getQueryAppList): the list of the form formId at run time, as FormRunTimeServlet
renders it in query mode (mIsQueryMode, isRenderCheckBox; entity, isShowDetails, mQuerySetConditions). --%>
<!DOCTYPE html>
<html>
<head>
<%@ include file="/form/admin/common/head.jsp"%>
<title>List of ${fn:escapeXml(formId)}</title>
</head>
<body>
<iframe width="100%" height="600" src="${ctx}/${fn:escapeXml(formId)}.rform?formId=${fn:escapeXml(formId)}&amp;mIsQueryMode=${fn:escapeXml(mIsQueryMode)}&amp;isRenderCheckBox=${fn:escapeXml(isRenderCheckBox)}&amp;entity=${fn:escapeXml(entity)}&amp;isShowDetails=${fn:escapeXml(isShowDetails)}&amp;mQuerySetConditions=${fn:escapeXml(mQuerySetConditions)}"></iframe>
</body>
</html>
