/*
 * Keeps the media list: ImportMediaList rebuilds the media table from a JSON array, and
 * GetMediaList reads stored entries for one source. GetIpRadios builds radio entries from up to
 * ten numbered settings without touching the database. Imported entries get type 1 and radios get
 * type 2, and each database method opens its own DbHelper on the SPadMobile instance.
 */
package com.belneria.spad.spadmobile.Managers;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Media;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaManager {

    /**
     * Replaces all stored media with the JSON array. Invalid JSON fails before the delete, so the
     * old list stays. An element missing a key is skipped, and the others are stored.
     */
    public static void ImportMediaList(String medialist) {
        try {

            JSONArray jsonArray = new JSONArray(medialist);

            // Replace the stored media list
            DbHelper dbHelper= new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<Media, Integer> mediaDao = dbHelper.getMediaRuntimeDao();
            dbHelper.deleteAllMedia();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = (JSONObject) jsonArray.get(i);
                if(obj!=null){
                    try {
                        Media media = new Media();
                        // Type 1 marks entries imported from the JSON list, as opposed to the type
                        // 2 radio entries.
                        media.setType(1);
                        media.setSource(obj.getString("Source"));
                        media.setTitle(obj.getString("Title"));
                        media.setAlbum(obj.getString("Album"));
                        media.setMediaId(obj.getString("MediaId"));
                        mediaDao.create(media);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<Media> GetMediaList(String source) {
        Context context = SPadMobile.getInstance().getApplicationContext();
        DbHelper dbHelper= new DbHelper(context);
        try {
            RuntimeExceptionDao<Media, Integer> mediaDao = dbHelper.getMediaRuntimeDao();
            // Matches the "source" column exactly. When the query throws SQLException, this
            // returns null rather than an empty list, so callers must check for null.
            return mediaDao.queryBuilder().where()
                    .eq("source", source).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Media> GetIpRadios() {
        List<Media> radioList = new ArrayList<Media>();
        // Slots 1 to 10 are read from keys such as prefIpRadio3_Name and prefIpRadio3_Url. A slot
        // is kept only when both are non-empty, so a slot with a name but an empty URL is skipped.
        // The list follows slot order.
        for (int i=1;i<11;i++) {
            String name = SPadMobile.upCatcher.getString("prefIpRadio"+i+"_Name", "");
            String url = SPadMobile.upCatcher.getString("prefIpRadio"+i+"_Url", "");
            if (!name.isEmpty() && !url.isEmpty()) {
                Media radio = new Media();
                radio.setType(2);
                radio.setTitle(name);
                // The stream URL is kept in the media id field; source and album are not set for
                // radios.
                radio.setMediaId(url);
                radioList.add(radio);
            }
        }
        return radioList;
    }
}
