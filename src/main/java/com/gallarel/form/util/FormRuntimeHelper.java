/*
 * Finds the form model and command for the current request, and expands included sub-forms into a
 * host form model at runtime. loadSubFormModels walks a component tree and handles each
 * IncludeForm it meets. It finds the sub-form's model, clones it and merges that model's
 * resources, validations, events, variables, actions, hidden items, authorization items and
 * security info into the host model. It then swaps the IncludeForm for a ContainerPanel that holds
 * the sub-form's view children, and recurses into that panel so that includes nested in the
 * sub-form expand into the same host. Request attributes carry the combined authorization keys and
 * security info forward to later steps of the same request.
 */
package com.gallarel.form.util;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormException;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.el.ExpressionConverter;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.engine.FormConstants;
import com.gallarel.form.engine.foundation.FormStore;
import com.gallarel.form.model.FormContainer;
import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.component.basic.Form;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.component.hidden.HiddenItems;
import com.gallarel.form.model.component.layout.ContainerPanel;
import com.gallarel.form.model.config.FormContentHelper;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormVariable;
import com.gallarel.form.model.form.security.AuthorizationItem;
import com.gallarel.form.model.form.security.FormSecurityInfo;
import com.gallarel.form.render.util.RenderKitUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.matrix.faces.component.MUICommand;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;
import javax.matrix.faces.context.MExternalContext;
import javax.matrix.faces.context.MFacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class FormRuntimeHelper {

	/**
	 * Takes the form template id from the request parameter map and returns whatever FormContainer
	 * holds for that id.
	 */
	public static FormModel getCurFormModel() {
		MExternalContext context = MFacesContext.getCurrentInstance()
				.getExternalContext();
		String formId = context.getRequestParameterMap().get(
				FormConstants.MATRIX_FORM_TID);
		return FormContainer.getInstance().getFormModel(formId);
	}

	/**
	 * Works depth-first: includes found under a component are expanded and merged in the order
	 * they appear among its children. Every merge step writes into the same formModel, so the host
	 * model gathers the contents of all included forms, at any depth.
	 */
	public static void loadSubFormModels(FormModel formModel,
			MUIComponent component) {
		// a copy: an included form takes its component's place in the children while they are gone through
		List children = new ArrayList(component.getChildren());
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof IncludeForm) {
				IncludeForm includeForm = (IncludeForm) obj;
				String formDid = includeForm.getFormDid();
				String formTid = includeForm.getFormTid();
				// An include with neither a template id nor a definition id is skipped and left in
				// the tree.
				if (CommonUtil.isNullOrEmpty(formDid)
						&& CommonUtil.isNullOrEmpty(formTid)) {
					continue;
				}

				// An MFormException from any lookup or merge below skips this include, and the
				// loop carries on with the next child.
				try {
					FormModel subModel = null;
					// A non-empty template id takes priority. The definition id is used only when
					// the template id is empty.
					if (!CommonUtil.isNullOrEmpty(formTid)) {
						subModel = FormContainer.getInstance().getFormModel(
								formTid);
					} else if (formDid != null) {

						// 从根目录下的表单xml文件直接解析子表单
						if (MFormContext.getPhaseId() == 2 && "formdev".equals(CommonUtil.getFormUser())){														
							// In this branch the sub-form is read straight from its XML file under
							// the root source folder, not from the container or execution service.
							String rootPath = MFormContext.getFormProperties().getRootSrc();
							FileInputStream in = null;
							try {
								// When ".rform?" occurs, the path is the text that starts at a
								// fixed offset of 24 characters from where ".rform?" begins, and
								// formDid keeps only the part before ".rform?". Without ".rform?",
								// path stays null and no file is read.
								int index = formDid.indexOf(".rform?");
								String path = index < 0 ? null : formDid.substring(index+ 24);
								formDid = index < 0 ? formDid : formDid.substring(0,index);
								if (path != null) {
									// The path is cut at the first "&", but only when that "&" is
									// past position 0.
									index = path.indexOf("&");
									if (index > 0) {
										path = path.substring(0, index);
									}
									// For example, with root "R", path "p" and formDid "Sub", the
									// file read is "R/p/form/Sub_f.xml".
									String filePath = rootPath + "/" + path+ "/form/" + formDid + "_f.xml";
									File file = new File(filePath);
									in = new FileInputStream(file);
									FormContentHelper helper = new FormContentHelper();
									try {
										// A parse error is printed and subModel stays null, so the
										// IncludeForm is left in place.
										subModel = helper.parseDocument(in, false);
									} catch (Exception e) {
										System.out.println("Error parse document for FormModel ,ftid is:#"+ formTid + ",fdid is:#" + formDid);
										e.printStackTrace();
									}
								}

							} catch (FileNotFoundException e) {
								// A missing file only prints a stack trace; subModel stays null
								// and nothing is merged for this include.
								e.printStackTrace();
							} finally {
								if (in != null) {
									try {
										in.close();
									} catch (Exception e) {
									}
								}
							}
						}else{						
							// A definition id written as "#{...}" is evaluated first. The result
							// is joined with "", so a null value becomes the text "null".
							if (formDid.startsWith("#{") && formDid.endsWith("}")) {
								ExpressionConverter converter = HelperBeansRegistry.getExpressionConverter();
								formDid = converter.getValue(formDid) + "";
							}

							MExternalContext context = MFacesContext
									.getCurrentInstance().getExternalContext();
							String bpmFlag = context
									.getRequestParameterMap().get(
											FormConstants.MATRIX_BPM_FORM);
							// In a process-flow request, the template id is found from the process
							// instance id and the definition id. When none comes back, the latest
							// model for the definition id is used.
							if ("true".equalsIgnoreCase(bpmFlag)) {
								String piid = context
										.getRequestParameterMap()
										.get(FormConstants.MATRIX_BPM_PIID);
								formTid = MFormContext.getExecutionService()
										.getReleFtidByPiidAndFdid(piid, formDid);
								if (formTid != null
										&& formTid.trim().length() > 0) {
									subModel = FormContainer.getInstance()
											.getFormModel(formTid);
								} else {
									subModel = MFormContext
											.getExecutionService()
											.getLatestFormModelByFDID(formDid);
								}
							} else {															
								// A ".rform" suffix is dropped only when it is not at position 0,
								// e.g. "Sub.rform" gives "Sub".
								int index = formDid.indexOf(".rform");								
								String realSubFormDid = formDid;
								if (index > 0) {
									realSubFormDid = formDid.substring(0, index);
								}
								// && binds tighter than ||, so an AppSetCommonPage host always
								// takes this lookup, while FlowFrame and ViewForm hosts take it
								// only for the include with id IncludeForm001. Single quotes in
								// mFlowBizId are doubled before it is put into the SQL text.
								if ("AppSetCommonPage".equalsIgnoreCase(formModel.getId())
										|| ("FlowFrame".equalsIgnoreCase(formModel.getId()) || "ViewForm".equalsIgnoreCase(formModel.getId())) && "IncludeForm001".equals(includeForm.getId())) { // 加载事项表单									
									String mFlowBizId = MFormContext.getParameter("mFlowBizId");
									String safeFlowBizId = mFlowBizId == null ? null : mFlowBizId.replace("'", "''");
									DataService dataService = (DataService) MFormContext.getService("DataService");									
									String subFtid =(String) dataService.querySqlValue(" select m_ftid from mf_tmpl_form where m_uuid= (select c_ftid from mo_flow_biz_info where c_uuid='"+ safeFlowBizId + "') ", null, null);
									if (subFtid != null && subFtid.trim().length() > 0) {
										subModel = FormContainer.getInstance().getFormModel(subFtid);
									}
								}
								
								boolean isMobileForm = false;																
								if (subModel == null) {
									// On mobile, an AppSetCommonPage host first tries the
									// "_mobile" variant, e.g. "Sub" becomes "Sub_mobile", and
									// falls back to "Sub" when that variant is not found.
									boolean b = RenderKitUtils.isMobile();
									if (b && 
											"AppSetCommonPage".equalsIgnoreCase(formModel.getId()) &&
											!realSubFormDid.endsWith("_mobile")) {
										 subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(realSubFormDid+"_mobile");
										 if (subModel == null) {
											 subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(realSubFormDid);
										 } else {
											 isMobileForm = true;
										 }
									} else {
										subModel = MFormContext.getExecutionService().getLatestFormModelByFDID(realSubFormDid);
									}										
								}
								// 特殊处理.新建流程，相关数据-->发起的时候.
								if ("CreateSynProcess".equalsIgnoreCase(formModel.getId()) && "IncludeForm001".equals(includeForm.getId())) {
									// The sub-form's template id is kept as a request attribute
									// for later use in this request.
									if (subModel != null) {
										String subFtid = subModel.getFormTId();
										if (subFtid != null && subFtid.trim().length() > 0) {
											MFormContext.setRequestAttribute("mSubFormFtid", subFtid);
										}
									}
								}
							
								// A model whose id differs from the stripped definition id, such
								// as one found by the database lookup, is replaced with the latest
								// model for that id. A mobile variant chosen above is exempt from
								// this replacement.
								if (subModel != null && !subModel.getId().equals(realSubFormDid)) {
									if (!isMobileForm) {
										subModel = MFormContext.getExecutionService()
												.getLatestFormModelByFDID(realSubFormDid);
									}																
								}
							}
						}
					}

					if (subModel != null) {
						FormContentHelper helper = new FormContentHelper();
						// All the steps below work on the clone. Later steps detach its view
						// children and clear its hidden items.
						subModel = helper.cloneFormModel(subModel);

						// 处理label的显示效果.相同.
						String formLabelPosition = formModel.getViewRoot()
								.getForm().getLablePosition();
						String subLabelPosition = subModel.getViewRoot()
								.getForm().getLablePosition();
						// The host keeps its own label position and takes the sub-form's only when
						// it has none.
						if (formLabelPosition == null && subLabelPosition != null) {
							formModel.getViewRoot().getForm()
									.setLablePosition(subLabelPosition);
						}

						// 处理给入的表单的js,css等信息 (a form with none has null, which adds nothing)
						formModel.setCssSrc(StringUtils.defaultString(subModel.getCssSrc())
								+ StringUtils.defaultString(formModel.getCssSrc()));
						// Sub-form resources come first and the two strings are joined with no
						// separator, e.g. sub "a.js" and host "b.js" give "a.jsb.js".
						formModel.setJsSrc(StringUtils.defaultString(subModel.getJsSrc())
								+ StringUtils.defaultString(formModel.getJsSrc()));
						formModel.setRefResources(StringUtils.defaultString(subModel.getRefResources())
								+ StringUtils.defaultString(formModel.getRefResources()));
						if (subModel.getValidations().size() > 0) {
							formModel.getValidations().addAll(
									subModel.getValidations());
						}

						// The validation alert and the union key are copied only into blank host
						// values, so a non-blank host value always wins.
						if (formModel.getValidAlert() == null
								|| formModel.getValidAlert().trim().length() == 0) {
							formModel.setValidAlert(subModel.getValidAlert());
						}
						if (formModel.getUnionPK() == null
								|| formModel.getUnionPK().trim().length() == 0) {
							formModel.setUnionPK(subModel.getUnionPK());
						}

						// 添加加载事件onLoad
						if (!CommonUtil.isNullOrEmpty(subModel.getOnLoad())) {
							// The two onLoad handlers are joined with ";", sub-form first, e.g.
							// "subInit()" and "hostInit()" give "subInit();hostInit()".
							if (!CommonUtil.isNullOrEmpty(formModel.getOnLoad())) {
								formModel.setOnLoad(subModel.getOnLoad() + ";"+ formModel.getOnLoad());
							} else {
								formModel.setOnLoad(subModel.getOnLoad());
							}
						}
						// The multi flag can only be turned on here, never off.
						if (subModel.getIsMulti()) {
							formModel.setIsMulti(true);
						}

						// Sub-form variables come first. A host variable is added only when its id
						// is not used by any sub-form variable, so when ids clash the sub-form's
						// variable wins.
						if (subModel.getFormVariables().size() > 0) {
							List totalVariables = new ArrayList();
							totalVariables.addAll(subModel.getFormVariables());
							Set ids = new HashSet();
							for (Iterator iter2 = subModel.getFormVariables()
									.iterator(); iter2.hasNext();) {
								FormVariable formVariable = (FormVariable) iter2
										.next();
								ids.add(formVariable.getId());
							}
							for (Iterator iter2 = formModel
									.getFormVariables().iterator(); iter2
									.hasNext();) {
								FormVariable formVariable = (FormVariable) iter2
										.next();
								if (!ids.contains(formVariable.getId())) {
									totalVariables.add(formVariable);
								}
							}
							formModel.setFormVariables(totalVariables);
						}

						// Unlike the other merges, init operations keep the host's first and add
						// the sub-form's after them. The list is cleared and refilled in place, so
						// the FormEvent the host holds stays the same object.
						if (subModel.getInitEvent() != null
								&& subModel.getInitEvent().getOperations()
										.size() > 0) {
							FormEvent formEvent = formModel.getInitEvent();
							if (formEvent == null) {
								formEvent = new FormEvent();
								formModel.setInitEvent(formEvent);
							}
							if (subModel.getInitEvent() != null) {
								List totalOps = new ArrayList();
								totalOps.addAll(formEvent.getOperations());
								totalOps.addAll(subModel.getInitEvent()
										.getOperations());
								formEvent.getOperations().clear();
								formEvent.getOperations().addAll(totalOps);
							}
						}

						// Submit-init operations are merged the same way: host operations first,
						// then the sub-form's.
						if (subModel.getSubmitInitEvent() != null
								&& subModel.getSubmitInitEvent()
										.getOperations().size() > 0) {
							FormEvent formEvent = formModel
									.getSubmitInitEvent();
							if (formEvent == null) {
								formEvent = new FormEvent();
								formModel.setSubmitInitEvent(formEvent);
							}
							if (subModel.getSubmitInitEvent() != null) {
								List totalOps = new ArrayList();
								totalOps.addAll(formEvent.getOperations());
								totalOps.addAll(subModel.getSubmitInitEvent()
										.getOperations());
								formEvent.getOperations().clear();
								formEvent.getOperations().addAll(totalOps);
							}
						}
						// Sub-form actions are placed ahead of the host's. A null host list adds
						// nothing.
						if (subModel.getActions() != null
								&& subModel.getActions().size() > 0) {
							List allActions = new ArrayList();
							allActions.addAll(subModel.getActions());
							List actions = formModel.getActions();
							if (actions != null) {
								allActions.addAll(actions);
							}
							formModel.setActions(allActions);
						}
						mergeHiddenItems(formModel, subModel);

					
						HttpServletRequest request = (HttpServletRequest) MFacesContext
								.getCurrentInstance().getExternalContext()
								.getRequest();
						// Authorization items already stored in the request take priority over the
						// host model's own list.
						List authItems = (List) request
								.getAttribute(FormConstants.MATRIX_FORM_AUTH_ITEMS);
						if (authItems == null) {
							authItems = formModel.getAuthorizationItems();
						}
						// 流程单,公共页面,流程发起 流程同步发起.--> 全控件放出来..
						if ("FlowFrame".equals(formModel.getId())
								|| "AppSetCommonPage".equals(formModel.getId())
								|| "CreateProcess".equals(formModel.getId())
								|| "CreateSynProcess".equals(formModel.getId())) {
							// For these four host ids the host's items are replaced by an empty
							// list, so only the sub-form's items remain. The label position is
							// also forced to the sub-form's.
							authItems = new ArrayList();
							formModel.setAuthorizationItems(authItems);
							formModel.getViewRoot()
									.getForm()
									.setLablePosition(
											subModel.getViewRoot().getForm().getLablePosition());
						}

						// When the sub-form has no items, the host's list and the request's
						// auth-key set are left unchanged. Otherwise the combined list puts the
						// sub-form's items first, and a set of all their ids is stored in the
						// request.
						List subAuthItems = subModel.getAuthorizationItems();
						if (subAuthItems != null && subAuthItems.size() > 0) {
							List allItems = new ArrayList();
							allItems.addAll(subAuthItems);
							allItems.addAll(authItems);
							formModel.setAuthorizationItems(allItems);
							HashSet authItemKeys = new HashSet();
							if (allItems != null && allItems.size() > 0) {
								for (Iterator iter2 = allItems.iterator(); iter2
										.hasNext();) {
									AuthorizationItem item = (AuthorizationItem) iter2
											.next();
									authItemKeys.add(item.getId());
								}
							}
							request.setAttribute(
									FormConstants.MATRIX_FORM_AUTH_KEYS,
									authItemKeys);
						}

						// Security info is merged only when both models have a template id.
						if (!CommonUtil.isNullOrEmpty(subModel.getFtid())
								&& !CommonUtil.isNullOrEmpty(formModel.getFtid())) {
							FormSecurityInfo secus = (FormSecurityInfo) request
									.getAttribute(FormConstants.MATRIX_FORM_SEC_INFOS);
							// For other hosts, the security info already in the request is reused.
							// Failing that, a new object is filled from the cached info for the
							// host's template id, and it stays null when there is no cached info.
							if (!"FlowFrame".equals(formModel.getId())
									&& !"CreateProcess".equals(formModel.getId())
									&& !"CreateSynProcess".equals(formModel.getId())
									&& !"AppSetCommonPage".equals(formModel.getId())) {

								if (secus == null) {
									FormSecurityInfo cachedSecus = FormContainer
											.getInstance().getFormSecurityInfo(
													formModel.getFtid());
									if (cachedSecus != null) {
										secus = new FormSecurityInfo(
												cachedSecus.getFormTid());
										secus.setAuthorizationInfos(cachedSecus
												.getAuthorizationInfos());
										secus.setScopes(cachedSecus.getScopes());
									}
								}
							} else {
								// The four special host ids always start from fresh security info
								// for the host's template id.
								secus = new FormSecurityInfo(
										formModel.getFormTId());
							}

							FormSecurityInfo subSecus = FormContainer
									.getInstance().getFormSecurityInfo(
											subModel.getFtid());
							// On a cache miss, the sub-form's scopes and authorization infos are
							// loaded from the form store and cached, so later requests find them
							// in FormContainer.
							if (subSecus == null) { // 查询.加载权限等信息
								FormStore formStore = (FormStore) SpringAdapter
										.getBean("matrixFormStore");
								FormSecurityInfo secInfo = new FormSecurityInfo(
										subModel.getFtid());
								Map scopes = formStore
										.getFormSecScopeByFTID(subModel
												.getFtid());
								Map infos = formStore
										.getFormAuthorizationInfosByFTID(subModel
												.getFtid());
								secInfo.setScopes((HashMap) scopes);
								secInfo.setAuthorizationInfos((HashMap) infos);
								FormContainer.getInstance()
										.setFormSecurityInfo(secInfo);
								subSecus = secInfo;
							}

							// The sub-form's scopes and authorization infos are added into the
							// host's; on duplicate keys the sub-form's values overwrite. When
							// secus is still null, no merge happens and null is stored in the
							// request.
							if (subSecus != null && secus != null) {
								if (secus.getScopes() != null
										&& subSecus.getScopes() != null) {
									secus.getScopes()
											.putAll(subSecus.getScopes());
								}

								secus.getAuthorizationInfos().putAll(
										subSecus.getAuthorizationInfos());
							}
							request.setAttribute(
									FormConstants.MATRIX_FORM_SEC_INFOS, secus);
						}

						// The include is replaced at the same index by a ContainerPanel with the
						// include's style, so sibling order is kept.
						MUIComponent parent = includeForm.getParent();
						int index = parent.getChildren().indexOf(includeForm);
						ContainerPanel containerPanel = new ContainerPanel();
						containerPanel.setStyle(includeForm.getStyle());
						containerPanel.setOutDiv(false);
						parent.getChildren().remove(index);
						parent.getChildren().add(index, containerPanel);

						MUIViewRoot subViewRoot = subModel.getViewRoot();
						Boolean hasForm = includeForm.getRenderFormTag();
						// When renderFormTag is false, the children of each Form under the sub
						// view root are lifted out without the Form wrapper. Otherwise the view
						// root's direct children are moved. In both cases HiddenItems are skipped,
						// since mergeHiddenItems has already taken their contents.
						if (hasForm != null && hasForm == false) {
							List subs = subViewRoot.getChildren();
							for (Iterator iter2 = subs.iterator(); iter2
									.hasNext();) {
								Object obj2 = iter2.next();
								if (obj2 instanceof Form) {
									List subs2 = ((Form) obj2).getChildren();
									for (Iterator iter3 = subs2.iterator(); iter3
											.hasNext();) {
										MUIComponent sub3 = (MUIComponent) iter3
												.next();
										if (sub3 instanceof HiddenItems) {
											continue;
										}
										sub3.setParent(null);
										containerPanel.getChildren()
												.add(sub3);
									}
								}
							}
						} else {
							List subs = subViewRoot.getChildren();
							for (Iterator iter2 = subs.iterator(); iter2
									.hasNext();) {
								MUIComponent obj2 = (MUIComponent) iter2
										.next();
								if (obj2 instanceof HiddenItems) {
									continue;
								}
								obj2.setParent(null);
								containerPanel.getChildren().add(obj2);
							}
						}
						// Recursing into the new panel expands includes that the sub-form itself
						// contains, and merges them into the same host model.
						loadSubFormModels(formModel, containerPanel);
					}

				} catch (MFormException e) {
				}

			} else if (obj instanceof MUIComponent) {
				// Any other component is searched for nested includes.
				MUIComponent subcom = (MUIComponent) obj;
				loadSubFormModels(formModel, subcom);
			}

		}

	}

	/**
	 * Checks a component's direct children before going deeper, then searches each child
	 * depth-first. A HiddenItems close to the top therefore wins over a deeper one, and null means
	 * none exists anywhere below.
	 */
	private static HiddenItems getHiddenItemsOfModel(MUIComponent component) {
		List list = component.getChildren();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof HiddenItems) {
				return (HiddenItems) obj;
			}
		}
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (obj instanceof MUIComponent) {
				HiddenItems hItems = getHiddenItemsOfModel((MUIComponent) obj);
				if (hItems != null) {
					return hItems;
				}
			}
		}
		return null;
	}

	/**
	 * Makes sure the host has a HiddenItems, adding one to the view root when none exists. The
	 * sub-form's hidden inputs, dialogs and data sources are then placed ahead of the host's in
	 * each group, and groups where the sub-form has nothing are skipped.
	 */
	private static void mergeHiddenItems(FormModel formModel, FormModel subModel) {
		HiddenItems mainHIs = getHiddenItemsOfModel(formModel.getViewRoot());
		if (mainHIs == null) {
			mainHIs = new HiddenItems();
			formModel.getViewRoot().getChildren().add(mainHIs);
		}

		HiddenItems subHIs = getHiddenItemsOfModel(subModel.getViewRoot());

		if (subHIs != null) {
			if (subHIs.getInputHiddens().getChildCount() > 0) {
				List inputHiddens = new ArrayList();
				inputHiddens.addAll(subHIs.getInputHiddens().getChildren());
				inputHiddens.addAll(mainHIs.getInputHiddens().getChildren());
				mainHIs.getInputHiddens().getChildren().clear();
				mainHIs.getInputHiddens().getChildren().addAll(inputHiddens);
			}
			if (subHIs.getDialogs().getChildCount() > 0) {
				List dialogs = new ArrayList();
				dialogs.addAll(subHIs.getDialogs().getChildren());
				dialogs.addAll(mainHIs.getDialogs().getChildren());
				mainHIs.getDialogs().getChildren().clear();
				mainHIs.getDialogs().getChildren().addAll(dialogs);
			}
			if (subHIs.getDataSources().getChildCount() > 0) {
				List dataSources = new ArrayList();
				dataSources.addAll(subHIs.getDataSources().getChildren());
				dataSources.addAll(mainHIs.getDataSources().getChildren());
				mainHIs.getDataSources().getChildren().clear();
				mainHIs.getDataSources().getChildren().addAll(dataSources);
			}
			// The sub-form's HiddenItems is emptied once its entries have been moved into the
			// host's lists.
			subHIs.getChildren().clear();
		}
	}

	/**
	 * Prefers the form model stored in the request map, falls back to the container lookup by
	 * template id, and returns null when neither has one. The command is then looked up by its
	 * request-parameter id inside that model's view root.
	 */
	public static MUICommand getCurCommand() {
		MExternalContext context = MFacesContext.getCurrentInstance()
				.getExternalContext();
		String commandId = context.getRequestParameterMap().get(
				FormConstants.MATRIX_COMMAND_ID);
		String formId = context.getRequestParameterMap().get(
				FormConstants.MATRIX_FORM_TID);
		FormModel model = (FormModel) context.getRequestMap().get(
				ActionConstants.FORM_MODEL);
		if (model == null) {
			model = FormContainer.getInstance().getFormModel(formId);
			if (model == null) {
				return null;
			}
		}
		MUIViewRoot viewRoot = model.getViewRoot();
		MUICommand command = (MUICommand) FacesUtils.findComponentById(
				viewRoot, commandId);
		return command;
	}
}
