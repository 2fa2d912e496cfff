/*
 * Public-field video record with no behaviour; being Serializable, it can be put into an Intent or
 * Bundle whole.
 */
package com.cy.privatespace.entity;

import java.io.Serializable;

/**
 * One video: where it was (filePathFrom), where hiding moves it (filePathNew), its size in bytes
 * as text, and the package it is hidden in.
 */
public class VideoSys implements Serializable {
    public int id;
    public int packageId;
    public String fileNameFrom;
    public String filePathFrom;
    public String filePathNew;
    public String size;
}
