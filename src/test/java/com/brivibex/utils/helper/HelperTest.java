/*
 * Checks Helper's MD5 hex digests and its undoing of HTML entities against fixed expected strings.
 */
package com.brivibex.utils.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HelperTest {

	@Test
	void md5sumHashesEveryByteAndPadsToThirtyTwoDigits() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", Helper.MD5sum("hello"));
		assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", Helper.MD5sum("\u00e9"));
		// The expected digest begins with a zero, so leading zeros must be kept to reach 32 hex
		// digits.
		assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", Helper.MD5sum("27"));
	}

	@Test
	void replaceHtmlCharsTurnsOnlyLtAndGtBack() {
		// &lt; becomes < while &amp; stays encoded.
		assertEquals("a<b&amp;c", Helper.replaceHtmlChars("a&lt;b&amp;c"));
	}
}
