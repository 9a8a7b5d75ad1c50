/*
 * Builds a sectioned list of countries grouped by the first pinyin letter, with each row showing
 * the country name and its code. The list is sorted by its natural order, then a new header opens
 * whenever the letter changes. Grouping is correct only if that order keeps countries with the
 * same letter next to each other.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dormetra.entity.Country;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CountryAdapter extends SectionedAdapter<Country> {
    Activity activity;

    public CountryAdapter(List<Country> sectionedList, Activity activity) {
        this.activity = activity;
        // A null or empty list gives an adapter with no sections.
        if (sectionedList != null && sectionedList.size() > 0) {
            Collections.sort(sectionedList);
            // Starting at char 0 means the first country with a nonzero letter opens a section.
            char header = 0;
            int gid = 0;
            Iterator iterator = sectionedList.iterator();

            while (iterator.hasNext()) {
                Country abc = (Country) iterator.next();
                char letter = abc.getFirstPinyinChar();
                if (letter != header) {
                    header = letter;
                    gid = this.addHeader(String.valueOf(letter));
                }

                this.addItem(gid, abc);
            }
        }

    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        Country item = (Country)this.getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.layout_country_cell, parent, false);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.country_name);
            viewHolder.codeText = (TextView)convertView.findViewById(R.id.country_code);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.nameText.setText(item.getCountry());
        // Appending "" turns the code into a String; passing a bare int to setText would pick the
        // string-resource-id overload instead.
        viewHolder.codeText.setText(item.getCountryCode() + "");
        return convertView;
    }

    public static final class ViewHolder {
        public TextView nameText;
        public TextView codeText;
    }
}
