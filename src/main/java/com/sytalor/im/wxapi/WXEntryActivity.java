/*
 * Hosts the social SDK's WeChat callback activity, adding no behaviour of its own.
 */
package com.sytalor.im.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
