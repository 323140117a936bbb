/*
 * Draws a tag's numeric value as a filled bar between the MIN and MAX parameters, growing in one
 * of four directions, and colours it from the tag's error and alarm state. Dinit reads
 * ORIENTATION, MAX and MIN, seeds the test counter and runs Drefresh once. In test mode Drefresh
 * steps a simulated value and sets the tag's alarm and error. paint picks the colour, then either
 * paints the failure look or hands Orientation, Min and Max to DrawBar.
 */
import java.awt.Color;
import java.awt.Graphics;

public class bar extends dapplet {

    final static int UP = 0;
    final static int DOWN = 1;
    final static int RIGHT = 2;
    final static int LEFT = 3;
    
    /**
     * Stays UP when ORIENTATION matches none of the four words, since the chain has no final else.
     */
    int Orientation = UP;
    
    double Max;
    double Min;
    double TestModeCount = 0;

    public void Dinit() {
        
        // Read and set parameters
        
        try {
            String parameter = getParameter("ORIENTATION", "UP");
            if ("UP".equalsIgnoreCase(parameter)) { Orientation = UP; }
            else if ("DOWN".equalsIgnoreCase(parameter)) { Orientation = DOWN; }
            else if ("RIGHT".equalsIgnoreCase(parameter)) { Orientation = RIGHT; }
            else if ("LEFT".equalsIgnoreCase(parameter)) { Orientation = LEFT; }
        }
        catch (Exception e) {
            Message("Paremeter ORIENTATION malformed, using default");
            Orientation = UP;
        }
        
        try {
            String parameter = getParameter("MAX", "100");
            Max = Double.parseDouble(parameter);
            parameter = getParameter("MIN", "0");
            Min = Double.parseDouble(parameter);
        }
        catch (Exception e) {
            Message("Paremeter MAX or MIN malformed, using defaults");
            Max = 100;
            Min = 0;
        }
        
        // The simulated cycle starts at the bottom of the range.
        TestModeCount = Min;
        
        setBackground(ColorBack);

        Drefresh();
        repaint();
    }

    public void Drefresh() {
        // In test mode, cycle a simulated value through the alarm and error states
        if (RunMode == DAPPLET_MODE_TEST) {
            MyTag.State = MyTag.TAG_STATE_IDLE;
            MyTag.Type = MyTag.TAG_TYPE_INTEGER;
            // Each call adds a tenth of a third of the range, so the cycle ends past Max; with Min
            // 0 and Max 100 the step is 33.33, each call adds 3.333, and the value wraps to Min
            // once it exceeds 133.33.
            double step = ((Max - Min)/3);
            TestModeCount += (step/10);
            if (TestModeCount > (Max + step)) { TestModeCount = Min; }
            MyTag.StrValue = Double.toString(TestModeCount);

            // The bands share their end points, so a value exactly on a boundary gets the later
            // band's state.
            if (  (TestModeCount >= Min)
                &&(TestModeCount <= (Min + step))) {
                MyTag.Alarm = MyTag.TAG_ALARM_OK;
                MyTag.Error = MyTag.TAG_ERROR_OK;
                repaint();
            }
            if (  (TestModeCount >= (Min + step))
                &&(TestModeCount <= (Min + step*2))) {
                MyTag.Alarm = MyTag.TAG_ALARM_ALARM;
                MyTag.Error = MyTag.TAG_ERROR_OK;
                repaint();
            }
            if (  (TestModeCount >= (Min + step*2))
                &&(TestModeCount <= (Min + step*3))) {
                MyTag.Alarm = MyTag.TAG_ALARM_ACK;
                MyTag.Error = MyTag.TAG_ERROR_OK;
                repaint();
            }
            // This band lies above Max and simulates a communication error.
            if (  (TestModeCount >= (Min + step*3))
                &&(TestModeCount <= (Min + step*4))) {
                MyTag.Alarm = MyTag.TAG_ALARM_OK;
                MyTag.Error = MyTag.TAG_ERROR_COMM;
                repaint();
            }
        }
    }

    public void paint(Graphics g) {
        // StrValue must hold number text, or parseDouble throws a NumberFormatException from
        // paint.
        double Value = Double.parseDouble(MyTag.StrValue);
        Color BarColor = Color.yellow;
        // An error state overrides every alarm colour.
        if (MyTag.IsInError()) {
            BarColor = ColorAlarm;
        }
        else {
            if (MyTag.Alarm == MyTag.TAG_ALARM_OK) {
                if (Value >= 0) { BarColor = ColorNormal; }
                else            { BarColor = ColorNormalNeg; }
            }
            else if (MyTag.Alarm == MyTag.TAG_ALARM_ACK) {
                BarColor = ColorAck;
            }
            else {
                BarColor = ColorAlarm;
            }
        }
        
        // Paint bar
        if (MyTag.IsInError()) { 
            setForeground(BarColor);
            paintFailure(g);
        }
        else {
            DrawBar(g, Orientation, Value, Min, Max, BarColor, ColorFore);
        }
        
        return;
    }

  public void DrawBar(Graphics g, int orientation, double value,
               double min, double max, Color BarColor, Color LineColor) {
    double size = 0;
    double zero = 0;
    double wi = getWidth();
    double he = getHeight();
    
    // zero is the fraction of the axis where value zero sits, measured from the top or the left;
    // with Min -50 and Max 150, UP gives 150/200 = 0.75 and RIGHT gives 50/200 = 0.25.
    if ((orientation == UP) || (orientation == LEFT))
      zero = max / (-min + max);
    else
      zero = -min / (-min + max);
    
      
    // DOWN and LEFT are drawn as UP and RIGHT with the value negated, so a positive value grows
    // downward or leftward from zero.
    if (orientation == DOWN) {
      value = -value;
      orientation = UP;
    }
    else
    if (orientation == LEFT) {
      value = -value;
      orientation = RIGHT;
    }
    
    // size is the magnitude as a fraction of the full range; a value of 50 over a range of 200
    // gives 0.25.
    if (value > 0) size = value/(max - min);
    else           size = -value/(max - min);
    
    g.setColor(BarColor);
    // Corners of the filled bar
    int x0;
    int y0;
    int x1;
    int y1;
    switch (orientation) {
      case RIGHT:
        if (value > 0) {
          x0 = (int)(zero*wi);
          y0 = 1;
          x1 = (int)((zero + size)*wi);
          y1 = (int)he - 1;
        }
        else {
          // The +1 and the 1 and -1 offsets keep the fill inside the one-pixel border drawn after
          // it.
          x0 = (int)((zero - size)*wi) + 1;
          y0 = 1;
          x1 = (int)(zero*wi);
          y1 = (int)he - 1;
        }
        break;
      default:
        if (value > 0) {
          x0 = 1;
          y0 = (int)((zero - size)*he) + 1;
          x1 = (int)wi - 1;
          y1 = (int)(zero*he);
        }
        else {
          x0 = 1;
          y0 = (int)(zero*he);
          x1 = (int)wi - 1;
          y1 = (int)((zero + size)*he);
        }
    }
    g.fillRect(x0, y0, x1 - x0, y1 - y0);
    g.setColor(LineColor);
    g.drawRect(0, 0, (int)wi - 1, (int)he - 1);
    switch (orientation) {
      case RIGHT:
        // A line through the zero position marks where the bar starts.
        g.drawLine((int)(zero*wi), 0, (int)(zero*wi), (int)he);
        break;
      default:
        g.drawLine(0, (int)(zero*he), (int)wi, (int)(zero*he));
    }

  }

}
