/*
 * Builds a framed message with a 4-byte header, holding a random index and three 4-bit switch
 * values each masked with that index, followed by the unmodified bytes of the text. DIPEncode cuts
 * a switch string of at least 12 characters into three 4-character groups. It turns each group
 * into 0–15 through a static lookup map, which getIntegerFromNibbleString fills on first use and
 * all instances share.
 */
package welletor.onshine.com;

import java.util.HashMap;
import java.util.Random;

public class DIPEncoder {
	private final byte K = (byte)0xA5;
    /**
     * Index drawn for the most recent DIPEncode call; each call replaces it.
     */
    private byte byteIndex;
    private String strLastInput;
    private String strLastReturn;
	/**
	 * Maps each of the 16 four-character binary strings to its value; stays null until the first
	 * lookup.
	 */
	private static HashMap<String, Integer> hmNibbleToString;
	
	public byte[] DIPEncode(String strData, String strDIPSwitchValue) {
		byte []encodedMsg;
		
		// Null or empty data, or a switch string under 12 characters, yields a single zero byte
		// instead of a framed message.
		if ((strData == null) || (strData.length() <= 0) || (strDIPSwitchValue.length() < 12)) {
			encodedMsg = new byte[1];
			return encodedMsg;
		}
		
		// Convert strData to raw ASCII data and allocate
		// buffer for encoded return
        byte[] bytesData = strData.getBytes();
        // Four header bytes come before the payload, so 5 data bytes give a 9-byte result.
        encodedMsg = new byte[bytesData.length+4];

        // Generate a random byte for the index
        byteIndex = generateIndex();

        // Cut strDIPSwitchValue into 3 nibbles
        int []nNibbles = new int[3];
        nNibbles[0] = getIntegerFromNibbleString(strDIPSwitchValue.substring(0,4));
        nNibbles[1] = getIntegerFromNibbleString(strDIPSwitchValue.substring(4,8));
        nNibbles[2] = getIntegerFromNibbleString(strDIPSwitchValue.substring(8,12));
        
        // Convert nNibbles to bNibbles
        byte[] bNibbles = new byte[3];
        for(int i=0 ; i<3 ; i++){  
          bNibbles[i] = (byte)nNibbles[i];
        }
        
        // Byte 0 is the index XOR'd with K.
        // Bytes 1..3 hold bNibbles[n] in the high nibble and
        // (bNibbles[n] XOR 0xF) in the low nibble, XOR'd with the index.
        encodedMsg[0] = (byte)( ((byte)byteIndex) ^ ((byte)K) );
        // Example: nibble "0011" is 3, so (3<<4)|(3^0xF) is 0x30|0x0C = 0x3C; with index 0x12 this
        // byte becomes 0x2E, and byte 0 is 0x12^0xA5 = 0xB7. Nibbles stay in 0–15, so the OR never
        // mixes the two halves.
        encodedMsg[1] = (byte)( ((byte)byteIndex) ^ ((byte)((((byte)bNibbles[0]) << 4) | 
                                                             (byte)(((byte)bNibbles[0]) ^ ((byte)0x0F)))) );
        encodedMsg[2] = (byte)( ((byte)byteIndex) ^ ((byte)((((byte)bNibbles[1]) << 4) | 
                        					                      (byte)(((byte)bNibbles[1]) ^ ((byte)0x0F)))) );
        encodedMsg[3] = (byte)( ((byte)byteIndex) ^ ((byte)((((byte)bNibbles[2]) << 4) |
        					                          (byte)(((byte)bNibbles[2]) ^ ((byte)0x0F)))) );
        // copy raw bytes of strData to encodedMsg
        System.arraycopy(bytesData, 0, encodedMsg, 4, bytesData.length);

        return encodedMsg;
	}

	/**
	 * Returns one byte from a freshly seeded Random, so any of the 256 values can occur; zero
	 * leaves bytes 1 to 3 unmasked.
	 */
	private byte generateIndex(){
		byte[] bIndex = new byte[1];
        Random r = new Random();
        r.nextBytes(bIndex);
        return bIndex[0];
	}
	
    private static void setupNibbleMap(){
	     hmNibbleToString= new HashMap<String, Integer>(16);
	     hmNibbleToString.put("0000", 0);
	     hmNibbleToString.put("0001", 1);
	     hmNibbleToString.put("0010", 2);
	     hmNibbleToString.put("0011", 3);
	     hmNibbleToString.put("0100", 4);
	     hmNibbleToString.put("0101", 5);
	     hmNibbleToString.put("0110", 6);
	     hmNibbleToString.put("0111", 7);
	     hmNibbleToString.put("1000", 8);
	     hmNibbleToString.put("1001", 9);
	     hmNibbleToString.put("1010", 10);
	     hmNibbleToString.put("1011", 11);
	     hmNibbleToString.put("1100", 12);
	     hmNibbleToString.put("1101", 13);
	     hmNibbleToString.put("1110", 14);
	     hmNibbleToString.put("1111", 15); 
	}
    
    /**
     * Builds the map on the first call; any string other than exactly four '0'/'1' characters,
     * null included, returns 0.
     */
    public static int getIntegerFromNibbleString(String strNibble){
	     if(hmNibbleToString == null){
	       setupNibbleMap();
	     }
	     int nNibble = 0;
	     if(hmNibbleToString.containsKey(strNibble))
	       {
	         nNibble = hmNibbleToString.get(strNibble);
	       }
	       return(nNibble);
    }
}
