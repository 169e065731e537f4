/*
 * Prints image pixels as hex ARGB text and counts pixels that are neither fully transparent nor
 * black. main either counts such pixels in the files after "-0", or dumps one image, optionally
 * cut into n equal-width strips printed one after another.
 */
package com.obroria.tools.debug;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Image2Hex {

    /** Two hex digits, with "--" for 255 and ".." for 0. */
    public static String fmt8bits(int dig) {
        if (dig == 255)
            return "--";
        if (dig == 0)
            return "..";
        // Expects 0 to 255; 0x3c prints "3c", and the two marks make full or empty channels stand
        // out.
        return Integer.toHexString(dig>>4) + Integer.toHexString(dig & 0xF);
    }
    
    public static String fmtColor(int col) {
        // Alpha, red, green, blue order from getRGB's ARGB int; opaque red 0xffff0000 prints
        // "----....", each pixel taking ten characters with its two trailing spaces.
        return fmt8bits((col>>24) & 0xff) + fmt8bits((col>>16) & 0xff)
            + fmt8bits((col>>8) & 0xff) + fmt8bits(col & 0xff)
            + "  ";
    }

    public static void dumphex( BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        dumphex( img, new Rectangle(0,0, w,h));
    }
    
    public static void dumphex( BufferedImage img, Rectangle rect) {
        // One output line per image row; a rectangle reaching outside the image makes getRGB
        // throw.
        for (int row = rect.y; row < rect.y + rect.height; row++) {
            for (int col = rect.x; col < rect.x + rect.width; col++) {
                int color = img.getRGB(col, row);
                System.out.print( fmtColor( color));
            }
            System.out.println("");
        }
    }
    
    /** Counts pixels that are not fully transparent and not black. */
    public static int countNZPixels( BufferedImage img) {
        int nz = 0;
        int w = img.getWidth();
        int h = img.getHeight();
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int pix = img.getRGB(c, r);
                // The unsigned shift isolates alpha and the mask tests the colour bits: opaque
                // black 0xff000000 is not counted, while 0x01000001 is.
                if ((pix >>> (Byte.SIZE * 3) > 0) && ((pix & 0xffffff) != 0))
                    nz++;
            }
        }
        return nz;
    }
    
    public static void showNZ( String[] files)
        throws IOException
    {
    	for (String fnm : files) {
    		File f = new File( fnm);
    		// ImageIO.read returns null for a format it cannot read, which is reported and
    		// skipped; an IOException such as a missing file ends the whole run.
    		BufferedImage img = ImageIO.read(f);
    		if (img == null)
    			System.err.println( "no image reader for "+ fnm);
    		else
				System.out.println( ""+ countNZPixels( img) +"   "+ fnm);
		}
    }
       
    private static void showCounts()
        throws IOException
    {
        String[] difims = new String[] {
                "ableBear1-diffed.png",
                "annotatedpicspage-diffed.png",
                "cgoban-diffed.png",
                "donut-diffed.png",
                "SAMPLE-diffed.png",
                "KoreanVase-diffed.png",
                "medlaw-diffed.png",
                "NASA-tools-diffed.png",
                "petEduc-diffed.png",
                "puppy-diffed.png",
                "skull-crossbones-diffed.png",
                "tote33-diffed.png",
                "twomugs-diffed.png",
        	};
        String dir = "U:\\Someone\\Project\\websrc\\pictools\\doc\\images\\";
        String[] difims2 = new String[difims.length];
        int inx = 0;
        for (String f : difims) 
        	difims2[inx++] = dir + f;
        showNZ( difims2);
    }
    
    public static void main( String[] args)
        throws IOException
    {
        if (args.length > 0 && "-0".equals(args[0])) {
            showNZ( Arrays.copyOfRange( args, 1, args.length));
            System.exit(0);
        }
        int n = 1;
        String path = null;
        if (path == null) {
            // Accepted forms are a lone path with n = 1, or -n N path; anything else prints usage
            // and exits with 91. Exit 93 means no reader for the image, and 92 a width not
            // divisible by n.
            if (args.length == 1)
                path = args[0];
            else if (args.length == 3 && "-n".equals( args[0])) {
                n = Integer.parseInt( args[1]);
                path = args[2];
            }
            else {
                System.out.println(
                        "usage: [-n number-of-appended images] filepath");
                System.exit(91);
            }
        }
        File f = new File( path);
        BufferedImage img = ImageIO.read( f);
        if (img == null) {
            System.err.println( "no image reader for "+ path);
            System.exit(93);
        }
        int w = img.getWidth();
        int h = img.getHeight();
        if (w % n != 0) {
            System.err.println( 
                    "image width "+ w +" is not a multiple of n "+ n);
            System.exit(92);
        }
        // With width 96 and n = 3 each strip is 32 pixels wide, dumped at x = 0, 32 and 64 in full
        // height with a blank line after each.
        int subw = w / n;
        for (int x = 0; x < w; x += subw) {
            Rectangle limits = new Rectangle( x, 0, subw, h);
            dumphex( img, limits);
            System.out.println("");
        }
        System.exit(0);
    }

}
