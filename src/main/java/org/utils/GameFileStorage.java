/*
 * Reads and writes small text files in a hidden folder under the public Documents directory on
 * external storage, outside the app's private storage. getGameDir builds the folder path and
 * creates the folder when it is missing. The write and read methods check the external storage
 * state first, then resolve the folder through getGameDir. Writes report failure by returning
 * false, reads by throwing.
 */
package org.utils;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GameFileStorage {

    // Checks if a volume containing external storage is available for read and write.
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // Checks if a volume containing external storage is available to at least read.
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    public static File getGameDir() throws Exception {
        File dir;

        // KITKAT is API 19; older releases get the Documents folder built by hand from the
        // external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ".com.example.apps.towerduel");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + "/Documents", ".com.example.apps.towerduel");
        }

        GameLog.d("Trying to get game dir:" + dir);

        boolean success = true;
        if (!dir.exists()) {
            success = dir.mkdirs();
        }
        // mkdirs returns false when it could not create the folder, so the caller gets an
        // exception instead of a path that may not exist.
        if (!success) {
            throw new Exception("Can't create file");
        }

        return dir;
    }

    public static boolean writeStringToGameFiles(String stringValue, String fileName) {

        GameLog.d("writeStringToGameFiles Thread:" + Thread.currentThread().toString());

        if (isExternalStorageWritable()) {

            try
            {
                // Resolves the folder once just to log it; the write below resolves it again and
                // handles its own failure.
                GameLog.d("GameDir:" + getGameDir());
            }
            catch( Exception e )
            {
                e.printStackTrace();
                GameLog.e("Error PRINTING GAME DIR" + e);
            }

            GameLog.d("FileName:" + fileName);
            File file;
            try {
                file = new File(getGameDir(), fileName);
                GameLog.d("Trying to write File:" + file);
                // FileWriter replaces any existing content, and try-with-resources closes the
                // writer even when write fails.
                try (FileWriter writer = new FileWriter(file)) {
                    writer.write(stringValue);
                    writer.flush();
                }
            }
            catch(Exception e) {
                GameLog.e("Error write string to game files:" + e);
                return false;
            }



            return true;
        }
        else {
            GameLog.e("Error write string to game files not writeable");
        }
        return false;
    }


    /**
     * A missing file surfaces as FileNotFoundException from the stream constructor, while an
     * unreadable storage state throws before any file access.
     */
    public static String readStringFromGameFiles(String fileName) throws Exception {
        if (isExternalStorageReadable()) {
            File file = new File( getGameDir(), fileName );
            FileInputStream inputStream = new FileInputStream(file);
            String textString = convertStreamToString( inputStream );

            inputStream.close();
            return textString;
        }
        else {
            throw new Exception("Game Error: External Storage not readable");
        }
    }

    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Appends a newline after every line, including the last, so "abc" with or without a
        // trailing newline reads back as "abc\n".
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
}
