/*
 * Shows a selectable country list with an alphabet side bar that jumps to sections. setCountries
 * must be called before initViews, because initViews builds the CountryAdapter from that list and
 * links the bar to an overlay text view. bindListeners then wires up the bar and the item clicks.
 * Picking a country hands its code and name to LoginActivity and pops the back stack to return to
 * the previous screen.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;

import java.util.List;

import unnamed.CountryAdapter;

public final class CountryListFragment extends BaseFragment {
    ListView countryList;
    QuickAlphabeticBar letterBar;
    TextView overlayText;

    private List<Country> countries;
    private CountryAdapter adapter;

    @Override public int getLayoutId() {
        return R.layout.fragment_country_list;
    }

    public void setCountries(List countries) {
        this.countries = countries;
    }

    @Override public void initViews(View container) {
        countryList = (ListView) container.findViewById(R.id.user_country_list);
        adapter = new CountryAdapter(countries, getActivity());
        countryList.setAdapter(adapter);

        letterBar = (QuickAlphabeticBar) container.findViewById(R.id.quickalphabeticbar);

        overlayText = (TextView) container.findViewById(R.id.selected_chartor_tv);
        letterBar.setTextView(overlayText);
    }

    @Override public void bindListeners(Activity activity, View container) {
        countryList.setOnItemClickListener(itemClickListener);

        letterBar.setOnTouchingLetterChangedListener(letterChangeListener);
    }

    private QuickAlphabeticBar.LetterChangeListener letterChangeListener = new QuickAlphabeticBar.LetterChangeListener() {

        @Override public void onLetterChanged(String letter) {
            // ListView positions count header views, so adapter positions are shifted by this
            // count before setSelection.
            int headerCount = countryList.getHeaderViewsCount();

            // The arrow entry scrolls to the very top, headers included, and the star entry
            // scrolls to the first adapter row.
            if (letter.equals("↑")) {
                countryList.setSelection(0);
            } else if (letter.equals("☆")) {
                countryList.setSelection(headerCount);
            } else {
                // Only the first character is looked up, and an empty letter becomes the zero
                // char. When the adapter has no section for it (-1), the list stays put. Example:
                // a section at adapter position 12 with one header selects position 13.
                char alpha = letter.length() == 0 ? 0 : letter.charAt(0);
                int position = adapter.getHeaderPosition(String.valueOf(alpha));
                if (position != -1) {
                    countryList.setSelection(position + headerCount);
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener =
     new AdapterView.OnItemClickListener() {

         @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

             // Rows that are not Country objects, such as section headers, are ignored.
             if (countryList.getItemAtPosition(position) instanceof Country) {
                 Country country = (Country) countryList.getItemAtPosition(position);
                 // The cast requires the host activity to be LoginActivity.
                 LoginActivity parentActivity = (LoginActivity) getActivity();
                 parentActivity.setCountry(country.getCountryCode(), country.getCountry());
                 getActivity().getFragmentManager().popBackStack();
             }
         }
     };
}
