// Stand-in for the WeChat SDK's WXAPIFactory: WeChat counts as installed only if the phone has
// its package com.tencent.mm; a request opens that app with the request's scope and state.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private static final String WECHAT = "com.tencent.mm";

    /**
     * Ignores appId and checkSignature; the real SDK registers the app with WeChat, here only
     * installation is checked.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
                if (intent == null) {
                    return false;
                }
                intent.putExtra("scope", req.scope).putExtra("state", req.state);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
