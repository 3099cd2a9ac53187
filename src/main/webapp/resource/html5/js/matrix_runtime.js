/*
 * The form runtime's own script: the Matrix functions that the rendered form pages call. An item
 * is named by its client id, the id of its control and the name that it is posted under.
 */
var Matrix = window.Matrix || {};

(function () {
    var AJAX_START = '====[', AJAX_END = ']====';

    function control(id) {
        return document.getElementById(id) || document.getElementsByName(id)[0];
    }

    function item(id) {
        var object = window[id];
        return object && typeof object.getValue === 'function' ? object : null;
    }

    function mask(display) {
        var element = document.getElementById('matrixMask');
        if (element) {
            element.style.display = display;
        }
    }

    Matrix.getFormItemValue = function (id) {
        var object = item(id), element = control(id);
        return object ? object.getValue() : element ? element.value : null;
    };

    Matrix.setFormItemValue = function (id, value) {
        var object = item(id), element = control(id);
        if (object) {
            object.setValue(value);
        } else if (element) {
            element.value = value == null ? '' : value;
        }
    };

    /**
     * In an HTML5 page the form element itself stands for the form (form0.action, form0.addField):
     * it keeps the items added to it, whose values Matrix.convertFormItemValue puts in the post.
     */
    HTMLFormElement.prototype.addField = function (item) {
        (this.fields = this.fields || []).push(item);
    };

    Matrix.showMask = function () {
        mask('block');
    };
    Matrix.hideMask = function () {
        mask('none');
    };
    /** Shows the page's loading placeholder (the element "loading") until the page has loaded. */
    Matrix.showLoading = function () {
        var loading = document.getElementById('loading');
        loading.appendChild(document.createTextNode('Loading...'));
        window.addEventListener('load', function () {
            loading.style.display = 'none';
        });
    };
    Matrix.showMask2 = Matrix.showMask;
    Matrix.hideMask2 = Matrix.hideMask;

    /** The script object of the window of that id (isc.Window.create): named by its ID, the id or "M" and the id. */
    function windowOf(page, id) {
        return page['M' + id] || page[id];
    }

    /** Clears a chooser's field and its hidden id field (<id>Id), the × of an HTML5 page's chooser field. */
    Matrix.clearPopupSelectData = function (id) {
        Matrix.setFormItemValue(id, '');
        Matrix.setFormItemValue(id + 'Id', '');
    };

    /** Shows the dialog window of that id, which loads its page: its first page with the parameters that its getParamsFun gives (&name=value...). */
    Matrix.showWindow = function (id) {
        var dialog = windowOf(window, id);
        if (dialog.getParamsFun) {
            dialog.src = dialog.initSrc + (dialog.initSrc.indexOf('?') < 0 ? '?' : '') + dialog.getParamsFun();
        }
        dialog.show();
    };

    /** The property of the grid's first selected record, or null where none is selected. */
    Matrix.getDataGridSelectionRecordProperty = function (gridId, property) {
        var records = windowOf(window, gridId).getSelection();
        return records.length > 0 ? records[0][property] : null;
    };

    /** False, with a warning, where no record of the grid is selected (a button that needs one goes no further). */
    Matrix.validateDataGridSelection = function (gridId) {
        if (windowOf(window, gridId).getSelection().length === 0) {
            Matrix.warn('请选择一条数据！');
            return false;
        }
        return true;
    };

    /**
     * Closes the dialog window that shows this page (its frame is named by the window's id) and hands
     * the data to the opener's on<id>Close; a dialog closed with nothing chosen hands no data.
     */
    Matrix.closeWindow = function (data) {
        var opener = window.parent, id = window.name;
        windowOf(opener, id).hide();
        if (typeof opener['on' + id + 'Close'] === 'function') {
            opener['on' + id + 'Close'](data);
        }
    };

    Matrix.warn = Matrix.say = function (message) {
        window.alert(message);
    };

    /** Puts the value of each item that the form's proxy holds into the field posted under its name. */
    Matrix.convertFormItemValue = function (formId) {
        var form = document.getElementById(formId), proxy = window[formId];
        var items = proxy && proxy.fields ? proxy.fields : [];
        for (var i = 0; i < items.length; i++) {
            if (!items[i].name || typeof items[i].getValue !== 'function') {
                continue;
            }
            var field = form.elements[items[i].name];
            if (!field) {
                field = document.createElement('input');
                field.type = 'hidden';
                field.name = items[i].name;
                form.appendChild(field);
            }
            field.value = items[i].getValue() == null ? '' : items[i].getValue();
        }
    };

    /**
     * Called before a form posts, to turn its data grids' rows into fields. The runtime reads no
     * such field (matrix_form_datagrid_<form> stays empty), so nothing is converted; true lets the
     * post go on.
     */
    Matrix.convertDataGridDataOfForm = function (formId) {
        return true;
    };

    /**
     * Posts the form with the given parameters as an ajax request of the runtime (the parameter
     * X-Requested-With), URL-encoded as the run-time servlets read their parameters, and hands the
     * answer to the callback.
     */
    Matrix.send = function (formId, params, callback) {
        var form = document.getElementById(formId), data = new URLSearchParams(new FormData(form));
        for (var name in params) {
            data.append(name, params[name]);
        }
        data.append('X-Requested-With', 'XMLHttpRequest');
        var request = new XMLHttpRequest();
        request.open('POST', form.action);
        request.onload = function () {
            Matrix.hideMask();
            if (callback) {
                callback(request.responseText);
            }
        };
        request.send(data);
    };

    /** Posts the parameters to the url and hands the answer's text to the callback as its data. */
    Matrix.sendRequest = function (url, params, callback) {
        var data = new URLSearchParams(), request = new XMLHttpRequest();
        for (var name in params) {
            data.append(name, params[name]);
        }
        request.open('POST', url);
        request.onload = function () {
            if (callback) {
                callback({ data: request.responseText });
            }
        };
        request.send(data);
    };

    /** The hidden field that holds the ids of the form's data grids. */
    Matrix.getDataGridIdsHiddenOfForm = function (formId) {
        return document.getElementById('matrix_form_datagrid_' + formId);
    };

    /**
     * Loads a page of a grid: posts the grid's form as an ajax request with the page of each paginator given
     * (<paginator>_page, the grid's <grid>_cur_page_num) and the grid (OP_GRID_ID) that
     * FormAction.pageGrid reads, and runs the answer, which sets the grid's rows and those paginators.
     */
    function loadPage(gridId, paginatorIds, page) {
        var params = { OP_GRID_ID: gridId }, current = document.getElementById(gridId + '_cur_page_num');
        [].concat(paginatorIds).forEach(function (id) { params[id + '_page'] = page; });
        current.value = page;
        Matrix.showMask();
        Matrix.send(current.form.id, params, Matrix.update);
    }

    /** Loads the grid's current page again (through both its paginators, brpage<grid> and blpage<grid>, whose total changes), as after a dialog has stored a record. */
    Matrix.refreshDataGridData = function (gridId) {
        loadPage(gridId, ['brpage' + gridId, 'blpage' + gridId], document.getElementById(gridId + '_cur_page_num').value);
    };

    /** Shows a paginator's page and total count, and makes its first, previous, next and last parts load those pages. */
    Matrix.fillDataPaginator = function (paginatorId, page, pageCount, perPageCount, gridId, totalCount) {
        var targets = { first: 1, previous: page - 1, next: page + 1, last: pageCount };
        var status = document.getElementById(paginatorId + ':status');
        var goText = document.getElementById(paginatorId + ':goText');
        if (status) {
            status.textContent = '共' + totalCount + '条';
        }
        if (goText) {
            goText.textContent = page;
        }
        document.getElementById(gridId + '_cur_page_num').value = page;
        Object.keys(targets).forEach(function (part) {
            var element = document.getElementById(paginatorId + ':' + part), target = targets[part];
            if (element) {
                element.onclick = target < 1 || target > pageCount || target === page ? null : function () {
                    loadPage(gridId, paginatorId, target);
                };
            }
        });
    };

    /** Loads the first page of a grid with the chosen count of rows a page (-1: all), which later pages keep. */
    Matrix.dynamicPagingDataGridData = function (gridId, paginatorId, perPageCount) {
        var form = document.getElementById(paginatorId).closest('form'), name = gridId + '_dynamic_perpage_count';
        var field = form.elements[name];
        if (!field) {
            field = form.appendChild(document.createElement('input'));
            field.type = 'hidden';
            field.name = name;
        }
        field.value = perPageCount;
        loadPage(gridId, paginatorId, 1);
    };

    /**
     * Whether the file chosen in the file input of that id has a type (its name's extension) among the types
     * (a list such as "jpg,png,txt"), matched as the upload components match it; an empty list takes any type.
     */
    Matrix.validateUploadFileType = function (id, types) {
        var path = document.getElementById(id).value, type = path.substring(path.lastIndexOf('.') + 1);
        return !types || types.toUpperCase().indexOf(type.toUpperCase()) >= 0;
    };

    /**
     * Whether the file chosen in the file input obj has at most maxSize MB, the rule that
     * uploadFileHelperServlet?type=validateFileSize applies to a file path; the browser gives no path
     * of the file, so the rule is applied to the file that it holds. A larger file is named in a warning.
     */
    Matrix.validateFileSize = function (obj, id, maxSize) {
        var file = obj.files && obj.files[0];
        if (!file || file.size / 1024 / 1024 <= maxSize) {
            return true;
        }
        Matrix.warn(file.name + ' > ' + maxSize + ' MB');
        return false;
    };

    /** An ajax answer first clears the components marked for refresh; this page marks none between requests. */
    Matrix.clearRefreshComponent = function () {
    };

    /** Runs each script that an ajax answer holds between its markers. */
    Matrix.update = function (data) {
        var start = data.indexOf(AJAX_START);
        while (start >= 0) {
            var end = data.indexOf(AJAX_END, start);
            if (end < 0) {
                break;
            }
            (0, eval)(data.substring(start + AJAX_START.length, end));
            start = data.indexOf(AJAX_START, end);
        }
    };
})();

/** The browser's zoom in percent. */
function detectZoom() {
    return Math.round(window.devicePixelRatio * 100);
}

/** Called after a zoom other than 100%: the grids of these pages are plain tables that need no new layout. */
function reInitGridScroll() {
}
