/*
 * Base class for applets that each display one tag. It reads page parameters, builds a popup menu
 * and three small frames, and runs a background thread that moves each object through a state
 * machine: INIT, then WAITCONFIG, then RUNNING. In INIT the thread sends HELLO to the
 * communication applet. In WAITCONFIG it waits until ReceiveRequest gets a matching YOURTAG packet
 * carrying the tag's configuration. After that, CHANGE packets update MyTag's value, state, error
 * and alarm. Subclasses supply Dinit, called once from init, and Drefresh, called on every RUNNING
 * pass, and paint from MyTag and the color fields; menu and button actions become ALARMACK or
 * WRITE requests sent through SendServer.
 */
import Utils.packet;
import Utils.tag;
import Utils.xapplet;
import Utils.xframe;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

public abstract class dapplet extends xapplet implements Runnable, MouseListener {   

	// MODOS
	protected final int DAPPLET_MODE_RUN          = 0;
	protected final int DAPPLET_MODE_DEBUG        = 1;
	/**
	 * TEST skips the handshake in run, acknowledges every YOURTAG and sends nothing to the server,
	 * only logging the requests.
	 */
	protected final int DAPPLET_MODE_TEST         = 2;      

	// STATE (MAQUINA DE ESTADOS DE DApplet, una por cada OBJETO)
	private   final int DAPPLET_ST_INIT           = 0;
	/**
	 * INIT retries the HELLO handshake, WAITCONFIG waits for YOURTAG, and RUNNING polls Drefresh
	 * and refreshes the displays.
	 */
	private   final int DAPPLET_ST_WAITCONFIG      = 1;
	private   final int DAPPLET_ST_RUNNING   = 2;

	// PARAMETERS  (LEIDOS DEL CLASSID/EMBED)
  public  Color  ColorFore;  	
  /**
   * init fills each color from its COLOR_* parameter through StrToColor, each with its own
   * default, before Dinit runs.
   */
  public  Color  ColorBack;   	
  public  Color  ColorNormal;     
  public  Color  ColorNormalNeg;     
  public  Color  ColorAlarm;	   	
  public  Color  ColorAck;	   	
  
  /**
   * Parsed from CLICKVALUE with default 0; a non-numeric value throws inside init's try block and
   * is only logged.
   */
  public    double  ClickValue; 

  /**
   * Dinit runs once after init reads the parameters, before the popup menu and frames are built.
   * Drefresh runs on every RUNNING pass of the thread, and in test mode it is where subclasses
   * fill MyTag with sample data.
   */
  public abstract void Dinit();
  public abstract void Drefresh();
  
  // PUMENU
  PopupMenu pum = new PopupMenu("");
  
  // FRAME (VENTANA INDEPENDIENTE)
  xframe frameInfo = new xframe();
  /**
   * Value, state, error and alarm texts shown in frameInfo, rewritten by RefreshFrameInfo.
   */
  Label lValue = new Label("");
  Label lState = new Label("");
  Label lError = new Label("");
  Label lAlarm = new Label("");
    
  /**
   * Analog change frame: tChange holds the typed value, and the run loop enables bChange only
   * while that value parses and lies inside the tag's write range.
   */
  xframe frameChangeA = new xframe();  
  TextField tChange = new TextField("");
  Button bChange = new Button("Change");

  /**
   * Digital change frame; init adds its On and Off buttons.
   */
  xframe frameChangeD = new xframe();  

  // CLASES PROPIAS
  public tag MyTag = new tag ("");
  /**
   * init sets this from the RUNMODE parameter, but run overwrites it with the RUNMODE field of the
   * handshake reply.
   */
  public    int  RunMode;
  /**
   * Written by the run loop and by ReceiveRequest, which may run on another thread; test mode
   * forces it to RUNNING on every pass.
   */
  public    int  DApplet_State = DAPPLET_ST_INIT;

  // THREAD (PARA CONEXION CON EL APPLET DE COMUNICACION)
  Thread ActualThread;
  
  /**
   * Each start creates a new thread. run loops only while ActualThread is the thread running it,
   * so replacing this field ends an older loop.
   */
  public void start () {
    // INICIO OBJECTO DE THREAD
    ActualThread = new Thread (this);    
    ActualThread.start ();
  }
  public void stop () {
    ActualThread.stop ();
  }
  public void destroy () {
    removeMouseListener (this);
  }  
  
  /**
   * Logging is silenced in RUN mode and forwarded to xapplet's Message in DEBUG and TEST modes.
   */
  public void Message (String Msg)
  { 
    if (RunMode != DAPPLET_MODE_RUN) super.Message (Msg); 
  } 
  
  //******************************************************
  // Receive Request
  //******************************************************
  public boolean ReceiveRequest(String AppName, packet Request, packet Response){
   
    // Handles packets from the communication applet and always returns true. CHANGE and YOURTAG
    // are answered ACK when their TAG equals MyTag.Name, else NAK with a reason. Any other packet
    // type leaves Response untouched by this method.
    if (Request.IsPacket ("CHANGE")) {          
      if(Request.ReadString ("TAG", "").equals(MyTag.Name)) {
        
        MyTag.StrValue =  Request.ReadString  ("VALUE", "");
        // Missing STATE, ERROR or ALARM fields become -1.
        MyTag.State = (int)Request.ReadInteger   ("STATE", -1);
        MyTag.Error = (int)Request.ReadInteger   ("ERROR", -1);
        MyTag.Alarm = (int)Request.ReadInteger   ("ALARM", -1);
        
        // Repaint and refresh the frame and menu immediately, rather than waiting for the next
        // polling pass.
        repaint();
        RefreshFrameInfo();
        RefreshPum();   
        
        Response.Init ("ACK");                             
      }
      else {
        Response.Init ("NAK");                             
        Response.AddString ("REASON", "No such Tag Name");                             
      }
    }
    else if (Request.IsPacket ("YOURTAG")) {
      // In test mode any YOURTAG is acknowledged without reading its fields or changing the state.
      if (RunMode == DAPPLET_MODE_TEST) {
        Response.Init("ACK");         
      }
      else if (Request.ReadString ("TAG", "").equals(MyTag.Name)) {
        
        MyTag.Index   =    (int) Request.ReadInteger ("INDEX",      0);
        MyTag.Type    =    (int) Request.ReadInteger ("TYPE",       0);
        MyTag.ReadOnly   = Request.ReadBoolean ("READONLY", false);
        MyTag.WrHi    =          Request.ReadFloat   ("WRHI",         0);
        MyTag.WrLo    =          Request.ReadFloat   ("WRLO",         0);

        // Only this packet moves the object from WAITCONFIG to RUNNING; a YOURTAG that arrives
        // during INIT updates the fields but leaves the state as it is.
        if (DApplet_State == DAPPLET_ST_WAITCONFIG) DApplet_State = DAPPLET_ST_RUNNING;
        Response.Init ("ACK");                             
      }
      else {
        Response.Init ("NAK");                             
        Response.AddString ("REASON", "No such Tag Name");                             
      }
    }
    Message ("Answering to Applet, " + Response.GetPacket());     
    return true;
  } 

  // LISTENER PUMENU
  private ActionListener listener = new ActionListener () {         
      // One listener serves the popup items, bChange and the On/Off buttons, and the action
      // command is the item or button label. Acknowledge sends ALARMACK, while Change, On and Off
      // send WRITE, each keyed by MyTag.Index. In test mode the request is built and logged but
      // not sent.
      public void actionPerformed (ActionEvent e) {
        
        String s = e.getActionCommand ();  
        packet Request = new packet();
        packet Response = new packet();
        
        if ("Acknowledge".equals (s)) {
          Request.Init("ALARMACK");
          Request.AddInteger("TAG", MyTag.Index);   
          
          Message ("Sending to DABin, " + Request.GetPacket());        
          if (RunMode != DAPPLET_MODE_TEST) {
            if (SendServer(Request, Response) == false) {
              Message ("Coudn't send to DABin, " + Request.GetPacket());        
            }
            else { 
              Message ("Answer from DABin: " + Response.GetPacket());        
            }
          }
        } 
        else if ("Change".equals (s)) {
          Request.Init("WRITE");
          Request.AddInteger("TAG", MyTag.Index);   
          // Integer tags parse the text with Long.parseLong, so text such as "2.5" throws here;
          // float and other tags use Double.parseDouble.
          if (MyTag.Type == MyTag.TAG_TYPE_INTEGER) Request.AddInteger("VALUE", Long.parseLong(tChange.getText())); 
          else Request.AddFloat("VALUE", Double.parseDouble(tChange.getText()));
          Message ("Sending to DABin, " + Request.GetPacket());        
          if (RunMode != DAPPLET_MODE_TEST) {
            if (SendServer(Request, Response) == false) {
              Message ("Coudn't send to DABin, " + Request.GetPacket());        
            }
            else { 
              Message ("Answer from DABin: " + Response.GetPacket());        
            }
          }
        }
        else if ("On".equals (s)) {
          Request.Init("WRITE");
          Request.AddInteger("TAG", MyTag.Index);   
          Request.AddBoolean("VALUE", true);
          Message ("Sending to DABin, " + Request.GetPacket());        
          if (RunMode != DAPPLET_MODE_TEST) {
            if (SendServer(Request, Response) == false) {
              Message ("Coudn't send to DABin, " + Request.GetPacket());        
            }
            else { 
              Message ("Answer from DABin: " + Response.GetPacket());        
            }
          }
        }
        else if ("Off".equals (s)) {
          Request.Init("WRITE");
          Request.AddInteger("TAG", MyTag.Index);   
          Request.AddBoolean("VALUE", false);
          Message ("Sending to DABin, " + Request.GetPacket());        
          if (RunMode != DAPPLET_MODE_TEST) {
            if (SendServer(Request, Response) == false) {
              Message ("Coudn't send to DABin, " + Request.GetPacket());        
            }
            else { 
              Message ("Answer from DABin: " + Response.GetPacket());        
            }
          }
        }
        else if ("Info...".equals (s)) {
          frameInfo.setVisible(true);
        }
        else if ("Change...".equals (s)) {
          // Digital tags get the On/Off frame; every other type gets the numeric entry frame.
          if (MyTag.Type == MyTag.TAG_TYPE_DIGITAL) frameChangeD.setVisible(true);
          else frameChangeA.setVisible(true);
        }
      }
  };
  
  
  
  /**
   * Case-insensitive lookup of thirteen AWT color names; anything else returns cdef. For example,
   * "Red" gives Color.red and "purple" gives cdef.
   */
  public Color StrToColor (String s, Color cdef)
  { 
    s = s.toLowerCase();
    if ("black".equals (s))          return Color.black;
    else if ("blue".equals (s))      return Color.blue;
    else if ("cyan".equals (s))      return Color.cyan;
    else if ("darkgray".equals (s))  return Color.darkGray;
    else if ("gray".equals (s))      return Color.gray;
    else if ("green".equals (s))     return Color.green;
    else if ("lightgray".equals (s)) return Color.lightGray;
    else if ("magenta".equals (s))   return Color.magenta;
    else if ("orange".equals (s))    return Color.orange;
    else if ("pink".equals (s))      return Color.pink;
    else if ("red".equals (s))       return Color.red;
    else if ("white".equals (s))     return Color.white;
    else if ("yellow".equals (s))    return Color.yellow;
    else  return cdef; 
  }
  
  public void RefreshFrameInfo(){
    // The pattern has no grouping and allows up to 18 fraction digits, so "3.500" shows as 3.5 and
    // "1200" as 1200. StrValue must parse as a double.
    DecimalFormat df = new DecimalFormat("#############0.##################");
    lValue.setText(df.format(Double.parseDouble(MyTag.StrValue))); 
    lState.setText(MyTag.GetStateStr());
    lError.setText(MyTag.GetErrorStr());
    lAlarm.setText(MyTag.GetAlarmStr());
  }
  
  void RefreshPum(){
    // Item 0 is Acknowledge and item 1 is Change..., by the order in which init adds them.
    // Acknowledge is enabled only for an active alarm outside test mode. Change... is enabled only
    // when the tag has no error, is writable and test mode is off.
    if (MyTag.Alarm == MyTag.TAG_ALARM_ALARM &&
        RunMode != DAPPLET_MODE_TEST) {
      pum.getItem(0).enable();
    }
    else {
      pum.getItem(0).disable();
    }
    if (MyTag.IsInError() == false &&
        RunMode != DAPPLET_MODE_TEST &&
        MyTag.ReadOnly == false) {
      pum.getItem(1).enable();
    }
    else {
      pum.getItem(1).disable();
    }
  }
  
  public void init() {  
    
    AppletInit();

    addMouseListener(this);

    // LEO PARAMETROS GENERICOS
    try {
      // All reads share one try block, so an exception on any read skips the reads after it and is
      // only logged.
      MyTag.Name = getParameter ("TAGNAME", "NONAME").toUpperCase();
      ColorFore = StrToColor (getParameter ("COLOR_FG", "BLACK"), Color.black);
      ColorBack = StrToColor (getParameter ("COLOR_BG", "WHITE"), Color.white);
      ColorNormal = StrToColor (getParameter ("COLOR_NO", "GREEN"), Color.green);
      ColorNormalNeg = StrToColor (getParameter ("COLOR_NG", "BLUE"), Color.blue);
      ColorAlarm = StrToColor (getParameter ("COLOR_AL", "RED"), Color.red);
      ColorAck = StrToColor (getParameter ("COLOR_AK", "YELLOW"), Color.yellow);
      // Any RUNMODE value other than DEBUG or TEST, compared without case, means RUN.
      String Parameter = getParameter ("RUNMODE", "RUN");
      if (Parameter.equalsIgnoreCase ("DEBUG")) RunMode = DAPPLET_MODE_DEBUG; 
      else if (Parameter.equalsIgnoreCase ("TEST")) RunMode = DAPPLET_MODE_TEST;
      else RunMode = DAPPLET_MODE_RUN;            
      Parameter = getParameter ("CLICKVALUE", "0");
      ClickValue =  Double.parseDouble (Parameter);            
    }
    catch (Exception e) {
      Message ("Paremeter Error, " + e.toString());
    }
    
    // Dinit can use the colors, RunMode and tag name, but the menu and frames do not exist yet.
    Dinit();

    // The labels double as action commands in listener. Info... stays enabled, while the first two
    // stay disabled until RefreshPum enables them.
    String entries[] = {"Acknowledge", "Change...", "Info..."};  
    for (int i = 0 ; i < entries.length ; i++) {
      MenuItem mi = new MenuItem(entries[i]);
      mi.addActionListener(listener);
      pum.add(mi);
    }  
    add(pum);
    
    pum.getItem(0).disable();
    pum.getItem(1).disable();
    
    // FRAME INFO
    frameInfo.XFrameInit(MyTag.Name + " Info", 250, 150, 0, 0);    
    
    // Fixed layout: captions at x=10 and values at x=80, in rows 20 px apart starting at y=10.
    Label ltxtValue = new Label("Value:");
    ltxtValue.setSize (70, 20);        
    ltxtValue.setLocation(10, 10);          
    frameInfo.getContentPane().add (ltxtValue);

    lValue.setSize (150, 20);    
    lValue.setLocation(80, 10);   
    frameInfo.getContentPane().add (lValue);

    Label ltxtState = new Label("State:");
    ltxtState.setSize (70, 20);        
    ltxtState.setLocation(10, 30);   
    frameInfo.getContentPane().add (ltxtState);

    lState.setSize (150, 20);    
    lState.setLocation(80, 30);   
    frameInfo.getContentPane().add (lState);

    Label ltxtError = new Label("Error:");
    ltxtError.setSize (70, 20);        
    ltxtError.setLocation(10, 50);   
    frameInfo.getContentPane().add (ltxtError);

    lError.setSize (150, 20);    
    lError.setLocation(80, 50);   
    frameInfo.getContentPane().add (lError);

    Label ltxtAlarm = new Label("Alarm:");
    ltxtAlarm.setSize (70, 20);        
    ltxtAlarm.setLocation(10, 70);   
    frameInfo.getContentPane().add (ltxtAlarm);

    lAlarm.setSize (150, 20);    
    lAlarm.setLocation(80, 70);   
    frameInfo.getContentPane().add (lAlarm);
    
    // FRAME CHANGE A
    frameChangeA.XFrameInit(MyTag.Name + " Change", 130, 110, 100, 200);    
    tChange.setLocation(10, 10);
    tChange.setSize (100, 20);
    tChange.addKeyListener (new KeyAdapter() {
      public void keyPressed (KeyEvent e) {
        tChange_keyPressed(e);
      }
    });
    frameChangeA.getContentPane().add (tChange);
    bChange.setLocation(10, 40);
    bChange.setSize (100, 20);
    bChange.addActionListener(listener);
    frameChangeA.getContentPane().add (bChange);


    
    // FRAME CHANGE D
    frameChangeD.XFrameInit(MyTag.Name + " Change", 130, 110, 100, 200);    
    Button bOn = new Button("On");
    bOn.setLocation(10, 10);
    bOn.setSize (60, 20);
    bOn.addActionListener(listener);
    frameChangeD.getContentPane().add (bOn);
    Button bOff = new Button("Off");
    bOff.setLocation(80, 10);
    bOff.setSize (60, 20);
    bOff.addActionListener(listener);
    // Shrinks the digital frame after XFrameInit gave it 130x110.
    frameChangeD.setSize(155, 80);
    frameChangeD.getContentPane().add (bOff);

    
  }

  /**
   * Control keys always pass. While the text is shorter than 10 characters, digits, 'e' and 'E'
   * pass, and '.' passes only for float tags. Every other key event is consumed, including all
   * non-control keys once the text reaches 10 characters.
   */
  void tChange_keyPressed(KeyEvent e) {
    char c = e.getKeyChar();
    int len = tChange.getText().length();

    if(Character.isISOControl(c))return;
    
    
    if(len < 10) {
      if(Character.isDigit(c))return;
      if(c=='E') return;
      if(c=='e') return;
      if(c=='.' && MyTag.Type == MyTag.TAG_TYPE_FLOAT) return;
    }
    
    e.consume();
  }  
  
  //***********************************************
  // Loop principal del applet
  //***********************************************
  public void run ()
  {
    // Loops until ActualThread refers to another thread or to null. Each pass handles one state
    // with its own sleep: 500 ms in INIT, 1 s in WAITCONFIG and 100 ms in RUNNING.
    Thread Th_Curr = Thread.currentThread ();
    while (ActualThread == Th_Curr)
    {
      packet Request = new packet();
      packet Response = new packet();
  
      // Test mode never contacts the communication applet, so it goes straight to RUNNING.
      if (RunMode == DAPPLET_MODE_TEST) DApplet_State = DAPPLET_ST_RUNNING; 
      
      switch (DApplet_State) {
        case DAPPLET_ST_INIT:  // CONECTANDO con el applet de comunicacion
          RefreshFrameInfo();
          RefreshPum();
          try {
            Thread.sleep (500);
          }
          catch (InterruptedException e) {}
          Request.Init ("HELLO"); 
          Request.AddString("TAG1", MyTag.Name);   
          Message ("Sending to Applet: " + Request.GetPacket());
          // A reply counts only if the send succeeds and the reply is a PTMY packet. It supplies
          // this applet's name and replaces RunMode, with 0 (RUN) when the field is missing.
          if (SendApplet("APPNAME_COM", Request, Response) == true && Response.IsPacket ("PTMY")) {
            MyName = Response.ReadString ("YOURNAME", "");
            RunMode = (int)Response.ReadInteger ("RUNMODE", 0);
            DApplet_State = DAPPLET_ST_WAITCONFIG;
          }
          else {
            // Mark the tag as lacking the communication applet and stay in INIT, so the handshake
            // is retried on the next pass.
            MyTag.Error = MyTag.TAG_ERROR_NOCOMMAPP;
            repaint();
            Message ("Communication Applet not found: " + Request.GetPacket());
          }
          break;
        
        case DAPPLET_ST_WAITCONFIG:
          try {
            Thread.sleep (1000);
          }
          catch (InterruptedException e) {}
          // While waiting for YOURTAG only the frame and menu are refreshed; ReceiveRequest makes
          // the state change.
          RefreshFrameInfo();
          RefreshPum();
          break;
        
        case DAPPLET_ST_RUNNING:
          try {
            Thread.sleep (100);
          }
          catch (InterruptedException e) {}
          Drefresh();
          RefreshFrameInfo();
          RefreshPum();
          // For non-digital tags, bChange is enabled only if the typed text parses for the tag
          // type and lies within WrLo..WrHi inclusive. For example, with WrLo 0 and WrHi 100, "50"
          // enables it, while "150" or "abc" disable it, and "2.5" disables it for an integer tag.
          if (MyTag.Type != MyTag.TAG_TYPE_DIGITAL) { // ES ANALOGICA
            try {
              double Val;
              if (MyTag.Type == MyTag.TAG_TYPE_INTEGER) Val = Long.parseLong(tChange.getText()); 
              else Val = Double.parseDouble(tChange.getText()); 
              if (Val >= MyTag.WrLo && Val <= MyTag.WrHi) bChange.enable(true);
              else bChange.enable(false);
            }
            catch (Exception ex) {
              bChange.enable(false);
            }
          }
          break;
      }
    }  
  } 

  /**
   * Releasing the right button opens the popup at the pointer and moves all three frames to the
   * same x and y; releasing the left button does nothing.
   */
  public void mouseReleased (MouseEvent e) {
    // APRETADO BOTON DERECHO
    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
      pum.show(this, e.getX(), e.getY());
      frameInfo.setLocation(e.getX(), e.getY());
      frameChangeA.setLocation(e.getX(), e.getY());
      frameChangeD.setLocation(e.getX(), e.getY());
    }
    
    // APRETADO BOTON IZQUIERDO
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
    }
  }
  
  public String getAppletInfo () {
    return "Common DApplet - Sample Corp 2003 (R)";
  }
  
  public void mousePressed (MouseEvent e) {
  }

  public void mouseClicked (MouseEvent e) {
  }

  public void mouseEntered (MouseEvent e) {
  }

  public void mouseExited (MouseEvent e) {
  }

  /**
   * Subclasses draw this when the tag is in error: a one-pixel border plus diagonal lines from
   * (0,xy) to (xy,0), with xy stepping by 10 while it is below width plus height. A 60x15 applet
   * gets lines at xy 0, 10, ..., 70.
   */
  public void paintFailure(Graphics g) {
    int wi,xy,he;    
    wi = getWidth();
    he = getHeight();
    g.setColor(getForeground());
    g.drawRect(0, 0, wi-1, he-1);
    xy = 0;
    do {
      g.drawLine(0, xy, xy, 0);
      xy = xy + 10;
    } while (xy < (wi + he));
  }  
  
  /**
   * Describes TAGNAME and the six color parameters to applet tools.
   */
  public String[][] getParameterInfo () {
    String[][] pinfo = {
      {"TAGNAME", "String", ""},
      {"COLOR_FG", "String", "Foreground Color"},
      {"COLOR_BG", "String", "Background Color"},
      {"COLOR_NO", "String", "Normal Color"},
      {"COLOR_NG", "String", "Negative Normal Color"},
      {"COLOR_AL", "String", "Alarm Ground Color"},
      {"COLOR_AK", "String", "Acknowledged Ground Color"},
    };
    return pinfo;
  }

  
  
  
}
