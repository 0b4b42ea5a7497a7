/*
 * Plain holder for a single user id, uid, with no behavior.
 */
package com.telrotro.www.model;

public class CommentsRequestInfo {

    public int uid;
}
