import Utils.gex;
import Utils.packet;
import Utils.tag;
import Utils.xapplet;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Both threads run this Runnable's run(). Each picks its loop by comparing itself with Th_DabComm
 * and Th_ConfigTags.
 */
public class capplet extends xapplet implements Runnable {

    // Constants
    final int CAPPLET_MAXTAGS = 128;
    final int CAPPLET_DEFAULTSCANTIME = 1000;
    final int CAPPLET_MODE_RUN   = 0;
    final int CAPPLET_MODE_DEBUG = 1;
    final int CAPPLET_MODE_TEST  = 2;
    final Color CAPPLET_COLOR_OK  = Color.green;
    final Color CAPPLET_COLOR_NOK = Color.red;
    
    final String CAPPLET_APPLETNAME = "APPNAME_";
    

    // Private Variables
    private int LastTag = 0;
    /**
     * Fixed capacity, and AddTag does no bounds check, so LastTag must stay below CAPPLET_MAXTAGS.
     * Only entries 0..LastTag-1 are filled.
     */
    private tag[] TagList = new tag[CAPPLET_MAXTAGS];
    private int LastApplet = 0;
    private int ScanTime;
    private int RunMode = CAPPLET_MODE_RUN;
    private boolean LedState = false;
    private Color OnColor = CAPPLET_COLOR_OK;

    Thread Th_DabComm;
    Thread Th_ConfigTags;
    gex ggex;
    

    // Utility Routines

    // TagPosition: find TagName in the TagList
    //              Return Position on index or -1
    private int TagPosition(String TagName) {
        // Linear search over filled slots only; the first match wins.
        for (int j = 0; j < LastTag; j++) {
            if (TagList[j].Name.equals(TagName)) {
                return j;
            }
        }
        return -1;
    }

    // AddTag to the end of TagList
    private void AddTag(tag NewTag) {
        TagList[LastTag] = NewTag;
        LastTag++;
    }
    
    // Override to filter out by RUN or DEBUG mode
    public void Message(String Msg) {
        // Messages appear only in DEBUG and TEST mode.
        if (RunMode != CAPPLET_MODE_RUN) {
            super.Message(Msg);
        }
    }

    // Server Interface - for accepting connections from Applets

    // ReceiveRequest:
    // 1. assign name to the applet in case it doesn't have one yet
    // 2. create tags if necessary (add new ones)
    // 3. Answer the Request
    public synchronized boolean ReceiveRequest(String AppName, packet Request, packet Response) {
        String RealName;
        int TagPos;

        // 1. assign name to the applet in case it doesn't have one yet
        // or get real name from AppName
        if (AppName.startsWith(CAPPLET_APPLETNAME)) {
            // A name that already carries the prefix is kept. Any other name gets the next
            // APPNAME_n.
            RealName = AppName;
        }
        else {
            // The counter advances even when the request is not HELLO and is rejected below.
            RealName = CAPPLET_APPLETNAME+String.valueOf(LastApplet);
            LastApplet++;
        }

        // At the moment we accept only HELLO packets
        if (!Request.IsPacket("HELLO")) { return false; }

        // 2. check all tags if all listed tags are being managed by this applet
        // if some is not present, then add it to the tag's list for this applet
        for (int i = 1; i <= CAPPLET_MAXTAGS; i++) {
            // Fields TAG1, TAG2, ... are read in order. The loop stops at the first missing one or
            // after CAPPLET_MAXTAGS.
            String Field = "TAG"+Integer.toString(i);
            String TagName = Request.ReadString(Field, ".");
            if (TagName == ".") { break; }

            // A tag that is already listed is shared: this applet joins its applet list, and no
            // duplicate entry is created.
            TagPos = TagPosition(TagName);
            if (TagPos < 0) {
                // Create the new Tag and add it
                tag Tag = new tag(TagName);
                Tag.AddApplet(RealName);
                AddTag(Tag);
            }
            else {
                // Otherwise add RealName to the tag's applet list
                TagList[TagPos].AddApplet(RealName);
            }
        }

        // Create the HELLO Response
        Response.Init("PTMY"); // Packet Type My Name -- sent to the Applet
        // The reply tells the applet its assigned name and the run mode.
        Response.AddString("YOURNAME", RealName); // put RealName in the response
        Response.AddInteger("RUNMODE", RunMode);
        Message("Sending to Applet: "+Response.GetPacket());

        return true;
    }


    ////////////////////////////////////////////////////////////////////////////
    // Applet Methods
    ////////////////////////////////////////////////////////////////////////////

    // Called by the Web Browser
    public String getAppletInfo() {
        return "Communication Applet - Copyright Samplecorp 2003 (R)";
    }

    public String[][] getParameterInfo() {
        String[][] pinfo = {
            {"SCANTIME", "String", "Scan Time"},
            {"RUNMODE", "String", "Run Mode"}
        };
        return pinfo;
    }

    // Called by *Browser* when applet is first run
    public void init() {
        String Parameter;

        AppletInit();
        
        // Create the Name of the Applet
        MyName = "APPNAME_COM";

        // ggex is sized from the component size at init time.
        ggex = new gex(getWidth(), getHeight());

        // Read and set parameters
        try {
            // RunMode is still RUN while SCANTIME and RUNMODE are read. The warnings below are
            // therefore never shown.
            Parameter = getParameter("SCANTIME", Integer.toString(CAPPLET_DEFAULTSCANTIME));
            ScanTime = Integer.parseInt(Parameter);
            // The accepted range is 500..10000 ms inclusive. An out-of-range or non-integer value
            // falls back to 1000.
            if ((ScanTime < 500) || (ScanTime > 10000)) {
                Message("Parameter SCANTIME out of range (500ms..10000ms), using default ("+String.valueOf(CAPPLET_DEFAULTSCANTIME)+"ms)");
                ScanTime = CAPPLET_DEFAULTSCANTIME;
            }
        }
        catch (Exception e) {
            Message("Parameter SCANTIME malformed, using default ("+String.valueOf(CAPPLET_DEFAULTSCANTIME)+"ms)");
            ScanTime = CAPPLET_DEFAULTSCANTIME;
        }
        try {
            Parameter = getParameter("RUNMODE", "RUN");
            // The match is case-insensitive, and any value other than DEBUG or TEST means RUN.
            if (Parameter.equalsIgnoreCase("DEBUG")) { RunMode = CAPPLET_MODE_DEBUG; }
            else if (Parameter.equalsIgnoreCase("TEST")) { RunMode = CAPPLET_MODE_TEST; }
            else { RunMode = CAPPLET_MODE_RUN; }
        }
        catch (Exception e) {
            Message("Parameter RUNMODE malformed, using default (RUN)");
            RunMode = CAPPLET_MODE_RUN;
        }
    }

    public void paint(Graphics g) {
        Color NC;

        // The LED alternates between OnColor and black on each scan. OnColor is green after a good
        // READ and red after a failed request.
        if (LedState) {
            NC = OnColor;
        }
        else {
            NC = Color.black;
        }
        
        ggex.DrawPropLed(g, 0.5, 0.5, 0.4, NC, Color.white, Color.black);
    }

    // Called by *Browser* when the applet is loaded
    public void start() {
        // Start the threads
        Th_DabComm = new Thread(this);
        Th_ConfigTags = new Thread(this);
        Th_DabComm.start();
        Th_ConfigTags.start();
    }

    // Main code
    // - configure the tags requested by the applets
    // - read data and send it to the applets attached to each tag
    public void run() {
        Thread Th_Curr = Thread.currentThread();
        packet Request;
        packet Response;

        // Thread for Configuring Tags
        // -----------------------------------------------------------------------------------------------------

        while (Th_ConfigTags==Th_Curr) {
            // A configuration pass runs every 200 ms. The DabComm thread fails this loop test and
            // goes straight to the reading loop, while this thread never leaves this loop.
            try { Thread.sleep(200);} catch (InterruptedException e) { }
            // If no tags to read... nothing to do
            if (LastTag == 0) { continue; }

            // Configure all necessary Tags
            for (int i = 0; i < LastTag; i++) {
                if (!TagList[i].TagConfigured) {
                    // Tags marked NOTAG after a NAK are never requested again.
                    if (TagList[i].Error != TagList[i].TAG_ERROR_NOTAG) {
                        // TEST mode marks tags configured without asking the server.
                        if (RunMode == CAPPLET_MODE_TEST) {
                            TagList[i].TagConfigured = true;
                        }
                        else {
                            Request = new packet();
                            Response = new packet();
                            Request.Init("GETTAG");
                            Request.AddString("TAG", TagList[i].Name);
                            Message("Sending to DABin: "+Request.GetPacket());
                            if (SendServer(Request, Response) && Response.IsPacket("TAGCONFIG")) {
                                Message("Answer from DABin: "+Response.GetPacket());
                                TagList[i].Configure((int)Response.ReadInteger("INDEX",0), (int)Response.ReadInteger("TYPE",0),
                                                     Response.ReadBoolean("READONLY", false),
                                                     Response.ReadFloat("WRLO", 0), Response.ReadFloat("WRHI", 0));
                            }
                            else if (Response.IsPacket("NAK")) {
                                // A NAK marks the tag NOTAG so it is not retried. Any other
                                // failure turns the LED red, and the tag is retried on the next
                                // pass.
                                TagList[i].Error = TagList[i].TAG_ERROR_NOTAG;
                                Message("Could not Get TAG Configuration: "+Response.ReadString("REASON", "No Reason"));
                            }
                            else {
                                OnColor = CAPPLET_COLOR_NOK;
                                Message("Error sending GETTAG: "+TagList[i].Name);
                            }
                        }
                    }
                }
            }

            // Send the configuration to Applets
            for (int i = 0; i < LastTag; i++) {
                // Each applet attached to a configured tag gets YOURTAG until it answers ACK.
                // Without an ACK, it is resent on every pass.
                if (TagList[i].TagConfigured) {
                    for (int j = 0; j < TagList[i].AppletsList.GetCount(); j++) {
                        if (!TagList[i].AppletsList.IsConfigured(j)) {
                            Request = new packet();
                            Response = new packet();
                            Request.Init("YOURTAG");
                            Request.AddString("TAG", TagList[i].Name);
                            Request.AddInteger("INDEX", TagList[i].Index);
                            Request.AddInteger("TYPE", TagList[i].Type);
                            Request.AddBoolean("READONLY", TagList[i].ReadOnly);
                            // Digital tags carry no WRLO or WRHI.
                            if (TagList[i].Type != TagList[i].TAG_TYPE_DIGITAL) {
                                Request.AddFloat("WRLO", TagList[i].WrLo);
                                Request.AddFloat("WRHI", TagList[i].WrHi);
                            }
                            Message("Configuring TAG to DApplet: "+Request.GetPacket());
                            if (SendApplet(TagList[i].AppletsList.GetName(j), Request, Response)) {
                                if (Response.IsPacket("ACK")) {
                                    TagList[i].AppletsList.MarkAsConfigured(j);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Thread for Reading Data
        // -----------------------------------------------------------------------------------------------------
        String Field;
        packet ChangeRequest;
        packet ChangeResponse;

        while (Th_DabComm==Th_Curr) {
            // Wait for ScanTime milliseconds
            try { Thread.sleep(ScanTime);} catch (InterruptedException e) { }

            // The LED toggles before the tag checks, so it blinks even when there is nothing to
            // read.
            LedState = !LedState; repaint();

            // If no tags to read... nothing to do
            if (LastTag == 0) { continue; }
            // TEST mode sends no READ and keeps the LED green.
            if (RunMode == CAPPLET_MODE_TEST) {
                OnColor = CAPPLET_COLOR_OK;
                continue;
            }
            
            // Send a READ to DABin
            Request = new packet();
            Response = new packet();
            Request.Init("READ");
            int i = 0;
            int FieldIx = 1;
            boolean ExistsConfiguredTags = false;
            // TAGn numbers only configured tags, consecutively, in TagList order. VALn and STn in
            // the reply use the same numbering, so the walk below must skip exactly the same tags.
            while (i < LastTag) {
                if (TagList[i].TagConfigured) {
                    ExistsConfiguredTags = true;
                    Field = ("TAG"+Integer.toString(FieldIx));
                    Request.AddInteger(Field, TagList[i].Index);
                    FieldIx++;
                }
                i++;
            }

            if (!ExistsConfiguredTags) { continue; }
            
            Message("Sending to DABin: "+Request.GetPacket());
            boolean Success = SendServer(Request, Response);
            if (Success) { Message("Answer from DABin: "+Response.GetPacket()); }

            if (Success && Response.IsPacket("VALUES")) {
                // Process packet and send Packets to Applets
                i = 0;
                FieldIx = 1;
                while (i < LastTag) {
                    if (TagList[i].TagConfigured) {
                        // Get the Value
                        String VarValue = Response.ReadString("VAL"+Integer.toString(FieldIx),"");
                        // An empty VAL ends processing, and the remaining tags keep their cached
                        // values.
                        if (VarValue.equals("")) break; // no more values

                        short FlagStatus = (short)Response.ReadInteger("ST"+Integer.toString(FieldIx),0);
                        // Get the State, Error and Alarm
                        int VarState = FlagStatus & 0x0F;
                        int VarError = (FlagStatus >> 4) & 0x0F;
                        int VarAlarm = (FlagStatus >> 8) & 0x0F;

                        // Send the Data to applets only if Tag has changed
                        if (!(    TagList[i].StrValue.equals(VarValue)
                               && TagList[i].State == VarState
                               && TagList[i].Error == VarError
                               && TagList[i].Alarm == VarAlarm)) {
                            // CHANGE goes out only when value, state, error or alarm differs from
                            // the cache. The cache is updated before sending, so a failed send to
                            // an applet is not repeated until the tag changes again.
                            TagList[i].StrValue = VarValue;
                            TagList[i].State = VarState;
                            TagList[i].Error = VarError;
                            TagList[i].Alarm = VarAlarm;
                            ChangeRequest = new packet();
                            ChangeResponse = new packet();

                            // Send to every applet
                            for (int j = 0; j < TagList[i].AppletsList.GetCount(); j++) {
                                ChangeRequest.Init("CHANGE");
                                ChangeRequest.AddString("TAG", TagList[i].Name);
                                ChangeRequest.AddString("VALUE", TagList[i].StrValue);
                                ChangeRequest.AddInteger("STATE", TagList[i].State);
                                ChangeRequest.AddInteger("ERROR", TagList[i].Error);
                                ChangeRequest.AddInteger("ALARM", TagList[i].Alarm);
                                Message("Sending to Applet: "+ChangeRequest.GetPacket());
                                if (!SendApplet(TagList[i].AppletsList.GetName(j),
                                                ChangeRequest, ChangeResponse)
                                        || !ChangeResponse.IsPacket("ACK")) {
                                    Message("Coudn't send to Applet: "+Request.GetPacket());
                                }
                            }
                        }
                        FieldIx++;
                    }
                    i++;
                }
                // Only a successful VALUES reply turns the LED back to green.
                OnColor = CAPPLET_COLOR_OK;
            }
            else if (Response.IsPacket("NAK")) {
                // A NAK is only logged; the LED colour is left unchanged.
                Message("Could not READ: "+Response.ReadString("REASON", "No Reason"));
            }
            else {
                OnColor = CAPPLET_COLOR_NOK;
                Message("Error on READ: "+Request.GetPacket());
            }
        } // while (Th_DabComm==Th_Curr) {
    }

    // Called by *Browser* before leaving the applet
    public void stop() {
        Th_DabComm.stop();
        Th_ConfigTags.stop();
    }

    // Called by *Browser* to delete the applet
    public void destroy() {
    }

}
