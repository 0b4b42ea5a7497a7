/*
 * Plain wrapper around one Summary, with no behavior.
 */
package com.telrotro.www.model;

public class NotificationSummary {

    public Summary summary;

}
