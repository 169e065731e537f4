package com.obroria.tools.xput;

/** Root of all Xput exceptions. */
public class XputException extends Exception {
    String reason;
    Xput source;

public XputException(Xput src, Throwable ex, String why) {
      source = src;
      reason = why;
      // A null cause means getMessage() omits the "due to" part.
      initCause(ex);
      }
  
    public String getReason() { 
      return reason;
      }

    public Xput getSource() { 
      return source;
      }
  
    /* Builds the message from the source, the reason and the cause's message. */
    public String getMessage() {
      // Example: with no source or cause and reason "x", the message is "Xput  failed because x".
      String msg;
      if (source != null)
          msg =  source.getClass().getName() + "(" + source.thisURL + ")";
      else
          msg =  "Xput ";
      msg += " failed because " + reason;
      Throwable ex = getCause();
      if ( getCause() != null)
	msg += " due to " + ex.getMessage();
      return msg;
      }
  
  }
