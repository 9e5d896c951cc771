/*
 * Helps the app take or pick a photo and keep working copies of it on external storage. initCamera
 * adds an empty MediaStore image entry, saves its Uri in shared preferences under "imageUri" and
 * returns a capture intent aimed at it. processPhotoTaken later takes the Uri from the result
 * intent, or falls back to that saved one. processGalerySelected turns a picked image into a path,
 * ContentToTempFile copies content into a temp folder under getBaseDir, and deleteTempFoto removes
 * files only from that folder. write and read keep a single PhotoMarker as JSON in the same
 * preferences file.
 */
package nl.zaltevo.mastenmap.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.PhotoMarker;

public class Camera {
    public static Intent initCamera(Context context) throws Exception {

        // prepare
        String ext_storage_state = Environment.getExternalStorageState();
        // Only the mounted state is accepted; any other state, read-only included, throws, and the
        // message shows that state.
        if (!ext_storage_state.equals(Environment.MEDIA_MOUNTED)) {
            throw new Exception("External Storeage (SD Card) is required.\n\nCurrent state: " + ext_storage_state);
        }
        String imageFileName = makeImageFileName();

        // add MediaStore for the image file
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + imageFileName + ".jpg");
        // The returned Uri names the new row that the camera app writes the captured image into.
        Uri fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        SharedPreferences settings = context.getSharedPreferences("com.zaltevo.mastenmap.prefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("imageUri", fileUri.toString());
        editor.putString("imagefilepath", fileUri.getPath());
        // commit writes synchronously, so the Uri is stored before the capture intent is started
        // and processPhotoTaken can read it back.
        editor.commit();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        return intent;


    }
    /**
     * Each call replaces the one stored marker, because the key never changes.
     */
    public static void write(Context context,  PhotoMarker pm) {

				SharedPreferences settings = context.getSharedPreferences("com.zaltevo.mastenmap.prefs", 0);
        Gson gson = new Gson();
        String json = gson.toJson(pm);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MyObject", json);
        editor.commit();
}
    public static PhotoMarker read(Context context) {

			    SharedPreferences settings = context.getSharedPreferences("com.zaltevo.mastenmap.prefs", 0);
        Gson gson = new Gson();
         // With no saved marker, the empty default is parsed, and Gson returns null for empty
         // input.
         String json = settings.getString("MyObject", "");
        PhotoMarker pmObject = gson.fromJson(json, PhotoMarker.class);
        return pmObject;

    }



    /**
     * Copies the content behind the given Uri to a file in the temp image directory.
     *
     * @param context
     * @return the path of the temp file, or null when copying failed.
     */


    public static String ContentToTempFile(Context context, Uri uri) {

        // Only the base name is kept: a decoded segment "a/b" becomes "b". A null or empty result
        // falls back to a timestamp name.
        String image_path = uri.getLastPathSegment();
        if (image_path != null) {
            image_path = new File(image_path).getName();
        }
        if (image_path == null || image_path.isEmpty()) {
            image_path = makeImageFileName();
        }

        // ".jpg" is always appended, so a segment "photo.jpg" gives "photo.jpg.jpg".
        image_path = getBaseDir() + "/temp/" + image_path + ".jpg";

        File file = new File(image_path);

        // A failure here is only logged; the copy below then fails and returns null.
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e("Could not create file." + e.getMessage());
       }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                // The stream is closed in finally, so it is released even when the copy throws.
                inputStreamToFile(in, file);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // the source cannot be opened, or the temp file cannot be written
            Log.e("FileNotFoundException");
            // A null result tells the caller that no usable copy exists.
            image_path = null;
        } catch (IOException e) {
            e.printStackTrace();
            image_path = null;
       }
        return image_path;


    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Only the output stream is closed
     * here; the caller closes the input.
     */
    private static void inputStreamToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers the Uri in the result intent and otherwise uses the one saved by initCamera.
     */
    public static Uri processPhotoTaken(Context context, Intent data) {
			
        Uri uri = null;

        try {
            // get the saved photo
            // (input is from the ACTION_IMAGE_CAPTURE event, or the
            // Intent we saved.
            if (data != null && data.getData() != null) {
                uri = data.getData();
							
            } else {
							
                SharedPreferences settings = context.getSharedPreferences("com.zaltevo.mastenmap.prefs", 0);
                String imageUriString = settings.getString("imageUri", null);
               
                uri = Uri.parse(imageUriString);
							
            }

            if (uri != null) {
                // prove that the image file exists:
                File f = new File(uri.getPath());
                if(f.exists()) {

                    return uri;

                }

            }
            Log.i("Camera failed. No path to image known...");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * data must not be null, because getData is called outside the try. The method tries the
     * MediaStore DATA column first, then the Uri's own path, then returns null.
     */
    public static String processGalerySelected(Context applicationContext, Intent data) {
			
        Uri selectedImageUri = data.getData();
        String selectedImagePath = null;
        try {
            // FIXME: these can be file: or content: uri's. So we need this
            // ugly piece of code to convert the content: to a file:
						
            String filemanagerstring = selectedImageUri.getPath();

            // MEDIA GALLERY
						
						
						
            selectedImagePath = getRealPathFromURI(applicationContext, selectedImageUri);
						
            if (selectedImagePath != null) {
                return selectedImagePath;
            } else if (filemanagerstring != null) {
                return filemanagerstring;
            }
            Log.e("Unknown path");
						

        } catch (Exception e) {
            Log.e( e.getMessage());
        }
        return selectedImagePath;
    }

    /**
     * Returns true once delete has been called on an existing file under the temp folder, whatever
     * delete reports. Paths outside that folder are never deleted.
     */
    public static boolean deleteTempFoto(String selectedImagePath) {
			
        boolean retn = false;
			
        File f = new File(selectedImagePath);
			
        if (f.exists()) {
					
            if (selectedImagePath.contains(getBaseDir() + "/temp/")) {
					
						
                f.delete();
                retn = true;
            }
        }
        return retn;
    }

    private static String getBaseDir() {
        // This resolves to <external storage>/Android/data/nl.zaltevo.mastenmap/images.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "Android/data/" + "nl.zaltevo.mastenmap" + "/images";
    }
    private static String makeImageFileName() {
        // The names have one-second resolution, so two calls within the same second give the same
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }
    private static String getRealPathFromURI(Context applicationContext, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(applicationContext, contentUri, proj, null, null, null);
        // Called directly like this, loadInBackground runs the query on the calling thread.
        Cursor cursor = loader.loadInBackground();
        // No cursor, no data column or no row (a file: Uri, say): null, so the caller falls back
        // to the Uri's own path.
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

}
