/*
 * Reads values out of JSON shaped like converted XML with XMLParser's static helpers. A
 * slash-separated path is walked one key at a time. An array met on the way yields its first
 * element, and a lone object asked for as an array becomes a one-element array. A step that does
 * not exist gives null rather than an exception.
 */
package com.brivibex.parsers.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.json.me.JSONArray;
import org.json.me.JSONObject;
import org.junit.jupiter.api.Test;

class XMLParserTest {

	/**
	 * Builds {"name": name}, the leaf every lookup below reads.
	 */
	private static JSONObject named(String name) throws Exception {
		return new JSONObject().put("name", name);
	}

	/** {"a":{"b":{"c":{"name":"x"}}},"list":{"item":[{"name":"first"},{"name":"second"}]},"one":{"item":{"name":"solo"}}} */
	private static JSONObject document() throws Exception {
		JSONObject document = new JSONObject();
		document.put("a", new JSONObject().put("b", new JSONObject().put("c", named("x"))));
		document.put("list", new JSONObject().put("item", new JSONArray().put(named("first")).put(named("second"))));
		document.put("one", new JSONObject().put("item", named("solo")));
		return document;
	}

	@Test
	void readsAlongASlashPathWithTheFirstArrayElementAsFallBack() throws Exception {
		JSONObject document = document();
		// The path is walked to c and then the key name is read there.
		assertEquals("x", XMLParser.getStringFromXML("a/b/c", "name", document));
		// item is an array, so its first element is the one read.
		assertEquals("first", XMLParser.getStringFromXML("list/item", "name", document));
		assertEquals("x", XMLParser.getString("name", XMLParser.getJsonObjectFromXML("a/b/c", document)));
		assertEquals("first", XMLParser.getString("name", XMLParser.getJsonObjectFromXML("list/item", document)));
	}

	@Test
	void readsALoneObjectAsAOneElementArray() throws Exception {
		// A single object under item is returned wrapped as an array of length 1.
		JSONArray array = XMLParser.getJsonArrayFromXML("one", "item", document());
		assertEquals(1, array.length());
		assertEquals("solo", XMLParser.getString("name", array.getJSONObject(0)));
		assertEquals(2, XMLParser.getJsonArrayFromXML("list", "item", document()).length());
	}

	@Test
	void aMissingPathGivesNull() throws Exception {
		JSONObject document = document();
		// A missing middle step, x, gives null instead of throwing.
		assertNull(XMLParser.getStringFromXML("a/x/c", "name", document));
		assertNull(XMLParser.getStringFromXML("a/b/c", "missing", document));
		assertNull(XMLParser.getJsonObjectFromXML("a/x", document));
		assertNull(XMLParser.getJsonObjectFromXML("nothing", document));
	}
}
