/*
 * The office pages' own script: the functions that the pages of a business data list
 * (BizDataListServlet) and the office's components on a form page call.
 */

/** Opens the page at options.url (a record of the list) in a window of its own. */
function openCtpWindow(options) {
    window.open(options.url, '_blank');
}

/**
 * Opens a chooser's page (src, under the web context) in the page's dialog window of that id, which
 * the component's classic renderer made (an HTML5 page gets one here); what the chooser hands back as
 * it closes goes into the field (its names) and into the field's hidden id field (its ids). A chooser
 * closed with nothing chosen hands nothing, and the fields keep their values.
 */
function mSelectInDialog(dialogId, src, nameId, idId, names, ids) {
    window['on' + dialogId + 'Close'] = function (data) {
        if (data != null) {
            Matrix.setFormItemValue(nameId, data[names]);
            Matrix.setFormItemValue(idId, data[ids]);
        }
    };
    (window['M' + dialogId] || isc.Window.create({ ID: 'M' + dialogId, id: dialogId })).src = webContextPath + src;
    Matrix.showWindow(dialogId);
}

/** A user field (UserSelectRRender): the users' selection page of the selection action. */
function mSelectUser(nameId, idId) {
    mSelectInDialog('SelectUserDialog', '/select/user_queryUserInfoList.action', nameId, idId, 'userNames', 'userIds');
}

/** A field of several users (UsersSelectRRender): the users' selection page of the selection action. */
function mSelectUsers(nameId, idId) {
    mSelectInDialog('SelectUsersDialog', '/select/user_queryUserInfoList.action', nameId, idId, 'userNames', 'userIds');
}

/** A department field (DepSelectRRender): the departments' selection page of the selection action. */
function mSelectDep(nameId, idId) {
    mSelectInDialog('SelectDepDialog', '/select/dept_queryDeptInfoList.action', nameId, idId, 'depNames', 'depIds');
}

/** A field of several departments (DepsSelectRRender): the departments' chooser MutiDeps. */
function mSelectDeps(nameId, idId) {
    mSelectInDialog('SelectDepsDialog', '/MutiDeps.rform', nameId, idId, 'depNames', 'depIds');
}

/** On a mobile page the renderers call these; they open the same choosers. */
var mSelectUserH5 = mSelectUser, mSelectUsersH5 = mSelectUsers, mSelectDepH5 = mSelectDep, mSelectDepsH5 = mSelectDeps;

/** Opens the related archive whose reading page (under the web context) the hidden field of that id holds (RelatArchiveRRender's 查看). */
function readRelativeArchive(urlId) {
    openCtpWindow({ url: webContextPath + '/' + Matrix.getFormItemValue(urlId) });
}
