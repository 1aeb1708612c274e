/*
 * Screen that lists cameras and plays a chosen one through a VideoViewer drawing into a
 * SurfaceView. ShowSelectedCamera passes mSelectedCamera to VideoViewer.playThis as an index into
 * the viewer's media list. The viewer's player is released whenever the activity pauses or is
 * destroyed. Once released, the next playThis call builds a new player.
 */
package com.belneria.spad.spadmobile.UI;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class Video extends ExtendedActionBarActivity
{
    private CameraAdapter m_adapterCamera;
    private ArrayList<CameraDefinition> m_cameras = null;
    /**
     * Index of the camera to play, passed unchanged to VideoViewer.playThis as a position in its
     * media list.
     */
    private int mSelectedCamera;

    private VideoViewer videoViewer;
    private Runnable viewCameras;
    private ListView CameraListView;

    private SurfaceView surfaceView;

    Button btn_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    /**
     * Does nothing until videoViewer is set. Otherwise it shows the surface and blocks the calling
     * thread for 500 ms before starting playback. An interrupt during the wait is only printed,
     * and playback still starts.
     */
    private void ShowSelectedCamera() {
        if (videoViewer != null) {
            surfaceView.setVisibility(View.VISIBLE);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoViewer.playThis(mSelectedCamera);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Freeing the player here releases the VLC resources while the screen is hidden. playThis
        // rebuilds them because releasePlayer leaves libvlc null.
        if (videoViewer != null) {
            videoViewer.releasePlayer();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (videoViewer != null) {
            videoViewer.releasePlayer();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    private void getCameras(){

    }

    private class CameraAdapter extends ArrayAdapter<CameraDefinition> {

        private ArrayList<CameraDefinition> items;

        public CameraAdapter(Context context, int viewId, ArrayList<CameraDefinition> items) {
            super(context, viewId, items);
            // Keeps a reference to the same list object that was handed to the ArrayAdapter.
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

           return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Runs only when m_cameras holds at least one camera, then appends each one to the adapter in
     * list order.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            if (m_cameras != null && m_cameras.size() > 0) {
                m_adapterCamera.notifyDataSetChanged();
                int i = 0;
                for (i = 0; i < m_cameras.size(); i++) {
                    m_adapterCamera.add(m_cameras.get(i));
                }
            }
        }
    };

}
