/*
 * Turns edits made to a section stack in the form designer into a client-side script string.
 * update() compares the stored stack with the edited temporary copy. It sets the stack's
 * properties and removes sections whose client id no longer appears as any new section's oldId. It
 * then adds sections without an oldId, updates kept ones (rebuilding their content when the
 * URL-panel flag changed), and moves every section to its new index. Finally it puts the edited
 * copy in the stored stack's place within its parent, while initComponent supplies the default
 * layout of a new stack.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.layout.HeaderControl;
import com.gallarel.form.model.component.layout.Section;
import com.gallarel.form.model.component.layout.SectionContent;
import com.gallarel.form.model.component.layout.SectionStack;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class SectionStackAction extends AbstractComponentAction{

	@Override
	protected void initComponent(MUIComponent obj) {
		SectionStack sectionStack=(SectionStack)obj;
		sectionStack.setStyle("width:600;height:400");
		Section section=(Section)UIComponentFactory.getComponentByName("Section");
		section.setTitle("抽屉0");
		section.setExpanded(true);
		initBasicInfo(section);
		SectionContent content=(SectionContent)UIComponentFactory.getComponentByName("SectionContent");
		initBasicInfo(content);
		section.getChildren().add(content);
		HeaderControl control=(HeaderControl)UIComponentFactory.getComponentByName("HeaderControl");
		section.getChildren().add(control);
		initBasicInfo(control);
		sectionStack.getChildren().add(section);
	}

	/**
	 * Produces an edited copy in the shape update() expects: the stored stack is cloned and each
	 * Section's oldId is stamped with its current client id, then the change named by the request
	 * parameter control is applied. With two children, add appends a Section with id section_2
	 * titled 抽屉2; delete drops the last child; reorder swaps children 1 and 2, so it needs at
	 * least three.
	 */
	private SectionStack getTestComponent(){
		SectionStack component=(SectionStack)getComponentById(getComponentId());
		SectionStack sectionStack=(SectionStack)FormDesignerHelper.cloneComponent(component);
		sectionStack.setOldId(sectionStack.getClientId(getContext()));
		String control=getRequest().getParameter("control");
		for (Iterator it = sectionStack.getChildren().iterator(); it.hasNext();) {
			Object obj = it.next();
			if(obj instanceof Section){
				Section section=(Section)obj;
				section.setOldId(section.getClientId(getContext()));
			}			
		}
		if("add".equals(control)){
			int size=sectionStack.getChildCount();
			Section panel=(Section)UIComponentFactory.getComponentByName("Section");
			panel.setId("section_"+size);
			panel.setTitle("抽屉"+size);
			sectionStack.getChildren().add(panel);
		}else if("delete".equals(control)){
			sectionStack.getChildren().remove(sectionStack.getChildCount()-1);
		}else if("reorder".equals(control)){
			MUIComponent c1=sectionStack.getChildren().get(1);
			MUIComponent c2=sectionStack.getChildren().get(2);
			sectionStack.getChildren().set(1,c2);
			sectionStack.getChildren().set(2,c1);
		}else if("update".equals(control)){
			Section s1=(Section)sectionStack.getChildren().get(0);
			s1.setTitle("new Title");
			Section s2=(Section)sectionStack.getChildren().get(1);
			s2.setId("new_id_2");
		}else if("changePane".equals(control)){
			Section s=(Section)sectionStack.getChildren().get(1);
			s.setViewURL("/test/test.html");
		}
		return sectionStack;
	}

	@Override
	public void update() throws FormDesignerException {
		if (getComponentId() == null || getComponentId().trim().length() == 0) {
			throw new FormDesignerException("invalid component id");
		}
		SectionStack component = (SectionStack) getComponentById(getComponentId());
		SectionStack tempCom = (SectionStack) getTempComponent();
		if (component == null || tempCom == null) {
			throw new FormDesignerException("invalid component");
		}
		MFacesContext context = getContext();
		SectionStack sectionStack = (SectionStack) FormDesignerHelper.cloneComponent(component);

		// Section calls go through the script name derived from the edited copy's client id,
		// whereas the stack's own properties are addressed through its oldId in
		// updateSectionStackAttribute.
		String containerId = tempCom.getClientId(context);
		String containerID = RenderKitUtils.getMatrixComponentID(containerId);
		List oldSections = sectionStack.getChildren();
		List newSections = tempCom.getChildren();
		if (oldSections == null) {
			oldSections = new ArrayList();
		}
		if (newSections == null) {
			newSections = new ArrayList();
		}
		List oldSections2 = new ArrayList();// 删除被新组件没有的节点，生成客户端脚本，并把节点从该列表中删除，此列表用于判断重命名的节点的原组件
		oldSections2.addAll(oldSections);

		StringBuffer resultSB = new StringBuffer();

		resultSB.append(this.updateSectionStackAttribute(tempCom));

		// Because && binds tighter than ||, this holds when either list is non-empty and starts
		// with a DataList; then the script carries only the stack properties call before the swap
		// below.
		if (oldSections.size() > 0 && oldSections.get(0) instanceof DataList || newSections.size() > 0
				&& newSections.get(0) instanceof DataList) {
			// 节点为数据列表时，不做删除、更新、排序等操作
		} else {
			// 删除被新组件没有的节点(id)，删除后，大小相应变小， 生成客户端脚本，删除相应节点
			for (Iterator oit = oldSections.iterator(); oit.hasNext();) {
				Object obj = oit.next();
				if (!(obj instanceof Section)) {
					continue;
				}
				Section oldSection = (Section) obj;
				String oldClientId = oldSection.getClientId(context);
				// An old section survives only if some new Section carries its client id as oldId;
				// otherwise removeSection is emitted and it leaves oldSections2, so the lookup
				// further down can match only survivors.
				boolean isDeleted = true;
				for (Iterator nit = newSections.iterator(); nit.hasNext();) {
					MUIComponent newSection = (MUIComponent) nit.next();
					if (newSection instanceof Section && oldClientId.equals(((Section) newSection).getOldId())) {
						isDeleted = false;
						break;
					}
				}
				if (isDeleted) {
					resultSB.append(containerID + ".removeSection('" + oldClientId + "');");
					oldSections2.remove(oldSection);
				}
			}
			for (int i = 0; i < newSections.size(); i++) {// 通过oldId找原节点，更新属性；没有oldId的为新节点
				Object obj = newSections.get(i);
				if (!(obj instanceof Section)) {
					continue;
				}
				Section newSection = (Section) newSections.get(i);
				String oldId = newSection.getOldId();
				// A missing or blank oldId marks a section added in the editor, which is sent
				// whole through addSection instead of being updated.
				if (oldId == null || oldId.trim().length() == 0) {
					resultSB.append(this.createNewSection(newSection, containerID));
					continue;
				}
				// 找到此节点之前的oldSectionName,没有会出错
				Section oldPanel = null;
				// A match is required here, since the old section's URL-panel flag is read right
				// after.
				for (Iterator it = oldSections2.iterator(); it.hasNext();) {
					MUIComponent tempSection = (MUIComponent) it.next();
					if (tempSection instanceof Section && oldId.equals(tempSection.getClientId(context))) {
						oldPanel = (Section) tempSection;
						break;
					}
				}
				resultSB.append(this.updateSectionAttribute(newSection, containerID));
				// The flags are compared by their string forms; a changed setting, such as true
				// before and false now, emits the content rebuild on top of the attribute update.
				if (!(newSection.getIsURLPanel() + "").equals(oldPanel.getIsURLPanel() + "")) {// 控件所包内容不同时的处理
					resultSB.append(this.createNewSectionContent(newSection, containerID));
				}
			}
			// index counts only Section children, so other children take no slot: for [section a,
			// other, section b] the script moves a to 0 and b to 1, after the adds so new sections
			// are placed too.
			int index = 0;
			for (int i = 0; i < newSections.size(); i++) {
				Object obj = newSections.get(i);
				if (!(obj instanceof Section)) {
					continue;
				}
				Section newSection = (Section) newSections.get(i);
				resultSB.append(containerID + ".moveSection('" + newSection.getClientId(context) + "'," + index + ");");
				index++;
			}
		}
		// The edited copy replaces the stored stack at the same position in its parent, which must
		// exist; the script was already built from a clone of the stored stack.
		MUIComponent oldParent = component.getParent();
		int oldIndex = oldParent.getChildren().indexOf(component);
		oldParent.getChildren().set(oldIndex, tempCom);
		this.setResult(resultSB.toString());

	}
	
	/**
	 * Wraps the stack attributes rendered by LayoutRenderHelper in a setProperties({...}) call on
	 * the client object named from the stack's oldId.
	 */
	private String updateSectionStackAttribute(SectionStack sectionStack) {
		StringBuffer attrSB=new StringBuffer();
		String oldClientId = sectionStack.getOldId();
		attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId)+".setProperties(");
		attrSB.append("{");
		attrSB.append(LayoutRenderHelper.renderSectionStackAttributes(getContext(), sectionStack));
		attrSB.append("}");
		attrSB.append(");");
		return attrSB.toString();
	}	

	/**
	 * Updates a kept section addressed by its oldId, and when its SectionContent is a URL panel
	 * also resets that panel's URL through the content's own client object.
	 */
	private String updateSectionAttribute(Section section, String containerID) {
		StringBuffer attrSB=new StringBuffer();
		attrSB.append(containerID+".setSectionProperties(");
		attrSB.append("'"+section.getOldId()+"',");
		attrSB.append("{");
		attrSB.append(LayoutRenderHelper.renderSectionAttributes(getContext(), section));
		attrSB.append("}");
		attrSB.append(");");
		SectionContent sectionContent=LayoutRenderHelper.getContentOfSection(section);
		if(sectionContent.isURLPanel()){
			attrSB.append(RenderKitUtils.getMatrixComponentID(sectionContent.getClientId(getContext()))+".setProperties({"+
					LayoutRenderHelper.getPanelContentURL(sectionContent.getViewURL())+"});");
		}
		return attrSB.toString();
	}

	private String createNewSection(Section section, String containerID) {
		StringBuffer contentSB=new StringBuffer();
		contentSB.append(containerID+".addSection(");
		contentSB.append(LayoutRenderHelper.renderSection(getContext(), section));
		contentSB.append(");");		
		return contentSB.toString();
	}

	/**
	 * Clears the items of the section's client object and adds a freshly rendered panel for its
	 * content at position 0; a section without content yields an empty string.
	 */
	private String createNewSectionContent(Section section, String containerID) {
		StringBuffer contentSB=new StringBuffer();
		SectionContent sectionContent=LayoutRenderHelper.getContentOfSection(section);
		if(sectionContent!=null){			
			String newClientId=section.getClientId(getContext());
			String newID=RenderKitUtils.getMatrixComponentID(newClientId);
			//移除旧控件
			contentSB.append(containerID+".removeItem("+newID+","+newID+".items);");			
			contentSB.append(containerID+".addItem("+newID+",");
			contentSB.append(LayoutRenderHelper.renderPanel(getContext(), sectionContent));
			contentSB.append(",0);");
		}
		return contentSB.toString();
	}
	
}
