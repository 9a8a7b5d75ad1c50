/*
 * Converts strings to upper-case pinyin using the HanziToPinyin3 tokenizer. toPinyin joins the
 * token output, and toPinyinInitials calls it once per character and keeps each first letter.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

public final class Pinyin {
	/**
	 * 将字符串转成拼音
	 * @param string 待转换字符
	 * @return 字符串的拼音
	 */
	public static String toPinyin(String string) {
		ArrayList<HanziToPinyin3.Token> list = HanziToPinyin3.getInstance().get(string);
		
	    StringBuilder re = new StringBuilder();
	    if(list.size() > 0) {
	        for(HanziToPinyin3.Token token : list) {
	            // 类型为2时取转换结果，否则取原字符
	            if(2 == token.type) re.append(token.target);
	            else re.append(token.source);
	        }
	    }
	    // Upper-casing uses the default locale, so the result can vary with the device's locale
	    // setting.
	    return re.toString().toUpperCase(Locale.getDefault());
	}
	
	/**
	 * 将字符串转成首字母
	 * @param string 待转成首字母的字符串
	 * @return 汉字的拼音首字母
	 */
	public static String toPinyinInitials(String string) {
	    String pingyinStr;    
	    String alpha = "";    
	    String letter;    
	    for (int i = 0; i < string.length(); i++) {    
	        // Each UTF-16 unit is converted on its own, and a unit whose conversion is empty adds
	        // nothing to the initials.
	        letter = string.substring(i, i + 1);    
	        pingyinStr = toPinyin(letter);    
	        if(pingyinStr != null){
	        	if(pingyinStr.length() > 0){
	        		alpha = alpha + pingyinStr.charAt(0);   
	        	}
	        }else{
	            alpha = alpha + letter;   
	        }
	    }    
	    return alpha.toUpperCase(Locale.getDefault());    
	}
	
}
