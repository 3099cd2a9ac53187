/*
 * The office pages' own script: the functions that the pages of a business data list
 * (BizDataListServlet) call.
 */

/** Opens the page at options.url (a record of the list) in a window of its own. */
function openCtpWindow(options) {
    window.open(options.url, '_blank');
}
