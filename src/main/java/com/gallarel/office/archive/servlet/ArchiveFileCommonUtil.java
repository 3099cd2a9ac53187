/*
 * Reads a stored file's bytes from a directory by picking the first entry whose name contains a
 * given uuid. It also copies any input stream into a byte array in 4 KB chunks. When no entry
 * matches, the bytes of a fixed notice text are returned in place of file content.
 */
package com.gallarel.office.archive.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ArchiveFileCommonUtil {
	public static final String ARCHIVE_FILE_PATH = "/archivefile";
	static final int BUFFER_SIZE = 1024*4;
	public static byte[] getFileContent(File file,String uuid){
		File dest = null;
		String fileName ;
		String fileType ;
		byte[] content = new byte[0];
		if(file!=null){
			// listFiles returns null when the path is not a directory, and its order is
			// unspecified. If several names contain the uuid, the chosen file depends on the
			// listing order.
			File[] tempList = file.listFiles(); 
			if (tempList != null && tempList.length > 0) { 
				for (File f : tempList) { 
					fileName = f.getName();
					if(fileName.contains(uuid)) {
						dest = f;
						fileType = fileName.substring(fileName.indexOf(".")+1);
						break;
					}
				}
			}
		}
		InputStream input = null;
		// If the matched file cannot be opened, the stream stays null and the empty array is
		// returned.
		if(dest!=null){
			try {
				input = new FileInputStream(dest);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			// No match yields this message's bytes in the platform default charset, so callers
			// always get a non-null array.
			String nullStr = "文件不存在或已被删除,请联系管理员!";
			input = new ByteArrayInputStream(nullStr.getBytes());
		}
		if(input!=null)
			try {
				content = InputStreamTOByte(input);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		return content;
       
	}
	public static byte[] InputStreamTOByte(InputStream in) throws IOException{  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
         byte[] data = new byte[BUFFER_SIZE];  
         int count = -1;  
         // read returns -1 only at end of stream, and each pass writes exactly the count just
         // read.
         while((count = in.read(data,0,BUFFER_SIZE)) != -1)  
        	 outStream.write(data, 0, count);  
          
         data = null;  
         return outStream.toByteArray();  
     }

}
