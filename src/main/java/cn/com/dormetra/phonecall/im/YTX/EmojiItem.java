/*
 * Plain holder for one emoji: its image resource id, its code text and its label; EmojiManager
 * fills it and EmojiAdapter reads it.
 */
package cn.com.dormetra.phonecall.im.YTX;

public final class EmojiItem {
  private int imageResId;
  private String code;
  private String label;

  public final int getImageResId() {
    return imageResId;
  }

  public final void setImageResId(int imageResId) {
    this.imageResId = imageResId;
  }

  public final String getCode() {
    return code;
  }

  public final void setCode(String code) {
    this.code = code;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }
}
