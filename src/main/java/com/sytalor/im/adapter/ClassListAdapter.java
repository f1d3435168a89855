/*
 * Feeds a list view of the user's classes, choosing one of four row layouts per position: a single
 * empty-state row when the list is null or empty, and otherwise a pending-acceptance, normal or
 * open-class row decided from each IMClass. getView picks the layout through getItemViewType and
 * hands binding to a matching static holder. That holder inflates or reuses the row, fills in text
 * and images, and tags clickable child views with the class or its id. The adapter is the click
 * listener for those views, so onClick reads the tags back and opens the matching screen through
 * ActivityNavigator.
 */
package com.sytalor.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;

public class ClassListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * These values double as view-type ids, so they must stay within 0 to getViewTypeCount() minus
     * 1, here 0 to 3, for ListView recycling to work.
     */
    private static final int TYPE_EMPTY = 0;        // 没有班级的情况
    private static final int TYPE_WAIT_ACCEPT = 1;  // 待接受的班级
    private static final int TYPE_NORMAL = 2;       // 普通班级
    private static final int TYPE_OPEN = 3;         // 开放班级

    /**
     * Backing list, held as the same reference the caller passed in; it may be null, which
     * getCount and getItemViewType treat as empty.
     */
    ArrayList<IMClass> classes;
    LayoutInflater inflater;
    BaseActivity activity;
    /**
     * Computed once in the constructor from avatarSize by ImageSizeUtil and appended to every
     * class avatar URL before loading.
     */
    String avatarSuffix;
    /**
     * Avatar width and height in pixels, read from the size_60dp dimension, so it scales with
     * screen density.
     */
    int avatarSize;

    /**
     * The inflater and avatar sizes are resolved here once, so the holders only read them from the
     * adapter.
     */
    public ClassListAdapter(BaseActivity activity, ArrayList<IMClass> classes) {
        this.activity = activity;
        this.classes = classes;
        inflater = LayoutInflater.from(activity);
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_60dp);
        avatarSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);
    }

    @Override
    public int getCount() {
        // A null or empty list shows a single empty-state row instead of throwing.
        return classes == null || classes.isEmpty() ? 1 : classes.size();
    }

    @Override
    public Object getItem(int position) {
        // The empty row has no class behind it, so null is returned instead of indexing into a
        // null or empty list.
        return getItemViewType(position) == TYPE_EMPTY ? null : classes.get(position);
    }

    /**
     * Replaces the list reference and redraws; passing null or an empty list switches the view to
     * the single empty-state row.
     */
    public void setClasses(ArrayList<IMClass> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not class ids, so a row's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before indexing, because getCount reports one row for an empty list and position
        // 0 would otherwise be out of bounds.
        if (classes == null || classes.isEmpty()) {
            return TYPE_EMPTY;
        }
        IMClass classInfo = classes.get(position);
        // The open flag wins over the class type, so an open class whose type is 1 still gets the
        // open layout.
        if (classInfo.isOpenClass()) {
            return TYPE_OPEN;
        }
        // Class type 1 selects the pending-acceptance row; every other value falls through to the
        // normal row.
        return classInfo.getClassType() == 1 ? TYPE_WAIT_ACCEPT : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover all four TYPE_ constants so ListView keeps a separate recycle pool per layout
        // and a recycled view always carries the holder class its bindView casts to.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each bindView casts convertView's tag to its own holder type, which holds because
        // ListView only passes back views recycled from the same view type.
        int type = getItemViewType(position);
        View v;
        if (type == TYPE_EMPTY) {
            v = EmptyViewHolder.bindView(this, position, convertView, parent);
        } else if (type == TYPE_WAIT_ACCEPT) {
            v = WaitAcceptViewHolder.bindView(this, position, convertView, parent);
        } else if (type == TYPE_OPEN) {
            v = OpenClassViewHolder.bindView(this, position, convertView, parent);
        } else {
            v = NormalClassViewHolder.bindView(this, position, convertView, parent);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Tags are set in the holders' bindView: header and address-book views carry the IMClass,
        // and settings and QR card views carry the class id String. The casts here depend on that
        // pairing. A null tag opens nothing.
        switch (v.getId()) {
            // The empty-state buttons carry no tag and open the join and create screens directly.
            case R.id.join_class:
                ActivityNavigator.openClassCreateSearchByClassid(activity);
                break;
            case R.id.create_class:
                ActivityNavigator.openCreateClass(activity);
                break;
            // Only pending and open rows bind the QR card, and both tag it with the class id.
            case R.id.class_qr_card:
                String cardClassId = (String) v.getTag();
                if (cardClassId != null) {
                    ActivityNavigator.openEncodeActivity(activity, cardClassId);
                }
                break;
            // Header taps open the class state screen using both the id and the name from the
            // tagged IMClass.
            case R.id.header_layout:
                IMClass classInfo = (IMClass) v.getTag();
                if (classInfo != null) {
                    ActivityNavigator.openClassState(activity, classInfo.getClassId(), classInfo.getClassName());
                }
                break;
            case R.id.class_address_book:
                classInfo = (IMClass) v.getTag();
                if (classInfo != null) {
                    ActivityNavigator.openContactsList(activity, classInfo);
                }
                break;
            case R.id.class_settings:
                String classId = (String) v.getTag();
                if (classId != null) {
                    ActivityNavigator.openClassSetting(activity, classId);
                }
                break;
            // Normal and open rows use different ids for their address book and settings views, so
            // each id pair has its own case with the same action.
            case R.id.public_class_address_book:
                classInfo = (IMClass) v.getTag();
                if (classInfo != null) {
                    ActivityNavigator.openContactsList(activity, classInfo);
                }
                break;
            case R.id.public_class_settings:
                classId = (String) v.getTag();
                if (classId != null) {
                    ActivityNavigator.openClassSetting(activity, classId);
                }
                break;
        }
    }

    /**
     * Holder for a normal class row; it is stored as the root view's tag so a recycled row can be
     * rebound without repeating the findViewById lookups.
     */
    static class NormalClassViewHolder {
        private View rootView;
        private View headerLayout;
        private ImageView avatar;
        private TextView titleText;
        private TextView schoolText;
        private TextView classIdText;
        private ImageView classItemIcon;
        private View contactsView;
        private View addressBookView;
        private View infoSetView;
        private View settingsView;

        public NormalClassViewHolder(ClassListAdapter adapter, ViewGroup parent) {
            // Inflated with attachToRoot false so the list, not the inflater, adds the row to
            // parent.
            rootView = adapter.inflater.inflate(R.layout.item_normal_class_view, parent, false);
            headerLayout = rootView.findViewById(R.id.header_layout);
            avatar = (ImageView) rootView.findViewById(R.id.class_avatar);
            titleText = (TextView) rootView.findViewById(R.id.school_name);
            schoolText = (TextView) rootView.findViewById(R.id.class_name);
            classIdText = (TextView) rootView.findViewById(R.id.class_id);
            classItemIcon = (ImageView) rootView.findViewById(R.id.class_item);
            contactsView = rootView.findViewById(R.id.class_info_contacts);
            addressBookView = rootView.findViewById(R.id.class_address_book);
            infoSetView = rootView.findViewById(R.id.class_info_set);
            settingsView = rootView.findViewById(R.id.class_settings);
            rootView.setTag(this);
        }

        /**
         * Reuses convertView's holder when one is given and otherwise inflates a new row; either
         * way every bound field is rewritten, so nothing from a previous class stays in a recycled
         * row.
         */
        public static View bindView(ClassListAdapter adapter, int position, View convertView, ViewGroup parent) {
            NormalClassViewHolder holder = null;
            if (convertView == null) {
                holder = new NormalClassViewHolder(adapter, parent);
            } else {
                holder = (NormalClassViewHolder) convertView.getTag();
            }
            IMClass classInfo = (IMClass) adapter.getItem(position);
            // Loads the sized avatar URL, class avatar plus the adapter's suffix, blurred into
            // both the avatar and the item icon views.
            ImageUtils.showBlurImage(classInfo.getClassAvatar() + adapter.avatarSuffix, holder.avatar, holder.classItemIcon,
                    adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_class_r, R.drawable.drawable_20a9c6);
            String classId = classInfo.getClassId();
            // Teachers are labelled by user name alone, while other members get their tags
            // appended, e.g. user name A with tags B gives the title "ClassName - AB".
            String userLabel = classInfo.isTeacher() ? classInfo.getUserName()
                    : classInfo.getUserName() + classInfo.getTags();
            holder.titleText.setText(classInfo.getClassName() + " - " + userLabel);
            holder.schoolText.setText(classInfo.getSchoolName());
            // Both branches set the compound drawable, because a recycled row may still show the
            // teacher icon from a previous class.
            if (classInfo.isTeacher()) {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_class_teacher, 0);
            } else {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.classIdText.setText("班级号：" + classId);
            // The tag types must match the casts in onClick: the IMClass for the address book and
            // header, the id String for settings.
            holder.addressBookView.setTag(classInfo);
            holder.headerLayout.setTag(classInfo);
            holder.settingsView.setTag(classId);
            // The adapter is the one shared click listener and routes taps by view id.
            holder.addressBookView.setOnClickListener(adapter);
            holder.settingsView.setOnClickListener(adapter);
            holder.headerLayout.setOnClickListener(adapter);
            return holder.rootView;
        }
    }

    /**
     * Holder for a pending-acceptance row, where the QR card is the only clickable action.
     */
    static class WaitAcceptViewHolder {
        private View rootView;
        private ImageView avatar;
        private ImageView qrCard;
        private TextView titleText;
        private TextView schoolText;
        private TextView classIdText;

        public WaitAcceptViewHolder(ClassListAdapter adapter, ViewGroup parent) {
            rootView = adapter.inflater.inflate(R.layout.item_wait_accept_class_view, parent, false);
            avatar = (ImageView) rootView.findViewById(R.id.class_avatar);
            qrCard = (ImageView) rootView.findViewById(R.id.class_qr_card);
            titleText = (TextView) rootView.findViewById(R.id.school_name);
            schoolText = (TextView) rootView.findViewById(R.id.class_name);
            classIdText = (TextView) rootView.findViewById(R.id.class_id);
            rootView.setTag(this);
        }

        public static View bindView(ClassListAdapter adapter, int position, View convertView, ViewGroup parent) {
            WaitAcceptViewHolder holder = null;
            if (convertView == null) {
                holder = new WaitAcceptViewHolder(adapter, parent);
            } else {
                holder = (WaitAcceptViewHolder) convertView.getTag();
            }
            IMClass classInfo = (IMClass) adapter.getItem(position);
            // Shown rounded rather than blurred, and without the item icon that the normal and
            // open rows fill.
            ImageUtils.showRoundedImage(classInfo.getClassAvatar() + adapter.avatarSuffix, holder.avatar, adapter.avatarSize,
                    adapter.avatarSize, R.drawable.avatar_class_r);
            String classId = classInfo.getClassId();
            String userLabel = classInfo.isTeacher() ? classInfo.getUserName()
                    : classInfo.getUserName() + classInfo.getTags();
            holder.titleText.setText(classInfo.getClassName() + " - " + userLabel);
            holder.schoolText.setText(classInfo.getSchoolName());
            if (classInfo.isTeacher()) {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_class_teacher, 0);
            } else {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.classIdText.setText("班级号：" + classId);
            // The QR card is tagged with the class id String, which onClick passes on to the
            // encode screen.
            holder.qrCard.setTag(classId);
            holder.qrCard.setOnClickListener(adapter);
            return holder.rootView;
        }
    }

    /**
     * Holder for an open-class row; it combines the normal row's header, address book and settings
     * with the QR card, but binds the public_ ids for address book and settings.
     */
    static class OpenClassViewHolder {
        private View rootView;
        private View headerLayout;
        private ImageView avatar;
        private ImageView qrCard;
        private TextView titleText;
        private TextView schoolText;
        private TextView classIdText;
        private ImageView classItemIcon;
        private View contactsView;
        private View addressBookView;
        private View infoSetView;
        private View settingsView;

        public OpenClassViewHolder(ClassListAdapter adapter, ViewGroup parent) {
            rootView = adapter.inflater.inflate(R.layout.item_open_class_view, parent, false);
            headerLayout = rootView.findViewById(R.id.header_layout);
            avatar = (ImageView) rootView.findViewById(R.id.class_avatar);
            qrCard = (ImageView) rootView.findViewById(R.id.class_qr_card);
            titleText = (TextView) rootView.findViewById(R.id.school_name);
            schoolText = (TextView) rootView.findViewById(R.id.class_name);
            classIdText = (TextView) rootView.findViewById(R.id.class_id);
            classItemIcon = (ImageView) rootView.findViewById(R.id.class_item);
            contactsView = rootView.findViewById(R.id.class_info_contacts);
            addressBookView = rootView.findViewById(R.id.public_class_address_book);
            infoSetView = rootView.findViewById(R.id.class_info_set);
            settingsView = rootView.findViewById(R.id.public_class_settings);
            rootView.setTag(this);
        }

        public static View bindView(ClassListAdapter adapter, int position, View convertView, ViewGroup parent) {
            OpenClassViewHolder holder = null;
            if (convertView == null) {
                holder = new OpenClassViewHolder(adapter, parent);
            } else {
                holder = (OpenClassViewHolder) convertView.getTag();
            }
            IMClass classInfo = (IMClass) adapter.getItem(position);
            ImageUtils.showBlurImage(classInfo.getClassAvatar() + adapter.avatarSuffix, holder.avatar, holder.classItemIcon,
                    adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_class_r, R.drawable.drawable_20a9c6);
            String classId = classInfo.getClassId();
            // Unlike the other class rows, the label here is the user name alone, with no tags
            // appended even for non-teachers.
            String userLabel = classInfo.getUserName();
            holder.titleText.setText(classInfo.getClassName() + " - " + userLabel);
            holder.schoolText.setText(classInfo.getSchoolName());
            if (classInfo.isTeacher()) {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_class_teacher, 0);
            } else {
                holder.schoolText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.classIdText.setText("班级号：" + classId);
            // All four click targets are tagged and wired to the adapter, and each tag type must
            // match its cast in onClick.
            holder.qrCard.setTag(classId);
            holder.addressBookView.setTag(classInfo);
            holder.headerLayout.setTag(classInfo);
            holder.settingsView.setTag(classId);
            holder.qrCard.setOnClickListener(adapter);
            holder.addressBookView.setOnClickListener(adapter);
            holder.settingsView.setOnClickListener(adapter);
            holder.headerLayout.setOnClickListener(adapter);
            return holder.rootView;
        }
    }

    /**
     * Holder for the single row shown when there are no classes.
     */
    static class EmptyViewHolder {
        private View rootView;
        private View createButton;
        private View joinButton;

        public EmptyViewHolder(ClassListAdapter adapter, ViewGroup parent) {
            rootView = adapter.inflater.inflate(R.layout.empty_classes_layout, parent, false);
            joinButton = rootView.findViewById(R.id.join_class);
            createButton = rootView.findViewById(R.id.create_class);
            rootView.setTag(this);
        }

        public static View bindView(ClassListAdapter adapter, int position, View convertView, ViewGroup parent) {
            EmptyViewHolder holder = null;
            if (convertView == null) {
                holder = new EmptyViewHolder(adapter, parent);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }
            // Both branches set visibility and the listener, so a recycled row reflects
            // App.canCreateClass as read at this bind, and a hidden button also loses its
            // listener.
            if (!App.canCreateClass) {
                holder.createButton.setVisibility(View.GONE);
                holder.createButton.setOnClickListener(null);
            } else {
                holder.createButton.setVisibility(View.VISIBLE);
                holder.createButton.setOnClickListener(adapter);
            }
            // The join button is wired on every bind, whatever the create flag.
            holder.joinButton.setOnClickListener(adapter);
            return holder.rootView;
        }
    }

}
