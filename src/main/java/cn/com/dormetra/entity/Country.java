/*
 * A country name and its calling code, kept in a static map by code so lookups by code work from
 * anywhere. setCountryNum registers the instance under its code. setCountry stores the name
 * together with its pinyin, which drives sorting and the index letter. Lookups from text fall back
 * to 86 when the text doesn't parse.
 */
package cn.com.dormetra.entity;

import java.util.HashMap;
import java.util.List;

import unnamed.Pinyin;

public class Country implements Comparable {
    private String pinyin;
    private String country;
    private int countryCode;
    /**
     * Shared by all instances and filled only by setCountryNum; a later country with the same code
     * replaces the earlier one.
     */
    private static HashMap<Integer, Country> countriesByCode = new HashMap<>();

    @Override
    public int compareTo(Object another) {
        Country anotherCountry = (Country) another;
        if (anotherCountry == null) {
            // A null argument passes the cast and sorts this country first.
            return -1;
        }
        // Ordering is by pinyin, which stays null until setCountry has been called.
        return pinyin.compareTo(anotherCountry.pinyin);
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
        pinyin = Pinyin.toPinyin(country);
    }

    public int getCountryCode() {
        return this.countryCode;
    }

    public void setCountryNum(int countryCode) {
        this.countryCode = countryCode;
        countriesByCode.put(countryCode, this);
    }

    public final Character getFirstPinyinChar() {
        if (pinyin == null || pinyin.length() == 0) {
            return '#';
        }
        char ch = pinyin.charAt(0);
        ch = Character.toUpperCase(ch);
        // Anything that is not an ASCII letter after upper-casing, e.g. a digit, is grouped under
        // '#'.
        if (ch < 'A' || ch > 'Z') {
            ch = '#';
        }
        return ch;
    }

    @Override
    public String toString() {
        return country + " " + countryCode;
    }

    public static Country findCountry(String countryCodeStr) {
        int countryCode = 86;//默认填充国家
        try {
            countryCode = Integer.valueOf(countryCodeStr);
        } catch (Exception e) {
            // Null or non-numeric text such as "abc" makes Integer.valueOf throw, which gives 86;
            // the result is still null if no country was registered under that code.
            countryCode = 86;
        }
        return countriesByCode.get(countryCode);
    }

    public static String getNameByCode(int countryCode) {
        Country country = countriesByCode.get(countryCode);
        if (country != null) {
            return country.getCountry();
        }
        // An unknown code gives an empty string, not null.
        return "";
    }

    public static String getNameByCodeString(String countryCodeStr) {
        int countryCode = 86;//默认填充国家
        try {
            countryCode = Integer.valueOf(countryCodeStr);
        } catch (Exception e) {
            countryCode = 86;
        }
        return getNameByCode(countryCode);
    }

    public static void fillList(List<Country> contries) {
        contries.clear();
        // HashMap values come out in no set order; Collections.sort orders them by pinyin through
        // compareTo.
        contries.addAll(countriesByCode.values());
    }
}
