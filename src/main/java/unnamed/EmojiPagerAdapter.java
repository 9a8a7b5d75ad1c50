/*
 * Splits the emoji set into swipeable pages, one fragment per page. The page count loads emojis on
 * first demand. Each page fragment inflates a grid, tells it which page it shows and routes taps
 * to the listener given to the adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmojiManager;

public final class EmojiPagerAdapter extends FragmentPagerAdapter {
    EmojiGrid.OnEmojiItemClickListener listener;

    public EmojiPagerAdapter(FragmentManager fm, EmojiGrid.OnEmojiItemClickListener listener) {
        super(fm);
        this.listener = listener;
    }

    // page count, 20 emojis per page
    @Override
    public final int getCount() {
        // Loading here means the count is right even when nothing has loaded the emoji set yet.
        if(EmojiManager.getEmojiCount() == 0) {
            EmojiManager.loadEmojis();
        }

        // 45 emojis give 45/20 = 2.25, which rounds up to 3 pages; 40 give exactly 2. 0 emojis
        // still give 1 page.
        return Math.max(1, (int)Math.ceil(EmojiManager.getEmojiCount() / 20.0D));
    }

    // fragment for the given page
    @Override
    public final Fragment getItem(int position) {
        return new EmojiPagerAdapter.EmojiPageFragment(position);
    }

    @SuppressLint("ValidFragment")
    final class EmojiPageFragment extends Fragment {
        /**
         * Zero-based page index handed to the grid.
         */
        int page;

        public EmojiPageFragment(int page) {
            this.page = page;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_emoji_grid, container, false);
            EmojiGrid grid = (EmojiGrid)view.findViewById(R.id.emoji_grid_view);
            grid.setPage(this.page, grid.getWidth());
            // The listener belongs to the adapter, so taps on every page reach the same handler.
            grid.setOnEmojiItemClickListener(EmojiPagerAdapter.this.listener);
            return view;
        }
    }
}
