/*
 * Stand-in for SmartClient (the isc.* script library), which no package registry serves. It is
 * not SmartClient: each isc.<Class>.create({...}) that the form renderers write becomes a plain
 * HTML control with the given ID, name, title and value, put in the element that displayId names
 * (inside the page's form), so that the page shows its fields and posts them by name: a check box
 * for a CheckboxItem, a list for a SelectItem (its valueMap). A form (isc.MatrixForm) keeps the
 * items added to it and checks its required items; a button calls the click function that the page
 * gives it; a list grid (isc.MatrixListGrid) is a table of its fields and records whose double-click
 * calls the page's recordDoubleClick; windows, panes and tool strips show nothing; isc.Page.setEvent
 * runs a handler on a window event.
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
    Form.prototype.setValue = function (name, value) {
        for (var i = 0; i < this.fields.length; i++) {
            if (this.fields[i].name === name) {
                this.fields[i].setValue(value);
            }
        }
    };

    function Item(type, props) {
        var element;
        if (/TextArea/.test(type)) {
            element = document.createElement('textarea');
        } else if (/Select/.test(type)) {
            element = document.createElement('select');
            for (var key in props.valueMap) {
                element.add(new Option(props.valueMap[key], key));
            }
        } else if (/Checkbox/.test(type)) {
            element = document.createElement('input');
            element.type = 'checkbox';
            element.value = 'true';
            this.checkbox = true;
        } else {
            element = document.createElement('input');
            element.type = /Password/.test(type) ? 'password' : /Hidden/.test(type) ? 'hidden' : 'text';
        }
        element.id = props.ID;
        element.name = props.name || props.ID;
        element.className = props.textBoxStyle || '';
        this.element = element;
        this.setValue(props.value);
        element.readOnly = props.canEdit === false || props.readonly === true;
        this.required = element.required = props.required === true;
        this.message = document.createElement('span');
        place(props, element);
        element.parentNode.appendChild(this.message);
        register(props, this);
    }
    Item.prototype.getValue = function () {
        return this.checkbox ? (this.element.checked ? 'true' : '') : this.element.value;
    };
    Item.prototype.setValue = function (value) {
        if (this.checkbox) {
            this.element.checked = value === true || value === 'true';
        } else {
            this.element.value = value == null ? '' : value;
        }
    };
    /** Runs the action (script text or function) when the item's value is "changed". */
    Item.prototype.observe = function (item, method, action) {
        item.element.addEventListener('change', function () {
            return typeof action === 'function' ? action() : (0, eval)(action);
        });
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
        if (props.displayId) {
            place({ displayId: props.displayId, panelId: props.panelId }, element);
        }
        register(props, this);
    }
    Button.prototype.disable = function () {
        this.element.disabled = true;
    };
    Button.prototype.enable = function () {
        this.element.disabled = false;
    };

    /** A window, pane, tool strip or data source: nothing is shown of it. */
    function Canvas(props) {
        register(props, this);
    }
    Canvas.prototype.draw = Canvas.prototype.hide = Canvas.prototype.resizeTo = function () {
    };

    function Grid(props) {
        Canvas.call(this, props);
        this.fields = props.fields || [];
        this.startLineNumber = props.startLineNumber;
        this.recordDoubleClick = props.recordDoubleClick;
        this.table = document.createElement('table');
        place({ displayId: props.displayId }, this.table);
    }
    Grid.prototype = Object.create(Canvas.prototype);
    Grid.prototype.resetStartLineNumber = function (number) {
        this.startLineNumber = number;
    };
    Grid.prototype.setData = function (records) {
        var self = this, table = this.table;
        table.innerHTML = '';
        var row = table.createTHead().insertRow();
        this.fields.forEach(function (field) {
            row.appendChild(document.createElement('th')).innerHTML = field.title || field.name;
        });
        var body = table.createTBody();
        (records || []).forEach(function (record, rowNum) {
            var row = body.insertRow();
            self.fields.forEach(function (field, colNum) {
                var value = record[field.name], cell = row.insertCell();
                if (field.formatCellValue) {
                    cell.innerHTML = field.formatCellValue(value, record, rowNum, colNum, self);
                } else {
                    cell.textContent = value == null ? '' : value;
                }
            });
            row.ondblclick = function () {
                if (self.recordDoubleClick) {
                    self.recordDoubleClick(self, record, rowNum);
                }
            };
        });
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
        EH: { RESIZE: 'resize', LOAD: 'load' },
        JSON: {
            decode: function (text) {
                return (0, eval)('(' + text + ')');
            }
        }
    };
    return new Proxy(classes, {
        get: function (target, type) {
            return target[type] || {
                getPrototype: function () {
                    return Item.prototype;
                },
                create: function (props) {
                    return /Form$/.test(type) ? new Form(props) : /Button$/.test(type) ? new Button(props)
                            : /Grid$/.test(type) ? new Grid(props)
                            : /Window$|HTMLFlow$|HTMLPane$|ToolStrip$|FilterBuilder$|DataSource$/.test(type) ? new Canvas(props)
                            : new Item(type, props);
                }
            };
        }
    });
})();
