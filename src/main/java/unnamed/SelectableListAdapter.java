/*
 * Shows Province names as single-label rows and disables the label of the province whose getIndex
 * value equals selectedPosition. The selection is compared with Province.getIndex, not with the
 * list position, and -1 means nothing is disabled. setSelectedPosition only stores the value, so
 * the list shows the change after its next redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SelectableListAdapter extends BaseAdapter
{
    // 数据源
    private List<Province> items = new ArrayList<Province>();
    // 可选择项
    private int selectedPosition = -1;
    // 上下文
    private Context context;

    // 构造
    public SelectableListAdapter(List<Province> items, Context c)
    {
        // Keeps the caller's list itself; a null list makes getCount report 0.
        this.items = items;
        this.context = c;
    }

    // 取得可选择项
    public int getSelectedPosition()
    {
        return this.selectedPosition;
    }

    // 设置可选择项
    public void setSelectedPosition(final int position)
    {
        this.selectedPosition = position;
    }

    @Override
    public int getCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return this.getProvince(position);
    }

    private Province getProvince(final int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        ItemHolder holder;

        // 加载行视图
        View rowView = convertView;

        // A new row is inflated only when none is recycled; the holder keeps its label so reuse
        // skips findViewById.
        if (rowView == null)
        {
            // 从布局文件实例化
            rowView = LayoutInflater.from(this.context).inflate(R.layout.savedcontacts_items, parent, false);

            // 行持有者
            holder = new ItemHolder();

            // 文本标签
            holder.label = (TextView) rowView.findViewById(R.id.text_name);

            // 记录行持有者
            rowView.setTag(holder);
        }
        else
        {
            // 取得行持有者
            holder = (ItemHolder) rowView.getTag();
        }

        // 取得项
        final Province item = this.getProvince(position);

        // 确保数据存在
        if (item != null)
        {
            // 显示文本，如果为null则显示空字符串
            holder.label.setText(item == null ? "" : item.getProvinceName());

            // 判断是否已经点击了，如果点击了，则不能再次点击
            final boolean disabled = this.selectedPosition == -1 || this.getProvince(position).getIndex() != this.selectedPosition ? false : true;
            // For selectedPosition 3, the province whose getIndex is 3 gets a disabled label and
            // all others stay enabled; with -1 every label is enabled.
            holder.label.setEnabled(!disabled);
        }
        // 返回视图
        return rowView;
    }

    final class ItemHolder
    {
        // 文本标签
        TextView label;
    }
}
