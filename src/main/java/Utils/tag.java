/*
 * Holds the live state of one tag: its name, the configuration from Configure, the latest value as
 * text, the state, error and alarm codes, and a list of applets kept in an appletinfo. The txt and
 * vec classes read and write these public fields directly, and use IsInError and the Get...Str
 * methods to decide how to show the tag. The code constants are final instance fields set from
 * literals. That makes them constant expressions usable as switch labels, reached through an
 * instance as in MyTag.TAG_STATE_IDLE.
 */
package Utils;

/* Brief description: Defines the actual state of a tag.

   Warning: The size of 'AppletsList' is defined on "appletinfo.java"
*/
public class tag
{
    
// STATES
    public final int TAG_STATE_UNKNOWN  =    0;

    /**
     * IDLE, READ and WRITE (1 to 3) are the only states IsInError treats as healthy.
     */
    public final int TAG_STATE_IDLE     =    1;
    public final int TAG_STATE_READ     =    2;
    public final int TAG_STATE_WRITE    =    3;
    
    public final int TAG_STATE_RDERROR  =    4;
    public final int TAG_STATE_WRERROR  =    5;
    public final int TAG_STATE_RDINITER =    6;
    public final int TAG_STATE_WRINITER =    7;
   
// ERRORS
    public final int TAG_ERROR_OK           =    0;
    public final int TAG_ERROR_UNKNOWN      =    1;
    public final int TAG_ERROR_TIMEOUT      =    2;
    public final int TAG_ERROR_SYNTAX       =    3;
    public final int TAG_ERROR_COMM         =    4;
    public final int TAG_ERROR_EXCEP        =    5;
    public final int TAG_ERROR_INVCOMM      =    6;
    public final int TAG_ERROR_BUSY         =    7;
    public final int TAG_ERROR_REQUEST      =    8;
    public final int TAG_ERROR_ADDRESS      =    9;
    public final int TAG_ERROR_NOTAG        =   10;
    
    /**
     * Kept apart from the 0 to 10 block; GetErrorStr has its own case for it.
     */
    public final int TAG_ERROR_NOCOMMAPP    =   100;    // releated to assigned gw
    
// ALARM
    public final int TAG_ALARM_OK       =   0;
    public final int TAG_ALARM_ALARM    =   1;
    public final int TAG_ALARM_ACK      =   2;

// TYPES
    public final int TAG_TYPE_DIGITAL   =   0;
    public final int TAG_TYPE_INTEGER   =   1;
    public final int TAG_TYPE_FLOAT     =   2;

// VARIABLES
    public String     Name;
    public int        Index;
    public int        Type;
    public boolean    ReadOnly;
    public double     WrLo;
    public double     WrHi;
    public boolean    HasChanged;
    /**
     * The latest value as text. Callers parse it with Double.parseDouble, so it starts as "0" and
     * parses before any value arrives.
     */
    public String     StrValue;
    public int        State;
    public int        Error;
    public int        Alarm;   
    public boolean    TagConfigured; 
    /**
     * Each tag owns its own appletinfo instance.
     */
    public appletinfo AppletsList = new appletinfo();

/*                          METHODS
---------------------------------------------------------------------*/
    public tag(String TagName)
    {
        Name=TagName;
        // Index -1 and TagConfigured false mark the tag as not yet configured. State starts as
        // UNKNOWN, so IsInError reports true until State is set to 1, 2 or 3.
        Index=-1;
        Type=TAG_TYPE_DIGITAL;
        ReadOnly=true;
        WrLo=0;
        WrHi=0;
        HasChanged = false;
        StrValue="0";
        State=TAG_STATE_UNKNOWN;
        Error=TAG_ERROR_OK;
        Alarm=TAG_ALARM_OK;
        TagConfigured=false;
    }
    
    public void AddApplet(String AppletName)
    {
        AppletsList.AddApplet(AppletName);
    }
    
    /**
     * Stores the index, type and write limits and marks the tag as configured; WrLo and WrHi are
     * only stored here.
     */
    public void Configure(int Ix, int TagType, boolean RO, double WriteLo, double WriteHi)
    {
        Index=Ix;
        Type=TagType;
        ReadOnly=RO;
        WrLo=WriteLo;
        WrHi=WriteHi;
        TagConfigured=true;
    }

    public void MarkAppletConfigured(String AppName)
    {
        // Only positions above -1 are passed on, so an applet name not in the list is ignored.
        int AppletPos = AppletsList.GetAppletPos(AppName);
        if (AppletPos>-1)
            AppletsList.MarkAsConfigured(AppletPos);
    }
    
    public String GetStateStr()
    {
        // Each code maps to fixed text, and any value outside the defined set gives "Undefined".
        switch (State)
        {
            case TAG_STATE_UNKNOWN:  return ("Unknown");
            case TAG_STATE_IDLE:     return ("Idle");
            case TAG_STATE_READ:     return ("Read");
            case TAG_STATE_WRITE:    return ("Write");
            case TAG_STATE_RDERROR:  return ("Read Error");
            case TAG_STATE_WRERROR:  return ("Write Error");
            case TAG_STATE_RDINITER: return ("Read Initialization Error");
            case TAG_STATE_WRINITER: return ("Write Initialization Error");
            default: return ("Undefined");
        }
    }
    
    public String GetErrorStr()
    {
        switch (Error)
        {
            case TAG_ERROR_OK            : return ("Ok");
            case TAG_ERROR_UNKNOWN       : return ("Unknown");
            case TAG_ERROR_TIMEOUT       : return ("Timeout");
            case TAG_ERROR_SYNTAX        : return ("Syntax Error");
            case TAG_ERROR_COMM          : return ("Communication Error");
            case TAG_ERROR_EXCEP         : return ("Exception");
            case TAG_ERROR_INVCOMM       : return ("Invalid COM");
            case TAG_ERROR_BUSY          : return ("Busy");
            case TAG_ERROR_REQUEST       : return ("Wrong Request");
            case TAG_ERROR_ADDRESS       : return ("Invalid Address");
            case TAG_ERROR_NOTAG         : return ("Unknown Tag");
            case TAG_ERROR_NOCOMMAPP     : return ("Capplet Not Present");   // releated to assigned gw
            default: return ("Undefined");                
        }
    }

    public String GetAlarmStr()
    {
        switch (Alarm)
        {
            case TAG_ALARM_OK        : return("Ok");
            case TAG_ALARM_ALARM     : return("Alarm");
            case TAG_ALARM_ACK       : return("Acknowledged");
            default: return ("Undefined");
        }
    }
    
    public boolean IsInError()
    {
        if (Error!=TAG_ERROR_OK)
            return true;
            
        // Example: Error 0 with State 2 is healthy. State 4 (read error) or State 0 (unknown)
        // counts as in error even while Error is 0.
        return (State<TAG_STATE_IDLE || State>TAG_STATE_WRITE);
    }
}
