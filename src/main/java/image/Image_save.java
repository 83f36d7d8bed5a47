package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves an image the user picked: decodes it and writes it as WEBP to filesDir + dir + "/" +
 * fileName, making the folders, so the forms can read it back there and upload it.
 */
public class Image_save {
    public static void img_save(Uri uri, String dir, String fileName, Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("Not an image: " + uri);
        File folder = new File(context.getFilesDir() + dir);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.WEBP, 80, out);
        }
    }
}
