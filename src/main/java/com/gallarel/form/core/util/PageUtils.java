/*
 * Page helpers. They convert between button method names and action source names, work out a view
 * id from the current faces view, and report whether the configured mode is development.
 */
package com.gallarel.form.core.util;

import com.gallarel.web.engine.foundation.config.model.AppProperty;
import com.gallarel.web.engine.foundation.config.model.BasicProperty;

import javax.matrix.faces.context.MFacesContext;

/**
 * 页面管理 提供页面相关的信息
 * 
 * 
 */

public class PageUtils {
    /**
     * 后缀.
     */
    private static final String METHOD_SUFFIX = "Click";

    private static boolean isCorrectMethodName(String methodName) {
        // This is true only for names that end with "Click".
        if (methodName.endsWith(METHOD_SUFFIX)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将实体bean中的actionSource名转换成对应的按钮事件的方法名,
     * 目前直接返回原名称.
     * 
     * @param actionSourceName
     *            按钮名
     * @return 方法名
     */
    public static String covertActionSourceNameToMethodName(
            String actionSourceName) {
        return actionSourceName;
    }

    /**
     * 将按钮事件的方法名转换成actionSource名,其规则为:
     * <p>
     * insertButtonClick : insertButton,
     * <p>
     * updateButtonClick : updateButton,
     * 
     * @param methodName
     *            方法名
     * @return 按钮名
     */
    public static String covertMethodNameToActionSourceName(String methodName) {
        String result = null;
        // lastIndexOf is used instead of an end test. "insertButtonClick" gives "insertButton", a
        // name without "Click" gives null, and a null name throws NullPointerException.
        int position = methodName.lastIndexOf(METHOD_SUFFIX);
        if (position > -1) {
            result = methodName.substring(0, position);
        }
        return result;
    }

    /**
     * 获取当前页面的viewId
     * 
     * @return viewId
     */
    public static String getCurrentPageViewId() {
        // For example, "/test/order/edit.jsp?id=1" loses its query, its ".jsp" and its leading
        // "/", which leaves "test/order/edit". Removing the root then gives "order/edit".
        String jspRoot = "test";
        String vid = MFacesContext.getCurrentInstance().getViewRoot()
                .getViewId();// page.jsp
        if (vid.indexOf("?") > 0) {
            vid = org.apache.commons.lang.StringUtils.substringBefore(vid, "?");
        }
        if (vid.endsWith(".jsp")) {
            vid = vid.substring(0, vid.length() - 4);
        }
        if (vid.startsWith("/")) {
            vid = vid.substring(1);
        }
        // Only a whole leading folder named jspRoot is removed, so "testing/p" is kept as is.
        if (jspRoot != null && (vid.equals(jspRoot) || vid.startsWith(jspRoot + "/"))) {
            vid = vid.substring(jspRoot.length());
            if (vid.startsWith("/")) {
                // 截取jsproot后第一个"/"之后的字符串
                vid = vid.substring(1);
            }
        }
        return vid;
    }

    /**
     * 当前环境是否为开发环境.
     * 
     * @return true:开发；false:部署
     */
    public static boolean isDev() {
        boolean result = false;
        try {
            AppProperty.getInstance().getBasicProperty();
            // This is true only when the develop mode equals BasicProperty.MODE[1]. Any exception
            // while reading the configuration gives false.
            result = BasicProperty.MODE[1].equals(AppProperty.getInstance()
                    .getBasicProperty().getDevelopMode());
        } catch (Exception e) {
            // do nothing.
        }
        return result;
    }
}
