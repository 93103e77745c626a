/*
 * Tests ParseXMLUtil on a presentation from the stub resources. The presentation is parsed into
 * section models, written with writeToXml and read back with getNodeListFromLocal; the round trip
 * must keep the node count and each node's time text. A truncated document must make both parse
 * methods throw IllegalStateException whose cause is the dom4j DocumentException.
 */
package com.zaldevo.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldevo.base.model.MCXmlSectionModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A presentation read into nodes, the nodes kept in a local file and read back, and a file that can't be read. */
@RunWith(RobolectricTestRunner.class)
public class ParseXMLUtilTest {

	/**
	 * Relative path, resolved against the folder the tests run in.
	 */
	static final String PRESENTATION = "stubs/storage/xlzx/learn/course/c1/i1/Data/jalnorioPresentation.xml";

	@Test
	public void savedNodesKeepEachSectionsTime() throws Exception {
		List<MCXmlSectionModel> list = new ArrayList<MCXmlSectionModel>();
		ParseXMLUtil.parseLoaclPresentation(PRESENTATION, "i1", list);
		File saved = new File(Files.createTempDirectory("nodes").toFile(), "nodes.xml");
		ParseXMLUtil.writeToXml(saved.getPath(), list);
		List<MCXmlSectionModel> read = new ArrayList<MCXmlSectionModel>();
		ParseXMLUtil.getNodeListFromLocal(saved, read);
		assertEquals(6, read.size());
		// The third and fifth nodes keep their time text; the course service test sees 8000 and
		// 4000 ms for the same nodes.
		assertEquals("00:00:08", read.get(2).getStrTime());
		assertEquals("00:00:04", read.get(4).getStrTime());
	}

	@Test
	public void unreadablePresentationFailsWithItsParseError() throws Exception {
		File broken = File.createTempFile("jalnorioPresentation", ".xml");
		// The elements are never closed, so parsing fails.
		Files.write(broken.toPath(), "<presentation><properties>".getBytes(StandardCharsets.UTF_8));
		try {
			ParseXMLUtil.parsePresentation("http://storage.example/c1/i1/", broken.getPath(), "", new ArrayList<MCXmlSectionModel>());
			// Reached only if no exception was thrown.
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof DocumentException);
		}
		try {
			ParseXMLUtil.parseLoaclPresentation(broken.getPath(), "i1", new ArrayList<MCXmlSectionModel>());
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause() instanceof DocumentException);
		}
	}
}
