/*
 * Loads, scales, converts and saves bitmaps for files, content URIs and drawables. Size-limited
 * loading works in two passes. A bounds-only decode reads the dimensions, then a subsampled decode
 * cuts memory use before scaleBitmap fits the result into the requested box. loadScaledBitmap then
 * writes the result out through saveBitmapAsJpeg. Most failures are absorbed: save errors are only
 * logged, and the URI and sampled loaders return null instead of throwing.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils2 {
   /**
    * Writes at JPEG quality 80 and replaces any file already at the path. Open and write errors
    * are logged through Logger and not rethrown, so callers cannot tell whether the file was
    * written.
    */
   public static void saveBitmapAsJpeg(Bitmap bitmap, String path) {
      Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
      File file = new File(path);

      try {
         FileOutputStream outputStream = new FileOutputStream(file);
         bitmap.compress(format, 80, outputStream);
         outputStream.close();
      } catch (FileNotFoundException e) {
         Logger.debug(new Object[]{"File not found: ", e.getMessage()});
      } catch (IOException e) {
         Logger.debug(new Object[]{"Error accessing file: ", e.getMessage()});
      }

   }

   /**
    * A BitmapDrawable returns its own bitmap. Other drawables are drawn onto a new bitmap of their
    * intrinsic size, or of at least 1 pixel in a dimension that has no intrinsic size.
    */
   public static Bitmap drawableToBitmap(Drawable drawable) {
      Bitmap bitmap;
      if(drawable == null) {
         bitmap = null;
      } else if(drawable instanceof BitmapDrawable) {
         bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else {
         int width = Math.max(1, drawable.getIntrinsicWidth());
         int height = Math.max(1, drawable.getIntrinsicHeight());
         Bitmap.Config config;
         // getOpacity returns -1 (PixelFormat.OPAQUE) for fully opaque drawables, which get the
         // 16-bit RGB_565 config with no alpha channel. Any other opacity gets ARGB_8888 so
         // transparency is kept.
         if(drawable.getOpacity() != -1) {
            config = Bitmap.Config.ARGB_8888;
         } else {
            config = Bitmap.Config.RGB_565;
         }

         bitmap = Bitmap.createBitmap(width, height, config);
         Canvas canvas = new Canvas(bitmap);
         // The bounds must match the bitmap size, or the drawable would paint at whatever bounds
         // it had before.
         drawable.setBounds(0, 0, width, height);
         drawable.draw(canvas);
      }

      return bitmap;
   }

   /**
    * Shrinks the bitmap to fit inside maxWidth x maxHeight and keeps its aspect ratio. It never
    * enlarges, and it returns the same instance when the bitmap already fits.
    */
   public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
      Bitmap result;
      if(bitmap == null) {
         result = null;
      } else {
         double width = (double)bitmap.getWidth();
         double height = (double)bitmap.getHeight();
         if(width <= (double)maxWidth && height <= (double)maxHeight) {
            result = bitmap;
         } else {
            // The smaller ratio wins so that both sides fit. For example, 4000x3000 into 1000x1000
            // gives min(0.25, 0.333) = 0.25 and a 1000x750 result; the int casts truncate the
            // sizes.
            double scale = Math.min((double)maxWidth / width, (double)maxHeight / height);
            result = Bitmap.createScaledBitmap(bitmap, (int)(width * scale), (int)(height * scale), true);
         }
      }

      return result;
   }

   /**
    * Returns null when no scaling is needed, because the source is then copied byte for byte to
    * targetPath without being decoded. Only the scaled path returns a bitmap.
    */
   public static Bitmap loadScaledBitmap(String sourcePath, String targetPath, int maxWidth, int maxHeight) {
      BitmapFactory.Options bounds = decodeBoundsOptions(sourcePath);
      Bitmap bitmap;
      if(bounds.outWidth > maxWidth || bounds.outHeight > maxHeight) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Uses half the largest ratio, truncated, so the subsampled decode stays larger than the
         // box and scaleBitmap does the exact fit. For example, 4000x3000 into 1000x1000 gives
         // max(4, 3) / 2 = 2, which decodes 2000x1500 before scaling to 1000x750. Ratios under 2
         // give 0, which the decoder treats as 1.
         options.inSampleSize = (int)(Math.max((float)bounds.outWidth / (float)maxWidth, (float)bounds.outHeight / (float)maxHeight) / 2.0F);
         bitmap = scaleBitmap(BitmapFactory.decodeFile(sourcePath, options), maxWidth, maxHeight);
         saveBitmapAsJpeg(bitmap, targetPath);
      } else {
         CommonUtils.copyFile(sourcePath, targetPath);
         bitmap = null;
      }

      return bitmap;
   }

   /**
    * Decodes only the header, so outWidth and outHeight are filled but no pixel memory is
    * allocated.
    */
   public static BitmapFactory.Options decodeBoundsOptions(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      return options;
   }

   /**
    * Does the same bounds-only read as decodeBoundsOptions, but from a content URI. Any failure,
    * including a URI that cannot be opened, is logged and yields null, so callers must check for
    * it.
    */
   public static BitmapFactory.Options readBoundsOptions(ContentResolver resolver, Uri uri) {
      BitmapFactory.Options options;
      try {
         InputStream inputStream = resolver.openInputStream(uri);
         options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         BitmapFactory.decodeStream(inputStream, null, options);
         inputStream.close();
      } catch (Exception e) {
         Logger.warnTag((String)null, e, "", new Object[0]);
         options = null;
      }

      return options;
   }

   public static Bitmap loadBitmapIfExists(String path) {
      return (new File(path)).exists() ? BitmapFactory.decodeFile(path) : null;
   }

   public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
      if((new File(path)).exists()) {
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The first decode only fills outWidth and outHeight. The flag must be cleared here,
            // or the second decode would also return no bitmap.
            options.inJustDecodeBounds = false;
            // Unlike loadScaledBitmap, the sample size is the largest truncated ratio, never below
            // 1, and no exact scaling follows. For example, 4000x3000 into 1000x1000 samples by 4
            // and gives 1000x750. A ratio of 3 is rounded down by the decoder to 2, leaving the
            // result larger than the box.
            options.inSampleSize = Math.max(1, Math.max((int)((float)options.outWidth / (float)maxWidth), (int)((float)options.outHeight / (float)maxHeight)));
            return BitmapFactory.decodeFile(path, options);
         } catch (Exception e) {
         }
      }

      return null;
   }
}
