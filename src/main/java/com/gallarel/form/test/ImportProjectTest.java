/*
 * Interactive copy tool that reads a source project root and a destination, each a drive-lettered
 * Windows path, and mirrors the source tree into the destination. It omits .svn entries, .java,
 * .dt and .flow files, and items named backbean. main validates the input, copyProject recurses
 * through directories and creates each target before descending, and copyFile streams one file's
 * contents.
 */
package com.gallarel.form.test;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据用户输入的路径，将现有项目全部导入到其他项目中
 */
public class ImportProjectTest {
	
   
   public static void main(String[] args) throws Exception{
        String srcPath = null;
        BufferedReader inputBuff = null;
        File targetFile = null;
        System.out.println("please input MatrixForm src dir(for example D:\\src)->");
        inputBuff = new BufferedReader(new InputStreamReader(System.in));
        srcPath = inputBuff.readLine();
        // The source must match the drive pattern and then exist. A path re-entered in the
        // existence loop is not tested against the pattern again.
        while(!isValidExportPath(srcPath)){
            System.out.println("src path is invalid,please input again->");
            inputBuff = new BufferedReader(new InputStreamReader(System.in));
            srcPath = inputBuff.readLine();
        }
        File srcRoot = new File(srcPath);
        while(!srcRoot.exists()){
               System.out.println("src path is invalid,please input again->");
               inputBuff = new BufferedReader(new InputStreamReader(System.in));
               srcPath = inputBuff.readLine();
               srcRoot = new File(srcPath);
        } 
        System.out.println("MatrixForm src path->"+srcPath);
        
        System.out.println("please input Export dir(for example D:\\Dir)-->");
        BufferedReader strExport = new BufferedReader(new InputStreamReader(System.in));
        String targetExportPath = strExport.readLine();
        // The destination is only checked against the pattern. It may not exist yet, since
        // copyProject creates folders as needed.
        while(!isValidExportPath(targetExportPath)){
        	System.out.println("please input Export dir again-->");
            strExport = new BufferedReader(new InputStreamReader(System.in));
            targetExportPath = strExport.readLine();
            }
        targetFile = new File(targetExportPath);
        
        System.out.println("target dir is->"+targetExportPath);
        copyProject(srcRoot,targetFile);
   }
    /**
     * 拷贝工程
     * @param curFile 当前工程文件
     * @param targetFile 拷贝到的目标路径
     * @throws Exception 
     * */
    private static void copyProject(File curFile,File targetFile) throws Exception{
        String subFileName = null;
	    // Null or absent inputs return at once, which is also where the recursion stops.
	    if(curFile==null || !curFile.exists()){
	    	return;
	    }
	    if(curFile.isDirectory()){
	    	//需要递归，首先将当前目录取出
	    	File[] subFileList = curFile.listFiles();
	    	System.out.println("Directory  exported-->"+curFile.getName());
	    	for(File subFile:subFileList){
	    		subFileName = subFile.getName();
	    		// Excluding a directory excludes everything it contains. Names starting with .svn
	    		// and the exact name backbean are dropped, along with the listed extensions.
	    		if(!subFileName.startsWith(".svn")&&!subFileName.endsWith(".java")&&
	    				!subFileName.endsWith(".dt")&&!subFileName.equals("backbean")
	    				&&!subFileName.endsWith(".flow")){
	    			String subTargetName = subFile.getName();
	    			// For destination D:\proj and child web, the new target is D:\proj\web.
	    			subTargetName = targetFile.getPath()+"\\"+subTargetName;
	    			File subTargetFile = new File(subTargetName);
	    			// A directory target is made with mkdirs, and a file target is created empty
	    			// after its parent. The destination root exists only as a side effect of these
	    			// calls, so an empty source creates nothing.
	    			if(subFile.isDirectory()){
	    			      subTargetFile.mkdirs();
	    			}else{
	    				  subTargetFile.getParentFile().mkdirs();
	    				  subTargetFile.createNewFile();
	    			}
	    			 copyProject(subFile,subTargetFile);
	    		}
	    	}
	    }else if(curFile.isFile()) {
	    	copyFile(curFile,targetFile);
	    	System.out.println("File exported-->"+curFile.getName());
	    }
    }
    
    /**
     * 拷贝文件
     * @param curFile 当前文件
     * @param targetFile 将当前文件拷贝的文件
     * @throws Exception 
     * */
    private static void copyFile(File curFile,File targetFile) throws Exception{
    	BufferedInputStream inBuff =null; 
    	BufferedOutputStream outBuff = null;
    	InputStream input = null;
    	OutputStream out = null;
      	try{
      		input = new FileInputStream(curFile);
      		inBuff = new BufferedInputStream(input);
      		out = new FileOutputStream(targetFile);
      		outBuff = new BufferedOutputStream(out);
      		// A 5 KB buffer is filled repeatedly and only len bytes are written on each pass,
      		// until read returns -1 at the end of the file.
      		byte[] b = new byte[5*1024];
      		int len;
      		while((len=inBuff.read(b))!=-1){
      			outBuff.write(b,0,len);
      		}
      		outBuff.flush();
      	}finally{
      		// Closing the buffered streams also closes the underlying file streams. The target is
      		// truncated when it is opened, so any old content is replaced.
      		if(inBuff!=null){
      			inBuff.close(); 
      		}
      		if(outBuff!=null){
      			outBuff.close();
      		}
      	}
    }
    
    /**
     * 判断目录路径是否合法
     * @param targetPath 指定路径
     * @return 合法返回true,否则返回false 
     * */
    private static boolean isValidExportPath(String targetPath) {
    	boolean isValidEpath = false;
    	// Because of the ^, find tests only the start of the path: E:\work matches, while E: or
    	// E:/work does not.
    	Pattern pattern = Pattern.compile("^[A-Za-z]{1}:\\\\");
    	Matcher match = pattern.matcher(targetPath);
    	isValidEpath = match.find();
    	return isValidEpath;
    }
}
