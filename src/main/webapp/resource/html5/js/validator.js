/*
 * The form runtime's own script: the check that an HTML5 form page makes before it posts. The
 * renderers write each field's rules as attributes (required, pattern, min, max, minLength,
 * maxLength, data-errormessage); a field that breaks one is marked with its message.
 */
var Matrix = window.Matrix || {};

Matrix.validateForm = function (formId) {
    var form = document.getElementById(formId), valid = true;
    for (var i = 0; i < form.elements.length; i++) {
        var field = form.elements[i];
        if (!field.willValidate) {
            continue;
        }
        var ok = field.checkValidity();
        var message = field.nextSibling && field.nextSibling.className === 'matrix-invalid' ? field.nextSibling : null;
        if (!ok && !message) {
            message = document.createElement('span');
            message.className = 'matrix-invalid';
            field.parentNode.insertBefore(message, field.nextSibling);
        }
        if (message) {
            message.textContent = ok ? '' : ' ' + (field.getAttribute('data-errormessage') || field.validationMessage);
        }
        valid = valid && ok;
    }
    return valid;
};
