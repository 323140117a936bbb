/* Stand-in for the browser's part, which cannot be had here: it reads a page, creates each
   <applet> with its <param>s, gives all of them one AppletContext and shows them in one Frame,
   in page order. Run: java -cp target/dapplets.jar stubs/pageviewer.java URL */

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class pageviewer implements AppletContext
{
    public Vector<Applet> Applets = new Vector<Applet>();
    Frame Window = new Frame();
    boolean Started = false;

    // Creates the page's applets, lays them out and calls init() on each
    public pageviewer(URL Page) throws Exception
    {
        URL CodeBase = new URL(Page, ".");
        Matcher Tag = Pattern.compile("(?is)<applet(.*?)>(.*?)</applet>").matcher(new String(Page.openStream().readAllBytes()));
        Window.setTitle(Page.toString());
        Window.setLayout(new FlowLayout(FlowLayout.LEFT));
        while (Tag.find()) {
            HashMap<String, String> Params = new HashMap<String, String>();
            Matcher Param = Pattern.compile("(?is)<param(.*?)>").matcher(Tag.group(2));
            while (Param.find())
                Params.put(Attribute(Param.group(1), "name").toUpperCase(), Attribute(Param.group(1), "value"));

            Applet App = (Applet) Class.forName(Attribute(Tag.group(1), "code").replace(".class", "")).getDeclaredConstructor().newInstance();
            App.setStub(new AppletStub() {
                // Always true, whereas a browser reports an applet active only between its start
                // and stop calls.
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return Page; }
                public URL getCodeBase() { return CodeBase; }
                public String getParameter(String Name) { return Params.get(Name.toUpperCase()); }
                public AppletContext getAppletContext() { return pageviewer.this; }
                // Ignored, where a browser may resize the applet.
                public void appletResize(int Width, int Height) { }
            });
            App.setPreferredSize(new Dimension(Integer.parseInt(Attribute(Tag.group(1), "width")),
                                               Integer.parseInt(Attribute(Tag.group(1), "height"))));
            Window.add(App);
            Applets.add(App);
        }
        Window.pack();
        for (Applet App : Applets) App.init();
        Window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { Close(); System.exit(0); }
            // As a browser does when its page is left and come back to
            public void windowIconified(WindowEvent e) { for (Applet App : Applets) App.stop(); }
            public void windowDeiconified(WindowEvent e) { for (Applet App : Applets) App.start(); }
        });
    }

    // Value of an attribute, quoted or not, of a tag's text
    static String Attribute(String Text, String Name)
    {
        Matcher Value = Pattern.compile("(?i)\\b" + Name + "\\s*=\\s*(\"([^\"]*)\"|([^\\s>]*))").matcher(Text);
        Value.find();
        return Value.group(2) != null ? Value.group(2) : Value.group(3);
    }

    public void Start()
    {
        Window.setVisible(true);
        for (Applet App : Applets) App.start();
        Started = true;
    }

    public void Close()
    {
        for (Applet App : Applets) { if (Started) App.stop(); App.destroy(); }
        Window.dispose();
    }

    public Enumeration<Applet> getApplets() { return Applets.elements(); }
    public Image getImage(URL Url) { return Toolkit.getDefaultToolkit().getImage(Url); }
    /**
     * Null for any name, where a browser returns the page's applet of that name.
     */
    public Applet getApplet(String Name) { return null; }
    public AudioClip getAudioClip(URL Url) { return null; }
    public void showDocument(URL Url) { }
    public void showDocument(URL Url, String Target) { }
    public void showStatus(String Status) { }
    /**
     * Streams are not kept: getStream and getStreamKeys give null, where a browser returns the
     * stream stored under a key and an iterator of the keys.
     */
    public void setStream(String Key, InputStream Stream) { }
    public InputStream getStream(String Key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }

    public static void main(String[] Args) throws Exception
    {
        new pageviewer(new URL(Args[0])).Start();
    }
}
