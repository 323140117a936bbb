/*
 * Draws a LED or a pump figure through gex, chosen by the TYPE parameter and coloured from the
 * tag's value, alarm and error. In test mode Drefresh steps MyTag through off, on, alarm,
 * acknowledged and error states.
 */
import Utils.gex;

import java.awt.Color;
import java.awt.Graphics;

public class vec extends dapplet
{
	static final int LED    =  0;
	static final int PUMP   =  1;

	int type;

	gex ggex;
	
	int TestModeCount=0;
	

	public void Dinit()
	{
		// The gex is sized once from the component size here, so later resizing does not rescale
		// the drawing.
		ggex = new gex(getWidth(),getHeight());
		try
		{
			String parameter = getParameter("TYPE", "LED");
			// The comparison ignores case; any other value leaves type at its default 0, which is
			// LED.
			if ("LED".equalsIgnoreCase(parameter))
				type = LED;
			else if ("PUMP".equalsIgnoreCase(parameter))
				type = PUMP;
		} catch (Exception e)
		{
			Message("Paremeter TYPE malformed, using default");
			type = LED;
		}

		setBackground(ColorBack);

		Drefresh();
		repaint();
	}


	public void Drefresh()
	{
		if (RunMode == DAPPLET_MODE_TEST)
		{
			MyTag.State = MyTag.TAG_STATE_IDLE;
			MyTag.Type = MyTag.TAG_TYPE_INTEGER;
			
			// The counter runs 1 to 100: value 0 at 1, value 1 at 20, alarm at 40, acknowledged at
			// 60 and communication error at 80. At 100 it resets, so the next call is 1 again.
			switch(++TestModeCount)
			{
				case 1:
					MyTag.StrValue = "0";
					MyTag.Alarm = MyTag.TAG_ALARM_OK;
					MyTag.Error = MyTag.TAG_ERROR_OK;
					repaint();
				    break;
				
				case 20:
					MyTag.StrValue = "1";
					MyTag.Alarm = MyTag.TAG_ALARM_OK;
					MyTag.Error = MyTag.TAG_ERROR_OK;
					repaint();
				    break;
				
				case 40:
					MyTag.StrValue = "1";
					MyTag.Alarm = MyTag.TAG_ALARM_ALARM;
					MyTag.Error = MyTag.TAG_ERROR_OK;
					repaint();
				    break;

				case 60:
					MyTag.StrValue = "1";
					MyTag.Alarm = MyTag.TAG_ALARM_ACK;
					MyTag.Error = MyTag.TAG_ERROR_OK;
					repaint();
				    break;

				case 80:
					MyTag.StrValue = "1";
					MyTag.Alarm = MyTag.TAG_ALARM_OK;
					MyTag.Error = MyTag.TAG_ERROR_COMM;
					repaint();
				    break;
				
				case 100:
					TestModeCount=0;
					break;							
			
			}
		}
	}

	public void paint(Graphics g)
	{
		double Value = Double.parseDouble(MyTag.StrValue);
		Color FrontColor=Color.yellow;
		
		/* Setting Colors */
		if (MyTag.IsInError())
			FrontColor = ColorAlarm;
		else if (MyTag.Alarm==MyTag.TAG_ALARM_OK)
		{
			// A normal tag with a value above 0 uses ColorNormal; zero or negative uses
			// ColorNormalNeg.
			if (Value > 0)
				FrontColor = ColorNormal;
			else 
				FrontColor = ColorNormalNeg;
		}
		else if (MyTag.Alarm==MyTag.TAG_ALARM_ACK)
			FrontColor = ColorAck;
		else
			FrontColor = ColorAlarm;
		/* End of Colors */

		if (MyTag.IsInError())
		{
			setForeground(ColorAlarm);
			paintFailure(g);
		}
		else
			switch (type)
			{
				case LED:
					ggex.DrawPropLed(g,0.5,0.5,0.4,FrontColor,ColorBack,ColorFore);
					break;

				case PUMP:
					ggex.DrawPump(g,FrontColor,ColorBack,ColorFore);
					break;
			}
		
	}




}
