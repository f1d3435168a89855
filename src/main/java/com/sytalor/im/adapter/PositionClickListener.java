/*
 * On click, reports its fixed position to the owning PictureAlbumAdapter's listener, and does
 * nothing when no listener is set.
 */
package com.sytalor.im.adapter;

import android.view.View;

final class PositionClickListener implements View.OnClickListener
{
	final PictureAlbumAdapter owner;

	final int position;

	PositionClickListener(PictureAlbumAdapter owner, int position)
	{
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		if(owner.listener != null)
			owner.listener.onAlbumClick(position);
	}
}
