package com.elrorio.inet.mime;

import com.elrorio.inet.params.ParamParser;
import com.elrorio.util.ByteStringBuilder;
import com.elrorio.util.ByteTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p><b>ParameterizedHeader.java</b> a General purpose parameterized header.
 * This class is used to deal with any header that may have parameters (param=value) attached such as : <br>
 * "Content-Disposition: form-data; name="testfile"; filename="trials.gif""</p>
 */
public class ParameterizedHeader implements Header, Serializable {

	private static final byte[] delimiter = new byte[] {(byte)';'};

    // Inheritance members

    /**
     * Header name
     */
    protected String name;
    
    /**
     * Header value
     */
    protected String value;

    /**
     * Param fields of the Header
     */
    private Vector fields = null;

    /**
     * Initialize the ParameterizedHeader, new ParameterizedHeader object
     *
     */
    public ParameterizedHeader() throws HeaderException {
        this("", "", strings[17]);
    }

    /**
     * Initialize the ParameterizedHeader
     *
     * @param   name Header name
     * @param   value Header value
     */
    public ParameterizedHeader(String name, String value) throws HeaderException {
        this(name, value, strings[17]);
    }
    
    /**
     * Initialize the ParameterizedHeader
     *
     * @param   name Header name
     * @param   value Header value
     * @param   charset Character set for encoding
     */
    public ParameterizedHeader(String name, String value, String charset) throws HeaderException {

      this.name = name;
      this.value = value;
  
      fields = new Vector();
      
      try {
  
	      this.value = encodeValue(name, value, charset);
  
      } catch(UnsupportedEncodingException e) {

          throw new HeaderException(strings[2]+charset);
      }
    }

    /**
     * Initialize the ParameterizedHeader by parsing the specified header bytes
     *
     * @param fields Header bytes to parse
     */
    public ParameterizedHeader(byte[] fields) throws HeaderException {
        this();
        parseBytes(fields);
    }

    /**
	 * Special treatment for those who require it
	 *
	 * @param name Name of header
	 * @param value Value of header
	 * @param charset Character set for encoding
	 * @return Perhaps encoded value
	 */
	private String encodeValue(String name, String value, String charset) throws UnsupportedEncodingException {
		
		String val = value;
		
		if (name.equalsIgnoreCase(strings[10]) ||
			name.equalsIgnoreCase(strings[16]) ||
			name.equalsIgnoreCase(strings[11])) {
			
			//Nothing to do here
			
		} else {
			
			if (name.equalsIgnoreCase(strings[14]) ||
				name.equalsIgnoreCase(strings[13]) ||
				name.equalsIgnoreCase(strings[8]) ||
				name.equalsIgnoreCase(strings[9])) {
				
				Enumeration paramFields = new ParamParser(value).getEntries();
				StringBuffer sb = new StringBuffer();
				int count=0;
				while (paramFields.hasMoreElements()) {
					count++;
					
					HeaderParam param = (HeaderParam)paramFields.nextElement();
					String paramName = param.getName();
					
					String paramValue = param.getValue();
					
					if (count != 1) sb.append(strings[15]);
					
					if (paramName == null || paramName.trim().length() == 0) {
					
						sb.append(paramValue);
					
					} else {
						
						StringBuffer frag = new StringBuffer();
						paramName = paramName.trim();
						paramValue = paramValue.trim();
						
						if (!paramName.startsWith("")) {
							
							//regular
							
							frag.append(encodeParam(paramName, charset, 0));
							
						} else
						if (paramName.endsWith("")){
							
							frag.append("");
							frag.append(encodeParam(paramName.substring(1, paramName.length()-1), charset, 0));
							frag.append("");
							
						} else {
							
							frag.append(encodeParam(paramName, charset, 0));
						}
						
						frag.append(new StringBuffer(strings[12]).append(paramValue).append(""));
						
						sb.append(frag.toString());
					}
				}
				
				val = sb.toString();
				
	    	} else {
	    		
	    		val = encodeParam(value, charset, name.length()+2);	
	    	}
	    }
		
		return val;
	}
	
	/**
	 * Special treatment for those who require it
	 */
	private String encodeParam(String paramValue, String charset, int offset) throws UnsupportedEncodingException {
		
		String use = (paramValue == null) ? "" : paramValue;
		
		return MimeEncodedWords.encodeWithLimit(use, charset, offset);
	}
	
	/**
	 * Parse the specified header bytes
	 *
	 * @param   fields Header bytes to parse
	 */
	protected void parseBytes(byte[] fields) throws HeaderException {
		parse(new ByteStringBuilder(fields));
	}

	/**
	 * Parse the specified header
	 *
	 * @param header header to parse
	 */
	protected void parse(ByteStringBuilder header) throws HeaderException {

		//Unfold before parsing
		
		header = new ByteStringBuilder(unfold(header.toString()).getBytes());
		
		try {

			//Parse Header fields
	
			int sepIndex = header.indexOf((byte)':');
			name = header.slice(0, sepIndex).toString(strings[19]);
	
			ByteStringBuilder headerValue = header.suffix(sepIndex+1);
	
			//Remove space before the value
			if (headerValue.startsWith(" ", strings[19])) headerValue = headerValue.suffix(1);
			
			if (name.toLowerCase().startsWith(strings[3]) || name.toLowerCase().startsWith(strings[4])) {
			
				// Parse the param fields using the delimiters, delimeter is ';'
				ByteTokenizer tokenizer = new ByteTokenizer(headerValue, delimiter);
				value = tokenizer.nextToken().toString(strings[19]);
		
				ByteStringBuilder token;
				while (tokenizer.hasMoreElements()) {
					
					token = tokenizer.nextToken();
					
					if (token.toString().trim().length() == 0) {
						break;	
					}
					// Parse the header parameter.
					HeaderParam param = new HeaderParam();
					param.parse(token);
			
					// Add the parameter, use param name as field name
					putField(param);
				}
			
			} else {
			
				value = headerValue.toString(strings[19]);	
			}
			
		} catch(UnsupportedEncodingException e) {
		
			throw new HeaderException(strings[18]);
			
		} catch (Exception e) {

			throw new HeaderException(strings[20] + e, e);
		}
	}

    /**
     * Get the header name
     *
     * @return  String  header Name
     */
    public String getName() {
        return (name);
    }
    
    /**
     * Get the header value with quotes extracted
     *
     * @return  String  header Value
     */
    public String getQuotedValue() {
    	return MimeMessage.removeChar(getValue(), '"');
    }

    /**
     * Get the header value
     *
     * @return  String  header Value
     */
    public String getValue() {
    	
    	String val = name.toLowerCase();
    	
    	if (val.equals(strings[3]) || val.equals(strings[4])) {
    		
    		//Do not decode for these
    		val = value;
    		
    	} else {
    		
			if (value.indexOf(strings[5]) == -1) {
				
				val = value;
				
			} else {
				
				//Go ahead and decode
				val = MimeEncodedWords.decodeAll(value);
			}
    	}
    	
    	return val;
    }

    /**
     * Set header name
     *
     * @param  name  Header name
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Set header value
     *
     * @param  value  Header value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Store the specified header parameter. Also checks if the
     * parameter exists, if yes, replaces it otherwise adds it.
     *
     * @param   param Header mime parameter field
     */
    public void putField(HeaderParam param) {

      int pos = -1;
  
      // Check and replace
      for (int i = 0; i < fields.size(); i++) {
  
		HeaderParam fld = (HeaderParam) fields.elementAt(i);
  
		if (fld.name.toLowerCase().equals(param.name.toLowerCase())) {
  
		  // Remember the position of the field
	  	  pos = i;
		}
      }  
      if (pos != -1) {
  
		// Replace the field
		fields.set(pos, param);
  
      } else {
  
		// Add the field
		fields.add(param);
      }  		
    }

    /**
     * Add the header paramater
     *
     * @param   name Parameter name
     * @param   value  Parameter value
     * @exception   HeaderException 
     */
    public void addField(String name, String value) throws HeaderException {

		// Parse the header parameter.
		HeaderParam param = new HeaderParam(name, value);
    
		// Add the parameter, use param name as field name
		putField(param);
    }

    /**
     * Remove the header parameter at specified index
     *
     * @param   i Header parameter index
     */
    public void removeField(int i) {
		fields.removeElementAt(i);
    }

    /**
     * Get the header paramete, returns first one found
     *
     * @param   name  Name of the param field to get
     * @return  Header param if it exists, null otherwise
     */
    public HeaderParam getField(String name) {

		for (int i = 0; i < fields.size(); i++) {
	  
			HeaderParam fld = (HeaderParam) fields.elementAt(i);
	  
			if (fld.name.toLowerCase().equals(name.toLowerCase())) {
	  
			  // Found the field so load values
			  return (fld);
			}
		}    
		// Field doesn't exist
		return (null);
    }

    /**
     * Get the header paramete enumeration
     *
     * @return      Enumeration  Header parameter enumerator
     */
    public Enumeration getFields() {
        return (fields.elements());
    }

    /**
     * Get the string representation of the header
     *
     * @return  String  String representation of the header
     */
    @Override
    public String toString() {

        StringBuffer b = new StringBuffer(name);
        b.append(strings[7]);
        b.append(value);

		for (int i = 0; i < fields.size(); i++) {
			b.append(strings[6]);
			b.append(((HeaderParam) fields.elementAt(i)).toString());
		}
    
		return wrapLines(b.toString());
    }

    private boolean wrapping = true;
    
    /**
     * Perform word wrap
     * @param src Source data
     * @return processed text
     */
    protected String wrapLines(String src) {
	
	String text = src;
	
	if (wrapping) {
	
		final int WRAP_LENGTH = 75;	
		
		//See if even need special treat,
		
		if (text.length() > WRAP_LENGTH) {
			
			if (!wrapped) {
				
				StringBuffer word = new StringBuffer();
				int findex = text.indexOf("");
				
				findex++;
				
				String first = text.substring(0, findex);
				String rest = text.substring(findex);
				
				word.append(first);
				
				int pos;
				int len;
				int start = 0;
				
				while (true) {
					
					//Break the line at the last space within the limit
					
					pos = rest.lastIndexOf(" ", WRAP_LENGTH);
					if (pos > 0) {
						
						first = rest.substring(0, pos);
						rest = rest.substring(pos);
						
						if (start == 0) {
							
							start++;
							word.append(first);
							
						} else {
							
							word.append(" " + first);
						}
						
						if (rest.length() > WRAP_LENGTH) {
							
							word.append(strings[1]);
							
						} else {
							
							//Dump the rest and break
							word.append(strings[0] + rest);
							break;
						}
						
					} else {
						
						//No space to break at, cut the rest into fixed size pieces,
						//out-of-bounds exception means last iteration and break
						
						try {
							
							while (true) {
								
								len = (start == 0) ? WRAP_LENGTH - first.length() : WRAP_LENGTH;
								first = rest.substring(0, len);
								rest = rest.substring(len);
								
								if (start == 0) {
									
									start++;
									word.append(first);
									
								} else {
									
									word.append(" " + first);
								}
								
								if (rest.length() <= WRAP_LENGTH) {
									break;
								}
								
								word.append(strings[1]);
							}
							
							//Dump the rest
							word.append(strings[0] + rest);

						} catch (IndexOutOfBoundsException e) {
							
							//Just dump what ever is left
							
							word.append(rest + strings[1]);
						}
						break;
					}
				}
				
				text = word.toString();
				wrapped = true;
			}
		}
	}
	
	return text;
    }
    
    private boolean wrapped = false;
    /** Strings used by this class */
    private static final String[] strings = new String[] {
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
   };

	/**
	 * Determine if available
	 * @return true if name provided 
	 */
	public boolean hasName() {
		return (name != null && name.trim().length() > 0);
	}

	/**
	 * Unfold the header text before processing
	 * @param text text to unfold
	 * @return unfolded text rendering
	 */
	protected String unfold(String text) {
	
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		
		StringTokenizer st = new StringTokenizer(text, strings[1]);
		
		String cur;
		while (st.hasMoreElements()) {
			
			cur = ((String)st.nextElement()).trim();	 
			
			if (first) sb.append(cur); else sb.append(" " + cur);
			
			first=false;
		}
		
		return sb.toString();
	}

	/**
	 * Determine if to perform word wrapping
	 * @return boolean true if requested otherwise false;
	 */
	public boolean isWrapping() {
		return wrapping;
	}

	/**
	 * Set value for word wrapping
	 * @param wrapping boolean value
	 */
	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

}
