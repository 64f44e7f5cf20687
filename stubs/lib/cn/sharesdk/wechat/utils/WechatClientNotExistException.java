// Stands in for ShareSDK's cn.sharesdk.wechat.utils.WechatClientNotExistException (only what the app uses: its type).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
