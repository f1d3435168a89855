package com.sytalor.im.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.Article;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.view.IMMsgImageView;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0..2 because
	 * getViewTypeCount reports 3.
	 */
	private static final int TYPE_SYSTEM = 0;
	private static final int TYPE_ARTICLE = 1;
	private static final int TYPE_TIME = 2;
	
	private LayoutInflater inflater;
	/**
	 * Holds IMMessage entries and String time labels side by side; each label is directly followed
	 * by a message, so when the list is non-empty its last entry is a message.
	 */
	private ArrayList<Object> messages;
	/**
	 * Its avatar URL is drawn on every system message row, whatever message the row shows.
	 */
	BroadUser broadUser;
	BaseActivity activity;
	Resources resources;

	/**
	 * URL suffix for a 50dp size, appended to avatar URLs in system rows.
	 */
	String imageSuffix;
	/**
	 * Screen width in pixels, read once and used as the requested width of the wide article
	 * images.
	 */
	int screenWidth;
	/**
	 * Copies the given messages into an Object list so time labels can be mixed in without
	 * touching the caller's list, then inserts the labels straight away.
	 */
	public ChatMessageAdapter(BaseActivity context, BroadUser broadUser, ArrayList<IMMessage> messages) {
		inflater = LayoutInflater.from(context);
		activity = context;
		resources = activity.getResources();

		this.broadUser = broadUser;

		// use object array to store different type items
		this.messages = new ArrayList<Object>(messages);
		rebuildWithTimeSpans();
		
		imageSuffix = TextHelper.getSizeSuffix(resources.getDimensionPixelSize(R.dimen.size_50dp));
		screenWidth = (int) DeviceUtil.getScreenWidth();
	}

	/**
	 * Builds a new list in which a formatted time label goes before each message that compares
	 * greater than the message before it; the first message never gets one. For example [m1, m2]
	 * with m2.compareTo(m1) > 0 becomes [m1, label, m2]. Every entry is cast to IMMessage, so the
	 * list must hold no labels when this runs.
	 */
	public void rebuildWithTimeSpans() {
		ArrayList<Object> messageWithTimeSpans = new ArrayList<Object>(messages.size());
		IMMessage lastMsg = null;
		for (Object obj : messages) {
			IMMessage msg = (IMMessage) obj;
			if (lastMsg != null && msg.compareTo(lastMsg) > 0) {
				// 插入时间
				String timeSpan = DateUtils.formatSmartDateTime(msg.getMsgTime());
				messageWithTimeSpans.add(timeSpan);
			}

			messageWithTimeSpans.add(obj);
			lastMsg = msg;
		}

		messages.clear();
		messages = messageWithTimeSpans;
	}

	/**
	 * Adds older messages at the front and refreshes; no time labels are inserted among them or
	 * before the former first message.
	 */
	public void prependMessages(ArrayList<IMMessage> additionalMessages) {
		messages.addAll(0, additionalMessages);
		notifyDataSetChanged();
	}

	/**
	 * Appends one message, first adding a time label when it compares greater than the current
	 * last entry. That last entry can be cast to IMMessage because every label in the list is
	 * followed by a message.
	 */
	public void appendMessage(IMMessage newMsg) {
		IMMessage lastMsg = null;
		if (messages.size() > 0)
			lastMsg = (IMMessage) messages.get(messages.size() - 1);

		if (lastMsg != null && newMsg.compareTo(lastMsg) > 0) {
			String timeSpan = DateUtils.formatSmartDateTime(newMsg.getMsgTime());
			messages.add(timeSpan);
		}

		messages.add(newMsg);
		notifyDataSetChanged();
	}

	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Strings in the list are only ever time labels, so this check has to come before the
		// IMMessage cast below.
		if (getItem(position) instanceof String) {
			return TYPE_TIME;
		}

        IMMessage msg = (IMMessage)getItem(position);
        // Only TYPE_SYS_TEXT messages get the system layout; every other message type is drawn as
        // an article card.
        if ( msg.getMsgType() == IMMessage.TYPE_SYS_TEXT) {
            return TYPE_SYSTEM;
        } else{
            return TYPE_ARTICLE;
        }
	}

	/**
	 * Must cover all three type ids, because the list keeps a separate pool of recycled views per
	 * type and hands each binder only views of its own type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public Object getItem(int i) {
		return messages.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * Time label rows cannot be clicked or selected; message rows can.
	 */
	public boolean isEnabled(int position) {
		if (getItemViewType(position) == TYPE_TIME)
			return false;
		else 
			return true;
	}

	/**
	 * Dispatching on the view type means each binder only ever receives a convertView that it
	 * built itself.
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        if (type == TYPE_SYSTEM) {
            return SystemMessageHolder.bindView(ChatMessageAdapter.this, i, view, viewGroup);
        } else if (type == TYPE_ARTICLE) {
            return ArticleItemBinder.bindView(ChatMessageAdapter.this, i, view, viewGroup);
        } else if (type == TYPE_TIME) {
            return TimeSpanHolder.bindView(ChatMessageAdapter.this, i, view, viewGroup);
        } else
            return null;
	}



	/**
	 * Builds each article card into a freshly inflated article_item root and ignores convertView,
	 * so cells added with addView never pile up on a recycled row.
	 */
	static class ArticleItemBinder {


	    /**
	     * Click handler bound to one article and to the hosting activity.
	     */
	    static class ArticleClickListener implements View.OnClickListener {

	        Article article;
	        BaseActivity activity;
	        public ArticleClickListener(Article article, BaseActivity activity) {
	            this.article = article;
	            this.activity = activity;
	        }

	        @Override
	        public void onClick(View v) {
	            String url = article.getUrl();
	            if (!TextUtils.isEmpty(url)
	                    && url.startsWith("jzh://")) {
	                // jzh://1/xxx
	                String param = url.substring("jzh://".length());
	                String[] tokens = param.split("/");
	                if (tokens.length == 2
	                        && "1".equals(tokens[0])) {

	                    // The class is looked up by the second token and passed to the navigator
	                    // exactly as the lookup returns it.
	                    final IMClass imc = ImDao.getClassInfo(tokens[1]);

                        ActivityNavigator.openClassStateOld(activity, imc);
	                }
	            } else {
	                // Every non-jzh URL, including an empty one, opens in a web view titled with
	                // the article title and with a back label.
	                ActivityNavigator.openWebViewWithBack(activity, null, article.getTitle(), article.getUrl(), "返回");
	            }
	        }
	    }

	    
		/**
		 * A single article fills a single_image_cell with its title, relative time, description
		 * and a wide image, and the whole row is clickable. Two or more articles put the first in
		 * a big_image_cell at the top and each remaining article in a normal_image_cell below it,
		 * with each cell clickable on its own.
		 */
		public static View bindView(ChatMessageAdapter adapter, int i, View convertView, ViewGroup parent) {
			
		    LinearLayout rootView = (LinearLayout) adapter.inflater.inflate(R.layout.article_item, parent, false);
		    IMMessage msg = (IMMessage) adapter.getItem(i);
		    
		    ArrayList<Article> articles = msg.getArticles(); 
		    // An empty list shows the bare article layout. One article uses the single-image cell.
		    if (articles.isEmpty()) {
		        return rootView;
		    }
		    if (articles.size() <= 1) {
		        View subView = adapter.inflater.inflate(R.layout.single_image_cell, parent, false);
		        
		          TextView titleView = (TextView) subView.findViewById(R.id.title);
		          TextView timeView = (TextView) subView.findViewById(R.id.time);
		          ImageView imageView = (ImageView) subView.findViewById(R.id.image);
		          TextView despView = (TextView) subView.findViewById(R.id.desp);
		          Article article = articles.get(0);
		          
		          titleView.setText(article.getTitle());
		          timeView.setText(DateUtils.formatRelativeTime(msg.getMsgTime()));
		          despView.setText(article.getDescription());

                // Wide images are requested at screen width by the 125dp height, and that size is
                // encoded in the parameter appended to the picture URL.
                int imageWidth = adapter.screenWidth;
                int imageHeight = adapter.resources.getDimensionPixelSize(R.dimen.size_125dp);
                String param = TextHelper.getImageParam(imageWidth, imageHeight);
                ImageUtils.showImage(article.getPicUrl()+param, imageView, R.drawable.icon_public_big);
		          // Index 0 places the cell above whatever article_item already contains.
		          rootView.addView(subView, 0);
		          rootView.setOnClickListener(new ArticleClickListener(article, adapter.activity));
		    } else {
		        Article article = articles.get(0);
		        
		        View subView = adapter.inflater.inflate(R.layout.big_image_cell, parent, false);
		          
		          TextView titleView = (TextView) subView.findViewById(R.id.title);
		          ImageView imageView = (ImageView) subView.findViewById(R.id.image);
		          
		          titleView.setText(article.getTitle());

                int imageWidth = adapter.screenWidth;
                int imageHeight = adapter.resources.getDimensionPixelSize(R.dimen.size_125dp);
                String param = TextHelper.getImageParam(imageWidth, imageHeight);
                ImageUtils.showImage(article.getPicUrl()+param, imageView, R.drawable.icon_public_big);
		          rootView.addView(subView, 0);
		          subView.setOnClickListener(new ArticleClickListener(article, adapter.activity));
		          
		          // Articles after the first become small rows with a 50dp image. With three
		          // articles j runs 1 and 2, and only the row for j == 2 hides its divider.
		          for (int j = 1, count = articles.size(); j < count; j++) {
		            article = articles.get(j);
		            
		            subView = adapter.inflater.inflate(R.layout.normal_image_cell, parent, false); 
		            titleView = (TextView) subView.findViewById(R.id.title);
		            imageView = (ImageView) subView.findViewById(R.id.image);
		            View dividerView = subView.findViewById(R.id.divider);
		            
		            titleView.setText(article.getTitle());
                    int smallImageSize = adapter.resources.getDimensionPixelSize(R.dimen.size_50dp);
                    String smallParam = TextHelper.getSizeSuffix(smallImageSize);
                    ImageUtils.showImage(article.getPicUrl()+smallParam, imageView, R.drawable.icon_public_small);
		            rootView.addView(subView);
		            subView.setOnClickListener(new ArticleClickListener(article, adapter.activity));

		            if (j == count - 1) {
		              dividerView.setVisibility(View.GONE);
		            } else {
		              dividerView.setVisibility(View.VISIBLE);
		            }
		          }
		    }
		          
		    return rootView;
		}

	}

	 /**
	  * Row for a time label: a single text view that shows the preformatted string.
	  */
	 static class TimeSpanHolder {
	        private View rootView;
	        private TextView titleView;

	        public TimeSpanHolder(ChatMessageAdapter adapter, ViewGroup root) {
	            rootView = adapter.inflater.inflate(R.layout.chat_time_span, root, false);
	            titleView = (TextView) rootView.findViewById(R.id.title);

	            // Storing the holder as the tag lets bindView get the child views back from a
	            // recycled convertView without calling findViewById again.
	            rootView.setTag(this);
	        }

	        public static View bindView(ChatMessageAdapter adapter, int i, View convertView, ViewGroup viewGroup) {
	            TimeSpanHolder holder;
	            if (convertView == null) {
	                holder = new TimeSpanHolder(adapter, viewGroup);
	            } else {
	                holder = (TimeSpanHolder) convertView.getTag();
	            }

	            String timeSpan = (String) adapter.getItem(i);
	            holder.titleView.setText(timeSpan);
	            return holder.rootView;
	        }
	    }

	    /**
	     * Row for a system text message, shown with the broadcast user's avatar and HTML content.
	     */
	    static class SystemMessageHolder {
	        private View rootView;
	        private ImageView avatarView;
	        private TextView nameView;
	        private TextView contentView;
	        private IMMsgImageView imageView;

	        public SystemMessageHolder(ChatMessageAdapter adapter, ViewGroup root) {
	            rootView = adapter.inflater.inflate(R.layout.system_text_item, root, false);
	            avatarView = (ImageView) rootView.findViewById(R.id.user_avatar);
	            nameView = (TextView) rootView.findViewById(R.id.user_name);
	            contentView = (TextView) rootView.findViewById(R.id.msg_content);
	            imageView = (IMMsgImageView) rootView.findViewById(R.id.msg_image);

	            rootView.setTag(this);
	        }

	        public static View bindView(ChatMessageAdapter adapter, int i, View convertView, ViewGroup viewGroup) {
	            SystemMessageHolder holder;
	            if (convertView == null) {
	                holder = new SystemMessageHolder(adapter, viewGroup);
	            } else {
	                holder = (SystemMessageHolder) convertView.getTag();
	            }

	            IMMessage msg = (IMMessage) adapter.getItem(i);
	            // The avatar comes from the adapter's broadUser, not from the message, so every
	            // system row shows the same one; an empty URL shows the bundled person avatar.
	            String avatarUrl = adapter.broadUser.getAvatarUrl();
	            if (TextUtils.isEmpty(avatarUrl)) {
	                holder.avatarView.setImageResource(R.drawable.avatar_person);
	            } else {
	                ImageUtils.showImageWithDefault(avatarUrl + adapter.imageSuffix, holder.avatarView, R.drawable.avatar_person);
	            }

	            // Visibility is reset on every bind because a recycled row keeps whatever state
	            // the previous message left; the name and image views stay hidden for system
	            // messages.
	            holder.nameView.setVisibility(View.GONE);
	            holder.contentView.setVisibility(View.VISIBLE);
	            holder.imageView.setVisibility(View.GONE);
	            String content = msg.getContent();

	            // LinkMovementMethod makes the links produced by fromHtmlWithLinks respond to
	            // taps; empty content clears both the text and the movement method, so a recycled
	            // row shows nothing stale.
	            if (!TextUtils.isEmpty(content)) {
	                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
	                holder.contentView.setText(TextHelper.fromHtmlWithLinks(content));
	            } else {
	                holder.contentView.setText(null);
	                holder.contentView.setMovementMethod(null);
	            }

	            return holder.rootView;
	        }
	    }
}
