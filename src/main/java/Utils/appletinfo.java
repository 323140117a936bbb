/*
 * Keeps a fixed-size list of applet names, each with a "configured" flag, in the order they were
 * added; GetAppletPos turns a name into its index, which the getters and MarkAsConfigured then
 * use.
 */
package Utils;

/*  Max number of KDApplets on a Page  */
public class appletinfo
{   
    private final int MAX_APPLETS_INFO = 128;
    private String Names[] = new String [MAX_APPLETS_INFO];
    private boolean AppConfigured[] = new boolean[MAX_APPLETS_INFO];
    private int Count=0;
    
    public void AddApplet(String AppName)
    {
        // Once 128 names are stored, further adds are silently ignored.
        if (Count>=MAX_APPLETS_INFO)
            return;
        Names[Count] = AppName;
        AppConfigured[Count] = false;
        Count++;
    }
    
    public int GetCount()
    {
        return Count;
    }

    public String GetName(int Ix)
    {
        return Names[Ix];
    }

    public boolean IsConfigured(int Ix)
    {
        return AppConfigured[Ix];
    }

    public void MarkAsConfigured(int Ix)
    {
        AppConfigured[Ix]=true;
    }
    
    /**
     * Linear scan returns the first matching index, or -1 if absent.
     */
    public int GetAppletPos(String AppName)
    {
        for (int i=0; i<Count; i++)
            if (Names[i].equals(AppName))
                return i;
                
        return -1;
    }
}
