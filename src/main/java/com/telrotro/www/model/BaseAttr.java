/*
 * Empty generic marker interface; several model classes here implement it raw, without a type
 * argument.
 */
package com.telrotro.www.model;

public interface BaseAttr<T> {

}
