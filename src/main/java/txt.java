/*
 * Shows a text label chosen by which configured numeric range holds the tag's current value. Dinit
 * reads up to 100 DATAn ranges plus FONT and ALIGN, and sizes the font to the component height.
 * paint parses MyTag.StrValue, colours the label from the tag's error and alarm state, and draws
 * the first matching label. In test mode Drefresh feeds a counter into the tag, so the labels and
 * the error display cycle on their own.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class txt extends dapplet
{
    /**
     * Parallel tables: entry n matches values from Min[n] to Max[n] inclusive and shows Text[n];
     * only the first np entries are used.
     */
    Double Min[] = new Double [100];
    Double Max[] = new Double [100];
    String Text[] = new String[100];
    Font ValFont;
    FontMetrics ValFontMetrics;
    int Align;

    double TestModeCount;
    int np=0;

    public void Dinit()
    {
        
        try {
            // Each DATAn parameter is "min,max,text"
            for (;;)
            {
                // Reading goes DATA0, DATA1 and onward, and stops at the first missing parameter
                // or after 100.
                String p = getParameter(("DATA").concat(Integer.toString(np)), "");
                if (!p.equals(""))
                {
                    // Min is the text before the first comma, Max the text between the first and
                    // last commas, and Text what follows the last; "0,9.9,SMALL" gives 0, 9.9 and
                    // "SMALL".
                    Min[np] = Double.valueOf(p.substring(0,p.indexOf(',')));
                    Max[np] = Double.valueOf(p.substring(p.indexOf(',')+1,p.lastIndexOf(',')));
                    Text[np] = p.substring(p.lastIndexOf(',')+1,p.length());
                    
                    np++;
                    if (np==100)
                        break;
                }
                else
                    break;
            }
        } catch (Exception e)
        {
            Message("Paremeter DATA".concat(Integer.toString(np)).concat(" malformed"));
            // One malformed entry discards every range, so nothing matches in paint.
            np=0;
        }       
        
        try {
            ValFont = BestSize(getParameter("FONT", "ARIAL"),Font.PLAIN,getHeight());
        } catch (Exception e)
        {
            Message("Paremeter FONT malformed, using default (ARIAL)");
            ValFont = BestSize("ARIAL",Font.PLAIN,getHeight());
        }

        try {
            Align = Integer.parseInt(getParameter("ALIGN", "0"));            
        } catch (Exception e)
        {
            Message("Paremeter Align malformed, using default");
            Align=0;
        }

        // This must follow the font choice, since paint measures labels with these metrics.
        ValFontMetrics = getFontMetrics(ValFont);       
       
        Drefresh();
        repaint();
    }

    public void Drefresh()
    {
        if (RunMode == DAPPLET_MODE_TEST)
        {
            
            MyTag.State = MyTag.TAG_STATE_IDLE;
            MyTag.Type = MyTag.TAG_TYPE_INTEGER;

            Min[0] = 0.0;    
            Max[0] = 9.9;    
            Text[0] = "SMALL";

            Min[1] = 10.0;    
            Max[1] = 19.9;    
            Text[1] = "MEDIUM";

            Min[2] = 20.0;    
            Max[2] = 29.9;    
            Text[2] = "LARGE";
            // The counter runs 0 to 40 and wraps. With the three test ranges, 0-9 shows SMALL,
            // 10-19 MEDIUM and 20-29 LARGE. The error set at 30 lasts until the wrap to 0 clears
            // it, so 30 to 40 show the failure display.
            MyTag.StrValue = Double.toString(TestModeCount);

            if (TestModeCount==0)
            {
                repaint();
                MyTag.Error = MyTag.TAG_ERROR_OK;
            }
            
            if (TestModeCount==10)
                repaint();  
            
            if (TestModeCount==20)
                repaint();  
            
            if (TestModeCount==30)
            {
                MyTag.Alarm = MyTag.TAG_ALARM_OK;
                MyTag.Error = MyTag.TAG_ERROR_COMM;
                repaint();
            }
            

            TestModeCount++;
            if (TestModeCount>40)
                TestModeCount=0;
        }
    }
    
    
    public void paint(Graphics g)
    {
        double Value = Double.parseDouble(MyTag.StrValue);
        int labelPos=0;
        int n=0;
        
        // Error takes precedence over alarm. An error and an unacknowledged alarm both use
        // ColorAlarm; an acknowledged alarm uses ColorAck.
        if (MyTag.IsInError())
            SetColor(1);
        else if (MyTag.Alarm==MyTag.TAG_ALARM_OK)
            SetColor(0);
        else if (MyTag.Alarm==MyTag.TAG_ALARM_ACK)
            SetColor(2);
        else
            SetColor(1);
        g.setColor(getForeground());

        if (!MyTag.IsInError())
        {
            while(n!=np)
            {
                if (Value>=Min[n] && Value<=Max[n])
                {
                    // Align 0 is left, 1 is centred and any other value is right; a 40-pixel label
                    // in a 100-pixel component centres at x=30.
                    if (Align==0)
                        labelPos = 0;
                    else if (Align==1)
                        labelPos = (getWidth()-ValFontMetrics.stringWidth(Text[n]))/2;
                    else
                        labelPos = getWidth()-ValFontMetrics.stringWidth(Text[n]);

                    g.setFont(ValFont);
                    
                    // The baseline is raised by the largest descent, so descenders stay inside the
                    // component.
                    g.drawString(Text[n],labelPos,getHeight()-ValFontMetrics.getMaxDescent());
                    break;
                }
                n++;
            }
            
            if (n==np)        
                g.drawString("",0,0);
        }
        else
            paintFailure(g);
       
        g.drawRect(0,0,getWidth()-1,getHeight()-1);
    }
    
        
    private void SetColor(int c)
    {
        setBackground(ColorBack);

        if (c==0)
            setForeground(ColorNormal);
        else if (c==1)
            setForeground(ColorAlarm);
        else if (c==2)
            setForeground(ColorAck);
    }


    // Smallest font whose height exceeds the given pixel size
    Font BestSize(String name, int style, int pixelssize)
    {
        // Raises the point size from 1 one step at a time until the measured height passes the
        // limit.
        int puntos=1;
        
        for(;;)
        {
            Font BestFont = new Font(name,style,puntos);
            FontMetrics BestFontMetrics = getFontMetrics(BestFont);
            if (BestFontMetrics.getHeight()>pixelssize)
                return BestFont;
            puntos++;
        }
    }
}
