package com.obroria.check.tools.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.obroria.tools.IOUtils;

class CheckPropertiesTest {
	/** Leaves out what the run leaves to the eye: the global folders' values and the environment. */
	static List<String> checked(String file) throws Exception {
		List<String> lines = Files.readAllLines(Path.of(file));
		List<String> out = new ArrayList<>(lines.subList(0, lines.indexOf("Check environment properties")));
		out.addAll(lines.subList(lines.indexOf("Check that each distributed property is found"), lines.size()));
		out.removeIf(line -> line.startsWith("        = "));
		return out;
	}

	@Test
	void outputMatchesExpected() throws Exception {
		// as in a run from the command line: en_US, and user.home (target/ under Surefire) = $HOME
		Locale was = Locale.getDefault();
		String home = System.getProperty("user.home");
		Locale.setDefault(Locale.US);
		System.setProperty("user.home", IOUtils.getDIR_HOME().getPath());
		try {
			CheckProperties.runForOutput();
		} finally {
			Locale.setDefault(was);
			System.setProperty("user.home", home);
		}
		assertEquals(checked("testfiles/expectedCheckPropertiesOutput.txt"),
				checked("testoutput/latestCheckPropertiesOutput.txt"));
	}
}
