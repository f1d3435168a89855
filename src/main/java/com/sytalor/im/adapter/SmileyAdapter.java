/*
 * Grid adapter for one page of smiley images. Its cells show drawables named smiley_ plus an
 * index, from startIndex to endIndex, followed by one delete cell. Drawables are looked up by name
 * at bind time, and getItem returns null, so click handling works from the cell position.
 */
package com.sytalor.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytalor.im.R;

public class SmileyAdapter extends BaseAdapter {
    private Context context;
    private final int startIndex;
    private final int endIndex;
    private Resources resources;
    private LayoutInflater inflater;

    public SmileyAdapter(Context context, int startIndex, int endIndex) {
        this.context = context;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The range is inclusive, so 0 to 19 gives 20 smileys plus the delete cell, 21 cells in all.
     */
    @Override
    public int getCount() {
        // one extra cell for the delete button
        return this.endIndex - this.startIndex + 1 + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Only the last cell has an index past endIndex; it keeps resId 0 and shows the delete
        // drawable. Example: with startIndex 20 and endIndex 39, i = 5 gives smiley_25, and i = 20
        // gives 40, which shows the delete image.
        int index = this.startIndex + i;
        int resId = 0;
        if (index <= this.endIndex) {
            // getIdentifier finds the drawable by name in this app's package and returns 0 when
            // none exists.
            resId = this.resources.getIdentifier("smiley_" + index, "drawable",
                    this.context.getPackageName());
        }
        RelativeLayout rl = (RelativeLayout) inflater.inflate(
                R.layout.smiley_item_view, parent, false);
        ImageView iv = (ImageView) rl.findViewById(R.id.smiley_view);
        if (resId != 0) {
            iv.setImageResource(resId);
        } else {
            iv.setImageResource(R.drawable.del_btn_nor);
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return rl;
    }
}
