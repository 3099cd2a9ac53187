<%-- formula_testLoad: formulas read back from a test file, shown as the formula list shows them (formList, disValueMap). --%>
<jsp:include page="/form/admin/custom/formula/list.jsp"/>
