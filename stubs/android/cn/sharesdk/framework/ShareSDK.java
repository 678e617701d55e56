/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (a share and sign-in service SDK that no registry
 * serves): gives the platform of a name. Only WeChat is known; it is never authorised here.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    /** The platform of that name, or null for an unknown one. */
    public static Platform getPlatform(Context context, String name) {
        return Wechat.NAME.equals(name) ? new Wechat(context) : null;
    }
}
