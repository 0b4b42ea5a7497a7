package com.telrotro.www.util;

/**
 * The app's name for the network library's NetworkUtil.
 */
public class NetworkUtil extends com.norrotro.network.util.NetworkUtil {
}
