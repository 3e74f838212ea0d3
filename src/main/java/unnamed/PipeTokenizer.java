package unnamed;

/**
 *  <P>This class extractes the delimiter-free String tokens from a String.
 * For example following call:
 * <PRE>
 *   PipeTokenizer ptk = new PipeTokenizer("substr!|1|substr2|substr3|");
 *   String subStr = ptk.nextToken();
 *   while (!ptk.getToken().equals(""))
 *   {
 *       System.out.println(subStr);
 *       subStr = ptk.nextToken();
 *   }
 * </PRE>
 * returnes three Strings:
 * <PRE>
 *   substr|1
 *   substr2
 *   substr3
 * </PRE>
 *
 * <P>Now you could split any huge string to series of smaller substrings. 
 * The escape character is '!': "!|" stands for '|' and "!!" stands for '!'.
 *
 */
public final class PipeTokenizer {
    
    /**
     * Recent substring
     */
    private String token = "";

    /**
     * Source string
     */
    private String source = "";

    /**
     * Position in the source string
     */
    private int pos = 0;

    /**
     * <P>Creates new PipeTokenizer
     * with set of remaining tokens equal to the string <i>s</i>
     *
     * @param s Source string
     */
    public PipeTokenizer(String s) {
	this(s, 0);
    }

    /**
     * <P>Creates new PipeTokenizer
     * with set of remaining tokens from <i>s</i> sarting at position <i>start</i>.
     *
     * @param s Source string
     * @param start Starting position
     */
    public PipeTokenizer(String s, int start) {
	source = s;
	// A start at or past the end yields only "" tokens.
	pos = start;
    }

    /**
     * <P>Gets current position in source string
     *
     * @return position
     */
    public final int getPos() { 
	return pos; 
    }

    /**
     * <P>Sets current position in source string
     *
     * @param p position
     */
    public final void setPos(int p) {
	pos = p; 
    }

    /**
     * <P>Returns the recent token
     *
     * @return token
     */
    public final String getToken() { 
	return token; 
    }

    /**
     * <P>Returns the next token in source
     *
     * @return token
     */
    public final String nextToken() {
	token = "";
	// first marks the start of text not yet copied into token; it moves past each escape pair.
	int first = pos;
	// Stops at an unescaped '|' or at the end; "!|" and "!!" add a literal '|' or '!'.
	while (pos < source.length() && source.charAt(pos) != '|') {
	    while (pos < source.length() && source.charAt(pos) != '!' && source.charAt(pos) != '|')
		pos++;
	    if (pos < source.length()) {
		switch (source.charAt(pos)) {
		case '!':
		    if (pos+1 < source.length()) {
			switch (source.charAt(pos+1)) {
			case '|':
			    if (pos > first)
				token = (token).concat(source.substring(first, pos));
			    token = (token).concat("|");
			    break;
			case '!':
			    if (pos > first)
				token = (token).concat(source.substring(first, pos));
			    token = (token).concat("!");
			}
		    }
		    pos+=2;
		    break;
		case '|':
		    if (pos > first)
			token = (token).concat(
				source.substring(first, pos));
		}
		first = pos;
	    }
	}
	// A last token with no closing '|' ends at the end of the source.
	if (pos > first)
	    token = (token).concat(source.substring(first, pos));
	// Skips the delimiter. Past the end every call returns "", the same as an empty field:
	// "a!|b|c" gives "a|b", then "c", then "".
	pos++;
	return token;
    }
    
}
