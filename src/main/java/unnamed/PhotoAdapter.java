package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the photos picked for a feedback, followed by an add cell while more may be
 * added. Each photo's delete mark broadcasts "key_photo_delete_action" with its position.
 */
public final class PhotoAdapter extends BaseAdapter {
    private final Context context;
    private final GridView grid;
    private List<Uri> photos = new ArrayList<>();
    private boolean showAddButton = true;
    /** The last thumbnail decoded; the owner recycles it. */
    public Bitmap bitmap;

    public PhotoAdapter(Context context, GridView grid) {
        this.context = context;
        this.grid = grid;
    }

    public void setPhotos(List<Uri> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void setAddButtonState(boolean show, boolean refresh) {
        showAddButton = show;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return photos.size() + (showAddButton ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_photo_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.feedback_photo_image);
        TextView delete = (TextView) convertView.findViewById(R.id.feedback_photo_delete);
        if (position < photos.size()) {
            bitmap = decode(photos.get(position));
            image.setImageBitmap(bitmap);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.sendBroadcast(new Intent("key_photo_delete_action").putExtra("position", position));
                }
            });
        } else {
            image.setImageResource(R.drawable.feedback_photo_add);
            delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    private Bitmap decode(Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }
}
