/*
 * Drives BuildDefinitionsGenerator on a small native option description and checks the generated
 * plugin XML by XPath. The generator is built from the bundle root that holds the templates and
 * from a cache folder. Tool definitions land in the cache under 6.0.0, named by the family id and
 * the tool version cut to major.minor. The tests also cover a tool other than the compiler, a hex
 * option listing, reuse of an existing family definition, a version without a dot, and Main's -all
 * run over a workspace of sibling projects.
 */
package com.ti.ccstudio.builddefinitions.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator.ISAFamilyDescriptor;
import com.ti.ccstudio.builddefinitions.generator.internal.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class BuildDefinitionsGeneratorTest {

	/**
	 * SYMDEBUG is a plain flag. OPT_LEVEL takes a required ONEOF argument of 0 or 1. Both are
	 * members of the GENERAL category. Other tests reuse this text through string replacement.
	 */
	private static final String NATIVE_OPTIONS = "<?xml version=\"1.0\"?>\n"
			+ "<TOOLS>\n"
			+ " <TOOL>\n"
			+ "  <TAG>Compiler</TAG>\n"
			+ "  <TOOLNAME>Test Compiler</TOOLNAME>\n"
			+ "  <DEFINITIONS>\n"
			+ "   <OPTION tag=\"SYMDEBUG\"><NAME>--symdebug:dwarf</NAME><ALIAS>-g</ALIAS>"
			+ "<TIP>Full symbolic debug</TIP><TYPE>gui</TYPE></OPTION>\n"
			+ "   <OPTION tag=\"OPT_LEVEL\"><NAME>--opt_level</NAME><ALIAS>-O</ALIAS>"
			+ "<TIP>Optimization level</TIP><TYPE>gui</TYPE>"
			+ "<ARG><TYPE>ONEOF</TYPE><STATUS>required</STATUS><DESCRIPTION>level</DESCRIPTION>"
			+ "<ONEOF>0</ONEOF><ONEOF>1</ONEOF></ARG></OPTION>\n"
			+ "  </DEFINITIONS>\n"
			+ "  <CATEGORY tag=\"GENERAL\"><NAME>General Options:</NAME>"
			+ "<MEMBER>SYMDEBUG</MEMBER><MEMBER>OPT_LEVEL</MEMBER></CATEGORY>\n"
			+ " </TOOL>\n"
			+ "</TOOLS>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The template resource sits at root/templates/template_tool.xml, so two getParentFile steps
	 * give the root. The File(URI) constructor needs a file: URI, so the resource must be on disk.
	 */
	private static File bundleRoot() throws Exception {
		return new File(BuildDefinitionsGenerator.class.getResource("/templates/template_tool.xml").toURI())
				.getParentFile().getParentFile();
	}

	private static Document parse(File f) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	private static String xpath(Document d, String expr) throws Exception {
		// Evaluates to a string, so counts come back as text, e.g. "2" for count(...).
		return (String) XPathFactory.newInstance().newXPath().evaluate(expr, d, XPathConstants.STRING);
	}

	@Test
	public void generatesToolDefinitionFromNativeOptionDescription() throws Exception {
		File toolDir = tmp.newFolder("tool");
		Files.write(new File(toolDir, "options.xml").toPath(), NATIVE_OPTIONS.getBytes(StandardCharsets.UTF_8));
		File cache = tmp.newFolder("cache");

		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(bundleRoot(), cache);
		File out = generator.generateToolDefinitionFile(toolDir, "clfam", "7.4.2",
				new ISAFamilyDescriptor("FAM", "Family"), null);

		// The version 7.4.2 is cut to 7.4, which gives FAM_7.4.xml under the cache's 6.0.0 folder.
		assertEquals(new File(cache, "6.0.0/FAM_7.4.xml"), out);
		Document d = parse(out);
		assertEquals("FAM_7.4", xpath(d, "/plugin/extension[@point='org.eclipse.cdt.managedbuilder.core.buildDefinitions']/@id"));
		assertEquals("com.ti.ccstudio.buildDefinitions.baseCompilerTool",
				xpath(d, "//tool[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.compilerID']/@superClass"));
		assertEquals("--symdebug:dwarf",
				xpath(d, "//option[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.compilerID.SYMDEBUG']/@command"));
		// Counts enumerated values that have a non-empty command: one for each ONEOF value, 0 and
		// 1, so the count is "2".
		assertEquals("2", xpath(d, "count(//option[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.compilerID.OPT_LEVEL']"
				+ "/enumeratedOptionValue[@command!=''])"));
		// The debug configuration's compiler tool, exe.compilerDebug, must have the generated
		// compiler tool as its superclass.
		assertEquals("com.ti.ccstudio.buildDefinitions.FAM_7.4.compilerID",
				xpath(d, "//tool[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.exe.compilerDebug']/@superClass"));
	}

	@Test
	public void toolOtherThanCompilerOrLinkerIsClosed() throws Exception {
		File toolDir = tmp.newFolder("tool");
		// Only the TAG changes, to Archiver. The SYMDEBUG option is still expected, with its
		// command, inside a tool whose id ends in archiverID.
		Files.write(new File(toolDir, "options.xml").toPath(),
				NATIVE_OPTIONS.replace("<TAG>Compiler</TAG>", "<TAG>Archiver</TAG>").getBytes(StandardCharsets.UTF_8));
		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(bundleRoot(), tmp.newFolder("cache"));

		Document d = parse(generator.generateToolDefinitionFile(toolDir, "clfam", "7.4.2",
				new ISAFamilyDescriptor("FAM", "Family"), null));
		assertEquals("--symdebug:dwarf",
				xpath(d, "//tool[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.archiverID']//option[@id="
						+ "'com.ti.ccstudio.buildDefinitions.FAM_7.4.archiverID.SYMDEBUG']/@command"));
	}

	@Test
	public void lastOptionOfTheHexListingIsKept() throws Exception {
		File toolDir = tmp.newFolder("tool");
		Files.write(new File(toolDir, "options.xml").toPath(), NATIVE_OPTIONS.getBytes(StandardCharsets.UTF_8));
		new File(toolDir, "hex").mkdirs();
		// The listing has one section heading and two option lines, --byte and --romwidth=val.
		// Both must appear as hex options, so the final line, with nothing after it, is counted
		// too.
		Files.write(new File(toolDir, "hex/options.txt").toPath(), ("Output Options:\n"
				+ "  --byte,-byte         Output as bytes\n"
				+ "  --romwidth=val,-romwidth Specify rom width\n").getBytes(StandardCharsets.UTF_8));
		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(bundleRoot(), tmp.newFolder("cache"));

		Document d = parse(generator.generateToolDefinitionFile(toolDir, "clfam", "7.4.2",
				new ISAFamilyDescriptor("FAM", "Family"), null));
		// starts-with matches every category id that begins with the hex category prefix, whatever
		// suffix the section adds.
		assertEquals("2", xpath(d, "count(//tool[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.hex']"
				+ "/option[starts-with(@category, 'com.ti.ccstudio.buildDefinitions.FAM_7.4.cat.hex')])"));
	}

	@Test
	public void generatesFamilyDefinitionOnceAndReusesIt() throws Exception {
		File cache = tmp.newFolder("cache");
		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(bundleRoot(), cache);
		ISAFamilyDescriptor family = new ISAFamilyDescriptor("FAM", "Family");

		File out = generator.generateFamilyDefinitionFile(family);
		Document d = parse(out);
		assertEquals("Family", xpath(d, "//projectType[@id='com.ti.ccstudio.buildDefinitions.FAM.ProjectType']/@name"));

		// Overwrites the generated file with "kept". The second call must return the same File and
		// leave that content in place, so an existing family definition is not written again.
		Files.write(out.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		assertEquals(out, generator.generateFamilyDefinitionFile(family));
		assertEquals("kept", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void versionWithoutDotIsNotSupported() throws Exception {
		File toolDir = tmp.newFolder("tool");
		Files.write(new File(toolDir, "options.xml").toPath(), NATIVE_OPTIONS.getBytes(StandardCharsets.UTF_8));
		BuildDefinitionsGenerator generator = new BuildDefinitionsGenerator(bundleRoot(), tmp.newFolder("cache"));

		// The generator gives null for a version with no dot, here "7", instead of writing a file.
		assertNull(generator.generateToolDefinitionFile(toolDir, "clfam", "7",
				new ISAFamilyDescriptor("FAM", "Family"), null));
	}

	@Test
	public void mainGeneratesDefinitionsNextToTheNativeFilesOfSiblingProjects() throws Exception {
		// Lays out a workspace. It holds the generator project with the two templates, and a
		// sibling project FAM with a native option file FAM_7.4.0.xml, an empty listing folder and
		// a device definition that names family FAM "Family".
		File workspace = tmp.newFolder("ws");
		File generatorProject = new File(workspace, "com.ti.ccstudio.builddefinitions.generator");
		File templates = new File(generatorProject, "templates");
		templates.mkdirs();
		for (String t : new String[] { "template_tool.xml", "template_family.xml" }) {
			Files.copy(new File(bundleRoot(), "templates/" + t).toPath(), new File(templates, t).toPath());
		}
		File project = new File(workspace, "com.ti.ccstudio.buildDefinitions.FAM");
		File nativeDir = new File(project, "resources/buildDefinitions/native");
		nativeDir.mkdirs();
		new File(project, "resources/buildDefinitions/listing").mkdirs();
		Files.write(new File(nativeDir, "FAM_7.4.0.xml").toPath(), NATIVE_OPTIONS.getBytes(StandardCharsets.UTF_8));
		File deviceDefs = new File(project, "resources/deviceDefinitions");
		deviceDefs.mkdirs();
		Files.write(new File(deviceDefs, "fam.xml").toPath(),
				"<devices><isaFamily id=\"FAM\" name=\"Family\"/></devices>".getBytes(StandardCharsets.UTF_8));

		// Main gets the generator project's folder and -all. The output is expected in FAM's
		// buildDefinitions folder as FAM_7.4.xml plus listing/FAM_7.4.txt, and the tool name is
		// built from the family name: "Family Compiler".
		Main.main(new String[] { generatorProject.getPath(), "-all" });

		File out = new File(project, "resources/buildDefinitions/FAM_7.4.xml");
		assertTrue(out.isFile());
		assertNotNull(parse(out));
		assertEquals("Family Compiler",
				xpath(parse(out), "//tool[@id='com.ti.ccstudio.buildDefinitions.FAM_7.4.compilerID']/@name"));
		assertTrue(new File(project, "resources/buildDefinitions/listing/FAM_7.4.txt").isFile());
	}
}
