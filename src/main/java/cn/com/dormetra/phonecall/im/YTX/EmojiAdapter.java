/*
 * Adapter that shows each EmojiItem in a cell and adds one extra last cell showing the delete
 * image. items is a package-visible field with no setter here; when it is null or empty the
 * adapter reports no cells at all, including the delete cell. Cells are inflated once and reused
 * through a ViewHolder kept in the view's tag.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public final class EmojiAdapter extends BaseAdapter {
  ArrayList<EmojiItem> items;
  LayoutInflater inflater;

  public EmojiAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    // For 20 items this gives 21 cells: positions 0 to 19 are items and 20 is the delete cell.
    return items != null && items.size() > 0 ? items.size() + 1 : 0;
  }

  @Override public Object getItem(int position) {
    // The extra last position is past the list and yields null.
    return items != null
        && position <= items.size() - 1 ? items.get(position) : null;
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A recycled view without a holder tag is treated as new and inflated afresh.
    if (convertView != null && convertView.getTag() != null) {
      viewHolder = (ViewHolder) convertView.getTag();
    } else {
      viewHolder = new ViewHolder();
      convertView = inflater.inflate(2130903171, parent, false);
      viewHolder.icon = (ImageView) convertView.findViewById(2131559124);
      convertView.setTag(viewHolder);
    }

    // the last cell is the delete button
    if (getCount() - 1 == position) {
      viewHolder.icon.setImageResource(2130838853);
    } else {
      EmojiItem item = (EmojiItem) getItem(position);
      if (item != null) {
        // An item whose image id equals the delete cell's image has its background cleared and
        // still shows that image.
        if (item.getImageResId() == 2130838853) {
          convertView.setBackgroundResource(0);
          viewHolder.icon.setImageResource(item.getImageResId());
        } else {
          // An item with an empty code shows a blank cell.
          if (TextUtils.isEmpty(item.getCode())) {
            convertView.setBackgroundResource(0);
            viewHolder.icon.setImageDrawable(null);
          } else {
            viewHolder.icon.setTag(item);
            viewHolder.icon.setImageResource(item.getImageResId());
          }
        }
      }
    }
    return convertView;
  }

  final class ViewHolder {
    // 表情
    public ImageView icon;
  }
}
