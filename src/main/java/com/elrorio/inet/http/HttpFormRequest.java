/*
 * Models an HTTP form request as a MIME message. It holds a method, a URL, an ordered list of form
 * fields, a parameter map and an optional host. Changing the URL or host rewrites the strings[25]
 * header through getTargetUrl. buildQueryString builds the request line and buildEncodedBody
 * builds the form body. serialize fills in headers and then calls the superclass to produce the
 * bytes. Header names and fixed texts come from static tables that the static block fills when the
 * class loads. Setters for method, URL, host and credentials lock the instance, while field
 * operations rely on the Vector's own locking.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.codec.Base64Codec;
import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.inet.util.ParsedUrl;
import com.elrorio.util.ByteStringBuilder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each header overload below turns off wrapping before it delegates, so every header this class
 * adds or sets stays unwrapped.
 */
public class HttpFormRequest extends MimeMessage implements Serializable {
   private static final byte CR = 13;
   private static final byte LF = 10;
   /**
    * Has 256 entries indexed by byte value. urlEncode appends the entry for each byte it
    * percent-encodes.
    */
   static final String[] percentEncodings;
   public static int state;
   /**
    * Maps name to value. Each putParameter call rewrites the whole map into one strings[24]
    * header.
    */
   private Hashtable parameters = new Hashtable();
   /**
    * Ordered FormField list. addEntry allows repeated names, and this order drives both the query
    * string and the body.
    */
   private Vector entries = new Vector();
   /**
    * Field initializers can read strings because the static block assigns it before any instance
    * is built. buildQueryString treats strings[1] as the case that puts the fields into the URL.
    */
   private String method = strings[1];
   private String url;
   private int port;
   /**
    * When set, the request line uses the absolute URL, getTargetUrl may rewrite the protocol, and
    * serialize applies the stored credentials.
    */
   private String host;
   private String username;
   private String password;
   /**
    * Appended after strings[6] at the end of every line that buildQueryString returns.
    */
   private String encoding = strings[3];
   /**
    * True selects the table-driven UTF-8 encoder in urlEncode, and false falls back to URLEncoder.
    */
   private boolean urlEncoding = true;
   /**
    * Holds 26 fixed texts, such as header names and request-line prefixes, that the class reads by
    * index.
    */
   private static final String[] strings;

   public HttpFormRequest(String url) throws HttpRequestException {
      this(url, strings[1]);
   }

   public HttpFormRequest(String url, String method) throws HttpRequestException {
      // Upper-casing lets the exact equals checks against strings[1], strings[4] and strings[9]
      // match any case. A null method throws NullPointerException here.
      this.method = method.toUpperCase();

      try {
         // The URL must be stored first because updateHostHeader derives its header from it.
         this.setUrl(url);
         this.setHeader(strings[2], strings[0]);
         // setUrl swallows parse errors, so this separate parse lets a malformed URL reach the
         // caller as an HttpRequestException.
         new ParsedUrl(url);
         // Called directly so that header failures propagate, unlike the silent call inside
         // setUrl.
         this.updateHostHeader();
      } catch (MalformedURLException e) {
         throw new HttpRequestException(e.getMessage(), e);
      } catch (HeaderException e) {
         throw new HttpRequestException(e.getMessage(), e);
      }
   }

   public void setHost(String host) {
      // The lock keeps the host and its derived header consistent with the other locked setters.
      synchronized (this) {
         this.host = host;

         try {
            // getTargetUrl depends on host, so the header is recomputed. On failure the previous
            // header value stays.
            this.updateHostHeader();
         } catch (Exception e) {
         }
      }
   }

   public String getHost() {
      return this.host;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public int getPort() {
      return this.port;
   }

   public String getUsername() {
      return this.username;
   }

   /**
    * Only stored here. serialize writes them via applyCredentials, and only when a host is set. A
    * null username means no header.
    */
   public void setCredentials(String username, String password) {
      synchronized (this) {
         this.username = username;
         this.password = password;
      }
   }

   public void putParameter(String name, String value) {
      // Hashtable throws NullPointerException for a null name or value, and this happens before
      // the try, so it reaches the caller.
      this.parameters.put(name, value);

      try {
         // Rebuilds the header from every parameter on each call. Hashtable iteration order is
         // unspecified, so the pairs may not follow insertion order. strings[23] separates the
         // pairs, with none after the last.
         ParameterizedHeader header = new ParameterizedHeader();
         header.setName(strings[24]);
         Enumeration keys = this.parameters.keys();
         StringBuffer buffer = new StringBuffer();

         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String parameterValue = (String) this.parameters.get(key);
            buffer.append(key);
            buffer.append("");
            buffer.append(parameterValue);
            if (keys.hasMoreElements()) {
               buffer.append(strings[23]);
            }
         }

         header.setValue(buffer.toString());
         this.setHeader(header);
      } catch (Exception e) {
         // The error is printed, not thrown. The map keeps the new value even if the header was
         // not updated.
         e.printStackTrace();
      }
   }

   @Override
   public void addHeader(ParameterizedHeader header) {
      header.setWrapping(false);
      super.addHeader(header);
   }

   @Override
   public void addHeader(String name, String value) throws HeaderException {
      ParameterizedHeader header = new ParameterizedHeader(name, value);
      header.setWrapping(false);
      super.addHeader(header);
   }

   @Override
   public void setHeader(ParameterizedHeader header) {
      header.setWrapping(false);
      super.setHeader(header);
   }

   @Override
   public void setHeader(String name, String value) throws HeaderException {
      ParameterizedHeader header = new ParameterizedHeader(name, value);
      header.setWrapping(false);
      super.setHeader(header);
   }

   public void addEntry(FormField entry) {
      // Appends even when a field of that name exists, so the output repeats the name.
      this.entries.add(entry);
   }

   public void putEntry(FormField entry) {
      String name = entry.getName();
      boolean found = false;

      // Replaces every entry with the same name; appends when none matched
      for (int index = 0; index < this.entries.size(); index++) {
         FormField existing = (FormField) this.entries.get(index);
         if (existing.getName().equals(name)) {
            this.entries.set(index, entry);
            found = true;
         }
      }

      if (!found) {
         this.addEntry(entry);
      }
   }

   public void setField(String name, String value) {
      // Replaces any fields with this name, whereas addField always appends.
      this.putEntry(new FormField(name, value));
   }

   public void addField(String name, String value) {
      this.addEntry(new FormField(name, value));
   }

   public void clearEntries() {
      // Leaves the parameter map and the strings[24] header untouched.
      this.entries.clear();
   }

   public void clearParameters() {
      // The strings[24] header keeps its last value until the next putParameter rewrites it.
      this.parameters.clear();
   }

   public Enumeration getEntries() {
      // The enumeration reads the live Vector, so later additions during iteration show through.
      return this.entries.elements();
   }

   public void setBasicAuthorization(String username, String password) throws HttpRequestException {
      synchronized (this) {
         try {
            // getBytes uses the platform default charset. Unlike applyCredentials, this writes
            // strings[20] at once, whether or not a host is set.
            String credentials = username + ':' + password;
            Base64Codec encoder = new Base64Codec();
            this.setHeader(new ParameterizedHeader(strings[20], strings[19] + new String(encoder.encode(credentials.getBytes()))));
         } catch (HeaderException e) {
            throw new HttpRequestException(e.getMessage(), e);
         }
      }
   }

   public void setCookie(String cookie) throws HttpRequestException {
      try {
         this.setHeader(new ParameterizedHeader(strings[17], cookie));
      } catch (HeaderException e) {
         throw new HttpRequestException(e.getMessage(), e);
      }
   }

   public String getCookie() {
      // Returns null when no strings[17] header is present.
      ParameterizedHeader header = this.findHeader(strings[17]);
      if (header == null) {
         return null;
      }
      return header.getValue();
   }

   public void setMethod(String method) {
      // A null method is ignored and the current method stays.
      if (method != null) {
         synchronized (this) {
            this.method = method.toUpperCase();
         }
      }
   }

   public String getMethod() {
      return this.method;
   }

   public void setUrl(String url) {
      synchronized (this) {
         try {
            new ParsedUrl(url).getQuery();
         } catch (Exception e) {
         }

         // The URL is stored even if it fails to parse. The failure then shows up later in
         // buildQueryString or serialize.
         this.url = url;

         try {
            this.updateHostHeader();
         } catch (Exception e) {
         }
      }
   }

   public String getUrl() {
      return this.url;
   }

   // With a host set, a URL whose protocol matches strings[21] is rewritten to the strings[22] form
   private String getTargetUrl() {
      // Without a host, the stored URL is returned unchanged.
      String currentHost = this.getHost();
      if (currentHost != null) {
         ParsedUrl parsed = null;

         try {
            parsed = new ParsedUrl(this.url);
         } catch (Exception e) {
            e.printStackTrace();
         }

         String protocol = parsed.getProtocol();
         if (protocol.equalsIgnoreCase(strings[21])) {
            // Replaces the first eight characters of the parsed external form with strings[22].
            return strings[22] + parsed.toExternalForm().substring(8);
         }

         return this.url;
      }

      return this.url;
   }

   /**
    * Port 80, the HTTP default, gives the bare host name. Any other port is joined to the host.
    */
   private void updateHostHeader() throws MalformedURLException, HeaderException {
      ParsedUrl parsed = new ParsedUrl(this.getTargetUrl());
      if (parsed.getPort() == 80) {
         this.setHeader(strings[25], parsed.getHost());
         return;
      }

      this.setHeader(strings[25], parsed.getHost() + "" + parsed.getPort());
   }

   /**
    * Builds the request line for three methods. strings[1] and strings[4] append the fields to the
    * target URL, strings[9] uses the plain URL, and any other method yields only the encoding
    * suffix.
    */
   protected String buildQueryString() throws MalformedURLException {
      StringBuffer buffer = new StringBuffer();
      if (this.getMethod().equals(strings[1])) {
         StringBuffer target = new StringBuffer(this.getTargetUrl());
         Enumeration elements = this.entries.elements();
         if (elements.hasMoreElements()) {
            if (this.url.indexOf("") == -1) {
               target.append("");
            } else {
               target.append("");
            }
         }

         while (elements.hasMoreElements()) {
            FormField entry = (FormField) elements.nextElement();
            // Entries flagged as encoded are copied as they are, and others pass through
            // urlEncode. A null value leaves only the name.
            String name = entry.isEncoded() ? entry.getName() : this.urlEncode(entry.getName());
            target.append(name);
            target.append("");
            if (entry.getValue() != null) {
               String value = entry.isEncoded() ? entry.getValue() : this.urlEncode(entry.getValue());
               target.append(value);
            }

            if (elements.hasMoreElements()) {
               target.append("");
            }
         }

         // Parsing the combined URL once supplies both the absolute form and the path-and-query
         // form.
         ParsedUrl parsed = new ParsedUrl(target.toString());
         buffer.append(strings[8]);
         // With a host, the full external form follows the prefix. Otherwise only the path and any
         // query follow.
         if (this.getHost() != null) {
            buffer.append(parsed.toExternalForm());
         } else {
            if (!parsed.getPath().startsWith("")) {
               buffer.append("");
            }

            buffer.append(parsed.getPath());
            String query = parsed.getQuery();
            if (query != null) {
               buffer.append("");
               buffer.append(query);
            }
         }
      } else if (this.getMethod().equals(strings[9])) {
         // The fields are left out of the URL here. serialize places them in the body through
         // buildEncodedBody.
         StringBuffer target = new StringBuffer(this.getUrl());
         ParsedUrl parsed = new ParsedUrl(target.toString());
         buffer.append(strings[7]);
         if (this.getHost() != null) {
            buffer.append(parsed.toExternalForm());
         } else {
            if (!parsed.getPath().startsWith("")) {
               buffer.append("");
            }

            buffer.append(parsed.getPath());
            String query = parsed.getQuery();
            if (query != null) {
               buffer.append("");
               buffer.append(query);
            }
         }
      } else if (this.getMethod().equals(strings[4])) {
         StringBuffer target = new StringBuffer(this.getTargetUrl());
         Enumeration elements = this.entries.elements();
         if (elements.hasMoreElements()) {
            if (this.url.indexOf("") == -1) {
               target.append("");
            } else {
               target.append("");
            }
         }

         while (elements.hasMoreElements()) {
            FormField entry = (FormField) elements.nextElement();
            String name = entry.isEncoded() ? entry.getName() : this.urlEncode(entry.getName());
            target.append(name);
            target.append("");
            if (entry.getValue() != null) {
               String value = entry.isEncoded() ? entry.getValue() : this.urlEncode(entry.getValue());
               target.append(value);
            }

            if (elements.hasMoreElements()) {
               target.append("");
            }
         }

         ParsedUrl parsed = new ParsedUrl(target.toString());
         buffer.append(strings[5]);
         if (this.getHost() != null) {
            buffer.append(parsed.toExternalForm());
         } else {
            if (!parsed.getPath().startsWith("")) {
               buffer.append("");
            }

            buffer.append(parsed.getPath());
            String query = parsed.getQuery();
            if (query != null) {
               buffer.append("");
               buffer.append(query);
            }
         }
      }

      // Added for every method, so any unmatched method returns only this text.
      buffer.append(strings[6] + this.encoding);
      return buffer.toString();
   }

   protected String buildEncodedBody() throws HttpRequestException {
      StringBuffer buffer = new StringBuffer();
      synchronized (this) {
         try {
            Enumeration elements = this.entries.elements();
            if (elements.hasMoreElements()) {
               if (this.method.equals(strings[1])) {
                  buffer.append("");
               }

               while (elements.hasMoreElements()) {
                  FormField entry = (FormField) elements.nextElement();
                  // Unlike buildQueryString, this ignores isEncoded, so every name and value
                  // passes through urlEncode.
                  buffer.append(this.urlEncode(entry.getName()));
                  String value = entry.getValue();
                  // A null value writes the name alone.
                  if (value != null) {
                     buffer.append("");
                     buffer.append(this.urlEncode(value));
                  }

                  if (elements.hasMoreElements()) {
                     buffer.append("");
                  }
               }
            }
         } catch (Exception e) {
            // Any failure, such as a NullPointerException from a null name, is wrapped.
            throw new HttpRequestException(e.getMessage(), e);
         }
      }

      return buffer.toString();
   }

   private void applyCredentials() throws HeaderException {
      if (this.username == null) {
         return;
      }

      // String concatenation turns a null password into the text "null".
      String credentials = this.username + "" + this.password;
      Base64Codec encoder = new Base64Codec();
      this.setHeader(strings[18], strings[19] + new String(encoder.encode(credentials.getBytes())));
   }

   @Override
   public byte[] serialize() throws HeaderException {
      String currentMethod = this.method;
      // Only strings[9] requests get a body and a computed length.
      if (currentMethod.equals(strings[9])) {
         try {
            String body = this.buildEncodedBody();
            if (body != null && body.length() > 0) {
               // An empty body leaves the message's existing text in place.
               this.setText(body);
            }

            // This first serialization is used only to measure the length. Headers set below
            // appear in the second serialization at the end.
            ByteStringBuilder message = new ByteStringBuilder(super.serialize());
            byte[] separator = {};
            // Counts the bytes from just past the first occurrence of the separator to the end of
            // the message.
            long length = message.suffix(message.indexOf(separator) + separator.length).toByteArray().length;

            // Only the first part carrying a file name adjusts the length
            for (int index = 0; index < this.parts.size(); index++) {
               MimeMessage part = (MimeMessage) this.parts.get(index);
               if (part.getFileName() != null) {
                  // The first part with a file name adds that name's character count and subtracts
                  // the byte length of strings[11]. Later parts are not counted.
                  length = length + part.getFileName().length() - strings[11].getBytes().length;
                  break;
               }
            }

            // Each header is set only when absent, so values the caller set beforehand win over
            // the computed ones.
            if (this.findHeader(strings[10]) == null) {
               this.setHeader(new ParameterizedHeader(strings[10], strings[13]));
            }

            if (this.findHeader(strings[16]) == null) {
               this.setHeader(new ParameterizedHeader(strings[16], Long.toString(length)));
            }
         } catch (HttpRequestException e) {
            throw new HeaderException(e.getMessage(), e);
         }
      }

      // With a host, credentials and the strings[15] header are applied. Otherwise strings[12]
      // gets the same value, strings[14].
      if (this.host != null) {
         this.applyCredentials();
         this.setHeader(strings[15], strings[14]);
      } else {
         this.setHeader(strings[12], strings[14]);
      }

      return super.serialize();
   }

   public String getEncoding() {
      return this.encoding;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   private String urlEncode(String text) {
      if (!this.urlEncoding) {
         // URLEncoder.encode(String) uses the platform default charset and turns spaces into '+'.
         return URLEncoder.encode(text);
      }

      StringBuffer buffer = new StringBuffer();
      int length = text.length();

      // Letters, digits and the listed marks are copied, spaces become '+', and every other
      // character is UTF-8 encoded one table entry per byte. For example, U+00E9 gives bytes 0xC3
      // and 0xA9, and U+20AC gives 0xE2, 0x82 and 0xAC.
      for (int index = 0; index < length; index++) {
         char ch = text.charAt(index);
         if ('A' <= ch && ch <= 'Z') {
            buffer.append(ch);
         } else if ('a' <= ch && ch <= 'z') {
            buffer.append(ch);
         } else if ('0' <= ch && ch <= '9') {
            buffer.append(ch);
         } else if (ch == ' ') {
            buffer.append('+');
         } else if (ch == '-' || ch == '_' || ch == '.' || ch == '!' || ch == '~'
               || ch == '*' || ch == '\'' || ch == '(' || ch == ')') {
            buffer.append(ch);
         } else if (ch <= '\u007f') {
            // The remaining ASCII characters are single bytes, so the character value is the table
            // index.
            buffer.append(percentEncodings[ch]);
         } else if (ch <= '\u07ff') {
            // Two-byte UTF-8 sequence
            buffer.append(percentEncodings[0xc0 | ch >> 6]);
            buffer.append(percentEncodings[0x80 | ch & 0x3f]);
         } else {
            // Three-byte UTF-8 sequence
            buffer.append(percentEncodings[0xe0 | ch >> 12]);
            buffer.append(percentEncodings[0x80 | ch >> 6 & 0x3f]);
            buffer.append(percentEncodings[0x80 | ch & 0x3f]);
         }
      }

      return buffer.toString();
   }

   public boolean isUrlEncoding() {
      return this.urlEncoding;
   }

   public void setUrlEncoding(boolean urlEncoding) {
      this.urlEncoding = urlEncoding;
   }

   /**
    * Strings of one character get an extra XOR with 0x71 before decode runs.
    */
   private static char[] toChars(String encoded) {
      char[] chars = encoded.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x71;
      }
      return chars;
   }

   private static String decode(char[] chars) {
      // Each character is XORed with a key chosen by its index modulo 5. For example, index 7
      // gives 7 % 5 = 2, which uses key 74.
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
            case 0:
               key = 76;
               break;
            case 1:
               key = 88;
               break;
            case 2:
               key = 74;
               break;
            case 3:
               key = 121;
               break;
            default:
               key = 113;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      // Interning makes equal results share one instance.
      return new String(chars).intern();
   }

   // Decodes the obfuscated string tables
   static {
      // Both tables go through the same toChars and decode steps: 26 entries for strings, then 256
      // for percentEncodings.
      String[] decoded = new String[26];
      for (int index = 0; index < decoded.length; index++) {
         decoded[index] = decode(toChars(""));
      }
      strings = decoded;

      decoded = new String[256];
      for (int index = 0; index < decoded.length; index++) {
         decoded[index] = decode(toChars(""));
      }
      percentEncodings = decoded;
   }
}
