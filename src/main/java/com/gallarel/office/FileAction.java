/*
 * Takes an uploaded image through the imgFile, imgFileContentType and imgFileFileName properties,
 * set through their setters before uploadImage runs. uploadImage checks the extension and reads
 * the whole file into memory. It then saves the bytes as an ImageFile entity tied to the request's
 * mFlowBizId and writes the same bytes to disk, reporting problems through the err_msg request
 * attribute.
 */
package com.gallarel.office;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.form.admin.common.action.BaseAction;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.util.DataObjectHelper;

import commonj.sdo.DataObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.UUID;

public class FileAction extends BaseAction {
	/**
	 * 上传文件封装类
	 * file对应jsp文件file的name
	 * ContentType对应file的ContentType
	 */
	private File imgFile;
	private String imgFileContentType;
	private String imgFileFileName;
	
	public File getImgFile() {
	    return imgFile;
	}
	
	public void setImgFile(File imgFile) {
	    this.imgFile = imgFile;
	}
	
	public String getImgFileContentType() {
	    return imgFileContentType;
	}
	
	public void setImgFileContentType(String imgFileContentType) {
	    this.imgFileContentType = imgFileContentType;
	}
	
	public String getImgFileFileName() {
	    return imgFileFileName;
	}
	
	public void setImgFileFileName(String imgFileFileName) {
	    this.imgFileFileName = imgFileFileName;
	}
	
	/**
	 * 上传文件
	 */
	public String uploadImage(){
	        // Every path returns the view name upload_image; any exception, including a null file
	        // name, only sets the generic failure message.
	        try {
	                //获取文件的后缀名
	                int dotIndex = getImgFileFileName().lastIndexOf(".");
	                // The extension is everything after the last dot, lower-cased, or the whole
	                // name when there is no dot; e.g. Photo.JPG gives jpg.
	                String imgType = getImgFileFileName().substring(dotIndex + 1, getImgFileFileName().length()).toLowerCase();
	                // Wrapping the type in # forces an exact match, so jp or pn is rejected even
	                // though each is a substring of an allowed type.
	                if (!("#jpg#jpeg#gif#png#bmp#icon#".contains("#" + imgType + "#"))) {
	                        request.setAttribute("err_msg", "只支持jpg|jpeg|gif|png|bmp|icon格式图片文件!");
	                        return "upload_image";
	                }
	                
	    			//读取文件
	    			InputStream is = new FileInputStream(imgFile);
	    			int the_size = 250;
	    			int size;
	    			long fileSize;
	    			byte[] image;
	    			try {
	    				size = is.available()/1024;
	    				// fileSize is the stream's available() count, read before any bytes are
	    				// consumed.
	    				fileSize = is.available();
	    				image = toByteArray(is);
	    				is.read(image);
	    			} finally {
	    				is.close();
	    			}
	    			// One random uuid names both the entity's fileUuid and the disk file, keeping
	    			// the two linked.
	    			String uuid = UUID.randomUUID().toString();
	    			String mFlowBizId=request.getParameter("mFlowBizId");
	    			DataObject imageFile=DataObjectHelper.getDataObjectOfEntity("office.info.news.ImageFile");
	    			imageFile.set("fileUuid",uuid);
	    			imageFile.set("fileName",getImgFileFileName());
	    			imageFile.set("fileSize",fileSize);
	    			imageFile.set("fileType",imgType);
	    			imageFile.set("fileContent",image);
	    			imageFile.set("mBizId",mFlowBizId);
	    			imageFile.set("createDate",new Timestamp(System.currentTimeMillis()));
	    			DataService dataService = (DataService) MFormContext.getService("DataService");
	    			dataService.save(imageFile);
	    			// where ImageNewsServlet reads and PlateNewsService.deleteNews deletes it: <upload path>/news/image/<fileUuid>.<type>
	    			File imageDir = new File(MFormContext.getFormProperties().getFileUploadPath().replace("$", ""), "news/image");
	    			imageDir.mkdirs();
	    			Files.write(new File(imageDir, uuid + "." + imgType).toPath(), image);
	    			request.setAttribute("file", image);
	                return "upload_image";
	        } catch (Exception e) {
	                request.setAttribute("err_msg", "上传文件失败!");
	                return "upload_image";
	        }
	}
	
	 /**
	  * Reads the stream to its end in 4096-byte chunks and returns all bytes; it leaves closing to
	  * uploadImage's finally block.
	  */
	 private static byte[] toByteArray(InputStream input) throws IOException {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         int n = 0;
         while (-1 != (n = input.read(buffer))) {
             output.write(buffer, 0, n);
         }
         return output.toByteArray();
	 }
	

}
