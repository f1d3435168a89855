/*
 * Lets the user pick gallery images or take one photo, and returns their file paths to the caller
 * as a String[] under resultKey. onCreate starts an AlbumLoadTask that queries MediaStore in the
 * background; its listener passes the album list to showAlbums, which builds the grid adapter and
 * the adapter for the album popup. The selection and the album list sit in the public static
 * selectedItems and albums, so they outlive this instance and are reachable from other classes;
 * onBackPressed clears and nulls both when the screen closes. A result is set by
 * returnSelectedImages or by the camera branch of onActivityResult, always before onBackPressed
 * finishes the screen.
 */
package com.sytalor.im.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.PictureAlbumAdapter;
import com.sytalor.im.adapter.PictureSelectAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.model.PictureAlbum;
import com.sytalor.im.model.PictureItem;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PicturePickActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView pictureList;
    TextView albumNameText;
    private Button confirmButton;
    private TextView previewButton;

    private String cameraImagePath;
    String selectedAlbumId;
    /**
     * onCreate overwrites this with maxSelectCount minus the number the caller says is already
     * chosen; that value is the second number on the confirm button.
     */
    static int remainingCount = PicturePickActivity.maxSelectCount;
    ViewStub albumViewStub;
    RecyclerView albumList;

    /**
     * Created fresh in each onCreate with capacity maxSelectCount and set to null by onBackPressed
     * when the screen closes, so it is only usable between those two calls.
     */
    public static ArrayList<PictureItem> selectedItems;
    PictureSelectAdapter pictureAdapter;
    PictureAlbumAdapter albumAdapter;

    AlbumLoadTask albumLoader;
    TextView titleText;

    /**
     * Public and mutable, so a caller can change it before launching; onCreate reads it to size
     * selectedItems and to compute remainingCount.
     */
    public static int maxSelectCount = 9;
    public static String resultKey = "images";
    /**
     * Index 0 holds the combined album built by loadAlbums, and the bucket albums follow;
     * showAlbums sets it and onBackPressed empties and nulls it.
     */
    public static ArrayList<PictureAlbum> albums;

    /**
     * Sent as AlbumPosition when the preview screen opens.
     */
    int selectedAlbumIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_pick_layout);
        // Restores the camera target path so that a photo result arriving after the activity was
        // recreated can still find its file in onActivityResult.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
        }

        // Must exist before initViews, because initViews calls updateConfirmState, which reads
        // selectedItems.size().
        selectedItems = new ArrayList<>(maxSelectCount);

        int selectedImages = getIntent().getIntExtra("alreadySelectedImages", 0);
        // Example: with maxSelectCount 9 and alreadySelectedImages 3, remainingCount is 6; without
        // the extra it counts as 0, giving 9.
        remainingCount = maxSelectCount - selectedImages;

        initViews();

        // The task runs with an empty parameter array; deliverResult skips delivery while listener
        // is null, so the listener must be set before the result arrives.
        albumLoader = (AlbumLoadTask) TaskExecutor.execute(new AlbumLoadTask(), new String[0]);
        albumLoader.setListener(new AlbumListCallback(this));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }

    private void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.pic_preview).setOnClickListener(this);
        albumNameText = (TextView) findViewById(R.id.select_album);
        findViewById(R.id.select_album_layout).setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_right);
        confirmButton.setVisibility(View.VISIBLE);
        previewButton = (TextView) findViewById(R.id.pic_preview);
        previewButton.setOnClickListener(this);
        // Starts disabled; with the empty selection, updateConfirmState keeps both buttons
        // disabled and sets their plain labels.
        confirmButton.setEnabled(false);
        updateConfirmState();
        confirmButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.picture_title);

        pictureList = (RecyclerView) findViewById(R.id.recycle_view);
        pictureList.setHasFixedSize(true);
        // Four columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        pictureList.setLayoutManager(manager);

        // The album panel stays an uninflated stub until showAlbumPopup first makes it visible.
        albumViewStub = (ViewStub) findViewById(R.id.album_pick_view_stub);
    }


    /**
     * Both adapters are built over the same list object, so clearing albums later empties what
     * both show; the album adapter is only attached when the popup first opens.
     */
    public void showAlbums(ArrayList<PictureAlbum> albumList) {
        albums = albumList;
        pictureAdapter = new PictureSelectAdapter(this, albums, this);
        pictureList.setAdapter(pictureAdapter);

        pictureAdapter.setOnPictureSelectedListener(new PictureSelectListener(this));
        pictureAdapter.setOnPictureClickListener(new PictureItemClickListener(this));
        pictureAdapter.setOnTakePhotoListener(new PictureRefreshListener(this));

        albumAdapter = new PictureAlbumAdapter(this, albums);
        albumAdapter.setOnAlbumClickListener(new AlbumSelectListener(this));
    }

    @SuppressLint("SetTextI18n")
    final void updateConfirmState() {
        int count = selectedItems.size();

        if (count == 0) {
            confirmButton.setText(getResources().getString(R.string.ok));
            previewButton.setText(getResources().getString(R.string.btn_preview));
            confirmButton.setEnabled(false);
            previewButton.setEnabled(false);
        } else {
            confirmButton.setText(getResources().getString(R.string.ok_image_more, count, remainingCount));
            confirmButton.setEnabled(true);
            previewButton.setText(getResources().getString(R.string.btn_preview) + "(" + count + ")");
            previewButton.setEnabled(true);
        }
    }

    /**
     * Returns early with a toast when no app can handle image capture; otherwise the photo is
     * written to a cache file named by a yyyyMMdd_HHmmss timestamp, and request code 100 routes
     * the result back to onActivityResult.
     */
    final void openCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) == null) {
            ActivityNavigator.showToast("没有照相机");
            return;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Kept in a field and in saved instance state, because the capture result carries no path
        // of its own.
        cameraImagePath = CacheManager.getMessageCacheDir() + timeStamp + ".jpg";
        File file = new File(cameraImagePath);

        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(camera, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_DONE is checked before RESULT_OK and for any request code. It returns the
        // current selection and closes this screen.
        if (resultCode == ShowAlbumPictureActivity.RESULT_DONE) {
            returnSelectedImages();
            // Hiding the panel first makes onBackPressed take its closing branch instead of only
            // hiding the panel.
            if (albumList != null) {
                albumList.setVisibility(View.GONE);
            }
            onBackPressed();
        } else if (resultCode == RESULT_OK) {
            // Only request codes 100 (camera) and 108 (preview) are handled; other codes are
            // ignored.
            switch (requestCode) {
                case 100: {
                    // The camera result returns only the new photo's path, as a one-element array,
                    // regardless of any gallery selection.
                    File file = new File(cameraImagePath);
                    Uri uri = Uri.fromFile(file);
                    Toaster.notifyMediaScanner(this, uri);

                    Intent intent = new Intent();
                    intent.putExtra(resultKey, new String[]{cameraImagePath});
                    setResult(RESULT_OK, intent);

                    // Cleared so the path is not reused by a later capture.
                    cameraImagePath = null;
                    onBackPressed();
                    break;
                }
                case 108: {
                    // Redraws the grid and button labels from the shared selectedItems after the
                    // preview screen returns.
                    pictureAdapter.notifyDataSetChanged();
                    updateConfirmState();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press while the album panel is showing only hides it; otherwise the shared
        // lists are emptied and the screen closes with a fade.
        if (albumList != null && albumList.getVisibility() == View.VISIBLE) {
            hideAlbumPopup();
        } else {
            selectedItems.clear();
            selectedItems = null;
            if (albums != null) {
                albums.clear();
                albums = null;
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Same sequence as the RESULT_DONE branch of onActivityResult: set the result,
                // hide the panel, then close.
                returnSelectedImages();
                if (albumList != null) {
                    albumList.setVisibility(View.GONE);
                }
                onBackPressed();
                break;

            case R.id.select_album_layout: {
                if (albumList != null && albumList.getVisibility() == View.VISIBLE) {
                    hideAlbumPopup();
                } else {
                    showAlbumPopup();
                }
                break;
            }
            case R.id.pic_preview: {
                // Opens the preview at item 0 with PreviewType 2; request code 108 makes
                // onActivityResult refresh the grid on return.
                Intent intent = new Intent(PicturePickActivity.this, ShowAlbumPictureActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("AlbumPosition", selectedAlbumIndex);
                intent.putExtra("PreviewType", 2);
                startActivityForResult(intent, 108);
                break;
            }
            case R.id.back_layout:
                onBackPressed();
                break;
        }
    }

    /**
     * Collects image paths in selection order and sets RESULT_OK; an empty selection yields an
     * empty array, still with RESULT_OK.
     */
    private void returnSelectedImages() {
        String[] urls = new String[selectedItems.size()];
        int index = 0;
        for (PictureItem item : selectedItems) {
            urls[index] = item.getImagePath();
            index += 1;
        }

        Intent intent = new Intent();
        intent.putExtra(resultKey, urls);
        setResult(RESULT_OK, intent);
    }

    /**
     * Uses raw AsyncTask types, so doInBackground casts its parameters to String[] and
     * onPostExecute casts its result to the album list.
     */
    static class AlbumLoadTask extends AsyncTask {
        AlbumLoadListener listener;
        String[] projection = null;

        public AlbumLoadTask() {
            // WIDTH and HEIGHT are requested only on API 16 and above, matching the check that
            // reads them inside loadAlbums.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                projection = new String[]{
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT};
            } else {
                projection = new String[]{
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
            }
        }

        public void setListener(AlbumLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadAlbums((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverResult((ArrayList<PictureAlbum>) o);
        }

        /**
         * Builds one combined album plus one album per bucket from rows sorted newest first; each
         * image goes into its bucket album, while the combined album takes only images that pass
         * the size rule, after a placeholder entry. Returns null if the task was cancelled before
         * it started querying.
         */
        protected ArrayList<PictureAlbum> loadAlbums(String... parameters) {
            if (!isCancelled()) {
                ContentResolver resolver = App.getInstance().getContentResolver();
                Cursor cursor = MediaStore.Images.Media.query(resolver,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, "date_added desc,date_modified desc ");

                final HashMap<String, PictureAlbum> albumMap = new HashMap<>();

                final ArrayList<PictureAlbum> albums = new ArrayList<>(12);
                PictureAlbum album = new PictureAlbum();
                // The combined album uses the literal string "null" as its id, so it cannot be
                // mistaken for a real bucket id, and it starts out selected.
                album.setAlbumId("null");
                album.setAlbumName(App.getInstance().getResources().getString(R.string.picture_title));
                album.setIsSelected(true);

                // A type 1 item labelled 拍摄照片 (take photo) is added before the loop, so it always
                // sits at position 0 of the combined album.
                PictureItem cameraItem = new PictureItem();
                cameraItem.setName("拍摄照片");
                cameraItem.setType(1);
                album.addPictureItem(cameraItem);

                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    String albumId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    // -1 marks an unknown size, which the size rule below treats as acceptable.
                    int width = -1;
                    int height = -1;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        int widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
                        if (widthIndex != -1) {
                            width = cursor.getInt(widthIndex);
                        }
                        int heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
                        if (heightIndex != -1) {
                            height = cursor.getInt(heightIndex);
                        }
                    }

                    Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().
                            appendPath(Long.toString(id)).build();

                    PictureItem item = new PictureItem();
                    item.setName(name);
                    item.setImagePath(path);
                    item.setPhotoUri(photoUri);

                    // The map keeps one album per bucket id; a bucket is created on its first,
                    // newest image, which also becomes its cover, so the bucket order follows the
                    // date of each bucket's newest image.
                    if (albumMap.containsKey(albumId)) {
                        PictureAlbum alb = albumMap.get(albumId);
                        alb.addPictureItem(item);
                    } else {
                        PictureAlbum alb = new PictureAlbum();
                        alb.setAlbumId(albumId);
                        alb.setAlbumName(albumName);
                        alb.setCoverUri(item.getPhotoUri());
                        alb.addPictureItem(item);

                        albums.add(alb);
                        albumMap.put(albumId, alb);
                    }

                    // Example: a 300x150 image stays in its bucket album but is left out of the
                    // combined album; an image whose width column is missing is kept. The combined
                    // album's cover is the first image it keeps.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        // 尺寸已知时只收录宽高都大于200的图片
                        if ((width > 200 && height > 200) || width == -1 || height == -1) {
                            album.addPictureItem(item);
                            if (album.getCoverUri() == null) album.setCoverUri(item.getPhotoUri());
                        }
                    } else {
                        album.addPictureItem(item);
                        if (album.getCoverUri() == null) album.setCoverUri(item.getPhotoUri());
                    }

                }
                cursor.close();
                albumMap.clear();

                // Inserted at index 0 after the loop so the combined album comes before every
                // bucket album.
                albums.add(0, album);
                return albums;
            }
            return null;
        }


        /**
         * Runs on the main thread; delivery is skipped when the task was cancelled, the result is
         * null or no listener is set.
         */
        protected void deliverResult(ArrayList<PictureAlbum> albums) {
            if (!isCancelled()) {
                //调用成功
                if (albums != null && listener != null) {
                    listener.onAlbumsLoaded(albums);
                }
            }
        }

        interface AlbumLoadListener {
            void onAlbumsLoaded(ArrayList<PictureAlbum> albums);
        }
    }

    /**
     * The first call inflates the stub, finds album_select and sets up its layout manager and the
     * content_view click listener; later calls skip that setup because albumList is no longer
     * null, and only reattach the adapter and replay the slide-in animation.
     */
    private void showAlbumPopup() {
        albumViewStub.setVisibility(View.VISIBLE);

        if (albumList == null) {
            albumList = (RecyclerView) findViewById(R.id.album_select);

            findViewById(R.id.content_view).setOnClickListener(new AlbumPanelToggleListener(this));
            albumList.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(OrientationHelper.VERTICAL);
            albumList.setLayoutManager(manager);
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_up_in);
        albumList.setAnimation(animation);
        albumList.setAdapter(albumAdapter);
        albumList.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the slide-out animation while hiding the list; if the list was never inflated, the
     * stub itself is hidden instead.
     */
    final void hideAlbumPopup() {
        if (albumList != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_up_out);
            animation.setAnimationListener(new AlbumAnimationListener(this));
            albumList.setAnimation(animation);
            albumList.setVisibility(View.GONE);
        } else {
            albumViewStub.setVisibility(View.GONE);
        }
    }
}
