/*
 * Parses the stored user JSON once, in the constructor, into three final fields, so an instance is
 * a snapshot and later changes in AppPrefs need a new instance. Missing keys or unparsable JSON
 * fall back to an empty phone, memberType 4 and an expiry of 0.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, read from the JSON in AppPrefs.getTheUserInfo (mobilePhone, memberType,
 * memberExpireTime in epoch ms). VIP while the expiry is at or after now.
 */
public class UserInfo {
    private final String mobilePhone;
    private final int memberType;
    private final long memberExpireTime;

    public UserInfo(Context context) {
        JSONObject json;
        try {
            json = new JSONObject(AppPrefs.getTheUserInfo(context));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        mobilePhone = json.optString("mobilePhone", "");
        memberType = json.optInt("memberType", 4);
        memberExpireTime = json.optLong("memberExpireTime", 0);
    }

    public long getVipExpireTime() {
        return memberExpireTime;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * The join dialog is offered to non-members only.
     */
    public boolean canShowJoinDialog() {
        // An expiry of 0, the default, is always in the past, so a user with no stored expiry is
        // offered the dialog.
        return memberExpireTime < System.currentTimeMillis();
    }

    public String getMemberTypeName() {
        switch (memberType) {
            case 1:
                return "月度会员";
            case 2:
                return "年度会员";
            case 3:
                return "永久会员";
            // Any value other than 1–3, including the default 4, gets the generic member name.
            default:
                return "会员用户";
        }
    }

    /**
     * The phone with its middle four digits masked, e.g. 138****5678.
     */
    public String getDisplayPhone() {
        // Only values of exactly 11 characters are masked; shorter, longer or empty ones come back
        // unchanged.
        if (TextUtils.isEmpty(mobilePhone) || mobilePhone.length() != 11) {
            return mobilePhone;
        }
        return mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7);
    }
}
