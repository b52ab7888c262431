/*
 * JUnit tests that build a throwaway msp430 target holding one Servo library, then check the
 * generated sketch source, the copied files and the insertion of include lines. board() registers
 * the Target in the global registry, replacing any earlier target of that name, and makes a Board
 * with no device. Each test writes its sketch into a temporary folder and, where needed, runs
 * Sketch.preprocess into a separate build folder before inspecting the result.
 */
package com.ti.ccstudio.energia.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A sketch as the import and new-sketch wizards turn it into sources for a project, and the
 * include lines the library import adds, for a board of an Energia target (folders made here).
 */
public class SketchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Board board() throws Exception {
		// The target name msp430 makes SketchPreprocessor choose Energia.h as the core header, as
		// the first test asserts.
		File targetFolder = tmp.newFolder("hardware", "msp430");
		File servo = new File(targetFolder, "libraries/Servo");
		servo.mkdirs();
		Utils.saveFile("// servo\n", new File(servo, "Servo.h"));
		Utils.saveFile("// servo\n", new File(servo, "Servo.cpp"));
		// There is no boards.txt here, so loadBoards adds no boards.
		Target target = new Target("msp430", targetFolder);
		Map<String, String> properties = Collections.singletonMap("name", "LaunchPad w/ msp430g2553");
		return new Board("lpmsp430g2553", target, null, properties);
	}

	@Test
	public void sketchBecomesASourceWithPrototypesAndItsLibraries() throws Exception {
		Board board = board();
		File sketchFolder = tmp.newFolder("Sweep");
		Utils.saveFile("// Sweep\n#include <Servo.h>\n#include \"config.h\"\n\nServo s;\n\n"
				+ "void setup() { s.attach(9); }\n\nvoid loop() {\n  step(1);\n}\n\n"
				+ "int step(int n) {\n  if (n) { return n; }\n  return 0;\n}\n",
				new File(sketchFolder, "Sweep.ino"));
		Utils.saveFile("#define PIN 9\n", new File(sketchFolder, "config.h"));
		// The name starts with a digit, so isSanitaryName rejects it and the file must not be
		// copied to the build folder.
		Utils.saveFile("x\n", new File(sketchFolder, "2bad.c"));

		File build = tmp.newFolder("build");
		Sketch sketch = new Sketch(new File(sketchFolder, "Sweep.ino"), board);
		assertEquals("Sweep.cpp", sketch.preprocess(build.getPath()));

		String cpp = Utils.loadFile(new File(build, "Sweep.cpp"));
		// The core header comes first, followed by the sketch's leading comment and include lines,
		// unchanged.
		assertTrue(cpp, cpp.startsWith("#include \"Energia.h\"\n// Sweep\n#include <Servo.h>\n#include \"config.h\"\n"));
		// Prototypes appear in definition order. The "if (n)" inside step is not taken as a
		// function, because findPrototypes blanks everything inside braces.
		int prototypes = cpp.indexOf("void setup();\nvoid loop();\nint step(int n);\n");
		// The prototypes must come after the leading lines and before "Servo s;", the first code
		// line that findCodeStart finds.
		assertTrue(cpp, prototypes > 0 && prototypes < cpp.indexOf("Servo s;"));
		// the library of an included header is imported; other sources are copied, unsanitary names not
		assertEquals(Collections.singleton(new File(board.target.getFolder(), "libraries/Servo")),
				sketch.getImportedLibraries());
		assertTrue(new File(build, "config.h").isFile());
		assertEquals(false, new File(build, "2bad.c").exists());
	}

	@Test
	public void prototypesKeepReturnTypesOfSeveralWords() throws Exception {
		File sketchFolder = tmp.newFolder("Timer");
		Utils.saveFile("unsigned long last;\n\nvoid setup() {}\n\nvoid loop() { last = elapsed(); }\n\n"
				+ "unsigned long elapsed() {\n  return millis();\n}\n\nconst char *name() {\n  return \"t\";\n}\n",
				new File(sketchFolder, "Timer.ino"));

		File build = tmp.newFolder("build");
		new Sketch(new File(sketchFolder, "Timer.ino"), board()).preprocess(build.getPath());

		String cpp = Utils.loadFile(new File(build, "Timer.cpp"));
		// Covers a return type of several words ("unsigned long") and a pointer return type:
		// "const char *" ends with '*', so no space is added before the name.
		assertTrue(cpp, cpp.contains("void setup();\nvoid loop();\nunsigned long elapsed();\nconst char *name();\n"));
	}

	@Test
	public void importingALibraryAddsItsMissingIncludes() throws Exception {
		Board board = board();
		// Servo.h resolves to the Servo folder under the target's own libraries.
		File servo = board.target.getImportedLibrary("Servo.h");
		String program = "#include <Wire.h>\nvoid setup() {}\n";
		for (String header : board.target.getImports(servo)) {
			// Only missing headers are added. Each insertion goes in front, so Servo.h ends up
			// before Wire.h.
			if (!SketchPreprocessor.findImportStatements(program).contains(header)) {
				program = SketchPreprocessor.insertImportStatement(program, header);
			}
		}
		assertEquals("#include <Servo.h>\n#include <Wire.h>\nvoid setup() {}\n", program);
		// The commented-out include is not found, because findImportStatements blanks comments
		// before matching.
		assertEquals(new LinkedHashSet<String>(Arrays.asList("Servo.h", "Wire.h")),
				SketchPreprocessor.findImportStatements(program + "// #include <Commented.h>\n"));
	}
}
