/*
 * Turns text into an uppercase sort string by joining each token from HanziToPinyin3: its target
 * when its type is 2, its source text otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

public final class PinyinUtils {

    /**
     * 根据文字返回对应拼音
     * 
     * @return 拼音(大写)
     */
    public static String toPinyin(String text) {
        ArrayList<HanziToPinyin3.Token> pinyinList = HanziToPinyin3.getInstance().get(text);
        StringBuilder builder = new StringBuilder();
        // An empty token list yields an empty string.
        if (pinyinList.size() > 0) {
            for (final HanziToPinyin3.Token pinyin : pinyinList) {
                // 类型为2的取target, 其余取source
                if (2 == pinyin.type) {
                    builder.append(pinyin.target);
                } else {
                    builder.append(pinyin.source);
                }
            }
        }
        return builder.toString().toUpperCase(Locale.getDefault());
    }
}
