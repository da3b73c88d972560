/*
 * Lists the device's photo albums from the MediaStore and returns one picked photo to the calling
 * activity. The constructor wires both lists and hands reloadAlbums to StoragePermissionHelper.
 * AlbumLoadTask reads every image newest first off the UI thread and keeps the first row of each
 * bucket as that album's entry. Back on the UI thread it sets the album adapter and calls
 * showAlbum, which queries the chosen bucket into albumPhotos; PhotoGridAdapter and the grid's
 * click listener both read that list. The album position and saved list and grid states come in
 * from the caller and go back out through the getters, so a recreated screen reopens where it was.
 */
package galsavio.new_year_2015_fireworks.custom_galry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.permission.StoragePermissionHelper;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashSet;

import com.bumptech.glide.Glide;

/**
 * Drives the single-photo screen: the device's albums on the left, the chosen album's photos on
 * the right. A tap on a photo returns its content Uri to the caller as the "image_uri" extra.
 */
public class PhotoSelectionController {
    private final Activity activity;
    private final ListView albumList;
    private final GridView photoGrid;
    private final TextView emptyText;
    private final LoadingDialog imageLoader;
    /**
     * Index into albums of the album shown; a restored value may exceed the current album count,
     * which showAlbum treats as an empty album.
     */
    private int albumPosition;
    /**
     * Restored each time an album adapter is set and never cleared, so every reload keeps the
     * album list's scroll.
     */
    private Parcelable albumListState;
    /**
     * Restored once by showAlbum and then set to null, so later album switches open the grid at
     * its top.
     */
    private Parcelable photoGridState;
    private ArrayList<Album> albums;
    /**
     * Replaced with a new list in showAlbum, not cleared; the grid adapter and the click listener
     * read it through this field, so they see the new list.
     */
    private ArrayList<Uri> albumPhotos = new ArrayList<>();
    /**
     * Null until the first load starts; resume relies on that to tell that no load was ever begun.
     */
    private AlbumLoadTask albumLoadTask;

    /**
     * The selected-photos strip of the multi-photo screen has no use here, so its list view is
     * not kept.
     */
    PhotoSelectionController(Activity activity, LinearLayout gallery, HListView selectedList, LoadingDialog imageLoader,
                             int albumPosition, Parcelable albumListState, Parcelable photoGridState) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.albumPosition = albumPosition;
        this.albumListState = albumListState;
        this.photoGridState = photoGridState;
        albumList = gallery.findViewById(R.id.listViewImage);
        photoGrid = gallery.findViewById(R.id.gridGallery);
        emptyText = gallery.findViewById(R.id.textview_no_gallery_image);
        albumList.setOnItemClickListener((parent, view, position, id) -> showAlbum(position));
        // The grid position indexes albumPhotos directly, since PhotoGridAdapter shows that list
        // in the same order.
        photoGrid.setOnItemClickListener((parent, view, position, id) -> returnPhoto(albumPhotos.get(position)));
        // If the helper does not run reloadAlbums now, albumLoadTask stays null and resume starts
        // the load later.
        StoragePermissionHelper.runWithPermission(activity, this::reloadAlbums);
    }

    public void reloadAlbums() {
        // Cancels any load still in progress before the new task is created and stored in
        // albumLoadTask.
        release();
        (albumLoadTask = new AlbumLoadTask()).execute();
    }

    /**
     * Loads the albums when none were loaded for want of the storage permission and it was
     * granted while the screen was away, e.g. in the app's settings.
     */
    public void resume() {
        if (albumLoadTask == null && StoragePermissionHelper.hasStoragePermission(activity)) {
            reloadAlbums();
        }
    }

    public void release() {
        if (albumLoadTask != null) {
            albumLoadTask.cancel();
        }
    }

    public int getAlbumPosition() {
        return albumPosition;
    }

    public Parcelable getSavedRPosition() {
        // Captures the list's state at the moment of the call and also keeps it, so a later reload
        // restores the same scroll.
        albumListState = albumList.onSaveInstanceState();
        return albumListState;
    }

    public Parcelable getSavedGridPosition() {
        // Kept until the next showAlbum restores it.
        photoGridState = photoGrid.onSaveInstanceState();
        return photoGridState;
    }

    private void returnPhoto(Uri uri) {
        Intent intent = new Intent();
        // The caller reads the picked photo from this extra as a Parcelable Uri.
        intent.putExtra("image_uri", uri);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Lists the photos of the album at position, newest first; an album that is gone, or has no
     * photos, shows the empty text.
     */
    private void showAlbum(int position) {
        albumPosition = position;
        albumPhotos = new ArrayList<>();
        // Guards against a stored position that no longer exists, e.g. position 5 with 3 albums;
        // albumPhotos then stays empty and the empty text shows.
        if (position < albums.size()) {
            // Exactly one album ends up checked, which AlbumAdapter draws with the selected
            // background.
            for (int i = 0; i < albums.size(); i++) {
                albums.get(i).checked = i == position;
            }
            // Only _ID is read, and each photo's content Uri is rebuilt from it; sorting by
            // datetaken descending puts the newest photo first.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID}, "bucket_id=?",
                    new String[]{albums.get(position).bucketId}, "datetaken DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    albumPhotos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                }
                cursor.close();
            }
        }
        ((BaseAdapter) albumList.getAdapter()).notifyDataSetChanged();
        // A new adapter on each call points the grid at the freshly built albumPhotos list.
        photoGrid.setAdapter(new PhotoGridAdapter(activity));
        if (photoGridState != null) {
            photoGrid.onRestoreInstanceState(photoGridState);
            photoGridState = null;
        }
        // INVISIBLE keeps the empty grid's space in the layout while the text shows.
        emptyText.setVisibility(albumPhotos.isEmpty() ? View.VISIBLE : View.GONE);
        photoGrid.setVisibility(albumPhotos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * bucketId keys the photo query in showAlbum, cover is the Uri of the album's newest photo,
     * and checked marks the album on screen.
     */
    private static class Album {
        String bucketId;
        String displayName;
        Uri cover;
        boolean checked;
    }

    /**
     * One entry per album, named by its display name and shown with its newest photo.
     */
    private class AlbumLoadTask extends BackgroundTask<String, String, ArrayList<Album>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown only when not already up, so a reload started during a load does not show it
            // twice.
            if (imageLoader != null && !imageLoader.isShowing()) {
                imageLoader.show();
            }
        }

        @Override
        protected ArrayList<Album> doInBackground(String s) {
            ArrayList<Album> found = new ArrayList<>();
            HashSet<String> seenBuckets = new HashSet<>();
            // All images across every bucket, newest first, so the first row met for a bucket is
            // that bucket's newest photo.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.BUCKET_ID},
                    null, null, "datetaken DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Album album = new Album();
                    album.cover = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                    album.displayName = cursor.getString(1);
                    album.bucketId = cursor.getString(2);
                    // add returns false for a bucket already seen, so each bucket yields one
                    // Album, ordered by its newest photo: rows from buckets A, B, A give albums A
                    // then B.
                    if (seenBuckets.add(album.bucketId)) {
                        found.add(album);
                    }
                }
                cursor.close();
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<Album> found) {
            super.onPostExecute(found);
            if (imageLoader != null && imageLoader.isShowing()) {
                imageLoader.dismiss();
            }
            // Must be set before the adapter and showAlbum read albums.
            albums = found;
            albumList.setAdapter(new AlbumAdapter(activity));
            if (albumListState != null) {
                albumList.onRestoreInstanceState(albumListState);
            }
            // Reopens the album at albumPosition; with no albums found the position is out of
            // range and the empty text shows.
            showAlbum(albumPosition);
        }

        @Override
        protected void onError(Exception e) {
            // On failure albums and the lists keep their earlier state; only the dialog is closed.
            if (imageLoader != null && imageLoader.isShowing()) {
                imageLoader.dismiss();
            }
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        AlbumAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // albums is set in onPostExecute before this adapter is created, so it is never null
            // here.
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the root's layout parameters from the row XML are
                // not applied.
                convertView = inflater.inflate(R.layout.grid_collage_row_album_item, null);
            }
            Album album = albums.get(position);
            // The checked flag set in showAlbum picks the selected background; every other row
            // gets the normal one.
            convertView.setBackgroundResource(album.checked ? R.drawable.gallery_grid_background : R.drawable.gallery_click_background);
            Glide.with(activity).load(album.cover).into((ImageView) convertView.findViewById(R.id.imageView1));
            ((TextView) convertView.findViewById(R.id.albumName)).setText(album.displayName);
            return convertView;
        }
    }

    private class PhotoGridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        PhotoGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return albumPhotos.size();
        }

        @Override
        public Uri getItem(int position) {
            return albumPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated once per recycled view; the tick is hidden here and stays hidden on
                // reuse.
                convertView = inflater.inflate(R.layout.grid_collage_row_multiphoto_item, null);
                // One tap picks the photo, so the tick of the multi-photo screen is not shown.
                convertView.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
            }
            // Recycled views reuse the same ImageView, and Glide replaces its earlier request, so
            // a scrolled row shows the placeholder until the new photo loads.
            Glide.with(activity).load(albumPhotos.get(position)).placeholder(R.drawable.loading)
                    .into((ImageView) convertView.findViewById(R.id.imageView1));
            return convertView;
        }
    }
}
