/*
 * Applet that shows one of four images for a tag, chosen from the tag's error, alarm and value.
 * Dinit loads the images named by the IMAGE_ON, IMAGE_OF, IMAGE_AL and IMAGE_AK parameters
 * relative to the code base, and paint picks one on each repaint. In test mode Drefresh steps a
 * counter to play a fixed sequence of values and alarm states.
 */
import java.awt.Graphics;
import java.awt.Image;

// Web page sample:
//  <applet code=img.class width=16 height=16>
//  <param name=TAGNAME value=tag1>
//  <param name=IMAGE_ON value=on.gif>
//  <param name=IMAGE_OF value=off.gif>
//  <param name=IMAGE_AL value=al.gif>
//  <param name=IMAGE_AK value=ak.gif>
//  </applet>

public class img extends dapplet  {
  Image image_ON;
  Image image_OF;
  Image image_AL;
  Image image_AK;
  
  //***********************************************
  // Inicializacion de condiciones GRAFICAS
  //***********************************************
  public void Dinit() {
    // One try block covers all four loads, so a failure skips the images after it and leaves them
    // null, which paint treats as absent.
    try {  
			String parameters = getParameter ("IMAGE_ON", ""); 
			image_ON = getImage (getCodeBase (), parameters);
			parameters = getParameter ("IMAGE_OF", "");
			image_OF = getImage (getCodeBase (), parameters);
			parameters = getParameter ("IMAGE_AL", "");
			image_AL = getImage (getCodeBase (), parameters);
			parameters = getParameter ("IMAGE_AK", "");
			image_AK = getImage (getCodeBase (), parameters);
    }  
    catch (Exception e) {
      Message ("Paremeter Error, " + e.toString());
    }  

    Drefresh();
		repaint();
  }

  
  //***********************************************
  // Refresh de condiciones GRAFICAS
  //***********************************************
  int  TestModeCount;
  public void Drefresh () 
  {
    // Each call adds one to TestModeCount. The tag shows 0 from call 1, 1 from call 20, an alarm
    // from call 40, an acknowledged alarm from call 60 and a communication error from call 80. At
    // 100 the count resets to 0, so the next call starts again at 1.
    if (RunMode == DAPPLET_MODE_TEST) {
      MyTag.State      = MyTag.TAG_STATE_IDLE;
      MyTag.Type       = MyTag.TAG_TYPE_INTEGER;  
      TestModeCount++;
      switch (TestModeCount) {
        case 1:
          MyTag.StrValue  =  "0";
          MyTag.Alarm     = MyTag.TAG_ALARM_OK;
          MyTag.Error     = MyTag.TAG_ERROR_OK;
          repaint ();
          break;
        case 20:
          MyTag.StrValue  =  "1";
          MyTag.Alarm     = MyTag.TAG_ALARM_OK;
          MyTag.Error     = MyTag.TAG_ERROR_OK;
          repaint ();
          break;
        case 40:
          MyTag.StrValue  =  "1";
          MyTag.Alarm     = MyTag.TAG_ALARM_ALARM;
          MyTag.Error     = MyTag.TAG_ERROR_OK;
          repaint ();
          break;
        case 60:
          MyTag.StrValue  =  "1";
          MyTag.Alarm     = MyTag.TAG_ALARM_ACK;
          MyTag.Error     = MyTag.TAG_ERROR_OK;
          repaint ();
          break;
        case 80:
          MyTag.StrValue  =  "1";
          MyTag.Alarm     = MyTag.TAG_ALARM_OK;
          MyTag.Error     = MyTag.TAG_ERROR_COMM;
          repaint ();
          break;
        case 100:
          TestModeCount = 0;
          break;
      }
    }
  }

  //***********************************************
  // PINTADO DEL APPLET
  //***********************************************
  public void paint (Graphics g)
  {  
    double Value;         
    
    // Exactly 0 selects the OF image and any other value selects ON.
    Value =  Double.parseDouble (MyTag.StrValue);
    setBackground (ColorBack); 
    
    // PINTA DE @COLOR_AL SI ESTA EN ERROR
    if (MyTag.IsInError()) {
      setForeground (ColorAlarm); 
      paintFailure(g);
    }
    
    else if (MyTag.Alarm == MyTag.TAG_ALARM_OK || 
             ((MyTag.Alarm == MyTag.TAG_ALARM_ALARM) && image_AL == null) || 
             ((MyTag.Alarm == MyTag.TAG_ALARM_ACK) && image_AK == null)) {
      // Reached when the alarm is OK, or when the alarm or ack image is missing, in which case the
      // on/off image stands in.
      if (Value == 0) {
        if (image_OF != null) g.drawImage (image_OF, 0, 0, this);
      }
      else {
        if (image_ON != null) g.drawImage (image_ON, 0, 0, this);
      }
    }
    else {
      if (MyTag.Alarm == MyTag.TAG_ALARM_ALARM) g.drawImage (image_AL, 0, 0, this);  
      else if (MyTag.Alarm == MyTag.TAG_ALARM_ACK) g.drawImage (image_AK, 0, 0, this);      
    }  
  }
}
