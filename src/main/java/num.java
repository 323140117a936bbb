/*
 * Applet that shows a tag's numeric value right-aligned, in a font sized to the applet height,
 * with the foreground color set by the alarm state. Dinit builds the font from FONT and a
 * DecimalFormat from IDIGITS and FDIGITS. paint formats MyTag.StrValue with that format, or draws
 * the failure hatch when the tag is in error. In test mode Drefresh walks a value from 0 to 40 in
 * half steps, changing the alarm and error states at 10, 20 and 30.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;

// Web page sample:
//  <applet code=num.class width=60 height=15>
//  <param name=TAGNAME value=tag1>
//  <param name=FONT value=ARIAL>
//  <param name=IDIGITS value=1>
//  <param name=FDIGITS value=1>
//  <param name=COLOR_BG value=Black>
//  </applet>

public class num extends dapplet  {
  DecimalFormat df;
  
  Font ValFont;
  FontMetrics ValFontMetrics; 
  
  public void Dinit() {
    try {
        // The font size follows the applet height at the time Dinit runs.
        ValFont = BestSize (getParameter ("FONT", "ARIAL"), 0, getHeight());
    }
    catch (Exception e) {
        Message ("Paremeter FONT malformed, using default (ARIAL)");
        ValFont = BestSize ("ARIAL", 0, getHeight());
    }
    try {
    	df = new DecimalFormat("#############0.##################");
    	String parameters = getParameter ("IDIGITS", "1");
    	// IDIGITS pads the integer part with zeros; for example, 2 shows 3.5 as 03.5.
    	df.setMinimumIntegerDigits(Integer.parseInt(parameters));
    }
    catch (Exception e) {
        Message ("Paremeter IDIGITS malformed, using default (1)");
    	df.setMinimumIntegerDigits(1);
    }
    try {
    	String parameters = getParameter ("FDIGITS", "D");
    	// FDIGITS fixes the number of fraction digits; for example, 1 shows 3.14 as 3.1. The
    	// default D keeps the pattern's up to 18 digits without trailing zeros.
    	if (!parameters.equalsIgnoreCase("D")) {
    	  df.setMinimumFractionDigits(Integer.parseInt(parameters));
    	  df.setMaximumFractionDigits(Integer.parseInt(parameters));
    	}
    }
    catch (Exception e) {
        Message ("Paremeter FDIGITS malformed, using default");
    }
    ValFontMetrics = getFontMetrics (ValFont);
    
    Drefresh();
    repaint ();
  }

  double TestModeCount;
  public void Drefresh () 
  {
    // Test mode forces one decimal place. TestModeCount rises by 0.5 per call and resets to 0 once
    // it passes 40, so repaint happens only on whole values, every second call. The states change
    // at 0 (normal), 10 (alarm), 20 (acknowledged) and 30 (communication error).
    if (RunMode == DAPPLET_MODE_TEST) {
      MyTag.State      = MyTag.TAG_STATE_IDLE;
      MyTag.Type       = MyTag.TAG_TYPE_INTEGER; 
      df.setMinimumIntegerDigits(1);
      df.setMaximumFractionDigits(1);
      df.setMinimumFractionDigits(1);

      MyTag.StrValue  =  Double.toString (TestModeCount);
      if (TestModeCount == 0) {
        MyTag.Alarm     = MyTag.TAG_ALARM_OK;
        MyTag.Error     = MyTag.TAG_ERROR_OK;
      }  
      if (TestModeCount == 10) {
        MyTag.Alarm     = MyTag.TAG_ALARM_ALARM;
        MyTag.Error     = MyTag.TAG_ERROR_OK;
      }  
      if (TestModeCount == 20) {
        MyTag.Alarm     = MyTag.TAG_ALARM_ACK;
        MyTag.Error     = MyTag.TAG_ERROR_OK;
      }  
      if (TestModeCount == 30) {
        MyTag.Alarm     = MyTag.TAG_ALARM_OK;
        MyTag.Error     = MyTag.TAG_ERROR_COMM;
      }  

      if (TestModeCount % 1 == 0) repaint ();
      TestModeCount = TestModeCount + 0.5;
      if (TestModeCount > 40) TestModeCount = 0;
    }  
  }
  
  public void paint (Graphics g) {  
    String ValShowed;
    int  maxLabelWidth;
    
    if (MyTag.IsInError()) {
      // An error or an active alarm draws in the alarm color, an acknowledged alarm in the ack
      // color, and anything else in the normal color.
      SetColor(1);
    }
    else {
      if (MyTag.Alarm == MyTag.TAG_ALARM_OK) {
        SetColor(0);
      }
      else if (MyTag.Alarm == MyTag.TAG_ALARM_ACK) {
        SetColor(2);
      }
      else SetColor(1);
    }
    g.setColor(getForeground());

    if (MyTag.IsInError()) {
      paintFailure(g);
    }
    else {
      ValShowed = df.format(Double.parseDouble (MyTag.StrValue));
      maxLabelWidth = ValFontMetrics.stringWidth (ValShowed);
      g.setFont (ValFont);
  	  // The text is right-aligned to the applet's right edge, with the baseline raised by the
  	  // maximum descent so descenders stay inside.
  	  g.drawString (ValShowed, getWidth () - maxLabelWidth, getHeight () - ValFontMetrics.getMaxDescent ()); 
    }  
    g.drawRect(0, 0, getWidth()-1, getHeight()-1);
  }

  /**
   * 0 means normal, 1 alarm and 2 acknowledged; any other code leaves the foreground unchanged,
   * and the background is always reset to ColorBack.
   */
  private void SetColor(int c) {
    setBackground (ColorBack); 

    if (c == 0) { 		// NORMAL
      setForeground (ColorNormal);
  	}
  	else if (c == 1) {   // ALARM
      setForeground (ColorAlarm);
    }    
  	else if (c == 2) {   // ACK
      setForeground (ColorAck);
    }    
   }  

  
  /**
   * Counts font sizes up from 1 and returns the first one whose line height exceeds pixelssize,
   * that is, the smallest size taller than the target; with pixelssize 0 it returns size 1.
   */
  Font BestSize (String name, int style, int pixelssize) 
  { 
    int puntos = 1; 
    FontMetrics BestFontMetrics;
    Font BestFont; 
    
    while (true) 
    { 
      BestFont = new Font (name, style, puntos); 
      BestFontMetrics = getFontMetrics (BestFont); 
      if (BestFontMetrics.getHeight() > pixelssize) break; 
       puntos++;
    } 
    return BestFont; 
  }
   
}
