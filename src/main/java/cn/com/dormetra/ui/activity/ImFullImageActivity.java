/*
 * Full-screen, swipeable gallery of chat image messages. Callers set the static imageList and
 * currentImage before starting it. initLayout then builds a pager adapter over imageList and opens
 * on the page of currentImage. Each page shows the local original if its file exists. Otherwise it
 * shows the thumbnail or a failure image while the image at the original URL is downloaded with a
 * progress bar. Tapping an image closes the activity.
 */
package cn.com.dormetra.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.dormetra.phonecall.ChatMessage;

import java.io.File;
import java.util.List;

import unnamed.ImageLoader;
import unnamed.LoadingListener;
import unnamed.Logger;
import unnamed.ProgressListener;
import unnamed.ViewUtils;

public class ImFullImageActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Static so a caller can hand the list over before the activity exists. getCount and
     * initLayout read it directly, so it must be set before the activity lays out.
     */
    static List<ChatMessage> imageList = null;
    private static ChatMessage currentImage = null;

    public static void setImageList(List<ChatMessage> imageList) {
        ImFullImageActivity.imageList = imageList;
    }
    public static void setCurrentImage(ChatMessage currentImage) {
        ImFullImageActivity.currentImage = currentImage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_im_full_image;
    }

    @Override
    public void initLayout() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter() {
            LayoutInflater inflater = LayoutInflater.from(ImFullImageActivity.this);

            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every message in imageList must carry ImageContent, or this cast throws.
                final ChatMessage.ImageContent content = (ChatMessage.ImageContent) imageList.get(position).getContent();
                // Inflated without a parent; it is attached to the container explicitly below and
                // removed again in destroyItem.
                View view = inflater.inflate(R.layout.item_gallery, null);
                final ImageView imageView =(ImageView) view.findViewById(R.id.iv_image);
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
                progressBar.setVisibility(View.INVISIBLE);
                // The file at getFilePath(false) is shown directly when present. Only when it is
                // absent is the getFilePath(true) file tried and a download started.
                File source = new File(content.getFilePath(false));
                if (source.exists())
                {
                    imageView.setImageURI(Uri.fromFile(source));
                }
                else
                {
                    File thumb = new File(content.getFilePath(true));
                    if (thumb.exists())
                    {
                        imageView.setImageURI(Uri.fromFile(thumb));
                    }
                    else
                    {
                        imageView.setImageResource(R.drawable.image_download_fail);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // Starts at 1 out of the default maximum of 100 until onProgressUpdate
                    // reports.
                    progressBar.setProgress(1);
                    ImageLoader.getInstance().loadImage(content.getOriginalUrl(), null, new LoadingListener() {
                        @Override
                        public void onLoadingStarted() {

                        }

                        @Override
                        public void onLoadingFailed() {
                            Logger.errorFormat("onLoadingFailed: %s", content.getOriginalUrl());
                            progressBar.setVisibility(View.INVISIBLE);
                            ViewUtils.showToast("下载失败");
                        }

                        @Override
                        public void onLoadingComplete(Bitmap loadedImage) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // A completed load can still deliver no bitmap; in that case the
                            // failure image replaces the placeholder.
                            if (loadedImage == null) {
                                imageView.setImageResource(R.drawable.image_download_fail);
                            } else {
                                imageView.setImageBitmap(loadedImage);
                                content.setOriginal(loadedImage);
                                content.setOriginal(loadedImage);
                            }

                        }

                        @Override
                        public void onLoadingCancelled() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, new ProgressListener() {
                        @Override
                        public void onProgressUpdate(int current, int total) {
                            // Multiplies as a float before truncating. For example, 512 of 2048
                            // gives 25, whereas integer division would give 0 for every partial
                            // download.
                            progressBar.setProgress((int) (100.0f * current / total));
                        }
                    });
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with the addView in instantiateItem.
                container.removeView((View)object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // indexOf compares with equals; if currentImage is not in the list, the result is -1.
        viewPager.setCurrentItem(imageList.indexOf(currentImage));
    }

    /**
     * All three methods are empty, so page changes have no effect here.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
