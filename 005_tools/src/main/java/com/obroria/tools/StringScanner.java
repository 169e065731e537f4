package com.obroria.tools;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A StringScanner appears to the user to be a cursor into a base String.
 * To the programmer, it is really two indices into the base, a start
 * index and an end index, and it ranges over all values in between.
 * The span of characters selected goes from
 * the index of the start character thru but not including the end
 * character.
 * <p>
 * Note that StringScanners can be navigated via the methods provided or
 * they can be manipulated like any other object.
 * <p>
 * All search methods look within the current selection, or from its
 * start to the end of the base when the selection is empty.
 * They take a String, a set of characters or a Pattern.
 * A set is a String of the allowed characters; a leading '^' is taken
 * literally.
 * The suffix of the method name tells what is selected after a
 * successful search:
 * <UL>
 * <LI> A: from the start of the selection up to the match
 * <LI> AM: from the start of the selection through the match
 * <LI> M or none: the match itself
 * <LI> MZ: from the match through the end of the searched area
 * <LI> Z: from after the match through the end of the searched area
 * <LI> AMZ: the selection is left as it is; query found()
 * </UL>
 * No match for anything means the StringScanner doesn't change.
 * <p> PATTERNS can be any Java Regular Expression
 * (see the APIs in java.util.regex).
 * <p> Let me summarize the Java Regular Expressions here.
 *<pre>
 *    THE REGULAR EXPRESSIONS         What they match
    [abc]			a, b, or c (simple class)
    [^abc]			Any character except a, b, or c (negation)
    [a-zA-Z]		a through z or A through Z, inclusive (range)
    [a-d[m-p]]		a through d, or m through p: [a-dm-p] (union)
    [a-z&&[def]]	d, e, or f (intersection)
    [a-z&&[^bc]]	a through z, except for b and c: [ad-z] (subtraction)
    [a-z&&[^m-p]]	a through z, and not m through p: [a-lq-z](subtraction)
    .			Any character
    \d			A digit: [0-9]
    \D			A non-digit: [^0-9]
    \s			A whitespace character: [ \t\n\x0B\f\r]
    \S			A non-whitespace character: [^\s]
    \w			A word character: [a-zA-Z_0-9]
    \W			A non-word character: [^\w]
    X?			X, once or not at all
    X*			X, zero or more times
    X+			X, one or more times
    X{n}		X, exactly n times
    X{n,}		X, at least n times
    X{n,m}		X, at least n but not more than m times
    X?+			X, once or not at all possessively
    X*+			X, zero or more times possessively
    X++			X, one or more times possessively
    X{n}+		X, exactly n times possessively
    X{n,}+		X, at least n times possessively
    X{n,m}+		X, at least n but not more than m times possessively
    XY			XY, an X followed by a Y
    X|Y			Either Xor Y
    (X)			X, as a capturing group
    \Q \E               escape all within
    \n			The result of the n'th capturing group

    BOUNDARY MATCHERS
    ^			The beginning of a line
    $			The end of a line
    \b			A word boundary
    \B			A non-word boundary
    \A			The beginning of the input
    \G			The end of the previous match
    \Z			The end of the input but for the final terminator, if any
    \z			The end of the input
    </pre>
    where X and Y are place holders for any of other options.
*/
public	class StringScanner implements Cloneable
{
  protected String base ;	/*  String we scan upon */
  protected int start ;		/*  start index of sub-string this StringScanner */
                                /*  represents. 0 <= start <= end */
  protected int end ;		/*  end index of sub-string this StringScanner */
                                /*  represents. start <= end <= Slength */
  protected int Slength ;	/*  length of underlying String */
  /**
   * Set by the span methods and cleared only by latestError(); a later success does not reset it.
   */
  String lastError ;		/*  variable to return messages about errors */
                                /*  that don't translate to 'can't find.' */
  private boolean didFind ;	/*  flag set if some  search succeeds */
  /**
   * Null until a pattern search runs a matcher.
   */
  private Matcher lastMatch = null;	/* for pattern searches */
  SSNumber numval = null ;	/* for holding integers, longs... */
                                /*  numval defined only if number() succeeds */

                                /* Utility variables for search specifications */
  private int arenaStart ;	/* set where next search can start */
  private int arenaEnd ;	/* set where next search can end */
  /**
   * findStart and findEnd have meaning only while found() is true.
   */
  private int findStart ;	/* set to the start index of the last find */
                                /*  in which be successfully */
  private int findEnd ;		/* set to the end index of that find */
  private boolean didFindAtStart ;/* flag set if find succeeds at front of */
                                /*  the StringScanner */
  private boolean didFindAtEnd ;/* flag set if  search succeeds at end of */
                                /*  the StringScanner */
  static HashMap<String,Pattern> setPatStrings
      =new HashMap<String,Pattern>() ;
  /**
   * Two caches, because the same set string compiles to a span pattern in one and a single-char
   * pattern in the other. Both are static and shared by every scanner.
   */
  static HashMap<String,Pattern> setCPatStrings
      =new HashMap<String,Pattern>() ;

  /**
   * Slength is cached from s, so base and Slength must change together.
   */
  private void init (String s)
  {
    base	 =s ;
    start	 =0 ;
    Slength	 =s.length() ;
    end		 =0 ;
  }
  public	StringScanner ()
  { this ("") ; }
  public	StringScanner (String s)
  { init(s); }
  /**
   * The new base is only the selected text, so indices restart at 0 with an empty selection there.
   */
  public	StringScanner (StringScanner ss)
  { this(ss.toString()); }				//  require ss.toString() to get simple base
  /**
   * FileReader decodes with the platform default charset.
   */
  public	StringScanner(File f) throws IOException
  { this(new FileReader(f)); }
  /**
   * Reads until read() returns -1, then closes the reader; the scanner starts with an empty
   * selection at 0.
   */
  public	StringScanner(Reader r) throws IOException	//read the rest of a Reader
  {
    int x ;
    StringBuilder txt = new StringBuilder(1000) ;
    while ( (x=r.read()) >= 0)
      txt.append((char) x) ;
    init(txt.toString());
    r.close();
  }
  public String latestError ()		//  return the latest error that
                                //  is  not to be regarded as a
                                //  normal failing find (e.g. overflow
                                //  in an integer spanned)
  {
    // Reading clears the message, so each error is reported once.
    String result = lastError ;
    lastError = null ;
    return result ;
  }

  /**
   * Only base, start and end carry over; search results, lastError and numval start fresh. The
   * base is the same object, so sequals and join accept the pair.
   */
  public StringScanner ssclone ()	{		//  copy sharing the same base
      StringScanner result = new StringScanner(this.base) ;
      result.start =this.start ; result.end =this.end ;
      return result ; }

				/*  STANDARD NAVIGATION AND LENGTH CALCULATION */

  public StringScanner start()	{end =start ; return this ; }	//  collapse the selection to its start -> this for ease in chaining
  public StringScanner finish()	{start =end ; return this ; }	//  set Start,0 len at end
  public StringScanner next()
  {
    start =end ;
    // At the base end an empty selection stays there instead of passing it.
    if (end < Slength) end +=1 ;				//  set Start,1 len at start+1
    return this ;
  }
  public StringScanner previous()
  {
    end =start ;
    // At index 0 the selection is left empty at 0.
    if (start >0) start -=1 ;
    return this ;
  }
  public StringScanner first()
  {
    end =start ;
    if (end < Slength) end +=1 ;				//  set len=1, pointing to first char if any
    return this ;
  }
  public StringScanner last()
  {
    start =end ;
    if (start >0) start -=1 ;
    return this ;
  }
  public StringScanner base() { start =0; end =Slength; return this; }                            //  set the scanner to span all of the base

  public StringScanner allNext()			// select from the end of the selection to the end of the base
  {
    start =end ;
    end =Slength ;
    return this ;
  }
  public StringScanner allPrevious()
  {
    end =start ;
    start =0 ;
    return this ;
  }
  public int length()	{ return end -start ; }		//length of current selection
    public int position() { return start ; }                            //index of start of selection

  public char charAtStart() {				//char at start or 0 if at end
    // 0 comes back both at the base end and for a NUL char in the base; compare positions when
    // that matters.
    return start < Slength  ?  base.charAt(start)  :  0 ; }

  public char nextChar() {				//char at end or 0 if at end
    return end < Slength  ?  base.charAt(end)  :  0 ; }

  public boolean isEmpty() {return (start == end) ; }
  public boolean isNotEmpty() {return (start != end) ; }
  public boolean atEnd() {return (end == Slength) ; }
    @Override
    public String toString() { return base.substring(start,end) ; }			//the string selected

  /**
   * Join (union, concatenation) of a StringScanner onto the end of the current one.
   * The bases must be the same, and the result is a selection spanning
   * both selections
   * @param ss the StringScanner to be joined to this one
   * @return this object, after modification
   */
  public StringScanner join(StringScanner ss) throws BadStringScannerJoin
  {
    // Bases are compared by identity: scanners from ssclone or built on the same String object can
    // be joined, one holding an equal but distinct String cannot. If ss ends before this starts,
    // the result is empty at ss.end. Example: in "abcdefgh", [1,1) joined with [7,7) gives [1,7),
    // "bcdefg".
    if (this.base != ss.base) throw(new BadStringScannerJoin());
    if (ss.end < this.start) this.start=ss.end ;
    this.end=ss.end;
    return (this) ;
  }
  public class BadStringScannerJoin extends RuntimeException
  {
    public BadStringScannerJoin (String s) { super(s); }
    public BadStringScannerJoin () { super("Join on diffferent Strings"); }
  }

  /**
   * moves the start of the scanner to end+n-1, kept within the base, and
   * selects the one character there, if any.
   * @param n the number of characters to move
   * @return this object after movement.
   */
  public StringScanner nextN(int n) {
    // n=1 acts like next(); n=0 reselects the last char of the old selection. Example: end=5, n=3
    // selects char 7. A start past the base gives an empty selection at the base end.
    start =end + n -1 ;
    if (start <0) start =0 ;
    if (start >Slength) start =Slength ;
    end = start ;
    if (end < Slength) end += 1 ;
    return this ;
  }
  public boolean sequals(StringScanner ss) {		//StringScanners equals if they have the same base,
                                                //start and end
    return (this.base == ss.base && this.start == ss.start && this.end == ss.end) ; }

    /**
     * lexicographic compare 
    */
    private int compare(String text,int spanStart, int spanEnd)	{		//compare our state against a string (lexicographic)
	// Compares over the shorter length; the first differing pair gives the result, else the length
	// difference does. Example: "abc" against "abd" gives 'c'-'d' = -1; "ab" against "abc" gives
	// -1.
	int result ;
	int left =start, right =spanStart ;
	int leftAvail = this.end - this.start ;
	int rightAvail = spanEnd - spanStart ;
	// leftAvail is reused as the index in base where the shared length runs out.
	if (leftAvail <rightAvail) rightAvail=leftAvail;
	leftAvail =rightAvail+left;
	while (left < leftAvail)
	    {
	    result = base.charAt(left++) - text.charAt(right++) ;
	    if (result != 0) return result;				//return char difference if found
	    }
	result =end -start ;						// longer == more than
	result -= spanEnd-spanStart;
	return result ;
	}
    public boolean equals(String text) {
	if (end-start != text.length()) return false ;
	return compare(text,0,text.length()) == 0 ; }		//  must be == zero to equal
    public boolean equalsIgnoreCase(String text) {
	if (end-start != text.length()) return false ;
	return text.equalsIgnoreCase(toString()) ; }
  public boolean equals(char theChar) {			//equals char if same length
    // Only the first char is compared, so a longer selection can still equal theChar; an empty one
    // never does.
    if (end-start <1) return false ;
    return (base.charAt(start) == theChar) ;
  }
  public boolean equals(StringScanner ss) {		//  lexicographic == to another Scanner's part
    int l1=end - start, l2=ss.end - ss.start ;
    if (l1 != l2) return false ;					//must be same length
      return (compare(ss.base, ss.start,ss.end) == 0);
  }
  public boolean lessthan(String text)	{		//  lexicographic compare to string
    // A proper prefix ranks lower: "ab" is less than "abc".
    return (compare(text,0, text.length()) < 0) ;
  }
  public boolean lessthan(StringScanner ss) {		//  lexicographic compare to a StringScanner's part
    return (compare(ss.base, ss.start,ss.end) < 0) ;
  }

				/*  SPAN MANIPULATION */

  /**
   * Select the sequence of blanks following the selection.  If not at blank
   * leave an empty selection there
   */
  public StringScanner blanks() {
    start =end ;
    while (end < Slength && Character.isWhitespace(base.charAt(end))) end +=1 ;
    return this ;
  }

  /**
   * Skip blanks and find the next token.  This will not parse numbers or
   * quoted strings correctly.
   */
  public StringScanner nonblankToken() {
    blanks() ;
    start = end ;
    while (end < Slength && !Character.isWhitespace(base.charAt(end))) end +=1 ;
    return this ;
  }
  public StringScanner nextId() {
    start=end ;				// this call is limited to start at end
    if (end < Slength && Character.isJavaIdentifierStart(base.charAt(end))) {
      for (end +=1 ; end < Slength && Character.isJavaIdentifierPart(base.charAt(end)) ; end +=1) ;
    }
    return this ;
  }
                                //both sign and value are read. Leaves the digits
                                //selected, with the start reset to where the
                                //selection ended before the call.
  public long spanSignedInteger()		{
    int s = 1 ;
    int resetEnd = this.end ;
    // next() selects the one char after the old end. A sign is stepped over by finish(); otherwise
    // start() collapses back so spanInteger reads that char again. Example: "-42" gives -42 with
    // "-42" selected. A sign with no digits gives 0 with just the sign selected.
    switch (this.next().charAtStart()) {
    case '+' : finish() ; break ;
    case '-' : s = -1 ; finish() ; break ;
    default : start() ; break ; } ;
    long result = spanInteger() ;
    this.start = resetEnd ;
    return (s*result);
  }
  public long spanInteger()
  {
    int resetEnd = this.end ;
    // Each next() moves start to the previous end, so when the loop stops start sits on the first
    // non-digit; end is pulled back there so that char is not consumed. Example: "123x" returns
    // 123 and selects "123". No digits return 0 with an empty selection at the old end.
    char c = next().charAtStart() ;
    long result = 0 ;
    while (c >= '0' && c <= '9') {				// read the digits
      long old = result ;
      result = 10*result + (c-'0') ;
      // When the new value is below the old one, lastError is set; scanning goes on and the value
      // is returned as computed.
      if (result < old)						// value wrapped around
	this.lastError = "overflow while spanning integer";
      c = this.next().charAtStart() ; }
    this.end = start ;						//select the digits spanned
    start =resetEnd ;
    return (result) ;
  }

  /**
   * Reads hex digits from end up to ubound, moving end past each, and stops at the first other
   * char. Each digit shifts the value left 4 bits, so past 16 digits the earliest are lost.
   * Example: "C0FFEE" gives 12648430.
   */
  private long hexer (int ubound) {
    long value = 0 ;
    while (end < ubound)
      {
      char c = base.charAt(end) ;
      if ( ('0'<=c) && (c<='9') ) value = (value << 4) +  (c-'0') ;
      else if ( ('a'<=c) && (c<='f') ) value = (value << 4) +  (c-('a'-10)) ;
      else if ( ('A'<=c) && (c<='F') ) value = (value << 4) +  (c-('A'-10)) ;
      else break ;
      end += 1 ;
      }
    return value ;
    }

  /**
   * Read a hex number; digits must immediately follow the end of the
   * selection, which becomes the digits spanned.
   */
  public long spanHex ()		{
    // The selection collapses to its end and then grows over the digits; with none it stays empty
    // and 0 is returned.
    finish();
    return hexer(Slength);
  }

  /** 
   * Read a number at the scanner; the value is available
   * from numberValue().
   */
  public StringScanner number ()		{
    // numval is replaced on every call, so an earlier value is lost even when parsing fails.
    numval = SSNumber.parseNumber(this);
    return (this) ;
  }
  public SSNumber numberValue ()	{					//You MUST check the value of StringScanner after number ()
                                                        //you could have forgotten about the failure
    return numval ;
  }


  /*  Escape sequence starting at start, start+1, attempts
      to be non-destructive -- embedded functions will fail
      on anything questionable */
  public char escape () {
      char result = 0 ;
      int nread = 2 ;

      // The selection must be exactly the backslash, with at least one char after it. A 0 result
      // with end unmoved means no escape was taken; spanChar tells this apart from "\0" by
      // checking end.
      if (end-start != 1 || end == Slength || base.charAt(start) != '\\')
	  return 0 ;
      switch (base.charAt(start+1)) {
	  case 'b': result = '\b'; break ;
	  case 'f': result ='\f'; break ;
	  case 'r': result='\r'; break ;
	  case 't': result='\t'; break;
	  case 'n': result='\n'; break ;
	  case '"': result='"' ; 	break ;
	  case '\'': result='\''; 	break ;
	  case '\\': result='\\';break ;
	  case '7': result++ ;
	  case '6': result++ ;
	  case '5': result++ ;
	  case '4': result++ ;
	  case '3': result++ ;
	  case '2': result++ ;
	  case '1': result++ ;
	  // Digits '1' to '7' fall through the cases above, adding one per case, so result holds the
	  // first digit's value here. The loop then reads at most two more octal digits. Example:
	  // "\141" gives 1, then 1*8+4=12, then 12*8+1=97 ('a'), and the selection ends four chars
	  // long.
	  case '0': nread=3 ;

	      // start+nread-1 is the index of the next candidate digit; nread runs one ahead of the
	      // count and is trimmed after the loop.
	      while (nread <= 4 && start+nread-1 < Slength) {
		  char c = base.charAt(start+nread-1) ;
		  if ( ('0'<=c) && (c<='7') )
		      result = (char) (((result << 3) + (c-'0'))) ;
		  else break ; 
		  nread++ ; 
		  }
	      nread -=1 ;
	      break ;
	  case 'u' : this.end += 1 ;
	      result = (char) hexer(Math.min(this.end+4,this.Slength)) ;
	      if (this.end == start + 6) return result ;	// 6 ==  "\ u x x x x" 
	      this.end = start + 1 ;
	      return 0 ;
	  default :				//   \ + unrecognized char languishes
	      return 0 ;
	  }
      this.end = start+nread ;
      return result ;
      }


/*  start and then accept a quoted string starting at the next character.
    The end of the selection encloses the string if any.  Escape sequences
    are recognized, but the final quote can have no odd run of backslashes before it */
    public StringScanner quotedString ()
    {
      int saveStart ;
      int t, bs ;
      // Only a '"' right after the old end starts a string; otherwise the selection is left empty
      // at the old end.
      this.start = this.end ;
      if (this.start >= this.Slength) return this;		// nothing left
      if (base.charAt(this.start) != '"') return this;
      saveStart = this.start ;
      do
	  {
	  // Each pass searches from just past the last quote to the base end, as the selection is
	  // empty. A quote after an odd run of backslashes is escaped, so it is passed over and the
	  // search resumes after it; an even run is escaped backslashes.
	  this.start =this.start+1 ;
	  this.end =this.start ;
	  t = this.findM("\"").found() ? 1 : 0 ;		// if(not found) return empty
	  for (bs =this.start ; t==1 && base.charAt(bs-1) == '\\' ; bs -=1) ;
	  } while (t==1 && (this.start-bs) % 2 == 1) ; 
      // With no closing quote only the opening quote is selected. On success the selection runs
      // from the opening through the closing quote. Example: "a\"b" with its quotes selects all
      // six chars.
      if (t==0) {
	  this.start = saveStart ;
	  this.end = this.start + 1 ;
	  return(this) ;
	  }
      else {
	  this.start = saveStart ;
	  return(this) ;
	  }
      }

  public String quotedStringValue()		//  return the removed-quote value
  {						//  of a quoted string or "" if no quoted string
      StringBuilder result = new StringBuilder(this.end-this.start);
      StringScanner scanner = this.ssclone();
      char c ;
      if (this.start >= this.Slength) return("");
      // Quote marks are dropped only where present, so an unquoted selection comes back as its own
      // text with escapes decoded.
      if (base.charAt(scanner.start)=='"') scanner.start +=  1 ;		// an opening mark
      int endEnd = this.base.charAt(this.end-1)=='"' ? this.end-1 : this.end ;	// a closing mark
      while (scanner.start < endEnd) {
	  c = base.charAt(scanner.start++) ;
	  if (c=='\\') {
	      // end is set just past the backslash and start moved back onto it, giving the one-char
	      // selection escape() requires. Afterwards end is past the sequence, or still just past
	      // the backslash when escape() failed; then the backslash is kept and the next char is
	      // copied on the following pass.
	      scanner.end = scanner.start-- ;
	      c = scanner.escape() ;
//			c is a replacement if escape succeeded or '\\'
	      if (scanner.end == scanner.start+1) c = '\\' ;
	      scanner.start = scanner.end ;
	      } 
	  result.append(c);
          }
      return result.toString() ;
      }

  /*  Read a character constant body following the selection, up to the
   *  closing "'", and return the character; problems are noted in lastError */ 
  public char spanChar ()				{
    int saveStart = this.start ;
    int saveEnd = this.end ;
    char c = next().charAtStart() ;
    switch (c) {
    // start moves onto the backslash so escape() sees the one-char selection it needs. A failed
    // escape leaves end just past the backslash; the old start is restored and '\\' returned with
    // no check for a closing apostrophe.
    case '\\' : start=saveEnd;				//an escape sequence
                c= this.escape() ;
                if (this.end == saveEnd+1) 	// parse failed
                    {
                    this.start = saveStart ;
		    this.lastError = "invalid escape sequence" ;
                    return '\\' ;
                    }
                break ;
    // end steps back so the closing-apostrophe check below reads this same apostrophe.
    case '\'' : c = 0 ; this.lastError = "empty char constant" ; this.end-=1 ; break ;
    // charAtStart gives 0 both at the base end and for a NUL char; if next() advanced, it was a
    // NUL and is taken as is. At the base end an apostrophe is returned instead.
    case 0 : if (this.end > saveEnd) break ;
             c = '\'' ; this.lastError = "apostrophe at end of base" ; 
	     break ;
    default :  break ;				// literal character
      } ;
    // A char other than the apostrophe is given back by stepping end back, except at the base end
    // where next() did not advance. The selection then runs from the old start through the closing
    // apostrophe when present.
    if (next().charAtStart() != '\'')
	{ this.lastError = "no closing apostrophe" ;
	  if (this.end < this.Slength) this.end -= 1 ; }
    this.start = saveStart ;
    return c ; } 

			/*  EXPLICIT SIZE LIMITS: */

  public StringScanner selectN (int n)			//select next N chars, or to end
    { if (this.start + n < Slength) this.end = this.start + n ; 
      else this.end = Slength ;
      return this ; }


			/*  SEARCHES: */
			/*  Actual searches are done in auxiliary functions */

  /**
   * Concise interface form of searches.  Move to the end of the selection and search onward.
   * e.g. <CODE>Str . find("whatsup ()");</CODE>
   * <BR>The match becomes the selection.
   */
  public StringScanner find (String theText)						// searches from the end of the selection onward
    { return finish().findM(theText); }
  public StringScanner find (char theChar)						// searches onward for the char, leaving selection spanning the char
    { return finish().findM(""+theChar); }
	
  public StringScanner findInside (String theText)					//  search from the start of the selection onward
        {									//  collapses scanner to its start if none
            int outerStart = start, outerEnd = end ;
            // The search runs from the old start to the base end, so a match beyond the old end is
            // still found.
            this.start().allNext().findM(theText);
            if (!this.didFind) { this.end = outerStart; this.start = outerStart ;
                return this; }
            start = findStart ;
            // Only a match ending by the old end is selected.
            end = findEnd <= outerEnd ?  findEnd : findStart ;		// a match running past the old end leaves
                                                                // an empty selection at the match
            return this;
        }
    boolean readyForSearch(String targetString)				//  fill up utility variables, returns true
  {									//  iff searcher should start. Empty targetString
    // arenaEnd must be set before the empty-target case below, since succeeded reads it. An empty
    // target counts as a match at arenaStart and returns before the flags are cleared, so found()
    // is true. An empty arena returns false with found() false.
    arenaStart = start;							//  is foundAtStart()
    arenaEnd = start == end ?  Slength : end;				//empty selection equals select all
    if (targetString.length() == 0) { this.succeeded(arenaStart,arenaStart);
	return false; }
    this.didFind = false ;
    this.didFindAtStart = false ;
    this.didFindAtEnd = false ;
    return (arenaEnd - arenaStart > 0);
  }
  void succeeded (int si, int ei)					//  record where the string was found
  {
    this.didFind = true;
    this.findStart = si ;
    this.findEnd = ei ;
    this.didFindAtStart = (findStart == start);
    this.didFindAtEnd = (findEnd == arenaEnd);
    // An empty selection stands for "search to the base end", so it is widened before searchResult
    // runs, and the MZ and Z forms then read this.end as the base end. Example: in a 10-char base,
    // findMZ from an empty selection at 3 with a match at 5 selects 5..10.
    if (end==start) end=Slength;			//extend an empty selection to the end
  }
  StringScanner searchResult (int needStart, int  needEnd)															// alter the state of the scanner
  {											//  if search succeed otherwise leave alone.
    // The arguments are read before the call, so on failure they may hold an earlier search's
    // findStart or findEnd; they are ignored and the selection stays as it was.
    if (this.didFind) {
      this.start = needStart ;
      this.end = needEnd ;
    }
    return this;
  }
  public boolean found () { return this.didFind ; }
  public boolean foundAtStart () { return this.didFindAtStart ; }
  public boolean foundAtFinish () { return this.didFindAtEnd ; }

  static Pattern makeSetPattern(String theSet)	{	//user interface to set pattern cache
      Pattern ip ;
      ip = setPatStrings.get (theSet);
      if (ip != null) 
	  return ip ;
      // A leading '^' is escaped so it is a member, not a negation. Other chars go into the class
      // as given, so '-' between two chars makes a range and ']' or '\' change the class. An empty
      // set would fail at charAt(0); the searches never pass one, as readyForSearch stops on an
      // empty target.
      String patSource = (theSet.charAt(0) == '^') ? "[\\" : "[" ;
      patSource += (theSet + "]+");
      ip = Pattern.compile(patSource);
      setPatStrings.put(theSet,ip);
      return ip ;
      }

  static Pattern makeSetCPattern(String theSet)	{	//user interface to set pattern cache
      Pattern ip ;
      ip = setCPatStrings.get (theSet);
      if (ip != null) 
	  return ip ;
      String patSource = (theSet.charAt(0) == '^') ? "[\\" : "[" ;
      patSource += (theSet + "]");
      ip = Pattern.compile(patSource);
      setCPatStrings.put(theSet,ip);
      return ip ;
      }

			/* End match (suffix) search */

  public void xsSearch(String text) {			//  read-only String search at end of StringScanner
    int foundAt =-1 ;
    if (!this.readyForSearch(text)) return ;
    // The text must end exactly at arenaEnd; a foundAt below arenaStart means the text is longer
    // than the arena.
    foundAt = this.arenaEnd -text.length() ;
    if (foundAt >=this.arenaStart && this.base.startsWith(text,foundAt)) this.succeeded(foundAt,arenaEnd);
  }
  void sxSearch(String text) {				//  read-only String search at start of StringScanner
    int len, ht ;
    if (!this.readyForSearch(text)) return ;
    len=text.length() ; ht = this.arenaEnd -this.arenaStart ;
    if (len <= ht && this.base.startsWith(text,this.arenaStart))
      this.succeeded(arenaStart,arenaStart+len);
    }
  void nsxSearch(String text) {				//  read-only general purpose string search
    int foundAt =-1 ;
    int len ;
    if (!this.readyForSearch(text)) return ;
    len=text.length() ;				
    if (len > this.arenaEnd -this.arenaStart)		//  word is bigger than scanner area
                                                //  => fail w/o searching
       return ;
    // indexOf searches to the base end, so a hit running past arenaEnd is rejected below.
    foundAt = this.base.indexOf(text,this.arenaStart) ;
    if (foundAt <0 || foundAt+len > this.arenaEnd) return ;
    this.succeeded(foundAt,foundAt+len);
  }
  void xsnSearch(String text) {			//   read-only last index search
    int foundAt =-1 ;
    int len ;
    if (!this.readyForSearch(text)) return ;
    len=text.length() ;				
    if (len > this.arenaEnd -this.arenaStart)		//  word is bigger than scanner area
                                                //  => fail w/o searching
       return ;
    foundAt = this.base.lastIndexOf(text,this.arenaEnd -len) ;
    // A hit starting before arenaStart lies outside the arena.
    if (foundAt < this.arenaStart) return ;
    this.succeeded(foundAt,foundAt+len);
  }

  
  void ixSearch(String set) {				//   read-only search at start of StringScanner
    if (!this.readyForSearch(set)) return ;
    // lookingAt anchors the span at arenaStart; the region keeps it inside the arena.
    Matcher m = (makeSetPattern(set)).matcher(this.base) ;
    m.region(this.arenaStart,this.arenaEnd) ;
    if (m.lookingAt()) this.succeeded(m.start(),m.end()) ;
  }
  void nixSearch(String set) {				//   read-only general set search to 1st occurrence
    if (!this.readyForSearch(set)) return ;
    Matcher m = (makeSetPattern(set)).matcher(this.base) ;
    m.region(this.arenaStart,this.arenaEnd) ;
    // find takes the first span; '+' makes it the longest run from there.
    if (m.find()) this.succeeded(m.start(),m.end()) ;
  }

			/*  END/FIND/START ONE-OF-SET TYPE SEARCHES */

  void ncxSearch(String set) {			//   read-only general set search for one char
    if (!this.readyForSearch(set)) return ;
    Matcher m = (makeSetCPattern(set)).matcher(this.base) ;
    m.region(this.arenaStart,this.arenaEnd) ;
    // The pattern has no '+', so the match is the one char at m.start().
    if (m.find()) this.succeeded(m.start(),m.start()+1);
  }

  void cxSearch(String set) {				//   read-only search at start of StringScanner for one set char
    if (!this.readyForSearch(set)) return ;
    Matcher m = (makeSetCPattern(set)).matcher(this.base) ;
    m.region(this.arenaStart,this.arenaEnd) ;
    if (m.lookingAt()) this.succeeded(m.start(),m.start()+1);
  }

  void xcSearch(String set) {			//   read-only search at end of StringScanner for one set char
    int last ;
    if (!this.readyForSearch(set)) return ;
    last = this.arenaEnd-1 ;
    if (set.indexOf(base.charAt(last)) >= 0) this.succeeded(last,this.arenaEnd);
    return;
  }

  void xiSearch(String set)
  {									//   read-only search within StringScanner for 1st non-set char from end
    int last ;							//  on each search iteration last==scan point index one before what has
    if (!this.readyForSearch(set)) return ;			//  been searched
    // Walks back from the last arena char while chars are in the set, which is used literally
    // here, '^' included. At least one trailing set char is needed. Example: endSpan("!unctaio")
    // on "...punctuation!" stops at 'p' and selects "unctuation!".
    for (last=this.arenaEnd-1;last >=this.arenaStart && set.indexOf(base.charAt(last))>=0;last -=1) ;
    if (last < this.arenaEnd-1)
			{ this.succeeded(last+1,this.arenaEnd) ; }
    return ;
  }

  void npxSearch(Pattern p) {				//   read-only search within StringScanner as matcher regions just as for sets
    if (!this.readyForSearch(p.pattern())) return ;
    // The Matcher is kept so getMatcher() can give groups. An empty pattern source counts as a
    // match at arenaStart without a matcher, leaving the previous one in place.
    this.lastMatch = p.matcher(this.base) ;
    this.lastMatch.region(this.arenaStart,this.arenaEnd) ;
    if (this.lastMatch.find()) this.succeeded(lastMatch.start(),lastMatch.end()) ;
  }

  /**
   * Return the Matcher of the last pattern search
   * @return Matcher
   */
  public Matcher getMatcher ()		{ return this.lastMatch ; }

  /** Shortest endMatch: select from front of StringScanner up to the match
   *  @param  word is the search String used as a matching suffix
   */
  public StringScanner endMatchA (String word) {		//  scan for given match at end of StringScanner,
    xsSearch(word);					//  leaving scanner before match
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner startMatchA (String word) {		//  scan for given match at start of StringScanner
    sxSearch(word);							//  leaving selection before match
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner findA (String word)
  {						//  select from start up to first match
    nsxSearch(word) ;
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner findLastA (String word)
  {							//  select from start up to last match
    xsnSearch(word) ;
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner startSpanA (String wordOfLetters) {			//  select up to the span of set chars
    ixSearch(wordOfLetters);							//  at the start
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner findSpanA (String wordOfLetters) {			//  select from start up to first
    nixSearch(wordOfLetters);						//  span of set chars
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner findOneOfA (String letters) {
    ncxSearch(letters);			//  select from start up to first char of set
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner endOneOfA (String letters) {
    xcSearch(letters);			//  select up to a final char of set
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner startOneOfA (String letters) {
    cxSearch(letters);			//  select up to a first char of set
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner endSpanA (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.start,this.findStart) ;
  }
  public StringScanner findPatternA (Pattern p) {
    npxSearch(p);
    return searchResult(this.start,this.findStart) ;
  }				//  find leftmost match for Pattern, from start of scan

  public StringScanner endMatchAM (String word) {		//  endMatch search with chars including word
    xsSearch(word);							//  selection runs through matched chars
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner startMatchAM (String word) {		//  startMatch search with chars including word
    sxSearch(word);							//  selection runs through matched chars
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner findAM (String word)
  {		//  find search with chars including word
    nsxSearch(word) ;					//  selection runs through matched chars
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner findLastAM (String word)
  {	// findLast search with chars including word
    xsnSearch(word);					//  selection runs through matched chars
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner startSpanAM (String wordOfLetters)
  {	// startSpan search with span including starter chars
    ixSearch(wordOfLetters);				//  selection runs through matched chars
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner findSpanAM (String wordOfLetters)
  {	 // find  search with span including set chars
    nixSearch(wordOfLetters);				//  to end of span
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner findOneOfAM (String letters) {
    ncxSearch(letters);			//  select from start through first char of set
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner endOneOfAM (String letters) {
    xcSearch(letters);			//  select through a final char of set
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner startOneOfAM (String letters) {
    cxSearch(letters);			//  select through a first char of set
    return searchResult(this.start,this.findEnd) ;
  }
  public StringScanner endSpanAM (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.start,this.findEnd) ;
  }

  public StringScanner findPatternAM (Pattern p) {
    npxSearch(p);
    return searchResult(this.start,this.findEnd) ;
  }				//  find leftmost match for Pattern, with match in span

  public StringScanner endMatchM (String word) {		//  select the matched suffix
    xsSearch(word);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startMatchM (String word) {		//  select the matched prefix
    sxSearch(word);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findM (String word)
  {						//  select the first match
    nsxSearch(word) ;
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findLastM (String word)
  {						//  select the last match
    xsnSearch(word) ;
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startSpanM (String wordOfLetters)
  {			//  select the span of set chars at the start
    ixSearch(wordOfLetters);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findSpanM (String wordOfLetters)
  {			//  select the first span of set chars
    nixSearch(wordOfLetters);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findOneOfM (String letters) {
    ncxSearch(letters);			//  select the first char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner endOneOfM (String letters) {
    xcSearch(letters);			//  select a final char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startOneOfM (String letters) {
    cxSearch(letters);			//  select a first char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner endSpanM (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findPatternM (Pattern p) {
    npxSearch(p);
    return searchResult(this.findStart,this.findEnd) ;
  }

  public StringScanner endMatch (String word) {		//  endMatch search
    xsSearch(word);							//  selection is the match
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startMatch (String word) {		//  startMatch search
    sxSearch(word);							//  selection is the match
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findLast (String word)
  {						// find last search
    xsnSearch(word) ;					//  selection is the match
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startSpan (String wordOfLetters)
  {			// startSpan search
    ixSearch(wordOfLetters);				//  selection is the span
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findSpan (String wordOfLetters)
  {			//  find span search
    nixSearch(wordOfLetters);				//  selection is the span
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findOneOf (String letters) {
    ncxSearch(letters);			//  select the first char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner endOneOf (String letters) {
    xcSearch(letters);			//  select a final char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner startOneOf (String letters) {
    cxSearch(letters);			//  select a first char of set
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner endSpan (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.findStart,this.findEnd) ;
  }
  public StringScanner findPattern (Pattern p) {
    npxSearch(p);
    return searchResult(this.findStart,this.findEnd) ;
  }


  public StringScanner endMatchMZ (String word) {		//  endMatch search selecting from the match
    xsSearch(word);							//  to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner startMatchMZ (String word) {		//  startMatch search selecting from the match to the end
    sxSearch(word);
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner findMZ (String word)
  {		//  find  search selecting from the match
    nsxSearch(word) ;					//  to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner findLastMZ (String word)
  {	//  findLast search selecting from the match to the end
    xsnSearch(word);
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner startSpanMZ (String wordOfJustStartingLetters)
  {		// startSpan search selecting from the span
    ixSearch(wordOfJustStartingLetters);		//  to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner findSpanMZ (String wordOfLetters)
  {			//  find span search selecting from the span
    nixSearch(wordOfLetters);				//  to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner findOneOfMZ (String letters) {
    ncxSearch(letters);			//  select from the char to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner endOneOfMZ (String letters) {
    xcSearch(letters);			//  select from the char to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner startOneOfMZ (String letters) {
    cxSearch(letters);			//  select from the char to the end
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner endSpanMZ (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner findPatternMZ (Pattern p) {
    npxSearch(p);
    return searchResult(this.findStart,this.end) ;
  }
  public StringScanner endMatchZ (String word) {
    xsSearch(word);
    return searchResult(this.findEnd,this.end) ;
  }
// select from after the match at the start to the end
  public StringScanner startMatchZ (String word) {
    sxSearch(word);
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner findZ (String word)
  {						// select from after the first match to the end
    nsxSearch(word) ;
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner findLastZ (String word)
  {
    xsnSearch(word);
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner startSpanZ (String wordOfLetters)
  {	// select from after the span of set letters at the start
    ixSearch(wordOfLetters);
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner findSpanZ (String wordOfLetters)
  {
    nixSearch(wordOfLetters);
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner findOneOfZ (String letters) {
    ncxSearch(letters);			//  select from after the char to the end
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner endOneOfZ (String letters) {
    xcSearch(letters);			//  select from after the char to the end
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner startOneOfZ (String letters) {
    cxSearch(letters);			//  select from after the char to the end
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner endSpanZ (String wordOfLetters) {
    xiSearch(wordOfLetters);
    return searchResult(this.findEnd,this.end) ;
  }
  public StringScanner findPatternZ (Pattern p) {
    npxSearch(p);
    return searchResult(this.findEnd,this.end) ;
  }

  public StringScanner endMatchAMZ (String word)		//  endMatch search as a query:
  {					//  selection is left as it is, test found()
    xsSearch(word);
    return this ;
  }
  public StringScanner startMatchAMZ (String word)
  {		//  startMatch search as a query:
    sxSearch(word);			//  selection is left as it is, test found()
    return this ;
  }
  public StringScanner findAMZ (String word)
  {			//  find  search as a query:
    nsxSearch(word) ;
    return this ;
  }		//  selection is left as it is, test found()
  public StringScanner findLastAMZ (String word)
  {	// findLast search as a query
    xsnSearch(word);
    return this ;
  }
  public StringScanner startSpanAMZ (String wordOfLetters)
  {  // startSpan search as a query:
    ixSearch(wordOfLetters);				//  selection is left as it is, test found()
    return this ;
  }
  public StringScanner findSpanAMZ (String wordOfLetters)
  {	//  find span search as a query:
    nixSearch(wordOfLetters);				//  selection is left as it is, test found()
    return this ;
  }
  public StringScanner findOneOfAMZ (String letters)
  {
    ncxSearch(letters);							//  query for a char of set
    return this ;
  }
  public StringScanner endOneOfAMZ (String letters)
  {
    xcSearch(letters);							//  query for a final char of set
    return this ;
  }
  public StringScanner startOneOfAMZ (String letters)
  {
    cxSearch(letters);							//  query for a first char of set
    return this ;
  }
  public StringScanner endSpanAMZ (String wordOfLetters)
  {
    xiSearch(wordOfLetters);
    return this ;
  }
  public StringScanner findPatternAMZ (Pattern p) {
    npxSearch(p);
    return this ;
  }

    private static int nerrs = 0 ;

    private static void error(int i)
    {
	System.out.println("%%%%%%%%% ERROR "+i);
	nerrs += 1 ;
    }


  /**
   * Driver and module test
   * @param args String[]
   */
  public static void main(String[] args) {
      int j ;

      // Every failing check calls error() with a code telling which check failed.
      testSearches() ; 
      testEscapes() ;

      final String inputText[] = {
	  /* 0 */		"abcdmnosmnomnososar", "0x2", "b.", "0xC0FFEE", "hour",
	  /* 5 */		"3.14159265358979",
	  /* 6 */		"\"quote", "\\\"", "\\0763", "\\6", "\\^", "602", "'\\n'\"",
	  /* 13 */		"-323e-13",
	  /* 14 */		".",".0","0.",
	};
      Number inputNumbers[] = {
	  /* 0 */  		new Integer(2), new Integer(12648430), new Double(3.14159265358979), new Double(-323e-13), new Double(0.0), new Double(0.0)
	};
      String inputStrings[] = {
	  /* 0 */		"abcdmnosmnomnososar", "b", ".", "hour", "quote \" >3 \006 \\^ 602 '\n'", "."
	};
	  
      int ss = 0 ;
      StringScanner Strs = new StringScanner(
"abcdmnosmnomnososar 0x2 b. 0xC0FFEE hour 3.14159265358979 \042quote \\\" \\0763 \\6 \\^ 602 '\\n'\" -323e-13 . .0 0. ") ;

      j = 0 ;
      // Tokens must match inputText in order; the loop ends when only blanks remain.
      while (Strs . nonblankToken() . isNotEmpty()) {

	  j += 1 ;
	  System . out. println(Strs . toString()) ;
	  if  (!inputText[ss++].equals(Strs . toString()) ) error(j) ;
	  }

      int xss=0, xms = 0 ;
	  Strs . base() . start() ;
      j = 100 ;
      // blanks().next() selects the first non-blank char; start() then collapses onto it so each
      // reader starts there.
      while (Strs . blanks() . next() . isNotEmpty()) {
	  j += 1 ;
	  Strs . start() ;
	  if ((Strs . number() . isNotEmpty()) ) {
	      Number number =  Strs . numberValue() ;
	      System . out . println(number . getClass() . getName() + " : " +
				       number . intValue() + "  " + number . floatValue()) ;
	      if  (Math .abs(number . doubleValue() -
			     inputNumbers[xss++] .doubleValue() ) > 1.e-10 ) {
		  error(j) ;
		  System . out. println("*** NOOPS   "+
					  Long .toHexString(Double .doubleToLongBits(number.doubleValue()) ) + "   " +
					  Long .toHexString(Double .doubleToLongBits(inputNumbers[xss-1] .doubleValue()) )
		    ) ;
	      }
	      // A number skips the string check below, so inputStrings has entries only for non-number
	      // tokens.
	      continue ;
	  }
	  else if ((Strs . quotedString() . isNotEmpty()) ) {
	      System . out . println("Quoted string : " + Strs . quotedStringValue()) ;
	  }
          else if ((Strs . nextId(). isNotEmpty()) ) {
              System . out . println("Java identifier : " + Strs . toString() ) ;
          }
	  else {
	      // A char that starts nothing is stepped over so the loop advances.
	      Strs . next() ;
	      System . out.println( "strange character: " +Strs.toString()) ;
	  }
	  if  (!inputStrings[xms++].equals(Strs . quotedStringValue()) ) {
	      error(j) ;
	      System . out.println( inputStrings[xms-1] ) ;
	      System . out.println( Strs . quotedStringValue() ) ;
	      System . out.println( "*** NOT = " ) ;
	  }
      }

     j = 201 ;
     StringScanner ss1 = new StringScanner("abcdefgh");
     // ss2 is empty at index 7 and ss1 empty at index 1, on the same base object.
     StringScanner ss2 = ss1 . ssclone() . base() . last() . start() ;
     ss1 . base() .  start() . next() . finish() ;
     ss1 . join (ss2) ;
     // The copy's base is ss1's selected text, so its whole base must equal that selection.
     if (! new StringScanner(ss1) . base() . toString() . equals (ss1.toString()) )
	error(j) ;
	  // j+=2 makes this failure code 203.
	  if  (!ss1.equals("bcdefg") ) error(j+=2) ;
     System . out.println((nerrs==0) ? "SUCCESS !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" :
			    "$$$$$$$$$$$$ THERE WERE "+nerrs+" ERRORS");

  }

    private static void testEscapes()
    {
	// common escape test: bxrtf\"\',\\
	testEscapeChar('n','\n');
	testEscapeChar('b','\b');
	testEscapeChar('r','\r');
	testEscapeChar('t','\t');
	testEscapeChar('f','\f');
	testEscapeChar('"','\"');
	testEscapeChar('\'','\'');
	testEscapeChar('\\','\\') ;
	// start() then next() gives the one-char selection on the backslash that escape() needs.
	StringScanner ss = new StringScanner("\\u0061") ;
	ss.start() ;
	ss.next() ;
	if ( ss.escape() != 'a' ) error(1200) ;

	// octal escape test;
	if ( (new StringScanner("\\141") . start().next().escape()) != 'a' ) error(1201) ;
	// A backslash at the base end has no escape char, so 0 is expected.
	if ( (new StringScanner("\\") . start().next().escape()) != 0 ) error(1202) ;
	if ( (new StringScanner("'\\u0061'").start().number().numberValue().intValue()) != 'a' ) error(1203) ;
	if ( (new StringScanner("'\\r'").start().number().numberValue().intValue()) != '\r' ) error(1204) ;
    }

    private static void testEscapeChar(char ec, char answer)
    {
	String ts = "\\" + ec ;
	StringScanner sst = new StringScanner(ts);
	// first() selects the backslash; after escape() the selection must cover both chars.
	sst.base().first();
	char tchr = sst.escape();
	if (! sst.equals(ts)) error(1000+answer);
	if (tchr != answer) error(1100+answer) ; 
    }

    private static void testSearches()
    {
        StringScanner SS =
	    new StringScanner("this is a test string. It ends with punctuation!") ;
	testASearch("findA",SS.base().findA("s a te"), "this i") ;
	testASearch("findAM",SS.base().findAM("s a te"), "this is a te") ;
	testASearch("findM",SS.base().findM("s a te"), "s a te") ;
	testASearch("findMZ",SS.base().findMZ("s a te"), "s a test string. It ends with punctuation!") ;
	// findAMZ leaves the selection alone, so the whole base is expected.
	testASearch("findAMZ",SS.base().findAMZ("s a te"), SS.base) ;
	testASearch("endMatch",SS.base().endMatch("tion!"), "tion!") ;
	testASearch("startMatch",SS.base().startMatchZ("this is a"),
		    " test string. It ends with punctuation!") ;
	testASearch("findLast",SS.base().findLastAM("is"), "this is") ;
	// The run of set chars stops at the 'e', which is not in "hista ".
	testASearch("startSpan",SS.base().startSpan("hista "), "this is a t") ;
	testASearch("findSpan",SS.base().findSpan(" hisa"), "his is a ") ;
	testASearch("findOneOf",SS.base().findOneOf("jkgq"), "g") ;
	testASearch("endOneOf",SS.base().endOneOf("^!>$%"), "!") ;
	testASearch("startOneOf",SS.base().startOneOf("It ehnds"), "t") ;
	testASearch("endSpan",SS.base().endSpan("!unctaio"), "unctuation!") ;
	testASearch("findPattern",SS.base().findPattern(Pattern.compile("rin.*ends")), "ring. It ends") ;
    }

    private static int cntSearchTests = 0 ;

    /**
     * Failures take codes from 2001 up, in the order the tests run.
     */
    private static void testASearch(String tag, StringScanner result, String answer)
    {
	cntSearchTests++;
	if (result.toString().equals(answer)) return ;
	System.out.println( "*** failed "+tag+" search test (#"+cntSearchTests+
			    ") expected "+answer+" but got "+result ) ;
	error( 2000+cntSearchTests ) ;
    }
 
}
