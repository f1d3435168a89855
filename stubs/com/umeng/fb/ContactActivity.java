// Stand-in for com.umeng.fb.ContactActivity of the Umeng feedback SDK.
package com.umeng.fb;

import android.app.Activity;

/**
 * Stand-in for Umeng feedback's ContactActivity (com.umeng.fb), which no registry serves. The
 * SDK screen lets the user leave contact details for the developer; with no developer side there
 * is nothing to collect, so the screen is empty and Back closes it.
 */
public class ContactActivity extends Activity {
}
