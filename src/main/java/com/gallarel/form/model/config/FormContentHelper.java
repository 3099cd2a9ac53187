/*
 * Converts form definitions between dom4j XML and FormModel objects, and prepares their component
 * trees for use. parseDocument and parseContent read the mform root's attributes, text sections,
 * variables, authorization items, validations, mappings, triggers, formulas, events and view,
 * building the view tree with the design-time or run-time helper. genDocument and genContent write
 * the same sections back from a cloned model. At design time, dialogs, input hiddens, menus and
 * data sources are lifted out of the view tree into model lists when parsing, and folded back
 * under a HiddenItems node when writing. Other methods deep-copy models by serialization, run
 * per-type converters over a tree, rewrite EL bindings and entities, fill #{...} expressions from
 * request and session values, and build a document-number combo box and an operation menu from
 * database queries.
 */
package com.gallarel.form.model.config;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.custom.datainmapping.helper.DataInMappingParser;
import com.gallarel.form.admin.custom.datainmapping.helper.DataInMappingSerializer;
import com.gallarel.form.admin.custom.formula.helper.FormulaParser;
import com.gallarel.form.admin.custom.formula.helper.FormulaSerializer;
import com.gallarel.form.admin.custom.trigger.model.TriggerParser;
import com.gallarel.form.admin.custom.trigger.model.TriggersSerializer;
import com.gallarel.form.admin.custom.validation.helper.ValidationParser;
import com.gallarel.form.admin.custom.validation.helper.ValidationsSerializer;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.abstracts.AbstractComposite;
import com.gallarel.form.model.component.basic.ComboBox;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.basic.Messages;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.FormItem;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.component.hidden.DataSources;
import com.gallarel.form.model.component.hidden.Dialogs;
import com.gallarel.form.model.component.hidden.HiddenItems;
import com.gallarel.form.model.component.hidden.InputHiddens;
import com.gallarel.form.model.component.hidden.Menus;
import com.gallarel.form.model.component.layout.UIRelativeLayout;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.render.util.XMLEncoder;
import com.gallarel.form.util.CommonUtil;

import commonj.sdo.DataObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.component.MUISelectItem;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultCDATA;

/**
 * The class holds no fields. The instance methods keep all their state in their arguments and in
 * the models they build or copy, so one instance can serve any number of calls.
 */
public class FormContentHelper {

	/**
	 * Returns null for a null stream. Otherwise it decodes the bytes as UTF-8, parses them into a
	 * dom4j tree and hands the root element to parseContent. Parser and I/O errors reach the
	 * caller, whereas the Document overload catches them.
	 */
	public FormModel parseDocument(InputStream in, boolean isDesignTime) throws Exception {
		FormModel content = null;
		if (in == null)
			return null;

		Reader reader = new InputStreamReader(in, "utf-8");
		SAXReader saxReader = new SAXReader();
		// keep external entities and DTDs out of parsing
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		org.dom4j.Document document = saxReader.read(reader);
		org.dom4j.Element rootEle = document.getRootElement();
		content = parseContent(rootEle, isDesignTime);
		// At design time the view root gets its component ids set up by ComponentUtil after
		// parsing, and the same root is then set back on the model.
		if (isDesignTime) {
			MUIViewRoot viewRoot = content.getViewRoot();
			ComponentUtil.initComponentIdsOfModel(viewRoot, viewRoot);
			content.setViewRoot(viewRoot);
		}
		return content;
	}

	/**
	 * Does the same work as the stream overload for an already parsed tree. Any exception is
	 * printed and null is returned, and no design-time id setup is done here.
	 */
	public FormModel parseDocument(Document document, boolean isDesignTime) {
		FormModel content = null;

		try {
			Element rootEle = document.getRootElement();
			content = parseContent(rootEle, isDesignTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Builds a new FormModel from an mform element. Each optional text section is XML-decoded and
	 * set only when its element exists, so a missing element leaves the model's default. Lists
	 * come from helper parsers, actions from FormActionHelper, and the view from
	 * DesignTimeCompHelper or RunTimeCompHelper. A view element must be present, because the
	 * hidden-item search below walks the view root's children.
	 */
	public FormModel parseContent(org.dom4j.Element parentEle, boolean isDesignTime) {
		FormModel content = new FormModel();
		String id = XMLEncoder.decode(parentEle.attributeValue("id"));
		content.setId(id);

		String name = XMLEncoder.decode(parentEle.attributeValue("name"));
		content.setName(name);

		Element commentEle = Util.child(parentEle, "comment");
		if (commentEle != null) {
			String desc = XMLEncoder.decode(commentEle.getText());
			content.setDesc(desc);
		}

		// These element names must match the ones genContent writes; renaming one on either side
		// breaks the round trip between parsing and writing.
		Element jsEle = Util.child(parentEle, "jsContent");
		Element cssEle = Util.child(parentEle, "cssContent");
		Element validationEle = Util.child(parentEle, "validation");
		Element unionPKEle = Util.child(parentEle, "unionPK");
		Element importRSEle = Util.child(parentEle, "refResources");
		String jsContent = null;
		if (jsEle != null) {
			jsContent = jsEle.getText();
			jsContent = XMLEncoder.decode(jsContent);
		}

		String validationContent = null;
		if (validationEle != null) {
			validationContent = validationEle.getText();

			validationContent = XMLEncoder.decode(validationContent);

		}
		String unionPK = null;
		if (unionPKEle != null) {
			unionPK = unionPKEle.getText();
			unionPK = XMLEncoder.decode(unionPK);
		}

		String cssContent = null;
		if (cssEle != null) {
			cssContent = cssEle.getText();
			cssContent = XMLEncoder.decode(cssContent);
		}
		String importRS = null;
		if (importRSEle != null) {
			importRS = importRSEle.getText();
			importRS = XMLEncoder.decode(importRS);
		}

		if (jsContent != null) {
			content.setJsSrc(jsContent);
		}
		if (validationContent != null) {
			content.setAdValidation(validationContent);
		}
		if (unionPK != null) {
			content.setUnionPK(unionPK);
		}

		if (cssContent != null) {
			content.setCssSrc(cssContent);
		}
		if (importRS != null) {
			content.setRefResources(importRS);
		}

		// Form variables and authorization items are parsed in this class. Validations,
		// in-mappings, triggers and formulas go to their own parser classes, which receive the
		// matching child element even when it is absent.
		List pageVariables = parseFormVariables(parentEle);
		content.setFormVariables(pageVariables);

		List validations = this.parseValidations(parentEle);
		content.setValidations(validations);

		List inMappings = this.parseDataInMappings(parentEle);
		content.setInMappings(inMappings);

		List triggers = this.parseTriggers(parentEle);
		content.setTriggers(triggers);

		List formulas = this.parseFormulas(parentEle);
		content.setFormulas(formulas);

		// initEvent and submitInitEvent are single events. The actions element holds any number of
		// action children, which are appended to the model's action list in document order.
		Element initEventEle = Util.child(parentEle, "initEvent");
		if (initEventEle != null) {
			FormEvent action = FormActionHelper.parseActionContent(initEventEle);
			content.setInitEvent(action);
		}

		Element submitInitEventEle = Util.child(parentEle, "submitInitEvent");
		if (submitInitEventEle != null) {
			FormEvent action = FormActionHelper.parseActionContent(submitInitEventEle);
			content.setSubmitInitEvent(action);
		}

		Element actionsEle = Util.child(parentEle, "actions");
		if (actionsEle != null) {
			List actionEles = Util.children(actionsEle, "action");
			Iterator iter = actionEles.iterator();
			while (iter.hasNext()) {
				Element actionEle = (Element) iter.next();
				FormEvent action = FormActionHelper.parseActionContent(actionEle);
				content.getActions().add(action);
			}
		}

		List authItems = parseAuthItems(parentEle);
		content.setAuthorizationItems(authItems);

		// Only the run-time path passes the current MFacesContext to its helper.
		Element viewEle = Util.child(parentEle, "view");
		MUIViewRoot viewRoot = null;
		if (viewEle != null) {
			if (isDesignTime) {
				viewRoot = DesignTimeCompHelper.parseViewRootContent(viewEle);
			} else {
				viewRoot = RunTimeCompHelper.parseViewRootContent(MFacesContext.getCurrentInstance(), viewEle);
			}

			content.setViewRoot(viewRoot);
		}

		// HiddenItems is looked for first among the view root's direct children. Only when it is
		// not found there is it looked for among the children of a Form at that level. When
		// several match, the last one met wins.
		HiddenItems hiddenItems = null;
		Form pageForm = null;
		List rootChildren = viewRoot.getChildren();
		Iterator iter = rootChildren.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof HiddenItems) {
				hiddenItems = (HiddenItems) child;
			} else if (child instanceof Form) {
				pageForm = (Form) child;
			}
		}
		if (pageForm != null && hiddenItems == null) {
			rootChildren = pageForm.getChildren();
			Iterator formChildIter = rootChildren.iterator();
			while (formChildIter.hasNext()) {
				Object formChild = formChildIter.next();
				if (formChild instanceof HiddenItems) {
					hiddenItems = (HiddenItems) formChild;
				}
			}

		}
		// At design time the hidden groups become plain model lists, and the HiddenItems node is
		// detached from the tree. The designer thus holds them apart from the visual tree, and
		// genContent rebuilds the node when writing.
		if (isDesignTime && hiddenItems != null) {
			List children = hiddenItems.getChildren();
			Iterator hiddenIter = children.iterator();
			while (hiddenIter.hasNext()) {
				Object hiddenChild = hiddenIter.next();
				if (hiddenChild instanceof Dialogs) {
					Dialogs dialogs = (Dialogs) hiddenChild;
					content.setDialogs(dialogs.getChildren());
				} else if (hiddenChild instanceof InputHiddens) {
					InputHiddens inputHiddens = (InputHiddens) hiddenChild;
					content.setInputHiddens(inputHiddens.getChildren());
				} else if (hiddenChild instanceof Menus) {
					Menus menus = (Menus) hiddenChild;
					content.setMenus(menus.getChildren());
				} else if (hiddenChild instanceof DataSources) {
					DataSources dataSources = (DataSources) hiddenChild;
					content.setDataSources(dataSources.getChildren());
				}
			}

			// The node is removed from both the root and the Form because either of them may hold
			// it.
			hiddenItems.setParent(null);
			viewRoot.getChildren().remove(hiddenItems);
			if (pageForm != null) {
				pageForm.getChildren().remove(hiddenItems);
			}
			return content;
		}

		// At run time the target Form is the root's first child or, failing that, that child's
		// first child. Only InputHiddens are moved from HiddenItems into that Form; the other
		// hidden groups stay where they are.
		MUIViewRoot root = content.getViewRoot();
		if (root.getChildCount() > 0) {
			MUIComponent rootChild = root.getChildren().get(0);
			Form form = null;
			if (rootChild instanceof Form) {
				form = (Form) rootChild;
			} else if (rootChild.getChildCount() > 0) {
				MUIComponent subComponent = rootChild.getChildren().get(0);
				if (subComponent instanceof Form) {
					form = (Form) subComponent;
				}
			}
			if (form != null && hiddenItems != null) {
				// The loop iterates over a copy because the body removes entries from hiddenItems'
				// own child list while the loop runs.
				List children = new ArrayList(hiddenItems.getChildren());
				Iterator hiddenIter = children.iterator();
				while (hiddenIter.hasNext()) {
					Object hiddenChild = hiddenIter.next();
					if (hiddenChild instanceof InputHiddens) {
						InputHiddens inputHiddens = (InputHiddens) hiddenChild;

						// Removing the component from its current parent before adding it keeps it
						// under a single parent.
						inputHiddens.getParent().getChildren().remove(inputHiddens);

						form.getChildren().add(inputHiddens);
					}
				}
				return content;
			}
		}

		return content;
	}

	/**
	 * Replaces #{param.x}, #{requestScope.x} and #{sessionScope.x} with values from the request
	 * parameters, request attributes and session, in that order. Returns "" for null or empty
	 * input. Returns the text unchanged when it lacks "#{" or "}", or when there is no faces
	 * context. Other #{...} expressions are left as they are.
	 */
	public static String convertExpression(String content) {
		if (CommonUtil.isNullOrEmpty(content))
			return "";

		if (content.indexOf("#{") < 0 || content.indexOf("}") < 0)
			return content;

		MFacesContext context = MFacesContext.getCurrentInstance();
		if (context == null)
			return content;

		content = convertSubExpression(content,"#{param.", context.getExternalContext().getRequestParameterMap());

		content = convertSubExpression(content,"#{requestScope.", context.getExternalContext().getRequestMap());

		content = convertSubExpression(content,"#{sessionScope.", context.getExternalContext().getSessionMap());

		return content;
	}

	/**
	 * Replaces each occurrence of startStr up to the next closing brace with the map value for the
	 * trimmed key between them, or "" when the key is missing. Example: for "a#{param.x}b" with
	 * x=1, startIndex is 1 and the brace is at 10. The key substring(9,10) is "x", so the result
	 * is "a1b".
	 */
	private static String convertSubExpression(String content, String startStr, Map values) {
		if (CommonUtil.isNullOrEmpty(content))
			return "";

		int startIndex = content.indexOf(startStr);
		if (startIndex < 0)
			return content;
		// The brace search starts at the prefix, so a brace earlier in the text is ignored, and
		// the result is shifted back to an index in the whole string. With no closing brace the
		// index stays -1, the loop is skipped and the text is returned unchanged.
		int endIndex = content.substring(startIndex).indexOf("}");
		if (endIndex > 0)
			endIndex += startIndex;

		if (!(startIndex < 0 || endIndex < 0) && startIndex >= 0 && endIndex >= 0) {
			while (startIndex >= 0 && endIndex >= 0) {
				Object value = "";
				String function = content.substring(startIndex + startStr.length(), endIndex);
				String expression = function.trim();

				value = values.get(expression);
				if (value == null)
					value = "";

				// Only this occurrence is substituted, and the search resumes after the inserted
				// value, so the next indexOf finds the next expression of the original text.
				String replacement = String.valueOf(value);
				content = content.substring(0, startIndex) + replacement + content.substring(endIndex + 1);
				startIndex = content.indexOf(startStr, startIndex + replacement.length());
				if (startIndex < 0)
					break;
				// Each step finds the closing brace again from the new start. The loop stops once
				// no brace follows.
				endIndex = content.substring(startIndex).indexOf("}");
				if (endIndex > 0)
					endIndex += startIndex;
			}
		}

		return content;
	}

	/**
	 * Writes a deep copy of the model under a new mform root, so the design-time regrouping of
	 * hidden items in genContent never reaches the caller's model. Formatting errors are only
	 * printed; the built Document is still returned.
	 */
	public Document genDocument(FormModel originalContent, boolean isDesignTime) {
		FormModel content = cloneFormModel(originalContent);
		Document document = DocumentHelper.createDocument();
		org.dom4j.Element rootEle = document.addElement("mform");
		genContent(content, rootEle, isDesignTime);
		try {
			format(document);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return document;
	}

	/**
	 * Pretty-prints the document with UTF-8 as its declared encoding and returns the text; the
	 * document itself is not changed.
	 */
	public static String format(Document document) throws Exception {
		OutputFormat formater = OutputFormat.createPrettyPrint();
		formater.setEncoding("utf-8");
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out, formater);
		writer.write(document);
		writer.close();
		return out.toString();
	}

	/**
	 * Writes every model section as child elements of parentEle, working on a further clone. The
	 * comment, jsContent, cssContent, refResources, initEvent and validation elements are always
	 * written, and are empty when the model has no value. submitInitEvent, actions and unionPK
	 * appear only when set. The id, name and description are XML-encoded, while script, style,
	 * resource, validation and union key text go into CDATA unencoded. The view element comes
	 * last.
	 */
	private void genContent(FormModel originalContent, org.dom4j.Element parentEle, boolean isDesignTime) {
		FormModel content = cloneFormModel(originalContent);
		if (content == null) {
			return;
		}

		// When the description is null or blank, an empty comment element is still written.
		Element commentEle = parentEle.addElement("comment");
		if (content.getDesc() != null && content.getDesc().trim().length() > 0)
			commentEle.setText(XMLEncoder.encode(content.getDesc()));

		parentEle.setAttributeValue("id", XMLEncoder.encode(content.getId()));
		parentEle.setAttributeValue("name", XMLEncoder.encode(content.getName()));

		String jsContent = content.getJsSrc();

		org.dom4j.Element jsEle = parentEle.addElement("jsContent");
		DefaultCDATA jsCdata = new DefaultCDATA(jsContent);
		jsEle.add(jsCdata);

		String cssContent = content.getCssSrc();

		org.dom4j.Element cssEle = parentEle.addElement("cssContent");
		DefaultCDATA cssCdata = new DefaultCDATA(cssContent);
		cssEle.add(cssCdata);

		String importRs = content.getRefResources();

		org.dom4j.Element importEle = parentEle.addElement("refResources");
		DefaultCDATA imCdata = new DefaultCDATA(importRs);
		importEle.add(imCdata);

		FormEvent initEvent = content.getInitEvent();
		org.dom4j.Element initEventEle = parentEle.addElement("initEvent");
		if (initEvent != null) {
			FormActionHelper.genActionContent(initEvent, initEventEle);
		}

		FormEvent submitInitEvent = content.getSubmitInitEvent();
		if (submitInitEvent != null) {
			org.dom4j.Element submitInitEventEle = parentEle.addElement("submitInitEvent");
			FormActionHelper.genActionContent(submitInitEvent, submitInitEventEle);
		}

		List actions = content.getActions();
		if (actions != null && actions.size() > 0) {
			org.dom4j.Element actionsEle = parentEle.addElement("actions");
			Iterator iter = actions.iterator();
			while (iter.hasNext()) {
				FormEvent event = (FormEvent) iter.next();
				FormActionHelper.genAction(event, actionsEle);
			}
		}

		String adValidation = content.getAdValidation();
		org.dom4j.Element validationEle = parentEle.addElement("validation");
		DefaultCDATA validationCdata = new DefaultCDATA(adValidation);
		validationEle.add(validationCdata);

		String unionPK = content.getUnionPK();
		if (unionPK != null && unionPK.trim().length() > 0) {
			org.dom4j.Element unionPKEle = parentEle.addElement("unionPK");
			DefaultCDATA unionPKCdata = new DefaultCDATA(unionPK);
			unionPKEle.add(unionPKCdata);
		}

		genFormVariables(content, parentEle);

		genAuthItems(content, parentEle);

		this.getValidations(content.getValidations(), parentEle);

		this.genDataInMappings(content.getInMappings(), parentEle);

		this.genTriggers(content.getTriggers(), parentEle);

		this.genFormulas(content.getFormulas(), parentEle);

		org.dom4j.Element viewRootEle = parentEle.addElement("view");

		// Each view root attribute is written only when it is non-blank.
		String onLoad = content.getViewRoot().getOnLoad();
		if (onLoad != null && onLoad.trim().length() > 0) {
			viewRootEle.setAttributeValue("onLoad", onLoad);
		}

		String validAlert = content.getViewRoot().getValidAlert();
		if (validAlert != null && validAlert.trim().length() > 0) {
			viewRootEle.setAttributeValue("validAlert", validAlert);
		}

		String renderType = content.getViewRoot().getRenderType();
		if (renderType != null && renderType.trim().length() > 0) {
			viewRootEle.setAttributeValue("renderType", renderType);
		}

		// enableForm and isLoading are written here only when false; genViewRootContent below writes both as they are.
		boolean enableForm = content.getEnableForm();
		if (!enableForm)
			viewRootEle.setAttributeValue("enableForm", "false");

		boolean isLoading = content.getViewRoot().getIsLoading();
		if (!isLoading)
			viewRootEle.setAttributeValue("isLoading", "false");

		String viewId = content.getViewRoot().getViewId();
		if (viewId != null && viewId.trim().length() > 0) {
			viewRootEle.setAttributeValue("viewId", viewId);
		}

		String style = content.getViewRoot().getStyle();
		if (style != null && style.trim().length() > 0) {
			viewRootEle.setAttributeValue("style", style);
		}

		String styleClass = content.getViewRoot().getStyleClass();
		if (styleClass != null && styleClass.trim().length() > 0) {
			viewRootEle.setAttributeValue("styleClass", styleClass);
		}
		// At design time the model's separate lists are folded back into a HiddenItems node. The
		// first HiddenItems child of the view root and its group nodes are reused when present,
		// and any missing ones are created.
		if (isDesignTime) {
			HiddenItems hiddenItems = null;
			List childItems = content.getViewRoot().getChildren();
			Iterator childItemIter = childItems.iterator();
			while (childItemIter.hasNext()) {
				MUIComponent component = (MUIComponent) childItemIter.next();
				if (component instanceof HiddenItems) {
					hiddenItems = (HiddenItems) component;
					break;
				}
			}

			Dialogs dialogs = null;
			Menus menus = null;
			DataSources dataSources = null;
			InputHiddens inputHiddens = null;

			if (hiddenItems != null) {
				Iterator hiddenChildIter = hiddenItems.getChildren().iterator();
				while (hiddenChildIter.hasNext()) {
					Object hiddenChild = hiddenChildIter.next();
					if (hiddenChild instanceof Dialogs) {
						dialogs = (Dialogs) hiddenChild;

					} else if (hiddenChild instanceof Menus) {
						menus = (Menus) hiddenChild;
					} else if (hiddenChild instanceof DataSources) {
						dataSources = (DataSources) hiddenChild;
					} else if (hiddenChild instanceof InputHiddens) {
						inputHiddens = (InputHiddens) hiddenChild;
					}
				}
			} else {
				hiddenItems = new HiddenItems();
			}

			if (dialogs == null)
				dialogs = new Dialogs();
			if (menus == null)
				menus = new Menus();
			if (dataSources == null)
				dataSources = new DataSources();
			if (inputHiddens == null)
				inputHiddens = new InputHiddens();

			// A group node gets its list and is attached only when that list is non-empty, so
			// empty groups are not written.
			if (content.getDialogs().size() > 0) {
				dialogs.getChildren().addAll(content.getDialogs());
				hiddenItems.getChildren().add(dialogs);
			}

			if (content.getInputHiddens().size() > 0) {
				inputHiddens.getChildren().addAll(content.getInputHiddens());
				hiddenItems.getChildren().add(inputHiddens);
			}

			if (content.getMenus().size() > 0) {
				menus.getChildren().addAll(content.getMenus());
				hiddenItems.getChildren().add(menus);
			}

			if (content.getDataSources().size() > 0) {
				dataSources.getChildren().addAll(content.getDataSources());
				hiddenItems.getChildren().add(dataSources);
			}

			// The rebuilt node goes under the Form that getForm finds, or directly under the view
			// root when there is none. When there are no groups at all, nothing is added.
			if (hiddenItems.getChildCount() > 0) {
				Form form = getForm(content.getViewRoot());
				if (form != null) {
					form.getChildren().add(hiddenItems);
				} else {
					content.getViewRoot().getChildren().add(hiddenItems);
				}
			}

			DesignTimeCompHelper.genViewRootContent(viewRootEle, content.getViewRoot());
		} else {
			RunTimeCompHelper.genViewRootContent(viewRootEle, content.getViewRoot());
		}
	}

	/**
	 * Searches for a Form depth-first. A direct Form child is returned at once. Otherwise the
	 * search descends into the first child that has children of its own and ends with that
	 * branch's result.
	 */
	private Form getForm(MUIComponent component) {

		List children = component.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof Form) {
				return (Form) child;
			} else if (child instanceof MUIComponent) {
				MUIComponent childComponent = (MUIComponent) child;
				if (childComponent.getChildCount() > 0) {
					return getForm(childComponent);
				}
			}
		}
		return null;
	}

	/**
	 * Each parse helper looks up its child element by exact name (Validations, DataInMappings,
	 * formulas, triggers), matching the names the gen methods write.
	 */
	private List parseValidations(Element parentEle) {
		Element validationsEle = Util.child(parentEle, "Validations");
		ValidationParser validationParser = new ValidationParser();
		return validationParser.parse(validationsEle);
	}

	private List parseDataInMappings(Element parentEle) {
		Element inMappingsEle = Util.child(parentEle, "DataInMappings");
		DataInMappingParser inMappingParser = new DataInMappingParser();
		return inMappingParser.parse(inMappingsEle);
	}

	private List parseFormulas(Element parentEle) {
		Element formulasEle = Util.child(parentEle, "formulas");
		FormulaParser formulasParser = new FormulaParser();
		return formulasParser.parseItems(formulasEle);
	}

	private List parseTriggers(Element parentEle) {
		Element triggersEle = Util.child(parentEle, "triggers");
		TriggerParser parser = new TriggerParser();
		return parser.parseTriggers(triggersEle);
	}

	/**
	 * Reads each formVariable's attributes through XMLEncoder.decode. phase is set only when
	 * non-empty, so a blank one keeps FormVariable's default. testData is taken as raw text
	 * without decoding. Returns an empty list, not null, when formVariables is absent.
	 */
	private List parseFormVariables(Element parentEle) {

		List pageVariables = new ArrayList();

		Element pageVariablesEle = Util.child(parentEle, "formVariables");
		if (pageVariablesEle != null) {
			List pageVariableEles = Util.children(pageVariablesEle, "formVariable");

			Iterator iter = pageVariableEles.iterator();

			while (iter.hasNext()) {
				Element pageVariableEle = (Element) iter.next();
				FormVariable pageVariable = new FormVariable();

				String id = XMLEncoder.decode(pageVariableEle.attributeValue("id"));
				String name = XMLEncoder.decode(pageVariableEle.attributeValue("name"));
				String desc = XMLEncoder.decode(pageVariableEle.attributeValue("desc"));
				String type = XMLEncoder.decode(pageVariableEle.attributeValue("type"));
				String entity = XMLEncoder.decode(pageVariableEle.attributeValue("entity"));
				String initValue = XMLEncoder.decode(pageVariableEle.attributeValue("initValue"));
				String initType = XMLEncoder.decode(pageVariableEle.attributeValue("initType"));
				String phase = XMLEncoder.decode(pageVariableEle.attributeValue("phase"));

				pageVariable.setId(id);
				pageVariable.setName(name);
				pageVariable.setInitValue(initValue);
				pageVariable.setDesc(desc);
				pageVariable.setType(type);
				pageVariable.setEntity(entity);
				pageVariable.setInitType(initType);
				if (!CommonUtil.isNullOrEmpty(phase)) {
					pageVariable.setPhase(phase);
				}

				Element testDataEle = Util.child(pageVariableEle, "testData");
				String testData = null;
				if (testDataEle != null) {
					testData = testDataEle.getText();
				}
				pageVariable.setTestData(testData);

				pageVariables.add(pageVariable);
			}
			return pageVariables;
		}
		return pageVariables;
	}

	/**
	 * Builds one AuthorizationItem per item element from its decoded id, name and type. Returns an
	 * empty list when authItems is absent.
	 */
	private List parseAuthItems(Element parentEle) {

		List authItems = new ArrayList();

		Element itemsEle = Util.child(parentEle, "authItems");
		if (itemsEle != null) {
			List itemEles = Util.children(itemsEle, "item");

			Iterator iter = itemEles.iterator();

			while (iter.hasNext()) {
				Element itemEle = (Element) iter.next();
				AuthorizationItem item = new AuthorizationItem();

				String componentId = XMLEncoder.decode(itemEle.attributeValue("id"));
				String componentName = XMLEncoder.decode(itemEle.attributeValue("name"));
				String componentType = XMLEncoder.decode(itemEle.attributeValue("type"));

				item.setId(componentId);
				item.setName(componentName);
				item.setType(componentType);

				authItems.add(item);
			}
			return authItems;
		}
		return authItems;
	}

	/**
	 * Adds the Validations element before the list is looked at, and lets ValidationsSerializer
	 * fill it.
	 */
	private void getValidations(List validationList, org.dom4j.Element parentEle) {
		Element validationEles = parentEle.addElement("Validations");
		ValidationsSerializer serializer = new ValidationsSerializer();
		serializer.writeValidations(validationList, validationEles);
	}

	private void genDataInMappings(List dataInMappingList, org.dom4j.Element parentEle) {
		org.dom4j.Element inMappingEles = parentEle.addElement("DataInMappings");
		DataInMappingSerializer serializer = new DataInMappingSerializer();
		serializer.writeInMappings(dataInMappingList, inMappingEles);
	}

	private void genTriggers(List triggerList, org.dom4j.Element parentEle) {
		org.dom4j.Element triggerEles = parentEle.addElement("triggers");
		TriggersSerializer serializer = new TriggersSerializer();
		serializer.writeTriggers(triggerList, triggerEles);
	}

	private void genFormulas(List formulaList, org.dom4j.Element parentEle) {
		org.dom4j.Element formulaEles = parentEle.addElement("formulas");
		FormulaSerializer serializer = new FormulaSerializer();
		serializer.writeFormulas(formulaList, formulaEles);
	}

	/**
	 * The formVariables element is always added, and is left empty when there are no variables.
	 * Attributes are XML-encoded and written only when non-empty, matching the decoding in
	 * parseFormVariables. testData is always written as CDATA, even when null.
	 */
	private void genFormVariables(FormModel content, org.dom4j.Element parentEle) {

		org.dom4j.Element variableEles = parentEle.addElement("formVariables");
		List pageVariables = content.getFormVariables();
		if (pageVariables == null || pageVariables.size() <= 0)
			return;

		Iterator iter = pageVariables.iterator();
		while (iter.hasNext()) {
			FormVariable variable = (FormVariable) iter.next();
			org.dom4j.Element variableEle = variableEles.addElement("formVariable");
			String id = variable.getId();
			if (!CommonUtil.isNullOrEmpty(id))
				variableEle.setAttributeValue("id", XMLEncoder.encode(id));
			String name = variable.getName();
			if (!CommonUtil.isNullOrEmpty(name))
				variableEle.setAttributeValue("name", XMLEncoder.encode(name));
			String desc = variable.getDesc();
			if (!CommonUtil.isNullOrEmpty(desc))
				variableEle.setAttributeValue("desc", XMLEncoder.encode(desc));
			String type = variable.getType();
			if (!CommonUtil.isNullOrEmpty(type))
				variableEle.setAttributeValue("type", XMLEncoder.encode(type));
			String entity = variable.getEntity();
			if (!CommonUtil.isNullOrEmpty(entity))
				variableEle.setAttributeValue("entity", XMLEncoder.encode(entity));
			String initValue = variable.getInitValue();
			if (!CommonUtil.isNullOrEmpty(initValue))
				variableEle.setAttributeValue("initValue", XMLEncoder.encode(initValue));
			String initType = variable.getInitType();
			if (!CommonUtil.isNullOrEmpty(initType))
				variableEle.setAttributeValue("initType", XMLEncoder.encode(initType));
			String phase = variable.getPhase();
			if (!CommonUtil.isNullOrEmpty(phase))
				variableEle.setAttributeValue("phase", XMLEncoder.encode(phase));

			String testData = variable.getTestData();
			org.dom4j.Element testDataEle = variableEle.addElement("testData");
			DefaultCDATA testCdata = new DefaultCDATA(testData);
			testDataEle.add(testCdata);
		}
	}

	/**
	 * Mirrors parseAuthItems. The authItems element is always added, and each item gets only its
	 * non-empty attributes, XML-encoded.
	 */
	private void genAuthItems(FormModel content, org.dom4j.Element parentEle) {

		org.dom4j.Element itemEles = parentEle.addElement("authItems");
		List authItems = content.getAuthorizationItems();
		if (authItems == null || authItems.size() <= 0)
			return;

		Iterator iter = authItems.iterator();
		while (iter.hasNext()) {
			AuthorizationItem item = (AuthorizationItem) iter.next();
			org.dom4j.Element itemEle = itemEles.addElement("item");

			String id = item.getId();
			String name = item.getName();
			String type = item.getType();
			if (!CommonUtil.isNullOrEmpty(id)) {
				itemEle.setAttributeValue("id", XMLEncoder.encode(id));
			}
			if (!CommonUtil.isNullOrEmpty(name))
				itemEle.setAttributeValue("name", XMLEncoder.encode(name));
			if (!CommonUtil.isNullOrEmpty(type))
				itemEle.setAttributeValue("type", XMLEncoder.encode(type));
		}
	}

	/**
	 * Walks a component's children and applies the converter that matches each child's type. The
	 * first matching branch wins, so the branch order decides the converter for a child that fits
	 * several types. Only DataList children and unmatched components are walked further. The
	 * children of other converted types are left to their converters. At design time a FormItem is
	 * not converted and falls through to the later branches.
	 */
	private void convertSubComponent(MUIComponent component, MFacesContext context, boolean isDesignTime) {
		List children = component.getChildren();
		/** 获取terminal参数 **/
		HttpServletRequest request = (HttpServletRequest) MFacesContext.getCurrentInstance().getExternalContext().getRequest();
		request.getParameter("type");
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof EditForm) {
				EditFormConverter converter = new EditFormConverter();
				converter.convert((EditForm) child, context);
			} else if (child instanceof QueryList) {
				QueryListConverter converter = new QueryListConverter();
				converter.convert((QueryList) child);
			} else if (child instanceof QueryForm) {
				QueryFormConverter converter = new QueryFormConverter();
				converter.convert((QueryForm) child);
			} else if (child instanceof EditList) {
				EditList comList = (EditList) child;
				EditListConverter converter = new EditListConverter();
				converter.setDesignTime(isDesignTime);
				converter.convert(comList);
			} else if (child instanceof DataList) {
				DataListConverter converter = new DataListConverter();
				converter.convert(context, (DataList) child);
				convertSubComponent((MUIComponent) child, context, isDesignTime);
			} else if (!isDesignTime && child instanceof FormItem) {
				FormItemConverter converter = new FormItemConverter();
				converter.convert((FormItem) child);
			} else if (child instanceof QueryView) {
				QueryViewConverter converter = new QueryViewConverter();
				converter.convert((QueryView) child);
			} else if (child instanceof MUIComponent) {
				convertSubComponent((MUIComponent) child, context, isDesignTime);
			}
		}
	}

	/**
	 * Converts a serialised deep copy of the model's view root and returns it. The model's own
	 * tree stays unconverted and can be converted again.
	 */
	public MUIViewRoot convertModel(FormModel model, MFacesContext context, boolean isDesignTime) {
		MUIViewRoot viewRoot = model.getViewRoot();
		MUIViewRoot copy = cloneViewRoot(viewRoot);
		convertSubComponent(copy, context, isDesignTime);
		return copy;
	}

	/**
	 * Unlike convertModel, this converts the given root in place. A Messages component with id
	 * msgs001 is then inserted first, inside the root's first child when that is a
	 * UIRelativeLayout, otherwise inside that child's first child. Its display settings come from
	 * root.getForm() when there is one.
	 */
	public MUIViewRoot convertRoot(MUIViewRoot root, MFacesContext context, boolean isDesignTime) {
		MUIViewRoot copy = root;

		convertSubComponent(copy, context, isDesignTime);

		// Nothing is inserted when the root has no children.
		if (copy.getChildCount() > 0) {
			MUIComponent child = copy.getChildren().get(0);

			if (child instanceof UIRelativeLayout) {
				Messages msgs = new Messages();
				msgs.setId("msgs001");
				if (root.getForm() != null) {
					msgs.setDisplayType(root.getForm().getDisplayType());

					// For AJAX requests rendered as HTML5, the display type becomes Alert whenever
					// it is null or blank.
					if (AjaxUtils.isAjaxRequest(context) && RenderKitUtils.isHtml5(context))
						if (msgs.getDisplayType() == null || msgs.getDisplayType().trim().length() == 0) {
							msgs.setDisplayType("Alert");
						}

					msgs.setDisplayImage(root.getForm().getDisplayImage());
					msgs.setTimeoutValue(root.getForm().getTimeoutValue());
					msgs.setPosition(root.getForm().getPosition());
				}
				child.getChildren().add(0, msgs);
			} else {
				// This branch requires the first child to have at least one child of its own.
				child = child.getChildren().get(0);
				Messages msgs = new Messages();
				if (root.getForm() != null) {
					msgs.setDisplayType(root.getForm().getDisplayType());

					if (AjaxUtils.isAjaxRequest(context) && RenderKitUtils.isHtml5(context))
						if (msgs.getDisplayType() == null || msgs.getDisplayType().trim().length() == 0) {
							msgs.setDisplayType("Alert");
						}

					msgs.setDisplayImage(root.getForm().getDisplayImage());
					msgs.setTimeoutValue(root.getForm().getTimeoutValue());
					msgs.setPosition(root.getForm().getPosition());
				}
				msgs.setId("msgs001");
				child.getChildren().add(0, msgs);
			}
		}

		return copy;
	}

	/**
	 * Deep-copies the model through Java serialization into a FastByteArrayOutputStream, read back
	 * through DeepCopy, so the model and everything it reaches must be serializable. The view
	 * tree's attribute values and descriptor maps are then copied from the original by position.
	 * Any exception is printed and null is returned.
	 */
	public FormModel cloneFormModel(FormModel model) {
		try {

			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(model);
			out.flush();
			FormModel copy = (FormModel) DeepCopy.getFromCopy(fbos);
			copyAttributes(model.getViewRoot(), copy.getViewRoot());
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rewrites EL bindings throughout the view tree, replacing the leading variable name fromValue
	 * with toValue.
	 */
	public static void changeModelValue(FormModel model, String fromValue, String toValue) {
		MUIViewRoot root = model.getViewRoot();
		changeModelValue(root, fromValue, toValue);
	}

	/**
	 * Recurses through every descendant. Inputs get their value rewritten, and composites get
	 * their five data EL strings rewritten; blank or null values are skipped.
	 */
	public static void changeModelValue(MUIComponent component, String fromValue, String toValue) {
		if (component instanceof MUIInput) {
			// A null value stays null, so the blank check skips it.
			String value = ((MUIInput) component).getValue() == null ? null : String.valueOf(((MUIInput) component).getValue());
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((MUIInput) component).setValue(value);
			}
		} else if (component instanceof AbstractComposite) {
			String value = ((AbstractComposite) component).getAllDataEL();
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((AbstractComposite) component).setAllDataEL(value);
			}

			value = ((AbstractComposite) component).getSelectDataEL();
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((AbstractComposite) component).setSelectDataEL(value);
			}

			value = ((AbstractComposite) component).getSelectsDataEL();
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((AbstractComposite) component).setSelectsDataEL(value);
			}

			value = ((AbstractComposite) component).getUpdateDataEL();
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((AbstractComposite) component).setUpdateDataEL(value);
			}

			value = ((AbstractComposite) component).getDeleteDataEL();
			if (value != null && value.trim().length() > 0) {
				value = changeValue(value, fromValue, toValue);
				((AbstractComposite) component).setDeleteDataEL(value);
			}
		}

		List children = component.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				changeModelValue((MUIComponent) obj, fromValue, toValue);
			}
		}
	}

	/**
	 * Sets newEntity on every EditForm and DataGrid anywhere in the view tree.
	 */
	public static void changeModelEntity(FormModel model, String newEntity) {
		MUIViewRoot root = model.getViewRoot();
		changeModelEntity(root, newEntity);
	}

	public static void changeModelEntity(MUIComponent component, String newEntity) {
		if (component instanceof EditForm) {
			((EditForm) component).setEntity(newEntity);
		} else if (component instanceof DataGrid) {
			((DataGrid) component).setEntity(newEntity);
		}
		List children = component.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				changeModelEntity((MUIComponent) obj, newEntity);
			}
		}
	}

	/**
	 * Only values that start with "#{fromValue." change, and the text after the first dot is kept.
	 * Example: for "#{a.name}" with "a" and "b", the first dot is at 3, so the result is "#{b."
	 * plus "name}". Values where fromValue appears later are returned unchanged.
	 */
	private static String changeValue(String value, String fromValue, String toValue) {
		if (value != null && value.startsWith("#{" + fromValue + ".")) {
			int index = value.indexOf(".");
			value = "#{" + toValue + "." + value.substring(index + 1);
		}
		return value;
	}

	/**
	 * Copies a FormSecurityInfo with the same form tid and new HashMaps holding the same scope and
	 * authorization entries. Adding or removing entries on the copy leaves the original's maps as
	 * they were, but the entry values are shared. Any exception, such as one from a null argument,
	 * is printed and null is returned.
	 */
	public static FormSecurityInfo cloneSecurityInfo(FormSecurityInfo securityInfo) {
		try {
			FormSecurityInfo copy = new FormSecurityInfo(securityInfo.getFormTid());

			HashMap scopes = new HashMap();
			scopes.putAll(securityInfo.getScopes());

			HashMap infos = new HashMap();
			infos.putAll(securityInfo.getAuthorizationInfos());

			copy.setAuthorizationInfos(infos);
			copy.setScopes(scopes);

			return copy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does the same serialization round trip as cloneFormModel for a view root alone, then copies
	 * back the attribute values and descriptor maps. On failure the exception is printed and null
	 * is returned.
	 */
	private MUIViewRoot cloneViewRoot(MUIViewRoot viewRoot) {
		try {

			new Timestamp(System.currentTimeMillis());
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(viewRoot);
			out.flush();
			new Timestamp(System.currentTimeMillis());
			MUIViewRoot copy = (MUIViewRoot) DeepCopy.getFromCopy(fbos);
			new Timestamp(System.currentTimeMillis());
			copyAttributes(viewRoot, copy);
			new Timestamp(System.currentTimeMillis());
			return copy;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * At the root, the original's attribute values and descriptor map are set on the copy without
	 * a null check, by reference. The children are then paired up recursively.
	 */
	private void copyAttributes(MUIViewRoot oldOne, MUIViewRoot newOne) {
		if (newOne == null || oldOne == null)
			return;

		newOne.setAttributesValue(oldOne.getAttributesValue());
		newOne.setDescriptorMap(oldOne.getDescriptorMap());

		if (newOne.getChildCount() > 0)
			copyChildAttributes(oldOne.getChildren(), newOne.getChildren());
	}

	/**
	 * Pairs components by list index, which works because the new tree is a copy of the old one;
	 * news must be at least as long as olds. At this level only non-null maps are copied, and the
	 * recursion follows the copy's children.
	 */
	private void copyChildAttributes(List<MUIComponent> olds, List<MUIComponent> news) {
		for (int i = 0; i < olds.size(); i++) {
			MUIComponent oldCmp = olds.get(i);
			MUIComponent newCmp = news.get(i);
			if (oldCmp != null && newCmp != null) {
				if (((MUIComponentBase) oldCmp).getDescriptorMap() != null)
					((MUIComponentBase) newCmp).setDescriptorMap(((MUIComponentBase) oldCmp).getDescriptorMap());
				if (((MUIComponentBase) oldCmp).getAttributesValue() != null)
					((MUIComponentBase) newCmp).setAttributesValue(((MUIComponentBase) oldCmp).getAttributesValue());

				if (newCmp.getChildCount() > 0)
					copyChildAttributes(oldCmp.getChildren(), newCmp.getChildren());
			}
		}
	}

	/**
	 * Replaces the input, and every other child of its parent, since the parent's list is cleared,
	 * with a ComboBox. The combo keeps the input's id, value binding, default value, required,
	 * readonly and style settings. Its items list the number definitions whose m_type equals the
	 * subType request parameter. Returns the combo after adding it to the parent.
	 */
	public MUIComponent convertDocNumber(MFacesContext context, MUIInput component) {

		/** 添加公文流转文号下拉列表 */
		String type = MFormContext.getParameter("subType");
		String processType = MFormContext.getParameter("processType");
		MUIComponent parent = component.getParent();
		parent.getChildren().clear();
		ComboBox combo = new ComboBox();
		combo.setId(component.getId());
		combo.setRendererType("matrix.faces.ComboBox");
		combo.setReadonly(false);
		combo.setDisabled(false);
		ValueExpression expr = component.getValueExpression("value");
		combo.setValueExpression("value", expr);

		if (component.getDefaultValue() == null) {
			combo.setDefaultValue("");
		} else {
			combo.setDefaultValue(String.valueOf(component.getDefaultValue()));
		}

		// This repeats the default value with plain string conversion only when a default exists,
		// so the "" set just above for a null default is kept.
		if (component.getDefaultValue() != null)
			combo.setDefaultValue(String.valueOf(component.getDefaultValue()));
		combo.setRequired(component.isRequired());

		combo.setReadonly(component.isReadonly());
		combo.setStyle(component.getStyle());
		combo.setStyleClass(component.getStyleClass());
		combo.setAddEmptyItem(false);
		String mBizId = context.getExternalContext().getRequestParameterMap().get("mFlowBizId");

		// Without a processType parameter, the value is reset to "" only when the input has no
		// value. With one, it is reset when the document instance row for mFlowBizId has no value
		// in the column named by the component id. Single quotes in the embedded parameters are
		// doubled.
		if (processType == null || processType.trim().length() == 0) {
			if (component.getValue() == null)
				combo.setValue("");
		} else {
			DataService dataService = (DataService) MFormContext.getService("DataService");
			String numberSql = "select " + component.getId() + " from mo_doc_instance where C_UUID='" + StringUtils.replace(mBizId, "'", "''") + "'";
			String numberValue = (String) dataService.querySqlValue(numberSql, null, null);
			if (numberValue == null)
				combo.setValue("");
		}
		DataService dataService = (DataService) MFormContext.getService("DataService");
		String numberType = "C_DOC_NUMBER_Type";
		String numberTypePro = "docNumberType";
		// A component with id internalNumber reads its stored number type from C_INTERNAL_Type
		// instead of C_DOC_NUMBER_Type.
		if ("internalNumber".equals(combo.getId())) {
			numberType = "C_INTERNAL_Type";
			numberTypePro = "internalNumberType";
		}
		String numberSql = "select " + numberType + " from mo_doc_instance where C_UUID='" + StringUtils.replace(mBizId, "'", "''") + "'";
		String numberValue = (String) dataService.querySqlValue(numberSql, null, null);
		String sql = "select m_id from mf_number_def where m_type='" + StringUtils.replace(type, "'", "''") + "'";
		List list = dataService.querySqlList(sql, null, null);
		// The definition already stored for this document is left out. Each remaining definition
		// becomes an item whose value is the definition id and whose label comes from
		// viewNextSeqId for that id.
		for (int i = 0; i < list.size(); i++) {
			String docNumberType = list.get(i).toString();
			if (!docNumberType.equals(numberValue)) {
				String docNumber = MFormContext.getExecutionService().viewNextSeqId(docNumberType);
				MUISelectItem item = new MUISelectItem();
				item.setItemLabel(docNumber);
				item.setItemValue(docNumberType);
				combo.getChildren().add(item);
			}
		}
		// Required is forced on when RenderKitUtils reports the combo as required in the current
		// context. Otherwise the input's own required flag, set above, stays.
		boolean isRequired = RenderKitUtils.isRequiredCurrentComponent(context, combo);
		if (isRequired) {
			combo.setRequired(true);
		}
		parent.getChildren().add(combo);
		return combo;
	}

	/**
	 * 添加后续操作悬浮窗口
	 * 
	 * 首先获取到权限组的后续操作权限 advCode
	 */
	public static String getOperateMenu() {
		// Returns "" unless all three hold: a ProcessAuthorizationGroup is found for the authId
		// request attribute, the assignType parameter is neither "4" nor "5", and the group's
		// advCode is non-blank. A missing or blank authId falls back to a fixed group id.
		String menu = "";
		String authId = (String) MFormContext.getRequestAttribute("authId");// 接收权限组ID
		if (authId == null || authId.trim().length() == 0) {
			authId = "402881e950a3ba910150a3e264a20031";
		}

		DataService dataService = (DataService) MFormContext.getService("DataService");
		StringBuffer hql = new StringBuffer("from office.document.support.ProcessAuthorizationGroup where uuid='" + StringUtils.replace(authId, "'", "''") + "'");
		DataObject authGroup = (DataObject) dataService.queryObject(hql.toString(), null);
		String assignType = MFormContext.getParameter("assignType");
		StringBuffer menuStr = new StringBuffer();
		if (authGroup != null && !"4".equals(assignType) && !"5".equals(assignType)) {
			String advCode = authGroup.getString("advCode");
			if (advCode != null && advCode.trim().length() > 0) {
				// advCode is a comma-separated list of codes. Each recognised code appends one
				// submenu link with its own onclick handler and element id, in advCode order, and
				// unknown codes add nothing. The wrapper is emitted even when no code is
				// recognised, leaving an empty submenu.
				String[] codes = advCode.split(",");
				int length = codes.length;

				// The menu is a fixed list in the top-right corner. Its single item holds the
				// image toggle in a .link div, followed by the hidden submenu.
				menuStr.append("<ul id=\"accordion\" class=\"accordion\" style=\"position: fixed;top: 0px;right: 0px;z-index: 999999;-webkit-padding-start: 0px;margin: 6px 6px 6px 6px;color: #ffff;\">");
				menuStr.append("<li  style=\"    text-align: right;\">");
				menuStr.append("<div class=\"link\" style=\"height:35px;\"><i><img src=\"form/admin/main/menu_14.png\" width=\"25px\" height=\"30px\"></i></div>");
				menuStr.append("<ul class=\"submenu\" style=\"display: none;-webkit-padding-start: 0px;text-align: center;\">");
				for (int i = 0; i < length; i++) {
					if ("14".equals(codes[i])) {
						menuStr.append("<li><a href=\"#button001_div\" onclick=\"javascript:transferFun();\" id=\"transferId\">转交</a></li>");
					} else if ("19".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:gobackFun();\" id=\"gobackId\">驳回</a></li>");
					} else if ("17".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:cancelFun();\" id=\"cancelId\">撤销</a></li>");
					} else if ("15".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:chuanyueFun();\" id=\"chuanyueId\">传阅</a></li>");
					} else if ("16".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:xiezuoFun();\" id=\"xiezuoId\">协作</a></li>");
					} else if ("18".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:zdgobackFun();\" id=\"appointId\" >指定回退</a></li>");
					} else if ("40".equals(codes[i])) {
						menuStr.append("<li><a href=\"#\" onclick=\"javascript:terminateFun();\" id=\"teminateId\" >终止</a></li>");
					}
				}
				menuStr.append("</ul>");
				menuStr.append("</li>");
				menuStr.append("</ul>");
				// js开始
				menuStr.append("<script>");
				menuStr.append("$(function() {");
				menuStr.append("var Accordion = function(el, multiple) {");
				menuStr.append("this.el = el || {};");
				menuStr.append("this.multiple = multiple || false;");
				menuStr.append("var links = this.el.find('.link');");
				menuStr.append("links.on('click', {el: this.el, multiple: this.multiple}, this.dropdown);");
				menuStr.append("};");
				menuStr.append("Accordion.prototype.dropdown = function(e) {");
				menuStr.append("var $el = e.data.el;");
				menuStr.append("$this = $(this);");
				menuStr.append("$next = $this.next();");
				menuStr.append("$next.slideToggle();");
				menuStr.append("$this.parent().toggleClass('open');");
				menuStr.append("\tif (!e.data.multiple) {");
				menuStr.append("\t$el.find('.submenu').not($next).slideUp().parent().removeClass('open');");
				menuStr.append("};");
				menuStr.append("\t};\t");
				menuStr.append("var accordion = new Accordion($('#accordion'), false);");
				menuStr.append("});");
				menuStr.append("</script>");

				// css开始
				menuStr.append("<style>");
				menuStr.append(".sidebar-toggle {");
				menuStr.append(" float: left;");
				menuStr.append("background-color: transparent;");
				menuStr.append("background-image: none;");
				menuStr.append("font-family: fontAwesome;");
				menuStr.append("}");
				menuStr.append("ul {");
				menuStr.append("list-style-type: none;");
				menuStr.append("}");
				menuStr.append("a {");
				menuStr.append("/*color: #b63b4d;*/");
				menuStr.append("text-decoration: none;");
				menuStr.append("}");
				menuStr.append("h1 {");
				menuStr.append("color: #FFF;");
				menuStr.append("font-size: 24px;");
				menuStr.append("font-weight: 400;");
				menuStr.append("\ttext-align: center;");
				menuStr.append("margin-top: 80px;");
				menuStr.append("}");
				menuStr.append("h1 a {");
				menuStr.append("color: #c12c42;");
				menuStr.append("font-size: 16px;");
				menuStr.append(" }");
				menuStr.append(".accordion {");
				menuStr.append("max-width: 200px;");
				menuStr.append("background: #FFF0;");
				menuStr.append("-webkit-border-radius: 4px;");
				menuStr.append("-moz-border-radius: 4px;");
				menuStr.append("border-radius: 4px;");
				menuStr.append("}");
				menuStr.append(".accordion .link {");
				menuStr.append("cursor: pointer;");
				menuStr.append("display: block;");
				menuStr.append("color: #4D4D4D;");
				menuStr.append("font-size: 14px;");
				menuStr.append("font-weight: 700;");
				menuStr.append("border-bottom: 1px solid #CCC;");
				menuStr.append("position: relative;");
				menuStr.append("-webkit-transition: all 0.4s ease;");
				menuStr.append("-o-transition: all 0.4s ease;");
				menuStr.append("transition: all 0.4s ease;");
				menuStr.append("}");
				menuStr.append(".accordion li:last-child .link {");
				menuStr.append("border-bottom: 0;");
				menuStr.append("}");
				menuStr.append(".accordion li i {");
				menuStr.append("font-size: 18px;");
				menuStr.append("\tcolor: #ffff;");
				menuStr.append("-webkit-transition: all 0.4s ease;");
				menuStr.append("-o-transition: all 0.4s ease;");
				menuStr.append("transition: all 0.4s ease;");
				menuStr.append("}");
				menuStr.append(".accordion li i.fa-chevron-down {");
				menuStr.append("right: 12px;");
				menuStr.append("left: auto;");
				menuStr.append("font-size: 16px;");
				menuStr.append("}");
				menuStr.append(".accordion li.open .link {");
				menuStr.append("color: #b63b4d;");
				menuStr.append("}");
				menuStr.append(".accordion li.open i {");
				menuStr.append("color: #b63b4d;");
				menuStr.append("}");
				menuStr.append(".accordion li.open i.fa-chevron-down {");
				menuStr.append("-webkit-transform: rotate(180deg);");
				menuStr.append("-ms-transform: rotate(180deg);");
				menuStr.append("-o-transform: rotate(180deg);");
				menuStr.append("transform: rotate(180deg);");
				menuStr.append("}");
				menuStr.append("\t.submenu {");
				menuStr.append("\tdisplay: none;");
				menuStr.append("background: #2f4050;");
				menuStr.append("font-size: 14px;");
				menuStr.append(" }");
				menuStr.append(" .submenu li {");
				menuStr.append("border-bottom: 1px solid #cccccc;");
				menuStr.append("}");
				menuStr.append(".submenu a {");
				menuStr.append("    font-size: 12px;");
				menuStr.append("display: block;");
				menuStr.append("text-decoration: none;");
				menuStr.append("color: #FFFFFF;");
				menuStr.append("\tpadding: 12px;");
				menuStr.append("-webkit-transition: all 0.25s ease;");
				menuStr.append("-o-transition: all 0.25s ease;");
				menuStr.append("}");
				menuStr.append("\t .submenu a:hover {");
				menuStr.append("background: #007aff;");
				menuStr.append("color: #FFF;");
				menuStr.append("}");
				menuStr.append("</style>");
				menuStr.append("");
				menuStr.append("");

				menu = menuStr.toString();
			}
		}
		return menu;
	}

}
