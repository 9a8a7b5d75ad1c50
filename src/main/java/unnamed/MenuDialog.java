package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists the visible items of a menu resource. A tap closes the dialog and hands the
 * item, with the dialog's tag, to the item listener. Items may be hidden or renamed through
 * getMenu() before show().
 */
public class MenuDialog extends Dialog {

    public interface MenuItemListener {
        void onItemSelected(MenuItem item, Object entity);
    }

    private final Menu menu;
    private MenuItemListener itemListener;
    private Object tag;

    public MenuDialog(Context context, int menuRes) {
        this(context, 0, menuRes);
    }

    protected MenuDialog(Context context, int themeRes, int menuRes) {
        super(context, themeRes);
        // A PopupMenu hands out a platform Menu that the inflater can fill.
        menu = new PopupMenu(context, new View(context)).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
    }

    /** The menu resource that a dialog style names under the dialogMenu attribute. */
    protected static int menuOf(Context context, int styleRes) {
        TypedArray a = context.obtainStyledAttributes(styleRes, new int[]{R.attr.dialogMenu});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        return menuRes;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setItemListener(MenuItemListener listener) {
        this.itemListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public void show() {
        final List<MenuItem> items = new ArrayList<MenuItem>();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                titles.add(item.getTitle());
            }
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemListener != null) {
                    itemListener.onItemSelected(items.get(position), tag);
                }
            }
        });
        setContentView(list);
        super.show();
    }
}
