/*
 * Base adapter that flattens headed groups into one list, where each group takes one header row
 * followed by its items. headers and groups are parallel lists that every mutator keeps at equal
 * length, and each mutator notifies the list. getPosition maps a flat position to a group index
 * and a child index (-1 for the header). getItem, isHeader, getItemViewType and getView all build
 * on it; headers are drawn here, items by the subclass's getItemView.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;

import java.util.ArrayList;

import junit.framework.Assert;

public abstract class SectionedAdapter<T> extends BaseAdapter
{
    private ArrayList<String> headers = new ArrayList<String>();
    private ArrayList<ArrayList<T>> groups = new ArrayList<ArrayList<T>>();
    /**
     * When false, header rows are drawn as GONE but still occupy positions in getCount and
     * getPosition.
     */
    boolean headerVisible = true;

    public final int insertHeader(int index, String header)
    {
        // Checks the invariant that each header has exactly one group before both lists grow at
        // the same index.
        Assert.assertTrue(headers.size() == groups.size());
        headers.add(index, header);
        groups.add(index, new ArrayList<T>());
        notifyDataSetChanged();
        return index;
    }
    
    public final int addHeader(String header)
    {
        // Appends at the end, so the returned index is the old group count, for example 0 for the
        // first header.
        return insertHeader(headers.size(), header);
    }
    
    public final int insertItem(int group, int index, T item)
    {
        groups.get(group).add(index, item);
        notifyDataSetChanged();
        return index;
    }
    
    public final int addItem(int group, T item)
    {
        return insertItem(group, getGroupSize(group), item);
    }
    
    public final void clearAll()
    {
        groups.clear();
        headers.clear();
        notifyDataSetChanged();  
    }
    
    public final void removeGroup(int group)
    {
        groups.remove(group);
        headers.remove(group);
        notifyDataSetChanged();
    }
    
    public final void removeItem(int group, int index)
    {
        groups.get(group).remove(index);
        notifyDataSetChanged();
    }

    public int getCount()
    {
        int pos = 0;

        for (int i = 0; i < groups.size(); i++)
        {
            // Each group adds its header plus its items, so groups of sizes 2 and 0 give 3 + 1 = 4
            // rows; an empty group still shows a header.
            pos += 1 + groups.get(i).size();
        }
        return pos;
    }

    public final int getGroupCount()
    {
        return groups.size();
    }

    public final String getHeader(int group)
    {
        return headers.get(group);
    }

    public final int getGroupSize(int group)
    {
        return groups.get(group).size();
    }

    /**
     * Walks the groups, keeping pointer at the flat position of the current header. With sizes [2,
     * 1]: position 0 is group 0's header, 1 and 2 are its children 0 and 1, 3 is group 1's header
     * and 4 is its child 0. A position at or past getCount returns null, so callers must stay in
     * range.
     */
    public final Position<T> getPosition(int position)
    {
        Position<T> pos = new Position<T>();
       
        int pointer = 0;
        
        for (int i = 0; i < groups.size(); i++)
        {
            ArrayList<T> group = groups.get(i);
            /** 标题项 */
            if (pointer == position)
            {
                pos.groupIndex = i;
                pos.childIndex = -1;
                pos.group = group;
                return pos;
            }
            pointer++;
            
            /** 子项 */
            if (position < pointer + group.size())
            {
                pos.groupIndex = i;
                pos.childIndex = position - pointer;
                pos.item = group.get(position - pointer);
                return pos;
            }
            pointer += group.size();
        }
        pos = null;
        return pos;
    }

    public Object getItem(int position)
    {
        Position<T> pos = getPosition(position);
        // Header rows return the whole group list; item rows return the item.
        return pos.childIndex == -1 ? pos.group : pos.item;
    }

    public final T getChild(int group, int index)
    {
        return groups.get(group).get(index);
    }

    public final ArrayList<T> getGroup(int group)
    {
        return groups.get(group);
    }

    /**
     * Two view types, 0 for headers and 1 for items, keep the list from handing an item row to a
     * header bind or the reverse.
     */
    public int getViewTypeCount()
    {
        return 2;
    }

    public int getItemViewType(int position)
    {
        return isHeader(position) ? 0 : 1;
    }

    public View getView(int index, View convertView, ViewGroup parent)
    {
    	View item;
        if (isHeader(index))
        {
            item = convertView;
            // Header views are inflated from the application context and reused when convertView
            // is given.
            item = item == null ? LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.item_header, parent, false) : convertView;
            ((TextView) item.findViewById(R.id.label)).setText(getHeader(getGroupIndex(index)));
            item.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
        else
        {
            item = getItemView(index, convertView, parent);
        }
        return item;
    }

    public final int getGroupIndex(int position)
    {
        Position<T> pos = getPosition(position);
        return new int[]
        { pos.groupIndex, pos.childIndex }[0];
    }

    public abstract View getItemView(int index, View convertView, ViewGroup parent);

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returns the flat position of the header of the first group titled section, or -1 if no
     * header matches. With sizes [2, 1], the second group's header is at 1 + 2 = 3.
     */
    public final int getHeaderPosition(String section)
    {
        int found = -1;
        int index = headers.indexOf(section);
        if (index == -1)
        {
            return found;
        }
        if (index < 0 || index >= groups.size())
        {
            return found;
        }
        if (found >= groups.get(index).size())
        {
            return found;
        }
        int headPos = 0;
        for (int i = 0; i < index; i++)
        {
            headPos += 1 + groups.get(i).size();
        }
        return headPos + 0;
    }

    public final boolean isHeader(int position)
    {
        return getPosition(position).childIndex == -1;
    }

	public static final class Position<T> {

		public int groupIndex;
		/**
		 * A value of -1 marks a header row, where group is set; otherwise it is the item's index
		 * within its group, and item is set.
		 */
		public int childIndex;
		
		/** 
		 * {@link #childIndex} == -1 时有效
		 * <br><b>分组对象</b>
		  */
		public ArrayList<T> group;
		
		/** 
		 * {@link #childIndex} != -1 时有效
		 * <br><b>分组项</b>
		  */
		public T item;
	}
}
