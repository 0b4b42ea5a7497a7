/*
 * Serializable car description (color, logo, brand, series, year and a first letter) embedded in
 * Driver and TaxiOrder.
 */
package com.telrotro.www.model;

import java.io.Serializable;

public class CarTypeDetail implements Serializable{

    private static final long serialVersionUID = 1L;

    public int id;

    public String carColor;

    public String carLogo;

    public String brand;

    public String firstLetter;

    public String carSeries;

    public String carYear;

}
