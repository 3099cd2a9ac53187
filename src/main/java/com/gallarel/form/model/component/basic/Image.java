/*
 * An image component built on a graphic-image base. It adds display attributes: prompt text and
 * its style class, width and height, image type, overflow, source, an extension attribute and a
 * column class. Each string getter first returns the value set locally, then the result of a value
 * expression bound under the same name, and otherwise null. saveState and restoreState pack the
 * base state and these fields into a ten-slot array, so the two methods must keep the same index
 * layout. The renderer type is fixed in the constructor, and the tag name follows a global
 * form-type check.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.util.CommonUtil;

import javax.el.ValueExpression;
import javax.matrix.faces.component.html.MHtmlGraphicImage;
import javax.matrix.faces.context.MFacesContext;

/**
 * define image =>Img
 */
public class Image extends MHtmlGraphicImage {
	
	/**
	 * Class name of server counterpart.
	 */
	public final static String EDITOR_TYPE = "Img";
	
	/** (String)图片url,若值为空,使用图片控件的默认logo **/
	public final static String DEFAULT_SRC = "/resource/images/form/designer/component/cube_blue.png";
	
	/** 图片样式-常规 **/
	public final static String IMAGE_TYPE_NOMAL = "nomal";
	
	/** 图片样式-居中 **/
	public final static String IMAGE_TYPE_CENTER = "center";
	
	/** 图片样式-拉伸 **/
	public final static String IMAGE_TYPE_STRETCH = "stretch";
	
	/** 图片样式-平铺 **/
	public final static String IMAGE_TYPE_TILE = "tile";
	
	/**
	 * A field holds a value only after its setter is called. While it is null, the matching getter
	 * falls through to a value expression bound under the same name.
	 */
	@MatrixUIAttribute
	private String prompt;

	@MatrixUIAttribute(elType = "Value")
	private String imgWidth;

	@MatrixUIAttribute(elType = "Value")
	private String imgHeight;

	@MatrixUIAttribute(elType = "Value")
	private String imageType;
	
	@MatrixUIAttribute
	private String overflow;
	
	@MatrixUIAttribute(elType = "Value")
	private String src;
	
	@MatrixUIAttribute
	private String promptStyleClass;

	@MatrixUIAttribute
	private String extentionAttribute;
	
	@MatrixUIAttribute
	private Integer colClass;

	public Image() {
		// Set in the constructor, so every new instance starts with this renderer type before any
		// attribute is applied.
		this.setRendererType("matrix.faces.Image");
	}

	@Override
	public String getFamily() {
		return "matrix.faces.SmartClientImage";
	}

	@Override
	public String getTagName() {
		// The tag name comes from a global check, not from instance state: it is "image" in matrix
		// form mode and "Image" otherwise.
		if (CommonUtil.isMatrixFormType()) {
			return "image";
		} else {
			return "Image";
		}
	}

	public String getExtentionAttribute() {
		// A locally set value takes priority over a bound expression of the same name; the other
		// getters in this class follow the same order.
		if (extentionAttribute != null) {
			return extentionAttribute;
		}
		ValueExpression valueExpression = getValueExpression("extentionAttribute");
		if (valueExpression != null) {
			// The expression result is cast to String, so an expression that yields another type
			// throws ClassCastException here.
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setExtentionAttribute(String extentionAttribute) {
		this.extentionAttribute = extentionAttribute;
	}

	public String getPrompt() {
		if (prompt != null) {
			return prompt;
		}
		ValueExpression valueExpression = getValueExpression("prompt");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getPromptStyleClass() {
		if (promptStyleClass != null) {
			return promptStyleClass;
		}
		ValueExpression valueExpression = getValueExpression("promptStyleClass");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setPromptStyleClass(String promptStyleClass) {
		this.promptStyleClass = promptStyleClass;
	}

	/**
	 * Width and height are kept as strings and passed through as given, with no parsing or unit
	 * check in this class.
	 */
	public String getImgWidth() {
		if (imgWidth != null) {
			return imgWidth;
		}
		ValueExpression valueExpression = getValueExpression("imgWidth");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setImgWidth(String imgWidth) {
		this.imgWidth = imgWidth;
	}

	public String getImgHeight() {
		if (imgHeight != null) {
			return imgHeight;
		}
		ValueExpression valueExpression = getValueExpression("imgHeight");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setImgHeight(String imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getImageType() {
		if (imageType != null) {
			return imageType;
		}
		ValueExpression valueExpression = getValueExpression("imageType");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getOverflow() {
		if (overflow != null) {
			return overflow;
		}
		ValueExpression valueExpression = getValueExpression("overflow");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setOverflow(String overflow) {
		this.overflow = overflow;
	}

	public String getSrc() {
		if (src != null) {
			return src;
		}
		ValueExpression valueExpression = getValueExpression("src");
		if (valueExpression != null) {
			return (String) valueExpression.getValue(getFacesContext().getELContext());
		} else {
			return null;
		}
	}

	public void setSrc(String src) {
		this.src = src;
	}

	/**
	 * Made anew by each save, so a second saveState leaves the array that the earlier call
	 * returned as it was.
	 */
	private Object[] values;

	@Override
	public Object saveState(MFacesContext context) {
		values = new Object[10];
		// Slot 0 carries the superclass state so that restoreState can hand it back to super
		// first. The order of the slots after it must match the casts in restoreState.
		values[0] = super.saveState(context);
		values[1] = prompt;
		values[2] = imgWidth;
		values[3] = imgHeight;
		values[4] = imageType;
		values[5] = overflow;
		values[6] = src;
		values[7] = promptStyleClass;
		values[8] = extentionAttribute;
		// The raw field is saved, not getColClass(), so an unset column class stays null across a
		// save and restore and still reads as 12.
		values[9] = colClass;
		return values;
	}

	@Override
	public void restoreState(MFacesContext context, Object state) {
		// Expects the ten-element array made by saveState; a shorter array fails on indexing.
		values = (Object[]) state;
		// The base state is restored before the local fields, taking slot 0 as saveState wrote it.
		super.restoreState(context, values[0]);
		prompt = (String) values[1];
		imgWidth = (String) values[2];
		imgHeight = (String) values[3];
		imageType = (String) values[4];
		overflow = (String) values[5];
		src = (String) values[6];
		promptStyleClass = (String) values[7];
		extentionAttribute = (String) values[8];
		colClass = (Integer) values[9];
	}

	/**
	 * No expression is consulted here, unlike the string getters. For example, setColClass(6)
	 * makes this return 6, while a null field returns the fixed 12.
	 */
	public Integer getColClass() {
		if (colClass != null) {
			return colClass;
		}
		return 12;
	}

	public void setColClass(Integer colClass) {
		this.colClass = colClass;
	}

}
