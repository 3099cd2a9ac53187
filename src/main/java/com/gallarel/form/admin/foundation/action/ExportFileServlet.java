/*
 * Sends an XML file download whose content is picked by the "exportType" request parameter:
 * "entity" exports an entity's property list and "formModel" exports the form model held in the
 * HTTP session. Any other value writes no body. GET is passed to doPost, so both methods behave
 * the same. The property service is fetched once in init from the Spring web application context.
 * Both handlers set an attachment header before writing bytes.
 */
package com.gallarel.form.admin.foundation.action;

import com.gallarel.form.admin.common.utils.EntityUtil;
import com.gallarel.form.admin.common.utils.FormModelUtil;
import com.gallarel.form.admin.entity.model.EntityProperty;
import com.gallarel.form.admin.entity.service.EntityPropertyService;
import com.gallarel.form.designer.action.ActionConstants;
import com.gallarel.form.model.form.FormModel;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ExportFileServlet extends HttpServlet{

	private static final long serialVersionUID = 2505101700593882125L;
	/**
	 * Set once in init and shared by every request this servlet instance serves; requests only
	 * read it.
	 */
	private EntityPropertyService entityPropertyService;

	public void init() throws ServletException {
		super.init();
		// 获取spring容器
		ServletContext servletContext = this.getServletContext();
		// The Spring root context must already be started when this servlet initializes, because
		// the bean is then fetched by the name "entityPropertyService".
		WebApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		// 获取spring的bean
		entityPropertyService = (EntityPropertyService) ctx.getBean("entityPropertyService");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// Must run before the first getParameter call, or parameters are decoded with the
		// container's default encoding.
		request.setCharacterEncoding("utf-8");
		String exportType = request.getParameter("exportType");
		if("entity".equals(exportType)){
			handleExportEntity(request,response);
		}else if("formModel".equals(exportType)){
			handleExportFormModel(request,response);
		}
		
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	
	/**
	 * 处理导出实体文件
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void handleExportEntity(HttpServletRequest request, HttpServletResponse response) throws IOException{
		// Used only for the download name, e.g. mid "order" gives "order.xml".
		String mid = request.getParameter("mid");
		String entityUuid = request.getParameter("entityUuid");
		String entityType = request.getParameter("entityType");
		List<EntityProperty> properties = null;
		//定义输出字节数据
		byte[] outputBytes = null;
		// properties stays null without an entityUuid, and the XML conversion runs only when a
		// list was obtained.
		if(entityUuid!= null){
			properties = entityPropertyService.getPropertiesByEntityId(entityUuid, false);
		}
		if(properties != null){
			outputBytes =  EntityUtil.writePropListToXml(properties, entityType);
		}
		
		//设定返回类型
		response.setContentType("text/octet-stream;charset=utf-8");
		//设定文件名称
		response.setHeader("Content-Disposition","attachment;filename="+URLEncoder.encode(mid+".xml", "UTF-8"));
		//输出流
		ServletOutputStream out=response.getOutputStream();
		//输出字节
		BufferedOutputStream bhfout=new BufferedOutputStream(out);
		bhfout.write(outputBytes);
		// Closing the buffered stream flushes it and closes the response stream.
		bhfout.close();		
	}
	
	/**
	 * 处理导出表单模型文件
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void handleExportFormModel(HttpServletRequest request, HttpServletResponse response) throws IOException{
		boolean modelIsNull = true;
		// Becomes the file name "Exception.xml" when the session holds no form model.
		String formId="Exception";
		FormModel model = null;
		// Left empty when there is no model, so the final write adds nothing after the message.
		byte[] modelContent = new byte[0];	
		
		//从session中取
		HttpSession session=request.getSession();
		model = (FormModel) session.getAttribute(ActionConstants.FORM_MODEL);
		
		if(model != null){
			modelIsNull = false;
			formId = model.getId(); 
			try {
				modelContent = FormModelUtil.modelToByteArray(model);
			} catch (Exception e) {
				e.printStackTrace();
				// Wrapped so the failure leaves through doPost's IOException, before any header is
				// set.
				throw new IOException(e);
			}
		}
		
		//设定返回类型
		response.setContentType("text/octet-stream;charset=utf-8");
		response.setHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(formId+".xml", "UTF-8"));
		//输出流
		ServletOutputStream out=response.getOutputStream();
		
		// With no model, the body is this plain message inside a file named "Exception.xml".
		if(modelIsNull){
			out.write("can't get FormModel in current session!".getBytes());
		}
		//输出字节
		out.write(modelContent);
		out.close();
		
	}

}
