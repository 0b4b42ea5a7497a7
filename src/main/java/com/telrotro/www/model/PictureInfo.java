/*
 * Holds a single int, serviceType, with no behavior.
 */
package com.telrotro.www.model;

public class PictureInfo {

    public int serviceType;

}
