package com.elrorio.inet.mime;

import com.elrorio.inet.codec.Base64Codec;
import com.elrorio.inet.codec.Codec;
import com.elrorio.inet.codec.CodecFactory;
import com.elrorio.util.ByteStringBuilder;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p/>
 * Title: MimeMessage </p> <p/>
 * Description: Implementation of a MIME message body. The serialize method takes
 * the headers stored and creates a MIME message. This class can be used both for
 * single part and multipart messages.</p>
 */
public class MimeMessage implements Header, Serializable {
   
    protected byte[] body;
   
    protected byte[] encodedBody;
   
    protected byte[] rawBytes;
   
    protected String contentType;
   
    protected String description;
   
    protected Vector headers;
     
    protected Vector parts;
   
    protected Hashtable headerMap;

    protected boolean modified;
	
	private File file;

    public MimeMessage() {
		body = null;
        encodedBody = null;
        rawBytes = null;
        contentType = null;
        description = null;
        headers = new Vector();
        parts = new Vector();
        headerMap = new Hashtable();
        modified = false;
		file = null;
        LicenseChecker license = new LicenseChecker();
        if (!license.isValid()) throw new RuntimeException(license.getLog());
        headers = new Vector();
        parts = new Vector();
    }

    /**
     * <p/>
     * Purpose: Construct a MimeMessage object from a <CODE>byte[]</CODE>
     * containing a MIME message.</p> <p/> Description: create a MimeMessage
     * object from a byte[] already encoded in MIME format. The array of bytes
     * must include the headers in the beginning of the message. If it is a
     * multipart MIME message, each part will be stored as a MimeMessage</p>
     *
     * @param message The MIME encoded message.
     */
    public MimeMessage(byte[] message) throws HeaderException {
        body = null;
        encodedBody = null;
        rawBytes = null;
        contentType = null;
        description = null;
        headers = new Vector();
        parts = new Vector();
        headerMap = new Hashtable();
        modified = false;
        file = null;
		this.rawBytes = message;

        try {
            ByteStringBuilder raw = new ByteStringBuilder(message);
            ByteStringBuilder headerBuffer = new ByteStringBuilder();
            ByteStringBuilder bodyBuffer = new ByteStringBuilder();
            int pos = 0;
            byte[] headerEnd = strings[18].getBytes();
            byte[] lineEnd = strings[12].getBytes();
            pos = raw.indexOf(headerEnd);
            if (pos != -1) {
                headerBuffer.append(raw.slice(0, pos));
                bodyBuffer.append(raw.suffix(pos + 4));
            } else {
                ByteTokenizer st = new ByteTokenizer(raw, lineEnd, true, false);
                boolean done = false;
                while (st.hasMoreElements()) {
                    ByteStringBuilder token = (ByteStringBuilder)st.nextElement();
                    if (!done) {
                        boolean bodyLine = true;
                        if (token.indexOf((byte)32) == 0 || token.indexOf((byte)'\t') == 0) {
                            headerBuffer.append(token);
                            bodyLine = false;
                        } else {
                            pos = token.indexOf((byte)':');
                            if (pos != -1) {
                                headerBuffer.append(token);
                                bodyLine = false;
                            }
                        }
                        if (bodyLine) {
                            done = true;
                            // copy the rest into the body buffer
                            bodyBuffer.append(token);
                            bodyBuffer.append(lineEnd);
                        } else {
                            headerBuffer.append(lineEnd);
                        }
                    } else {
                        bodyBuffer.append(token);
                        bodyBuffer.append(lineEnd);
                    }
                }
            }
            parseHeaders(headerBuffer);
            parseMultipartBody(bodyBuffer);
        } catch (Exception ex) {
            throw new HeaderException(ex.toString(), ex);
        } finally {
            modified = false;
        }
    }

    /**
     * <p/>
     * Purpose: Returns the MIME form of this message.</p> <p/> Description:
     * If the message was created from raw bytes and has not been modified
     * since, those bytes are returned unchanged. Otherwise the current headers
     * are written out in MIME format, followed by the body and then by any
     * parts, each preceded by the boundary.</p>
     *
     * @exception HeaderException if a character encoding is not supported.
     */
    public byte[] serialize() throws HeaderException {
        if (rawBytes == null || modified == true) {
			try {
                ByteStringBuilder buffer = new ByteStringBuilder();
                for (int i = 0; i < headers.size(); i++) {
                    ParameterizedHeader h = ((ParameterizedHeader) headers.
                                             elementAt(i));
                    buffer.append(h.toString(), strings[9]);
                    buffer.append(strings[12], strings[9]);
                } // for
                if ((this.body != null) && (this.body.length > 0)) {
                    buffer.append(strings[12], strings[9]);
                    Codec codec = CodecFactory.getCodec(this.getContentTransferEncoding());
                    if (codec == null) {
                        buffer.append(this.body);
                    } else {
                        char[] encoded = codec.encode(this.body);
                        if (codec instanceof Base64Codec) {
                            // wrap the encoded text every 64 characters
                            for (int i = 0; i < encoded.length; i++) {
                                if ( (i % 64) == 0) {
                                    if (i > 0) {
                                        buffer.append('\n');
                                    }
                                }
                                buffer.append(encoded[i]);
                            }
                        } // if
                        else {
                            buffer.append(new String(encoded), strings[9]);
                        } // else
                    } // else
                    if (parts.size() > 0) {
                        buffer.append(strings[12], strings[9]);
                    }
                    for (int i = 0; i < parts.size(); i++) {
                        if (i != 0 || this.body != null) {
                            buffer.append(strings[12], strings[9]);
                        }
                        buffer.append(strings[14], strings[9]);
                        buffer.append(getMessageId(), strings[9]);
                        buffer.append(strings[12], strings[9]);
                        buffer.append(((MimeMessage) parts.elementAt(i)).
                                      serialize());
                    } // for
                    if (parts.size() > 0) {
                        buffer.append(strings[12], strings[9]);
                        buffer.append(strings[14], strings[9]);
                        buffer.append(getMessageId(), strings[9]);
                        buffer.append(strings[14], strings[9]);
                        buffer.append(strings[12], strings[9]);
                    } // if
                } // if
                else {
                    buffer.append(strings[12], strings[9]);
                    if ( (encodedBody != null) && (encodedBody.length > 0)) {
                        buffer.append(encodedBody);
                        if (parts.size() > 0) {
                            buffer.append(strings[12], strings[9]);
                        } // if
                    } // if
                    for (int i = 0; i < parts.size(); i++) {
                        if (i != 0) {
                            buffer.append(strings[12], strings[9]);
                        }
                        buffer.append(strings[14], strings[9]);
                        buffer.append(getMessageId(), strings[9]);
                        buffer.append(strings[12], strings[9]);
                        buffer.append(((MimeMessage) parts.elementAt(i)).
                                      serialize());
                    } // for
                    if (parts.size() > 0) {
                        buffer.append(strings[12], strings[9]);
                        buffer.append(strings[14], strings[9]);
                        buffer.append(getMessageId(), strings[9]);
                        buffer.append(strings[14], strings[9]);
                        buffer.append(strings[12], strings[9]);
                    } // if
                } // else
                return buffer.toByteArray();
            } catch (UnsupportedEncodingException ex) {
                throw new HeaderException(strings[13], ex);
			}
        } // if

        return rawBytes;
	}

    /**
     * Function to decode the multipart portions of the MIME message. If the
     * message is multipart, a boundary tag should be included in the headers.
     * Use this boundary tag to break up the body into its parts.
     * <p/>
     * Otherwise the whole body is kept as the encoded body.
     */
    private void parseMultipartBody(ByteStringBuilder body) throws
        UnsupportedEncodingException, HeaderException {
		ParameterizedHeader contentType = findHeader(strings[5]);
        if (contentType == null) {
			encodedBody = body.toByteArray();
			return;
		} // if
        if (!contentType.getValue().toLowerCase().startsWith(strings[15])) {
			encodedBody = body.toByteArray();
			return;
		} // if
        HeaderParam boundaryParam = contentType.getField(strings[17]);
        if (boundaryParam == null) {
            encodedBody = body.toByteArray();
            return;
        } // if
        boundaryParam = contentType.getField(strings[17]);

		String boundary = removeChar(boundaryParam.value.trim(), '\"');
        boundary = strings[16] + boundary + strings[12];

        ByteStringBuilder partsBuffer;

		// Position of the closing boundary, if any
        int pos = body.indexOf(strings[16] + removeChar(boundaryParam.value.trim(), '\"') + strings[14],
                              strings[9]);
        if (pos == -1) {
            pos = body.indexOf(strings[14] + removeChar(boundaryParam.value.trim(), '\"') + strings[14],
                               strings[9]);
        }
        if (pos == -1) {
            partsBuffer = body.suffix(0);
        } else {
            partsBuffer = body.slice(0, pos);
        }
        if (partsBuffer.startsWith(strings[14], strings[9])) {
            ByteStringBuilder prefixed = new ByteStringBuilder();
            prefixed.append(strings[12], strings[9]);
            prefixed.append(partsBuffer);
            partsBuffer = prefixed;
        }

        ByteTokenizer st = new ByteTokenizer(partsBuffer, boundary.getBytes(strings[9]), true,
                                             false);

        // The text before the first boundary is the encoded body
        if (st.hasMoreElements()) {
            encodedBody = st.nextToken().toByteArray();
        }

		// Every remaining token is a part of the message
        while (st.hasMoreElements()) {
            ByteStringBuilder token = st.nextToken();

			MimeMessage part = new MimeMessage(token.toByteArray());

			addPart(part);
		} // while
	}

    private void parseHeaders(ByteStringBuilder body) throws
        UnsupportedEncodingException, HeaderException {
        byte[] crlf = {
            (byte)0x0d, (byte)0x0a};
        ByteTokenizer headerTokens = new ByteTokenizer(body, crlf, true);
        ByteStringBuilder currentHeader = headerTokens.nextToken();
        ByteStringBuilder newHeader = new ByteStringBuilder();
        boolean more = headerTokens.hasMoreElements();

		if (more == false) {
			ParameterizedHeader h = new ParameterizedHeader();
            h.parse(body);
			if (h.hasName()) {
				addHeader(h);
			}
		}

        while (headerTokens.hasMoreElements()) {
            boolean continued = true;
            // set when the last line was consumed as a continuation
            boolean lastConsumed = false;
            newHeader.append(currentHeader);
            currentHeader = headerTokens.nextToken();
            while (continued) {
                continued = false;
                if (currentHeader.startsWith(" ", strings[9])) {
                    newHeader.append(currentHeader.suffix(1));

                    if (headerTokens.hasMoreElements()) {
                        currentHeader = headerTokens.nextToken();
                        continued = true;
                    }
                    else {
                        lastConsumed = true;
                    }
                }
                else if (currentHeader.startsWith("\t", strings[9])) {
                    newHeader.append(currentHeader.suffix(1));
                    if (headerTokens.hasMoreElements()) {
                        currentHeader = headerTokens.nextToken();
                        continued = true;
                    }
                    else {
                        lastConsumed = true;
                    }
                }
            }

            if (newHeader.toString().trim().length() > 0) {
				ParameterizedHeader h = new ParameterizedHeader();

				h.parse(newHeader);
				addHeader(h);
			}
            newHeader = new ByteStringBuilder();

			more = headerTokens.hasMoreElements();
			if (!more && !lastConsumed) {
                newHeader.append(currentHeader);

				ParameterizedHeader h = new ParameterizedHeader();
                h.parse(newHeader);
				addHeader(h);
			}
        } // while
    }

    protected static String removeChar(final String input, final char c) {
        StringBuffer result = new StringBuffer(input.length());
        for (int i=0,n=input.length(); i<n; i++) {
            char ch = input.charAt(i);
            if (ch != c) result.append(ch);
        }
        return result.toString();
    }

    /**
     * Returns a random number as text, used to build the boundary tag in
     * {@link #addPart(MimeMessage)}.
     */
    private String createRandomToken() {
		return Double.toString(Math.random() * 1000.0);
	}

    /**
     * Set the content type of this message.
     */
    public void setContentType(String contentType) throws HeaderException {
		synchronized (this) {
			this.contentType = contentType;
        }
        setHeader(new ParameterizedHeader(strings[5], contentType));
    }

    /**
     * Return the content type of this message.
     */
    public String getContentType() {
		return contentType;
    }

    /**
     * Returns the value of the header naming the transfer encoding of the body.
     * If none is found, then null is returned.
     */
    public String getContentTransferEncoding() {
        ParameterizedHeader h = findHeader(strings[10]);
        if (h == null) {
			return null;
		} // if

		return h.getValue();
    }

	/**
     * Sets the file reference of this MIME message's body contents.
	 */
	public void setFile(File f) {
		modified = true;
	    file = f;
        body = strings[7].getBytes();
	    encodedBody = null;
	}

    /**
     * Returns the file reference of this MIME message's body contents.
     */
    public File getFile() {
		return file;
	}

    /**
     * Returns the name of the file set as this message's body contents, or
     * null if none is set.
     */
    public String getFileName() {
		return file == null ? null : file.getName();
	}

    /**
     * Set the text of this message body. Note that this is NOT the raw byte
     * body. This is the string which is converted to bytes via getBytes.
     * It is NOT encoded (e.g., base-64) in any explicit fashion.
     */
    public void setText(java.lang.String body) {
        synchronized (this) {
            this.setBody(body.getBytes());
		} // synchronized
    }

    /**
     * Set the text body which is stored in the given encoding.
     */
    public void setText(java.lang.String body, String enc) throws
        HeaderException {
			
		synchronized (this) {
            modified = true;
			try {
                this.body = body.getBytes(enc);
	        	encodedBody = null;
            } catch (UnsupportedEncodingException ex) {
                throw new HeaderException(strings[3] + enc +
                                          strings[0], ex);
	        }

            ParameterizedHeader contentType = findHeader(strings[5]);
            if (contentType == null) {
                contentType = new ParameterizedHeader(strings[5],
                    strings[4]);
	        }
            String val = contentType.getValue().toLowerCase();
            if (val.startsWith(strings[2])) {
	        	// The charset must be set
	        	if (enc == null) {
                    contentType.putField(new HeaderParam(strings[1],
                        strings[6]));
                } else {
                    contentType.putField(new HeaderParam(strings[1],
                                                         enc));
                }
			}
			setHeader(contentType);
		} // synchronized
    }

    /**
     * Gets the text body for this message. See {@link #setText(String)} for a
	 * description of what this consists of. 
     */
	public String getText() throws HeaderException {
		String str = null;
		byte[] body = null;

		try {
            ParameterizedHeader contentType = findHeader(strings[5]);
			String enc = null;
			if (contentType != null) {
                HeaderParam charset = contentType.getField(strings[1]);
				if (charset != null)
					enc = charset.getValue();
			}
			if (enc == null)
                enc = strings[8];
	
			body = this.getBody();
			if (body != null)
				str = new String(body, enc);
            } catch (UnsupportedEncodingException ex) {
			str = new String(body);
            } catch (Exception ex) {
        }

        if (str == null) {
			str = "";
		}

		return str;
	}

    /**
     * Set the body of the message. This differs from {@link #setText(String)}
     * in that that method converts the string into a byte[], whereas the input
     * here is a byte[].
     */
    public void setBody(byte[] body) {
	  synchronized (this) {
        modified = true;
        this.body = body;

        encodedBody = null;
	  }
    }

    /**
     * Loads the body of this message from the given file.
     */
    public void loadFile(File file) throws IOException {
        synchronized (this) {
            FileInputStream stream = new FileInputStream(file);
            try {
                int count;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                while ( (count = stream.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
                this.setBody(bos.toByteArray());            
            } catch (IOException ex) {
                throw ex;
            } finally {
                stream.close();
            }
        } // synchronized
    }

    /**
     * Gets the current value for the specified message header.
     *
     * @param headerName The name of the header.
     */
    public String getHeaderValue(String headerName) {
        ParameterizedHeader h = findHeader(headerName);
        if (h == null) {
            return null;
        }
        return h.getValue();
    }

    /**
     * Gets the current ParameterizedHeader object header from the MIME message.
     * If the header does not exist, null is returned.
     *
     * @param name The name of the header to find.
     * @return ParameterizedHeader object of the specified name if found,
     * otherwise null.
     */
    public ParameterizedHeader findHeader(String name) {
        ParameterizedHeader h = (ParameterizedHeader) headerMap.get(name.
            toLowerCase());
        if (h == null) { // Slow method for case sensitive values
            Enumeration keys = headerMap.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    h = (ParameterizedHeader) headerMap.get(key);
                    break;
                } // if
            } // while
        } // if
        return h;
    }

	/**
     * Returns the body of the MIME message. If an encoded body is present, it
     * is decoded with the codec named by the transfer encoding header; if no
     * such codec is found, the encoded body is returned unaltered. Otherwise
     * the body set on this message is returned. Errors are printed and yield
     * null.
	 *
     * @return the decoded but untranslated body of this message.
	 */
    public byte[] getBody() throws HeaderException {
        byte[] body = null;

		try {
			if (encodedBody != null) {
                Codec codec = null;
                ParameterizedHeader h = findHeader(strings[10]);
                if (h != null) {
                    codec = CodecFactory.getCodec(h.
                                                  getValue());
                }

				if (codec != null) {
                    body = codec.decode(new String(encodedBody, strings[9]).
                                                    toCharArray());
				} else {
					body = encodedBody;
				}
			} else {
				body = this.body;
			}
        } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
        } catch (Exception ex) {
                ex.printStackTrace();
        }

        return body;
    }

    /**
     * Gets the raw encoded data of this message body. If there is an encoded
     * body it is returned as is, otherwise the body set on this message is
     * returned.
     */
    public byte[] getEncodedBytes() {
        byte[] body = null;
        if (encodedBody != null)
            body = this.encodedBody;
        else
            body = this.body;
        return body;
    }

    /**
     * Returns the boundary parameter of the content type header, trimmed and
     * without quotes, as the body is parsed with it.
     *
     * @return null if not found.
     */
    public String getMessageId() throws HeaderException {
        ParameterizedHeader contentType = findHeader(strings[5]);
        if (contentType == null) {
            return null;
		}
        HeaderParam boundaryParam = contentType.getField(strings[17]);
        if (boundaryParam == null) {
            return null;
		}
        return removeChar(boundaryParam.getValue().trim(), '\"');
    }

    /**
     * Adds a message part to the current MimeMessage. If no boundary is set
     * yet, a multipart content type with a new boundary is set.
     */
    public void addPart(MimeMessage part) throws HeaderException {
	  synchronized (this) {
		  modified = true;
		  parts.addElement(part);

            if (getMessageId() == null) {
                String id = new String(strings[20]);
				id += Long.toString(System.currentTimeMillis()) +
					"";
				id += createRandomToken();
                ParameterizedHeader existing = findHeader(strings[5]);
                ParameterizedHeader contentType = new ParameterizedHeader(
                    strings[5],
                    strings[19]);
				if (existing != null)
                    if (existing.getValue().startsWith(strings[15])) {
						contentType = existing;
					}
                contentType.putField(new HeaderParam(strings[17], id));
				setHeader(contentType);

                this.contentType = new String(strings[19]);
			}
			
            removeHeader(strings[10]);
	  }
    }

    /**
     * Returns an enumeration of MimeMessages for each part included in the MIME
     * message.
     */
    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Remove the specified part from this message.
     */
    public void removePart(int index) {
        synchronized (this) {
            modified = true;
		parts.removeElementAt(index);
	  }
    }

    /**
     * Remove all parts from this message.
     */
    public void clearParts() {
	  synchronized (this) {
            modified = true;
            parts.clear();
	  }
    }

    /**
     * Raw add a header. No validation is done.
     */
    public void addHeader(ParameterizedHeader ph) {
	  synchronized (this) {
		  modified = true;
		  // Keep the content type field in step with a matching header
            String key = ph.name.toLowerCase();
            if (key.equals(strings[11])) {
		  	contentType = ph.value;
		  } // if
		  headers.addElement(ph);
          headerMap.put(ph.getName().toLowerCase(), ph);
		} // synchronized
    }

    /**
     * Sets the specified header. If the header does not exist, it is added. If
     * it already exists, it is replaced.
     */
    public void setHeader(ParameterizedHeader ph) {
	  synchronized (this) {
		  modified = true;
          int idx = indexOfHeader(ph.name);
          if (idx != -1)
            headers.set(idx, ph);
		else
			addHeader(ph);
          headerMap.put(ph.name.toLowerCase(), ph);
		}
    }

    /**
     * Set the header value for the specified header. If the header does not
     * exist, it is added. If it already exists, it is replaced.
     */
    public void setHeader(String name, String value) throws HeaderException {
	  synchronized (this) {
          setHeader(new ParameterizedHeader(name, value));
		} // synchronized
    }

    private int indexOfHeader(String key) {
        for (int i = 0; i < headers.size(); i++) {
          ParameterizedHeader ph = (ParameterizedHeader) headers.elementAt(i);
          if (ph.name.toLowerCase().equals(key.toLowerCase())) {
              return i;
          } // if
        } // for
        return -1; // no index
    }

    /**
     * Adds the specified header to the MIME message.
     */
    public void addHeader(String key, String value) throws HeaderException {
        addHeader(new ParameterizedHeader(key, value));
    }

    /**
     * Removes one or more headers of the specified type.
     */
    public void removeHeader(String key) {
	  if (!headerMap.containsKey(key.toLowerCase())) {
		return;
	  }
	  modified = true;
	  // Collect the matching headers first, then remove them
	  Vector tmp = new Vector();
      for (int i = 0; i < headers.size(); i++) {
		ParameterizedHeader h = (ParameterizedHeader)headers.elementAt(i);
        if (h.getName().equalsIgnoreCase(key)) {
			tmp.add(h);
		}
	  }
      for (int i = 0; i < tmp.size(); i++)
        headers.remove(tmp.elementAt(i));
      headerMap.remove(key.toLowerCase());
    }

    /**
     * Gets an enumerator that iterates over all of the headers.
     */
    public Enumeration getAllHeaders() {
        return headers.elements();
    }

    /**
     * Gets an enumerator that iterates over all headers, with the specified
     * name.
     */
    public Enumeration getHeaders(String key) {
	  Vector tmp = new Vector();
      for (int i = 0; i < headers.size(); i++) {
        ParameterizedHeader h = (ParameterizedHeader) headers.elementAt(i);
        if (h.getName().equalsIgnoreCase(key)) {
	    tmp.addElement(h);
	  }
	}
      return tmp.elements();
    }

    /**
     * Returns the MimeMessage of the specified part.
     */
    public MimeMessage getPart(int i) {
        return (MimeMessage) parts.elementAt(i);
    }

    private static final String[] strings;

    static {
        String[] s = new String[21];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        s[6] = decode("");
        s[7] = decode("");
        s[8] = decode("");
        s[9] = decode("");
        s[10] = decode("");
        s[11] = decode("");
        s[12] = decode("");
        s[13] = decode("");
        s[14] = decode("");
        s[15] = decode("");
        s[16] = decode("");
        s[17] = decode("");
        s[18] = decode("");
        s[19] = decode("");
        s[20] = decode("");
        strings = s;
    }

    // Reverses the XOR applied to the string constants
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
