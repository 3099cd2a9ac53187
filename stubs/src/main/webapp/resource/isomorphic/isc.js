/*
 * Stand-in for SmartClient (the isc.* script library), which no package registry serves. It is
 * not SmartClient: each isc.<Class>.create({...}) that the form renderers write becomes a plain
 * HTML control with the given ID, name, title and value, put in the element that displayId names
 * (inside the page's form), so that the page shows its fields and posts them by name. A form
 * (isc.MatrixForm) keeps the items added to it and checks its required items; a button calls the
 * click function that the page gives it; isc.Page.setEvent runs a handler on a window event.
 */
var isc = (function () {
    function register(props, object) {
        object.ID = props.ID;
        object.name = props.name;
        if (props.ID) {
            window[props.ID] = object;
        }
        return object;
    }

    function place(props, element) {
        var display = props.displayId && document.getElementById(props.displayId);
        var parent = display || document.getElementById(props.panelId) || document.body;
        if (props.title) {
            var label = document.createElement('label');
            label.htmlFor = props.ID;
            label.appendChild(document.createTextNode(props.title + ' '));
            parent.appendChild(label);
        }
        parent.appendChild(element);
    }

    function Form(props) {
        this.fields = [];
        register(props, this);
    }
    Form.prototype.addField = function (item) {
        if (item) {
            this.fields.push(item);
        }
    };
    Form.prototype.validate = function () {
        var valid = true;
        for (var i = 0; i < this.fields.length; i++) {
            valid = this.fields[i].validate() && valid;
        }
        return valid;
    };
    Form.prototype.redraw = function () {
    };

    function Item(type, props) {
        var element;
        if (/TextArea/.test(type)) {
            element = document.createElement('textarea');
        } else {
            element = document.createElement('input');
            element.type = /Password/.test(type) ? 'password' : /Hidden/.test(type) ? 'hidden' : 'text';
        }
        element.id = props.ID;
        element.name = props.name || props.ID;
        element.className = props.textBoxStyle || '';
        element.value = props.value == null ? '' : props.value;
        element.readOnly = props.canEdit === false || props.readonly === true;
        this.element = element;
        this.required = element.required = props.required === true;
        this.message = document.createElement('span');
        place(props, element);
        element.parentNode.appendChild(this.message);
        register(props, this);
    }
    Item.prototype.getValue = function () {
        return this.element.value;
    };
    Item.prototype.setValue = function (value) {
        this.element.value = value == null ? '' : value;
    };
    Item.prototype.setCanEdit = function (canEdit) {
        this.element.readOnly = !canEdit;
    };
    Item.prototype.setProperty = function (name, value) {
        if (name === 'textBoxStyle') {
            this.element.className = value;
        }
    };
    Item.prototype.validate = function () {
        var valid = !this.required || this.element.value.replace(/\s/g, '').length > 0;
        this.message.textContent = valid ? '' : ' required';
        return valid;
    };

    function Button(props) {
        var self = this;
        var element = document.createElement('button');
        element.type = 'button';
        element.id = props.ID;
        element.appendChild(document.createTextNode(props.title || ''));
        element.onclick = function () {
            if (self.click) {
                self.click();
            }
        };
        this.element = element;
        place({ displayId: props.displayId, panelId: props.panelId }, element);
        register(props, this);
    }
    Button.prototype.disable = function () {
        this.element.disabled = true;
    };
    Button.prototype.enable = function () {
        this.element.disabled = false;
    };

    var classes = {
        Page: {
            FIRE_ONCE: 'once',
            setEvent: function (event, action, fireStyle) {
                var handler = function () {
                    if (fireStyle === 'once') {
                        window.removeEventListener(event, handler);
                    }
                    return typeof action === 'function' ? action() : (0, eval)(action);
                };
                window.addEventListener(event, handler);
            }
        },
        EH: { RESIZE: 'resize', LOAD: 'load' }
    };
    return new Proxy(classes, {
        get: function (target, type) {
            return target[type] || {
                getPrototype: function () {
                    return Item.prototype;
                },
                create: function (props) {
                    return /Form$/.test(type) ? new Form(props) : /Button$/.test(type) ? new Button(props)
                            : new Item(type, props);
                }
            };
        }
    });
})();
