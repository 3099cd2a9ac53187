/*
 * Serves scene administration requests: each public String method reads the bound sceneId and
 * parentId fields, calls SceneService or CatalogService, puts the results on the inherited request
 * or the session, and returns a result name. The prototype scope gives every lookup its own
 * instance, so these fields are not shared. tenantId is fixed from CommonUtil when the instance is
 * built and feeds the catalog lookups, while loadSceneAuthorize reads the current tenant again.
 */
package com.gallarel.form.admin.scene.action;

import com.gallarel.api.MFExecutionService;
import com.gallarel.form.admin.catalog.model.CatalogInfo;
import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityInfo;
import com.gallarel.form.admin.scene.service.SceneService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpSession;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class SceneAction extends BaseAction {

	private static final long serialVersionUID = 3043283879314107663L;
	/**
	 * Evaluated once when the instance is created; setTenantId can replace it afterwards.
	 */
	private String tenantId = CommonUtil.getCurTenantId();
	private String sceneId;// 其实有可能是scene的节点id，也可能是scene的form的Id
	private String parentId;
	private String parentNodeId;
	private String soType;

	@Resource
	SceneService sceneService;
	@Resource
	CatalogService catalogService;

	public String publishScene() {
		request.setAttribute("message", "场景导航完成，如需运行，请确保发布表单和流程!");
		return "success";
	}

	@SuppressWarnings("unused")
	public String preLoadSceneBasicMsg() {
		String parentUuid = null;
		// Expects a scene node (type 18) for sceneId in this tenant, since its parent uuid is read
		// directly.
		CatalogInfo catalogInfo = sceneService.getSceneNodeByMid(sceneId,
				tenantId);
		parentUuid = catalogInfo.getParentUuid();
		// A parent uuid of "p1" yields "p1_scene", which is stored in both the field and the
		// request.
		parentNodeId = parentUuid + "_scene";
		request.setAttribute("catalogNode", catalogInfo);
		request.setAttribute("parentNodeId", parentNodeId);
		request.setAttribute("actionType", "update");
		return "preLoadSceneBasicMsg";
	}

	@SuppressWarnings("unused")
	public String preLoadSceneEntity() {
		EntityInfo entityInfo = null;
		String entityId = sceneId;

		// 18 为场景节点类型
		CatalogInfo sceneNode = catalogService.getComponentByDid(sceneId,
				18, tenantId);
		// The entity is looked up by the full path of sceneId under the scene node's parent, so
		// the result depends on where the node sits in the catalog tree.
		String parentUuid = sceneNode.getParentUuid();
		String entityPath = catalogService.getNodeFullPath(parentUuid, sceneId);
		entityInfo = sceneService.getEntityInfoInScene(entityPath);
		request.setAttribute("entityInfo", entityInfo);
		request.setAttribute("sceneId", sceneId);
		return "preLoadSceneEntity";
	}

	@SuppressWarnings("static-access")
	public String loadSceneFormDesigner() {
		FormModel model = null;
		String curFormMid = sceneId;
		HttpSession session = null;
		// On success the model goes into the session under ActionConstants.FORM_MODEL, where later
		// designer requests in the same session can read it. A null model yields the "error"
		// result, with a message under the "exceprion" key.
		model = sceneService.getFormModelInScene(curFormMid, parentId);
		if (model != null) {
			session = request.getSession();
			session.setAttribute(ActionConstants.FORM_MODEL, model);
			request.setAttribute("sceneId", sceneId);
			return "loadSceneFormDesigner";
		} else {
			request.setAttribute("exceprion", "模型获取异常!");
			return "error";
		}
	}

	@SuppressWarnings("static-access")
	public String loadSceneFlow() {
		MFExecutionService service = this.getMFExecutionService();
		String processTid = null;
		try {
			CatalogInfo sceneNode = new CatalogInfo();
			sceneNode.setMid(sceneId);
			sceneNode.setParentUuid(parentId);
			processTid = sceneService.getProcessTmpl(sceneNode, service);
			request.setAttribute("pkgTid", processTid);
		} catch (Exception ee) {
			ee.printStackTrace();
			List errors = new ArrayList();
			errors.add(ee.getMessage());
			request.setAttribute("ActionError", errors);
			if (this.isAjaxRequest()) {
				return null;
			} else {
				return "error";
			}
		}
		// Reached only when the template lookup succeeded.
		request.setAttribute("sceneId", sceneId);
		return "loadSceneFlow";
	}

	public String loadSceneAuthorize() {
		String formNodeId = sceneId;
		// Uses the tenant read at this point rather than the tenantId field, so a value passed
		// through setTenantId does not apply here.
		String formUuid = sceneService.getLastFormVersionUuid(formNodeId, CommonUtil.getCurTenantId());
		request.setAttribute("formUuid", formUuid);
		request.setAttribute("sceneId", sceneId);
		return "loadSceneAuthorize";
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public SceneService getSceneService() {
		return sceneService;
	}

	public void setSceneService(SceneService sceneService) {
		this.sceneService = sceneService;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getParentNodeId() {
		return parentNodeId;
	}

	public void setParentNodeId(String parentNodeId) {
		this.parentNodeId = parentNodeId;
	}

	public String getSoType() {
		return soType;
	}

	public void setSoType(String soType) {
		this.soType = soType;
	}

}
