/*
 * Runs the display applets as a browser would, through pageviewer, against a dabin serving a
 * temporary directory, and checks that values, alarms and writes agree between the server's Tags
 * and each display's MyTag. Each test writes its page into that directory, opens it with Open and
 * polls with Await, since values arrive after Start returns. Tests that need a connection put a
 * capplet first, so their displays start at index 1. Drawing tests leave it out and never start
 * the applets; they set MyTag by hand through Paint and compare pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Pages of applets joined by stubs/pageviewer, against stubs/dabin on a free port
public class pageTest
{
    /**
     * Holds tags.txt and the pages; dabin serves its files at the root path.
     */
    Path Dir;
    dabin Server;
    pageviewer Page;

    @Before
    public void StartServer() throws Exception
    {
        Dir = Files.createTempDirectory("page");
        // LEVEL at 85.5 is over its limit of 80, so dabin starts it in alarm. SPEED and PUMP have
        // no limit (-), which dabin turns into NaN, and any comparison with NaN is false, so they
        // stay OK. Each tag's index is its line order: 0, 1, 2.
        Files.writeString(Dir.resolve("tags.txt"), "LEVEL 2 0 0 100 85.5 80\nSPEED 1 0 0 50 12 -\nPUMP 0 0 0 1 1 -\n");
        // Port 0 lets the system pick a free port, which Open reads back through getAddress().
        Server = new dabin(0, Dir.toString(), Dir.resolve("tags.txt").toString());
    }

    @After
    public void Close()
    {
        // Page is null if a test failed before opening one.
        if (Page != null) Page.Close();
        Server.Server.stop(0);
    }

    /**
     * Builds one 80x30 applet tag, the size the drawing tests' coordinates rely on. Params
     * alternate name and value, so ("bar", "TAGNAME", "level") gives param TAGNAME = level; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    static String Applet(String Code, String... Params)
    {
        String Html = "<applet code=" + Code + ".class width=80 height=30>\n";
        for (int i = 0; i < Params.length; i += 2)
            Html += "<param name=" + Params[i] + " value=\"" + Params[i + 1] + "\">\n";
        return Html + "</applet>\n";
    }

    // The page as served; with Start its applets run, else they are only initialised
    void Open(boolean Start, String... Applets) throws Exception
    {
        // dabin serves the page at /page.html; pageviewer creates its applets in page order and
        // calls init on each.
        Files.writeString(Dir.resolve("page.html"), "<html><body>\n" + String.join("", Applets) + "</body></html>");
        Page = new pageviewer(new URL("http://127.0.0.1:" + Server.Server.getAddress().getPort() + "/page.html"));
        if (Start) Page.Start();
    }

    /**
     * n counts every applet on the page, the capplet included.
     */
    dapplet Display(int n)
    {
        return (dapplet) Page.Applets.get(n);
    }

    /**
     * Polls every 20 ms and fails, naming What, after 15 seconds; a single check would race the
     * applets' updates.
     */
    static void Await(String What, BooleanSupplier Condition) throws InterruptedException
    {
        long Deadline = System.currentTimeMillis() + 15000;
        while (!Condition.getAsBoolean()) {
            assertTrue("Timed out waiting for " + What, System.currentTimeMillis() < Deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Calls each listener directly on the test thread, so the listener's work, such as a write to
     * dabin, is done when Fire returns.
     */
    static void Fire(ActionListener[] Listeners, String Command)
    {
        for (ActionListener Listener : Listeners)
            Listener.actionPerformed(new ActionEvent(Listener, ActionEvent.ACTION_PERFORMED, Command));
    }

    @Test
    public void PageStartsAndConfiguresEachDisplay() throws Exception
    {
        // "level" and "Level" both resolve to LEVEL (index 0) and "speed" to SPEED (index 1);
        // "flow" matches no line of tags.txt, so display 4 gets index -1 and stays in error.
        Open(true, Applet("capplet"), Applet("bar", "TAGNAME", "level"), Applet("num", "TAGNAME", "Level"),
             Applet("txt", "TAGNAME", "speed"), Applet("num", "TAGNAME", "flow"));
        Await("the values", () -> Display(1).MyTag.State == Display(1).MyTag.TAG_STATE_IDLE && Display(2).MyTag.State == Display(2).MyTag.TAG_STATE_IDLE
                                  && Display(3).MyTag.State == Display(3).MyTag.TAG_STATE_IDLE);

        HashSet<String> Names = new HashSet<String>();
        // All four displays need distinct names, even the two on LEVEL.
        for (int n = 1; n <= 4; n++) Names.add(Display(n).MyName);
        assertEquals(4, Names.size());
        for (int n = 1; n <= 2; n++) {
            assertTrue(Display(n).MyName.startsWith("APPNAME_"));
            assertEquals(0, Display(n).MyTag.Index);
            assertEquals(Display(n).MyTag.TAG_TYPE_FLOAT, Display(n).MyTag.Type);
            assertFalse(Display(n).MyTag.ReadOnly);
            assertEquals(0, Display(n).MyTag.WrLo, 0);
            assertEquals(100, Display(n).MyTag.WrHi, 0);
            assertEquals("85.5", Display(n).MyTag.StrValue);
            assertEquals(Display(n).MyTag.TAG_ALARM_ALARM, Display(n).MyTag.Alarm);
            assertFalse(Display(n).MyTag.IsInError());
        }
        assertEquals(1, Display(3).MyTag.Index);
        assertEquals(Display(3).MyTag.TAG_TYPE_INTEGER, Display(3).MyTag.Type);
        assertEquals(50, Display(3).MyTag.WrHi, 0);
        assertEquals("12", Display(3).MyTag.StrValue);
        assertEquals(-1, Display(4).MyTag.Index);
        assertTrue(Display(4).MyTag.IsInError());
    }

    @Test
    public void WrittenValueReachesEveryDisplayOfTheTag() throws Exception
    {
        Open(true, Applet("capplet"), Applet("bar", "TAGNAME", "level"), Applet("num", "TAGNAME", "level"),
             Applet("vec", "TAGNAME", "pump"), Applet("img", "TAGNAME", "pump"));
        Await("the values", () -> Display(2).MyTag.State == Display(2).MyTag.TAG_STATE_IDLE && Display(3).MyTag.State == Display(3).MyTag.TAG_STATE_IDLE);
        // pageviewer stops every applet on iconify and starts it again on restore; the writes
        // below then show the displays still work after that cycle.
        for (WindowListener Listener : Page.Window.getWindowListeners()) {
            Listener.windowIconified(null);
            Listener.windowDeiconified(null);
        }

        dapplet Num = Display(2);
        // LEVEL's writable range is 0 to 100, so 150 must disable Change and 42.5 enable it again.
        Num.tChange.setText("150");
        Await("Change disabled out of range", () -> !Num.bChange.isEnabled());
        Num.tChange.setText("42.5");
        Await("Change enabled in range", () -> Num.bChange.isEnabled());
        Fire(Num.bChange.getActionListeners(), "Change");
        // The write reaches dabin before Fire returns; the displays see it only on a later read,
        // hence the Await.
        assertEquals(42.5, Double.parseDouble(Server.Tags.get(0).StrValue), 0);
        Await("the written value", () -> Double.parseDouble(Display(1).MyTag.StrValue) == 42.5 && Double.parseDouble(Num.MyTag.StrValue) == 42.5);
        // 42.5 is not above the limit of 80, so dabin's CheckAlarm clears the alarm on this write.
        assertEquals(Num.MyTag.TAG_ALARM_OK, Num.MyTag.Alarm);

        // The outer loop fixes the order Off then On whatever the button order, so On also proves
        // the value changed back. Each press must set PUMP (index 2) to 0 or 1 on dabin and then
        // on both PUMP displays. Every component of the content pane must be a Button, or the cast
        // throws.
        for (String Command : new String[] {"Off", "On"})
            for (Component Each : Display(3).frameChangeD.getContentPane().getComponents())
                if (Command.equals(((Button) Each).getLabel())) {
                    Fire(((Button) Each).getActionListeners(), Command);
                    String Value = Command.equals("On") ? "1" : "0";
                    assertEquals(Value, Server.Tags.get(2).StrValue);
                    Await(Command, () -> Display(3).MyTag.StrValue.equals(Value) && Display(4).MyTag.StrValue.equals(Value));
                }
    }

    @Test
    public void AcknowledgeTurnsTheAlarmAcknowledged() throws Exception
    {
        Open(true, Applet("capplet"), Applet("num", "TAGNAME", "level"));
        dapplet Num = Display(1);
        // Item 0 of the popup menu, Acknowledge, must be enabled while LEVEL is in alarm and
        // disabled once acknowledged.
        Await("the alarm", () -> Num.MyTag.Alarm == Num.MyTag.TAG_ALARM_ALARM && Num.pum.getItem(0).isEnabled());

        Fire(Num.pum.getItem(0).getActionListeners(), "Acknowledge");
        // dabin changes ALARM to ACK at once; the display sees it only on a later read.
        assertEquals(Num.MyTag.TAG_ALARM_ACK, Server.Tags.get(0).Alarm);
        Await("the acknowledge", () -> Num.MyTag.Alarm == Num.MyTag.TAG_ALARM_ACK && !Num.pum.getItem(0).isEnabled());
    }

    @Test
    public void InfoShowsTheTagsState() throws Exception
    {
        Open(true, Applet("capplet"), Applet("num", "TAGNAME", "level"));
        dapplet Num = Display(1);
        // The label shows the value only after a read has filled MyTag, which Info then reports.
        Await("the value", () -> Num.lValue.getText().equals("85.5"));

        // Item 2 of the popup menu opens the information frame, whose labels give the tag's state,
        // error and alarm as text.
        Fire(Num.pum.getItem(2).getActionListeners(), "Info...");
        assertTrue(Num.frameInfo.isVisible());
        assertEquals("Idle", Num.lState.getText());
        assertEquals("Ok", Num.lError.getText());
        assertEquals("Alarm", Num.lAlarm.getText());
    }

    /**
     * Sets MyTag as a read would and paints the applet into an image of its own size, 80x30; a new
     * TYPE_INT_RGB image starts all black.
     */
    static BufferedImage Paint(dapplet App, String Value, int Alarm, int Error)
    {
        App.MyTag.State = App.MyTag.TAG_STATE_IDLE;
        App.MyTag.StrValue = Value;
        App.MyTag.Alarm = Alarm;
        App.MyTag.Error = Error;
        BufferedImage Image = new BufferedImage(App.getWidth(), App.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics G = Image.getGraphics();
        App.paint(G);
        G.dispose();
        return Image;
    }

    // A display in error draws the hatching, border and lines, in COLOR_AL
    static void AssertHatched(dapplet App)
    {
        // Error 4 with alarm 0, so any red comes from the error alone; (0,20) lies on the left
        // border.
        BufferedImage Image = Paint(App, "0", 0, 4);
        assertEquals(Color.red.getRGB(), Image.getRGB(5, 5));
        assertEquals(Color.red.getRGB(), Image.getRGB(0, 20));
    }

    /**
     * Indexed by the alarm value passed to Paint.
     */
    static final Color[] StateColor = {Color.green, Color.red, Color.yellow};

    @Test
    public void BarFillsFromItsZeroLine() throws Exception
    {
        Open(false, Applet("bar", "ORIENTATION", "UP"), Applet("bar", "ORIENTATION", "DOWN"),
             Applet("bar", "ORIENTATION", "RIGHT"), Applet("bar", "ORIENTATION", "LEFT"));
        // For each orientation, a point on the filled side, then one on the empty side, at value
        // 50. UP fills from the bottom, so (40,25) takes the state colour and (40,5) stays black;
        // DOWN, RIGHT and LEFT mirror or turn this.
        int[][] FilledEmpty = {{40, 25, 40, 5}, {40, 5, 40, 25}, {20, 15, 60, 15}, {60, 15, 20, 15}};
        for (int n = 0; n < 4; n++) {
            int[] P = FilledEmpty[n];
            for (int Alarm = 0; Alarm <= 2; Alarm++) {
                BufferedImage Image = Paint(Display(n), "50", Alarm, 0);
                assertEquals(StateColor[Alarm].getRGB(), Image.getRGB(P[0], P[1]));
                assertEquals(Color.black.getRGB(), Image.getRGB(P[2], P[3]));
            }
        }
        AssertHatched(Display(0));
    }

    // The text as the display should draw it: in Colour, at X, on the baseline, with the border
    static BufferedImage Text(dapplet App, String Text, Font Font, int X, Color Colour)
    {
        BufferedImage Image = new BufferedImage(App.getWidth(), App.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics G = Image.getGraphics();
        G.setColor(Colour);
        G.setFont(Font);
        G.drawString(Text, X, App.getHeight() - G.getFontMetrics().getMaxDescent());
        // With width-1 and height-1, the right and bottom lines fall on the last column and row.
        G.drawRect(0, 0, App.getWidth() - 1, App.getHeight() - 1);
        G.dispose();
        return Image;
    }

    /**
     * Names the first pixel that differs; the expected image sets the bounds.
     */
    static void AssertSame(BufferedImage Expected, BufferedImage Actual)
    {
        for (int x = 0; x < Expected.getWidth(); x++)
            for (int y = 0; y < Expected.getHeight(); y++)
                assertEquals("pixel " + x + "," + y, Expected.getRGB(x, y), Actual.getRGB(x, y));
    }

    @Test
    public void NumDrawsItsDigitsInTheStateColour() throws Exception
    {
        // IDIGITS and FDIGITS set the digits before and after the point: 3 and 2 pad 12.5 to
        // 012.50, while without them df gives 12.5.
        Open(false, Applet("num", "IDIGITS", "3", "FDIGITS", "2"), Applet("num"));
        String[] Shown = {"012.50", "12.5"};
        for (int n = 0; n < 2; n++) {
            num Num = (num) Display(n);
            assertEquals(Shown[n], Num.df.format(12.5));
            // Right-aligned: X is the width 80 less the text's width.
            for (int Alarm = 0; Alarm <= 2; Alarm++)
                AssertSame(Text(Num, Shown[n], Num.ValFont, 80 - Num.ValFontMetrics.stringWidth(Shown[n]), StateColor[Alarm]),
                           Paint(Num, "12.5", Alarm, 0));
        }
        AssertHatched(Display(0));
    }

    @Test
    public void TxtDrawsTheTextOfTheRangeThatHoldsTheValue() throws Exception
    {
        // Each DATAn is low,high,text. 5 lies in 0..9 and 12 in 10..19; 25 lies in neither, so
        // only the border is drawn, red for alarm 1.
        Open(false, Applet("txt", "DATA0", "0,9,LOW", "DATA1", "10,19,MID"));
        txt Txt = (txt) Display(0);
        AssertSame(Text(Txt, "LOW", Txt.ValFont, 0, Color.green), Paint(Txt, "5", 0, 0));
        AssertSame(Text(Txt, "MID", Txt.ValFont, 0, Color.yellow), Paint(Txt, "12", 2, 0));
        AssertSame(Text(Txt, "", Txt.ValFont, 0, Color.red), Paint(Txt, "25", 1, 0));
        AssertHatched(Txt);
    }

    @Test
    public void VecDrawsLedAndPumpInTheStateColour() throws Exception
    {
        Open(false, Applet("vec", "TYPE", "LED"), Applet("vec", "TYPE", "PUMP"));
        // The point where each type's value or alarm colour shows.
        int[][] Centre = {{40, 15}, {40, 12}};
        for (int n = 0; n < 2; n++) {
            int x = Centre[n][0], y = Centre[n][1];
            // With no alarm, value 1 shows green and 0 blue; alarm 1 or 2 overrides the value with
            // red or yellow.
            assertEquals(Color.green.getRGB(), Paint(Display(n), "1", 0, 0).getRGB(x, y));
            assertEquals(Color.blue.getRGB(), Paint(Display(n), "0", 0, 0).getRGB(x, y));
            assertEquals(Color.red.getRGB(), Paint(Display(n), "1", 1, 0).getRGB(x, y));
            assertEquals(Color.yellow.getRGB(), Paint(Display(n), "1", 2, 0).getRGB(x, y));
        }
        AssertHatched(Display(0));
    }

    @Test
    public void ImgDrawsTheImageOfValueAndAlarm() throws Exception
    {
        String[] Names = {"on", "off", "al", "ak"};
        String Www = new File("stubs/www").toURI().toString();
        Open(false, Applet("img", "IMAGE_ON", Www + "on.gif", "IMAGE_OF", Www + "off.gif",
                           "IMAGE_AL", Www + "al.gif", "IMAGE_AK", Www + "ak.gif"));
        img Img = (img) Display(0);
        // Waits up to 15 seconds for all four images, as an image still loading would not be drawn
        // yet.
        MediaTracker Tracker = new MediaTracker(Img);
        Tracker.addImage(Img.image_ON, 0);
        Tracker.addImage(Img.image_OF, 0);
        Tracker.addImage(Img.image_AL, 0);
        Tracker.addImage(Img.image_AK, 0);
        Tracker.waitForAll(15000);

        int[] Shown = new int[4];
        for (int n = 0; n < 4; n++)
            Shown[n] = ImageIO.read(new File("stubs/www/" + Names[n] + ".gif")).getRGB(8, 8);
        // No alarm with value 1 shows on, with 0 off; alarm 1 shows al and alarm 2 ak.
        assertEquals(Shown[0], Paint(Img, "1", 0, 0).getRGB(8, 8));
        assertEquals(Shown[1], Paint(Img, "0", 0, 0).getRGB(8, 8));
        assertEquals(Shown[2], Paint(Img, "1", 1, 0).getRGB(8, 8));
        assertEquals(Shown[3], Paint(Img, "0", 2, 0).getRGB(8, 8));
        AssertHatched(Img);
    }

    @Test
    public void TestModeSimulatesEveryState() throws Exception
    {
        // The server is stopped before the page loads from a file URL, so every state seen comes
        // from the simulation.
        Files.writeString(Dir.resolve("test.html"), Applet("capplet", "RUNMODE", "TEST") + Applet("bar", "TAGNAME", "level"));
        Server.Server.stop(0);
        Page = new pageviewer(Dir.resolve("test.html").toUri().toURL());
        Page.Start();

        HashSet<String> Seen = new HashSet<String>();
        // The set grows only with states that are on screen at a poll, so the wait ends once four
        // distinct states have been caught.
        Await("normal, alarm, acknowledged and error", () -> {
            Seen.add(Display(1).MyTag.IsInError() ? "error" : "alarm " + Display(1).MyTag.Alarm);
            return Seen.size() == 4;
        });
        // RUNMODE TEST on the capplet shows up as RunMode 2 on the display.
        assertEquals(2, Display(1).RunMode);
    }

    @Test
    public void UnreachableServerLeavesDisplaysInError() throws Exception
    {
        // The page is read while dabin is up, but dabin stops before the applets start, so they
        // never reach it.
        Open(false, Applet("capplet", "SCANTIME", "500"), Applet("num", "TAGNAME", "level"), Applet("bar", "TAGNAME", "speed"));
        Server.Server.stop(0);
        Page.Start();

        capplet Com = (capplet) Page.Applets.get(0);
        BufferedImage Led = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        // The capplet's LED at (40,15) must turn red once its connection fails.
        Await("the capplet LED in red", () -> {
            Com.paint(Led.getGraphics());
            return Led.getRGB(40, 15) == Color.red.getRGB();
        });
        // Unconfigured displays keep their APPNAME_ names, index -1 and error, and their threads
        // keep running, as do the capplet's two.
        for (int n = 1; n <= 2; n++) {
            assertTrue(Display(n).MyName.startsWith("APPNAME_"));
            assertEquals(-1, Display(n).MyTag.Index);
            assertTrue(Display(n).MyTag.IsInError());
            assertTrue(Display(n).ActualThread.isAlive());
        }
        assertTrue(Com.Th_ConfigTags.isAlive() && Com.Th_DabComm.isAlive());
    }
}
