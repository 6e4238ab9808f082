import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * String table loaded from a binary resource. Besides the strings, the resource holds an encoded
 * key and a text in which the marker <code>BRTKEYS</code> is replaced by an application property.
 */
public final class ResourceStringTable
{
    public String[] strings;
    public String text;
    private long encodedKey;   

    /**
     * @param strings the list of strings
     * @param encodedKey the encoded key
     * @param text the text
     * @param checkKey the key used to look up the application property
     */
    private ResourceStringTable(final String[] strings, final long encodedKey, String text , long checkKey)
    {
        
        this.strings = strings;
        this.text=text;
        this.encodedKey = encodedKey;
    }

	public final String getKey()
	{
		try
		{
			// Subtracts 2972 and writes the result in base 36. load applies the same conversion to
			// key2.
			String result =Long.toString((encodedKey-2972),Character.MAX_RADIX);
			return result;		
		}	
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
			
	}

    /**
     * Returns the string corresponding to the index number.
     *
     * @return null if the index is outside the table
     * @param index the index of the string
     */
    public final String getString(final int index)
    {
      
	    try
		{
		    int ind2 = index;
		    // A null strings array also ends as null, through the catch below.
		    if ((ind2 <= -1) ||(ind2 >= strings.length))
		    {
		        return null;
		    } 

		    return strings[ind2];
		}
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return null;
	    }
    }

    /**
     * Loads a string table from a resource.
     *
     * @param resStream the resource name
     * @param midlet2 the MIDlet whose application property replaces the marker in the text
     * @return the loaded table
     * @throws java.lang.Exception
     */
    public static ResourceStringTable load(String resStream, MIDlet midlet2) throws Exception
    {   
        
        String[] strings;
        
        ResourceStringTable result;

        // getResourceAsStream returns null for a missing resource, and the first read then throws.
        InputStream decorator = (new Object()).getClass().getResourceAsStream(resStream);
        DataInputStream sin = new DataInputStream(decorator);

        String newst = null;
        
    	// Layout: a short count, then for each string a short length followed by that many shorts,
    	// one per char. Then come a long key, the text in the same form, and a long key2. Signed
    	// shorts cap lengths at 32767, and a negative count throws.
    	short strs = sin.readShort();
        
        strings = new String[strs];
        for (int j = 0; j < strings.length; j++) 
		{
			    strs = sin.readShort();
            char[] carr =new char[strs];
			for (int i = 0; i < carr.length; i++)
			{
				strs = sin.readShort();
				carr[i] = (char) ((strs));	
			}  
			strings[j] = new String(carr);			
		}

		long key = sin.readLong(); 
		
        strs = sin.readShort();
        char[] text = new char[strs]; 
		for (int i = 0; i < text.length; i++) {
			strs = sin.readShort();
			text[i] = (char) ((strs));
		}

		String str = new String(text);

	    long key2 = sin.readLong();    
		
	    String replacement = "BRTKEYS";
	    
	    // Only the first occurrence is replaced. A missing property inserts "null" through string
	    // concatenation.
	    int contains = str.indexOf(replacement);
	    if(contains != -1)
	    {

	        String newstring = str.substring(0, contains) + midlet2.getAppProperty(Long.toString((key2-2972), Character.MAX_RADIX))+ str.substring((contains + replacement.length()));
	        
	        str = newstring;
      }
        
	    result = new ResourceStringTable(strings,key,str,key2);
            
	    sin.close();

        return result;
    }

   
}
