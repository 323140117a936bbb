/*
 * Builds and parses text packets of the form NAME(FIELD=value,FIELD=value,); held in the single
 * string XProtPacket. Init or SetPacket sets that string first. The Add methods then insert fields
 * before the closing ");" through _AddBuffer, and the Read methods find a field through
 * _ReadBuffer, which returns an empty string when the field is absent. Values are escaped on write
 * and unescaped on read. Field and packet names are uppercased on both sides, so lookups ignore
 * case.
 */
package Utils;

import java.text.DecimalFormat;

public class packet
{
    /**
     * Codes that stand for ',', '=', '(', ')' and ';' inside a value, so these delimiters keep
     * their packet meaning.
     */
    private final String XPROT_REP_COLON = "/co";
    private final String XPROT_REP_EQUAL = "/eq";
    private final String XPROT_REP_STAP  = "/sp";
    private final String XPROT_REP_ENDP  = "/ep";
    private final String XPROT_REP_SC    = "/sc";
    
    String XProtPacket="";


    
/*                          XPROT METHODS
---------------------------------------------------------------------*/
    protected void _AddBuffer(String FieldName, String Value)
    {
        int Pos = XProtPacket.indexOf(");");
        // Without a closing ");", for example after SetPacket with other text, the field is not
        // added.
        if (Pos==-1) return;
        XProtPacket = XProtPacket.substring(0,Pos);
        // Example: after Init("cmd"), AddInteger("x",5) yields "CMD(X=5,);" and
        // AddString("s","a,b") then yields "CMD(X=5,S=a/cob,);". Each field, the last included,
        // ends with the comma that _ReadBuffer uses as its terminator.
        XProtPacket = XProtPacket.concat(FieldName.toUpperCase().concat("="));
        
        /*    SCAN STRING   */
		for (int i=0; i<Value.length(); i++)
            switch (Value.charAt(i))
            {
                case '=': XProtPacket = XProtPacket.concat(XPROT_REP_EQUAL); break;
                case ',': XProtPacket = XProtPacket.concat(XPROT_REP_COLON); break;
                case '(': XProtPacket = XProtPacket.concat(XPROT_REP_STAP);  break;
                case ')': XProtPacket = XProtPacket.concat(XPROT_REP_ENDP);  break;
                case ';': XProtPacket = XProtPacket.concat(XPROT_REP_SC);    break;
                default : XProtPacket = XProtPacket.concat(String.valueOf(Value.charAt(i)));
            }
        /*    END SCAN      */
        XProtPacket=XProtPacket.concat(",");
        XProtPacket=XProtPacket.concat(");");
    }
    
    protected String _ReadBuffer(String FieldName)
    {
        String Value;
        String Search = FieldName.toUpperCase().concat("=");
        int TempPos=0, Pos;
        int PosComma;
        
        for (;;)
        {
           // Searching substring
           TempPos=XProtPacket.indexOf(Search, TempPos);
           if (TempPos==-1)
                return "";

           Pos=TempPos;
           TempPos++;
           
           // Only a match preceded by ',' or '(' starts a field, so searching "X=" in
           // "CMD(MAX=1,X=2,);" skips the one inside MAX= and returns "2".
           if (XProtPacket.charAt(Pos-1)==',' || XProtPacket.charAt(Pos-1)=='(')
                break;
        }

        Pos+=Search.length();
        // The value ends at the next comma; escaping on write keeps raw commas out of values.
        PosComma=XProtPacket.indexOf(",", Pos);    
        if (PosComma==-1)
                return "";
        
        Value=XProtPacket.substring(Pos, PosComma);
        
        // Scan String
        for (int i=0; i<Value.length(); i++)
           if (Value.charAt(i)=='/')
           {
                // Each three-character code becomes one character, shortening Value by two, so the
                // loop resumes at the character after the decoded one.
                Search = Value.substring(i,Math.min(i+3,Value.length()));
                if (Search.equals(XPROT_REP_COLON))
                    Value = Value.substring(0,i).concat(",").concat(Value.substring(i+3));
                else
                if (Search.equals(XPROT_REP_EQUAL))
                    Value = Value.substring(0,i).concat("=").concat(Value.substring(i+3));
                else
                if (Search.equals(XPROT_REP_STAP))
                    Value = Value.substring(0,i).concat("(").concat(Value.substring(i+3));
                else
                if (Search.equals(XPROT_REP_ENDP))
                    Value = Value.substring(0,i).concat(")").concat(Value.substring(i+3));
                else
                if (Search.equals(XPROT_REP_SC))
                    Value = Value.substring(0,i).concat(";").concat(Value.substring(i+3));
           }
            
        return Value;
    }
   
   
   
   
/*                          PUBLIC METHODS
---------------------------------------------------------------------*/

    public void SetPacket(String Pack)
    {
        XProtPacket = Pack;
    }
    
    public void Init (String Name)
    {
        XProtPacket=Name.toUpperCase().concat("();");
    }
    
    /*                  ADD                    */    
    public void AddString(String FieldName, String Value)
    {
        _AddBuffer(FieldName, Value);
    }

    public void AddInteger(String FieldName, long Value)
    {
        _AddBuffer(FieldName, Long.toString(Value));
    }

    public void AddBoolean(String FieldName, boolean Value)
    {
        if (Value)
            _AddBuffer(FieldName, "1");
        else
            _AddBuffer(FieldName, "0");
    }
    
    public void AddFloat(String FieldName, double Value)
    {
        DecimalFormat Format = new DecimalFormat("#########0E0");
        // With no fraction digits the mantissa is a whole number, so no decimal separator appears;
        // the exponent follows 'E', a form Double.parseDouble in ReadFloat accepts.
        Format.setMaximumFractionDigits(0);
        Format.setMinimumIntegerDigits(0);
        Format.setMaximumIntegerDigits(9);
        _AddBuffer(FieldName, Format.format(Value));
    }
    
    
    /*                      READ                   */
    public String ReadString(String FieldName, String Default)
    {
        String Value = _ReadBuffer(FieldName);
        // An empty stored value and a missing field both read as Default.
        if (Value.equals(""))
            return Default;
        else
            return Value;
    }
    
    public long ReadInteger(String FieldName, long Default)
    {
        String StrValue=_ReadBuffer(FieldName);
        if (StrValue.equals(""))
            return Default;
        else
            return Long.parseLong(StrValue);
    }
        
    public boolean ReadBoolean(String FieldName, boolean Default)
    {
        String StrValue = _ReadBuffer(FieldName);
        if (StrValue.equals(""))
            return Default;
        else    
            return (Long.parseLong(StrValue)!=0);
    }
    
    public double ReadFloat(String FieldName, double Default)
    {
        String StrValue = _ReadBuffer(FieldName);
        if (StrValue.equals(""))
            return Default;
        else    
            return Double.parseDouble(StrValue);
    }



    
    /*           OTHER                    */
    public String GetPacket()
    {
        return XProtPacket;
    }
    
    public String GetName()
    {
        // For a packet made by Init this is the uppercased name, which IsPacket compares with the
        // uppercased argument.
        int Pos = XProtPacket.indexOf("(");
        if (Pos==-1) {return "";}
        return XProtPacket.substring(0,Pos);
    }
    
    public boolean IsPacket(String Name)
    {
        String RealName = GetName();
        return RealName.equals(Name.toUpperCase());
    }
        
}
