package com.obroria.tools.xput;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;

/** Implement {@link Xput} for Email messages. 

 VERY IMPERFECT... leaving out a number of standards-compliance
 issues.
<table border=1>
<tr><th>form</th><th>meaning</th></tr>
<tr><td>"user@example.com"</td><td>e-mail address</td></tr>
<tr><td>"someone&nbsp;&lt;user@example.com&gt;"</td><td>e-mail with nominal "user"</td></tr>
</table>
 */
class MailToXput extends Xput {
String emailAddress;  
// these should be static...
String hostName = "smtp.google.com";
InetAddress addr;
Socket sock;
InputStream instr;
OutputStream outstr;
  
static void init() {
  // Registers "mailto"; Xput's static block calls this.
  Xput.register("mailto", new Xput.Validator() {
    int syntacticLikelihood(String uri, EnumSet<Flags> hints) {
      /* We do not accept classes or reading when evaluating
         commitment to an e-mail locator.
	 */
      if (hints.contains(Flags.FORREAD))
	return 0;
      if (hints.contains(Flags.ISCLASS))
	return 0;
      if (uri.indexOf('@') < 0)
        return 0;
      if (uri.startsWith("mailto:"))
        return 10;
      return 3;
      }

    Xput locate(String uri, EnumSet<Flags> hints) {
      String addr = uri;
      if (addr.startsWith("mailto:"))
	addr = addr.substring(7);
      if (addr.indexOf('@') < 0)
        return null;
      addr = addr.trim();
      // XXX now extract comment and other hazards
      int leftLoc, rightLoc;
      leftLoc = addr.indexOf('<');
      rightLoc = addr.indexOf('>');
      if (leftLoc >= 0 && rightLoc > leftLoc) {
        addr = addr.substring(leftLoc, rightLoc+1);
	}
      /* a single unmatched angle bracket is rejected */
      else if ((leftLoc >= 0 && rightLoc < 0)
	      || (rightLoc >= 0 && leftLoc < 0))
	return null;
      else
	addr = "<" + addr + ">";
	
      MailToXput mxp = new MailToXput(uri, hints);
      mxp.emailAddress = addr;
      return mxp;
      }
    });
  }

MailToXput() {
  }

MailToXput(String nm) {
  super("mailto:" + nm, EnumSet.<Flags>noneOf(Flags.class));
  emailAddress = nm;
  }

MailToXput(String uri, EnumSet<Flags> h) {
  super(uri, h);
  }
  
/* See read(), write() semantics -- can never do both ways. */
public void write(Object contents) throws XputException {
  sendEMail(emailAddress, "from wHim", contents.toString());
  }


void connect(String host) throws Exception  {
  addr = InetAddress.getByName(host);
  // Port 25 is the SMTP port. The hostName set below is later sent in HELO and the Message-ID.
  sock = new Socket(addr, 25);
  // set hostName to canonical name of the host we *really* talked to
  hostName = sock.getInetAddress().getHostName();
  instr = sock.getInputStream();
  outstr = sock.getOutputStream();
  }
  
void disconnect() {
  try { sock.close(); }
  catch (Exception ex) { }
  }
  
void send(String cmd) throws Exception {
  outstr.write((cmd+"\r\n").getBytes());
  }
  
//Read a response line from the SMTP server;
//throws when it reports an error
void  rcv() throws Exception {
  // Reads one line up to '\n' and drops a trailing '\r'. SMTP reply codes starting with 4 or 5 are
  // errors, so a first digit above '3' throws.
  int b;
  StringBuffer inbuf = new StringBuffer();
  for(;;) {
    b = instr.read();
    if (b < 0)
      throw new Exception("connection closed by server");
    if (b == '\n')
      break;
    else
      inbuf.append((char)b);
    }
  String incoming = inbuf.toString();
  int len = incoming.length();
  if (len > 0 && incoming.charAt(len-1) == '\r')
    incoming = incoming.substring(0, len-1);
  if (incoming.charAt(0) > '3')
    throw new Exception("rcv'ed termination: " + incoming);
  return;
  }
  
String replace(String m, String old, String repl) {
  // Replaces every non-overlapping occurrence left to right. Example: replace("a.b.c", ".", "-")
  // gives "a-b-c". old must not be empty, or indexOf keeps matching at prior and the loop never
  // ends.
  StringBuffer buf = new StringBuffer(m.length()*11/10);
  int prior = 0;
  int len = old.length();
  int loc = m.indexOf(old);
  while (loc >= 0) {
    buf.append(m.substring(prior, loc));
    buf.append(repl);
    prior = loc+len;
    loc = m.indexOf(old, prior);
    }
  buf.append(m.substring(prior));
  return buf.toString();
  }
  
private static boolean hasLineBreak(String s) {
  return s != null && (s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0);
  }

String sendEMail(String recipient, String subject, String message)
			throws XputException {
  // A CR or LF here would start a new SMTP command or header line, so such values are refused
  // before connecting.
  if (hasLineBreak(recipient) || hasLineBreak(subject))
    throw new XputException(this, null, "line break in recipient or subject");
  String userName;
  userName = System.getProperty("user.name");
  String domainName = hostName;
  // Example: hostName "mx.site.example" gives domain "site.example". A name with no dot, or with a
  // dot at index 0, is used whole.
  int dotloc = domainName.indexOf('.');
  if (dotloc > 0)
      domainName = domainName.substring(dotloc+1);
  String fromAddr = "<" + userName + "@" + domainName + ">";

  try {
    connect("SMTP." + domainName);
    // Every command is followed by rcv(), so an error reply stops the exchange at that step.
    rcv();
    send("HELO " + hostName);
    rcv();
    send("MAIL FROM:" + fromAddr);
    rcv();
    send("RCPT TO:" + recipient);
    rcv();
    send("DATA");
      rcv();
      send("Message-ID: <W" + Math.random() + hostName + ">");
    send("Date: " + (new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"))
      .format(new Date()) +
      (new GregorianCalendar()).get(Calendar.ZONE_OFFSET)/3600000);
    send("From: wHim " + fromAddr);
    send("Reply-To: " + fromAddr);
      send("Organization: site.example");
      send("X-Mailer: wHim");
      send("X-Accept-Language: en");
      send("MIME-Version: 1.0");
    send("To: " + recipient);
    send("Subject: " + subject);
      send("Content-Type: text/plain; charset=us-ascii");
      send("Content-Transfer-Encoding: 7bit");
      // The empty line ends the headers, and the body follows.
      send("");
    /* escape dots that begin a line, so that the message
        is not ended early */
    message = replace(message, System.getProperty("line.separator") + ".", "\r\n..");
    // A trailing CRLF is dropped because send() adds one before the terminating ".".
    if (message.endsWith("\r\n"))
      message = message.substring(0, message.length()-2);
    send(message);
    send(".");
    rcv();
    send("QUIT");
    rcv();
    }
  catch (Exception ex) {
    // QUIT is tried even after a failure. Its own error is ignored so the first cause is the one
    // reported.
    try { send("QUIT"); } catch (Exception exx) { }
    throw new XputException(this, ex, "send mail failed");
    }
  finally { disconnect(); }
  return null;
  }


public static void main(String [] argv) {
  }
}
