/*
 * BaseAdapter base giving subclasses two position fields, both initialized to -1.
 */
package unnamed;

import android.widget.BaseAdapter;

public abstract class IndexedAdapter extends BaseAdapter
{
    protected int selectedPosition = -1;
    protected int lastPosition = -1;
}
