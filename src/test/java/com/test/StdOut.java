/*
 * Swaps System.out for a UTF-8 buffer while main runs and always restores it. The output is
 * returned only when main finishes, because a thrown exception propagates instead.
 */
package com.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Runs a program's main and returns what it printed. */
public final class StdOut {
	public interface Main {
		void run() throws Exception;
	}

	public static String of(Main main) throws Exception {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(saved);
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
