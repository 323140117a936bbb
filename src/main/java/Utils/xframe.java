/*
 * Sets up a fixed-size, non-resizable frame whose content pane uses no layout, so children need
 * explicit bounds.
 */
package Utils;

import javax.swing.JFrame;

public class xframe extends JFrame
{
    public void XFrameInit( String title, int width, int heigth, int x, int y )
    {
        setTitle( title );
        setSize( width, heigth );
        setLocation( x, y );
        setResizable( false );
        getContentPane().setLayout( null );
    }
}
