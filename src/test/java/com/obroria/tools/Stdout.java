package com.obroria.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Test helper: what a run prints to System.out. */
public class Stdout {

	public interface Run {
		void run() throws Exception;
	}

	/** @return what run printed to System.out, which is restored afterwards */
	public static String of(Run run) throws Exception {
		PrintStream was = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(got, true, StandardCharsets.UTF_8));
		try {
			run.run();
		} finally {
			System.setOut(was);
		}
		return got.toString(StandardCharsets.UTF_8);
	}
}
