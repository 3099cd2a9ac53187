/*
 * The form runtime's own script for the file upload components of the HTML5 form pages
 * (FileUploadRenderer, MultiFileUploadRenderer): the list of the files chosen in a page, the size
 * check of a chosen file and the preview of a stored one.
 */

/** The files chosen in a page, by the index of their input. */
function Properties() {
    this.values = {};
}
Properties.prototype.put = function (key, value) {
    this.values[key] = value;
};
Properties.prototype.remove = function (key) {
    delete this.values[key];
};
Properties.prototype.isEmpty = function () {
    for (var key in this.values) {
        return false;
    }
    return true;
};

/** The size check of a file chosen in the HTML5 upload components, Matrix.validateFileSize. */
function validateFileSize(obj, id, maxSize) {
    return Matrix.validateFileSize(obj, id, maxSize);
}

/** Opens the preview of a stored file (uploadFileHelperServlet?type=viewFile); filePath comes encoded. */
function mViewFile(entity, name, mappingType, id, idValue, storeType, filePath) {
    window.open(webContextPath + '/uploadFileHelperServlet?type=viewFile&entity=' + entity + '&name=' + name
            + '&mappingType=' + mappingType + '&id=' + id + '&idValue=' + idValue + '&storeType=' + storeType
            + '&filePath=' + filePath);
}
