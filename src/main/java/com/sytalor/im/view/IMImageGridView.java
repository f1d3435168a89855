/*
 * Shows the device's gallery images as thumbnails in a horizontally scrolling grid. When inflation
 * finishes, it sets up the RecyclerView and starts ImageQueryTask. That task reads image ids from
 * MediaStore on a background thread and turns them into content URIs. On the main thread, the
 * result is wrapped in ImageGridAdapter and set on the list. Leaving the window cancels a query
 * that has not finished. The layout must contain a RecyclerView with id recycle_view, and the item
 * layout must contain the three views ImageViewHolder looks up.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;

import java.util.ArrayList;

public class IMImageGridView extends RelativeLayout {
    /**
     * Only the id column is read; each id is enough to build the image's content URI.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID};

    int thumbSize;

    public interface OnImageSelectListener {
        public void onImageSelected(String path);
    }

    Context context;
    RecyclerView recyclerView;
    ImageQueryTask queryTask;
    LayoutInflater inflater;
    OnImageSelectListener listener;

    public IMImageGridView(Context context) {
        this(context, null);
    }

    public IMImageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.size_120dp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        // With HORIZONTAL orientation the span count of 2 is the number of rows, and the list
        // scrolls sideways.
        GridLayoutManager manager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        queryTask = new ImageQueryTask();
        TaskExecutor.execute(queryTask, new String[0]);
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    class ImageQueryTask extends AsyncTask<String, Void, ArrayList<Uri>> {

        protected ArrayList<Uri> doInBackground(String... values) {
            if(isCancelled()) {
                return null;
            }
            // Newest images come first, sorted by DATE_ADDED descending.
            Cursor cursor = App.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,MediaStore.Images.Media.DATE_ADDED + " desc ");
            ArrayList<Uri> list = new ArrayList<Uri>(cursor.getCount());
            while(cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Appends the id as a path segment, e.g. id 42 gives EXTERNAL_CONTENT_URI followed
                // by /42.
                list.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build());
            }
            cursor.close();
            return list;
        }

        protected void onPostExecute(ArrayList<Uri> result) {
            onImagesLoaded(result);
        }

        /**
         * A null result, from a task cancelled before querying, leaves the grid without an
         * adapter.
         */
        protected void onImagesLoaded(ArrayList<Uri> result) {
            if(isCancelled()) {
                return;
            }
            if(result != null) {
                recyclerView.setAdapter(new ImageGridAdapter(result));
            }
        }
    }

    class ImageGridAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        ArrayList<Uri> uris;
        /**
         * Position whose send button and mask are shown; -1 means no item is selected, so every
         * bound item hides them.
         */
        int selectedPosition = -1;

        final IMImageGridView gridView;

        public ImageGridAdapter(ArrayList<Uri> uris) {
            this.uris = uris;
            this.gridView = IMImageGridView.this;
        }

        @Override
        public int getItemCount() {
            return uris == null ? 0 : uris.size();
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.image_gallery_item, parent, false);
            return new ImageViewHolder(v);
        }

        /**
         * Both views are set visible or gone on every bind because holders are reused for other
         * positions and would otherwise keep the state of the item they showed before.
         */
        public void bindHolder(ImageViewHolder holder, final int position) {
            if(selectedPosition == position) {
                holder.sendButton.setVisibility(View.VISIBLE);
                holder.maskView.setVisibility(View.VISIBLE);
            } else {
                holder.sendButton.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
            }
            // Thumbnails load at thumbSize square, with a transparent placeholder shown while
            // loading.
            ImageUtils.showUriImage(uris.get(position), holder.thumbnail, thumbSize, thumbSize, R.drawable.transparent);
            // New listeners are created on each bind so that they carry this holder and the
            // current position.
            holder.thumbnail.setOnClickListener(new GridItemClickListener(this, holder, position));
            holder.sendButton.setOnClickListener(new GridItemSendListener(this));
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            bindHolder(holder, position);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView sendButton;
        public View maskView;

        public ImageViewHolder(View view){
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.image_top);
            sendButton = (TextView)view.findViewById(R.id.btn_send_top);
            maskView = view.findViewById(R.id.maskView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The task is cancelled, with interruption allowed, only while it is still pending or
        // running; a finished task is left alone.
        if(queryTask != null && queryTask.getStatus() != AsyncTask.Status.FINISHED) {
            queryTask.cancel(true);
        }
    }
}
