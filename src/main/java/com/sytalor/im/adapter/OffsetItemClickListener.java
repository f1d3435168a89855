/*
 * Turns a click at position i in one AdapterView into offset + i and passes it to the owning
 * SmileyPagerAdapter's listener, if one is set; any index above limit is reported as -1.
 */
package com.sytalor.im.adapter;

import android.view.View;
import android.widget.AdapterView;

class OffsetItemClickListener implements AdapterView.OnItemClickListener
{
	final SmileyPagerAdapter owner;

	final int offset;
	final int limit;

	OffsetItemClickListener(SmileyPagerAdapter owner,int offset, int limit)
	{
		this.owner = owner;
		this.offset = offset;
		this.limit = limit;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		int index = offset + i;
		if(index > limit)
		{
			index = -1;
		}
		if(owner.listener != null)
		{
			owner.listener.onSmileySelected(index);
		}
	}
}
