/*
 * Base for applets that post a packet to the "apppost.cgi" script under their code base and read
 * back the reply, and that pass packets to other applets on the same page by name. AppletInit must
 * run before SendServer, because it sets the server prefix that SendServer builds its URL from.
 * Replies go into a packet the caller supplies, and errors are printed through Message with a
 * false return.
 */
package Utils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

public abstract class xapplet extends Applet
{
    /**
     * Other applets find this one by this name in SendApplet, and it prefixes every console line.
     */
    public String MyName = "NO_NAME";
    private String MyServer;
    
    public void AppletInit()
    {
        // If this has not run, MyServer is null and the URL becomes "nullapppost.cgi", which fails
        // as malformed.
        MyServer = getCodeBase().toString();
    }
    
    public boolean SendServer( packet Pkt, packet Response ) 
    {
        int OneChar = 0;

        try 
        {
            String CgiUrl = MyServer + "apppost.cgi";
            
            URL Url = new URL( CgiUrl );

            URLConnection Connection = Url.openConnection();
            // This must be set before getOutputStream, or the connection refuses to give an output
            // stream.
            Connection.setDoOutput( true );
            
            OutputStreamWriter OutStream = new OutputStreamWriter( Connection.getOutputStream() );
            BufferedWriter Out = new BufferedWriter( OutStream );
            Out.write( Pkt.GetPacket() );
            // Flush before reading so the whole packet has gone out before the reply is awaited.
            Out.flush(); 
            
            InputStream InStream = Connection.getInputStream();
            BufferedInputStream In = new BufferedInputStream( InStream );
            String StrResponse = "";
            
            // Each byte becomes one char, so multi-byte text is not decoded.
            while ( ( OneChar = In.read() ) != -1 )
                StrResponse += (char) OneChar;
            
            // Response is changed only here, so on any exception it keeps its old contents.
            Response.SetPacket(StrResponse);
            In.close();
            Out.close();
            return true;
        }
        catch ( MalformedURLException URL_Exc )
        {
            Message("Error, Malformed URL" + String.valueOf(URL_Exc) );
            return false;
        }
        catch ( IOException IO_Exc )
        {
            Message("Error, IO URL" + String.valueOf(IO_Exc) );
            return false;
        }
    }
    
    public boolean SendApplet( String AppletName, packet Request, packet Response )
    {
        AppletContext context = getAppletContext();
        Enumeration listapp = context.getApplets();
        
        while ( listapp.hasMoreElements() )
        {                
            // Next applet on the page:
            xapplet applet = (xapplet) listapp.nextElement();
        
            // Is it the addressed applet?
            if (applet.MyName.equals( AppletName ) )
            { 
                // Only the first applet with a matching name is used, and its ReceiveRequest
                // result is ignored.
                applet.ReceiveRequest( MyName, Request, Response );
                return true;
            }
        }
        
        return false;
    }
    
    // Receive request from other applet. The response is written into Response:
    public abstract boolean ReceiveRequest( String SenderName, packet Request, packet Response );
    
    // Message to applet console:
    public void Message( String Msg )
    {
        Msg = MyName + ": " + Msg;
        System.out.println(Msg);
    }
    
    public String getParameter( String key, String def ) 
    {
        // The default is used only when the parameter is missing.
        return getParameter(key) != null ? getParameter(key) : def;
    }
}
