/*
 * Plain public-field holder for one device song, with no behaviour of its own.
 */
package com.cy.privatespace.entity;

/**
 * One song on the device: duration in ms, size in bytes as text.
 */
public class MusicSys {
    public long duration;
    public String fileNameFrom;
    public String filePathFrom;
    public String size;
}
