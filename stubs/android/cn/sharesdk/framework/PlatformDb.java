/*
 * Stand-in for cn.sharesdk.framework.PlatformDb of ShareSDK (a share and sign-in service SDK that no
 * registry serves): the stored sign-in of a platform. Nothing is ever signed in, so it holds nothing
 * and every getter answers null.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    /** The stored data as JSON text. */
    public String exportData() {
        return null;
    }
}
