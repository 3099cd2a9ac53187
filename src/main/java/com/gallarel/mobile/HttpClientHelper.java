/*
 * Sends a text body to a URL and returns the reply body as a string; the mobile helpers use it to
 * call remote JSON APIs. sendHttpRequest opens a connection with caching off and both input and
 * output enabled, writes the body as UTF-8, then reads the reply through convertStreamToString,
 * which ends every line with a newline. Any exception is printed and leaves the result as the
 * empty string. Both streams are closed again in the finally block.
 */
package com.gallarel.mobile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpClientHelper
{
    //send the content to the given URL and return the response text
    public String sendHttpRequest(String url, String msgContent)
    {
        String target = url;
        String message = "";
        OutputStream ops = null;
        InputStream in = null;
        try
        {
            // A malformed URL throws here and goes to the catch, with message still "".
            URL clssURL = new URL(url);

            URLConnection connect = clssURL.openConnection();

            // This call disables caching as the default for URLConnections opened later; the next
            // line disables it for this connection.
            connect.setDefaultUseCaches(false);

            connect.setUseCaches(false);

            connect.setDoInput(true);

            // setDoOutput must be set before connect and getOutputStream. For HTTP URLs it also
            // turns a GET into a POST.
            connect.setDoOutput(true);

            connect.connect();

            // send data to the server
            ops = connect.getOutputStream();

            // The body is sent as plain UTF-8 text; a null or blank body sends nothing.
            if (msgContent != null
                    && msgContent.trim().length() > 0)
            {
                ops.write(msgContent.getBytes("UTF-8"));
            }
            
            ops.flush();

            // get data from the server
            in = connect.getInputStream();
            // write data
            message = convertStreamToString(in);
            // Both streams are closed here on success and may be closed again in finally;
            // Closeable.close has no effect on a stream that is already closed.
            in.close();
            ops.close();
        }
        catch (Exception e)
        {
            //the query string may carry credentials, so it is left out
            String safeTarget = target == null ? null : target.split("\\?", 2)[0];
            System.out.println("ERROR INFO:Invalide refresh target: "
                    + safeTarget);
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                if (ops != null)
                {
                    ops.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return message;
    }

    /**
     * Reads the whole stream line by line and always closes it, so callers must not use it
     * afterwards.
     */
    public String convertStreamToString(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try
        {
            // readLine drops the original line endings and each line gets \n added, so "a\r\nb"
            // becomes "a\nb\n".
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
