/*
 * Tells configured form server nodes that an entity changed by sending an HTTP request to each
 * node's refreshEntity endpoint. refresh reads the node list from the form properties and skips
 * nodes without a URL. Nodes that carry an appId are called only when it equals the current app
 * id, while nodes without one are always called. refreshNode builds the request and catches and
 * prints its own failures, so one unreachable node does not stop the others.
 */
package com.gallarel.form.util;

import com.gallarel.app.MAppContext;
import com.gallarel.form.api.MFormContext;
import com.gallarel.form.api.MFormProperties;
import com.gallarel.form.engine.foundation.FormServerNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class RefreshEntityHelper {
    
    public void refresh(String entity) throws Exception{
        
        // A null or blank entity returns at once and no node is contacted.
        if (entity == null || entity.trim().length() == 0)return;
        
        try{
            
            MFormProperties p = MFormContext.getFormProperties();
            
            @SuppressWarnings("unchecked")
            List<FormServerNode> formNodes = p.getFormNodes();
            
            if(formNodes != null && formNodes.size() > 0){
            	
                Iterator<FormServerNode> iter = formNodes.iterator();
                String target = null;
                while (iter.hasNext()) {
                    
                    FormServerNode serverNode = iter.next();
                    
                    target = serverNode.getUrl();

                    String appId = serverNode.getAppId();

                    if (target != null && target.trim().length()>0){

                        // 指定了appId的节点只在当前应用下刷新
                        if (appId != null && appId.trim().length()>0){

                            if (appId.equals(MAppContext.getCurrentAppId())){
                                refreshNode(target,entity);
                            }

                        }else{
                            refreshNode(target,entity);
                        }

                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private void refreshNode(String url,String entity){
        
        String target = url;
        
        try{
            url = url+"/refreshEntity?entity="+URLEncoder.encode(entity, "UTF-8")+"&url="+url;
            
            URL clssURL = new URL(url);
            
            URLConnection connect = clssURL.openConnection();
            
            //设置是否使用缓存
            connect.setDefaultUseCaches(false);
            connect.setUseCaches(false);
            
            //要询问连接以获取输入流
            connect.setDoInput(true);
            
            //必须设置该选项，否则会发生异常
            connect.setDoOutput(true);
            
            //打开连接
            connect.connect();
            
            //为连接创建OutputStream和ObjectOutputStream
            OutputStream ops = connect.getOutputStream();
            try{
            
            // The new ObjectOutputStream writes only its stream header to the request body; no
            // object follows it.
            new ObjectOutputStream(ops);
            
            // Asking for the input stream completes the exchange and waits for the response; the
            // body is never read, only closed.
            ops.flush();
            
            //读取返回信息
            InputStream in = connect.getInputStream();
            
            in.close();
            }catch (IOException e){
                // On an I/O failure the HTTP connection is dropped before the error is rethrown to
                // the outer catch, which prints the node URL.
                if (connect instanceof HttpURLConnection) ((HttpURLConnection) connect).disconnect();
                throw e;
            }finally{
                // The output stream is closed whether the exchange succeeded or failed.
                ops.close();
            }
            
        }catch (Exception e){
            System.out.println("ERROR INFO:Invalide refresh target: "+target);
            e.printStackTrace();
        }
    }
}
