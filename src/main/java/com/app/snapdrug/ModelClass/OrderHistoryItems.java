/*
 * Holds one order's five values as strings, each with a getter and setter, with no parsing or
 * checks.
 */
package com.app.snapdrug.ModelClass;

/**
 * One row of the order history, as the track-order reply gives it.
 */
public class OrderHistoryItems {

    /**
     * All five start null and stay so until their setters run; dates and status ids remain text.
     */
    String order_id, order_date, order_status, order_status_id, order_prescrip_img;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_status_id() {
        return order_status_id;
    }

    public void setOrder_status_id(String order_status_id) {
        this.order_status_id = order_status_id;
    }

    public String getOrder_prescrip_img() {
        return order_prescrip_img;
    }

    public void setOrder_prescrip_img(String order_prescrip_img) {
        this.order_prescrip_img = order_prescrip_img;
    }
}
