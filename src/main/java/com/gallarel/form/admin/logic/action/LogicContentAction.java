/*
 * Loads and saves the script text kept for one logic entry. Request values reach the private
 * fields through their setters, and prototype scope gives each request its own instance.
 * loadLogicContentLabel turns the stored bytes into contentStr for the page. updateLogicContent
 * does the reverse: it encodes contentStr to bytes, builds a LogicContent from the fields and
 * hands it to LogicContentService. Both sides use UTF-8.
 */
package com.gallarel.form.admin.logic.action;

import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.admin.logic.model.LogicContent;
import com.gallarel.form.admin.logic.service.LogicContentService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@SuppressWarnings("serial")
@Controller
@Scope("prototype")
public class LogicContentAction extends BaseAction {
	/**
	 * Shared by both actions: it reads content by logicUuid and writes the assembled LogicContent.
	 */
	@Resource
	LogicContentService logicContentService;

	/**
	 * 逻辑编号
	 */
	private String uuid;
	/**
	 * 逻辑信息uuid
	 */
	private String logicUuid;
	/**
	 * 内容
	 */
	private byte[] content;
	/**
	 * 资源类型
	 */
	private Integer resourceType;
	/**
	 * 文件位置
	 */
	private String fileLocation;
	/**
	 * 辅助字段
	 */
	private String contentStr;

	/**
	 * 加载脚本代码
	 */
	public String loadLogicContentLabel() {
		// The lookup key is logicUuid, not uuid, so the page must supply the owning logic's uuid.
		LogicContent logicContent = logicContentService.getContentByLogicUuid(logicUuid);

		if (logicContent == null) {
			//查不到脚本时，页面拿到的logicContent为null
			logicContent = new LogicContent();
			logicContent.setLogicUuid(logicUuid);
			// The object built above is dropped, so when nothing is found the request attribute
			// below is null, as the existing comment describes.
			logicContent = null;
		} else {
			try {
				byte[] bytesContent = logicContent.getContent();
				if (bytesContent != null) {
					// Decoded as UTF-8 to match updateLogicContent's encoding; when the stored
					// content is null, contentStr keeps whatever value the request bound.
					contentStr = new String(bytesContent, "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				request.setAttribute("exception", e);
				// Any decoding failure goes to the "error" result, with the exception placed in
				// the request for that page.
				return "error";

			}

		}
		request.setAttribute("logicContent", logicContent);

		return "loadLogicContent";

	}

	/**
	 * 更新编辑的脚本代码
	 */
	public String updateLogicContent() {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			LogicContent logicContent = new LogicContent();
			//内容为空串时保存为null
			byte[] contentBytes = null;

			// Both null and "" leave contentBytes null; for example "ab" becomes a 2-byte array.
			if (contentStr != null && contentStr.length() > 0) {
				try {
					contentBytes = contentStr.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					request.setAttribute("exception", e);
					return "error";
				}
			}
			// 空串的uuid按null处理
			if (uuid != null && uuid.length() == 0) {
				logicContent.setUuid(null);
			} else {
				logicContent.setUuid(uuid);
			}
			logicContent.setContent(contentBytes);
			logicContent.setFileLocation(fileLocation);
			logicContent.setLogicUuid(logicUuid);
			logicContent.setResourceType(resourceType);
			logicContentService.updateLogicContent(logicContent);
			// The printed text is the whole reply; the method returns null instead of a result
			// name.
			out.print("更新成功!");
		} catch (IOException e) {
			e.printStackTrace();
			request.setAttribute("exception", e);
			return "error";
		}
		return null;
	}

	/** ***************************getter和setter方法********************************************* */

	public LogicContentService getLogicContentService() {
		return logicContentService;
	}

	public void setLogicContentService(LogicContentService logicContentService) {
		this.logicContentService = logicContentService;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLogicUuid() {
		return logicUuid;
	}

	public void setLogicUuid(String logicUuid) {
		this.logicUuid = logicUuid;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Integer getResourceType() {
		return resourceType;
	}

	public void setResourceType(Integer resourceType) {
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

}
