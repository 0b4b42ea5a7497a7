/*
 * An order to publish: origin and destination as LocationPointInfo coordinates, their display
 * texts, and the publish time as a long. There are only setters, so any field left unset keeps its
 * default of null or 0.
 */
package com.telrotro.www.model;

public class OrderInfo {
    private LocationPointInfo origin;
    private long publishOrderTime;
    private LocationPointInfo destination;
    private String originText;
    private String destinationText;

    public void setOrigin(LocationPointInfo origin) {
        this.origin = origin;
    }

    public void setPublishOrderTime(long publishOrderTime) {
        this.publishOrderTime = publishOrderTime;
    }

    public void setDestination(LocationPointInfo destination) {
        this.destination = destination;
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public void setDestinationText(String destinationText) {
        this.destinationText = destinationText;
    }
}
