/*
 * Page-flow definition holding every node in the order the node constructors registered them.
 * Lookups walk that list linearly and return the first match, or null when nothing matches. Page
 * nodes can be found by the bean they show or by their own id. The error page and path settings
 * are stored here without further processing.
 */
package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面流程的实体
 */
public class PageFlow extends BaseModel {

    /**
     * Filled by the BaseNode constructor; incoming-transition scans on nodes read this same list.
     */
    private List<BaseNode> nodes = new ArrayList<BaseNode>();

    /** 绝对路径 */
    private String abstractPath;
    
    private String errorPage;
    /**
     * 取得初始StartNode.
     * 
     * @return com.gallarel.form.core.pageflow.model.StartNode
     */
    public StartNode getStartNode() {

        StartNode startNode = null;

        // Only the first StartNode in registration order is returned; later ones are never
        // reached.
        for (BaseNode bn : this.nodes) {

            if (bn instanceof StartNode) {

                startNode = (StartNode) bn;
                break;
            }

        }

        return startNode;
    }

    /**
     * 通过节点id获得节点
     * 
     * @param id node id
     * @return com.gallarel.form.core.pageflow.model.BaseNode
     */
    public BaseNode getNodeById(String id) {

        BaseNode node = null;

        for (BaseNode n : this.nodes) {

            // id must be non-null; nodes whose id is null never match.
            if (id.equals(n.getId())) {

                node = n;
                break;
            }
        }

        return node;
    }

    /**
     * 取得节点
     * 
     * @return java.util.List<com.gallarel.form.core.pageflow.model.BaseNode>
     */
    public List<BaseNode> getNodes() {
        return nodes;
    }

    /**
     * 打印
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Formats the inherited id, display name and description.
        return String.format("PageFlow[id:%s;displayName:%s;desc:%s]", this.id, this.displayName,
                this.desc);
    }

    /**
     * 通过PageNodeId获得对应的PageNode
     * 
     * @param pageId
     * @return com.gallarel.form.core.pageflow.model.PageNode
     */
    public PageNode getPageNodeByPageId(String pageId) {

        PageNode result = null;
        // Strips one leading slash so "/orders/edit" matches a PageNode bean of "orders/edit";
        // pageId must be non-null.
        if(pageId.startsWith("/")) {
            pageId = pageId.substring(1);
        }


        for (BaseNode n : this.nodes) {

            if (n instanceof PageNode) {

                if (pageId.equals(((PageNode) n).getBean())) {

                    result = (PageNode) n;
                    break;
                }
            }

        }

        return result;
    }
    
    public PageNode getPageNodeByPageDefId(String pageDefId){
        PageNode result = null;
        
        for(BaseNode n : this.nodes){
            if(n instanceof PageNode){
                // Matches on the node's own id rather than its bean, and pageDefId must be
                // non-null.
                if(pageDefId.equals(((PageNode)n).getId())){
                    result = (PageNode)n;
                    break;
                }
            }
        }
        
        return result;
    }


	public String getAbstractPath() {
		return abstractPath;
	}


	public void setAbstractPath(String abstractPath) {
		this.abstractPath = abstractPath;
	}


	public String getErrorPage()
	{
		return errorPage;
	}


	
	public void setErrorPage(String errorPage)
	{
		this.errorPage = errorPage;
	}


}
