/*
 * Renders and decodes a multi-file upload control whose files are written to disk, each with one
 * FileManageBo record keyed by a business id and the component id. decode finds the multipart
 * wrapper behind the request, saves a record for each matching file part with the next cOrder for
 * that business id, writes the bytes into the folder from getFilePath and sets the resulting
 * MatrixFile list as the submitted value. encodeBegin picks one of five writers: the fileinput
 * plugin, an HTML5 row or form layout, or a classic row or form layout. Each writer lists stored
 * records with links to uploadFileHelperServlet, and all but the plugin answer Ajax refreshes with
 * script from encodeAjaxResponseValue.
 */
package com.gallarel.office.custom.component;

import com.gallarel.client.foundation.common.helper.CommonServiceHelper;
import com.gallarel.commonservice.data.DataService;
import com.gallarel.dasservice.DASAgent;
import com.gallarel.engine.proxy.SpringAdapter;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.core.HelperBeansRegistry;
import com.gallarel.form.core.util.FacesUtils;
import com.gallarel.form.core.web.AjaxUtils;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.component.abstracts.MultipartRequestWrapper;
import com.gallarel.form.model.component.basic.MultiFileUpload;
import com.gallarel.form.model.component.composite.DataList;
import com.gallarel.form.model.component.composite.MatrixFile;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.validator.ClientValidator;
import com.gallarel.form.render.abstracts.BaseRenderer;
import com.gallarel.form.render.converter.MultiFileUploadConverter;
import com.gallarel.form.render.message.Messages;
import com.gallarel.form.render.runtime.html5.basic.FileUploadRenderer;
import com.gallarel.form.render.util.RenderKitUtils;
import com.gallarel.msg.MessageHelper;

import commonj.sdo.DataObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.matrix.faces.application.MFacesMessage;
import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIComponentBase;
import javax.matrix.faces.component.MUIInput;
import javax.matrix.faces.context.MFacesContext;
import javax.matrix.faces.context.MResponseWriter;
import javax.matrix.faces.convert.MConverterException;
import javax.matrix.faces.validator.MValidator;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * 上传文件表单控件的render类 .
 */
public class MultiFileUploadRRender extends BaseRenderer {

    /**
     * 获取添加按钮的信息 .
     * 
     * @return 添加按钮的信息
     */
    private String getAddButtonTitle() {
        // The resource text wins, and the literal is used only when the key has no entry, so the
        // add button still gets a label when the bundle lacks the key.
        String addTitle = Messages.getResourceString("matrix_uploadFile_addButtonTitle");
        if (addTitle == null) {
            addTitle = "添加";
        }
        return addTitle;
    }

    /**
     * 获取删除按钮的信息 .
     * 
     * @return 删除按钮的信息
     */
    private String getDeleteButtonTitle() {
        // Same fallback rule as the add title. This text becomes the alt text of every delete icon
        // the writers produce, including the icons built inside the classic add-row script.
        String delTitle = Messages.getResourceString("matrix_uploadFile_deleteButtonTitle");
        if (delTitle == null) {
            delTitle = "删除";
        }
        return delTitle;
    }

    /**
     * 获取文件路径 .
     * 
     * @param context 上下文对象
     * @param component 表单控件
     * @return 文件路径
     */
    private String getFilePath(MFacesContext context, MUIComponent component) {
        // The root is the configured upload path plus "/flow/", run through placeholder resolution
        // before it is used.
        String rootPath = MFormContext.getFormProperties().getFileUploadPath() + "/" + "flow" + "/";
        if (rootPath == null || rootPath.trim().length() == 0) {
            rootPath = MFormContext.getFormProperties().getFileUploadPath() + "/" + "flow" + "/";
        }
        rootPath = RenderKitUtils.resolvePlaceholders(rootPath);
        String subPath = null;
        subPath = RenderKitUtils.resolvePlaceholders(subPath);
        // An empty root falls back to a folder inside the web application, either the sub path
        // when one is set or "/upload/".
        if (rootPath == null || rootPath.trim().length() == 0) {
            if (subPath != null && subPath.trim().length() > 0) {
                if (!subPath.startsWith("\\") && !subPath.startsWith("/")) {
                    subPath = "/" + subPath;
                }
                rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath(subPath);
            } else {
                rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath("/upload/");
            }
        } else {
            // A root starting with "$" is taken as a file-system path with the "$" removed; any
            // other root is mapped under the web application by getRealPath. Example: "$/data/up"
            // gives "$/data/up/flow/" and then "/data/up/flow/", while "files" gives the real path
            // of "files/flow/".
            if (!rootPath.startsWith("$")) {
                rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath(rootPath);
            } else {
                rootPath = rootPath.substring(1);
            }
            if (subPath != null && subPath.trim().length() > 0) {
                // A separator is added only when neither side has one, so "a/" + "b" and "a" +
                // "/b" both keep a single slash and "a" + "b" becomes "a/b".
                if (!rootPath.endsWith("\\") //$NON-NLS-1$
                    && !rootPath.endsWith("/")
                    && !subPath.startsWith("\\") //$NON-NLS-1$
                    && !subPath.startsWith("/")) {
                    subPath = "/" + subPath;
                }
                rootPath += subPath;
            }
        }
        // ServletContext.getRealPath returns null when the container cannot map the path onto a
        // directory, so that case falls back to the application's "/upload/" folder.
        if (rootPath == null) {
            rootPath = ((ServletContext) context.getExternalContext().getContext()).getRealPath("/upload/");
        }
        // Callers append a file name directly to this value, as in folder + uuid + ".pdf", so the
        // result must end with a separator.
        if (!rootPath.endsWith("\\") && !rootPath.endsWith("/")) {
            rootPath += "/";
        }
        // The folder is created on demand. Every writer and each stored file call this method, so
        // the existence check runs many times per request and a folder removed while the
        // application runs is created again.
        File baseFile = new File(rootPath);
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        baseFile = null;
        return rootPath;
    }

    /**
     * Turns uploaded file parts into stored records and files. Nothing happens unless the
     * component is editable in this request. When a multipart wrapper is found while messages are
     * already queued, the method returns without touching the submitted value; in every other case
     * the submitted value is set, to an empty list when no part matched or no multipart wrapper
     * exists.
     */
    @Override
    public void decode(MFacesContext context, MUIComponent component) {
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        if (!canEdit) {
            return;
        }
        model.getFormVariables();
        Object data = null;
        String componentId = component.getId();
        String mBizId = "";
        // Inside a DataList row the business id comes from a request parameter named
        // <listId>_uuid_<row>, e.g. "list1_uuid_2", and when that is blank from
        // <listId>D_uuid_<row>. Outside a row mFlowBizId wins over mBizId. The id can still be
        // null when none of these parameters is sent.
        if (getRowIndexValue(context) != null) {
            String DataListId = getDataListId(component);
            String id = DataListId + "_uuid_" + getRowIndexValue(context);
            mBizId = request.getParameter(id);
            if (mBizId == null || mBizId.trim().length() == 0) {
                id = DataListId + "D_uuid_" + getRowIndexValue(context);
                mBizId = request.getParameter(id);
            }
        } else {
            mBizId = request.getParameter("mFlowBizId");
            if (mBizId == null || mBizId.trim().length() == 0) {
                mBizId = request.getParameter("mBizId");
            }
        }
        DataService dataService =
            (DataService) MFormContext.getService("DataService");
        List<MatrixFile> returnList = new ArrayList<MatrixFile>();
        if (context.getExternalContext().getRequest() instanceof ServletRequest) {
            try {
                ServletRequest multipartRequest =
                    (ServletRequest) context.getExternalContext().getRequest();
                // The multipart wrapper may sit under several HttpServletRequestWrapper layers, so
                // they are peeled one at a time. Reaching a request that is neither the multipart
                // wrapper nor a wrapper ends the search with null, and then no file part is read.
                while (multipartRequest != null
                    && !(multipartRequest instanceof MultipartRequestWrapper)) {
                    if (multipartRequest instanceof HttpServletRequestWrapper) {
                        multipartRequest =
                            ((HttpServletRequestWrapper) multipartRequest).getRequest();
                    } else {
                        multipartRequest = null;
                        break;
                    }
                }
                if (multipartRequest != null) {
                    MultipartRequestWrapper mpReq =
                        (MultipartRequestWrapper) multipartRequest;

                    // Messages already queued in the context make the method return here, so no
                    // record is stored and setSubmittedValue is not called for this request.
                    if (context.getMessages() == null || !context.getMessages().hasNext()) {
                        Map fileItems = mpReq.getFileItems();
                        // the HTML5 page names the files <clientId>file<n>, the classic page <clientId>_file_<n>
                        String filePrefix = component.getClientId(context) + "file";
                        String classicPrefix = component.getClientId(context) + "_file_";
                        // Every file part of the request is visited, including those of other
                        // controls; only parts whose field name passes the prefix test below are
                        // stored.
                        Iterator iter = fileItems.values().iterator();
                        while (iter.hasNext()) {

                            FileItem fileItem = (FileItem) iter.next();
                            if (fileItem != null) {
                                int order = 0;
                                String fieldName = fileItem.getFieldName();
                                if (fieldName != null && fieldName.trim().length() != 0) {
                                    // indexOf(...) == 0 is a starts-with test. With client id
                                    // "f:up", the HTML5 name "f:upfile3" and the classic name
                                    // "f:up_file_3" both match, while "f:up2file1" from another
                                    // control does not.
                                    if (fieldName.indexOf(filePrefix) == 0 || fieldName.indexOf(classicPrefix) == 0) {
                                        String name = fileItem.getName();
                                        // A file input left empty is still posted as a part with
                                        // an empty file name, and such parts are skipped here
                                        // without storing anything.
                                        if (name != null && name.trim().length() != 0) {
                                            // Some browsers send the whole client path, so only
                                            // the text after the last backslash is kept, e.g.
                                            // "C:\docs\plan.pdf" becomes "plan.pdf". A name with
                                            // no backslash is kept whole.
                                            name = name.substring(name.lastIndexOf("\\") + 1);
                                            String fileType = null;
                                            // The type is the text after the last dot, so
                                            // "a.tar.gz" gives "gz". A name without a dot leaves
                                            // the type null, and the file on disk then gets no
                                            // extension.
                                            if (name.indexOf(".") != -1) {
                                                fileType =
                                                    name.substring(name.lastIndexOf(".") + 1);
                                            }
                                            // a page that the server would run is not stored
                                            if (FileUploadRenderer.isServerPage((ServletContext) context.getExternalContext().getContext(),
                                                getFilePath(context, component), fileType)) {
                                                // A rejected type adds an error message and asks to
                                                // skip to rendering, but the loop goes on with the
                                                // next part, so other files in the same request are
                                                // still stored.
                                                String messageStr = fileType + Messages.getResourceString("matrix_uploadFile_typeText1");
                                                context.addMessage("", new MFacesMessage(MFacesMessage.SEVERITY_ERROR, messageStr, messageStr));
                                                context.renderResponse();
                                                continue;
                                            }
                                            // The MatrixFile collects name, size, type and a
                                            // random id for the returned list; the record's own
                                            // uuid, read back after save, is what names the file
                                            // on disk.
                                            Long fileSize = fileItem.getSize();
                                            MatrixFile file = new MatrixFile();
                                            file.setName(name);
                                            file.setLength(fileSize);
                                            file.setType(fileType);
                                            String uuid = UUID.randomUUID().toString();
                                            file.setId(uuid);
                                            DataObject o =
                                                CommonServiceHelper
                                                    .createDataObject("office.common.filemanage.FileManageBo");
                                            o.set("fileContent",
                                                file.getContents());
                                            o.set("fileName",
                                                file.getName());
                                            o.set("fileType",
                                                file.getType());
                                            o.set("fileSize",
                                                file.getLength());
                                            o.set("mBizId",
                                                mBizId);
                                            o.set("componentId",
                                                component.getId());
                                            // The order number is one above the highest cOrder
                                            // stored for this business id, across all components.
                                            // Example: stored orders 1, 2 and 5 give 6; with no
                                            // rows the query yields null, order stays 0 and the
                                            // first file gets 1. The id is quote-escaped because
                                            // it is spliced into the query text.
                                            String hql =
                                                "select max("
                                                    + "cOrder"
                                                    + ") as maxOrder from "
                                                    + "office.common.filemanage.FileManageBo";
                                            hql +=
                                                (" where "
                                                    + "mBizId"
                                                    + "='" + escapeQuotes(o
                                                    .getString("mBizId")) + "'");
                                            Object obj =
                                                dataService.queryObject(hql, null);
                                            if (obj != null) {
                                                order = Integer.parseInt(String.valueOf(obj));
                                            }
                                            // order is reset to 0 for each part and the query runs
                                            // again after the previous save, so files posted
                                            // together are numbered one after another.
                                            o.setInt("cOrder",
                                                order + 1);
                                            o.set("createdDate",
                                                new Timestamp(System.currentTimeMillis()));
                                            o.setInt("mainType",
                                                1);
                                            o.set("creator",
                                                MFormContext.getUser().getUserId());
                                            // The record is saved before the bytes are written, so
                                            // a failed write leaves the record in place and the
                                            // file still in the returned list, with only a message
                                            // raised.
                                            dataService.save(o);
                                            String filePath = getFilePath(context, component);
                                            // The disk name is the folder, the saved record's uuid
                                            // and the extension, e.g. "/srv/up/flow/" + "9f3c" +
                                            // ".pdf"; the original file name is kept only in the
                                            // record.
                                            String fileName = filePath + o.getString("uuid");
                                            if (fileType != null && fileType.trim().length() > 0) {
                                                fileName += "." + fileType;
                                            }
                                            File newFile = new File(fileName);
                                            // An existing file with the same name is removed first
                                            // so the write starts from a fresh empty file.
                                            if (newFile.exists()) {
                                                newFile.delete();
                                            }
                                            newFile.createNewFile();
                                            try {
                                                fileItem.write(newFile);
                                            } catch (IOException ex) {
                                                MessageHelper.addMsg(323);
                                                ex.printStackTrace();
                                            } finally {
                                                newFile = null;
                                            }
                                            returnList.add(file);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                MessageHelper.addMsg(323);
                e.printStackTrace();

            }
        }

        setSubmittedValue(component, returnList);
    }

    /**
     * Only MUIInput components hold a submitted value; for any other component the list is dropped
     * without error.
     */
    @Override
    public void setSubmittedValue(MUIComponent component, Object value) {
        if (component instanceof MUIInput) {
            ((MUIInput) component).setSubmittedValue(value);
        }
    }

    /**
     * On HTML5 pages, propertyE holding the text "true" selects the fileinput plugin; otherwise a
     * row index selects the row layout and its absence the form layout. Classic pages choose
     * between the two classic layouts by row index the same way. The shared componentJS buffer is
     * handed to the chosen writer.
     */
    @Override
    public void encodeBegin(MFacesContext context, MUIComponent component) throws IOException {
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));

        StringBuffer componentJS = new StringBuffer();
        if (RenderKitUtils.isHtml5(context)) {
            Map<String, Object> map = component.getAttributes();
            Object isFileInput = map.get("propertyE");
            if ("true".equals(isFileInput)) {
                html5FileInputCode(componentJS, context, component);
            } else {
                String rowIndexValue = getRowIndexValue(context);
                if (rowIndexValue != null) {
                    html5CodeRepeat(componentJS, context, component);
                } else {
                    html5Code(componentJS, context, component);
                }
            }
        } else {
            String rowIndexValue = getRowIndexValue(context);
            if (rowIndexValue != null) {
                smartclientCodeRepeat(componentJS, context, component);
            } else {
                smartclientCode(componentJS, context, component);
            }
        }

    }

    /**
     * The submitted list is not passed on; the converter is called with an empty string, so the
     * result depends only on what MultiFileUploadConverter derives from the context and component.
     */
    @Override
    public Object getConvertedValue(MFacesContext context, MUIComponent component,
        Object submittedValue) throws MConverterException {
        return new MultiFileUploadConverter().getAsObject(context, component, "");
    }

    /**
     * Returns script, not markup. With stored files it fills the cell <id>_file_fileTd with a
     * table of links and delete icons and shows it; with none it empties and hides that cell. The
     * ids here are built from component.getId(), while the page writers build theirs from the
     * client id. Each statement is guarded by an existence check, so a missing cell does not stop
     * the script.
     */
    @Override
    public String encodeAjaxResponseValue(MFacesContext context, MUIComponent component) {
        StringBuffer ajaxValue = new StringBuffer();
        StringBuffer fileBuffer = new StringBuffer();
        String uploadFileId = component.getId();
        String filePrefix = uploadFileId + "_file_";
        String fileTd = filePrefix + "fileTd";
        String contentPath = context.getExternalContext().getRequestContextPath();
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        String mBizId = request.getParameter("mFlowBizId");
        // In a row the business id is the uuid of the DataObject stored under the DataList's row
        // variable name, or null when that attribute is absent; outside a row mFlowBizId is used
        // and then mBizId.
        if (getRowIndexValue(context) != null) {
            DataObject obj = (DataObject) request.getAttribute(getMBizId(component));
            mBizId = obj == null ? null : obj.getString("uuid");
        } else if (mBizId == null || mBizId.trim().length() == 0) {
            mBizId = request.getParameter("mBizId");
        }
        List fileList = getUploadFileData(component, mBizId);
        if (fileList != null && fileList.size() > 0) {
            // The table is later placed inside a double-quoted script string, so its attributes
            // use single quotes and the onclick value is wrapped in an escaped double quote, which
            // appears as \" in the output.
            fileBuffer
                .append("<table id='"
                    + filePrefix
                    + "viewTab' border='0' align='left' cellpadding='0' cellspacing='0' >");
            fileBuffer.append("<tbody>");
            Iterator iter = fileList.iterator();
            while (iter.hasNext()) {
                MatrixFile file = (MatrixFile) iter.next();
                String fileId = file.getId();
                String fileName = file.getName();
                fileBuffer.append("<tr id='view" + fileId + "'>");
                fileBuffer.append("<td style='border-width:0px;' align='left' >");
                String downloadUrl = contentPath + "/uploadFileHelperServlet?";
                downloadUrl +=
                    "entity=" + "office.common.filemanage.FileManageBo";
                downloadUrl += "&name="
                    + "fileName";
                downloadUrl +=
                    "&mappingType="
                        + "fileType";
                downloadUrl +=
                    "&contents=" + "fileContent";
                downloadUrl += "&id=uuid";
                downloadUrl += "&idValue=" + fileId;
                downloadUrl += "&type=downLoad";
                fileBuffer.append("<a href='" + downloadUrl + "' >");
                // The name is escaped twice: first for HTML because it becomes innerHTML, then for
                // the script string literal. Example: "it's.pdf" becomes "it&#39;s.pdf", which has
                // no quote left for the second step to change.
                fileBuffer.append(escapeJs(escapeHtml(fileName)));
                fileBuffer.append("</a>");
                fileBuffer.append("</td>");
                fileBuffer.append("<td width='5px' style='border-width:0px;'>");
                fileBuffer.append("</td>");
                fileBuffer.append("<td style='border-width:0px'>");
                fileBuffer
                    .append("<img valign='bottonm' style='cursor:hand' src='"
                        + contentPath
                        + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' ");
                fileBuffer.append("alt='" + getDeleteButtonTitle() + "' border='0' onclick=\\\""
                    + filePrefix + ("delView('view" + fileId + "','" + fileId + "')") + "\\\""
                    + " align='left'/>");
                fileBuffer.append("</td>");
                fileBuffer.append("</tr>");
            }
            fileBuffer.append("</tbody>");
            fileBuffer.append("</table>");
            ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
            ajaxValue
                .append("document.getElementById('" + fileTd + "').style.cssText='display:block;border-width:0px;';");
            ajaxValue.append("if(document.getElementById('" + fileTd + "'))");
            ajaxValue.append("document.getElementById('" + fileTd
                + "').innerHTML=\"" + fileBuffer.toString() + "\";");
        } else {
            ajaxValue.append("if(document.getElementById('" + fileTd + "'))"); //$NON-NLS-1$
            ajaxValue
                .append("document.getElementById('" + fileTd + "').style.cssText='display:none;border-width:0px;';");//$NON-NLS-1$
            ajaxValue.append("if(document.getElementById('" + fileTd + "'))"); //$NON-NLS-1$
            ajaxValue.append("document.getElementById('" + fileTd + "').innerHTML='';");//$NON-NLS-1$
        }
        if (ajaxValue.length() > 0) {
            return ajaxValue.toString();
        }
        return "";
    }

    /**
     * 验证UploadFile属性 .
     * 
     * @param uploadFile 上传文件表单控件
     * @param type 类型
     */
    public static void validateUploadFileAttribute(MultiFileUpload uploadFile, String type) {
        // Checks run only for the types "encode" and "decode"; null or any other text returns
        // without checking. Both types need a file name and a length, "encode" also needs fileId,
        // and "decode" or a download-enabled control needs an entity. Set contents require a type;
        // blank contents require a store type other than null or "db", so "file" passes. Each
        // failure throws a RuntimeException naming the attribute.
        if (type == null) {
            return;
        }
        if (type.trim().length() != 0 && (type.equals("encode") || type.equals("decode"))) {
            if (type.equals("encode")) {
                if (uploadFile.getFileId() == null || uploadFile.getFileId().trim().length() == 0) {
                    throw new RuntimeException("The fileId of UploadFile not null!");
                }
            }
            if (type.equals("decode") || uploadFile.isDownload()) {
                if (uploadFile.getEntity() == null || uploadFile.getEntity().trim().length() == 0) {
                    throw new RuntimeException("The entity of UploadFile not null!");
                }
            }
            if (uploadFile.getFileName() == null || uploadFile.getFileName().trim().length() == 0) {
                throw new RuntimeException("The name of UploadFile not null!");
            }
            if (uploadFile.getLength() == null || uploadFile.getLength().trim().length() == 0) {
                throw new RuntimeException("The length of UploadFile not null!");
            }
            if (uploadFile.getContents() != null && uploadFile.getContents().trim().length() != 0) {
                if (uploadFile.getType() == null || uploadFile.getType().trim().length() == 0) {
                    throw new RuntimeException("The type of UploadFile not null!");
                }
            } else {
                if (uploadFile.getStoreType() == null || "db".equals(uploadFile.getStoreType())) {
                    throw new RuntimeException("The contents of UploadFile not null!");
                }
            }
        }
    }

    /**
     * 判断是否含有ClientValidator .
     * 
     * @param component 表单控件
     * @return 布尔值，true表示含有ClientValidator，false表示不含有ClientValidator
     */
    private boolean hasClientValidator(MultiFileUpload component) {
        // Stops at the first ClientValidator found; an empty validator collection gives false.
        boolean result = false;

        for (MValidator v : component.getValidators()) {

            if (v instanceof ClientValidator) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 获取文件列表 .
     * 
     * @param component 表单控件
     * @return 文件列表
     */
    private List getFileList(MUIComponent component) {
        // Builds a select of uuid and fileName over the file entity, rewrites it into native SQL
        // with convertHql and runs it through querySqlList; there is no where clause, so every
        // stored file row is returned.
        DataService dataService =
            (DataService) MFormContext.getService("DataService");
        StringBuffer hql = new StringBuffer();
        hql.append("select ");
        hql.append("uuid");
        hql.append(" ,");
        hql.append("fileName");
        hql.append(" ");
        hql.append(" from ");
        hql.append("office.common.filemanage.FileManageBo");
        String sql = convertHql("office.common.filemanage.FileManageBo", hql.toString());
        return dataService.querySqlList(sql, null, null);
    }

    /**
     * 转换hql语句 .
     * 
     * @param entityName 要转换的实体名称
     * @param hql 要转换的hql语句
     * @return 转换后的hql语句
     */
    @SuppressWarnings("unchecked")
    private String convertHql(String entityName, String hql) {
        // Rewrites HQL into SQL from the Hibernate mapping: the first occurrence of the entity
        // name becomes its table name plus a space, then for each mapped property the first
        // occurrence of "<property> " becomes "<column> ". Example: "select uuid , fileName  from
        // office.common.filemanage.FileManageBo" with table T and column FILE_NAME becomes "select
        // uuid , FILE_NAME  from T " before the identifier step. A null string is returned
        // unchanged.
        if (hql == null) {
            return hql;
        }
        DASAgent.getFormDASService();
        // The "&" prefix makes Spring return the factory bean itself instead of the SessionFactory
        // it produces, and only the factory bean exposes the Hibernate Configuration with its
        // class mappings.
        LocalSessionFactoryBean configBean =
            (LocalSessionFactoryBean) SpringAdapter.getBean("&sessionFactory");
        Configuration conf = configBean.getConfiguration();
        PersistentClass pCls = conf.getClassMapping(entityName);
        String tableName = pCls.getTable().getName();
        int index = hql.indexOf(entityName);
        hql = hql.substring(0, index) + tableName + " " + hql.substring(index + entityName.length());

        Iterator colIter = null;
        Column col = null;
        Iterator pIte = pCls.getPropertyIterator();
        Map colNames = new HashMap();
        Property property = null;
        // A property name is matched only when a space follows it, so "fileName," or a name at the
        // very end of the string is left as it is.
        while (pIte.hasNext()) {
            property = (Property) pIte.next();
            String pName = property.getName();
            colIter = property.getColumnIterator();
            // Only the first column of each property is used, so a property mapped onto several
            // columns is replaced by its first column.
            if (colIter.hasNext()) {
                col = (Column) colIter.next();
                col.getName();
                colNames.put(pName, col.getName());
                String name = pName + " ";
                int index2 = hql.indexOf(name);
                if (index2 >= 0) {
                    hql =
                        hql.substring(0, index2) + col.getName() + " "
                            + hql.substring(index2 + name.length());
                }
            }
        }
        // The identifier is handled after the property loop. Here the bare identifier name is
        // searched, and the name plus the one character after it is replaced by the column and a
        // space, e.g. "uuid ," becomes "<column> ,".
        Property identifierProperty = pCls.getIdentifierProperty();
        Iterator kIte = identifierProperty.getColumnIterator();
        while (kIte.hasNext()) {
            col = (Column) kIte.next();
            col.getName();
            String name = identifierProperty.getName() + " ";
            int index2 = hql.indexOf(identifierProperty.getName());
            if (index2 >= 0) {
                hql =
                    hql.substring(0, index2) + col.getName() + " "
                        + hql.substring(index2 + name.length());
            }
        }

        return hql;
    }

    /**
     * Loads every record for this business id and this component, matched by getId, and copies
     * content bytes, uuid, size, name and type into MatrixFile objects. The business id is
     * quote-escaped while the component id is inserted as it is. The query has no ordering, so the
     * list order is whatever the data service returns.
     */
    public List getUploadFileData(MUIComponent component, String mBizId) {
        List result = new ArrayList();
        DataService ds =
            (DataService) MFormContext.getService("DataService");
        String conditions = "";
        HelperBeansRegistry.getExpressionConverter();
        conditions =
            "from " + "office.common.filemanage.FileManageBo" + " where mBizId='" + escapeQuotes(mBizId) + "'" + " and "
                + "componentId" + "='" + component.getId()
                + "'";
        List tempFiles = ds.queryList(conditions, null);
        Iterator iter = tempFiles.iterator();
        while (iter.hasNext()) {
            DataObject tempFile = (DataObject) iter.next();
            MatrixFile testFile = new MatrixFile();
            testFile.setContents(tempFile.getBytes("fileContent"));
            // Each record needs a uuid, because toString is called on it, and a fileSize held as a
            // Long, or the cast fails.
            testFile.setId(tempFile.get("uuid").toString());
            testFile.setLength((Long) tempFile.get("fileSize"));
            testFile.setName((String) tempFile.get("fileName"));
            testFile.setType((String) tempFile.get("fileType"));
            result.add(testFile);
        }
        return result;

    }

    /**
     * The classic form layout. propertyA set to "true" marks the first input required, propertyB
     * is the file limit, propertyC the allowed types and propertyD the size limit. Markup goes
     * straight to the response writer, while all generated script is collected in componentJS and
     * written to the JS writer at the very end.
     */
    private void smartclientCode(StringBuffer componentJS, MFacesContext context,
        MUIComponent component) throws IOException {
        Map<String, Object> map = component.getAttributes();
        boolean required = false;
        if ("true".equals(map.get("propertyA"))) {
            required = true;
        }
        String annexType = (String) map.get("propertyC");
        String annexNum = (String) map.get("propertyB");
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        model.getFormVariables();
        Object data = null;
        String componentId = component.getId();
        String mBizId = "";
        if (getRowIndexValue(context) != null) {
            String DataListId = getDataListId(component);
            String id = DataListId + "_uuid_" + getRowIndexValue(context);
            DataObject obj = (DataObject) request.getAttribute(getMBizId(component));
            if (obj != null)
                mBizId = obj.getString("uuid");
        } else {
            mBizId = request.getParameter("mFlowBizId");
            if (mBizId == null || mBizId.trim().length() == 0) {
                mBizId = request.getParameter("mBizId");
            }
        }
        // The size limit defaults to 50. propertyD must hold a whole number, since Long.parseLong
        // throws NumberFormatException on anything else; a value of 0 or less turns the client
        // size check off further down.
        long annexSize = 50;

        if (map.get("propertyD") != null) {
            annexSize = Long.parseLong((String) map.get("propertyD"));
        }
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));
        // A control that is not rendered writes nothing at all, not even its container.
        if (!rendered) {
            return;
        }
        boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        String uploadFileId = component.getClientId(context);
        // All ids and script names share "<clientId>_file_", e.g. "f:up_file_0" for the first
        // input and "f:up_file_cod0" for its row; decode recognises the posted inputs by this same
        // prefix.
        String filePrefix = uploadFileId + "_file_";
        String firstFileId = filePrefix + "0";
        String fileTd = filePrefix + "fileTd";
        String firstCodId = filePrefix + "cod0";
        // Generate start..
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        String contentPath = context.getExternalContext().getRequestContextPath();
        // An Ajax request is answered only for the component being refreshed, with the script from
        // encodeAjaxResponseValue wrapped in the Ajax start and end markers; no markup or
        // functions are written then.
        if (AjaxUtils.isAjaxRequest(context)) {
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }
            this.writeAjaxStart(writer);
            String ajaxValue = "";
            ajaxValue = this.encodeAjaxResponseValue(context, component);
            writer.write(ajaxValue);
            writeAjaxEnd(writer);
            return;
        }

        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        componentJS.append("<script>");
        // A missing limit becomes 0, which addCondition treats as no limit. maxTest counts input
        // rows and starts at 1 for the row written by the server; newIndex is the suffix for the
        // next added row and starts at 1 because the server row uses 0.
        componentJS.append("var " + filePrefix + "annexNum ="
            + (annexNum == null ? 0 : annexNum) + ";");
        componentJS.append("var " + filePrefix + "annexSize =" + annexSize + ";");
        if (annexType == null) {
            annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pdf,xls,xlsx,mpp";
        }
        componentJS.append("var " + filePrefix + "annexType ='" + annexType + "';");
        componentJS.append("var " + filePrefix + "maxTest =1;");
        componentJS.append("var " + filePrefix + "newIndex =1;");
        componentJS.append("var " + filePrefix + "firstFile = false;");
        componentJS.append("var " + filePrefix + "firstCodId = '" + firstCodId + "';");
        componentJS.append("var " + filePrefix + "delRowId = '';");

        componentJS.append("function " + filePrefix + "addCondition()");
        componentJS.append("{");
        // Example with a limit of 3: maxTest 1 allows a new row and becomes 2, 2 < 3 allows
        // another and becomes 3, and the next click shows the limit message instead of adding.
        componentJS.append("if(" + filePrefix + "annexNum==0 || " + filePrefix + "maxTest<"
            + filePrefix + "annexNum){");
        componentJS.append(filePrefix + "maxTest++;");
        componentJS.append("var tbl = document.getElementById(\"" + filePrefix
            + "conditionTab\");");
        componentJS.append("var rowIndex = tbl.tBodies[0].rows.length;");
        componentJS.append("var nextRow = " + filePrefix + "newIndex++;");
        componentJS.append("var row = tbl.tBodies[0].insertRow(rowIndex);");
        componentJS.append("row.setAttribute('id', '" + filePrefix + "cod'+nextRow);");
        componentJS.append("var celObj1=row.insertCell(0);");
        componentJS.append("celObj1.align=\"\";");
        componentJS.append("celObj1.style.border=\"0px;\";");
        componentJS.append("celObj1.setAttribute('style','border-width:0px;text-align: left;');");

        componentJS
            .append("celObj1.innerHTML=\"<input type='file' id ='" + filePrefix
                + "\" + nextRow + \"' name ='" + filePrefix
                + "\" + nextRow + \"' size=30 onChange=" + filePrefix //$NON-NLS-1$
                + "validateUploadFile(this,'" + filePrefix + "\" + nextRow + \"'," + filePrefix + "annexSize)>\";");//$NON-NLS-1$

        componentJS.append("var celObj4=row.insertCell(1);");
        componentJS.append("celObj4.style.border=\"0px;\";");
        componentJS.append("celObj4.setAttribute('style','border-width:0px;');");
        componentJS.append("celObj4.align=\"center\";");
        // The first row carries no delete icon. When the row recorded in firstCodId is deleted,
        // firstFile is set, so the next added row gets no icon either and becomes the new first
        // row.
        componentJS.append("if(" + filePrefix + "maxTest==1 || " + filePrefix
            + "firstFile){");
        componentJS.append("celObj4.innerHTML=\"&nbsp;\";");
        componentJS.append(filePrefix + "firstFile = false;");
        componentJS.append(filePrefix + "firstCodId = '" + filePrefix //$NON-NLS-1$
            + "cod'+nextRow;");
        componentJS.append("}else{");
        componentJS
            .append("celObj4.innerHTML=\"&nbsp;<img valign='bottom' STYLE='cursor:hand' src='"
                + contentPath
                + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png' alt='"
                + getDeleteButtonTitle()
                + "' border='0' onClick="
                + filePrefix + "delCondition('" + filePrefix //$NON-NLS-1$
                + "cod\"+nextRow+\"')>\";"); //$NON-NLS-1$
        componentJS.append("}");

        componentJS.append("}else{");

        componentJS.append(filePrefix + "showMessage('"
            + Messages.getResourceString("matrix_uploadFile_numText1")
            + (annexNum == null ? 0 : annexNum)
            + Messages.getResourceString("matrix_uploadFile_numText2") + "');");
        componentJS.append("}");
        componentJS.append("return false;");
        componentJS.append("}");

        componentJS.append("function " + filePrefix + "delCondition(rowId)");
        componentJS.append("{");
        componentJS.append("if(rowId==" + filePrefix + "firstCodId)" + filePrefix
            + "firstFile = true;");
        // maxTest is never pushed below 0, and each deletion frees a place for addCondition.
        componentJS.append("if(" + filePrefix + "maxTest>0){");
        componentJS.append(filePrefix + "maxTest--;");
        componentJS.append("}");

        componentJS.append("var tabObj = document.getElementById(\"" + filePrefix
            + "conditionTab\");");
        componentJS.append("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
        componentJS.append("if(tabObj.tBodies[0].rows[j].id==rowId){");
        componentJS.append("tabObj.deleteRow(j);");
        componentJS.append("break;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("function " + filePrefix + "showMessage(msg){");
        componentJS.append("isc.warn(msg);");
        componentJS.append("}");
        componentJS
            .append("function " + filePrefix + "validateUploadFile(target,vId,maxSize){");//$NON-NLS-1$
        componentJS.append("var vObj = document.getElementById(vId);");//$NON-NLS-1$
        componentJS.append("var filePath = vObj.value;");//$NON-NLS-1$
        componentJS
            .append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");//$NON-NLS-1$
        // The row id is rebuilt from the input id, e.g. "f:up_file_2" gives "f:up_file_cod2". A
        // rejected type deletes that row and adds a fresh empty one, which clears the chosen file.
        componentJS.append("var fileIndex =  vId.replace(\"" + filePrefix + "\",\"\");");
        componentJS.append("var delRowId = \"" + filePrefix + "cod\"+fileIndex;");
        componentJS.append(filePrefix + "delRowId = delRowId;");
        componentJS
            .append("if(!Matrix.validateUploadFileType(vId," + filePrefix + "annexType)){");
        componentJS.append(filePrefix + "showMessage(fileType+'"
            + Messages.getResourceString("matrix_uploadFile_typeText1") + "');");
        componentJS.append(filePrefix + "delCondition(delRowId);");
        componentJS.append(filePrefix + "addCondition();");
        componentJS.append("return false;");
        componentJS.append("}");

        // The size check is written only for a positive limit; the limit reaches it as the third
        // argument from each input's onchange.
        if (annexSize > 0) {
            componentJS.append("Matrix.validateFileSize(target,vId, maxSize);");
        }
        componentJS.append("}");

        // delView first asks the servlet to delete the stored file by uuid, passing the folder
        // from getFilePath, then removes the row from the view table without waiting for the
        // reply; once that table is empty the whole fileTr1 row is dropped as well.
        componentJS.append("function " + filePrefix + "delView(rowId,fileId)");
        componentJS.append("{");
        componentJS.append("RPCManager.sendRequest({httpMethod:\"POST\",");
        componentJS.append("actionURL:'" + contentPath
            + "/uploadFileHelperServlet',");
        componentJS
            .append("params:{entity:'" + "office.common.filemanage.FileManageBo"
                + "',name:'" + "fileName"
                + "',id:'uuid',"
                + "mappingType:'" + "fileType"
                + "',type:'delete',idValue:fileId");
        componentJS.append(",contents:'" + "fileContent" + "'");
        componentJS.append(",storeType:'file'");
        // The one-argument URLEncoder.encode uses the platform default charset, so how a folder
        // name with non-ASCII characters is encoded depends on the server's default.
        componentJS.append(",filePath:'" + URLEncoder.encode(getFilePath(context, component)) + "'");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append(");");
        componentJS.append("var tabObj = document.getElementById(\"" + filePrefix
            + "viewTab\");");
        componentJS.append("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
        componentJS.append("if(tabObj.tBodies[0].rows[j].id==rowId){");
        componentJS.append("tabObj.deleteRow(j);");
        componentJS.append("break;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("if(tabObj.tBodies[0].rows.length==0){");
        componentJS.append("var tabObj1 = document.getElementById(\"" + filePrefix
            + "fileTab" + "\");");
        componentJS.append("for(j=0;j<=tabObj1.tBodies[0].rows.length;j++){");
        componentJS.append("if(tabObj1.tBodies[0].rows[j].id==\"" + filePrefix
            + "fileTr1\"){");
        componentJS.append("tabObj1.deleteRow(j);");
        componentJS.append("break;");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append("}");
        // Unlike the links and delView, this request passes the file id itself as the id
        // parameter, with no idValue.
        componentJS.append("function " + filePrefix + "downLoadMatrixFile(fileId)");
        componentJS.append("{");
        componentJS.append("RPCManager.sendRequest({httpMethod:\"POST\",");
        componentJS.append("actionURL:'" + contentPath
            + "/uploadFileHelperServlet',");
        componentJS
            .append("params:{entity:'"
                + "office.common.filemanage.FileManageBo"
                + "',name:'"
                + "fileName"
                + "',id:fileId,type:'downLoad'");
        componentJS.append(",contents:'" + "fileContent" + "'");
        componentJS.append(",storeType:'file'");
        componentJS.append(",filePath:'" + URLEncoder.encode(getFilePath(context, component)) + "'");
        componentJS.append("}");
        componentJS.append("}");
        componentJS.append(");");
        componentJS.append("}");
        // Runs once after the page loads and hides the file cell when it is empty, that is when no
        // stored file was listed.
        componentJS.append("isc.Page.setEvent(\"load\","); //$NON-NLS-1$
        componentJS.append("\"" + "if(document.getElementById('" + fileTd
            + "')&&document.getElementById('" + fileTd
            + "').innerHTML==''){document.getElementById('" + fileTd + "').style.cssText='display:none;border-width:0px;';}"
            + "\"" + ",isc.Page.FIRE_ONCE);");
        componentJS.append("</script>");
        writer.startElement("div", component);
        writer.writeAttribute("id", component.getClientId(context) + "Div", null);//$NON-NLS-1$
        writer.writeAttribute("style", "", null);
        writer.startElement("table", component);
        writer.writeAttribute("border", "0", null);//$NON-NLS-1$ //$NON-NLS-2$
        writer.writeAttribute("id", filePrefix + "fileTab", null);//$NON-NLS-1$
        writer.startElement("tbody", component);
        // 是否存在了文件记录数据
        boolean isExistFile = false;
        // The stored list decides two things: whether the view table is written, and whether the
        // first input gets the required mark.
        List fileList = getUploadFileData(component, mBizId);

        if (fileList.size() > 0) {
            isExistFile = true;
        }
        // 生成已经上传的文件列表
        writer.startElement("tr", component);//$NON-NLS-1$
        writer.writeAttribute("id", filePrefix + "fileTr1", null);//$NON-NLS-1$
        writer.startElement("td", component);//$NON-NLS-1$
        writer.writeAttribute("id", fileTd, null);//$NON-NLS-1$
        writer.writeAttribute("style", "border-width:0px;hight:0px;", null);//$NON-NLS-1$
        writer.writeAttribute("align", "left", null);//$NON-NLS-1$
        // Each file gets a download link carrying the entity, field names, its uuid,
        // storeType=file and the encoded folder; the name is HTML-escaped because it is written as
        // raw text. Delete icons appear only when the control is editable and not shown as text.
        if (fileList != null && fileList.size() > 0) {
            writer.startElement("table", component);//$NON-NLS-1$
            writer.writeAttribute("id", filePrefix + "viewTab", null);//$NON-NLS-1$
            writer.writeAttribute("border", "0", null);//$NON-NLS-1$
            writer.writeAttribute("align", "left", null);//$NON-NLS-1$
            writer.writeAttribute("width", "100%", null);//$NON-NLS-1$
            writer.writeAttribute("cellpadding", "0", null);//$NON-NLS-1$
            writer.writeAttribute("cellspacing", "0", null);//$NON-NLS-1$
            writer.startElement("tbody", component);//$NON-NLS-1$
            Iterator iter = fileList.iterator();
            while (iter.hasNext()) {
                MatrixFile file = (MatrixFile) iter.next();
                writer.startElement("tr", component);//$NON-NLS-1$
                writer.writeAttribute("id", "view" + file.getId(), null);
                writer.startElement("td", component);//$NON-NLS-1$
                writer.writeAttribute("style", "border-width:0px", null);
                writer.writeAttribute("align", "left", null);
                writer.startElement("a", component);
                String downloadUrl = contentPath + "/uploadFileHelperServlet?";
                downloadUrl +=
                    "entity=" + "office.common.filemanage.FileManageBo";
                downloadUrl += "&name="
                    + "fileName";
                downloadUrl +=
                    "&mappingType="
                        + "fileType";
                downloadUrl +=
                    "&contents=" + "fileContent";
                downloadUrl += "&id=uuid";
                downloadUrl += "&idValue=" + file.getId();
                downloadUrl += "&type=downLoad";
                downloadUrl += "&storeType=" + "file";
                downloadUrl += "&filePath=" + URLEncoder.encode(getFilePath(context, component));
                writer.writeAttribute("href", downloadUrl, null);
                writer.write(escapeHtml(file.getName()));
                writer.endElement("a");
                if (canEdit && !toText) {
                    writer.startElement("img", component); //$NON-NLS-1$
                    writer.writeAttribute("valign", "bottom", null);
                    writer.writeAttribute("STYLE", "cursor:hand", null);
                    writer.writeAttribute("src",
                        contentPath
                            + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png",
                        null);
                    writer.writeAttribute("alt", getDeleteButtonTitle(), null);
                    writer.writeAttribute("border", "0", null);
                    writer.writeAttribute("onClick",
                        filePrefix + "delView('view" + file.getId() + "','" + file.getId()
                            + "')", null);
                    writer.writeAttribute("align", "left", null);
                    writer.endElement("img"); //$NON-NLS-1$
                }
                writer.endElement("td");
                writer.endElement("tr");
            }
            writer.endElement("tbody");
            writer.endElement("table");
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
        }

        // The input table and add button appear only for an editable control that is not shown as
        // text; otherwise only the stored list is written.
        if (canEdit && !toText) {
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            writer.writeAttribute("style", "border-width:0px", null);
            writer.startElement("table", component);//$NON-NLS-1$
            writer.writeAttribute("id", filePrefix + "conditionTab", null);//$NON-NLS-1$
            writer.writeAttribute("border", "0", null);//$NON-NLS-1$
            writer.writeAttribute("width", "100%", null);//$NON-NLS-1$
            writer.writeAttribute("align", "center", null);//$NON-NLS-1$
            writer.writeAttribute("cellpadding", "0", null);//$NON-NLS-1$
            writer.writeAttribute("cellspacing", "0", null);//$NON-NLS-1$
            writer.startElement("tbody", component);//$NON-NLS-1$
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.writeAttribute("id", firstCodId, null);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            writer.writeAttribute("style", "border-width:0px;TEXT-ALIGN:LEFT", null);//$NON-NLS-1$

            writer.writeAttribute("align", "", null);//$NON-NLS-1$

            writer.startElement("input", component);
            writer.writeAttribute("id", firstFileId, null);
            writer.writeAttribute("name", firstFileId, null);
            writer.writeAttribute("type", "file", null);
            // The required mark is set only while no file is stored yet, so an existing upload
            // satisfies a required control.
            if (required) {
                if (!isExistFile) {
                    writer.writeAttribute("required", "true", null);
                    writer.writeAttribute("title", component.getName(), null);
                }
            }

            // The onchange passes the input's own id and the size limit into the validation
            // function defined in the script above.
            writer.writeAttribute("onchange", filePrefix + "validateUploadFile(this,'"
                + firstFileId + "', " + annexSize + ")", null);
            writer.writeAttribute("size", "30", null);//$NON-NLS-1$
            writer.endElement("input"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
            writer.endElement("tbody");
            writer.endElement("table"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            writer.writeAttribute("style", "border-width:0px", null);

            // The add button script is appended after the function script in the same buffer, so
            // both reach the JS writer together at the end of the method.
            componentJS.append("<script>");
            componentJS.append("isc.Button.create({");
            componentJS
                .append("ID:\"" + RenderKitUtils.getMatrixComponentID(filePrefix + "addButton")
                    + "\"");
            componentJS.append(",position:\"relative\"");
            componentJS.append(",name:\"" + filePrefix + "addButton\"");
            componentJS.append(",title:\"" + getAddButtonTitle() + "\"");
            componentJS.append(",click:\"" + filePrefix + "addCondition();\"");
            componentJS.append("});");
            componentJS.append("</script>");
            writer.startElement("FONT", component);
            writer.writeAttribute("color", "red", null);
            writer.endElement("FONT"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
        }

        writer.endElement("tbody"); //$NON-NLS-1$
        writer.endElement("table");//$NON-NLS-1$
        writer.endElement("div");//$NON-NLS-1$
        jsWriter.write(componentJS.toString());

    }

    /**
     * Classic row layout: the same option reading, Ajax handling and stored list as the form
     * layout, but it returns early when the form model is missing and writes an empty script block
     * instead of per-component functions. Its add button calls file_addCondition with the client
     * id, while its delete icons call <prefix>delView.
     */
    private void smartclientCodeRepeat(StringBuffer componentJS, MFacesContext context,
        MUIComponent component) throws IOException {
        Map<String, Object> map = component.getAttributes();
        boolean required = false;
        if ("true".equals(map.get("propertyA"))) {
            required = true;
        }
        String annexType = (String) map.get("propertyC");
        String annexNum = (String) map.get("propertyB");
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        if (model == null) {
            return;
        }
        model.getFormVariables();
        Object data = null;
        String componentId = component.getId();
        String mBizId = "";
        if (getRowIndexValue(context) != null) {
            String DataListId = getDataListId(component);
            String id = DataListId + "_uuid_" + getRowIndexValue(context);
            DataObject obj = (DataObject) request.getAttribute(getMBizId(component));
            if (obj != null)
                mBizId = obj.getString("uuid");
        } else {
            mBizId = request.getParameter("mFlowBizId");
            if (mBizId == null || mBizId.trim().length() == 0) {
                mBizId = request.getParameter("mBizId");
            }
        }
        // Same size rule as the form layout: default 50, and propertyD must parse as a whole
        // number.
        long annexSize = 50;

        if (map.get("propertyD") != null) {
            annexSize = Long.parseLong((String) map.get("propertyD"));
        }
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));
        if (!rendered) {
            return;
        }
        boolean toText = RenderKitUtils.isToTextCurrentComponent(context, component);
        String uploadFileId = component.getClientId(context);
        String filePrefix = uploadFileId + "_file_";
        String firstFileId = filePrefix + "0";
        String fileTd = filePrefix + "fileTd";
        String firstCodId = filePrefix + "cod0";
        // Generate start..
        MResponseWriter writer = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        String contentPath = context.getExternalContext().getRequestContextPath();
        // As in the form layout, an Ajax request returns only the refresh script, and only for the
        // component being refreshed.
        if (AjaxUtils.isAjaxRequest(context)) {
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }
            this.writeAjaxStart(writer);
            String ajaxValue = "";
            ajaxValue = this.encodeAjaxResponseValue(context, component);
            writer.write(ajaxValue);
            writeAjaxEnd(writer);
            return;
        }

        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        componentJS.append("<script>");
        componentJS.append("</script>");

        writer.startElement("div", component);
        writer.writeAttribute("id", component.getClientId(context) + "Div", null);//$NON-NLS-1$
        writer.writeAttribute("style", "", null);
        writer.startElement("table", component);//$NON-NLS-1$
        writer.writeAttribute("border", "0", null);//$NON-NLS-1$
        writer.writeAttribute("id", filePrefix + "fileTab", null);//$NON-NLS-1$
        writer.startElement("tbody", component);
        // 是否存在了文件记录数据
        boolean isExistFile = false;
        // The business id used here comes from the row's request attribute, or from mFlowBizId and
        // then mBizId outside a row.
        List fileList = getUploadFileData(component, mBizId);

        if (fileList.size() > 0) {
            isExistFile = true;
        }
        // 生成已经上传的文件列表
        writer.startElement("tr", component);//$NON-NLS-1$
        writer.writeAttribute("id", filePrefix + "fileTr1", null);//$NON-NLS-1$
        writer.startElement("td", component);//$NON-NLS-1$
        writer.writeAttribute("id", fileTd, null);//$NON-NLS-1$
        writer.writeAttribute("style", "border-width:0px;hight:0px;", null);//$NON-NLS-1$
        writer.writeAttribute("align", "left", null);//$NON-NLS-1$
        if (fileList != null && fileList.size() > 0) {
            writer.startElement("table", component);//$NON-NLS-1$
            writer.writeAttribute("id", filePrefix + "viewTab", null);//$NON-NLS-1$
            writer.writeAttribute("border", "0", null);//$NON-NLS-1$
            writer.writeAttribute("align", "left", null);//$NON-NLS-1$
            writer.writeAttribute("width", "100%", null);//$NON-NLS-1$
            writer.writeAttribute("cellpadding", "0", null);//$NON-NLS-1$
            writer.writeAttribute("cellspacing", "0", null);//$NON-NLS-1$
            writer.startElement("tbody", component);//$NON-NLS-1$
            Iterator iter = fileList.iterator();
            while (iter.hasNext()) {
                MatrixFile file = (MatrixFile) iter.next();
                writer.startElement("tr", component);//$NON-NLS-1$
                writer.writeAttribute("id", "view" + file.getId(), null);
                writer.startElement("td", component);//$NON-NLS-1$
                writer.writeAttribute("style", "border-width:0px", null);
                writer.writeAttribute("align", "left", null);
                writer.startElement("a", component);
                String downloadUrl = contentPath + "/uploadFileHelperServlet?";
                downloadUrl +=
                    "entity=" + "office.common.filemanage.FileManageBo";
                downloadUrl += "&name="
                    + "fileName";
                downloadUrl +=
                    "&mappingType="
                        + "fileType";
                downloadUrl +=
                    "&contents=" + "fileContent";
                downloadUrl += "&id=uuid";
                downloadUrl += "&idValue=" + file.getId();
                downloadUrl += "&type=downLoad";
                downloadUrl += "&storeType=" + "file";
                downloadUrl += "&filePath=" + URLEncoder.encode(getFilePath(context, component));
                writer.writeAttribute("href", downloadUrl, null);
                writer.write(escapeHtml(file.getName()));
                writer.endElement("a");
                // Delete icons in the row layout follow the same editable and not-as-text rule as
                // the form layout.
                if (canEdit && !toText) {
                    writer.startElement("img", component); //$NON-NLS-1$
                    writer.writeAttribute("valign", "bottom", null);
                    writer.writeAttribute("STYLE", "cursor:hand", null);
                    writer.writeAttribute("src",
                        contentPath
                            + "/matrix/resource/isomorphic/skins/Enterprise/images/matrix/actions/delete.png",
                        null);
                    writer.writeAttribute("alt", getDeleteButtonTitle(), null);
                    writer.writeAttribute("border", "0", null);
                    writer.writeAttribute("onClick",
                        filePrefix + "delView('view" + file.getId() + "','" + file.getId()
                            + "')", null);
                    writer.writeAttribute("align", "left", null);
                    writer.endElement("img"); //$NON-NLS-1$
                }
                writer.endElement("td");
                writer.endElement("tr");
            }
            writer.endElement("tbody");
            writer.endElement("table");
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
        }

        if (canEdit && !toText) {
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            writer.writeAttribute("style", "border-width:0px", null);
            writer.startElement("table", component);//$NON-NLS-1$
            writer.writeAttribute("id", filePrefix + "conditionTab", null);//$NON-NLS-1$
            writer.writeAttribute("border", "0", null);//$NON-NLS-1$
            writer.writeAttribute("width", "100%", null);//$NON-NLS-1$
            writer.writeAttribute("align", "center", null);//$NON-NLS-1$
            writer.writeAttribute("cellpadding", "0", null);//$NON-NLS-1$
            writer.writeAttribute("cellspacing", "0", null);//$NON-NLS-1$
            writer.startElement("tbody", component);//$NON-NLS-1$
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.writeAttribute("id", firstCodId, null);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            writer.writeAttribute("style", "border-width:0px;TEXT-ALIGN:LEFT", null);//$NON-NLS-1$

            writer.writeAttribute("align", "", null);//$NON-NLS-1$

            writer.startElement("input", component);
            writer.writeAttribute("id", firstFileId, null);
            writer.writeAttribute("name", firstFileId, null);
            writer.writeAttribute("type", "file", null);
            // The required mark again depends on no file being stored yet for this business id and
            // component.
            if (required) {
                if (!isExistFile) {
                    writer.writeAttribute("required", "true", null);
                    writer.writeAttribute("title", component.getName(), null);
                }
            }

            writer.writeAttribute("onchange", filePrefix + "validateUploadFile(this,'"
                + firstFileId + "', " + annexSize + ")", null);
            writer.writeAttribute("size", "30", null);//$NON-NLS-1$
            writer.endElement("input"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
            writer.endElement("tbody");
            writer.endElement("table"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
            writer.startElement("tr", component);//$NON-NLS-1$
            writer.startElement("td", component);//$NON-NLS-1$
            String clientId = component.getClientId(context);
            // The hidden <clientId>_row field is always written with the value 1.
            writer.write("<input type='hidden' id='" + clientId + "_row" + "' name='"
                + clientId + "_row' value='1'/>");

            // The add button is drawn into a div carrying the component's display id, which the
            // button script names as displayId. Style example: with no component style, width or
            // height the result is "text-align:left;position:relative;;width:100px;;height:22px;".
            StringBuffer divSB = new StringBuffer();
            divSB.append("<div");
            divSB.append(" id=\""
                + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
            divSB.append(" class=\"matrixInline\"");
            String style = RenderKitUtils.getComponentStyleAttr(component);
            if (FacesUtils.isEmpty(style)) {
                style = "position:relative;";
            } else {
                // The attribute name "positioin" is looked up as written; when it is empty,
                // position:relative is appended to the component's own style.
                String positioin =
                    RenderKitUtils.getComponentStyleAttr(component, "positioin");
                if (FacesUtils.isEmpty(positioin)) {
                    style += ";position:relative;";
                }
            }
            String width = RenderKitUtils.getComponentStyleAttr(component, "width");
            if (FacesUtils.isEmpty(width)) {
                style += ";width:100px;";
            }
            String height = RenderKitUtils.getComponentStyleAttr(component, "height");
            if (FacesUtils.isEmpty(height)) {
                style += ";height:22px;";
            }
            divSB.append(" style=\"text-align:left;" + style + "\"");

            divSB.append(">");
            writer.write(divSB.toString());

            componentJS.append("<script>");
            componentJS.append("isc.Button.create({");
            componentJS
                .append("ID:\"" + RenderKitUtils.getMatrixComponentID(filePrefix + "addButton")
                    + "\"");
            componentJS.append(",position:\"relative\"");
            componentJS.append(",name:\"" + filePrefix + "addButton\"");
            componentJS.append(",title:\"" + getAddButtonTitle() + "\"");
            componentJS.append(",displayId:\""
                + RenderKitUtils.getComponentDisplayId(clientId) + "\"");
            componentJS.append(",click:\"" + "file_addCondition('" + clientId + "');\"");
            componentJS.append("});");
            componentJS.append("</script>");
            writer.startElement("FONT", component);
            writer.writeAttribute("color", "red", null);

            writer.endElement("FONT"); //$NON-NLS-1$
            writer.endElement("td"); //$NON-NLS-1$
            writer.endElement("tr"); //$NON-NLS-1$
        }

        writer.endElement("tbody"); //$NON-NLS-1$
        writer.endElement("table");//$NON-NLS-1$
        writer.endElement("div");//$NON-NLS-1$
        jsWriter.write(componentJS.toString());

    }

    /**
     * Drives the fileinput plugin. Stored files appear as previews read for mFlowBizId only, with
     * no mBizId fallback, and ordered by cOrder. New files go asynchronously to FileInputServlet,
     * not through decode. Ajax requests return without writing anything, and a control that cannot
     * be edited hides the caption, the browse button and the delete action.
     */
    private void html5FileInputCode(StringBuffer componentJS, MFacesContext context,
        MUIComponent component) throws IOException {

        DataService dataService =
            (DataService) MFormContext.getService("DataService");
        Map<String, Object> map = component.getAttributes();
        Boolean isRequired =
            Boolean.valueOf(RenderKitUtils.isRequiredCurrentComponent(context, component));
        String annexType = "jpg,png,gif,pdf";
        if (map.get("propertyC") != null) {
            annexType = (String) map.get("propertyC");
        }
        String annexNum = (String) map.get("propertyB");
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        model.getFormVariables();
        String componentId = component.getId();
        String filePrefix = component.getClientId(context);
        // The folder is computed once here and reused in every preview, delete, download and
        // upload URL below.
        String filePath = getFilePath(context, component);
        String mFlowBizId = request.getParameter("mFlowBizId");
        long annexSize = 50;

        if (map.get("propertyD") != null) {
            annexSize = Long.parseLong((String) map.get("propertyD"));
        }
        // Generate start..
        String contentPath = context.getExternalContext().getRequestContextPath();
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));
        if (AjaxUtils.isAjaxRequest(context)) {
            return;
        }
        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        boolean showCaption = true;
        boolean showBrowse = true;
        String actionDelete = "";
        // Read-only mode turns off the caption and browse button and empties the delete action
        // template, so previews stay visible without controls.
        if (!canEdit) {
            showCaption = false;
            showBrowse = false;
            actionDelete = "actionDelete: '',";
        }
        MResponseWriter htmlwriter = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        // The input id "<clientId>_fileInput1" names the element the plugin is bound to.
        String fileInputId = filePrefix + "_fileInput1";
        StringBuffer html5Str = new StringBuffer();
        StringBuffer jsStr = new StringBuffer();
        StringBuffer initialPreview = new StringBuffer();
        StringBuffer initialPreviewConfig = new StringBuffer();
        // html
        List tempFiles =
            dataService.queryList("from "
                + "office.common.filemanage.FileManageBo" + " where mBizId='" + escapeQuotes(mFlowBizId) + "'"
                + " and " + "componentId" + "='"
                + component.getId() + "' order by cOrder", null);
        // Each record adds one preview URL with type=viewFile and one config entry holding a
        // delete URL, a download URL and its uuid as key; every entry in both arrays ends with a
        // comma.
        if (tempFiles.size() > 0) {
            Iterator iter = tempFiles.iterator();
            while (iter.hasNext()) {
                DataObject tempFile = (DataObject) iter.next();
                String uuid = (String) tempFile.get("uuid");
                String fileName =
                    (String) tempFile.get("fileName");
                Long fileSize = (Long) tempFile.get("fileSize");
                String fileType =
                    (String) tempFile.get("fileType");
                // 页面预览初始化
                initialPreview.append("'uploadFileHelperServlet?entity="
                    + "office.common.filemanage.FileManageBo" + "&name="
                    + "fileName" + "&id=uuid&mappingType="
                    + "fileType" + "&idValue=" + uuid
                    + "&type=viewFile" + "&storeType=file" + "&filePath="
                    + URLEncoder.encode(filePath) + "',");
                // 页面配置初始化
                StringBuffer deleteUrl = new StringBuffer();
                StringBuffer downloadUrl = new StringBuffer();
                deleteUrl.append("uploadFileHelperServlet?entity="
                    + "office.common.filemanage.FileManageBo" + "&pluginType=fileinput&name="
                    + "fileName" + "&id=uuid&mappingType="
                    + "fileType" + "&idValue=" + uuid
                    + "&type=delete" + "&storeType=file" + "&filePath="
                    + URLEncoder.encode(filePath));
                downloadUrl.append("uploadFileHelperServlet?entity="
                    + "office.common.filemanage.FileManageBo" + "&name="
                    + "fileName" + "&id=uuid&mappingType="
                    + "fileType" + "&idValue=" + uuid
                    + "&type=downLoad" + "&storeType=file" + "&filePath="
                    + URLEncoder.encode(filePath));
                initialPreviewConfig.append("{");
                // Common image extensions, case-insensitive, are sent as the type "image"; any
                // other extension is sent as its type, escaped for the script string.
                if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("png")
                    || fileType.equalsIgnoreCase("gif") || fileType.equalsIgnoreCase("jpeg")
                    || fileType.equalsIgnoreCase("bmp")) {
                    fileType = "image";
                }
                initialPreviewConfig.append("type:'" + escapeJs(fileType) + "',");
                initialPreviewConfig.append("size:" + fileSize + ",");
                // The caption is HTML-escaped and then script-escaped because it is placed inside
                // a single-quoted script string and later shown as markup.
                initialPreviewConfig.append("caption:'" + escapeJs(escapeHtml(fileName)) + "',");
                initialPreviewConfig.append("url:'" + deleteUrl + "',");
                initialPreviewConfig.append("downloadUrl:'" + downloadUrl + "',");
                initialPreviewConfig.append("key:'" + uuid + "'");
                initialPreviewConfig.append("},");
            }
        }
        html5Str.append("<div class=\"col-sm-12\">");
        html5Str.append("<input id=\"" + fileInputId + "\" name=\"" + fileInputId + "\" ");
        // The required flag is written as an isRequired attribute on the input.
        if (isRequired) {
            html5Str.append(" isRequired=\"true\" ");
        }
        html5Str.append("multiple type=\"file\" image=\"true\" >");
        html5Str.append("</div>");
        htmlwriter.write(html5Str.toString());
        // js content
        jsStr.append("<script>");
        // getDeleteJsonData builds the form-encoded delete request for one file id; the
        // filesuccessremove handler below uses it for files uploaded in this page.
        jsStr.append("function getDeleteJsonData(idValue) {");
        jsStr.append("var json=\"entity=" + "office.common.filemanage.FileManageBo"
            + "&pluginType=fileinput&name=" + "fileName"
            + "&id=uuid&mappingType=" + "fileType"
            + "&idValue=\"+idValue+\"&type=delete&storeType=file&filePath="
            + URLEncoder.encode(filePath) + "\";");
        jsStr.append("return json;");
        jsStr.append("}");
        // Everything below runs when the document is ready, so the input element exists when the
        // plugin is bound to it.
        jsStr.append("$(function(){");
        // 统计剩余文件
        jsStr.append("var getFilsCount = function(id) {");
        jsStr.append("var count = $('#' + id).fileinput('getFilesCount');");
        jsStr.append("return count === 0 ? '你还没有剩下的文件' :'你有 ' +  count + ' 文件剩余';");
        jsStr.append("};");
        // 控件初始化
        jsStr.append("$('#" + fileInputId + "').fileinput({");
        jsStr.append("language: 'zh',");
        // 上传处理地址
        // server upload action: the files are stored under the record's id that they are listed by above (the request's
        // mFlowBizId, which a frame also holds in its hidden mFlowBizId and a form opened on its own only in its request)
        jsStr.append("uploadUrl: 'FileInputServlet?filePrefix=" + filePrefix + "&componentId=" + componentId + "&filePath=" + URLEncoder.encode(filePath)
            + "&mFlowBizId=" + URLEncoder.encode(mFlowBizId == null ? "" : mFlowBizId) + "',");
        // 地址已编码，控件不再编码
        jsStr.append("encodeUrl: false,");
        // 上传文件类型
        jsStr.append("allowedFileExtensions: ['png', 'gif', 'jpg', 'jpeg', 'bmp', 'pdf'],");
        // 异步传输
        jsStr.append("uploadAsync: true,");
        // 显示上传按钮
        jsStr.append("showUpload: true,");
        // 显示删除按钮
        jsStr.append("showRemove : false,");
        // 显示预览dom
        jsStr.append("showPreview : true,");
        // 显示完整提示
        jsStr.append("showCaption: " + showCaption + ",");
        // 显示文件选择框
        jsStr.append("showBrowse: " + showBrowse + ",");
        // 点击选择文件不打开文件选择框
        jsStr.append("browseOnZoneClick: false,");
        // 字符编码
        jsStr.append("textEncoding: 'gb2312',");
        // 删除按钮标签设置
        jsStr.append("layoutTemplates:{");
        jsStr.append(actionDelete);
        jsStr.append("removeIcon:''");
        jsStr.append("},");
        jsStr.append("removeFromPreviewOnError: true,");
        // 浏览按钮样式
        jsStr.append("browseClass: 'x-btn btn-file',");
        jsStr.append("dropZoneEnabled: true,");
        // 设置文件大小(kb)
        jsStr.append("maxFileSize: 0,");
        jsStr.append("maxFilePreviewSize: 0,");
        // With overwriteInitial false, newly chosen files are added next to the stored previews
        // instead of replacing them.
        jsStr.append("overwriteInitial: false,");
        // 初始化预览
        jsStr.append("initialPreviewAsData: true,");
        // 初始化预览类型
        jsStr.append("nitialPreviewFileType: 'image',");
        // 初始化预览配置
        jsStr.append("deleteUrl: 'deleteUrl',");
        jsStr.append("initialPreviewDownloadUrl: 'downloadUrl',");
        jsStr.append("initialPreview: [");
        jsStr.append(initialPreview.toString());
        jsStr.append("],");
        jsStr.append("initialPreviewConfig: [");
        jsStr.append(initialPreviewConfig.toString());
        jsStr.append("],");
        jsStr.append("enctype: 'multipart/form-data',");
        jsStr.append("validateInitialCount: true,");
        // 文件类型设置
        jsStr.append("previewFileIcon: '<i class=\"glyphicon glyphicon-king\"></i>',");
        // 文件上传个数限制
        jsStr.append("msgFilesTooMany: '选择上传的文件数量({n}) 超过允许的最大数值{m}！',");
        // 回调方法a
        jsStr.append("}).on('filepreupload', function(event, data, previewId, index) {");
        jsStr.append("console.log('文件正在上传！'+data.filenames);");
        // 回调方法b
        jsStr.append("}).on('fileuploaded', function (event, data, previewId, index) {");
        // The upload servlet's response body is taken as the new record's id and stored on the
        // preview element as fileid; filesuccessremove reads it back to delete that record.
        jsStr.append("var idValue = data.response;");
        jsStr.append("$('#'+previewId).attr('fileid', idValue);");
        jsStr.append("console.log('文件上传成功！'+data.filenames+data.response);");
        jsStr.append("}).on('fileerror', function(event, data, msg) {");
        jsStr.append(" console.log('文件上传失败！'+data.filenames);");
        jsStr.append("}).on('filebeforedelete', function() {");
        // Deleting a stored file waits on a promise that is resolved only when the user confirms
        // in the layer dialog; cancelling leaves it unresolved and nothing is deleted.
        jsStr.append("return new Promise(function(resolve, reject) {");
        jsStr.append("layer.confirm('您确定要删除此文件吗?删除后不可恢复。', {");
        jsStr.append("btn: ['确认','取消']");
        jsStr.append("}, function(index){");
        jsStr.append("resolve();layer.close(index);");
        jsStr.append("}, function(){");
        jsStr.append("});");
        jsStr.append("});");
        jsStr.append("}).on('filedeleted', function() {");
        jsStr.append("layer.msg('文件删除成功！'+ getFilsCount('" + fileInputId + "'), {icon: 1,time: 2000});");
        jsStr.append("}).on('filepreremove', function(event, id, index) {");
        jsStr.append("console.log('删除重新选择的文件')");
        jsStr.append("}).on('filesuccessremove', function(event, id) {");
        // A file removed after a successful upload is deleted on the server by the id saved in its
        // fileid attribute.
        jsStr.append("var idValue = $('#'+id).attr('fileid');");
        jsStr.append("\t$.ajax({");
        jsStr.append(" \t\turl:\"" + contentPath + "/uploadFileHelperServlet\",");
        jsStr.append("  \tdata:getDeleteJsonData(idValue),");
        jsStr.append("\t\tdatatype: \"json\",");
        jsStr.append("  \ttype:\"post\",");
        jsStr.append("\t\tsuccess:function(str){");
        jsStr.append("\t\t\tlayer.close(index);");
        jsStr.append("  \t}");
        jsStr.append("\t});");
        jsStr.append("}).on('fileclear',function(event){");
        jsStr.append("");
        jsStr.append("});");
        jsStr.append("});");
        jsStr.append("</script>");
        jsWriter.write(jsStr.toString());
    }

    /**
     * HTML5 row layout. All markup is built as one string and written at once; a control that is
     * not rendered is still written but hidden. Stored files get delete icons calling
     * mRepeatFileDeleteFile, and the first input calls mRepeatFileAddNextInput on change. State
     * for each row is kept on the mFileFiles object under keys starting with the client id.
     */
    private void html5CodeRepeat(StringBuffer componentJS, MFacesContext context,
        MUIComponent component) throws IOException {
        Map<String, Object> map = component.getAttributes();
        boolean required = false;
        if ("true".equals(map.get("propertyA"))) {
            required = true;
        }
        Boolean isRequired =
            Boolean.valueOf(RenderKitUtils.isRequiredCurrentComponent(context, component));
        // propertyC replaces the default list of allowed types whenever it is set.
        String annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pdf,xls,xlsx,mpp";
        String annexNum = (String) map.get("propertyB");
        if (map.get("propertyC") != null) {
            annexType = (String) map.get("propertyC");
        }
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        model.getFormVariables();
        Object data = null;
        String filePrefix = component.getClientId(context);
        String mBizId = "";
        // The row's business id comes from the DataObject under the DataList row variable, and
        // stays "" when that attribute is missing.
        if (getRowIndexValue(context) != null) {
            String DataListId = getDataListId(component);
            String id = DataListId + "_uuid_" + getRowIndexValue(context);
            DataObject obj = (DataObject) request.getAttribute(getMBizId(component));
            if (obj != null)
                mBizId = obj.getString("uuid");
        } else {
            mBizId = request.getParameter("mFlowBizId");
            if (mBizId == null || mBizId.trim().length() == 0) {
                mBizId = request.getParameter("mBizId");
            }
        }
        long annexSize = 50;

        if (map.get("propertyD") != null) {
            annexSize = Long.parseLong((String) map.get("propertyD"));
        }
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));
        MResponseWriter writer = context.getResponseWriter();
        String contentPath = context.getExternalContext().getRequestContextPath();
        // Ajax refreshes return only the script from encodeAjaxResponseValue, for the refreshed
        // component alone.
        if (AjaxUtils.isAjaxRequest(context)) {
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }
            this.writeAjaxStart(writer);
            String ajaxValue = "";
            ajaxValue = this.encodeAjaxResponseValue(context, component);
            writer.write(ajaxValue);
            writeAjaxEnd(writer);
            return;
        }

        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        MResponseWriter htmlwriter = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        String fileBoxId = filePrefix + "box";
        String fileInputDiv = filePrefix + "InputDIV";
        String firstFileInputDiv = fileInputDiv + "1";
        String fileNameUl = filePrefix + "fileNameDIV";
        String fileNameDiv = filePrefix + "fileNameDIV1";
        // Generate start..
        StringBuffer html5Str = new StringBuffer();
        boolean isExistFile = false;
        List fileList = getUploadFileData(component, mBizId);

        if (fileList.size() > 0) {
            isExistFile = true;
        }

        String width = RenderKitUtils.getComponentStyleAttr(component, "width");
        // html
        html5Str.append("<div id = \"" + filePrefix + "_div\" style=\"width:");
        // The outer div takes the component's width, or 200px when its style has none.
        if (width == null || width.trim().length() == 0) {
            html5Str.append("200px;");
        } else {
            html5Str.append(width + ";");
        }
        // Unlike the classic layouts, a control that is not rendered is still written, only hidden
        // with display: none.
        if (!rendered) {
            html5Str.append(" display: none; ");
        }
        html5Str.append("\">");
        html5Str.append("<div id = \"" + filePrefix + "fileBaseDiv\" style=\"\">");
        if (fileList != null && fileList.size() > 0) {
            html5Str.append("<table id=\"" + filePrefix + "fileBaseViewTab\">");
            Iterator iter = fileList.iterator();
            while (iter.hasNext()) {
                MatrixFile file = (MatrixFile) iter.next();
                html5Str.append("<tr>");
                html5Str.append("<td id=\"view" + file.getId()
                    + "\" style=\"height:30px;padding-right:12px\">");
                String downloadUrl = contentPath + "/uploadFileHelperServlet?";
                downloadUrl +=
                    "entity=" + "office.common.filemanage.FileManageBo";
                downloadUrl += "&name="
                    + "fileName";
                downloadUrl +=
                    "&mappingType="
                        + "fileType";
                downloadUrl +=
                    "&contents=" + "fileContent";
                downloadUrl += "&id=uuid";
                downloadUrl += "&idValue=" + file.getId();
                downloadUrl += "&type=downLoad";
                downloadUrl += "&storeType=" + "file";
                downloadUrl += "&filePath=" + URLEncoder.encode(getFilePath(context, component));
                html5Str.append("<a href=" + downloadUrl + ">" + escapeHtml(file.getName()) + "</a>");
                if (canEdit) {
                    html5Str.append("<em onclick=\"mRepeatFileDeleteFile('" + "view"
                        + file.getId() + "','" + file.getId() + "','" + filePrefix
                        + "fileBaseViewTab','" + filePrefix
                        + "box')\" class=\"ico16 affix_del_16\" title=\"\u522a\u9664\"></em>");
                }
                html5Str.append("</td>");
                html5Str.append("</tr>");
            }
            html5Str.append("</table>");
        }

        // html5 上传
        html5Str.append("<div id=\"" + fileBoxId + "\"");
        // The upload box is still written for a read-only control, only hidden.
        if (!canEdit) {
            html5Str.append(" style='display:none;'");
        }
        html5Str.append(">");
        html5Str.append("<table style=\"width:100%;\"><tbody><tr><td>");
        html5Str
            .append("<div id=\""
                + fileInputDiv
                + "\" style=\"height: 30px;float:right;width:60px;margin-left:0px;\">");
        html5Str
            .append("<div id=\""
                + firstFileInputDiv
                + "\" class=\"col-md-12 input-group  clearfix\">");
        html5Str
            .append("<a class=\"common_button2 common_button_icon file_click\" href=\"###\"><em class=\"ico16 affix_16\"></em>"
                + "添加");
        // The input name "<clientId>file1", e.g. "f:upfile1", starts with the "<clientId>file"
        // prefix that decode accepts.
        html5Str.append("<input type=\"file\" size=\"51\" name=\"" + filePrefix + "file1\" "
            + "id=\"" + filePrefix + "_fileInput1\" ");
        if (isRequired) {
            html5Str.append(" isRequired=\"true\" image=\"false\" ");
        }
        html5Str.append("onchange=\"mRepeatFileAddNextInput(this,'" + filePrefix + "')\">");
        html5Str.append("</a>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        // 实现添加文本中显示内容，的dom
        html5Str
            .append(" <ul id=\""
                + fileNameUl
                + "\" class=\"file_select  border_all clearfix\" style=\"float:left;width:calc(100% - 60px);padding:0px 5px;margin:0px;\" ");
        if (isRequired) {
            html5Str.append(" required ");
        }
        html5Str.append(" > ");
        html5Str.append("<li><a>&nbsp;</a></li>");
        html5Str.append("</ul>");
        html5Str.append("</td></tr></tbody></table>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        htmlwriter.write(html5Str.toString());
        // js content
        StringBuffer jsContent = new StringBuffer();
        // The opening tag goes straight to the JS writer, then the optional shared function, then
        // the state lines, then the closing tag, so all of it lands in one script block.
        jsWriter.write("<script>");
        // Files, index, count and limit start fresh for this row's prefix each time the row is
        // rendered.
        jsContent.append("mFileFiles." + filePrefix + "files=new Properties();");
        jsContent.append("mFileFiles." + filePrefix + "index=1;");
        jsContent.append("mFileFiles." + filePrefix + "number=0;");
        jsContent.append("mFileFiles." + filePrefix + "max=1;");
        jsContent.append("mFileFiles." + filePrefix + "annexType='" + annexType + "';");
        if (annexNum != null) {
            jsContent.append("mFileFiles." + filePrefix + "annexNum=" + annexNum + ";");
        }

        // A missing or non-numeric row index counts as 0.
        String indexValueStr = ((MUIComponentBase) component).getRowIndexValue(context);
        int indexValue = 0;
        if (indexValueStr != null && indexValueStr.trim().length() > 0) {
            try {
                indexValue = Integer.valueOf(indexValueStr);
            } catch (Exception e) {
            }
        }
        // getFileJsonData is written only for row 0, or a row whose index counts as 0, so the
        // shared function is defined once rather than once per row.
        if (indexValue == 0) {
            // 定义getFileJsonData function
            jsWriter.write("function getFileJsonData(fileId) {");
            jsWriter
                .write("var json=\"entity=" + "office.common.filemanage.FileManageBo"
                    + "&name=" + "fileName"
                    + "&id=uuid&mappingType=" + "fileType"
                    + "&type=delete&idValue=\"+fileId;");
            jsWriter
                .write("json+=\"&contents=" + "fileContent"
                    + "\";");

            jsWriter.write("json+=\"&storeType=file\";");
            jsWriter.write("json+=\"&filePath=" + URLEncoder.encode(getFilePath(context, component)) + "\";");

            jsWriter.write("return json;");
            jsWriter.write("}");
        }
        jsWriter.write(jsContent.toString());
        jsWriter.write("</script>");
    }

    /**
     * HTML5 form layout: the same markup as the row layout, but with its own functions named after
     * the client id, covering delete, extension check, count limit and adding further inputs. The
     * limit defaults to 100 here when propertyB is missing.
     */
    private void html5Code(StringBuffer componentJS, MFacesContext context,
        MUIComponent component) throws IOException {
        Map<String, Object> map = component.getAttributes();
        boolean required = false;
        if ("true".equals(map.get("propertyA"))) {
            required = true;
        }
        Boolean isRequired =
            Boolean.valueOf(RenderKitUtils.isRequiredCurrentComponent(context, component));
        String annexType = "jpg,png,gif,txt,rar,zip,doc,docx,ppt,pptx,pdf,xls,xlsx,mpp";
        if (map.get("propertyC") != null) {
            annexType = (String) map.get("propertyC");
        }
        String annexNum = (String) map.get("propertyB");
        HttpServletRequest request =
            (HttpServletRequest) context.getExternalContext().getRequest();
        FormModel model =
            (FormModel) context.getExternalContext().getRequestMap()
                .get(ActionConstants.FORM_MODEL);
        model.getFormVariables();
        Object data = null;
        String componentId = component.getId();
        String filePrefix = component.getClientId(context);
        String mBizId = "";
        // Outside a row mFlowBizId is preferred and mBizId used when it is blank.
        if (getRowIndexValue(context) != null) {
            String DataListId = getDataListId(component);
            String id = DataListId + "_uuid_" + getRowIndexValue(context);
            DataObject obj = (DataObject) request.getAttribute(getMBizId(component));
            if (obj != null)
                mBizId = obj.getString("uuid");
        } else {
            mBizId = request.getParameter("mFlowBizId");
            if (mBizId == null || mBizId.trim().length() == 0) {
                mBizId = request.getParameter("mBizId");
            }
        }
        long annexSize = 50;

        if (map.get("propertyD") != null) {
            annexSize = Long.parseLong((String) map.get("propertyD"));
        }
        Boolean rendered =
            Boolean.valueOf(RenderKitUtils.isRenderCurrentComponent(context, component));
        MResponseWriter writer = context.getResponseWriter();
        String contentPath = context.getExternalContext().getRequestContextPath();
        // An Ajax refresh returns only the script from encodeAjaxResponseValue, and only for the
        // refreshed component.
        if (AjaxUtils.isAjaxRequest(context)) {
            if (!RenderKitUtils.isRefreshCurrentComponent(context, component)) {
                return;
            }
            this.writeAjaxStart(writer);
            String ajaxValue = "";
            ajaxValue = this.encodeAjaxResponseValue(context, component);
            writer.write(ajaxValue);
            writeAjaxEnd(writer);
            return;
        }

        boolean canEdit = RenderKitUtils.canEditableCurrentComponent(context, component);
        MResponseWriter htmlwriter = context.getResponseWriter();
        MResponseWriter jsWriter = context.getJsWriter();
        String fileBoxId = filePrefix + "box";
        String fileInputDiv = filePrefix + "InputDIV";
        String firstFileInputDiv = fileInputDiv + "1";
        String fileNameUl = filePrefix + "fileNameDIV";
        String fileNameDiv = filePrefix + "fileNameDIV1";
        // Generate start..
        StringBuffer html5Str = new StringBuffer();
        boolean isExistFile = false;
        List fileList = getUploadFileData(component, mBizId);

        if (fileList.size() > 0) {
            isExistFile = true;
        }

        String width = RenderKitUtils.getComponentStyleAttr(component, "width");
        // html
        html5Str.append("<div id = \"" + filePrefix + "_div\" style=\"width:");
        if (width == null || width.trim().length() == 0) {
            html5Str.append("200px;");
        } else {
            html5Str.append(width + ";");
        }
        if (!rendered) {
            html5Str.append(" display: none; ");
        }
        html5Str.append("\">");
        html5Str.append("<div id = \"" + filePrefix + "fileBaseDiv\" style=\"\">");
        // Each stored file row has the id "view<uuid>", which delView uses to find and remove it.
        if (fileList != null && fileList.size() > 0) {
            html5Str.append("<table id=\"" + filePrefix + "fileBaseViewTab\">");
            Iterator iter = fileList.iterator();
            while (iter.hasNext()) {
                MatrixFile file = (MatrixFile) iter.next();
                html5Str.append("<tr id=\"view" + file.getId() + "\"><td style=\"height:30px\">");
                String downloadUrl = contentPath + "/uploadFileHelperServlet?";
                downloadUrl +=
                    "entity=" + "office.common.filemanage.FileManageBo";
                downloadUrl += "&name="
                    + "fileName";
                downloadUrl +=
                    "&mappingType="
                        + "fileType";
                downloadUrl +=
                    "&contents=" + "fileContent";
                downloadUrl += "&id=uuid";
                downloadUrl += "&idValue=" + file.getId();
                downloadUrl += "&type=downLoad";
                downloadUrl += "&storeType=" + "file";
                downloadUrl += "&filePath=" + URLEncoder.encode(getFilePath(context, component));
                html5Str.append("<a href=" + downloadUrl + ">" + escapeHtml(file.getName()) + "</a>");
                // Delete icons are written only for an editable control and call this control's
                // own delView.
                if (canEdit) {
                    html5Str.append("<em onclick=\"" + filePrefix + "delView('view"
                        + file.getId() + "','" + file.getId()
                        + "')\" class=\"ico16 affix_del_16\" title=\"\u522a\u9664\"></em>");
                }
                html5Str.append("</td></tr>");
            }
            html5Str.append("</table>");
        }

        // html5 上传
        html5Str.append("<div id=\"" + fileBoxId + "\"");
        // A read-only control gets the box marked readOnly and hidden.
        if (!canEdit) {
            html5Str.append(" readOnly='true' ");
            html5Str.append(" style='display:none;' ");
        }
        html5Str.append(">");
        html5Str.append("<table style=\"width:100%;\"><tbody><tr><td>");
        html5Str
            .append("<div id=\""
                + fileInputDiv
                + "\" style=\"height: 30px;float:right;width:60px;margin-left:0px;\">");
        html5Str
            .append("<div id=\""
                + firstFileInputDiv
                + "\" class=\"col-md-12 input-group input-group  clearfix\">");
        html5Str
            .append("<a class=\"common_button2 common_button_icon file_click\" href=\"###\"><em class=\"ico16 affix_16\"></em>"
                + "添加");
        html5Str.append("<input type=\"file\" size=\"51\" name=\"" + filePrefix + "file1\" "
            + "id=\"" + filePrefix + "_fileInput1\" ");
        if (isRequired) {
            html5Str.append(" isRequired=\"true\" image=\"false\" ");
        }
        // Each chosen file goes through <prefix>addNextInput, which checks it and then adds the
        // next input.
        html5Str.append("onchange=\"" + filePrefix + "addNextInput(this)\">");
        html5Str.append("</a>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        // 实现添加文本中显示内容，的dom
        html5Str
            .append(" <ul id=\""
                + fileNameUl
                + "\" class=\"file_select  border_all clearfix\" style=\"float:left;width:calc(100% - 60px);padding:0px 5px;margin:0px;\" ");
        if (isRequired) {
            html5Str.append(" required ");
        }
        html5Str.append(" > ");
        html5Str.append("<li><a>&nbsp;</a></li>");
        html5Str.append("</ul>");
        html5Str.append("</td></tr></tbody></table>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        html5Str.append("</div>");
        htmlwriter.write(html5Str.toString());
        // js
        jsWriter.write("<script>");
        // A missing limit becomes 100 in the script.
        jsWriter.write("var " + filePrefix + "annexNum ="
            + (annexNum == null ? 100 : annexNum) + ";");
        jsWriter.write("var " + filePrefix + "annexSize =" + annexSize + ";");
        jsWriter.write("var " + filePrefix + "annexType ='" + annexType + "';");
        jsWriter.write("var " + filePrefix + "maxTest =1;");
        // GetJsonData builds the form-encoded delete request for one stored file, including
        // storeType=file and the encoded folder.
        jsWriter.write("function " + filePrefix + "GetJsonData(fileId) {");
        jsWriter
            .write("var json=\"entity=" + "office.common.filemanage.FileManageBo"
                + "&name=" + "fileName"
                + "&id=uuid&mappingType=" + "fileType"
                + "&type=delete&idValue=\"+fileId;");
        jsWriter.write("json+=\"&contents=" + "fileContent" + "\";");
        jsWriter.write("json+=\"&storeType=file\";");
        jsWriter.write("json+=\"&filePath=" + URLEncoder.encode(getFilePath(context, component)) + "\";");
        jsWriter.write("return json;");
        jsWriter.write("}");
        // delView posts the delete without waiting for the reply, removes the row from the stored
        // list and shows the upload box again.
        jsWriter.write("function " + filePrefix + "delView(rowId,fileId)");
        jsWriter.write("{");
        jsWriter.write("  $.ajax({");
        jsWriter.write(" type: \"post\",");
        jsWriter.write("  url: \"" + contentPath + "/uploadFileHelperServlet\",");
        jsWriter.write("  data:" + filePrefix + "GetJsonData(fileId)");
        jsWriter.write(" });");
        jsWriter.write("var tabObj = document.getElementById(\"" + filePrefix
            + "fileBaseViewTab\");");
        jsWriter.write("for(j=0;j<=tabObj.tBodies[0].rows.length;j++){");
        jsWriter.write("if(tabObj.tBodies[0].rows[j].id==rowId){");
        jsWriter.write("tabObj.deleteRow(j);");
        jsWriter.write("break;");
        jsWriter.write("}");
        jsWriter.write("}");
        jsWriter.write("document.getElementById(\"" + fileBoxId
            + "\").style.cssText=\"display:block\";");
        jsWriter.write("}");
        jsWriter.write("</script>");

        // function
        StringBuffer jsContent = new StringBuffer();
        jsContent.append("<script>");
        // quantity 9999 and isA8geniusAdded false are not changed anywhere in this script, so
        // addInput always builds the standard input and keeps the index as the name suffix.
        jsContent.append("var " + filePrefix + "quantity = 9999;");
        jsContent.append("var " + filePrefix + "isA8geniusAdded = false;");
        jsContent.append("var " + filePrefix + "files = new Properties();");
        jsContent.append("var " + filePrefix + "number = 0;"); // 上传的个数总和
        jsContent.append("var " + filePrefix + "oldnumber = 0;"); // 上传的已有的个数总和
        // checks refuses with an alert when no file is queued, then removes empty input divs
        // between 1 and the current index and submits the element with id form_upload.
        jsContent.append("function " + filePrefix + "checks(){");
        jsContent.append("if(" + filePrefix + "number == 0 || " + filePrefix
            + "files.isEmpty()){");
        jsContent
            .append(" alert(\"选择您要上传的文件(单次上传小于50 MB)\");");
        jsContent.append("    return ;");
        jsContent.append("}");

        jsContent.append("$(\"#b1\").disable();");

        jsContent.append("show();");

        jsContent.append("for(var i = 1; i <= " + filePrefix + "index; i++){");
        jsContent.append(" var o = document.getElementById(\"file\" + i);");
        jsContent.append("if(!o){");
        jsContent.append(" continue;");
        jsContent.append("}");
        jsContent.append("if(!o.value){");
        jsContent.append(" document.getElementById(\"" + fileInputDiv
            + "\" + i).parentNode.removeChild(document.getElementById(\""
            + fileInputDiv + "\" + i));");
        jsContent.append("  }");
        jsContent.append("}");
        jsContent.append("document.getElementById('form_upload').submit();");
        jsContent.append("}");

        // The extension check is a case-insensitive containment test on the allowed list; an empty
        // or null list allows any type, and an input without a value returns false.
        jsContent.append("function " + filePrefix
            + "checkExtensions(obj,enableType){");
        jsContent.append("var filePath = obj.value;");
        jsContent.append("if (!filePath) {");
        jsContent.append("  return false;");
        jsContent.append("}");
        jsContent.append("fileType = filePath.substring(filePath.lastIndexOf(\".\")+1);");//$NON-NLS-1$
        jsContent.append("if(enableType!=null && enableType!=\"\" && enableType.toUpperCase().indexOf(fileType.toUpperCase())==-1){");//$NON-NLS-1$
        jsContent.append("return false;");
        jsContent.append("}");
        jsContent.append("return true; ");
        jsContent.append("}");

        jsContent.append("function show(){");
        jsContent.append("}");

        jsContent.append("var " + filePrefix + "index = 1;");
        jsContent.append("var " + filePrefix + "geniusNum = 0;");

        jsContent.append("function " + filePrefix + "addNextInput(obj){\n");
        jsContent.append("if(!" + filePrefix + "checkExtensions(obj," + filePrefix
            + "annexType)){\n");
        jsContent.append(filePrefix + "showMessage(fileType+'"
            + Messages.getResourceString("matrix_uploadFile_typeText1") + "');\n");
        jsContent.append(filePrefix + "removeInput(" + filePrefix + "index);\n");
        jsContent.append(filePrefix + "addInput(" + filePrefix + "index);\n");
        jsContent.append("return false;\n");
        jsContent.append("}\n");

        // The size check is written only for a positive limit; a failed check replaces the input
        // with a fresh one at the same index.
        if (annexSize > 0) {
            jsContent.append("if(!validateFileSize(obj,obj.id, " + annexSize + ")){");
            jsContent.append(filePrefix + "removeInput(" + filePrefix + "index);");
            jsContent.append(filePrefix + "addInput(" + filePrefix + "index);");

            jsContent.append("return false;");
            jsContent.append("}");
        }

        // oldnumber is refreshed from the stored list's row count on every pick, so deletions made
        // since the page loaded are counted.
        jsContent.append("if( document.getElementById(\"" + filePrefix
            + "fileBaseViewTab\")){");

        jsContent.append("var tabObj = document.getElementById(\"" + filePrefix
            + "fileBaseViewTab\");");
        jsContent.append(filePrefix
            + "oldnumber = tabObj.tBodies[0].rows.length;");
        jsContent.append("}");

        // Example with a limit of 3 and 2 stored files: the first pick sees 0 + 2 >= 3 false and
        // is accepted, making number 1; the second sees 1 + 2 >= 3 and is refused, so at most 3
        // files in total.
        jsContent.append("if( " + filePrefix + "number+" + filePrefix + "oldnumber >= "
            + filePrefix + "annexNum){");
        jsContent.append(filePrefix + "removeInput(" + filePrefix + "index);");
        jsContent.append(filePrefix + "addInput(" + filePrefix + "index);");

        jsContent.append(filePrefix + "showMessage('"
            + Messages.getResourceString("matrix_uploadFile_numText1")
            + (annexNum == null ? 0 : annexNum)
            + Messages.getResourceString("matrix_uploadFile_numText2") + "');");
        jsContent.append("return false;");
        jsContent.append("}");

        // An accepted pick hides the used input, lists the file name taken after the last
        // backslash or slash, records the path under the current index and adds a fresh input;
        // hidden inputs stay in the form, so all chosen files are posted together.
        jsContent.append(" " + filePrefix + "number++;");
        jsContent.append(" document.getElementById(\"" + fileInputDiv + "\" + "
            + filePrefix + "index).style.display = 'none';");
        jsContent.append(" var s = obj.value.lastIndexOf(\"\\\\\");");
        jsContent.append(" if(s < 0){");
        jsContent.append("s = obj.value.lastIndexOf(\"/\");");
        jsContent.append("}");
        jsContent.append("var filename = obj.value.substring(s + 1);");
        jsContent.append("var nameHTML = \"\";");
        jsContent.append("nameHTML += \"<li id='" + fileNameUl + "\" + "
            + filePrefix + "index + \"' class='margin_r_10'>\";");
        jsContent.append(" nameHTML += \"<span title='\"+filename+\"'>\";");
        jsContent.append(" nameHTML += filename;");
        jsContent.append(" nameHTML += \"</span>\";");
        jsContent.append("nameHTML += \"<em  onclick='" + filePrefix + "deleteOne(\" + "
            + filePrefix + "index + \")' class='ico16 affix_del_16' title='\u522a\u9664'></em>\";");
        jsContent.append("nameHTML += \"</li>\";");

        jsContent.append("document.getElementById(\"" + fileNameUl
            + "\").innerHTML += nameHTML;");
        jsContent.append(filePrefix + "files.put(" + filePrefix + "index, obj.value);");
        jsContent.append(filePrefix + "index++;");
        jsContent.append(filePrefix + "addInput(" + filePrefix + "index);");
        jsContent.append("return true;");
        jsContent.append("}");

        // deleteOne lowers maxTest without going below 0, then removes the input and its listed
        // name and drops the path from files.
        jsContent.append("function " + filePrefix + "deleteOne(i){");
        jsContent.append("if(" + filePrefix + "maxTest>0){");
        jsContent.append(filePrefix + "maxTest--;");
        jsContent.append("}");
        jsContent.append("var pos = " + filePrefix + "getIndex(i);");

        jsContent.append(filePrefix + "removeInput(i); ");
        jsContent.append(filePrefix + "files.remove(i);");
        jsContent.append("}");

        jsContent.append("function " + filePrefix + "showMessage(msg){");
        jsContent.append("alert(msg);");
        jsContent.append("}");

        // removeInput removes both the input div and the listed name; number is lowered only when
        // both removals succeed, so an index without a listed name, as after a rejected pick,
        // leaves the count unchanged.
        jsContent.append("function " + filePrefix + "removeInput(i){");
        jsContent.append("var errorNode = false;");
        jsContent.append(" var pos = " + filePrefix + "getIndex(i);");

        jsContent.append("try{");
        jsContent.append("document.getElementById(\"" + fileInputDiv
            + "\" + i).parentNode.removeChild(document.getElementById(\""
            + fileInputDiv + "\" + i));");
        jsContent.append(" }");
        jsContent.append("catch(e){");
        jsContent.append(" errorNode = true;");
        jsContent.append(" }");
        jsContent.append("try{");
        jsContent.append("document.getElementById(\"" + fileNameUl
            + "\" + i).parentNode.removeChild(document.getElementById(\""
            + fileNameUl + "\" + i));");
        jsContent.append("}");
        jsContent.append("catch(e){");
        jsContent.append(" errorNode = true;");
        jsContent.append("}");
        jsContent.append("if(!errorNode){");
        jsContent.append(" " + filePrefix + "number--; ");
        jsContent.append(" }");
        jsContent.append("}");

        jsContent.append("function " + filePrefix + "addInput(i){");
        jsContent.append("var e = document.createElement(\"div\");");
        jsContent.append("e.setAttribute(\"id\",\"" + fileInputDiv + "\" + i);");
        jsContent.append(" e.className = \"file_unload clearfix\";");
        jsContent.append(" var fileNameIndexFlag = i;");
        jsContent.append("if(" + filePrefix + "quantity==1)fileNameIndexFlag = 1;");
        jsContent.append(" if(" + filePrefix + "isA8geniusAdded){    ");
        jsContent.append("}else{");
        jsContent.append(" var inputHTML1 = \"\";");
        jsContent
            .append(" inputHTML1+=\"<a class=\\\"common_button2 common_button_icon file_click\\\" href=\\\"###\\\"><em class=\\\"ico16 affix_16\\\"></em>添加\";");
        jsContent.append("inputHTML1+= \"<INPUT type=\\\"file\\\" name=\\\"" + filePrefix
            + "file\" + i + \"\\\" ");
        if (isRequired) {
            jsContent.append(" isRequired=\\\"true\\\" image=\\\"false\\\" ");
        }
        // New inputs are named <clientId>file<i> so decode accepts them, and key presses on them
        // are blocked so a path cannot be typed in.
        jsContent.append(" id=\\\"" + filePrefix + "_fileInput\" + i + \"\\\" onchange=\\\""
            + filePrefix
            + "addNextInput(this)\\\" onkeydown=\\\"return false\\\" onkeypress=\\\"return false\\\" style=\\\"width: 100%\\\"/>\";");
        jsContent.append("inputHTML1+=\"</a>\";");
        jsContent.append(" e.innerHTML=inputHTML1;");

        jsContent.append("}");

        // Each new input div is appended inside the InputDIV container next to the earlier hidden
        // inputs.
        jsContent.append("document.getElementById(\"" + fileInputDiv
            + "\").appendChild(e);");
        jsContent.append("}");
        // getIndex counts div elements inside the name list until one has the id <list id><index>,
        // returning that 1-based position, or -1 when none matches.
        jsContent.append("function " + filePrefix + "getIndex(" + filePrefix + "index)");
        jsContent.append("{");
        jsContent.append("var name = '" + fileNameUl + "' + " + filePrefix
            + "index;");
        jsContent.append("var container = document.getElementById(\"" + fileNameUl
            + "\");");
        jsContent.append(" var children = container.getElementsByTagName('div');");
        jsContent.append(" var len = children.length;");
        jsContent.append(" var result = 0;");
        jsContent.append("for(i = 0;i<len;i++)");
        jsContent.append("{");
        jsContent.append(" var element = children[i];  ");
        jsContent.append("result ++;");
        jsContent.append(" if(name == element.id ) ");
        jsContent.append(" {");
        jsContent.append("return result;");
        jsContent.append("}");
        jsContent.append("}");
        jsContent.append("return -1;");
        jsContent.append("}");
        jsContent.append("</script>");
        jsWriter.write(jsContent.toString());

    }

    /**
     * 获取当前的索引 .
     * 
     * @param context 上下文对象
     * @return 当前的索引，不在记录集中时为null
     */
    private String getRowIndexValue(MFacesContext context) {
        // The entry "matrix_rowIndexvar" names another request-map entry that holds the index;
        // e.g. it holds "idx" and "idx" holds 2, giving "2". When the named entry is absent the
        // result is the text "null", not null, so callers still treat the component as inside a
        // row.
        Map requestMap = context.getExternalContext().getRequestMap();
        String rowIndexVar = (String) requestMap.get("matrix_rowIndexvar");//$NON-NLS-1$
        if (rowIndexVar != null) {
            return requestMap.get(rowIndexVar) + "";
        }
        return null;
    }

    /**
     * 获取记录集id .
     * 
     * @param component 表单控件
     * @return 记录集id
     */
    private String getDataListId(MUIComponent component) {
        // Walks up the parents to the nearest DataList; without one the result is "", which makes
        // parameter names such as "_uuid_0".
        if (component != null) {
            if (component instanceof DataList) {
                return component.getId();
            } else {
                return getDataListId(component.getParent());
            }
        }
        return "";
    }

    private String getMBizId(MUIComponent component) {
        // Returns the nearest DataList's row variable name, which the writers use as the request
        // attribute key of the current row's DataObject; "" when no DataList encloses the
        // component.
        if (component != null) {
            if (component instanceof DataList) {
                DataList dl = (DataList) component;
                return dl.getRowVar();
            } else {
                return getMBizId(component.getParent());
            }
        }
        return "";
    }

    /**
     * 转义查询语句字符串值中的单引号 .
     * 
     * @param value 要转义的值
     * @return 转义后的值
     */
    private static String escapeQuotes(String value) {
        // Doubles single quotes for a single-quoted query literal, e.g. "O'Neil" becomes
        // "O''Neil"; null passes through.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * 转义HTML文本中的特殊字符 .
     * 
     * @param value 要转义的值
     * @return 转义后的值
     */
    private static String escapeHtml(String value) {
        // "&" is replaced first so the entities produced by the later steps are not escaped again;
        // e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * 转义JavaScript字符串中的特殊字符 .
     * 
     * @param value 要转义的值
     * @return 转义后的值
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
