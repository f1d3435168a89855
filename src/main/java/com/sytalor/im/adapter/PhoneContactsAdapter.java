/*
 * Lists device phone contacts with name, number, check icon and avatar, and collects the numbers
 * and names of the contacts whose selected flag is set. Rows reuse a ViewHolder kept in the view
 * tag, and PhoneContactClickListener flips the flag on click. Avatars start as a default image.
 * For contacts with a photo id, ContactPhotoTask loads the photo off the UI thread; it tags the
 * ImageView with the contact id and sets the bitmap only if that tag still matches when loading
 * ends.
 */
package com.sytalor.im.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.model.PhoneContacts;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhoneContactsAdapter extends BaseAdapter {

    private ArrayList<PhoneContacts> contacts;

    LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public PhoneContactsAdapter(Context context, ArrayList<PhoneContacts> contacts) {
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    public PhoneContacts getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.phone_contacts_list_item, parent,
                    false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.selectIcon =(ImageView) convertView.findViewById(R.id.select_user);
            holder.avatarView = (ImageView)convertView.findViewById(R.id.user_avatar);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneContacts phone = getContact(position);

        holder.nameView.setText(phone.name);
        holder.numberView.setText(phone.number);

        int checkRes = phone.isSelected?R.drawable.btn_check_on:R.drawable.btn_check_off;
        holder.selectIcon.setImageResource(checkRes);

        // Resetting the image and tag first means a recycled row never keeps the previous
        // contact's photo, and a pending task for that contact sees the changed tag and drops its
        // result.
        holder.avatarView.setImageResource(R.drawable.icon_default_select_user);
        holder.avatarView.setTag(null);
        // Only a positive photo id starts a load. The cast in doInBackground holds because a Void
        // array is passed here as the params.
        if(phone.photo_id>0){
            new ContactPhotoTask(phone.contact_id,holder.avatarView).execute(new Void[0]);
        }

        convertView.setOnClickListener(new PhoneContactClickListener(this,phone,holder));
        return convertView;
    }

    /**
     * Skips selected contacts with a null or empty number; returns an empty array when nothing
     * qualifies.
     */
    public JSONArray getSelectedNumbers() {
        JSONArray array = new JSONArray();
        if (getCount() > 0) {
            for (PhoneContacts contact : contacts) {
                if (contact.isSelected && !TextUtils.isEmpty(contact.number)) {
                    array.put(contact.number);
                }
            }
        }
        return array;
    }

    /**
     * Uses the same filter as getSelectedNumbers and joins names in list order with no separator;
     * for example, Ann and Bo give AnnBo.
     */
    public String getSelectedNames() {
        StringBuilder builder = new StringBuilder();
        if (getCount() > 0) {
            for (PhoneContacts contact : contacts) {
                if (contact.isSelected && !TextUtils.isEmpty(contact.number)) {
                    builder.append(contact.name);
                }
            }
        }
        return builder.toString();
    }

    static class ViewHolder {
        private TextView nameView;
        private TextView numberView;
        private ImageView avatarView;
        ImageView selectIcon;
    }

    static class ContactPhotoTask extends AsyncTask {

        long contactId;
        /**
         * A weak reference, so a pending load does not keep the row's view alive.
         */
        WeakReference<ImageView> imageRef;

        public ContactPhotoTask(long contactId, ImageView imageView) {
            // The tag is set on the UI thread when the task is built, so a later rebind that
            // changes the tag takes precedence over this task.
            imageView.setTag("bmp_" + contactId);
            this.contactId = contactId;
            this.imageRef = new WeakReference<>(imageView);
        }

        protected void showPhoto(Bitmap result){
            ImageView imageView = imageRef.get();
            if(imageView==null){
                return ;
            }

            Object tag = imageView.getTag();
            // The result is applied only if the view still shows this contact.
            if(tag!=null && (("bmp_"+contactId).equals(tag))){
                imageView.setImageBitmap(result);
                return ;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPhoto((Void[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showPhoto((Bitmap)o);
        }

        protected Bitmap loadPhoto(Void... v) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactId);
            // Uses the app-wide content resolver; the stream can be null, hence the check before
            // closing.
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(App.getInstance().getContentResolver(), contactUri);
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (in != null) {
                try {
                    // Close failures are ignored because the bitmap is already decoded.
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return bmp;
        }
    }
}
