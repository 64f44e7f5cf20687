// Stands in for ShareSDK's cn.sharesdk.framework.ShareSDK (only what the app calls): one instance per platform.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    static {
        for (Platform platform : new Platform[] { new QQ(), new SinaWeibo(), new Wechat() }) {
            platforms.put(platform.getName(), platform);
        }
    }

    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
