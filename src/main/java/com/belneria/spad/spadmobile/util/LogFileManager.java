/*
 * Keeps an append-style text log in a fixed file on external storage. writeToFile reads the
 * current contents through readFromFile, adds the new data and rewrites the file, so each write
 * costs time proportional to the whole log. Failures in either method are logged or printed and
 * never thrown to the caller.
 */
package com.belneria.spad.spadmobile.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogFileManager {
    private static final String TAG = "SPM_LogFileManager";
    /**
     * Resolved once when the class loads, from the external storage root plus Spad/logs.txt.
     */
    final static String logspath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Spad/logs.txt";

    /**
     * Rewrites the whole file as old content plus data; FileOutputStream replaces the file rather
     * than appending.
     */
    public static void writeToFile(String data, Context context) {
        String old = "";
        try {
            old = readFromFile(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        old += data;

        try {
            // Creates the Spad directory if absent; without it the FileOutputStream would fail.
            new File(logspath).getParentFile().mkdirs();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(logspath));
            outputStreamWriter.write(old);
            outputStreamWriter.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFromFile(Context context) {
        String ret = "";
        try {
            InputStream inputStream = new FileInputStream(logspath);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators and they are not re-added, so separate lines
                // come back joined, and the next writeToFile stores them that way.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file yields an empty string, which lets the first write start a new log.
            Log.e(TAG, "FileNotFoundException ex: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "IOException ex: " + e.toString());
        }

        return ret;
    }
}
