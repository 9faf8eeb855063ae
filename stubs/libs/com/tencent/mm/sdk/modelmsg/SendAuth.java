// Stand-in for the WeChat SDK's SendAuth: the sign-in request handed to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {

    public static class Req {
        public String scope;
        public String state;
    }
}
