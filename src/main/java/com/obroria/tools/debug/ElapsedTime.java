/*
 * Measures milliseconds since construction and prints messages or AWT events stamped with that
 * elapsed time, using shared static formats for seconds and wall-clock dates.
 */
package com.obroria.tools.debug;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;

public class ElapsedTime {

    long startMillis = System.currentTimeMillis();

    public static final SimpleDateFormat DAYTIME
        = new SimpleDateFormat( "yyyy MMM dd hh:mm:ss.SSS a zzz");

    /**
     * SECFMT gives three decimals, and LZSECFMT also pads to two integer digits so minute values
     * read as "2:05.250"; both use the default locale's symbols.
     */
    public static final DecimalFormat
        SECFMT = (DecimalFormat) DecimalFormat.getInstance(),
        LZSECFMT = (DecimalFormat) DecimalFormat.getInstance();

    static {
        SECFMT.applyPattern( "0.000");
        LZSECFMT.applyPattern( "00.000");
    }

    /**
     * Takes an elapsed offset and adds the start time back to format a wall-clock moment.
     */
    public String toDate( long elapsedMillis) {
        return DAYTIME.format( elapsedMillis + startMillis);
    }
    
    /** Formats milliseconds as seconds, or as minutes:seconds above one minute. */
    public String toSecs(long millis) 
    {
        // The test is strictly above one minute: 125250 ms gives 2 minutes and 5250 ms, printed
        // "2:05.250", while exactly 60000 prints "60.000".
        if (millis > 60000) {
            long min = millis / 60000;
            millis -= 60000 * min;
            return ""+ min +":"+ LZSECFMT.format( millis / 1000.0);
        }
        return SECFMT.format( millis / 1000.0);
    }

    public long startTime() { return startMillis; }

    public long elapsed() { return System.currentTimeMillis() - startMillis; }

    public String elapsedSeconds() { return toSecs(elapsed()); }
    
    public void print( String msg) {
        System.out.println(toSecs( elapsed()) +"  "+ msg);
    }

    /**
     * Uses the event's own timestamp, so the value reflects when the event happened rather than
     * when it is printed; the AWTEvent overload below has no timestamp and uses the current time.
     */
    public long eventTime(InputEvent e) { return e.getWhen() - startMillis; }

    public String eventSeconds(InputEvent e) { return toSecs(eventTime(e)); }

    public void printEvent( InputEvent e) {
        System.out.println( ""+ eventSeconds(e) +"  "+ ObjectName.awtEvent(e));
    }
    
    public void printEvent( AWTEvent e) {
        System.out.println( ""+ toSecs(elapsed()) +"  "+ ObjectName.awtEvent(e));
    }
    
    public static void main( String[] args) {
        ElapsedTime et = new ElapsedTime();
        et.print( "start at ");
        JPanel p = new JPanel();
        KeyEvent ke = new KeyEvent(p, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'a');
        et.printEvent(ke);
    }
}
