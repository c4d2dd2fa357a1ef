/*
 * Converts strings to and from a base64-style form that packs every three input chars into four
 * symbols from the private alphabet base64_str, padding a short final group with '='. Only the low
 * 8 bits of each input char are encoded, so chars above 0xFF do not survive a round trip.
 * base64_decode first rejects input holding any char outside the alphabet other than '=', then
 * reverses the packing; both directions map between symbols and 6-bit values through the
 * alphabet's indexes.
 */
package com.solvano.hunter.ophone.tool;

import java.util.ArrayList;

public class Base64Tool {
	
	/**
	 * A symbol's position in this string is the 6-bit value it encodes, so it must keep exactly 64
	 * distinct chars and must not contain '=', which marks padding.
	 */
	final static String base64_str="efgQRSTUabcdVWXYZhijKLMNOPDEFstABCuvwxyzGHIJklmnopqr2345601789!.";
	
	public String base64_encode(String strValue){
		ArrayList lstChar = new ArrayList();
		lstChar.clear();
		int  in_len = strValue.length(),i=0,j=0,in_=0;
		
		char [] base64_chars =new char[base64_str.length()];
		base64_str.getChars(0, base64_str.length(), base64_chars, 0);
		
		char [] bytes_to_encode =new char[strValue.length()];
		strValue.getChars(0, strValue.length(), bytes_to_encode, 0);
		
		char [] char_array_3=new char[3];
		char [] char_array_4=new char[4];
		
		while ((in_len--)!=0) {
			char_array_3[i++] = bytes_to_encode[in_++];
			if (i == 3) {
				// Splits 24 bits into four 6-bit indexes; for 'a' (0x61) the first index is 0x61
				// >> 2 = 24.
				char_array_4[0] = (char) ((char_array_3[0] & 0xfc) >> 2);
				char_array_4[1] = (char) (((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4));
				char_array_4[2] = (char) (((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6));
				char_array_4[3] = (char) ((char_array_3[2] & 0x3f));

				for(i = 0; (i <4) ; i++)
					lstChar.add(base64_chars[char_array_4[i]]);
				i = 0;
			}
		}
		
		// One or two leftover chars are zero-filled and emit i+1 symbols plus 3-i '=' signs: a
		// 1-char input gives 2 symbols and "==", a 2-char input gives 3 symbols and one '='.
		if (i!=0)
		{
			for(j = i; j < 3; j++)
				char_array_3[j] = '\0';

			char_array_4[0] = (char) ((char_array_3[0] & 0xfc) >> 2);
			char_array_4[1] = (char) (((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4));
			char_array_4[2] = (char) (((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6));
			char_array_4[3] = (char)(char_array_3[2] & 0x3f);

			for (j = 0; (j < i + 1); j++)
				lstChar.add(base64_chars[char_array_4[j]]);

			while((i++ < 3))
				lstChar.add('=');
		}
	
		StringBuffer  strb = new StringBuffer();
		for( char cTem : (ArrayList<Character>)lstChar){
			strb.append(String.valueOf(cTem));
		}
		return strb.toString();
	}
	
	public String base64_decode(String strValue){
		ArrayList<Character> lstChar = new ArrayList();
		lstChar.clear();
		int  in_len = strValue.length(),in_=0;
		int i = 0, j = 0;
		char [] bytes_to_decode =new char[strValue.length()];
		strValue.getChars(0, strValue.length(), bytes_to_decode, 0);
		
		char [] char_array_3=new char[3];
		char [] char_array_4=new char[4];
		
		if(is_base64(strValue)){
			// Decoding stops at the first '=', so padding is never looked up; an empty string
			// passes the check and comes back empty.
			while ((in_len--) != 0 && ( bytes_to_decode[in_] != '=')) {
				char_array_4[i++] = bytes_to_decode[in_];
				in_++;
				if (i == 4) {
					for (i = 0; i <4; i++)
						char_array_4[i] = (char) is_base64_find(char_array_4[i]);

					char_array_3[0] = (char) ((char_array_4[0] << 2) + ((char_array_4[1] & 0x30) >> 4));
					char_array_3[1] = (char) (((char_array_4[1] & 0xf) << 4) + ((char_array_4[2] & 0x3c) >> 2));
					char_array_3[2] = (char) (((char_array_4[2] & 0x3) << 6) + char_array_4[3]);

					for (i = 0; (i < 3); i++)
						lstChar.add( char_array_3[i]);
					i = 0;
				}
			}

			// A tail of n symbols yields n-1 chars: 3 symbols give 2 chars, and a lone symbol
			// gives none; the zero-filled slots never feed the chars that are emitted.
			if (i != 0) {
				for (j = i; j < 4; j++)
					char_array_4[j] = '\0';

				for (j = 0; j < 4; j++)
					char_array_4[j] = (char) is_base64_find(char_array_4[j]);

				char_array_3[0] = (char) ((char_array_4[0] << 2) + ((char_array_4[1] & 0x30) >> 4));
				char_array_3[1] = (char) (((char_array_4[1] & 0xf) << 4) + ((char_array_4[2] & 0x3c) >> 2));
				char_array_3[2] = (char) (((char_array_4[2] & 0x3) << 6) + char_array_4[3]);

				for (j = 0; (j < i - 1); j++)
					lstChar.add( char_array_3[j]);
			}
		}
		else
			return "";
		
		StringBuffer  strb = new StringBuffer();
		for( char cTem : lstChar){
			strb.append(String.valueOf(cTem));
		}
		return strb.toString();
	}
	
	private boolean is_base64(String strValue){
		char [] bytes_to_decode =new char[strValue.length()];
		strValue.getChars(0, strValue.length(), bytes_to_decode, 0);
		for(int i=0;i<strValue.length();i++)
			if ((bytes_to_decode[i] != '=') && (is_base64_find(bytes_to_decode[i])<0))
				return false;
		return true;
	}
	
	/**
	 * Linear search that returns the symbol's 6-bit value, or -1 when c is not in the alphabet.
	 */
	private int is_base64_find(char c)
	{
		
		char [] base64_chars =new char[base64_str.length()];
		base64_str.getChars(0, base64_str.length(), base64_chars, 0);
		
		for (int i=0;i< 64;i++)
			if (c == base64_chars[i])
				return i;
		return -1;
	}
}
