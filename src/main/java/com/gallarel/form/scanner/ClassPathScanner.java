/*
 * Walks a directory tree or a jar or zip archive and hands every file path or entry name to each
 * registered ScanListener, then calls postScan on all listeners once the walk ends. Each listener
 * sees an entry before the walk moves on. An exception from one listener's eachScan is printed and
 * skipped, so other listeners and the walk go on; an IOException from opening the archive is
 * wrapped in ClassPathScanException and postScan is then not called. getArtifacts reads a jar
 * stream and returns its entry and parent directory names as URIs.
 */
package com.gallarel.form.scanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassPathScanner {
    private static final String PROTOCOL_FILE = "file";

    private static final String PROTOCOL_JAR = "jar";

    private static final String PROTOCOL_ZIP = "zip";

    private static final String PREFIX_FILE = "file:";

    private static final String PREFIX_JAR = "jar:";

    private static final String PREFIX_ZIP = "zip:";

    private static final String JAR_URL_SEPERATOR = "!/";

    private static final Log log = LogFactory.getLog("Listener");
    
    /**
     * Order of addition is the call order for both eachScan and postScan.
     */
    private List<ScanListener> listeners = new ArrayList<ScanListener>();
    
    public void addListener(ScanListener listener){
    	listeners.add(listener);
    }
    
    /**
     * Returns the field's own list, so changes made through it affect later scans.
     */
    public List getListeners(){
    	return listeners;
    }
    public void scan(URL url)throws ClassPathScanException{
		log.debug("begine to scan the resources");
		try{
	    	// Protocols other than file, jar and zip walk nothing, yet postScan still runs for
	    	// every listener.
	    	if (PROTOCOL_FILE.equals(url.getProtocol())) {
	            // URL.getPath keeps percent-escapes, so the path is decoded through URI; a URL
	            // that is not a valid URI keeps its raw path.
	            String path = url.getPath();
	            try {
	                String decoded = url.toURI().getPath();
	                if (decoded != null) {
	                    path = decoded;
	                }
	            } catch (URISyntaxException e) {
	                // keep the raw path
	            }
	            File root = new File(path);
	            findInDirectory(listeners,root, root);
			}
	        else if (PROTOCOL_JAR.equals(url.getProtocol())) {
	            findInJar(listeners,getJarFile(url));
			}
	        else if (PROTOCOL_ZIP.equals(url.getProtocol())) {
	            findInJar(listeners,getJarFile(url));
			}
		}catch(IOException e){
			throw new ClassPathScanException(e);
		}
		for(ScanListener ls:listeners){
			ls.postScan();
		}
    }
    
    /**
     * Strips a leading "file:", "jar:" and "zip:" in that order and cuts at the first "!/"; e.g.
     * url.getFile() of jar:file:/opt/app/lib.jar!/com/a gives "file:/opt/app/lib.jar!/com/a",
     * which becomes /opt/app/lib.jar.
     */
    public File getJarFile(URL url) {
        String file = url.getFile();
        if (file.startsWith(PREFIX_FILE)) {
            file = file.substring(PREFIX_FILE.length());
        }
        if (file.startsWith(PREFIX_JAR)) {
            file = file.substring(PREFIX_JAR.length());
        }
        if (file.startsWith(PREFIX_ZIP)) {
            file = file.substring(PREFIX_ZIP.length());
        }
        int end = file.indexOf(JAR_URL_SEPERATOR);
        if (end != -1) {
            file = file.substring(0, end);
        }
        return new File(file);
    }

    /**
     * Scan in jar file.
     * 
     * @param listeners
     * @param file
     * @throws IOException
     */
    void findInJar(List<ScanListener> listeners,File file) throws IOException {
        // Entry names are archive-relative with "/" separators, such as "com/a/B.class", and
        // directory entries are passed too.
        JarFile jarFile = null;
        
        try {
            jarFile = new JarFile(file);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String fileName = entry.getName();
                int i = 0;
                for(ScanListener ls:listeners){
                	try{
                		ls.eachScan(fileName);
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                }
            }
        }
        finally {
            // Closes the archive even when reading its entries fails.
            if (jarFile != null) {
                jarFile.close();
            }
        }
       }
    
	/**
	 * Scan in file system with directory instance and call the scan listener
	 * instance.
	 * 
	 * @param listeners
	 * @param rootDir
	 * @param dir
	 */
	void findInDirectory(List<ScanListener> listeners,File rootDir, File dir) {
		// Listeners get full paths under the root, e.g. "/app/classes/com/a/B.class", not
		// root-relative names; only regular files are reported, and directories are recursed into
		// depth first.
		File[] files = dir.listFiles();
		String rootPath = rootDir.getPath();
		// listFiles returns null when dir is not a readable directory, which ends this branch
		// quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				String fileName = file.getPath();
	        	for(ScanListener ls:listeners){
	        		try{
	        			ls.eachScan(fileName);
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        	}
			} else if (file.isDirectory()) {
				findInDirectory(listeners,rootDir, file);
			}
		}
	}
    /**
     * Both arguments must be non-null; the URL is only checked, not read. The stream is consumed
     * and closed, and entry order is lost because names pass through a HashSet.
     */
    public List<URI> getArtifacts(URL packageSourceURL, InputStream inputStream) throws IOException {
        if (packageSourceURL == null) {
            throw new IllegalArgumentException("Invalid null package source URL.");
        }
        if (inputStream == null) {
            throw new IllegalArgumentException("Invalid null source inputstream.");
        }

        // Jar input stream
        JarInputStream jar = new JarInputStream(inputStream);

        // Set stores unique directory entry names using "/" separator
        Set<String> names = new HashSet<String>();
        try {
            JarEntry entry;
            while ((entry = jar.getNextJarEntry()) != null) {
                String name = entry.getName();
                // entries starting with "." are ignored
                if (name.startsWith(".")) {
                    continue;
                }
                if (name.endsWith("/")) {
                    // chop off the trailing '/'
                    name = name.substring(0, name.length() - 1);
                }
                // add the entry if it is not present yet, together with its
                // parent directories up to the first one already present
                if (!names.contains(name)) {
                    names.add(name);
                    int s;
                    // For entry "a/b/C.class" this adds "a/b/C.class", then "a/b", "a" and "" in
                    // turn; the climb stops at the first parent already present, so "" is added
                    // once and ends every later climb.
                    while (true) {
                        s = name.lastIndexOf('/');
                        if (s == -1) {
                            name = "";
                        } else {
                            name = name.substring(0, s);
                        }
                        if (names.contains(name)) {
                            break;
                        }
                        names.add(name);
                    }
                }
            }
            List<URI> artifacts = new ArrayList<URI>();
            for (String name : names) {
                // A name that is not valid URI syntax, for example one containing a space, makes
                // URI.create throw IllegalArgumentException.
                URI uri = URI.create(name);
                artifacts.add(uri);
            }
            return artifacts;
        }
        finally {
            jar.close();
        }
    }    
}
