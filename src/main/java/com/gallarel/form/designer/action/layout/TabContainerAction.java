/*
 * Turns edits made to a tab container in the form designer into a client-side script string.
 * update() compares the stored container with the edited temporary copy. It sets the container's
 * properties, removes tabs whose client id is no longer any new tab's oldId, and adds tabs without
 * an oldId. Kept tabs whose URL and frame flags are unchanged are updated in place, and others get
 * their pane replaced. Selected tabs are then selected and every tab reordered, after which the
 * edited copy takes the stored container's place in its parent.
 */
package com.gallarel.form.designer.action.layout;

import com.gallarel.form.designer.action.AbstractComponentAction;
import com.gallarel.form.designer.action.FormDesignerException;
import com.gallarel.form.model.component.layout.TabBar;
import com.gallarel.form.model.component.layout.TabContainer;
import com.gallarel.form.model.component.layout.TabPanel;
import com.gallarel.form.model.config.UIComponentFactory;
import com.gallarel.form.render.designtime.layout.LayoutRenderHelper;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.form.util.FormDesignerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.context.MFacesContext;

public class TabContainerAction extends AbstractComponentAction{

	@Override
	protected void initComponent(MUIComponent obj) {
		TabContainer tabContainer=(TabContainer)obj;
		super.initBasicInfo(tabContainer);
		tabContainer.setStyle("width:100%;height:100%;overflow:auto;");
		TabPanel panel=(TabPanel)UIComponentFactory.getComponentByName("TabPanel");
		String numberStr=super.initBasicInfo(panel);
		panel.setTitle("标签"+numberStr);
		tabContainer.getChildren().add(panel);
		TabBar tabBar=(TabBar)UIComponentFactory.getComponentByName("TabBar");
		super.initBasicInfo(tabBar);
		tabContainer.getChildren().add(tabBar);
		
	}	


	/**
	 * Builds a sample edited copy with oldIds stamped from current client ids; delete removes the
	 * child at childCount-2, the last tab while the TabBar is the last child, so [tab0, tab1, bar]
	 * loses tab1.
	 */
	private TabContainer getTestComponent(){
		TabContainer component=(TabContainer)getComponentById(getComponentId());
		TabContainer tabContainer=(TabContainer)FormDesignerHelper.cloneComponent(component);
		String control=getRequest().getParameter("control");
		tabContainer.setOldId(tabContainer.getClientId(getContext()));
		for (Iterator it = tabContainer.getChildren().iterator(); it.hasNext();) {
			Object obj = it.next();
			if(obj instanceof TabPanel){
				TabPanel tab=(TabPanel)obj;
				tab.setOldId(tab.getClientId(getContext()));
			}			
		}
		if("add".equals(control)){
			int size=tabContainer.getChildCount();
			TabPanel panel=(TabPanel)UIComponentFactory.getComponentByName("TabPanel");
			panel.setId("tab_"+size);
			panel.setTitle("标签"+size);
			tabContainer.getChildren().add(panel);
		}else if("delete".equals(control)){
			tabContainer.getChildren().remove(tabContainer.getChildCount()-2);
		}else if("reorder".equals(control)){
			MUIComponent c1=tabContainer.getChildren().get(1);
			MUIComponent c2=tabContainer.getChildren().get(2);
			tabContainer.getChildren().set(1,c2);
			tabContainer.getChildren().set(2,c1);
		}else if("update".equals(control)){
			TabPanel tab=(TabPanel)tabContainer.getChildren().get(1);
			tab.setTitle("new Title");
			TabPanel tab2=(TabPanel)tabContainer.getChildren().get(2);
			tab2.setId("new_id_2");
		}else if("changePane".equals(control)){
			TabPanel tab=(TabPanel)tabContainer.getChildren().get(1);
			tab.setViewURL("/test/test.html");
		}
		return tabContainer;
	}

	@Override
	public void update() throws FormDesignerException {
		if (getComponentId() == null || getComponentId().trim().length() == 0) {
			throw new FormDesignerException("invalid component id");
		}
		TabContainer component = (TabContainer) getComponentById(getComponentId());
		TabContainer tempCom = (TabContainer) getTempComponent();
		if (component == null || tempCom == null) {
			throw new FormDesignerException("invalid component");
		}
		MFacesContext context = getContext();
		TabContainer copyTabContainer = (TabContainer) FormDesignerHelper.cloneComponent(component);

		String tabContainerId = tempCom.getClientId(context);
		String tabContainerID = RenderKitUtils.getMatrixComponentID(tabContainerId);
		List oldTabs = copyTabContainer.getChildren();
		List newTabs = tempCom.getChildren();
		if (oldTabs == null) {
			oldTabs = new ArrayList();
		}
		if (newTabs == null) {
			newTabs = new ArrayList();
		}
		List oldTabs2 = new ArrayList();// 删除被新组件没有的标签，生成客户端脚本，并把标签从该列表中删除，此列表用于判断重命名的标签的原组件
		oldTabs2.addAll(oldTabs);

		StringBuffer resultSB = new StringBuffer();

		resultSB.append(updateTabContainerAttribute(tempCom));


			// 删除被新组件没有的标签(id)，删除后，大小相应变小， 生成客户端脚本，删除相应标签
			for (Iterator oit = oldTabs.iterator(); oit.hasNext();) {
				Object obj = oit.next();
				if (!(obj instanceof TabPanel)) { 
					continue;
				}
				TabPanel oldTab = (TabPanel) obj;
				String oldClientId = oldTab.getClientId(context);
				// A tab counts as deleted unless some new TabPanel carries its client id as oldId;
				// deleted tabs also leave oldTabs2 so renamed tabs are matched only against
				// survivors.
				boolean isDeleted = true;
				for (Iterator nit = newTabs.iterator(); nit.hasNext();) {
					MUIComponent newTab = (MUIComponent) nit.next();
					if (newTab instanceof TabPanel && oldClientId.equals(((TabPanel) newTab).getOldId())) {
						isDeleted = false;
						break;
					}
				}
				if (isDeleted) {
					resultSB.append(tabContainerID + ".removeTab('" + oldClientId + "');");
					oldTabs2.remove(oldTab);
				}
			}
			for (int i = 0; i < newTabs.size(); i++) {// 通过oldId找原标签，更新属性或内容；没有oldId的为新标签
				Object obj = newTabs.get(i);
				if (!(obj instanceof TabPanel)) { 
					continue;
				}
				TabPanel newTab = (TabPanel) newTabs.get(i);
				String oldId = newTab.getOldId();
				// Tabs with no oldId were added in the editor and are sent whole through addTab.
				if (oldId == null || oldId.trim().length() == 0) {
					resultSB.append(createNewTab(newTab, tabContainerID));
				} else {
					 //找到此标签之前的oldTabName,没有会出错
					TabPanel oldTab = null;
					// The old tab must be found here, since its flags are read next.
					for (Iterator it = oldTabs2.iterator(); it.hasNext();) {
						MUIComponent tempTab = (MUIComponent) it.next();
						if (tempTab instanceof TabPanel && oldId.equals(tempTab.getClientId(context))) {
							oldTab = (TabPanel) tempTab;
							break;
						}
					}
					// Attributes are updated in place only when both the URL-panel and frame-panel
					// flags match; any change in what the tab wraps, e.g. a plain tab turned into
					// a URL panel, replaces the pane instead.
					if((newTab.isURLPanel()+"").equals(oldTab.isURLPanel()+"")
							&&(newTab.isFramePanel()+"").equals(oldTab.isFramePanel()+"")){
						//引用类型相同 update		
						resultSB.append(updateTabAttribute(newTab, tabContainerID));
					}else{
						//所包类型不同，替换标签内容
						resultSB.append(createNewPane(newTab, tabContainerID));
					}
				}
				//select		
				if(newTab.isSelected()){
					resultSB.append(tabContainerID+".selectTab('"
							+ newTab.getClientId(context) + "');");
				}
			}
			// Positions count TabPanels only, so the TabBar and other children are skipped: [tab0,
			// bar, tab1] gives tab0 index 0 and tab1 index 1.
			int index = 0;
			for (int i = 0; i < newTabs.size(); i++) {
				Object obj = newTabs.get(i);
				if (!(obj instanceof TabPanel)) { 
					continue;
				}
				TabPanel newTab = (TabPanel) newTabs.get(i);
				resultSB.append(tabContainerID + ".reorderTab('" + newTab.getClientId(context) + "'," + index + ");");
				index++;
			}
		
		// The edited copy replaces the stored container at the same index in its parent; the
		// script was built from a clone before this swap.
		MUIComponent oldParent = component.getParent();
		int oldIndex = oldParent.getChildren().indexOf(component);
		oldParent.getChildren().set(oldIndex, tempCom);
		this.setResult(resultSB.toString());

	}
	
	private String createNewTab(TabPanel tab, String tabContainerID) {
		StringBuffer tabSB=new StringBuffer();
		tabSB.append(tabContainerID+".addTab(");
		tabSB.append(LayoutRenderHelper.renderTabPanel(getContext(), tab));
		tabSB.append(");");
		return tabSB.toString();
	}

	/**
	 * Overwrites the pane of the tab found by its old id with the tab rendered as a panel, for
	 * tabs whose URL or frame type changed.
	 */
	private String createNewPane(TabPanel tab, String tabContainerID) {
		StringBuffer paneSB=new StringBuffer();
		paneSB.append(tabContainerID+".setTabPane('"+tab.getOldId()+"',");
		paneSB.append(LayoutRenderHelper.renderPanel(getContext(), tab));
		paneSB.append(");");//用setTabPane直接覆盖旧pane
		return paneSB.toString();
	}	
	
	/**
	 * Addresses the container through its oldId and wraps the rendered container attributes in
	 * setProperties({...}).
	 */
	private String updateTabContainerAttribute(TabContainer tabContainer) {
		StringBuffer attrSB=new StringBuffer();
		String oldClientId = tabContainer.getOldId();
		attrSB.append(RenderKitUtils.getMatrixComponentID(oldClientId)+".setProperties(");
		attrSB.append("{");
		attrSB.append(LayoutRenderHelper.renderTabContainerAttributes(getContext(), tabContainer));
		attrSB.append("}");
		attrSB.append(");");
		return attrSB.toString();
	}
	
	/**
	 * setTabProperties is addressed by the old id, while the URL reset for URL panels and
	 * setCanCloseTab use the tab's current client id; the close flag is sent on every update.
	 */
	private String updateTabAttribute(TabPanel tab, String tabContainerID) {
		StringBuffer attrsSB=new StringBuffer();
		attrsSB.append(tabContainerID+".setTabProperties(");
		attrsSB.append("'"+tab.getOldId()+"',");
		attrsSB.append("{");
		attrsSB.append(LayoutRenderHelper.renderTabPanelAttributes(getContext(), tab));		
		attrsSB.append("}");
		attrsSB.append(");");
		if(tab.isURLPanel()){
			attrsSB.append(RenderKitUtils.getMatrixComponentID(tab.getClientId(getContext()))+".setProperties({"+
					LayoutRenderHelper.getPanelContentURL(tab.getViewURL())+"});");
		}
		
		attrsSB.append(tabContainerID+".setCanCloseTab('"+tab.getClientId(getContext())+"',"+tab.isCanClose()+");");
		return attrsSB.toString();
	}
	
	
	
	
}
