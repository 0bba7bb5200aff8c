/*
 * Static utilities used by the database adapters: hex MD5 digests and id generation, closing of
 * JDBC resources, and decoding of the &lt; and &gt; entities. The close methods log and swallow
 * SQLException, so they can run in finally blocks without replacing an exception already in
 * flight.
 */
package com.brivibex.utils.helper;

import com.brivibex.log.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

public class Helper {

	private static Logger log = Logger.getLogger(Helper.class);

	/**
	 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
	 * digits, or an empty string if MD5 is unavailable.
	 */
	public static String MD5sum(String convertString) {

		String md5String = "";

		try {

			MessageDigest m = MessageDigest.getInstance("MD5");

			m.update(convertString.getBytes());

			// Signum 1 reads the digest as positive, but leading zero bytes are dropped, e.g. a
			// digest starting 0x0a prints as 31 digits beginning with "a"; the loop pads it back
			// to 32.
			md5String = new BigInteger(1, m.digest()).toString(16);

			while (md5String.length() < 32) {

				md5String = "0" + md5String;
			}

		} catch (NoSuchAlgorithmException e) {

			log.error("", e);

		}

		return md5String;
	}

	/**
	 * Random UUID in its 36-character string form.
	 */
	public static String generateMsgID() {
		return UUID.randomUUID() + "";
	}

	/**
	 * Appending the current time in milliseconds makes calls with the same seed differ, unless
	 * they fall in the same millisecond.
	 */
	public static String generateAPPID(String seed) {

		return MD5sum(seed + System.currentTimeMillis());
	}

	/**
	 * Does nothing for null; a SQLException from close is logged as a warning, not thrown, as in
	 * the two methods below.
	 */
	public static void closeConnection(Connection connection) {

		if (connection != null) {

			try {

				log.debug("Closing connection " + System.identityHashCode(connection));
				connection.close();

			} catch (SQLException e) {

				log.warn(e);
			}

			connection = null;
		}

	}

	public static void closeStatement(Statement statement) {

		if (statement != null) {

			try {

				log.debug("Closing statment " + System.identityHashCode(statement));
				statement.close();

			} catch (SQLException e) {

				log.warn(e);
			}

			statement = null;
		}

	}

	public static void closeResultSet(ResultSet resultSet) {

		if (resultSet != null) {

			try {

				log.debug("Closing resultset " + System.identityHashCode(resultSet));
				resultSet.close();

			} catch (SQLException e) {

				log.warn(e);
			}

			resultSet = null;
		}

	}

	/**
	 * Turns "&lt;" and "&gt;" into "<" and ">"; any other '&'...';' sequence is copied unchanged,
	 * e.g. "a&lt;b&amp;c" becomes "a<b&amp;c". A null input throws NullPointerException.
	 */
	public static String replaceHtmlChars(String htmlData) {
		String tmpBuf = "";
		String splCharacterStr = "";
		String mightNotbeSpl = "";

		// After an '&', splCharacterStr collects the pending entity up to and including ';', while
		// mightNotbeSpl keeps the text to emit unchanged if the entity never closes.
		boolean isSplCharacter = false;

		for (int i = 0; i < htmlData.length(); i++) {
			if (isSplCharacter) {
				// The current character, even the closing ';', is added before the checks below,
				// so at ';' splCharacterStr holds a whole entity such as "&lt;".
				splCharacterStr = splCharacterStr + htmlData.charAt(i);
				if (htmlData.charAt(i) != '&') {
					mightNotbeSpl = mightNotbeSpl + htmlData.charAt(i);
				}
			}

			if (htmlData.charAt(i) == '&') {
				// A second '&' before any ';' ends the previous candidate and flushes it as plain
				// text, e.g. "&x&lt;" becomes "&x<".
				if (mightNotbeSpl.length() > 0) {
					tmpBuf = tmpBuf + mightNotbeSpl;
					mightNotbeSpl = "";
					splCharacterStr = "";
				}
				splCharacterStr = splCharacterStr + htmlData.charAt(i);
				isSplCharacter = true;
				mightNotbeSpl = mightNotbeSpl + htmlData.charAt(i);
			} else if (htmlData.charAt(i) == ';') {

				if (splCharacterStr.equals("&lt;")) {
					tmpBuf = tmpBuf + "<";
				} else if (splCharacterStr.equals("&gt;")) {
					tmpBuf = tmpBuf + ">";
				} else if (isSplCharacter) {
					tmpBuf = tmpBuf + splCharacterStr;
				} else {
					// A ';' outside any entity is plain text.
					tmpBuf = tmpBuf + htmlData.charAt(i);
				}

				splCharacterStr = "";
				mightNotbeSpl = "";
				isSplCharacter = false;

			} else {
				// Characters inside a pending entity are held back until a ';', another '&' or the
				// end of input.
				if (!isSplCharacter) {
					tmpBuf = tmpBuf + htmlData.charAt(i);
				}
			}

		}
		// An entity still open at the end is output as typed, e.g. "a&b" stays "a&b".
		if (mightNotbeSpl.length() > 0) {
			tmpBuf = tmpBuf + mightNotbeSpl;
		}
		return tmpBuf;
	}

}
