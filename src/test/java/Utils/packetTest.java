/*
 * Checks packet's encoding both ways: fields added with the Add methods read back as written, by
 * name in any case, and a field the packet lacks reads as the caller's default.
 */
package Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class packetTest
{
    @Test
    public void FieldsReadBackAsWritten()
    {
        packet Pkt = new packet();
        Pkt.Init("write");
        Pkt.AddInteger("tag", 3);
        Pkt.AddString("text", "a=b,c(d)e;f");
        Pkt.AddBoolean("on", true);
        Pkt.AddBoolean("off", false);
        Pkt.AddFloat("value", 12.34);
        Pkt.AddString("date", "10/12/1");

        assertEquals("WRITE", Pkt.GetName());
        assertTrue(Pkt.IsPacket("write"));
        assertFalse(Pkt.IsPacket("READ"));
        // The five separators = , ( ) ; inside a string value are written as slash escapes and
        // restored on reading.
        assertTrue(Pkt.GetPacket().contains("TEXT=a/eqb/coc/spd/epe/scf,"));
        // Booleans go out as 1 or 0 and floats with an exponent, 12.34 as 12.34E0.
        assertTrue(Pkt.GetPacket().contains("ON=1,OFF=0,VALUE=12.34E0,"));

        assertEquals(3, Pkt.ReadInteger("TAG", -1));
        assertEquals("a=b,c(d)e;f", Pkt.ReadString("Text", ""));
        assertTrue(Pkt.ReadBoolean("ON", false));
        assertFalse(Pkt.ReadBoolean("OFF", true));
        assertEquals(12.34, Pkt.ReadFloat("VALUE", 0), 0);
        assertEquals("10/12/1", Pkt.ReadString("DATE", ""));
    }

    @Test
    public void MissingFieldGivesDefault()
    {
        packet Pkt = new packet();
        // A raw packet as a server answers: the name, then fields in parentheses, each ending in a
        // comma, then a semicolon.
        Pkt.SetPacket("VALUES(VAL1=5,ST1=1,);");

        assertEquals(7, Pkt.ReadInteger("VAL2", 7));
        assertEquals("none", Pkt.ReadString("REASON", "none"));
        assertEquals(1.5, Pkt.ReadFloat("AL1", 1.5), 0);
        assertTrue(Pkt.ReadBoolean("ON", true));
        assertEquals(1, Pkt.ReadInteger("ST1", 0));
    }
}
