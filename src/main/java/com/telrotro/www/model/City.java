/*
 * Plain pair of a header string and a city name.
 */
package com.telrotro.www.model;

public class City {
    public String header;
    public String name;
}
