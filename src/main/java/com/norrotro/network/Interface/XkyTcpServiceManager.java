/*
 * Static entry points that drive TcpService: init and stop broadcast ACTION_START and ACTION_STOP,
 * and the send methods hand requests to TcpService. A request without a listener is encoded here
 * into a Packet body, and an ACTION_SND_MESSAGE broadcast follows it. A request with a listener is
 * passed on as a TcpRequest with its ParamEntity still unencoded. A separate weak reference keeps
 * an optional listener that callers can set and read.
 */
package com.norrotro.network.Interface;

import android.content.Context;
import android.content.Intent;

import com.norrotro.network.Constants;
import com.norrotro.network.HTTPParamsParser;
import com.norrotro.network.MapParamsConverter;
import com.norrotro.network.RequestParams;
import com.norrotro.network.tcp.TcpService;
import com.norrotro.network.tcp.packet.Packet;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class XkyTcpServiceManager {

    /**
     * Weak, so a listener stored here can be collected once nothing else refers to it.
     */
    private static WeakReference<TcpListener> sTcpListener;

    /**
     * 发送广播启动TcpService
     *
     * @param context
     */
    public static void init(Context context) {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_START);
        context.sendBroadcast(intent);
    }

    /**
     * 发送广播结束TcpService
     *
     * @param context
     */
    public static void stop(Context context) {
        Intent intent = new Intent();
        intent.setAction(Constants.ACTION_STOP);
        context.sendBroadcast(intent);
    }

    /**
     * TCP请求，不带回调接口
     */
    public static void sendTcpRequest(Context context, int command, ParamEntity paramEntity) {
        //map2Params
        Map<String, Object> map = HTTPParamsParser.parse(paramEntity);
        // false selects body encoding, the same form HttpJsonRequest uses for methods other than
        // GET.
        RequestParams params = MapParamsConverter.map2Params(map, false);

        Packet packet = null;
        try {
            packet = new Packet(command, params.getBodyEntity());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TcpService.sendRequest(packet);

        //广播已发送消息
        Intent intent = new Intent();
        // Broadcast after the packet has been handed to TcpService, not after a reply arrives.
        intent.setAction(Constants.ACTION_SND_MESSAGE);
        context.sendBroadcast(intent);
    }

    /**
     * TCP请求，带回调接口
     */
    public static void sendTcpRequest(Context context, int command, ParamEntity paramEntity, TcpListener tcpListener) {

        TcpRequest mTcpRequest = new TcpRequest();
        mTcpRequest.mTcpListener = tcpListener;
        mTcpRequest.paramEntity = paramEntity;
        mTcpRequest.command = command;

        // Encoding the ParamEntity is left to TcpService, unlike in the overload above.
        TcpService.sendRequest(mTcpRequest);
    }

    /**
     * TCP 心跳请求
     */
    public static void sendHeartBeatTcpRequest(Context context, int command, ParamEntity paramEntity, TcpListener tcpListener) {

        TcpRequest mTcpRequest = new TcpRequest();
        mTcpRequest.mTcpListener = tcpListener;
        mTcpRequest.paramEntity = paramEntity;
        mTcpRequest.command = command;

        // Handed to TcpService as the heartbeat request instead of going through sendRequest like
        // an ordinary send.
        TcpService.setHeartBeatRequest(mTcpRequest);
    }

    /**
     * TCP 设置默认回调接口
     *
     * @param tcpListener 接口回调
     */
    public static void setDefaultTcpListener(TcpListener tcpListener) {

        TcpService.setDefaultTcpListener(tcpListener);
    }

    /**
     * 保存Listener的弱引用
     *
     * @param tcpListener
     */
    public static void set(TcpListener tcpListener) {
        sTcpListener = new WeakReference<TcpListener>(tcpListener);
    }

    public static TcpListener getsTcpListener() {
        // Null before set is called, or after the listener has been garbage-collected.
        return sTcpListener != null ? sTcpListener.get() : null;
    }

}
