/*
 * Holds one testimonial as three strings: a row id, a meta value and a post title. Each field has
 * a plain getter and setter that store and return the value as given, with no checks, so any field
 * may be null until it is set.
 */
package com.app.snapdrug.ModelClass;

public class TestiMonialsItems {

    String testimonialrowid;
    String testimonialmeta_value, testimonailpost_title;

    public String getTestimonialrowid() {
        return testimonialrowid;
    }

    public void setTestimonialrowid(String testimonialrowid) {
        this.testimonialrowid = testimonialrowid;
    }

    public String getTestimonialmeta_value() {
        return testimonialmeta_value;
    }

    public void setTestimonialmeta_value(String testimonialmeta_value) {
        this.testimonialmeta_value = testimonialmeta_value;
    }

    public String getTestimonailpost_title() {
        return testimonailpost_title;
    }

    public void setTestimonailpost_title(String testimonailpost_title) {
        this.testimonailpost_title = testimonailpost_title;
    }
}
