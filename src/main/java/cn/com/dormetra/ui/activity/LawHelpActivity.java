/*
 * Shows a fixed run of full-screen help images that the user pages through by swiping a ViewPager
 * or by dragging a SeekBar, with a text indicator such as "3/31". The page listener pushes the
 * selected page into the SeekBar. The SeekBar listener moves the pager and rewrites the indicator,
 * so both controls and the text stay on one index. The views must be bound in initViews before any
 * listener or the adapter touches them.
 */
package cn.com.dormetra.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.mobileim.R;

public class LawHelpActivity extends AppCompatBaseActivity {

    @BindView(R.id.imageRelativieLaout)
    RelativeLayout imageRelativieLaout;
    @BindView(R.id.imgViewPager)
    ViewPager imgViewPager;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.seekBarTextView)
    TextView seekBarTextView;
    @BindView(R.id.seekBar)
    SeekBar seekBar;

    /**
     * Sets the page order, since the adapter passes these entries to setBackgroundResource by
     * position. The 31 entries also fix the page count, the SeekBar maximum and the indicator
     * total.
     */
    int[] imageResIds = new int[]{2130838668, 2130838669, 2130838670, 2130838671, 2130838672, 2130838673,
            2130838674, 2130838675, 2130838676, 2130838677, 2130838678, 2130838679, 2130838680, 2130838681,
            2130838682, 2130838683, 2130838684, 2130838685, 2130838686, 2130838687, 2130838688, 2130838689,
            2130838690, 2130838691, 2130838692, 2130838693, 2130838694, 2130838695, 2130838696, 2130838697,
            2130838698};

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Also reached when onPageSelected sets the progress, so a swipe updates the indicator
            // through this callback too.
            imgViewPager.setCurrentItem(progress);
            updateIndicator(progress);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);

        // Progress runs from 0 to length-1 so each value is a page index: 31 images give a maximum
        // of 30.
        seekBar.setMax(imageResIds.length - 1);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        imgViewPager.setAdapter(new ImagePagerAdapter());

        // Page 0 is shown first without passing through the SeekBar callback, so its indicator
        // "1/31" is set directly.
        updateIndicator(0);
        imgViewPager.setOnPageChangeListener(pageChangeListener);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateIndicator(int position) {

        // position + 1 is added as numbers before the string join, so index 4 becomes "5/31".
        seekBarTextView.setText(position + 1 + "/" + imageResIds.length);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            seekBar.setProgress(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Creates one ImageView per page on demand and uses that view as the page key. That is why
     * isViewFromObject is an identity check and destroyItem can remove the key directly.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(LawHelpActivity.this);
            imageView.setBackgroundResource(imageResIds[position]);
            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
