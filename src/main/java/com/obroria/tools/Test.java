/*
 * Downloads the first listed test file over a URL connection and prints every response header. It
 * then asks the connection for the content as one of several Java types and prints the content
 * type and the class of the object it got back.
 */
package com.obroria.tools;

import java.awt.Image;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class Test {
	private static int flag = 1;
	final static String site = "http://files.example/testfiles/";
	final static String[] fileNames = { "test.zip","Makefile","Thumbs.db","build.number","build.xml","favicon.ico","foo.bat",
		"index.hin","manifest.mf","mapevents.js","null.GIF","prerr.c","prerr.exe","shooting.jpg",
		"status.rtf","tables.xls","test%202%20from%20yahoo.txt","testoutput.html","tocyg","tooltip-bg.png"
	};

	public static void main(String[] args) {
		System.out.println("cwd is " + System.getProperty("user.dir"));
		try {
			URL url = new URL(site+fileNames[0]);
			URLConnection uc = url.openConnection();
			Class[] classes = { Image.class, String.class ,byte[].class, java.io.InputStream.class };
			System.out.println("Headers for "+fileNames[0]);
			for (Map.Entry pairs : uc.getHeaderFields().entrySet()) {
				System.out.println(pairs.getKey() + " = " + pairs.getValue());
	        }
			// getContent(Class[]) returns an object of the first listed type that the content
			// handler can supply, or null when it supports none of them.
			Object o = uc.getContent(classes);
			System.out.println(fileNames[0]+" --> " + uc.getContentType() + " : " + o.getClass().getName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
