/*
 * Holds a single package-private int, myNull, and nothing else.
 */
package com.telrotro.www.model;

public class NullParamInfo {

    int myNull;

}
