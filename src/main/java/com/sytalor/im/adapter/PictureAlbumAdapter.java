/*
 * Shows picture albums in a RecyclerView, each row with a cover image, name, picture count and a
 * check icon reflecting the album's selected flag. Holder creation and binding live in static
 * methods of AlbumViewHolder, which take the adapter and read its inflater, cover size and album
 * list. Each bind attaches a PositionClickListener built from the adapter and the row position.
 * The OnAlbumClickListener passed to setOnAlbumClickListener is kept in the package-visible
 * listener field.
 */
package com.sytalor.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.PictureAlbum;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.util.ArrayList;

public class PictureAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PictureAlbum> albums;

    Context context;

    LayoutInflater inflater;

    /**
     * Cover size in pixels, used for both width and height.
     */
    private int imageSize;

    OnAlbumClickListener listener;

    public PictureAlbumAdapter(Context context,ArrayList<PictureAlbum> albums){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
        Resources res = context.getResources();
        imageSize = res.getDimensionPixelSize(R.dimen.size_80dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AlbumViewHolder.createViewHolder(this,parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder.bindViewHolder(this,holder,position);
    }

    @Override
    public int getItemCount() {
        return albums==null?0:albums.size();
    }

    public Object getAlbum(int position){
        return albums.get(position);
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder{

        public ImageView coverView;
        public TextView titleView;
        public ImageView checkView;
        public TextView sizeView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView)itemView.findViewById(R.id.album_img);
            titleView = (TextView)itemView.findViewById(R.id.album_title);
            checkView = (ImageView)itemView.findViewById(R.id.selected);
            sizeView = (TextView)itemView.findViewById(R.id.album_size);
        }

        public static RecyclerView.ViewHolder createViewHolder(PictureAlbumAdapter adapter,ViewGroup parent){
            View view = adapter.inflater.inflate(R.layout.album_select_item,parent,false);
            return new AlbumViewHolder(view);
        }

        public static void bindViewHolder(PictureAlbumAdapter adapter,RecyclerView.ViewHolder holder,int position){
            AlbumViewHolder albumViewHolder = (AlbumViewHolder)holder;
            PictureAlbum album = (PictureAlbum)adapter.getAlbum(position);
            // Appending an empty string turns the album name into text before setText.
            albumViewHolder.titleView.setText(album.getAlbumName()+"");
            // Loads the cover from its URI into an imageSize square with a placeholder; the album
            // background frame is set on every bind.
            ImageUtils.showUriImage(album.getCoverUri(),albumViewHolder.coverView,adapter.imageSize,adapter.imageSize,R.drawable.icon_photo_default);
            albumViewHolder.coverView.setBackgroundResource(R.drawable.bg_album);
            int selectRes = album.isSelected()?R.drawable.icon_img_select:R.drawable.icon_img_unselect;
            albumViewHolder.checkView.setImageResource(selectRes);

            // The position is captured at bind time, and each rebind sets a new listener in place
            // of the old one.
            albumViewHolder.itemView.setOnClickListener(new PositionClickListener(adapter,position));
            // Shows the number of pictures in the album in parentheses followed by a counting
            // word; 12 pictures show as (12张).
            albumViewHolder.sizeView.setText("("+album.getPictureItems().size()+"张)");
        }
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener){
        this.listener = listener;
    }

    public static interface OnAlbumClickListener{
        public void onAlbumClick(int position);
    }
}
