package com.gallarel.form.core.pageflow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the flow: its type (how it is shown), the page bean (the page id) and its url.
 */
public class PageNode extends BaseNode implements TransitionOwner {
    private String type;
    private String bean;
    private String url;
    private List<Transition> transitions = new ArrayList<Transition>();

    public PageNode(PageFlow pageFlow) {
        super(pageFlow);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Transition> getTransitions() {
        return transitions;
    }

    public String toString() {
        return String.format("PageNode[id:%s;type:%s;bean:%s;url:%s]", this.id, this.type, this.bean, this.url);
    }
}
