/*
 * Plain data holder for a single int field, toUid, with no behavior.
 */
package com.telrotro.www.model;

public class CallInfo {
   public int toUid;
}
