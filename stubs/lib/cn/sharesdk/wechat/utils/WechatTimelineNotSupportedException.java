// Stands in for ShareSDK's cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException (only what the app uses: its type).
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
}
