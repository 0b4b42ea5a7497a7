/*
 * Status subclass carrying one Detail as its data, so isOK applies to it.
 */
package com.telrotro.www.model;

/**
 * Desc: 详情Attr
 */
public class DetailAttr extends Status{
    public Detail data;
}
