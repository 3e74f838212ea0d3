/*
 * Reads one token at a time from a '|'-separated string, starting at pos and leaving pos just past
 * the separator that ended the token. Successive nextToken calls therefore walk the fields in
 * order, getToken repeats the last result, and setPos lets a caller rewind or skip.
 */
package vz.io;

/**
 * Splits data into tokens separated by '|'.
 * Inside a token, "!!" stands for '!' and "!|" stands for '|'.
 */
public class IOParser {
    private String token = "";
    private String data = "";
    private int pos = 0;

    public IOParser(final String fmtData)
    {
        this(fmtData, 0);
    }

    public IOParser(final String fmtData, final int posBase)
    {
        data = fmtData;
        pos = posBase;
    }

    public int getPos()
    {
        return pos;
    }

    public void setPos(final int pos)
    {
        this.pos = pos;
    }

    public String getToken()
    {
        return token;
    }

    public String nextToken()
    {
        token = "";

        // p_base marks the start of plain text not yet copied into token.
        int p_base = pos;

        while (pos < data.length() && data.charAt(pos) != '|')
        {
            while (pos < data.length() && (data.charAt(pos) != '!' && data.charAt(pos) != '|') )
            {
                pos++;
            }
            if (pos < data.length())
            {
                switch(data.charAt(pos))
                {
                    // An escape pair appends the text before it plus the escaped character, then
                    // both characters are skipped; an unknown pair or a lone trailing '!' adds
                    // nothing.
                    case '!':

                        // !|
                        // !!
                        if (pos + 1 >= data.length())
                        {
                            // ignore
                        }
                        else
                        {
                            switch(data.charAt(pos + 1))
                            {
                                case '!':
                                    if (pos > p_base)
                                        token += data.substring(p_base, pos);
                                    token += '!';
                                    break;
                                case '|':
                                    if (pos > p_base)
                                        token += data.substring(p_base, pos);
                                    token += '|';
                                    break;
                                default:
                                    // ignore
                                    break;
                            }
                        }
                        pos += 2;
                        break;

                    case '|':
                        if (pos > p_base)
                            token += data.substring(p_base, pos);
                        break;

                    default:
                        // ignore
                        break;
                }
                p_base = pos;
            }
        }
        // a last token with no closing '|' ends at the end of the data
        if (pos > p_base)
            token += data.substring(p_base, pos);
        // Steps over the closing '|'. For example, for "a!|b|c" from pos 0 this call returns "a|b"
        // and leaves pos at 5, and the next call returns "c". Once pos is past the end, further
        // calls return "".
        pos++;
        return token;
    }
}
