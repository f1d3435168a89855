/*
 * Lets the user pick a class header background from a grid of twelve drawables and saves the
 * choice on leaving. onCreate reads the IMClass from the intent, finds its stored background name
 * in backgroundNames to set selectedIndex, then builds the grid, where BackgroundAdapter shows a
 * check mark on the cell at selectedIndex. Each cell gets a ClassBackgroundItemClickListener bound
 * to its position. The back button and the system back key both end in onBackPressed, which writes
 * backgroundNames[selectedIndex] to the class object and to ImDao before finishing, even when the
 * choice did not change.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageUtils;

public class ModifyClassBackgroundActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Parallel to backgroundNames: index i here must be the drawable named at index i there. The
	 * grid shows these ids, but the save writes the name at the same index. Both arrays hold
	 * twelve entries.
	 */
	int[] items = new int[]{ R.drawable.bg_class_header_0, R.drawable.bg_class_header_1, R.drawable.bg_class_header_2, R.drawable.bg_class_header_3, R.drawable.bg_class_header_4, R.drawable.bg_class_header_5, R.drawable.bg_class_header_6, R.drawable.bg_class_header_7, R.drawable.bg_class_header_8, R.drawable.bg_class_header_9, R.drawable.bg_class_header_10, R.drawable.bg_class_header_11 };
	GridView gridView;
	
	String[] backgroundNames = new String[] { "bg_class_header_0", "bg_class_header_1",
			"bg_class_header_2", "bg_class_header_3", "bg_class_header_4",
			"bg_class_header_5", "bg_class_header_6", "bg_class_header_7",
			"bg_class_header_8", "bg_class_header_9", "bg_class_header_10",
			"bg_class_header_11" };
	
	/**
	 * Stays 0 when the stored name matches no entry or is null, so such a class shows and saves
	 * bg_class_header_0.
	 */
	int selectedIndex = 0;
	
	IMClass classInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modify_class_background);
        
        // The caller must supply an "IMClass" extra; without it classInfo is null and the next
        // line throws.
        classInfo = (IMClass)(getIntent().getSerializableExtra("IMClass"));
        
        String currentClassBg = classInfo.getClassBackground();
        
        for(int i = 0; i < backgroundNames.length; i++) {
        	// equals is called on the known name, so a null current background simply matches
        	// nothing.
        	if(backgroundNames[i].equals(currentClassBg)) {
        		selectedIndex = i;
        		break;
        	}
        }
        
        initViews();
    }
    
    private void initViews() {
        ((TextView)findViewById(R.id.title)).setText(R.string.choose_class_background);
        
        findViewById(R.id.back_layout).setOnClickListener(this);
        
        gridView = (GridView)findViewById(R.id.class_background);
                
        BackgroundAdapter adapter = new BackgroundAdapter(this, this.items);
        
        gridView.setAdapter(adapter);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		}
	}
	    
    @Override
    public void onBackPressed() {
    	// Updates both the in-memory object and the stored class before the activity closes.
    	classInfo.setClassBackground(backgroundNames[selectedIndex]);
    	ImDao.updateClassImage(classInfo.getClassId(), backgroundNames[selectedIndex], false);
    	
    	finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }
    
    class BackgroundAdapter extends BaseAdapter {
    	private int[] items;
    	private LayoutInflater inflater;
    	private int itemSize;
    	final ModifyClassBackgroundActivity activity;
    	
    	public BackgroundAdapter(Context context, int[] items) {
    		this.activity = ModifyClassBackgroundActivity.this;
    		this.items = items;
    		this.inflater = LayoutInflater.from(context);
    		// Target decode size is a third of the screen width, for example 1080 px wide gives
    		// 360 px per side.
    		this.itemSize = DeviceUtil.getPhysicalWidth(context) / 3;
    	}

		@Override
		public int getCount() {
			return this.items.length;
		}

		@Override
		public Object getItem(int position) {
			return this.items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the grid offers one and inflates a new one only
			// otherwise.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.item_class_background, parent, false);
			}
			
			ImageView background = (ImageView) convertView.findViewById(R.id.class_background);
			ImageView selected = (ImageView) convertView.findViewById(R.id.selected);
			
			// Decodes the drawable again on every bind, sampled toward itemSize square to limit
			// memory.
			Bitmap bitmap = ImageUtils.decodeResourceSampled(convertView.getResources(), this.items[position], itemSize, itemSize);
			
			background.setImageBitmap(bitmap);
			
			// The check mark must be set both ways, because a recycled view may still carry the
			// previous cell's state.
			if(selectedIndex == position) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}
			
			// A fresh listener per bind ties the view to the position it shows now, not the one it
			// had before recycling.
			convertView.setOnClickListener(new ClassBackgroundItemClickListener(this, position));
				
			return convertView;
		}
    	
    }
    
}
