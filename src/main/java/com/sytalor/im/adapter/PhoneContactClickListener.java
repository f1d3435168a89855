/*
 * Toggles one phone contact's selected flag when its row is clicked and swaps that row's check
 * icon in place, without refreshing the list. getView installs a new listener on every bind, so
 * the captured holder matches the contact shown.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.PhoneContacts;

class PhoneContactClickListener implements View.OnClickListener{
    final PhoneContactsAdapter adapter;
    final PhoneContacts phone;
    final PhoneContactsAdapter.ViewHolder holder;
    PhoneContactClickListener(PhoneContactsAdapter adapter,PhoneContacts phone,PhoneContactsAdapter.ViewHolder holder){
        this.adapter = adapter;
        this.phone = phone;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        phone.isSelected = !phone.isSelected;
        int checkRes = phone.isSelected?R.drawable.btn_check_on:R.drawable.btn_check_off;
        holder.selectIcon.setImageResource(checkRes);
    }
}
