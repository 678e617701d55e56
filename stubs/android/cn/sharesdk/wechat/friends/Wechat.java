/*
 * Stand-in for cn.sharesdk.wechat.friends.Wechat of ShareSDK (a share and sign-in service SDK that
 * no registry serves): the WeChat sign-in platform.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
