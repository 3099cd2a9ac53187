/*
 * Loads and saves the text content attached to an entity as a Struts2 action managed by Spring.
 * The container injects the servlet request and response through the two Aware callbacks before an
 * action method runs, and request parameters reach the fields through the setters.
 * initMybatisContent and loadEntityContentLabel fill contentStr and put an EntityContent into the
 * request under "entityContent", then return the "loadQueryObjectContent" result.
 * updateEntityContent builds a record from the bound fields, saves it through the service, records
 * the change for mid and writes a plain text status straight to the response, returning null so no
 * result is rendered.
 */
package com.gallarel.form.admin.entity.action;

import com.gallarel.form.admin.catalog.service.CatalogService;
import com.gallarel.form.admin.common.utils.CommonUtil;
import com.gallarel.form.admin.entity.model.EntityContent;
import com.gallarel.form.admin.entity.service.EntityContentService;
import com.gallarel.servlet.FormPathContent;
import com.opensymphony.xwork2.ActionSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.dom4j.Document;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a fresh instance per lookup, so the per-request fields below are not
 * shared between calls.
 */
@Controller
@Scope("prototype")
public class EntityContentAction extends ActionSupport implements ServletRequestAware, ServletResponseAware {
	@Resource
	EntityContentService entityContentService;
	
	@Resource
	CatalogService catalogService;
	
	/**
	 * Set by setServletRequest and used without a null check by every action method.
	 */
	HttpServletRequest request;
	HttpServletResponse response;
    private String uuid;
    private String entityUuid;
    private Integer type;
    private String contentStr;
    private int resourceType;
    private String fileLocation;
    private boolean saveAndPublish;
    private String entity;
    
    private String mid;

    /**
     * Asks the service for an XML document built from mid and entityUuid, pretty-prints it into
     * contentStr, and wraps the bound fields in a new EntityContent for the view.
     */
    public String initMybatisContent() {
        EntityContent entityContent = new EntityContent();
        Document initDocument = entityContentService.initMyBatisContent(mid, entityUuid);
        try {
            contentStr = CommonUtil.xmlFormat(initDocument);
        } catch (Exception e) {
            e.printStackTrace();
            request.setAttribute("exception", e);
            e.printStackTrace();
            return "error";
        }
        entityContent.setEntityUuid(entityUuid);
        entityContent.setFileLocation(this.fileLocation);
        entityContent.setResourceType(this.resourceType);
        entityContent.setType(this.type);
        // A blank or whitespace-only uuid is left unset on the record.
        if (this.uuid != null && this.uuid.trim().length() > 0) {
            entityContent.setUuid(this.uuid);
        }
        // The formatted XML stays in contentStr only and is not copied into the record's content.
        request.setAttribute("entityContent", entityContent);
        return "loadQueryObjectContent";
    }

    /**
     * Reads the type 3 content either from a file (when the entity's store type is 2) or from the
     * service, defaulting to an empty record in both cases.
     */
    public String loadEntityContentLabel() {
        // Overrides any bound type, so this method always works on type 3.
        type = 3;
        EntityContent entityContent = null;
        // Comparing through Integer.equals means a null store type takes the else branch instead
        // of failing on unboxing.
        if (new Integer(2).equals(entityContentService.getStoreTypeByUuid(entityUuid))) {
        	entityContent = new EntityContent();
        	entityContent.setEntityUuid(entityUuid);
        	entityContent.setUuid(null);
        	entityContent.setType(type);
			entityContent.setResourceType(CommonUtil.getResourceType());
        	String nodeUrl= FormPathContent.entityToUrl(entity, 3);
        	try {
        		// The directory is everything before the last slash. For example, "a/b/c" gives
        		// directory "a/b" and file "a/b/c_mybatis.xml". A path with no slash makes
        		// substring throw, which lands in the catch below.
        		int lastSlash = nodeUrl.lastIndexOf("/");
            	String theUrl = nodeUrl.substring(0, lastSlash);
            	File urlFile = new File(theUrl);
            	if (!urlFile.exists()) {
					urlFile.mkdirs();
				}
            	File thefile = new File(nodeUrl + "_mybatis.xml");
            	// A missing file is created empty, so the first load finds a file to read.
            	if (!thefile.exists()) {
					thefile.createNewFile();
				}
            	FileInputStream fileInput = new FileInputStream(thefile);
            	try {
                Document document = CommonUtil.getXmlDocument(fileInput);
                // When no document is parsed, contentStr is cleared and the record's content stays
                // unset.
                if (document == null) {
                	contentStr = null;
                } else {
                	contentStr = CommonUtil.xmlFormat(document);
                    entityContent.setContent(contentStr.getBytes("utf-8"));
                }
            	} finally {
            		// Closing in finally releases the file even when parsing or formatting throws.
            		fileInput.close();
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else {
        	// Other store types read the stored record by entity uuid, type 3 and entity.
        	entityContent = entityContentService.getContentByEntityUuid(entityUuid, type,entity);
            // With no stored record, a blank type 3 record is shown and contentStr is cleared.
            if (entityContent == null) {
                entityContent = new EntityContent();
                entityContent.setEntityUuid(entityUuid);
                entityContent.setUuid(null);
                entityContent.setType(3);
                entityContent.setResourceType(CommonUtil.getResourceType());
                contentStr = null;
            } else {
            	try {
                    byte[] bytesContent = entityContent.getContent();
                    // When the stored content is null, contentStr keeps whatever value the request
                    // bound.
                    if (bytesContent != null) {
                        contentStr = new String(bytesContent, "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    request.setAttribute("exception", e);
                    return "error";
                }
            }
        	
        }
        request.setAttribute("entityContent", entityContent);
        return "loadQueryObjectContent";
    }
    

    /**
     * Writes its outcome as text to the response instead of returning a view name.
     */
    public String updateEntityContent() {
		EntityContent entityContent = new EntityContent();
		PrintWriter out = null;
		byte[] contentBytes = null;
		try {
			out = response.getWriter();
			// Blank or whitespace-only content is saved as null bytes. Other content is encoded as
			// UTF-8.
			if (this.contentStr != null && this.contentStr.trim().length() > 0) {
				contentBytes = this.contentStr.getBytes("utf-8");
			}
			entityContent.setContent(contentBytes);
			if (this.uuid != null && this.uuid.trim().length() > 0) {
				entityContent.setUuid(this.uuid);
			} else {
				entityContent.setUuid(null);
			}
			entityContent.setFileLocation(this.fileLocation);
			entityContent.setResourceType(this.resourceType);
			entityContent.setType(this.type);
			entityContent.setEntityUuid(entityUuid);
			// The change is recorded for mid only after the save returns, because an exception
			// jumps straight to the catch.
			entityContentService.saveOrUpdateEntityContent(entityContent,
					saveAndPublish,entity);
			catalogService.recordChanges(mid);
			if (saveAndPublish) {
				// The text reports "save and publish succeeded" or "save succeeded", depending on
				// saveAndPublish.
				out.print("保存并发布成功!");
			} else {
				out.print("保存成功!");
			}
		}catch (Exception e) {	
			try {
				out = response.getWriter();
				out.write("保存失败!");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}
		// Null tells Struts2 not to render a result, since the response body is already written.
		return null;
	}

	/**
	 * Called by the servlet interceptor before the action method.
	 */
	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;

	}

	@Override
	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getEntityUuid() {
		return entityUuid;
	}

	public void setEntityUuid(String entityUuid) {
		this.entityUuid = entityUuid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public EntityContentService getEntityContentService() {
		return entityContentService;
	}

	public void setEntityContentService(EntityContentService entityContentService) {
		this.entityContentService = entityContentService;
	}

	public boolean getSaveAndPublish() {
		return saveAndPublish;
	}

	public void setSaveAndPublish(boolean saveAndPublish) {
		this.saveAndPublish = saveAndPublish;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

}
