// Stand-in for ShareSDK's entry class. Sharing goes through Android's own share sheet
// (onekeyshare.OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing in this stub; ShareSDK sets up its platforms here.
     */
    public static void initSDK(Context context) {
    }
}
