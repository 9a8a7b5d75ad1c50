/*
 * Shows a country list with a letter bar for quick scrolling and returns the tapped country's code
 * to the caller as "countryCode" with RESULT_OK. initViews fills countries through
 * Country.fillList before building the adapter, then links the bar to its hint TextView.
 * bindListeners then connects the list-click and letter-change listeners.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.CountryAdapter;

public class SelectCountryActivity extends BaseActivity {
	private CountryAdapter adapter;
	private List<Country> countries = new ArrayList<Country>();

	ListView countryList;
	QuickAlphabeticBar letterBar;
	TextView letterHint;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_select_country;
	}

	@Override
	public final void initViews() {
		Country.fillList(countries);

		countryList = (ListView) findViewById(R.id.country_list);
		adapter = new CountryAdapter(countries, this);
		countryList.setAdapter(adapter);

		letterBar = (QuickAlphabeticBar) findViewById(R.id.country_fast_scroller);
		letterHint = (TextView) findViewById(R.id.country_letter);
		letterBar.setTextView(letterHint);
	}

	@Override
	public final void bindListeners(Activity activity) {
		countryList.setOnItemClickListener(itemClickListener);
		letterBar.setOnTouchingLetterChangedListener(letterListener);
	}

	private QuickAlphabeticBar.LetterChangeListener letterListener = new QuickAlphabeticBar.LetterChangeListener() {
		@Override
		public void onLetterChanged(String letter) {
			int headerCount = countryList.getHeaderViewsCount();

			// "↑" jumps to the very top, header views included, and "☆" to the first row after the
			// headers.
			if (letter.equals("↑")) {
				countryList.setSelection(0);
			} else if (letter.equals("☆")) {
				countryList.setSelection(headerCount);
			} else {
				// An empty letter becomes char 0 and is looked up like any other letter.
				char firstLetter = letter.length() != 0 ? letter.charAt(0) : 0;
				int position = adapter.getHeaderPosition(String.valueOf(firstLetter));

				// -1 means there is no section for that letter, so the list does not scroll.
				// Example: a "C" header at adapter position 12 with 1 header view selects list row
				// 13.
				if (position != -1) {
					countryList.setSelection(position + headerCount);
				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition works in list positions, header views included, matching the
			// offset used above.
			Country country = (Country) countryList.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("countryCode", country.getCountryCode());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
