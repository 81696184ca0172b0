/*
 * Copies a bundled raw audio resource into a folder named after the app on external storage, then
 * registers the copy in MediaStore and uses it according to the media type. doInBackground copies
 * the file off the main thread and reports "Success" or "fail". onPostExecute runs on the main
 * thread: it fills a media row, updates an existing row or inserts a new one, and then sets a
 * default tone, opens a contact picker or opens a share chooser. All platform access goes through
 * CONST.MAIN_ACTIVITY_THIS.
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetTone extends AsyncTask<String, String, String> {
    private String fileName;
    private String displayName;
    private int mediaType;
    /**
     * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private File savedFile;

    /**
     * media_type is a RingtoneManager type, or CONST.TYPE_CONTACT or CONST.TYPE_SHARE.
     */
    SetTone(String str_fileName, String str_displayName, int media_type) {
        this.fileName = str_fileName;
        this.displayName = str_displayName;
        this.mediaType = media_type;
    }

    @Override
    protected String doInBackground(String... urls) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        try {
            File folderPath = new File(externalStorageDirectory
                    + File.separator
                    + CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.app_name));
            // The result is ignored. mkdir creates only the last level and does nothing if the
            // folder already exists.
            folderPath.mkdir();
            savedFile = new File(folderPath, fileName);
            // A file that already has this name is reused without comparing its contents, so
            // repeated requests skip the copy.
            if (!savedFile.exists()) {
                AssetFileDescriptor rawFd = null;
                try {
                    // Raw resources are addressed without the file suffix, so the name is cut at
                    // the last dot. fileName must contain it; otherwise lastIndexOf gives -1
                    // and substring throws an exception that is not caught here.
                    rawFd = CONST.MAIN_ACTIVITY_THIS.getContentResolver().openAssetFileDescriptor(Uri.parse("android.resource://" + CONST.MAIN_ACTIVITY_THIS.getPackageName() + "/raw/" + fileName.substring(0, fileName.lastIndexOf('.'))), "r");
                } catch (FileNotFoundException fnfe1) {
                }
                FileInputStream in = rawFd.createInputStream();
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(savedFile);
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream. For
                    // example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
                    byte[] buff = new byte[1024];
                    int read = 0;

                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
                return "Success";
            } else {
                return "Success";
            }
        } catch (IOException e) {
            // Any IOException from creating the output file or copying the data becomes "fail",
            // which onPostExecute ignores.
            return "fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Only "Success" continues. On "fail", MediaStore and the system settings are left
        // untouched.
        if (result.equals("Success")) {
            Uri newUri = null;
            ContentResolver mCr = CONST.MAIN_ACTIVITY_THIS.getContentResolver();
            ContentValues values = new ContentValues();
            // Exactly one of ringtone, alarm and notification is marked true. For TYPE_CONTACT and
            // TYPE_SHARE no case matches, so none of the three flags is set and no snackbar is shown.
            switch (mediaType) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    ActivityMain.showSnackBar(displayName + CONST.MAIN_ACTIVITY_THIS.getString(R.string.info_set_ringtone));
                    break;

                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    ActivityMain.showSnackBar(displayName + CONST.MAIN_ACTIVITY_THIS.getString(R.string.info_set_alarm));
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    ActivityMain.showSnackBar(displayName + CONST.MAIN_ACTIVITY_THIS.getString(R.string.info_set_notification));
                    break;

            }

            // These columns are written for every media type, including contact and share.
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.ARTIST, CONST.MAIN_ACTIVITY_THIS.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.DATA, savedFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, displayName);
            // The MIME type is always audio/mp3, whatever the file's suffix.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, savedFile.length());
            // Chooses the internal or the external audio table based on where the path lies.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath());
            // Looks for a row with the same file path, so that repeating the request updates that
            // row instead of adding a second one.
            Cursor cursor = mCr.query(uri, new String[]{
                    MediaStore.Audio.Media._ID
            }, MediaStore.Audio.Media.DATA + "=?",
                    new String[]{savedFile.getAbsolutePath()}, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                long rowId = cursor.getLong(0);
                try {
                    // Errors from the update are swallowed, and the row id found above is still
                    // used to build the URI.
                    mCr.update(uri, values, MediaStore.Audio.Media.DATA + "=?",
                            new String[]{savedFile.getAbsolutePath()});
                } catch (Exception e) {
                }
                // For example, a table URI ending in audio/media and rowId 42 give a URI ending in
                // audio/media/42.
                newUri = ContentUris.withAppendedId(uri, rowId);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // insert returns the new row's URI or null. Null skips every step below.
                newUri = mCr.insert(uri, values);
            }
            if (newUri != null) {
                // TYPE_CONTACT: assign to a picked contact, TYPE_SHARE: share the file
                if (mediaType == CONST.TYPE_CONTACT) {
                    try {
                        // The URI is stored before the picker starts because the picker's result
                        // comes back later to the activity with request code 1, not to this task.
                        CONST.SELECTED_URL = newUri.toString();
                        CONST.MAIN_ACTIVITY_THIS.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
                    } catch (Throwable ignored) {
                    }
                } else if (mediaType == CONST.TYPE_SHARE) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, newUri);
                    share.setType("audio/mp3");
                    // Grants the receiving app read access to newUri.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    CONST.MAIN_ACTIVITY_THIS.startActivity(Intent.createChooser(share, CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.share_audio)));
                } else {
                    // mediaType is passed on as the RingtoneManager type whose default tone is
                    // replaced with newUri.
                    RingtoneManager.setActualDefaultRingtoneUri(CONST.MAIN_ACTIVITY_THIS, mediaType, newUri);
                }
            }
        }
    }
}
