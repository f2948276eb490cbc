/*
 * Compresses a bitmap to a JPEG at quality 90 in a nimbus folder under the external storage root.
 * It names the file from the current time and shows a short toast once the file is closed.
 */
package net.cyveto.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;

public class BitmapSaver {

    /**
     * Returns "success" after a full write and null if any step throws; the exception is only
     * printed.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/nimbus/");
        String dirName = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(dirName + "/nimbus/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmmss");
        // Names have second resolution, so two saves in the same second share one file and the
        // later save overwrites the earlier.
        String fileName = s.format(Calendar.getInstance().getTime()) + ".jpg";
        File file = new File(myDir, fileName);
        boolean success = false;
        FileOutputStream out = null;
        folder.mkdirs();
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

            Toast.makeText(App.getContext(), R.string.images_saved, Toast.LENGTH_SHORT).show();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success ? "success" : null;
    }
}
