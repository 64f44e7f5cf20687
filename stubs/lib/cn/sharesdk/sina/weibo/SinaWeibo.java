// Stands in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (only what the app calls).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
