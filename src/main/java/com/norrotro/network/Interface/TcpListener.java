package com.norrotro.network.Interface;

import com.norrotro.network.tcp.packet.Packet;

/**
 * Callbacks for TCP traffic; on failure the request that failed is passed with the exception.
 */
public interface TcpListener {

    /**
     * tcp收到响应
     *
     * @param mTcpPacket
     */
    void OnTcpPacketReceived(Packet mTcpPacket);

    /**
     * TCP 异常
     *
     * @param e
     * @param mTcpRequest
     */
    void OnException(Exception e, TcpRequest mTcpRequest);
}
