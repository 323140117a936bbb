/*
 * Maps drawings given in unit coordinates onto a pixel area of the size passed to the constructor,
 * using the scale factors mx and my that SetProp chooses. Each drawing method multiplies its
 * coordinates by those factors and passes the pixel values to a java.awt.Graphics call.
 * DrawPropLed and DrawPump build composite figures from DrawPropCircle, DrawArc and
 * DrawPropPolygon. Callers set the Graphics colour before each primitive.
 */
package Utils;

import java.awt.Color;
import java.awt.Graphics;

public class gex 
{

    double wi=0;
    double he=0;
    
    /**
     * Pixel size of one unit on x and on y; every drawing method multiplies by these.
     */
    double mx=0;
    double my=0;
    
    public gex(int _wi, int _he)
    {
        wi=_wi;
        he=_he;
        SetProp(0);
    }
    
    /**
     * prop 0 stretches to wi by he, prop 1 uses wi on both axes and prop 2 uses he on both, so
     * circles stay round; any other value swaps them (mx=he, my=wi). Example: wi=100, he=50 and
     * prop 1 give mx=my=100.
     */
    public void SetProp(int prop)
    {
        if ((prop==0) || (prop==1))
            mx=wi;
        else
            mx=he;
            
        if ((prop==0) || (prop==2))
            my=he;
        else
            my=wi;
    }
    
    

    // plotea funcion de (0.0,0.0) a (1.0,1.0) dim x,y
	public void DrawArc(Graphics g, double px, double py, double pr, int iang, int fang, boolean fill)
	{
        // para elipses:
        // ajustar el angulo r=atan((mx/my)*tan(ang))
        
        int a = Math.round((float)((px-pr)*mx));
        // The bounding box starts at centre minus radius; with wi=100, he=50, prop 0, px=py=0.5
        // and pr=0.4 this gives a=10, b=5, c=80, d=40, an ellipse because mx differs from my.
        int b = Math.round((float)((py-pr)*my));
        
        int c = Math.round((float)(pr*mx*2));
        int d = Math.round((float)(pr*my*2));
        // iang is the start angle and fang the arc length in degrees, as Graphics takes them, not
        // an end angle.
        if (fill)
    		g.fillArc(a,b,c,d,iang,fang);
    	else    
    		g.drawArc(a,b,c,d,iang,fang);
	}

    // plotea PROPORCIONAL , pr es [0..1], se pasa a [0..wi]
    // circulo esta en el rectangulo de (0,0) a (wi,he)
	public void DrawPropCircle(Graphics g, double px, double py, double pr, boolean fill)
	{
        int a = Math.round((float)((px-pr)*mx));
        int b = Math.round((float)((py-pr)*my));
        
        int c = Math.round((float)(pr*mx*2));
        int d = Math.round((float)(pr*my*2));
        
        if (fill)        
            g.fillOval(a,b,c,d);
        else
            g.drawOval(a,b,c,d);
	}

	public void DrawLineAng(Graphics g, double px, double py, double angle, double start, double end)
	{
	    angle=Math.toRadians(angle);
	    // Angle 0 points toward smaller y and 90 toward smaller x, since sin and cos are
	    // subtracted; start and end are distances along that ray, and the casts truncate rather
	    // than round.
	    int a = (int)((px - Math.sin(angle)*start)*mx);
	    int b = (int)((py - Math.cos(angle)*start)*my);
        
        int c = (int)((px - Math.sin(angle)*end)*mx);
        int d = (int)((py - Math.cos(angle)*end)*my);
        
        g.drawLine(a,b,c,d);
	}


	public void DrawTextAng(Graphics g, String text, double px, double py, double angle, double start)
	{
	    
	    angle=Math.toRadians(angle);
	    int a = (int)((px - Math.sin(angle)*start)*mx);
	    int b = (int)((py - Math.cos(angle)*start)*my);
        
        g.drawString(text,a,b);
	}

    // Can only handle up to 7 values
	public void DrawPropPolygon(Graphics g, double px[], double py[], int pcount, boolean fill)
	{
	    int n=0;
	    int[] xs = {0,0,0,0,0,0,0};
	    int[] ys = {0,0,0,0,0,0,0};

        do
        {
            xs[n] = (int)(px[n]*mx);
            ys[n] = (int)(py[n]*my);
        } while (++n!=pcount);
        
        if (fill)
            g.fillPolygon(xs,ys,pcount);
        else
            g.drawPolygon(xs,ys,pcount);
	}

    
    
    // dibuja led de (0,0) a (1,1)
	public void DrawPropLed(Graphics g, double px, double py, double pr, 
	Color ForeColor, Color BackColor, Color BorderColor)
	{
        g.setColor(BorderColor);
        DrawPropCircle(g,px,py,pr,false);
        DrawPropCircle(g,px,py,pr*0.8,false);

        g.setColor(ForeColor);
        DrawPropCircle(g,px,py,pr*0.8,true);

        g.setColor(BackColor);
		// A 70-degree arc starting at 30 degrees on a circle of 60% radius is drawn in BackColor
		// over the fill.
		DrawArc(g,px,py,pr*0.6,30,70,false);
        
	}

    // dibuja bomba de (0,0) a (1,1)
	public void DrawPump(Graphics g, Color ForeColor, Color BackColor, Color BorderColor)
	{
	    double[] xs = {0.0,1.0,0.7,0.3,0.0};
	    double[] ys = {1.0,1.0,0.7,0.7,1.0};

        g.setColor(BorderColor);
        DrawPropPolygon(g,xs,ys,4,true);

        g.setColor(ForeColor);
        // The arrays are reused for a slightly inset trapezoid, so a thin BorderColor edge remains
        // around it.
        xs[0]=0.06; xs[1]=0.94; xs[2]=0.68; xs[3]=0.32;
        ys[0]=0.98; ys[1]=0.98; ys[2]=0.72; ys[3]=0.72;
        DrawPropPolygon(g,xs,ys,4,true);

        g.setColor(BorderColor);
		// Alternating fills of radius 0.4, 0.38, 0.2 and 0.18 leave two BorderColor rings 0.02
		// wide; the order matters because each fill covers the one before.
		DrawPropCircle(g,0.5,0.4,0.4,true);

        g.setColor(ForeColor);
		DrawPropCircle(g,0.5,0.4,0.38,true);

        g.setColor(BorderColor);
		DrawPropCircle(g,0.5,0.4,0.2,true);

        g.setColor(ForeColor);
		DrawPropCircle(g,0.5,0.4,0.18,true);
	}


    

}
