/*
 * Bundles a TCP command number, its parameters and the listener for its result.
 */
package com.norrotro.network.Interface;

/**
 * Tcp请求数据
 */
public class TcpRequest {

    public ParamEntity paramEntity;
    public int command;
    public TcpListener mTcpListener;//回调接口
}
