/*
 * Models an upload form component for several files. Its attributes come either from values set
 * directly on the instance or from value expressions bound under the same attribute name. Most
 * getters return the local field when it is non-null and otherwise evaluate the bound expression,
 * with per-attribute defaults for the boolean flags and the store type. saveState and restoreState
 * carry most attributes between requests through a fixed 23-slot array, and both methods must keep
 * the same slot order. validateUploadFile finds this component's uploaded parts by a field-name
 * prefix, sums their sizes and checks the total against annexSize; when the limit is exceeded it
 * marks the component invalid and adds an error message.
 */
package com.gallarel.form.model.component.basic;

import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.config.MatrixUIAttribute;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.util.CommonUtil;

import java.util.Iterator;
import java.util.Map;

import javax.el.ValueExpression;
import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.event.MValueChangeListener;

import org.apache.commons.fileupload.FileItem;

public class MultiFileUpload extends MUIInput {

    public MultiFileUpload() {
        // The renderer type set here is the same string that getFamily returns.
        setRendererType("matrix.faces.UploadFile");
    }

    @Override
    public String getFamily() {
        return "matrix.faces.UploadFile";
    }

    @Override
    public String getTagName() {
        if (CommonUtil.isMatrixFormType()) {
            return "multiFileUpload";
        } else {
            return "multiFileUpload";
        }
    }

    /**
     * When unset, getStoreType tries the "storeType" expression and then falls back to "db".
     */
    @MatrixUIAttribute
    private String storeType;

    @MatrixUIAttribute
    private String fileRootPath;

    @MatrixUIAttribute
    private String fileSubPath;

    /**
     * 取得存储类型
     */
    public String getStoreType() {
        // A value stored through setStoreType takes precedence over any bound expression.
        if (this.storeType != null)
            return this.storeType;
        ValueExpression ve = getValueExpression("storeType");
        if (ve != null) {
            // The result is cast rather than converted, so an expression yielding a non-String
            // fails with ClassCastException.
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null)
                return (String) result;
        }
        // Reached only when the field and the expression result are both null, so this returns
        // the default "db".
        return "db";
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    /**
     * 取得子存放的文件子路径
     */
    public String getFileSubPath() {
        // Same local-then-expression order as getStoreType, but with no default value.
        if (this.fileSubPath != null)
            return this.fileSubPath;
        ValueExpression ve = getValueExpression("fileSubPath");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null)
                return (String) result;
        }
        // The field is known to be null here, so a missing expression or a null expression result
        // yields null.
        return this.fileSubPath;
    }

    public void setFileSubPath(String fileSubPath) {
        this.fileSubPath = fileSubPath;
    }

    /**
     * 取得存放的文件根路径
     */
    public String getFileRootPath() {
        // Local field first, then the expression, then null.
        if (this.fileRootPath != null)
            return this.fileRootPath;
        ValueExpression ve = getValueExpression("fileRootPath");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null)
                return (String) result;
        }
        return this.fileRootPath;
    }

    public void setFileRootPath(String fileRootPath) {
        this.fileRootPath = fileRootPath;
    }

    @Override
    public String getStyle() {
        // Unlike the path getters, a null expression result is returned as is rather than falling
        // through to the final return.
        if (this.style != null) {
            return this.style;
        }
        ValueExpression ve = getValueExpression("style");
        if (ve != null) {
            return (String) ve.getValue(getFacesContext().getELContext());
        }
        return null;
    }

    @Override
    public void setStyle(String style) {
        this.style = style;
    }

    @MatrixUIAttribute
    private String fileId;

    /**
     * Upload limit in megabytes, compared against the summed part sizes in validateUploadFile;
     * null turns that check off.
     */
    @MatrixUIAttribute
    private Long annexSize;

    @MatrixUIAttribute
    private String annexType;

    @MatrixUIAttribute
    private Long annexNum;

    /**
     * Null reads as false through isDisplayMsg.
     */
    @MatrixUIAttribute
    private Boolean displayMsg;

    private String displayMsgStr;

    @MatrixUIAttribute(elType = "Value")
    private String value;

    @MatrixUIAttribute
    private String entity;

    @MatrixUIAttribute
    private String mappingObj;

    @MatrixUIAttribute
    private String fileName;

    @MatrixUIAttribute
    private String length;

    @MatrixUIAttribute
    private String contents;

    @MatrixUIAttribute
    private String type;

    @MatrixUIAttribute
    private String queryCondition;

    private Boolean displayData;

    /**
     * The "displayData" attribute is declared on this string field, while isDisplayData reads the
     * Boolean field above and the "displayData" expression; uploadAgain, toText, delete and
     * download use the same split between a Boolean field and an annotated string field.
     */
    @MatrixUIAttribute(attrName = "displayData", elType = "Value")
    private String displayDataStr;

    private Boolean uploadAgain;

    @MatrixUIAttribute(attrName = "uploadAgain", elType = "Value")
    private String uploadAgainStr;

    private Boolean toText;

    @MatrixUIAttribute(attrName = "toText", elType = "Value")
    private String toTextStr;

    private Boolean delete;

    @MatrixUIAttribute(attrName = "delete", elType = "Value")
    private String deleteStr;

    private Boolean download;

    @MatrixUIAttribute(attrName = "download", elType = "Value")
    private String downloadStr;

    @MatrixUIAttribute
    private String relationId;

    @MatrixUIAttribute
    private String relationValue;

    /**
     * Fixed separator appended to the client id to form the prefix that validateUploadFile matches
     * against upload field names, for example "form:up" becomes "form:up_file_".
     */
    @MatrixUIAttribute
    private final String fileIdSeparator = "_file_";

    @MatrixUIAttribute
    private String style;

    public String getMappingObj() {
        return mappingObj;
    }

    public void setMappingObj(String mappingObj) {
        this.mappingObj = mappingObj;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getEntity() {
        if (this.entity != null) {
	          return this.entity;
	      }
	      // Only reached when no local entity is set; a null expression result is returned
	      // unchanged.
	      ValueExpression ve = getValueExpression("entity");
	      if ( ve != null )
	        return (String) ve.getValue( getFacesContext().getELContext() );
	      else
	        return null;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    /**
     * Returns only the local field; no expression bound under "value" is evaluated here.
     */
    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean isDisplayMsg() {
        // Null means false, so this getter never returns null.
        if (displayMsg != null) {
            return displayMsg;
        } else {
            return false;
        }
    }

    public boolean getDisplayMsg() {
        // Unboxes the result of isDisplayMsg, which is always non-null, so the unboxing cannot
        // fail.
        return isDisplayMsg();
    }

    public void setDisplayMsg(Boolean displayMsg) {
        this.displayMsg = displayMsg;
    }

    public Long getAnnexSize() {
        return annexSize;
    }

    public void setAnnexSize(Long annexSize) {
        this.annexSize = annexSize;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String id) {
        this.fileId = id;
    }

    public String getAnnexType() {
        return annexType;
    }

    public void setAnnexType(String annexType) {
        this.annexType = annexType;
    }

    public Long getAnnexNum() {
        return annexNum;
    }

    public void setAnnexNum(Long annexNum) {
        this.annexNum = annexNum;
    }

    /**
     * Resolution order is local flag, then the bound expression, then true when no expression is
     * bound. An expression yielding null gives false, and any other result is parsed from its
     * string form, so only a case-insensitive "true" gives true.
     */
    public Boolean isDisplayData() {
        if (displayData != null) {
            return displayData;
        }
        ValueExpression ve = getValueExpression("displayData");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result == null) {
                return false;
            } else {
                return Boolean.parseBoolean(result.toString());
            }
        } else {
            return true;
        }
    }

    public void setDisplayData(Boolean displayData) {
        this.displayData = displayData;
    }

    public Boolean getDisplayData() {
        return isDisplayData();
    }

    /**
     * Same resolution as isDisplayData, including the default of true when no expression is bound.
     */
    public Boolean isUploadAgain() {
        if (uploadAgain != null) {
            return uploadAgain;
        }
        ValueExpression ve = getValueExpression("uploadAgain");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result == null) {
                return false;
            } else {
                return Boolean.parseBoolean(result.toString());
            }
        } else {
            return true;
        }
    }

    public void setUploadAgain(Boolean flag) {
        this.uploadAgain = flag;
    }

    public Boolean getUploadAgain() {
        return isUploadAgain();
    }

    /**
     * Same as isDisplayData, except that with no bound expression the default is false rather than
     * true.
     */
    public Boolean isToText() {
        if (toText != null) {
            return toText;
        }
        ValueExpression ve = getValueExpression("toText");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result == null) {
                return false;
            } else {
                return Boolean.parseBoolean(result.toString());
            }
        } else {
            return false;
        }
    }

    @Override
    public void setToText(Boolean isToText) {
        this.toText = isToText;
    }

    @Override
    public Boolean getToText() {
        return isToText();
    }

    public String getQueryCondition() {
        if(queryCondition != null) {
            return queryCondition;
        }
        ValueExpression ve = getValueExpression("queryCondition");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result != null) {
                // Any non-null result is converted with toString instead of being cast, so
                // non-String expression values are accepted.
                return result.toString();
            } else {
                return null;
            }
        } else {
            // The field is null here, so this returns null.
            return queryCondition;
        }
    }

    public void setQueryCondition(String queryCondition){
        this.queryCondition = queryCondition;
    }

    /**
     * Same resolution as isDisplayData, defaulting to true with no bound expression.
     */
    public Boolean isDelete() {
        if (delete != null) {
            return delete;
        }
        ValueExpression ve = getValueExpression("delete");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result == null) {
                return false;
            } else {
                return Boolean.parseBoolean(result.toString());
            }
        } else {
            return true;
        }
    }

    public void setDelete(Boolean flag) {
        this.delete = flag;
    }

    public Boolean getDelete() {
        return isDelete();
    }

    /**
     * Same resolution as isDisplayData, defaulting to true with no bound expression.
     */
    public Boolean isDownload() {
        if (download != null) {
            return download;
        }
        ValueExpression ve = getValueExpression("download");
        if (ve != null) {
            Object result = ve.getValue(getFacesContext().getELContext());
            if (result == null) {
                return false;
            } else {
                return Boolean.parseBoolean(result.toString());
            }
        } else {
            return true;
        }
    }

    public Boolean getDownload() {
        return isDownload();
    }

    public void setDownload(Boolean flag) {
        this.download = flag;
    }



    /**
     * The state array is made anew by each save, so a save leaves the array it returned before
     * as it was.
     */
    private Object[] values;

    @Override
    public Object saveState(MFacesContext context) {
        // Slot 0 holds the superclass state and slots 1 to 22 hold the fields; the order must
        // match the reads in restoreState exactly.
        values = new Object[23];

        values[0] = super.saveState(context);
        values[1] = this.annexSize;
        values[2] = this.annexType;
        values[3] = this.annexNum;
        values[4] = this.displayMsg;
        values[5] = this.value;
        values[6] = this.mappingObj;
        values[7] = this.fileName;
        values[8] = this.length;
        values[9] = this.contents;
        values[10] = this.entity;
        values[11] = this.type;
        values[12] = this.displayData;
        values[13] = this.queryCondition;
        values[14] = this.delete;
        values[15] = this.download;
        values[16] = this.style;
        values[17] = this.uploadAgain;
        values[18] = this.fileId;
        values[19] = this.toText;
        values[20] = this.fileRootPath;
        values[21] = this.fileSubPath;
        values[22] = this.storeType;

        return ((Object) (values));
    }

    @Override
    public void restoreState(MFacesContext context, Object state) {
        // Adopts the saved array itself; a later saveState makes a new one.
        values = (Object[]) state;
        // Superclass state is restored first from slot 0. Each field is then cast back from its
        // matching slot, so a slot holding another type fails with ClassCastException.
        super.restoreState(context, values[0]);

        this.annexSize = (Long) values[1];
        this.annexType = (String) values[2];
        this.annexNum = (Long) values[3];
        this.displayMsg = (Boolean) values[4];
        this.value = (String) values[5];
        this.mappingObj = (String) values[6];
        this.fileName = (String) values[7];
        this.length = (String) values[8];
        this.contents = (String) values[9];
        this.entity = (String) values[10];
        this.type = (String) values[11];
        this.displayData = (Boolean) values[12];
        this.queryCondition = (String) values[13];
        this.delete = (Boolean) values[14];
        this.download = (Boolean) values[15];
        this.style = (String) values[16];
        this.uploadAgain = (Boolean) values[17];
        this.fileId = (String) values[18];
        this.toText = (Boolean) values[19];
        this.fileRootPath = (String) values[20];
        this.fileSubPath = (String) values[21];
        this.storeType = (String) values[22];
    }

    public void addValueChangeListener(MValueChangeListener listener) {
    }

    protected boolean compareValues(Object previous, Object value) {
        return false;
    }

    protected void validateValue(MFacesContext context, Object newValue) {
    }

    // 文件上传时服务器端校验
    public void validateUploadFile(MFacesContext context, MultipartRequestWrapper mpReq) {

        // Without a request or a configured limit there is nothing to check, and the component's
        // validity is left as it was.
        if (mpReq == null || this.getAnnexSize() == null) {
            return;
        }

        Map fileItems = mpReq.getFileItems();
        // Only parts whose field name begins with this prefix count. For example, client id
        // "form:up" gives "form:up_file_", so "form:up_file_1" is summed and "form:other_file_1"
        // is not.
        String filePrefix = getClientId(context) + getFileIdSeparator();
        // Running total in megabytes across all matching parts.
        double sumSize = 0;
        Iterator iter = fileItems.values().iterator();
        while (iter.hasNext()) {
            FileItem fileItem = (FileItem) iter.next();
            // Null entries in the file map are skipped.
            if (fileItem == null) {
                continue;
            }
            String fieldName = fileItem.getFieldName();
            // Null or blank field names are skipped before the prefix test.
            if (fieldName != null && fieldName.trim().length() != 0) {
                if (fieldName.indexOf(filePrefix) == 0) {
                    Long fileSize = fileItem.getSize();
                    double sizeInMb;

                    // The byte count is divided by 1024 twice, so 3145728 bytes adds 3.0 and
                    // 524288 bytes adds 0.5.
                    sizeInMb = Double.parseDouble(fileSize + "") / 1024 / 1024;
                    sumSize += sizeInMb;
                }
            }
        }
        // The comparison is strict, so a total equal to the limit passes. For example, a limit of
        // 5 with two 3145728-byte files gives 6.0, which fails.
        if (sumSize > this.getAnnexSize()) {

            // The component is flagged invalid before the error message is queued.
            setValid(false);

            // The configured limit is passed as the only argument of the
            // "matrix_uploadFile_maxText" resource text.
            String messageStr = Messages.getResourceString("matrix_uploadFile_maxText", new String[] {this.getAnnexSize() + ""});
            MFacesMessage message = new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr,
                    messageStr);

            // The message is added under an empty client id instead of this component's id.
            context.addMessage("", message);
        }
    }

    public String getFileIdSeparator() {
        // Returns the constant "_file_" separator used to build the upload field prefix.
        return fileIdSeparator;
    }


    public String getDisplayMsgStr() {
        return displayMsgStr;
    }

    public void setDisplayMsgStr(String displayMsgStr) {
        this.displayMsgStr = displayMsgStr;
    }

    public String getDisplayDataStr() {
        return displayDataStr;
    }

    public void setDisplayDataStr(String displayDataStr) {
        this.displayDataStr = displayDataStr;
    }

    public String getUploadAgainStr() {
        return uploadAgainStr;
    }

    public void setUploadAgainStr(String uploadAgainStr) {
        this.uploadAgainStr = uploadAgainStr;
    }

    @Override
    public String getToTextStr() {
        return toTextStr;
    }

    @Override
    public void setToTextStr(String toTextStr) {
        this.toTextStr = toTextStr;
    }

    public String getDeleteStr() {
        return deleteStr;
    }

    public void setDeleteStr(String deleteStr) {
        this.deleteStr = deleteStr;
    }

    public String getDownloadStr() {
        return downloadStr;
    }

    public void setDownloadStr(String downloadStr) {
        this.downloadStr = downloadStr;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }


    public String getRelationValue() {
        return relationValue;
    }

    public void setRelationValue(String relationValue) {
        this.relationValue = relationValue;
    }
}
