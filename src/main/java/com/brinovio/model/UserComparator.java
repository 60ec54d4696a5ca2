/*
 * Sorts users A to Z by the initial of their nickName. converterToFirstSpell maps each char above
 * 128 to the first letter of its first pinyin reading, keeps other chars unchanged, and uppercases
 * the result unless it starts with a digit. compare puts names whose converted form begins with a
 * digit ahead of all others, ordering those by the raw nickName. Other names are compared only by
 * their first converted letter.
 */
package com.brinovio.model;

import com.brinovio.util.StringUtil;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

//用户按A-Z 排列
public class UserComparator implements Comparator<User>{
	@Override
	public int compare(User u1, User u2) {
		int result = 1;
		// Only the first character is kept. For example, 张三 becomes Z and Amy becomes A, so Amy
		// sorts first, while two names starting with 张 compare equal.
		String sConvert1 = converterToFirstSpell(u1.nickName).substring(0, 1);
		String sConvert2 = converterToFirstSpell(u2.nickName).substring(0, 1);
		
		// Both converted names start with a digit, so the full raw nicknames decide the order.
		if(Character.isDigit(sConvert1.charAt(0)) && Character.isDigit(sConvert2.charAt(0))){
			result = u1.nickName.compareTo(u2.nickName);
		}else if(!Character.isDigit(sConvert1.charAt(0)) && Character.isDigit(sConvert2.charAt(0))){
			result = 1;
		}else if(Character.isDigit(sConvert1.charAt(0)) && !Character.isDigit(sConvert2.charAt(0))){
			result = -1;
		}else{
			result = sConvert1.compareTo(sConvert2);
		}
		return result;
	}
	
	public static String converterToFirstSpell(String chines){
		if(StringUtil.isNullOrEmpty(chines)){
			// A null or empty name becomes "1" so substring(0, 1) has a character to take, and the
			// user falls into the digit group at the front.
			return "1";
		}
	    String pinyinName = "";
	    char[] nameChar = chines.toCharArray();
	    
	    HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
	    defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	    defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	    for (int i = 0; i < nameChar.length; i++) {
	        // Chars up to 128 (ASCII) are copied unchanged; higher chars go through pinyin4j.
	        if (nameChar[i] > 128) {
	            try {
	                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i],defaultFormat);
	                // Only the first reading's first letter is used, so a char with several
	                // readings takes the first one listed.
	                pinyinName += pinyin == null || pinyin.length == 0 ? '#' : pinyin[0].charAt(0); // 非汉字归入 #
	            } catch (BadHanyuPinyinOutputFormatCombination e) {
	                // If the format is rejected, this char adds nothing to the result.
	                e.printStackTrace();
	            }
	        }else{
	             pinyinName += nameChar[i];
	        }
	    }
	    // With a leading digit the rest is left as is; for example, 9lives stays 9lives.
	    if(!Character.isDigit(pinyinName.charAt(0))){
	     pinyinName = pinyinName.toUpperCase();
	    }
	    return pinyinName;
    }
}
