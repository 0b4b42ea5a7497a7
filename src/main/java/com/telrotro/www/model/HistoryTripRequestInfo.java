/*
 * Request holder for one package-private int, offset, with no accessors.
 */
package com.telrotro.www.model;

public class HistoryTripRequestInfo {

    int offset;

}
