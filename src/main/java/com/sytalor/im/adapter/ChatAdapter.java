/*
 * Feeds a chat ListView from one flat list that mixes IMMessage rows with String time headers. A
 * header goes before the first message and before each message whose compareTo against the message
 * before it is positive. setMessages rebuilds the whole list without calling notifyDataSetChanged.
 * prependMessages adds an older batch at the top through buildItems, and addMessage appends one
 * message at the bottom; both of these notify. getItemViewType tells headers from messages by
 * their class and tells messages apart by getChatInOut, and getView hands each row to one of three
 * holder classes that inflate, cache and rebind its views.
 */
package com.sytalor.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.view.ChatInContentLayout;
import com.sytalor.im.view.ChatOutContentLayout;
import com.sytalor.im.view.IMMsgSendImageView;
import com.sytalor.im.view.IMSoundImageView;
import com.sytalor.im.view.IMVideoImageView;
import com.sytalor.im.view.MsgTextView;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter
{
	/**
	 * Used as the inflater's context, for dimension lookups, and by UserAvatarClickListener as the
	 * screen to navigate from.
	 */
	BaseActivity activity;

	private LayoutInflater inflater;

	// IMMessage entries interleaved with String time-span headers
	private ArrayList<Object> items;

	/**
	 * Formatted once in the constructor with imageMaxWidth for both numbers, so a 300 px maximum
	 * gives ?imageView2/0/w/300/h/300; it is then passed to the image and video views.
	 */
	String imageUrlFormat = "?imageView2/0/w/%d/h/%d";

	int imageMaxWidth;

	/**
	 * Size suffix for the 50dp avatar, appended to each non-empty avatar URL before loading.
	 */
	String avatarSuffix;

	/**
	 * Fixed for the adapter's lifetime; when true, both holders show the sender's display name on
	 * rows whose message has a user.
	 */
	boolean showUserName = false;

	/**
	 * When true, incoming avatars get no click listener; outgoing avatars never get one.
	 */
	boolean avatarClickDisabled;

	/**
	 * Time of the first message in the last non-empty list given to setMessages or buildItems;
	 * until one arrives it keeps the construction time.
	 */
	long lastMessageTime = System.currentTimeMillis();

	/**
	 * Messages use their getChatInOut value directly as the view type, so IN and OUT must match
	 * the values IMMessage reports.
	 */
	public static final int VIEW_TYPE_IN = 0;

	public static final int VIEW_TYPE_OUT = 1;

	public static final int VIEW_TYPE_TIME = 2;


	public ChatAdapter(BaseActivity activity,
					   ArrayList<IMMessage> items,
					   boolean showUserName,
					   boolean avatarClickDisabled)
	{
		this.activity = activity;

		inflater = LayoutInflater.from(activity);

		// This copy is replaced at once by setMessages below.
		this.items = new ArrayList<Object>(items);

		// Builds the header-interleaved rows and empties the caller's list.
		setMessages(items);

		this.showUserName = showUserName;

		this.avatarClickDisabled = avatarClickDisabled;

		int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_50dp);

		imageMaxWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_image_width_max);

		// Both placeholders get the same maximum width, so images are requested within a square
		// bound.
		imageUrlFormat = String.format(imageUrlFormat, imageMaxWidth, imageMaxWidth);

		avatarSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);
	}

	/**
	 * Rebuilds all rows from messages in display order and then clears the given list. Example:
	 * for messages A, B, C where only C compares greater than B, the rows are [hA, A, B, hC, C].
	 */
	public void setMessages(ArrayList<IMMessage> items)
	{
		ArrayList<Object> chatItems = new ArrayList<Object>(items.size());

		IMMessage prevMessage = null;

		// An empty input yields an empty row list and leaves lastMessageTime unchanged.
		if(items.size() > 0)
		{
			String timeSpan = DateUtils.formatSmartDateTime(items.get(0).getMsgTime());

			chatItems.add(timeSpan);
		}

		for(IMMessage message : items)
		{
			if(prevMessage == null)
			{
				lastMessageTime = message.getMsgTime();

				prevMessage = message;
			}
			else
			{
				// a positive comparison means a new time span starts here
				if(message.compareTo(prevMessage) > 0)
				{
					String timeSpan = DateUtils.formatSmartDateTime(message.getMsgTime());

					chatItems.add(timeSpan);
				}
				prevMessage = message;
			}

			chatItems.add(message);
		}

		// The caller's list ends up empty, so passing the same list again would build no rows.
		items.clear();

		this.items = chatItems;
	}

	/**
	 * Builds rows for an older batch that will sit above the current rows, and clears the batch.
	 * It also checks the boundary: if the current first message compares greater than the batch's
	 * last message, a header for that current message is appended. That keeps its header after
	 * prependMessages drops the old top header. Example: with current rows [h1, M1, ...] and batch
	 * [A, B], the result is [hA, A, B, hM1] when M1 compares greater than B, and [hA, A, B]
	 * otherwise.
	 */
	public ArrayList<Object> buildItems(ArrayList<IMMessage> items)
	{
		ArrayList<Object> chatItems = new ArrayList<Object>(items.size());

		if(items.size() > 0)
		{
			String timeSpan = DateUtils.formatSmartDateTime(items.get(0).getMsgTime());

			chatItems.add(timeSpan);
		}

		IMMessage prevMessage = null;

		for(Object item : items)
		{
			IMMessage message = (IMMessage)item;

			if(prevMessage == null)
			{
				// Records the batch's first message time, overwriting the value from earlier
				// loads.
				lastMessageTime = message.getMsgTime();
			}
			else
			{
				if(message.compareTo(prevMessage) > 0)
				{
					String timeSpan = DateUtils.formatSmartDateTime(message.getMsgTime());

					chatItems.add(timeSpan);
				}
			}

			chatItems.add(item);

			prevMessage = message;
		}

		// index 1 holds the first message of the current list, after its header
		if(prevMessage != null && this.items.size() > 1)
		{
			// The cast needs index 1 to be a message, which holds while the rows start with a
			// header, as setMessages and prependMessages leave them.
			IMMessage message = (IMMessage)this.items.get(1);

			if(message.compareTo(prevMessage) > 0)
			{
				String timeSpan = DateUtils.formatSmartDateTime(message.getMsgTime());

				chatItems.add(timeSpan);
			}
		}

		items.clear();

		return chatItems;
	}

	public int prependMessages(ArrayList<IMMessage> addItems)
	{
		ArrayList<Object> chatItems = buildItems(addItems);

		// An empty batch leaves the current header in place. Otherwise the old top header is
		// dropped, because buildItems already appended a replacement when one is needed.
		if(!items.isEmpty() && !chatItems.isEmpty())
		{
			items.remove(0);
		}

		items.addAll(0, chatItems);

		notifyDataSetChanged();

		// Counts headers too. When one old row was removed, old rows shift by this value minus one;
		// e.g. 7 returned moves them down by 6.
		return chatItems.size();
	}

	/**
	 * Appends a new message at the bottom, adding a header first when it compares greater than the
	 * current last row. The cast holds because headers are only ever added in front of a message,
	 * so the last row is always a message. On an empty list no header is added, unlike
	 * setMessages.
	 */
	public void addMessage(IMMessage message)
	{
		IMMessage prevMessage = null;

		if(items.size() > 0)
		{
			prevMessage = (IMMessage)items.get(items.size() - 1);
		}

		if(prevMessage != null)
		{
			if(message.compareTo(prevMessage) > 0)
			{
				String timeSpan = DateUtils.formatSmartDateTime(message.getMsgTime());

				items.add(timeSpan);
			}
		}

		items.add(message);

		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	public long getLastMessageTime()
	{
		return lastMessageTime;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they shift when prependMessages inserts rows above.
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header rows are disabled, so they take no clicks or selection.
		int viewType = getItemViewType(position);

		return viewType != VIEW_TYPE_TIME;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// ListView passes a convertView only from a row of the same view type, so each holder's
		// getTag cast finds its own holder class.
		switch(getItemViewType(position))
		{
		case VIEW_TYPE_IN:
			convertView = IncomingHolder.bindIncoming(this,position, convertView, parent);
			break;
		case VIEW_TYPE_OUT:
			convertView = OutgoingHolder.bindOutgoing(this,position, convertView, parent);
			break;
		case VIEW_TYPE_TIME:
			convertView = TimeSpanHolder.bindTimeSpan(this,position, convertView, parent);
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Matches the three VIEW_TYPE constants; ListView requires every returned type to be below
		// this count.
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = this.getItem(position);

		int viewType = -1;

		if(item instanceof String)
		{
			viewType = VIEW_TYPE_TIME;
		}
		else
		{
			IMMessage message = (IMMessage)item;

			viewType = message.getChatInOut();
		}

		return viewType;
	}

	/**
	 * Caches the views of an incoming row and binds one message to them. The holder is stored as
	 * the root's tag, so recycled rows skip the findViewById lookups.
	 */
	static class IncomingHolder
	{
		private ImageView avatar;

		private TextView userName;

		private ChatInContentLayout contentLayout;

		private MsgTextView textMsg;

		private IMMsgSendImageView imageMsg;

		private IMSoundImageView soundMsg;

		private IMVideoImageView videoMsg;

		private View root;

		public IncomingHolder(ChatAdapter adapter, ViewGroup parent)
		{
			root = adapter.inflater.inflate(R.layout.chat_in, parent, false);
			avatar = (ImageView)root.findViewById(R.id.user_avatar);
			userName = (TextView)root.findViewById(R.id.user_name);
			contentLayout = (ChatInContentLayout)root.findViewById(R.id.chat_in_content_layout);
			textMsg = (MsgTextView)root.findViewById(R.id.msg_content);
			imageMsg = (IMMsgSendImageView)root.findViewById(R.id.msg_image);
			soundMsg = (IMSoundImageView)root.findViewById(R.id.msg_sound);
			videoMsg = (IMVideoImageView)root.findViewById(R.id.msg_video);
			root.setTag(this);
		}

		public static View bindIncoming(ChatAdapter adapter,int position, View convertView, ViewGroup parent)
		{
			IncomingHolder holder;

			// A new row is inflated; otherwise the holder saved on the recycled view is reused.
			if(convertView == null)
			{
				holder = new IncomingHolder(adapter,parent);
			}
			else
			{
				holder = (IncomingHolder)convertView.getTag();
			}

			IMMessage message = (IMMessage)adapter.getItem(position);

			User user = message.getUser();
			if(user != null)
			{
				// Built before the empty check, but only loaded when the avatar is non-empty.
				String avatarUrl = user.getAvatar() + adapter.avatarSuffix;

				if(TextUtils.isEmpty(user.getAvatar()))
				{
					holder.avatar.setImageResource(R.drawable.avatar_person);
				}
				else
				{
					ImageUtils.showImageWithDefault(avatarUrl,
													holder.avatar,
													R.drawable.avatar_person);
				}

				if(adapter.showUserName)
				{
					holder.userName.setVisibility(View.VISIBLE);

					holder.userName.setText(user.getShowName());
				}
				else
				{
					holder.userName.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.avatar.setImageResource(R.drawable.avatar_person);

				holder.userName.setVisibility(View.GONE);
			}

			// A recycled row may still show another message kind, so all four content views are
			// hidden before the matching one is shown. A type outside the four leaves them all
			// hidden.
			holder.textMsg.setVisibility(View.GONE);
			holder.imageMsg.setVisibility(View.GONE);
			holder.soundMsg.setVisibility(View.GONE);
			holder.videoMsg.setVisibility(View.GONE);

			// message types: 1 text, 2 image, 5 sound, 6 video
			if(message.getMsgType()
			   ==
			   IMMessage.TYPE_TEXT)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.textMsg.setVisibility(View.VISIBLE);
				holder.textMsg.setSmileyText(message.getContent());
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_IMAGE)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.imageMsg.setVisibility(View.VISIBLE);

				holder.imageMsg.showImage(message,
										  adapter.imageUrlFormat,
										  adapter.imageMaxWidth);
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_SOUND)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.soundMsg.setVisibility(View.VISIBLE);

				holder.soundMsg.setMessage(message);
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_VIDEO)
			{
				// Video switches the bubble to the media style; the other kinds reset it to the
				// default style.
				holder.contentLayout.applyMediaStyle();

				holder.videoMsg.setVisibility(View.VISIBLE);

				holder.videoMsg.setMessage(message,
										  adapter.imageUrlFormat,
										  adapter.imageMaxWidth);
			}

			if(!adapter.avatarClickDisabled)
			{
				// A new listener is set on each bind, so a recycled avatar opens this row's user
				// rather than the previous one.
				holder.avatar.setOnClickListener(new UserAvatarClickListener(adapter,user));
			}

			return holder.root;
		}
	}

	/**
	 * Same binding as IncomingHolder but on the outgoing layout, without any avatar click
	 * listener.
	 */
	static class OutgoingHolder
	{
		private ImageView avatar;

		private TextView userName;

		private ChatOutContentLayout contentLayout;

		private MsgTextView textMsg;

		private IMMsgSendImageView imageMsg;

		private IMSoundImageView soundMsg;

		private IMVideoImageView videoMsg;

		private View root;

		public OutgoingHolder(ChatAdapter adapter, ViewGroup parent)
		{
			root = adapter.inflater.inflate(R.layout.chat_out, parent, false);
			avatar = (ImageView)root.findViewById(R.id.user_avatar);
			userName = (TextView)root.findViewById(R.id.user_name);
			contentLayout = (ChatOutContentLayout)root.findViewById(R.id.chat_out_content_layout);
			textMsg = (MsgTextView)root.findViewById(R.id.msg_content);
			imageMsg = (IMMsgSendImageView)root.findViewById(R.id.msg_image);
			soundMsg = (IMSoundImageView)root.findViewById(R.id.msg_sound);
			videoMsg = (IMVideoImageView)root.findViewById(R.id.msg_video);
			root.setTag(this);
		}

		public static View bindOutgoing(ChatAdapter adapter,int position, View convertView, ViewGroup parent)
		{
			OutgoingHolder holder;

			if(convertView == null)
			{
				holder = new OutgoingHolder(adapter,parent);
			}
			else
			{
				holder = (OutgoingHolder)convertView.getTag();
			}

			IMMessage message = (IMMessage)adapter.getItem(position);

			User user = message.getUser();
			if(user != null)
			{
				String avatarUrl = user.getAvatar() + adapter.avatarSuffix;

				if(TextUtils.isEmpty(user.getAvatar()))
				{
					holder.avatar.setImageResource(R.drawable.avatar_person);
				}
				else
				{
					ImageUtils.showImageWithDefault(avatarUrl,
							holder.avatar,
							R.drawable.avatar_person);
				}

				if(adapter.showUserName)
				{
					holder.userName.setVisibility(View.VISIBLE);

					holder.userName.setText(user.getShowName());
				}
				else
				{
					holder.userName.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.avatar.setImageResource(R.drawable.avatar_person);

				holder.userName.setVisibility(View.GONE);
			}

			// Hidden first for the same recycling reason as in bindIncoming.
			holder.textMsg.setVisibility(View.GONE);
			holder.imageMsg.setVisibility(View.GONE);
			holder.soundMsg.setVisibility(View.GONE);
			holder.videoMsg.setVisibility(View.GONE);

			if(message.getMsgType()
					==
					IMMessage.TYPE_TEXT)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.textMsg.setVisibility(View.VISIBLE);
				holder.textMsg.setSmileyText(message.getContent());
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_IMAGE)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.imageMsg.setVisibility(View.VISIBLE);
				holder.imageMsg.showImage(message,
										  adapter.imageUrlFormat,
										  adapter.imageMaxWidth);
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_SOUND)
			{
				holder.contentLayout.applyDefaultStyle();

				holder.soundMsg.setVisibility(View.VISIBLE);
				holder.soundMsg.setMessage(message);
			}
			else if(message.getMsgType()
					==
					IMMessage.TYPE_VIDEO)
			{
				holder.contentLayout.applyMediaStyle();

				holder.videoMsg.setVisibility(View.VISIBLE);
				holder.videoMsg.setMessage(message,
										  adapter.imageUrlFormat,
										  adapter.imageMaxWidth);
			}

			return holder.root;
		}
	}

	/**
	 * Binds a header row's text to its title view.
	 */
	static class TimeSpanHolder
	{

		private TextView titleText;

		private View root;

		public TimeSpanHolder(ChatAdapter adapter, ViewGroup parent)
		{
			root = adapter.inflater.inflate(R.layout.chat_time_span, parent, false);
			titleText = (TextView)root.findViewById(R.id.title);
			root.setTag(this);
		}

		public static View bindTimeSpan(ChatAdapter adapter,int position, View convertView, ViewGroup parent)
		{
			TimeSpanHolder holder;

			if(convertView == null)
			{
				holder = new TimeSpanHolder(adapter,parent);
			}
			else
			{
				holder = (TimeSpanHolder)convertView.getTag();
			}

			// Header rows hold text already formatted by DateUtils.formatSmartDateTime when the
			// rows were built.
			String title = (String)adapter.getItem(position);

			holder.titleText.setText(title);

			return holder.root;
		}
	}
}
