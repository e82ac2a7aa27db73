/*
 * Exposes a java.net.URL to scripts as the "URL" type. Scripts shape the address with the
 * constructor, addPath and addParameter, each of which rebuilds m_url. They then set datas,
 * requestType and contentType and call getContent, postContent or post. All three requests go
 * through postGetContent, which refuses local files that the default access rights deny reading,
 * opens the connection, writes an optional body, and keeps the response text in receivedBuffer for
 * the result property until the next request. The static helpers pass hostname and IP checks and
 * patterns straight to IPHelper.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.network.IPHelper;
import ch.dunes.util.security.FileHandlerAccessRights;
import ch.dunes.util.security.FileHandlerAccessRightsFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;

public class JSUrl extends JSObject
{
	public static String JS_NAME = "URL";
        
        /**
         * Current address; addParameter and addPath replace it with a new URL instead of changing
         * it in place, and it is null when createInstance was given null.
         */
        protected URL m_url;
        /**
         * Body that post() sends; it stays set across requests until a script assigns it again.
         */
        private String m_datas;
        /**
         * Reset at the start of each request once the access check passes, so a failed request
         * leaves only the lines read before the failure.
         */
        private StringBuffer receivedBuffer;
        /**
         * Sent as the Content-Type header on every request, GET included.
         */
        private String contentType = "application/x-www-form-urlencoded";
        
        private String requestType = "GET";

        /**
         * Builds the scripting object through the context so it gets its prototype, then swaps in
         * the given URL; an argument that is not a URL fails the cast and is reported as an
         * EvaluatorException.
         */
        public static JSUrl createInstance(Scriptable scope, Object url)throws EvaluatorException
        {
                Context ctx = Context.getCurrentContext();

                JSUrl myObject = null;

                try 
                {
                        myObject = (JSUrl)ctx.newObject(scope, JS_NAME, null);
                        // Replaces whatever address the constructor set while the object was being
                        // created.
                        myObject.m_url = (URL)url;
                }
                catch(Exception e)
                {
                        throw new EvaluatorException("Cannot create " + JS_NAME + " object : " + e);
                }

                return myObject;
        }


	@Override
        public String getClassName()
        {
                return JS_NAME;
        }

	public void jsConstructor(Object url)throws EvaluatorException
        {
            log.debug("jsConstructor() : " + url);

            try
            {
                if(url instanceof String)
                    m_url = new URL(url.toString());
                else
                    m_url = new URL("http://localhost/");
            }
            catch(MalformedURLException e)
            {
                throw new EvaluatorException("Malformed URL");
            }

        }

        public String jsGet_url()
        {
            if(m_url != null)
                return m_url.toString();
            else
                return null;
        }

        public String jsGet_datas()
        {
            return m_datas;
        }
        
        /**
         * Any non-null value is stored as its string form, so a number 5 becomes "5".
         */
        public void jsSet_datas(Object value)
        {
            if(value != null)
                m_datas = value.toString();
            else
                m_datas = null;
        }
        
        public String jsGet_requestType()
        {
            return this.requestType;
        }
        
        /**
         * Null falls back to GET, so requestType is never null.
         */
        public void jsSet_requestType(String value)
        {
            if(value != null)
                this.requestType = value;
            else
                this.requestType = "GET";
        }
        
        public String jsGet_contentType()
        {
            return this.contentType;
        }
        
        public void jsSet_contentType(String newContentType)
        {
            this.contentType = newContentType;
        }
        
        public String jsGet_result()
        {
            if(this.receivedBuffer != null)
                return this.receivedBuffer.toString();
            else
                return null;
        }

        /**
         * Encodes in ISO-8859-1 with spaces as "+", so "a b&c" becomes "a+b%26c".
         */
        protected static String encodeAsURL(String value)throws UnsupportedEncodingException
        {
                return URLEncoder.encode(value, "ISO-8859-1");
        }

	/**
	 * Appends key=value to the query of m_url, keeping protocol, host and port; only the value is
	 * encoded, so the key must already be URL-safe.
	 */
	public void jsFunction_addParameter(Object key, Object value) throws EvaluatorException
	{
		String protocol = m_url.getProtocol();
		String host = m_url.getHost();
		String file = m_url.getFile();
		int port = m_url.getPort();

		try
		{
			// The first parameter opens the query with "?", and later ones join with "&": "/p"
			// gives "/p?x=1", then "/p?x=1&y=2".
			if(m_url.getQuery() == null)
				file += "?";
			else
				file += "&";

			file += key.toString() + "=" + encodeAsURL(value.toString());

			m_url = new URL(protocol, host, port, file);
		}
		catch(Exception e)
		{
			throw new EvaluatorException(e.getMessage());
		}
	}

	/**
	 * Appends the encoded value to the end of the current file part; the value is encoded whole,
	 * so its slashes become %2F.
	 */
	public void jsFunction_addPath(Object value) throws EvaluatorException
	{
		String protocol = m_url.getProtocol();
		String host = m_url.getHost();
		String file = m_url.getFile();
		int port = m_url.getPort();

		try
		{
			// For example, "/base/" with value "a/b" becomes "/base/a%2Fb".
			file += encodeAsURL(value.toString());

			m_url = new URL(protocol, host, port, file);
		}
		catch(Exception e)
		{
			throw new EvaluatorException(e.getMessage());
		}
	}

	public String jsFunction_getContent() throws EvaluatorException
        {
            return this.postGetContent(null);
        }

	public String jsFunction_postContent(Object content) throws EvaluatorException
        {
            return this.postGetContent(content.toString());
        }
        
        public String jsFunction_post() throws EvaluatorException
        {
            return this.postGetContent(m_datas);
        }
        
        /**
         * Shared body of every request method; a null content means nothing is written and the
         * connection is not opened for output.
         */
        private String postGetContent(String content) throws EvaluatorException
        {
            // For file: and jar: URLs, the read right is checked on the underlying file before any
            // connection is opened.
            File f = localFile(m_url);
            if(f != null && !FileHandlerAccessRightsFactory.getDefaultFileHandlerAccessRights()
                    .hasRights(f, FileHandlerAccessRights.Rights.read))
            {
                throw new EvaluatorException(
                        "Permission denied on file '" + f.getAbsolutePath() + "' , read not allowed");
            }

            this.receivedBuffer = new StringBuffer();
            URLConnection urlConn = null;
            DataOutputStream printout = null;
            DataInputStream input = null;
            
            try
            {
                urlConn = m_url.openConnection();

                // The request method can be set only on HTTP connections; for other schemes
                // requestType is used only in the error message.
                if(urlConn instanceof HttpURLConnection)
                    ((HttpURLConnection) urlConn).setRequestMethod(requestType);
                urlConn.setDoInput(true);
                // Output is enabled only when there is a body to send, since content decides the
                // shape of the request.
                urlConn.setDoOutput(content != null);
                urlConn.setUseCaches(false);
                urlConn.setRequestProperty("Content-Type", this.contentType);
                if(content != null)
                {
                    printout = new DataOutputStream(urlConn.getOutputStream());
                    try
                    {
                        // writeBytes keeps only the low byte of each char, so the body reaches the
                        // wire as single bytes.
                        printout.writeBytes(content);
                        printout.flush();
                    }
                    finally
                    {
                        printout.close();
                    }
                }

                // The response is decoded with the platform default charset and read line by line.
                input = new DataInputStream(urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(input));
                String str;
                while (null != ((str = reader.readLine())))
                {
                    // Line terminators are normalised to "\n", and every line gets one, including
                    // the last.
                    this.receivedBuffer.append(str + "\n");
                }                
            }
            catch(Exception ex)
            {
                // Every failure in opening, writing or reading ends up as one EvaluatorException
                // that names the request type.
                throw new EvaluatorException("HTTP " + this.requestType + " error : " + ex.getMessage());
            }
            finally
            {
                if(input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch(Exception ex)
                    {
                        IgnoredException.ignore(ex);
                    }
                }
                // Disconnecting applies only to HTTP; the reader is closed above through its
                // underlying stream.
                if(urlConn instanceof HttpURLConnection)
                    ((HttpURLConnection) urlConn).disconnect();
            }
            
            return this.receivedBuffer.toString();
        }

        /**
         * The local file that opening this URL reads (for a jar: URL, the file of the URL before its "!/"),
         * or null when it reads none.
         */
        static File localFile(URL url) throws EvaluatorException
        {
            if(url != null && "jar".equalsIgnoreCase(url.getProtocol()))
            {
                try
                {
                    // For "jar:file:/x/y.jar!/a", the file part is "file:/x/y.jar!/a"; cutting it
                    // at "!/" and recursing gives the file /x/y.jar.
                    return localFile(new URL(url.getFile().substring(0, url.getFile().indexOf("!/"))));
                }
                catch(MalformedURLException e)
                {
                    throw new EvaluatorException(e.getMessage());
                }
            }
            if(url != null && "file".equalsIgnoreCase(url.getProtocol()))
                return new File(URLDecoder.decode(url.getPath().replace("+", "%2B"), StandardCharsets.UTF_8));
            return null;
        }

	@Override
        public Object unwrap()
        {
                return m_url;
        }

	/**
	 * Returns the URL text whatever the type hint, so string use in scripts shows the address.
	 */
	@Override
        public Object getDefaultValue(Class typeHint)
        {
                return m_url.toString();
        }
	
	/**
	 * These static functions and the ones below pass straight to IPHelper and keep no state of
	 * their own.
	 */
	public static String jsFunction_getHostnameOrIPPatternStr()
	{
		return IPHelper.getHostnameOrIPRegexStr();
	}
	public static String jsFunction_getHostnamePatternStr()
	{
		return IPHelper.getHostnameRegexStr();
	}

	public static String jsFunction_getIPAddressPatternStr()
	{
		return IPHelper.getIPAddressRegexStr();
	}
	
	public static String jsFunction_getIPv4AddressPatternStr()
	{
		return IPHelper.getIPv4AddressRegexStr();
	}
	
	public static String jsFunction_getIPv6AddressPatternStr()
	{
		return IPHelper.getIPv6AddressRegexStr();
	}

	public static boolean jsFunction_isValidHostname(String hostname)
	{
		return IPHelper.isHostname(hostname);
	}
	
	public static boolean jsFunction_isValidHostnameOrIPAddress(String hostOrIP)
	{
		return IPHelper.isHostnameOrIPAddress(hostOrIP);
	}

	public static boolean jsFunction_isValidIPAddress(String ipAddress)
	{
		return IPHelper.isIPAddress(ipAddress);
	}
	
	public static boolean jsFunction_isValidIPv4Address(String ipAddress)
	{
		return IPHelper.isIpV4Address(ipAddress);
	}

	public static boolean jsFunction_isValidIPv6Address(String ipAddress)
	{
		return IPHelper.isIpV6Address(ipAddress);
	}
	
	public static String jsFunction_escapeHost(String ipAddress)
	{
		return IPHelper.escapeHost(ipAddress);
	}

	public static String jsFunction_unescapeHost(String ipAddress)
	{
		return IPHelper.unescapeHost(ipAddress);
	}
	
        /**
         * Builds an address with three query parameters on a fixed host and prints the fetched
         * response, or the stack trace if it fails.
         */
        public static void main(String[] args)
        {
            try
            {
                    JSUrl jsurl = new JSUrl();
                    jsurl.jsConstructor("http://api.clickatell.com/http/auth");
                    jsurl.jsFunction_addParameter("api_id", "YOUR_API_ID");
                    jsurl.jsFunction_addParameter("user", "user@mail.example");
                    jsurl.jsFunction_addParameter("password", "YOUR_PASSWORD");
                    String ret = jsurl.jsFunction_getContent();
                    System.out.println("ret : \n" + ret);
            }
            catch(Exception ex)
            {
                    ex.printStackTrace();
            }
        }

}
