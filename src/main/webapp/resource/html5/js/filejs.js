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

/**
 * Whether the file chosen in the file input obj has at most maxSize MB, the rule that
 * uploadFileHelperServlet?type=validateFileSize applies to a file path; the browser gives no path
 * of the file, so the rule is applied to the file that it holds. A larger file is named in a warning.
 */
function validateFileSize(obj, id, maxSize) {
    var file = obj.files && obj.files[0];
    if (!file || file.size / 1024 / 1024 <= maxSize) {
        return true;
    }
    alert(file.name + ' > ' + maxSize + ' MB');
    return false;
}

/** Opens the preview of a stored file (uploadFileHelperServlet?type=viewFile); filePath comes encoded. */
function mViewFile(entity, name, mappingType, id, idValue, storeType, filePath) {
    window.open(webContextPath + '/uploadFileHelperServlet?type=viewFile&entity=' + entity + '&name=' + name
            + '&mappingType=' + mappingType + '&id=' + id + '&idValue=' + idValue + '&storeType=' + storeType
            + '&filePath=' + filePath);
}
