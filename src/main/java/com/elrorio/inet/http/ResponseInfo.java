package com.elrorio.inet.http;

import com.elrorio.util.ByteStringBuilder;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.ParameterizedHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The ResponseInfo class represents a response header.
 *
 * <DL><DT><B>Thread Safety:</B></DT><DD>
 * This class is <B>not</B> thread safe.
 * </DD></DL>
 */
public class ResponseInfo extends ParameterizedHeader {
	private static final String[] datePatterns = {xorDecode(toXorChars("")),
												  xorDecode(toXorChars(""))};
	private String responseCode;
	private String responseMessage;
	private String server;
	private boolean secure;
	private String contentType;
	private Date lastModified;
	private String owner;

	private static final String[] keys = {xorDecode(toXorChars("")),
										  xorDecode(toXorChars("")),
										  xorDecode(toXorChars("")),
										  xorDecode(toXorChars("")),
										  xorDecode(toXorChars("")),
										  xorDecode(toXorChars("")),
										  xorDecode(toXorChars(""))};
										  
	/**
	 * Default constructor for this {@link ResponseInfo}
	 * @throws HeaderException if the this {@link ResponseInfo} cannot be constructed with the given defaults
	 */
	public ResponseInfo() throws HeaderException {
		super("", "", keys[2]);
		setWrapping(false);
	}

	/**
	 * Answers the response code represented in this {@link ResponseInfo}.
	 * @return {@link String} describing the response code represented in this {@link ResponseInfo}
	*/
	public String getResponseCode() {
		return responseCode;
	}

	/**
	 * Answers the response message code represented in this {@link ResponseInfo}.
	 * @return {@link String} describing the message returned in this {@link ResponseInfo}
	 */
	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * Answers the server contained in this {@link ResponseInfo}.
	 * @return {@link String} describing the server contained in this {@link ResponseInfo}
	 */
	public String getServer() {
		return server;
	}

	/**
	 * Answers the owner contained in this {@link ResponseInfo}.
	 * @return {@link String} describing the owner contained in this {@link ResponseInfo}
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Answers the modification date/time specified in this {@link ResponseInfo}.
	 * @return {@link Date} representing the last modification date and time specified in this {@link ResponseInfo}
	 */
	public Date getLastModified() {
		return lastModified;
	}

	/**
	 * Answers the content type contained in this {@link ResponseInfo}.
	 * @return {@link String} describing the content type contained in this {@link ResponseInfo}
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * Answers if this {@link ResponseInfo} contains a secure response.
	 * @return true if this {@link ResponseInfo} contains a secure response, otherwise false 
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void parseBytes(final byte[] buffer) throws HeaderException {
		parse(new ByteStringBuilder(buffer));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void parse(final ByteStringBuilder s) throws HeaderException {	
		super.parse(new ByteStringBuilder(unfold(s.toString()).getBytes()));

		boolean first = true;
		StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
		while (st.hasMoreTokens()) {
			parseLine(st.nextToken(), first);
			first = false;
		}
	}

	private void parseLine(final String s, final boolean first) {
		StringTokenizer st = new StringTokenizer(s, "");
		if (st.countTokens() == 2) {
			String key = st.nextToken().trim();
			String value = st.nextToken().trim();

			if (!first) {
				applyField(key, value);
			} else {
				responseCode = key;
				responseMessage = value;
			}
		} else if (st.countTokens() == 1) {
			String key = st.nextToken().trim();

			if (first) {
				responseCode = key;
				responseMessage = "";
			} else if (key.equalsIgnoreCase(keys[1])) {
				secure = true;
			}
		} else {
			String key = st.nextToken();
			try {
				String value = s.substring(s.indexOf("") + 1);

				if (!first) {
					applyField(key, value);
				} else {
					responseCode = key;
					responseMessage = value;
				}
			} catch (IndexOutOfBoundsException ioobe) {}
		}
	}
	
	private void applyField(final String key, final String value) {
		if (key.equalsIgnoreCase(keys[3])) {
			server = value;			
		} else if (key.equalsIgnoreCase(keys[6])) {
			contentType = value;
		} else if (key.equalsIgnoreCase(keys[4])) {
			owner = value;
		} else if (key.equalsIgnoreCase(keys[5])) {
			parseDate(value);			
		}
	}

	private void parseDate(final String s) {
		for (int i = 0; i < datePatterns.length; i++) {
			SimpleDateFormat parser = new SimpleDateFormat(datePatterns[i]);
			parser.setTimeZone(TimeZone.getTimeZone(keys[0]));
			try {
				lastModified = parser.parse(s);
				return;
			} catch (ParseException pe) {}
		}		
	}
	
	private static char[] toXorChars(final String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ '*'); 
		}
		return chars;
	}

	private static String xorDecode(final char[] chars) {
		for (int k = 0, l = chars.length; k < l; k++) {
			char xorChar = '*';
			switch (k % 5) {
				case 0: xorChar = 'o'; break;
				case 1: xorChar = '\u0003'; break;
				case 2: xorChar = '['; break;
				case 3: xorChar = '#'; break;
			}
			chars[k] = (char)(chars[k] ^ xorChar);
		}
		return new String(chars).intern();
	}
}
