/*
 * Holds the settings of one form field as a component: dozens of attribute fields, all but one
 * marked @MatrixUIAttribute, each paired with a getter and setter. A few getters replace an unset
 * value with a default: column class 12, and three flags false. The class extends MUIInput but
 * makes decode, validate and validateValue do nothing, so none of those steps acts on this
 * component. The constructor fixes the renderer type, and getFamily and getTagName return constant
 * strings. getSubEditCom walks a fixed two-level child layout to find a nested component and
 * returns null for any other shape.
 */
package com.gallarel.form.model.component.composite;

import com.gallarel.form.model.config.MatrixUIAttribute;

import java.util.List;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;

public class FormItem extends MUIInput
{

  private boolean isConverted = false;

  @MatrixUIAttribute
  private String variable;

  @MatrixUIAttribute
  private String title;

  @MatrixUIAttribute
  private String type;

  @MatrixUIAttribute
  private String mask;

  @MatrixUIAttribute
  private String pattern;

  @MatrixUIAttribute
  private String textPattern;

  @MatrixUIAttribute
  private String defaultValue;

  /**
   * This field is separate from placeHolder further down, and each has its own accessor pair. A
   * value set through setPlaceholder is not returned by getPlaceHolder, and the reverse is also
   * true.
   */
  @MatrixUIAttribute
  private String placeholder;

  @MatrixUIAttribute
  private String style;

  @MatrixUIAttribute
  private String dialogStyle;

  @MatrixUIAttribute
  private String relationId;

  @MatrixUIAttribute
  private String relationProperty;

  /**
   * Numeric attributes use wrapper types such as Integer and Long. An attribute that was never set
   * therefore stays null, and its plain getter returns null, so callers that unbox the value must
   * check for null first.
   */
  @MatrixUIAttribute
  private Integer digit;

  @MatrixUIAttribute
  private Integer levelDigit;

  @MatrixUIAttribute
  private String relationType;

  /**
   * Read and written only through getPlaceHolder and setPlaceHolder, with a capital H, and not
   * through the lowercase-h placeholder accessors.
   */
  @MatrixUIAttribute
  private String placeHolder;

  @MatrixUIAttribute
  private String relationCondition;

  @MatrixUIAttribute
  private String codeType;

  @MatrixUIAttribute
  private String codeId;

  @MatrixUIAttribute
  private Integer length;

  @MatrixUIAttribute
  private Integer precision;

  /**
   * Left null when unset. getColClass returns 12 in that case, so the stored null never reaches
   * callers.
   */
  @MatrixUIAttribute
  private Integer colClass;

  /**
   * Public fields such as this one can be read or written directly as well as through their
   * accessors. Both paths use the same storage, so a direct write is seen by the getter.
   */
  @MatrixUIAttribute
  public Boolean isCurrency;

  @MatrixUIAttribute
  private String displayType;

  @MatrixUIAttribute
  public Boolean preDeduction;

  @MatrixUIAttribute
  private String dependencyPro;

  @MatrixUIAttribute
  private String labelValue;

  @MatrixUIAttribute
  private Boolean showPreview;

  @MatrixUIAttribute
  private String fileType;
  @MatrixUIAttribute
  private Integer fileSize;
  @MatrixUIAttribute
  private Integer fileNumber;

  @MatrixUIAttribute
  private Integer colums;

  @MatrixUIAttribute
  public Boolean isMultiUsers;

  @MatrixUIAttribute
  public Boolean isShowDep;

  @MatrixUIAttribute
  public Boolean showMinimizeButton;

  @MatrixUIAttribute
  public String propertyA;

  @MatrixUIAttribute
  public String propertyC;

  @MatrixUIAttribute
  public String propertyF;

  @MatrixUIAttribute
  public String propertyG;

  @MatrixUIAttribute
  public String propertyE;
  
  @MatrixUIAttribute
  public String formVar;

  @MatrixUIAttribute
  public String entity;

  @MatrixUIAttribute
  public String itemLabel;

  @MatrixUIAttribute
  public String itemValue;

  @MatrixUIAttribute
  public String optionValue;

  @MatrixUIAttribute
  public String groupId;
  
  @MatrixUIAttribute
  public String src;

  @MatrixUIAttribute
  public String method;
 

  @MatrixUIAttribute
  public String targetDialogId;

  @MatrixUIAttribute
  public String popupTitle;
  
  @MatrixUIAttribute
  public String dataBinding;
  
  @MatrixUIAttribute
  public String dataObject;
  
  @MatrixUIAttribute
  public String relationPro;
  
  @MatrixUIAttribute
  public String relationProValue;

  @MatrixUIAttribute
  public Boolean displayMsg;
  
  @MatrixUIAttribute
  public String fileId;
  
  @MatrixUIAttribute
  public String fileName;
  
  /**
   * This String field is separate from the Integer fileSize above. Each has its own accessors, and
   * setting one leaves the other unchanged.
   */
  @MatrixUIAttribute
  public String fileSizes;
  
  @MatrixUIAttribute
  public String contents;
  
  @MatrixUIAttribute
  public String designFileType;

  @MatrixUIAttribute
  public String queryCondition;

  @MatrixUIAttribute
  public String saveType;
  
  @MatrixUIAttribute
  public String fileRootPath;

  @MatrixUIAttribute
  public String fileSubPath;

  @MatrixUIAttribute
  public Boolean isDowload;

  @MatrixUIAttribute
  public Boolean isView;

  @MatrixUIAttribute
  public Boolean isDeleted;
  @MatrixUIAttribute
  public Boolean uploadAgain;
  /**
   * annexSize and annexNum are Long, unlike the Integer fileSize and fileNumber, so their
   * accessors take and return Long.
   */
  @MatrixUIAttribute
  public Long annexSize;

  @MatrixUIAttribute
  public String annexType;
  @MatrixUIAttribute
  public Long annexNum;
  
  @MatrixUIAttribute
  public String bindId;
  
  @MatrixUIAttribute
  public String bindName;
  
  @MatrixUIAttribute
  public String isDesign;
  
  @MatrixUIAttribute
  public String bindDataValue;
  
  @MatrixUIAttribute
  public String labelStyle;
  
  @MatrixUIAttribute
  public String valueStyle;
  
  @MatrixUIAttribute
  private String extentionAttribute;
  
  /**
   * Stays null until set. getIsBigDecimal passes the null through unchanged instead of defaulting
   * it.
   */
  @MatrixUIAttribute
  private Boolean isBigDecimal;
  
  @MatrixUIAttribute
  private String dataSourceId;
  
  @MatrixUIAttribute
  private String getDataMethod;
  
  /**
   * isFilterInput, isAjaxData and isCrossDomain may hold null here. Their getters report null as
   * false, so callers never see null for these three.
   */
  @MatrixUIAttribute
  private Boolean isFilterInput;
  
  @MatrixUIAttribute
  private String idField;
  
  @MatrixUIAttribute
  private String keyField;
  
  @MatrixUIAttribute
  private Boolean isAjaxData;
  
  @MatrixUIAttribute
  private String getDataUrl;
 
  @MatrixUIAttribute
  private String processData;
  
  @MatrixUIAttribute
  private Boolean isCrossDomain;
    
  @MatrixUIAttribute
  private String onSetSelectValue;
  
  @MatrixUIAttribute
  private String effectiveFields;
  
  @MatrixUIAttribute
  private String fieldAlias;
  
  /**
   * Returns the constant "DataCell" for every instance. It does not depend on any attribute, on
   * the tag name or on the renderer type set in the constructor.
   */
  @Override
  public String getFamily()
  {

    return "DataCell";
  }

  /**
   * The renderer type is set on the superclass at construction, so every instance carries
   * "matrix.faces.FormItem" before any attribute is applied.
   */
  public FormItem()
  {

    super.setRendererType("matrix.faces.FormItem");
  }

  /**
   * A constant tag name, different from the family string returned above.
   */
  @Override
  public String getTagName()
  {

    return "FormItem";
  }
  
  public String getSrc()
  {

    return src;
  }
  
  public void setSrc(String src)
  {

    this.src = src;
  }
  
  public String getMethod()
  {

    return method;
  }
  
  public void setMethod(String method)
  {

    this.method = method;
  }
  
  public String getTargetDialogId()
  {

    return targetDialogId;
  }
  
  public void setTargetDialogId(String targetDialogId)
  {

    this.targetDialogId = targetDialogId;
  }
  
  public String getPopupTitle()
  {

    return popupTitle;
  }
  
  public void setPopupTitle(String popupTitle)
  {

    this.popupTitle = popupTitle;
  }
  
  public String getDesignFileType() {
    return designFileType;
  }
  
  public void setDesignFileType(String designFileType) {
    this.designFileType = designFileType;
  }
  
  public String getBindDataValue() {
    return bindDataValue;
  }
  
  public void setBindDataValue(String bindDataValue) {
    this.bindDataValue = bindDataValue;
  }
  
  public String getIsDesign() {
    return isDesign;
  }
  
  public void setIsDesign(String isDesign) {
    this.isDesign = isDesign;
  }
  
  public String getBindId() {
    return bindId;
  }
  
  public void setBindId(String bindId) {
    this.bindId = bindId;
  }
  
  public String getBindName() {
    return bindName;
  }
  
  public void setBindName(String bindName) {
    this.bindName = bindName;
  }
  
  public Boolean getUploadAgain() {
    return uploadAgain;
  }
  
  public void setUploadAgain(Boolean uploadAgain) {
    this.uploadAgain = uploadAgain;
  }

  public Long getAnnexNum() {
    return annexNum;
  }

  public void setAnnexNum(Long annexNum) {
    this.annexNum = annexNum;
  }
  
  public String getDataObject()
  {

    return dataObject;
  }
  
  public void setDataObject(String dataObject)
  {

    this.dataObject = dataObject;
  }
  
  public String getFileSizes()
  {

    return fileSizes;
  }
  
  public void setFileSizes(String fileSizes)
  {

    this.fileSizes = fileSizes;
  }
  
  public String getRelationPro()
  {

    return relationPro;
  }
  
  public void setRelationPro(String relationPro)
  {

    this.relationPro = relationPro;
  }
  
  public String getRelationProValue()
  {

    return relationProValue;
  }
  
  public void setRelationProValue(String relationProValue)
  {

    this.relationProValue = relationProValue;
  }
  
  public Boolean getDisplayMsg()
  {

    return displayMsg;
  }
  
  public void setDisplayMsg(Boolean displayMsg)
  {

    this.displayMsg = displayMsg;
  }
  
  public String getFileId()
  {

    return fileId;
  }
  
  public void setFileId(String fileId)
  {

    this.fileId = fileId;
  }
  
  public String getFileName()
  {

    return fileName;
  }
  
  public void setFileName(String fileName)
  {

    this.fileName = fileName;
  }
  
  public String getContents()
  {

    return contents;
  }
  
  public void setContents(String contents)
  {

    this.contents = contents;
  }
  
  public String getQueryCondition()
  {

    return queryCondition;
  }
  
  public void setQueryCondition(String queryCondition)
  {

    this.queryCondition = queryCondition;
  }
  
  public String getSaveType()
  {

    return saveType;
  }
  
  public void setSaveType(String saveType)
  {

    this.saveType = saveType;
  }
	
	public String getFileRootPath() {
		return fileRootPath;
	}
	
	public void setFileRootPath(String fileRootPath) {
		this.fileRootPath = fileRootPath;
	}
	
	public String getFileSubPath() {
		return fileSubPath;
	}
	
	public void setFileSubPath(String fileSubPath) {
		this.fileSubPath = fileSubPath;
	}
	
	public Boolean getIsDowload() {
		return isDowload;
	}
	
	public void setIsDowload(Boolean isDowload) {
		this.isDowload = isDowload;
	}
	
	public Boolean getIsView() {
		return isView;
	}
	
	public void setIsView(Boolean isView) {
		this.isView = isView;
	}
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public Long getAnnexSize() {
		return annexSize;
	}
	
	public void setAnnexSize(Long annexSize) {
		this.annexSize = annexSize;
	}
	
	public String getAnnexType() {
		return annexType;
	}
	
	public void setAnnexType(String annexType) {
		this.annexType = annexType;
	}
	
  /**
   * Returns the field as stored, so the result is null when it was never set. Unlike
   * getIsFilterInput and the other defaulted flags, no false is substituted, and callers that
   * unbox the result must handle null.
   */
  public Boolean getIsBigDecimal()
  {

    if (isBigDecimal != null)
    {
      return isBigDecimal;
    }
    return null;
  }
  
  public void setIsBigDecimal(Boolean value)
  {

    this.isBigDecimal = value;
  }
  
  public String getTitle()
  {

    return title;
  }

  public void setTitle(String title)
  {

    this.title = title;
  }

  public String getType()
  {

    return type;
  }

  public void setType(String type)
  {

    this.type = type;
  }

  /**
   * This overrides the inherited accessor pair. The value lives in this class's own field, and the
   * getter returns only that field.
   */
  @Override
  public String getDefaultValue()
  {

    return defaultValue;
  }

  @Override
  public void setDefaultValue(String defaultValue)
  {

    this.defaultValue = defaultValue;
  }

  /**
   * Like defaultValue, the inherited style accessors are overridden so that the value is kept in
   * the local field.
   */
  @Override
  public String getStyle()
  {

    return style;
  }

  @Override
  public void setStyle(String style)
  {

    this.style = style;
  }

  public String getRelationId()
  {

    return relationId;
  }

  public void setRelationId(String relationId)
  {

    this.relationId = relationId;
  }

  public String getRelationProperty()
  {

    return relationProperty;
  }

  public void setRelationProperty(String relationProperty)
  {

    this.relationProperty = relationProperty;
  }

  public Integer getDigit()
  {

    return digit;
  }

  public void setDigit(Integer digit)
  {

    this.digit = digit;
  }

  public Integer getLevelDigit()
  {

    return levelDigit;
  }

  public void setLevelDigit(Integer levelDigit)
  {

    this.levelDigit = levelDigit;
  }

  public String getRelationType()
  {

    return relationType;
  }

  public void setRelationType(String relationType)
  {

    this.relationType = relationType;
  }

  public String getPlaceHolder()
  {

    return placeHolder;
  }

  public void setPlaceHolder(String placeHolder)
  {

    this.placeHolder = placeHolder;
  }

  public String getRelationCondition()
  {

    return relationCondition;
  }

  public void setRelationCondition(String relationCondition)
  {

    this.relationCondition = relationCondition;
  }

  public String getCodeType()
  {

    return codeType;
  }

  public void setCodeType(String codeType)
  {

    this.codeType = codeType;
  }

  public String getCodeId()
  {

    return codeId;
  }

  public void setCodeId(String codeId)
  {

    this.codeId = codeId;
  }

  public Integer getLength()
  {

    return length;
  }

  public void setLength(Integer length)
  {

    this.length = length;
  }

  public Integer getPrecision()
  {

    return precision;
  }

  public void setPrecision(Integer precision)
  {

    this.precision = precision;
  }

  public Boolean getIsCurrency()
  {

    return isCurrency;
  }

  public void setIsCurrency(Boolean isCurrency)
  {

    this.isCurrency = isCurrency;
  }

  public String getDisplayType()
  {

    return displayType;
  }

  public void setDisplayType(String displayType)
  {

    this.displayType = displayType;
  }

  public Boolean getPreDeduction()
  {

    return preDeduction;
  }

  public void setPreDeduction(Boolean preDeduction)
  {

    this.preDeduction = preDeduction;
  }

  public String getDependencyPro()
  {

    return dependencyPro;
  }

  public void setDependencyPro(String dependencyPro)
  {

    this.dependencyPro = dependencyPro;
  }

  public String getLabelValue()
  {

    return labelValue;
  }

  public void setLabelValue(String labelValue)
  {

    this.labelValue = labelValue;
  }

  public Boolean getShowPreview()
  {

    return showPreview;
  }

  public void setShowPreview(Boolean showPreview)
  {

    this.showPreview = showPreview;
  }

  public String getFileType()
  {

    return fileType;
  }

  public void setFileType(String fileType)
  {

    this.fileType = fileType;
  }
  
  public Integer getFileSize()
  {

    return fileSize;
  }

  public void setFileSize(Integer fileSize)
  {

    this.fileSize = fileSize;
  }
  
  public Integer getFileNumber()
  {

    return fileNumber;
  }

  public void setFileNumber(Integer fileNumber)
  {

    this.fileNumber = fileNumber;
  }

  public Boolean getIsMultiUsers()
  {

    return isMultiUsers;
  }

  public void setIsMultiUsers(Boolean isMultiUsers)
  {

    this.isMultiUsers = isMultiUsers;
  }

  public Boolean getIsShowDep()
  {

    return isShowDep;
  }

  public void setIsShowDep(Boolean isShowDep)
  {

    this.isShowDep = isShowDep;
  }

  public String getPattern()
  {

    return pattern;
  }

  public void setPattern(String pattern)
  {

    this.pattern = pattern;
  }

  public String getTextPattern()
  {

    return textPattern;
  }

  public void setTextPattern(String textPattern)
  {

    this.textPattern = textPattern;
  }

  public String getPlaceholder()
  {

    return placeholder;
  }

  public void setPlaceholder(String placeholder)
  {

    this.placeholder = placeholder;
  }

  public Integer getColums()
  {

    return colums;
  }

  public void setColums(Integer colums)
  {

    this.colums = colums;
  }

  /**
   * Falls back to 12 whenever the field is null. For example, an unset field returns 12,
   * setColClass(6) makes it return 6, and setColClass(null) brings back 12.
   */
  public Integer getColClass()
  {

    if (colClass != null)
    {
      return colClass;
    }
    return 12;
  }

  public void setColClass(Integer colClass)
  {

    this.colClass = colClass;
  }

  public String getMask()
  {

    return mask;
  }

  public void setMask(String mask)
  {

    this.mask = mask;
  }

  public Boolean getShowMinimizeButton()
  {

    return showMinimizeButton;
  }

  public void setShowMinimizeButton(Boolean showMinimizeButton)
  {

    this.showMinimizeButton = showMinimizeButton;
  }

  public String getExtentionAttribute()
  {

    return extentionAttribute;
  }

  @Override
  public void setExtentionAttribute(String extentionAttribute)
  {

    this.extentionAttribute = extentionAttribute;
  }

  /**
   * Uses the isX/setX bean form on a primitive, so it returns false until setConverted(true) is
   * called.
   */
  public boolean isConverted()
  {

    return isConverted;
  }

  public void setConverted(boolean isConverted)
  {

    this.isConverted = isConverted;
  }

  public String getVariable()
  {

    return variable;
  }

  public void setVariable(String variable)
  {

    this.variable = variable;
  }

  public String getPropertyA()
  {

    return propertyA;
  }

  public void setPropertyA(String propertyA)
  {

    this.propertyA = propertyA;
  }

  public String getPropertyC()
  {

    return propertyC;
  }

  public void setPropertyC(String propertyC)
  {

    this.propertyC = propertyC;
  }

  public String getPropertyF()
  {

    return propertyF;
  }

  public void setPropertyF(String propertyF)
  {

    this.propertyF = propertyF;
  }

  public String getPropertyG()
  {

    return propertyG;
  }

  public void setPropertyG(String propertyG)
  {

    this.propertyG = propertyG;
  }

  public String getPropertyE()
  {

    return propertyE;
  }

  public void setPropertyE(String propertyE)
  {

    this.propertyE = propertyE;
  }
  
  public String getFormVar()
  {

    return formVar;
  }

  public void setFormVar(String formVar)
  {

    this.formVar = formVar;
  }

  public String getEntity()
  {

    return entity;
  }

  public void setEntity(String entity)
  {

    this.entity = entity;
  }

  public String getItemLabel()
  {

    return itemLabel;
  }

  public void setItemLabel(String itemLabel)
  {

    this.itemLabel = itemLabel;
  }

  public String getItemValue()
  {

    return itemValue;
  }

  public void setItemValue(String itemValue)
  {

    this.itemValue = itemValue;
  }

  public String getOptionValue()
  {

    return optionValue;
  }

  public void setOptionValue(String optionValue)
  {

    this.optionValue = optionValue;
  }

  public String getGroupId()
  {

    return groupId;
  }

  public void setGroupId(String groupId)
  {

    this.groupId = groupId;
  }

  /**
   * Looks for an editing component by a fixed shape. This component must have exactly one child,
   * and that child must have either one child, which is returned, or two children. With two, the
   * first child of the second one is returned. For example, if the single child has children [A,
   * B] and B has children [X, Y], the result is X. Any other shape gives null.
   */
  public MUIComponent getSubEditCom()
  {

    // The raw List is cast to MUIComponent element by element. A child of another type makes the
    // cast throw ClassCastException.
    List list = this.getChildren();
    // If this component has zero children or more than one, the method skips straight to returning
    // null.
    if (list.size() == 1)
    {
      list = ((MUIComponent) list.get(0)).getChildren();
      // The inner list is replaced by the single child's own children, so the size checks below
      // look one level deeper.
      if (list.size() == 1)
      {
        return (MUIComponent) list.get(0);
      }
      else if (list.size() == 2)
      {
        // The second grandchild's first child is taken. If that grandchild has no children,
        // control falls through to null.
        List column = ((MUIComponent) list.get(1)).getChildren();
        if (column.size() > 0)
        {
          return (MUIComponent) column.get(0);
        }
      }
    }
    // Reached for every layout not matched above, including three or more grandchildren.
    return null;
  }

  public String getDataBinding()
  {

    return dataBinding;
  }

  public void setDataBinding(String dataBinding)
  {

    this.dataBinding = dataBinding;
  }

  /**
   * Overridden with an empty body, so the inherited MUIInput decoding does not run for this
   * component.
   */
  public void decode(MFacesContext context) {
  }

  /**
   * Left empty, so no checks run on a new value when this is called.
   */
  protected void validateValue(MFacesContext context, Object newValue) {
  }

  /**
   * Left empty as well, so validation does nothing here in any case, together with validateValue
   * and decode.
   */
  public void validate(MFacesContext context) {
  }
  
  public String getLabelStyle() {
    return labelStyle;
  }
  
  public void setLabelStyle(String labelStyle) {    
    this.labelStyle = labelStyle;
  }
  
  public String getValueStyle() {
    return valueStyle;
  }
  
  public void setValueStyle(String valueStyle) {    
    this.valueStyle = valueStyle;
  }

  public String getDialogStyle() {
    return dialogStyle;
  }

  public void setDialogStyle(String dialogStyle) {
    this.dialogStyle = dialogStyle;
  }
  
  public String getDataSourceId() {
    return dataSourceId;
  }

  public void setDataSourceId(String dataSourceId) {
    this.dataSourceId = dataSourceId;
  }
  
  public String getGetDataMethod() {
    return getDataMethod;
  }

  public void setGetDataMethod(String getDataMethod) {
    this.getDataMethod = getDataMethod;
  }
  
  /**
   * Passing null is accepted; getIsFilterInput then reports false.
   */
  public void setIsFilterInput(Boolean value)
  {

    this.isFilterInput = value;
  }
  
  /**
   * Never returns null. An unset or null field gives false, and otherwise the stored value is
   * returned.
   */
  public Boolean getIsFilterInput()
  {

    if (isFilterInput != null)
    {
      return isFilterInput;
    }
    return false;
  }
  
  public String getIdField()
  {

    return idField;
  }
  
  public void setIdField(String value)
  {

    this.idField =  value;
  }
  
  public String getKeyField()
  {

    return keyField;
  }
  
  public void setKeyField(String value)
  {

    this.keyField = value;
  }
  
  public void setIsAjaxData(Boolean value)
  {

    this.isAjaxData = value;
  }
  
  /**
   * Same null-to-false rule as getIsFilterInput.
   */
  public Boolean getIsAjaxData() {
    if (isAjaxData != null) {
      return isAjaxData;
    }
    return false;
  }
  
  public String getGetDataUrl()
  {

    return getDataUrl;
  }

  public void setGetDataUrl(String getDataUrl)
  {

    this.getDataUrl = getDataUrl;
  }
  
  public String getProcessData()
  {

    return processData;
  }

  public void setProcessData(String processData)
  {

    this.processData = processData;
  }
    
  /**
   * Same null-to-false rule. For example, setIsCrossDomain(null) followed by this getter gives
   * false.
   */
  public Boolean getIsCrossDomain()
  {

    if (isCrossDomain != null) {
      return isCrossDomain;
    }
    return false;
  }

  public void setIsCrossDomain(Boolean crossDomain)
  {

    this.isCrossDomain = crossDomain;
  }
  
  public String getOnSetSelectValue()
  {

    return onSetSelectValue;
  }
  
  public void setOnSetSelectValue(String onSetSelectValue)
  {

    this.onSetSelectValue = onSetSelectValue;
  }
  
  public String getEffectiveFields()
  {
    return this.effectiveFields;
  }
  
  public void setEffectiveFields(String effectiveFields)
  {
    this.effectiveFields = effectiveFields;
  }
  
  public String getFieldAlias()
  {
    return this.fieldAlias;
  }
  
  public void setFieldAlias(String fieldAlias)
  {
    this.fieldAlias = fieldAlias;
  }

}
