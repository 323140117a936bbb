/* Stand-in for DABin, the plant's data server, which cannot be had here. It serves the files
   of WEBDIR and answers the applets' XPROT packets, posted to /apppost.cgi, from a table of tags.
   Run: java -cp target/dapplets.jar stubs/dabin.java PORT WEBDIR TAGFILE
   TAGFILE, one tag a line: name type readonly wrlo wrhi value alarmlimit|-   (# comments) */

import Utils.packet;
import Utils.tag;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

public class dabin
{
    public Vector<tag> Tags = new Vector<tag>();
    Vector<Double> Limits = new Vector<Double>();
    public HttpServer Server;

    public dabin(int Port, String WebDir, String TagFile) throws IOException
    {
        for (String Line : Files.readAllLines(Path.of(TagFile)))
        {
            String[] Field = Line.replaceAll("#.*", "").trim().split("\\s+");
            if (Field.length < 7) continue;
            tag Tag = new tag(Field[0].toUpperCase());
            Tag.Configure(Tags.size(), Integer.parseInt(Field[1]), Field[2].equals("1"),
                          Double.parseDouble(Field[3]), Double.parseDouble(Field[4]));
            Tag.StrValue = Field[5];
            Tag.State = Tag.TAG_STATE_IDLE;
            Limits.add(Field[6].equals("-") ? Double.NaN : Double.parseDouble(Field[6]));
            CheckAlarm(Tag);
            Tags.add(Tag);
        }

        Server = HttpServer.create(new InetSocketAddress("127.0.0.1", Port), 0);
        Server.createContext("/apppost.cgi", Ex -> Reply(Ex, Answer(new String(Ex.getRequestBody().readAllBytes())).getBytes()));
        Server.createContext("/", Ex -> {
            File Page = new File(WebDir, Ex.getRequestURI().getPath());
            Reply(Ex, Page.isFile() ? Files.readAllBytes(Page.toPath()) : null);
        });
        Server.start();
    }

    static void Reply(HttpExchange Ex, byte[] Body) throws IOException
    {
        Ex.sendResponseHeaders(Body == null ? 404 : 200, Body == null ? -1 : Body.length);
        if (Body != null) Ex.getResponseBody().write(Body);
        Ex.close();
    }

    // A value above the tag's limit puts it in alarm (kept once acknowledged), else clears it
    void CheckAlarm(tag Tag)
    {
        if (Double.parseDouble(Tag.StrValue) > Limits.get(Tag.Index)) {
            if (Tag.Alarm == Tag.TAG_ALARM_OK) Tag.Alarm = Tag.TAG_ALARM_ALARM;
        }
        else Tag.Alarm = Tag.TAG_ALARM_OK;
    }

    tag Find(long Index)
    {
        return (Index >= 0 && Index < Tags.size()) ? Tags.get((int)Index) : null;
    }

    public String Answer(String Body)
    {
        packet Request = new packet();
        packet Response = new packet();
        String Reason = null;
        tag Tag = null;
        Request.SetPacket(Body);
        Response.Init("ACK");

        if (Request.IsPacket("GETTAG")) {
            String Name = Request.ReadString("TAG", "");
            for (tag Each : Tags)
                if (Each.Name.equals(Name)) Tag = Each;
            if (Tag == null) Reason = "No such Tag Name";
            else {
                Response.Init("TAGCONFIG");
                Response.AddInteger("INDEX", Tag.Index);
                Response.AddInteger("TYPE", Tag.Type);
                Response.AddBoolean("READONLY", Tag.ReadOnly);
                Response.AddFloat("WRLO", Tag.WrLo);
                Response.AddFloat("WRHI", Tag.WrHi);
            }
        }
        else if (Request.IsPacket("READ")) {
            Response.Init("VALUES");
            for (int n = 1; Reason == null && !Request.ReadString("TAG" + n, "").equals(""); n++) {
                Tag = Find(Request.ReadInteger("TAG" + n, -1));
                if (Tag == null) Reason = "No such Tag Index";
                else {
                    Response.AddString("VAL" + n, Tag.StrValue);
                    Response.AddInteger("ST" + n, Tag.State | Tag.Error << 4 | Tag.Alarm << 8);
                }
            }
        }
        else if (Request.IsPacket("WRITE")) {
            Tag = Find(Request.ReadInteger("TAG", -1));
            double Value = Request.ReadFloat("VALUE", 0);
            if (Tag == null) Reason = "No such Tag Index";
            else if (Tag.ReadOnly) Reason = "Tag is Read Only";
            else if (Tag.Type != Tag.TAG_TYPE_DIGITAL && (Value < Tag.WrLo || Value > Tag.WrHi)) Reason = "Value out of Range";
            else {
                Tag.StrValue = Request.ReadString("VALUE", Tag.StrValue);
                CheckAlarm(Tag);
            }
        }
        else if (Request.IsPacket("ALARMACK")) {
            Tag = Find(Request.ReadInteger("TAG", -1));
            if (Tag == null) Reason = "No such Tag Index";
            else if (Tag.Alarm == Tag.TAG_ALARM_ALARM) Tag.Alarm = Tag.TAG_ALARM_ACK;
        }
        else Reason = "Unknown Packet";

        if (Reason != null) {
            Response.Init("NAK");
            Response.AddString("REASON", Reason);
        }
        return Response.GetPacket();
    }

    public static void main(String[] Args) throws IOException
    {
        new dabin(Integer.parseInt(Args[0]), Args[1], Args[2]);
        System.out.println("DABin stand-in on http://127.0.0.1:" + Args[0] + "/");
    }
}
