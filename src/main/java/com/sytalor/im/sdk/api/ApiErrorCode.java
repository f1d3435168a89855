/*
 * Maps a JSON response's err_code to one of these constants and supplies the text to show for it.
 * fromResponse picks the constant and writes the response's err_msg into that constant's
 * serverMessage, which getMessage and showToast then read. Enum constants are single shared
 * instances, so that text stays until the next fromResponse for the same code overwrites it.
 */
package com.sytalor.im.sdk.api;

import android.text.TextUtils;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.image3.Toaster;

import org.json.JSONObject;

public enum ApiErrorCode {

    NETWORK_ERROR(-1, "", "网络错误，请检查网络"),
    PARSE_JSON_ERROR(-2, "数据解析错误", "数据解析错误"),
    OTHER_ERROR(-1000, "", "未知错误，请重试"),

    PARAM_ERROR(10001, "", "参数错误"),
    LOGIN_ERROR(11001, "", "登录失败，请重试"),
    TOKEN_EXPIRED(11002, "token 失效", "token 失效"),
    DUPLICATE_INVITE(11004, "", "他已经收到短信，不用再邀请我哟！"),
    HAS_ATTENTION(11005, "", "您已关注该公众号"),
    CAN_NOT_CREATE_NEED_VERIFY(12002, "", "无法创建需要认证"),
    VCODE_ERROR(12001, "", "验证码输入有误"),
    HAS_REGISTER(12004, "", "该手机号已注册"),
    HAS_NOT_REGISTER(12005, "", "该手机号未注册"),

    /**
     * 服务器有提示，直接显示
     */
    DISPLAY_ERROR_MSG(20001, "", ""),

    SUCCESS(0, "", "");

    int errCode;
    String serverMessage;
    String defaultMessage;

    ApiErrorCode(int errCode, String serverMessage, String defaultMessage) {
        this.errCode = errCode;
        this.serverMessage = serverMessage;
        this.defaultMessage = defaultMessage;
    }

    public String getMessage() {
        return TextUtils.isEmpty(serverMessage) ? defaultMessage : serverMessage;
    }

    /**
     * A missing err_code reads as -1 and so returns NETWORK_ERROR, and a code matching no constant
     * returns OTHER_ERROR. TOKEN_EXPIRED keeps its fixed text and raises the expiry notice instead
     * of taking err_msg.
     */
    public static ApiErrorCode fromResponse(JSONObject jsonObject) {
        int errCode = jsonObject.optInt("err_code", -1);

        for (ApiErrorCode code : values()) {
            if (code.errCode == errCode) {
                if (code == TOKEN_EXPIRED) {
                    Toaster.showTokenExpired(App.getApplication());
                } else {
                    code.serverMessage = jsonObject.optString("err_msg", code.defaultMessage);
                }
                return code;
            }
        }
        OTHER_ERROR.serverMessage = jsonObject.optString("err_msg", OTHER_ERROR.defaultMessage);
        return OTHER_ERROR;
    }

    /**
     * Shows nothing when both texts are empty, e.g. SUCCESS after a response that had no err_msg.
     */
    public void showToast() {
        if (!TextUtils.isEmpty(serverMessage)) {
            Toaster.showToast(serverMessage);
        } else if (!TextUtils.isEmpty(defaultMessage)) {
            Toaster.showToast(defaultMessage);
        }
    }
}
