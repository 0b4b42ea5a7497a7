/*
 * Forwards selected received TCP packets to MainActivity and resends requests that fail. Order,
 * trip, payment and comment packets are always forwarded. Nearby-car packets are forwarded only
 * while CC.ISMAINACTIVITYSHOW is true. Any other command, including heartbeat and preload, is
 * dropped. The packet is passed as a Serializable inside a Bundle under "EXTRA_BUNDLE_DATA".
 */
package com.telrotro.www.Listener;

import android.content.Intent;
import android.os.Bundle;

import com.norrotro.network.Interface.TcpRequest;
import com.norrotro.network.tcp.packet.Packet;
import com.telrotro.www.CC;
import com.telrotro.www.home.MainActivity;
import com.telrotro.www.home.MyApplication;

/**
 * TCP监听器
 */
public class TcpListener implements com.norrotro.network.Interface.TcpListener {

    @Override
    public void OnTcpPacketReceived(Packet rxPacket) {
        if(rxPacket != null) {
            Intent intent = new Intent();
            intent.setAction("com.norrotro.network.tcp.action.NEW.PACKET");
            // Cases that break fall through to the forwarding code below, and every other path
            // returns before any activity is started.
            switch (rxPacket.getCommand()) {
                case CC.COMMENT_COMMAND:
                case CC.SEND_ORDER_COMMAND:
                case CC.CANCEL_ORDER_COMMAND:
                case CC.GRAB_ORDER_COMMAND:
                case CC.CHANGE_ORDER_COMMAND:
                case CC.PAY_COMMAND:
                case CC.START_TRIP_COMMAND:
                case CC.END_TRIP_COMMAND:
                    break;
                case CC.NEARBY_CAR_COMMAND:
                    if (!CC.ISMAINACTIVITYSHOW) { //后台周边车定时调，不需处理
                        return;
                    }
                    break;
                default:
                    return ;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_TCP_REC_DATA", rxPacket);
            intent.putExtra("EXTRA_BUNDLE_DATA", bundle);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The target is named explicitly by package and class, so only MainActivity receives
            // the packet.
            intent.setClassName(MyApplication.INSTANCE.getPackageName(), MainActivity.class.getName());
            MyApplication.INSTANCE.startActivity(intent);
        } 
    }
    
    /**
     * Resends the failed request with its original listener. Every failure triggers another send;
     * a failure with no request (the dispatcher passes null to the default listener) has nothing to resend.
     */
    @Override
    public void OnException(Exception e, TcpRequest request) {
        if (request != null) {
            CC.sendTcpRequest(request.command, request.paramEntity, request.mTcpListener);
        }
    }

}
