package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AppSettings;

/**
 * Location bar: shows the selected service district and reports taps with its name.
 */
public class LocationView extends LinearLayout {

    public interface LocationClickListener {
        void onLocationClick(String districtName);
    }

    private final TextView districtText;
    private LocationClickListener listener;

    public LocationView(Context context) {
        this(context, null);
    }

    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        districtText = new TextView(context);
        addView(districtText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLocationClick(districtText.getText().toString());
                }
            }
        });
        refreshLocation();
    }

    public void setOnClickLocateLayoutListener(LocationClickListener listener) {
        this.listener = listener;
    }

    /** Shows the district stored in the settings again. */
    public void refreshLocation() {
        districtText.setText(AppSettings.getInstance().sifaSelectedDistrict.get());
    }

    public void release() {
        listener = null;
    }
}
