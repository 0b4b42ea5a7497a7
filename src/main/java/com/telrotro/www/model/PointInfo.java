/*
 * Empty class with no fields or methods.
 */
package com.telrotro.www.model;

public class PointInfo {

}
