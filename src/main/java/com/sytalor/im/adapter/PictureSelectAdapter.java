/*
 * Shows the pictures of one album at a time as square grid cells. Each item's type picks either a
 * take-photo cell or a picture cell with its own check icon. The album list and the index of the
 * shown album are static, so all instances share them, and each new adapter resets the index to
 * the first album. items points to the shown album's own list, so selection flags set through
 * PictureItemClickListener stay on the PictureItem objects when selectAlbum switches albums. In
 * picture cells, taps on the image go to PictureClickListener and taps on the check go to
 * PictureItemClickListener; the take-photo cell uses ActionClickListener.
 */
package com.sytalor.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sytalor.im.R;
import com.sytalor.im.model.PictureAlbum;
import com.sytalor.im.model.PictureItem;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.util.ArrayList;

public class PictureSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static: assigning it in any constructor replaces the albums for every instance.
     */
    private static ArrayList<PictureAlbum> albums;
    private static int currentAlbumIndex = 0;
    ArrayList<PictureItem> items;

    Context context;
    LayoutInflater inflater;

    Activity activity;
    OnPictureSelectedListener selectedListener;
    OnTakePhotoListener takePhotoListener;
    OnPictureClickListener clickListener;

    private int itemSize;

    public PictureSelectAdapter(Context context, ArrayList<PictureAlbum> albums, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
        this.currentAlbumIndex = 0;
        // The album list must be non-empty, since the first album's items are read here.
        this.items = this.albums.get(currentAlbumIndex).getPictureItems();
        // Each cell is a quarter of the width DeviceUtil reports; for example, 1080 gives 270.
        itemSize = DeviceUtil.getPhysicalWidth(context)/4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result = null;
        // view type 1: take-photo entry, 2: picture
        if (viewType == 1) {
            result = TakePhotoViewHolder.createViewHolder(this, parent);
        } else if (viewType == 2) {
            result = PictureViewHolder.createViewHolder(this, parent);
        }

        // Only a created holder is resized; its size is forced to the square cell whatever the
        // inflated layout says.
        if (result != null) {
            result.itemView.getLayoutParams().width = itemSize;
            result.itemView.getLayoutParams().height = itemSize;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the same type value used at creation, so the binder matches the holder.
        int type = getItemViewType(position);
        if (type == 1) {
            TakePhotoViewHolder.bindViewHolder(this, holder, position);
        } else if (type == 2) {
            PictureViewHolder.bindViewHolder(this, holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so the take-photo cell is an entry in the
        // album's list like any picture.
        PictureItem item = (PictureItem) getItem(position);
        return item.getType();
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public ImageView selectView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.album_img);
            selectView = (ImageView) itemView.findViewById(R.id.selected);
        }

        public static RecyclerView.ViewHolder createViewHolder(PictureSelectAdapter adapter, ViewGroup parent) {
            View view = adapter.inflater.inflate(R.layout.picture_select_item, parent, false);
            return new PictureViewHolder(view);
        }

        public static void bindViewHolder(PictureSelectAdapter adapter, RecyclerView.ViewHolder holder, int position) {

            PictureViewHolder pictureHolder = (PictureViewHolder) holder;

                /*
                 * Begin to show picture.
                 */
            PictureItem item = (PictureItem) adapter.getItem(position);
            // The photo is shown at the cell size, with a placeholder.
            ImageUtils.showUriImage(item.getPhotoUri(), pictureHolder.photoView, adapter.itemSize, adapter.itemSize, R.drawable.icon_photo_default);
            int selectRes = item.isSelected() ? R.drawable.icon_img_select : R.drawable.icon_img_unselect;
            pictureHolder.selectView.setImageResource(selectRes);
            // Separate listeners: the check toggles selection and the image goes to
            // PictureClickListener; both capture the position at bind time.
            pictureHolder.selectView.setOnClickListener(new PictureItemClickListener(item,pictureHolder,adapter,position));
            pictureHolder.photoView.setOnClickListener(new PictureClickListener(adapter,item,position));
        }
    }

    static class TakePhotoViewHolder extends RecyclerView.ViewHolder {
        public TakePhotoViewHolder(View itemView) {
            super(itemView);
        }

        public static RecyclerView.ViewHolder createViewHolder(PictureSelectAdapter adapter, ViewGroup parent) {
            View view = adapter.inflater.inflate(R.layout.take_photo_item, parent, false);
            return new TakePhotoViewHolder(view);
        }

        public static void bindViewHolder(PictureSelectAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            // This cell has no data to bind; only its click listener is set.
            holder.itemView.setOnClickListener(new ActionClickListener(adapter));
        }
    }

    public void selectAlbum(int index) {
        // An out-of-range index keeps the current album, yet the list is still refreshed.
        if (index >= 0 && index < albums.size()) {
            currentAlbumIndex = index;
            this.items = albums.get(currentAlbumIndex).getPictureItems();
        }
        notifyDataSetChanged();
    }

    public static interface OnPictureSelectedListener {
        public void onPictureSelected(PictureItem item, int position);
    }

    public void setOnPictureSelectedListener(OnPictureSelectedListener listener) {
        this.selectedListener = listener;
    }

    public static interface OnPictureClickListener {
        public void onPictureClick(PictureItem item, int position);
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.clickListener = listener;
    }

    public static interface OnTakePhotoListener {
        public void onTakePhotoClick();
    }

    public void setOnTakePhotoListener(OnTakePhotoListener listener) {
        this.takePhotoListener = listener;
    }
}
