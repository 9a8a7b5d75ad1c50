/*
 * Builds a ColorStateList from a selector XML document. inflate skips to the first start tag and
 * rejects anything other than selector. parseItems then walks the child item elements. For each
 * item it reads the color and an optional alpha multiplier, through the theme when one is given
 * and plain resources otherwise. It turns the item's remaining boolean attributes into a state
 * spec and collects colors and specs in matching order.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ColorStateListInflater
{
  public static ColorStateList inflate(Resources resources, XmlPullParser parser, Resources.Theme theme)
    throws XmlPullParserException, IOException
  {
    AttributeSet attrs = Xml.asAttributeSet(parser);
    int type;
    do
    {
      type = parser.next();
    } while ((type != 2) && (type != 1));
    if (type != 2) {
      throw new XmlPullParserException("No start tag found");
    }
    String name = parser.getName();
    if (!name.equals("selector")) {
      throw new XmlPullParserException(parser.getPositionDescription() + ": invalid color state list tag " + name);
    }
    return parseItems(resources, parser, attrs, theme);
  }

  private static ColorStateList parseItems(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
    throws XmlPullParserException, IOException
  {
    // Items must sit one level below the selector. This depth also marks where the selector's own
    // end tag is found.
    int innerDepth = parser.getDepth() + 1;
    int[][] stateSpecList = new int[20][];
    int[] colorList = new int[20];
    int listSize = 0;
    for (;;)
    {
      int type = parser.next();
      if (type == 1) {
        break;
      }
      int depth = parser.getDepth();
      // An end tag (3) above item depth is the selector closing, which ends the walk even if the
      // document continues.
      if ((depth < innerDepth) && (type == 3)) {
        break;
      }
      // Only direct item children count; nested elements and other tag names are skipped but still
      // consumed by next().
      if ((type == 2) && (depth <= innerDepth) && (parser.getName().equals("item")))
      {
        int[] styleable = android.support.v7.appcompat.R.styleable.ColorStateListItem;
        TypedArray typedArray;
        if (theme == null) {
          typedArray = resources.obtainAttributes(attrs, styleable);
        } else {
          typedArray = theme.obtainStyledAttributes(attrs, styleable, 0, 0);
        }
        int baseColor = typedArray.getColor(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_color, -65281);
        float alphaMod = 1.0F;
        // android:alpha wins when both alpha attributes are present; with neither, the color keeps
        // its own alpha.
        if (typedArray.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha)) {
          alphaMod = typedArray.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha, 1.0F);
        } else if (typedArray.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha)) {
          alphaMod = typedArray.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha, 1.0F);
        }
        // The TypedArray is recycled before the attribute loop, which reads only attrs.
        typedArray.recycle();
        int attributeCount = attrs.getAttributeCount();
        int[] stateSpec = new int[attributeCount];
        int stateSpecSize = 0;
        for (int index = 0; index < attributeCount; index++)
        {
          int stateResId = attrs.getAttributeNameResource(index);
          // skip android:color, android:alpha and the support alpha attribute
          if ((stateResId != 16843173) && (stateResId != 16843551) && (stateResId != android.support.v7.appcompat.R.attr.alpha))
          {
            // A true attribute stores its resource id and a false one stores the negated id. For
            // example, a state set to false is matched as the state being absent.
            stateSpec[(stateSpecSize++)] = (attrs.getAttributeBooleanValue(index, false) ? stateResId : -stateResId);
          }
        }
        // Cuts the array down to the entries actually filled, since the skipped color and alpha
        // attributes left unused slots.
        stateSpec = StateSet.trimStateSet(stateSpec, stateSpecSize);
        // Scales the existing alpha rather than replacing it: a base alpha of 255 with a
        // multiplier of 0.5 gives round(127.5), which is 128.
        int color = ColorUtils.setAlphaComponent(baseColor, Math.round(Color.alpha(baseColor) * alphaMod));
        // The returned array is kept because append may hand back a different array than the one
        // passed in.
        colorList = ArrayUtils.append(colorList, listSize, color);
        stateSpecList = ArrayUtils.append(stateSpecList, listSize, stateSpec);
        listSize++;
      }
    }
    int[] colors = new int[listSize];
    int[][] stateSpecs = new int[listSize][];
    // Copies only the first listSize entries, so ColorStateList gets arrays of exact length in
    // document order.
    System.arraycopy(colorList, 0, colors, 0, listSize);
    System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
    return new ColorStateList(stateSpecs, colors);
  }
}
