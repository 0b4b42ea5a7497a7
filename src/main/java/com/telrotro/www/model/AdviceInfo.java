/*
 * Holds a single text field, content, with no behavior.
 */
package com.telrotro.www.model;

public class AdviceInfo {

    public String content;

}
