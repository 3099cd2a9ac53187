package com.gallarel.form.util;

import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.faces.application.DeepCopy;
import com.gallarel.form.faces.application.FastByteArrayOutputStream;

import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIViewRoot;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p>Title: FormDesignerHelper</p>
 *
 */
public class FormDesignerHelper {
	/**
	 * 
	 * <p>功能描述：复制视图根组件</p>
	 *
	 * @param viewRoot MUIViewRoot 要复制的视图根组件
	 * @return MUIViewRoot 复制得到的视图根组件
	 */
	public static MUIViewRoot cloneViewRoot(MUIViewRoot viewRoot) {
		// Deep copy by serialization, so every object reachable from the root must be Serializable
		// or the copy fails.
		MUIViewRoot clonedRoot = null;
		try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(viewRoot);
			out.flush();
			clonedRoot = (MUIViewRoot) DeepCopy.getFromCopy(fbos);

			Timestamp now = new Timestamp(System.currentTimeMillis());

			// Arguments are (old, new), matching the copyAttributes order, as cloneComponent
			// passes them.
			copyAttributes(viewRoot, clonedRoot);
			return clonedRoot;
		} catch (Exception e) {
			// Any failure, including serialization, is printed and returns null; callers must
			// check for null.
			e.printStackTrace();
			return null;
		}
	}

	public static MUIComponent cloneComponent(MUIComponent component) {
		MUIComponentBase clonedComponent = null;
		try {
			FastByteArrayOutputStream fbos = new FastByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(fbos);
			out.writeObject(component);
			out.flush();
			clonedComponent = (MUIComponentBase) DeepCopy.getFromCopy(fbos);

			Timestamp now = new Timestamp(System.currentTimeMillis());

			// Attribute values are copied onto the clone again after the copy, one by one through
			// the tree.
			copyAttributes((MUIComponentBase)component, clonedComponent);

			return clonedComponent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * <p>功能描述：复制Attribute属性</p>
	 *
	 * @param oldOne MUIComponentBase 要复制的属性的组件
	 * @param newOne MUIComponentBase 本次新的组件
	 */
	public static void copyAttributes(MUIComponentBase oldOne,
			MUIComponentBase newOne) {
		if (newOne == null || oldOne == null)
			return;
		newOne.setAttributesValue(oldOne.getAttributesValue());
		
		// The child lists are passed as (old, new) to copyChildAttributes, matching its
		// parameters (olds, news).
		if (newOne.getChildCount() > 0)
			copyChildAttributes(oldOne.getChildren(), newOne.getChildren());

	}

	public static void copyChildAttributes(List<MUIComponent> olds,
			List<MUIComponent> news) {
		// Indexes both lists in step, so the two trees must have the same shape; a shorter news
		// list throws IndexOutOfBoundsException.
		for (int i = 0; i < olds.size(); i++) {
			MUIComponent oldCmp = olds.get(i);
			MUIComponent newCmp = news.get(i);
			((MUIComponentBase) newCmp).setAttributesValue(((MUIComponentBase)oldCmp).getAttributesValue());
			if (newCmp.getChildCount() > 0)
				copyChildAttributes(oldCmp.getChildren(), newCmp.getChildren());
		}
	}

	public static void clearComponentFromSession(HttpServletRequest request) {
		// getSession() creates a session when none exists before removing the pasted components.
		HttpSession session = request.getSession();
		session.removeAttribute(ActionConstants.PASTE_COMPONENTS);
	}
	
	/**
	 * 返回表单布局类型
	 * @return 表单布局类型
	 */
	public static String getFormLayoutType(){
		return "relative";
	}
}
