/*
 * Single-method contract that turns a response string into an untyped Object.
 */
package com.telrotro.www.model;

public interface ResposeParseInterface {

    Object parse(String responseStr);
}
