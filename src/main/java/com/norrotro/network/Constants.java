/*
 * Holds shared settings and string keys for the HTTP and TCP layers. SERVER_ADDR, SERVER_PORT and
 * DEBUG are mutable, and HttpRequestManager.init overwrites the address and port. The action
 * strings name the broadcasts that XkyTcpServiceManager sends, and the KEY_ names are the header
 * names that both request managers fill in getDefaultRequestHeaders.
 */
package com.norrotro.network;

public class Constants {
    public static boolean DEBUG = true;
    /**
     * Not final: HttpRequestManager.init replaces this value and SERVER_PORT, but only on its
     * first call.
     */
    public static String SERVER_ADDR = "api.server.example";
    public static int SERVER_PORT = 8090;

    public static final int TIMEOUT_POLL_WAIT = 2000;
    public static final int TIMEOUT_RECV = 2000;
    public static final int TIMEOUT_WAIT = 5000;
    public static final String TAG = "yDemo net";
    public static final String PROTOCOL_VERSION = "1.0.1";
    public static final String VERSION = "v1.4";
    /**
     * Sent as the deviceType header after being turned into a string, so 1 becomes "1".
     */
    public static final int DEVICE_TYPE = 1;

    public static final String PACKAGENAME = "com.norrotro.network.tcp";

    public static final String PREF_TOKEN = "token";
    public static final String PREF_STATUS = "status";
    public static final String PREF_APPID = "appid";
    public static final String PREF_UNIQUEID = "unique_id";

    /**
     * Each action is PACKAGENAME plus a suffix, so ACTION_START is
     * com.norrotro.network.tcp.action.START; XkyTcpServiceManager broadcasts START, STOP and
     * send.MESSAGE.
     */
    public static final String ACTION_TOKEN = PACKAGENAME + ".action.TOKEN";
    public static final String ACTION_START = PACKAGENAME + ".action.START";
    public static final String ACTION_STOP = PACKAGENAME + ".action.STOP";
    public static final String ACTION_NEW_TCP_PACKET = PACKAGENAME + ".action.NEW.PACKET";
    public static final String ACTION_REC_MESSAGE = PACKAGENAME + ".action.receive.MESSAGE";
    public static final String ACTION_SND_MESSAGE = PACKAGENAME + ".action.send.MESSAGE";

    public static final String EXTRA_BUNDLE_DATA = "EXTRA_BUNDLE_DATA";

    public static final String KEY_TCP_SEND_DATA = "KEY_TCP_SEND_DATA";
    public static final String KEY_TCP_REC_DATA = "KEY_TCP_REC_DATA";


    //request header参数
    public static final String KEY_UID = "userId";// 用户id
    public static final String KEY_VERSION = "version";// 版本号
    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";// 协议版本
    public static final String KEY_DEVICE_TYPE = "deviceType";// 设备类型
    public static final String KEY_NETWORK_TYPE = "networkType";// 网络类型
    public static final String KEY_OS_VERSION = "osVersion";// 操作系统版本
    public static final String KEY_CHANNEL = "channel";// 渠道标识
    public static final String KEY_TIMESTAMP = "timestamp";// 时间戳
    public static final String KEY_SCREEN_SIZE = "screenSize";//屏幕大小
    public static final String KEY_LOCATION = "location";// 经纬度
    /**
     * The value of the sign header is computed by SignUtil over the map after all the other header
     * entries have been put.
     */
    public static final String KEY_SIGN = "sign";// 签名
}
