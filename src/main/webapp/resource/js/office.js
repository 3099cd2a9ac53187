/*
 * The office pages' own script: the functions that the pages of a business data list
 * (BizDataListServlet) and the office's components on a form page call.
 */

/** Opens the page at options.url (a record of the list) in a window of its own. */
function openCtpWindow(options) {
    window.open(options.url, '_blank');
}

/**
 * Opens the departments' chooser (MutiDeps) in the page's window SelectDepsDialog for a multi-department
 * field (DepsSelectRRender): the names chosen go into the field, their ids into its hidden id field.
 */
function mSelectDeps(nameId, idId) {
    window.onSelectDepsDialogClose = function (data) {
        if (data != null) {
            Matrix.setFormItemValue(nameId, data.depNames);
            Matrix.setFormItemValue(idId, data.depIds);
        }
    };
    MSelectDepsDialog.src = webContextPath + '/MutiDeps.rform';
    Matrix.showWindow('SelectDepsDialog');
}
