/*
 * Stand-in for SmartClient (the isc.* script library), which no package registry serves. It is
 * not SmartClient: each isc.<Class>.create({...}) that the form renderers write becomes a plain
 * HTML control with the given ID, name, title, value and width, put in the element that displayId names
 * (inside the page's form), so that the page shows its fields and posts them by name: a check box
 * for a CheckboxItem (checked, it posts the value that its valueMap maps to true), a radio button of its group (its name) for a RadioItem, whose value is the
 * group's checked one, a list for a SelectItem or ComboBoxItem (its valueMap, or setValueMap's
 * values titled by the item's displayValueMap). A form (isc.MatrixForm) keeps the items added to
 * it, sets an item's value by name (of a radio group: checks the button of that value) and checks
 * its required items; a button calls the click function (or script) that the page gives it, and is drawn where
 * its script runs unless it has a displayId or autoDraw false; a list grid
 * (isc.MatrixListGrid) is a table of its fields and records whose double-click calls the page's
 * recordDoubleClick and whose click selects a row (with selectionAppearance "checkbox" a box a
 * row), which getSelection gives; an HTML flow shows its contents, a tab set its tabs' titles and
 * panes, a tool strip its members; a window shows its title, a close button (which calls the
 * page's on<id>Close with no data) and its page (src) in a frame when it is shown, and keeps its first page (initSrc) and the function of its page's
 * parameters (getParamsFun); other panes show nothing; isc.Page.setEvent runs a handler on a
 * window event; isc.warn shows a warning; RPCManager.sendRequest posts a request's parameters. In the form designer's canvas (FormDesignTimeServlet) each
 * isc.MD<Class> and isc.MT<Class> is a box captioned with its type and name, holding what it is given
 * (its HTML contents, members, tabs, sections, items, a grid's fields); isc.MH, the designer's helper,
 * puts the boxes in their parents and runs the form rendered for the designer in the page.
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
        } else if (/Select|ComboBox/.test(type)) {
            element = document.createElement('select');
        } else if (/Radio/.test(type)) {
            element = document.createElement('input');
            element.type = 'radio';
            element.value = props.value;
            this.radio = true;
        } else if (/Checkbox/.test(type)) {
            element = document.createElement('input');
            element.type = 'checkbox';
            // the value that its valueMap maps to true (a group's box: "_m_<item value>"), else "true"
            element.value = Object.keys(props.valueMap || {}).filter(function (key) { return props.valueMap[key] === true; })[0] || 'true';
            this.checkbox = true;
        } else {
            element = document.createElement('input');
            element.type = /Password/.test(type) ? 'password' : /Hidden/.test(type) ? 'hidden' : 'text';
        }
        element.id = props.ID;
        element.name = props.name || props.ID;
        element.className = props.textBoxStyle || '';
        element.style.width = typeof props.width === 'number' ? props.width + 'px' : props.width || '';
        this.element = element;
        if (element.options) {
            this.setValueMap(props.valueMap);
        }
        if (!this.radio) {
            this.setValue(props.value);
        }
        element.readOnly = props.canEdit === false || props.readonly === true;
        this.required = element.required = props.required === true;
        this.message = document.createElement('span');
        place(props, element);
        element.parentNode.appendChild(this.message);
        register(props, this);
    }
    /** A radio button's value is its group's: the value of the button of that name that is checked. */
    Item.prototype.getValue = function () {
        var checked = this.radio && (this.element.form || document).querySelector('input[name="' + this.element.name + '"]:checked');
        return this.checkbox ? (this.element.checked ? this.element.value : '') : this.radio ? (checked ? checked.value : '') : this.element.value;
    };
    Item.prototype.setValue = function (value) {
        if (this.checkbox) {
            this.element.checked = value === true || String(value) === this.element.value;
        } else if (this.radio) {
            this.element.checked = value != null && String(value) === this.element.value;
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
    /** A list's options: the values of an array, titled by the item's displayValueMap where it has one, or the keys and titles of a map. */
    Item.prototype.setValueMap = function (valueMap) {
        var titles = this.displayValueMap || {};
        this.element.options.length = 0;
        for (var key in valueMap) {
            var value = Array.isArray(valueMap) ? valueMap[key] : key;
            this.element.add(new Option(Array.isArray(valueMap) && value in titles ? titles[value] : valueMap[key], value));
        }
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
        var valid = !this.required || this.getValue().replace(/\s/g, '').length > 0;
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
                typeof self.click === 'function' ? self.click() : (0, eval)(self.click);
            }
        };
        this.element = element;
        this.click = props.click;
        if (props.displayId) {
            place({ displayId: props.displayId, panelId: props.panelId }, element);
        } else if (props.autoDraw !== false && document.currentScript) {
            document.currentScript.parentNode.insertBefore(element, document.currentScript);
        }
        register(props, this);
    }
    Button.prototype.disable = function () {
        this.element.disabled = true;
    };
    Button.prototype.enable = function () {
        this.element.disabled = false;
    };

    /** A pane or data source: nothing is shown of it. */
    function Canvas(props) {
        register(props, this);
    }
    Canvas.prototype.draw = Canvas.prototype.hide = Canvas.prototype.resizeTo = function () {
    };

    /** A tool strip, drawn where its script runs: its members (buttons, labels) in a row; separators are left out. */
    function Strip(props) {
        Canvas.call(this, props);
        var element = document.createElement('div'), script = document.currentScript;
        (props.members || []).forEach(function (member) {
            if (member && member.element) {
                element.appendChild(member.element);
            }
        });
        if (script) {
            script.parentNode.insertBefore(element, script);
        }
    }
    Strip.prototype = Object.create(Canvas.prototype);

    /** An HTML flow: its contents, shown where its displayId names or else taken by the tab set that holds it. */
    function Flow(props) {
        Canvas.call(this, props);
        this.element = document.createElement('div');
        this.element.innerHTML = props.contents || '';
        if (props.displayId) {
            place({ displayId: props.displayId }, this.element);
        }
    }
    Flow.prototype = Object.create(Canvas.prototype);

    /** A tab set, drawn where its script runs: its bar (its controls and a button a tab) over the tabs' panes, the selected one shown. */
    function TabSet(props) {
        Canvas.call(this, props);
        var element = document.createElement('div'), bar = element.appendChild(document.createElement('div'));
        element.id = props.displayId;
        (props.tabBarControls || []).forEach(function (control) {
            bar.appendChild(control.element);
        });
        this.panes = (props.tabs || []).map(function (tab, index) {
            var button = bar.appendChild(document.createElement('button'));
            button.type = 'button';
            button.textContent = tab.title;
            button.onclick = this.selectTab.bind(this, index);
            return element.appendChild(tab.pane.element);
        }, this);
        document.currentScript.parentNode.insertBefore(element, document.currentScript);
        this.selectTab(props.selectedTab || 0);
    }
    TabSet.prototype = Object.create(Canvas.prototype);
    TabSet.prototype.selectTab = function (index) {
        this.panes.forEach(function (pane, i) {
            pane.style.display = i === index ? '' : 'none';
        });
    };

    /**
     * A window: its title (and a close button) over a frame that loads its page (src)
     * when it is shown; the frame is named by the window's id, which the page in it reads to close it.
     * It keeps its first page (initSrc) and the function that gives the page's parameters (getParamsFun).
     */
    function Win(props) {
        Canvas.call(this, props);
        this.title = props.title;
        this.src = props.src;
        this.initSrc = props.initSrc;
        this.getParamsFun = props.getParamsFun;
        this.showCloseButton = props.showCloseButton !== false;
        this.frameName = props.id || props.ID;
    }
    Win.prototype = Object.create(Canvas.prototype);
    Win.prototype.show = function () {
        if (!this.box) {
            this.box = document.body.appendChild(document.createElement('div'));
            this.box.style.border = '1px solid';
            var head = this.box.appendChild(document.createElement('p'));
            head.textContent = (this.title || '') + ' ';
            if (this.showCloseButton) {
                var close = head.appendChild(document.createElement('button'));
                close.type = 'button';
                close.textContent = '\u00d7';
                close.onclick = this.closeClick.bind(this);
            }
            this.frame = document.createElement('iframe');
            this.frame.name = this.frameName;
            this.frame.style.cssText = 'width:100%;height:60vh;border:0;';
            this.box.appendChild(this.frame);
        }
        this.frame.src = this.src;
        this.box.style.display = '';
        // drawn at the end of the page, where a dialog on top of it would be seen
        this.box.scrollIntoView();
    };
    Win.prototype.hide = function () {
        if (this.box) {
            this.box.style.display = 'none';
        }
    };
    /** The close button hides the window and calls the page's on<id>Close with no data, as a dialog closed with nothing chosen does. */
    Win.prototype.closeClick = function () {
        var handler = window['on' + this.frameName + 'Close'];
        this.hide();
        if (typeof handler === 'function') {
            handler();
        }
    };

    function Grid(props) {
        Canvas.call(this, props);
        this.fields = props.fields || [];
        this.selectionType = props.selectionAppearance === 'checkbox' ? props.selectionType : null;
        this.rowSelection = !this.selectionType && /single|simple|multiple/.test(props.selectionType);
        this.boxes = [];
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
        this.records = records || [];
        this.boxes = [];
        this.chosen = null;
        if (this.selectionType) {
            row.appendChild(document.createElement('th'));
        }
        this.fields.forEach(function (field) {
            row.appendChild(document.createElement('th')).innerHTML = field.title || field.name;
        });
        var body = table.createTBody();
        (records || []).forEach(function (record, rowNum) {
            var row = body.insertRow();
            if (self.selectionType) {
                var box = row.insertCell().appendChild(document.createElement('input'));
                box.type = 'checkbox';
                box.onchange = function () {
                    self.boxes.forEach(function (other) {
                        other.checked = other === box ? box.checked : other.checked && self.selectionType !== 'single';
                    });
                };
                self.boxes.push(box);
            }
            self.fields.forEach(function (field, colNum) {
                var value = record[field.name], cell = row.insertCell();
                if (field.formatCellValue) {
                    cell.innerHTML = field.formatCellValue(value, record, rowNum, colNum, self);
                } else {
                    cell.textContent = value == null ? '' : value;
                }
            });
            if (self.rowSelection) {
                row.onclick = function () {
                    [].forEach.call(body.rows, function (other) {
                        other.style.background = other === row ? '#ccc' : '';
                    });
                    self.chosen = record;
                };
            }
            row.ondblclick = function () {
                if (self.recordDoubleClick) {
                    self.recordDoubleClick(self, record, rowNum);
                }
            };
        });
    };

    /** The place of a design-time box until the designer adds it to its parent; not shown. */
    function holder() {
        var element = document.getElementById('iscDesignHolder');
        if (!element) {
            element = document.body.appendChild(document.createElement('div'));
            element.id = 'iscDesignHolder';
            element.style.display = 'none';
        }
        return element;
    }

    /** A component of the designer's canvas (isc.MD<Class>, isc.MT<Class>): a box captioned with its type and name. */
    function Design(type, props) {
        register(props, this);
        this.members = [];
        this.mchildren = [];
        this.element = holder().appendChild(document.createElement('div'));
        this.element.style.cssText = 'border:1px dashed #999;margin:2px;padding:2px;';
        this.element.appendChild(document.createElement('small')).textContent = (props.componentType || props.customType || type)
                + ' ' + (props.title || props.mtitle || props.ID || '');
        this.body = this.element.appendChild(document.createElement('div'));
        this.body.innerHTML = props.contents || '';
        if (typeof props.height === 'number') {
            this.body.style.height = props.height + 'px';
        }
        if (props.fields) {
            this.fields = props.fields;
            this.table = this.body.appendChild(document.createElement('table'));
            this.setData([]);
        }
        [].concat(props.members || [], props.data || []).forEach(function (member) {
            this.addMember(member);
        }, this);
        (props.tabs || []).forEach(this.addTab, this);
        (props.sections || []).forEach(this.addSection, this);
    }
    /** A member, item or child (a table layout's cell) of the box, at its index or last. */
    Design.prototype.addMember = Design.prototype.addItem = Design.prototype.addChild = function (member, index) {
        var next = this.members[index];
        this.body.insertBefore(member.element, next ? next.element : null);
        this.members.splice(next ? index : this.members.length, 0, member);
    };
    Design.prototype.destroy = function () {
        this.element.parentNode.removeChild(this.element);
        if (this.ID) {
            delete window[this.ID];
        }
    };
    /** A tab or a section: a box of that title holding its pane or items. */
    Design.prototype.addTab = Design.prototype.addSection = function (part) {
        var box = new Design('', { title: part.title });
        [].concat(part.pane || [], part.items || []).forEach(function (member) {
            box.addMember(member);
        });
        this.addMember(box);
    };
    Design.prototype.draw = function () {
        document.body.appendChild(this.element);
    };
    Design.prototype.setData = Grid.prototype.setData;
    Design.prototype.redraw = Design.prototype.setBackgroundColor = function () {
    };

    /** The form designer's helper: the canvas page's settings, the designer's items and the form's components in the page. */
    var designer = {
        init: function () {
            this.form = new Form({});
        },
        setRootComponent: function (root) {
            this.root = root;
        },
        /** The form's top components go into the root layout of the designer's content. */
        addComponent: function (parent, child, index) {
            (parent === window.MMatrixDesignerContent && this.root ? this.root : parent).addMember(child, index);
        },
        removeComponent: function (component) {
            component.destroy();
        },
        /** A composite (a query list, an edit form ...) drawn as one: its parts are no components of their own to choose. */
        disableComponent: function (component) {
            component.disabled = true;
        },
        /** Replaces the root's members with the components of the form that the designer renders. */
        reloadComponent: function () {
            var self = this;
            fetch('formDesignerServlet?command=reloadComponent', { credentials: 'same-origin' }).then(function (answer) {
                return answer.text();
            }).then(function (script) {
                self.root.members.splice(0).forEach(function (member) {
                    member.destroy();
                });
                self.init();
                (0, eval)(script);
            });
        }
    };
    ['LogonUser', 'LayoutType', 'Phase', 'FormDID', 'FormName', 'Customer'].forEach(function (name) {
        designer['set' + name] = function (value) {
            this[name] = value;
        };
    });

    /** SmartClient's addition to arrays, which the canvas page's palette calls. */
    Object.defineProperty(Array.prototype, 'add', {
        value: function (item) {
            this.push(item);
        }
    });

    /** The records whose boxes are checked (a grid whose selectionAppearance is "checkbox"), or else the row last clicked. */
    Grid.prototype.getSelection = function () {
        var boxes = this.boxes;
        if (this.rowSelection) {
            return this.chosen ? [this.chosen] : [];
        }
        return this.records.filter(function (record, rowNum) {
            return boxes[rowNum] && boxes[rowNum].checked;
        });
    };

    var classes = {
        MH: designer,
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
        /** SmartClient's warning dialog: the browser's. */
        warn: function (message) {
            window.alert(message);
        },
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
                    return /^M[DT]/.test(type) ? new Design(type, props) : type === 'FormItem' ? new Item(props.editorType, props)
                            : /Form$/.test(type) ? new Form(props) : /Button$/.test(type) ? new Button(props)
                            : /Grid$/.test(type) ? new Grid(props) : /HTMLFlow$/.test(type) ? new Flow(props)
                            : type === 'TabSet' ? new TabSet(props)
                            : /Window$/.test(type) ? new Win(props)
                            : type === 'ToolStrip' ? new Strip(props)
                            : /HTMLPane$|FilterBuilder$|DataSource$/.test(type) ? new Canvas(props)
                            : new Item(type, props);
                }
            };
        }
    });
})();

/** SmartClient's RPC manager: sendRequest posts the request's params, URL-encoded, to its actionURL. */
var RPCManager = {
    sendRequest: function (request) {
        fetch(request.actionURL, { method: 'POST', credentials: 'same-origin', body: new URLSearchParams(request.params) });
    }
};
