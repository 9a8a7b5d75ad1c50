/*
 * Reads optional attributes from an XML tag: each getter first checks on the parser that the
 * attribute is present in the Android resource namespace, and only then reads the styled value
 * from the TypedArray; otherwise it returns the given default, or -1 for integers.
 */
package unnamed;

import android.content.res.TypedArray;

import org.xmlpull.v1.XmlPullParser;

final class XmlAttributes {
    public static boolean hasAttribute(XmlPullParser parser, String name) {
        boolean hasAttribute = false;

        String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", name);
        if(value != null) {
            hasAttribute = true;
        }

        return hasAttribute;
    }

    public static float getFloatAttribute(TypedArray src, XmlPullParser parser, String attrName, int resId, float defaultValue) {
        return hasAttribute(parser, attrName)?src.getFloat(resId, defaultValue):defaultValue;
    }

    public static int getIntAttribute(TypedArray src, XmlPullParser parser, String attrName, int resId) {
        return hasAttribute(parser, attrName)?src.getInt(resId, -1):-1;
    }

    public static int getColorAttribute(TypedArray src, XmlPullParser parser, String attrName, int resId, int defaultValue) {
        return hasAttribute(parser, attrName)?src.getColor(resId, defaultValue):defaultValue;
    }
}
