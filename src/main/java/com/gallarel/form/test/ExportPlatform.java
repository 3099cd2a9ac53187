/*
 * Console tool that asks for a source root and a target directory, both as Windows drive paths. It
 * then copies the source tree into the target recursively, leaving out .svn entries, .java, .dt
 * and .flow files, and anything named backbean. main gathers and checks the two paths, copyProject
 * walks directories and creates matching targets, and copyFile copies the bytes of each kept file.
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
 * 用于框架部署导出工具
 * 将框架的必要资源导出到指定文件夹中
 * */
public class ExportPlatform {
	
   
   public static void main(String[] args) throws Exception{
        String srcPath = null;
        BufferedReader inputBuff = null;
        File targetFile = null;
        System.out.println("please input MatrixForm src dir(for example D:\\src)->");
        inputBuff = new BufferedReader(new InputStreamReader(System.in));
        srcPath = inputBuff.readLine();
        // The first path must start with a drive letter, a colon and a backslash, and the next
        // loop then requires it to exist. A path typed inside that loop is checked only for
        // existence.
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
        while(!isValidExportPath(targetExportPath)){
        	System.out.println("please input Export dir again-->");
            strExport = new BufferedReader(new InputStreamReader(System.in));
            targetExportPath = strExport.readLine();
            }
        // The target does not have to exist, because copyProject creates directories as it needs
        // them.
        targetFile = new File(targetExportPath);
        targetFile.exists();
        
        System.out.println("target dir is->"+targetExportPath);
        long startTime = System.currentTimeMillis();
        copyProject(srcRoot,targetFile);
        long endTime = System.currentTimeMillis();
        System.out.println("");
   }
    /**
     * 拷贝工程
     * @param curFile 当前工程文件
     * @param targetFile 拷贝到的目标路径
     * @throws Exception 
     * */
    private static void copyProject(File curFile,File targetFile) throws Exception{
        String subFileName = null;
	    // A null or missing node is skipped quietly, which is where the recursion ends.
	    if(curFile==null || !curFile.exists()){
	    	return;
	    }
	    if(curFile.isDirectory()){
	    	//需要递归，首先将当前目录取出
	    	File[] subFileList = curFile.listFiles();
	    	System.out.println("Directory  exported-->"+curFile.getName());
	    	for(File subFile:subFileList){
	    		subFileName = subFile.getName();
	    		// The filter applies to files and directories alike, so an excluded directory
	    		// drops its whole subtree. .svn is matched as a prefix, and backbean only as an
	    		// exact name.
	    		if(!subFileName.startsWith(".svn")&&!subFileName.endsWith(".java")&&
	    				!subFileName.endsWith(".dt")&&!subFileName.equals("backbean")
	    				&&!subFileName.endsWith(".flow")){
	    			String subTargetName = subFile.getName();
	    			// Child targets are joined with a backslash; for example, target D:\out and
	    			// child conf give D:\out\conf.
	    			subTargetName = targetFile.getPath()+"\\"+subTargetName;
	    			File subTargetFile = new File(subTargetName);
	    			// A directory is created before recursing into it, and a file first gets an
	    			// empty placeholder. The top target is created only through mkdirs on its
	    			// first child, so an empty source leaves it absent.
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
      		// Copies in 5 KB chunks and writes only the len bytes that each read returns.
      		byte[] b = new byte[5*1024];
      		int len;
      		while((len=inBuff.read(b))!=-1){
      			outBuff.write(b,0,len);
      		}
      		outBuff.flush();
      	}finally{
      		// Closing the buffered wrappers also closes the file streams beneath them. An existing
      		// target was truncated when it was opened, so its old content is replaced.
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
    	// Because of the ^, find checks only the prefix: D:\src and d:\ match, while D:, D:/src or
    	// a relative path do not.
    	Pattern pattern = Pattern.compile("^[A-Za-z]{1}:\\\\");
    	Matcher match = pattern.matcher(targetPath);
    	isValidEpath = match.find();
    	return isValidEpath;
    }
}
