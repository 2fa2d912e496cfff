/*
 * Public-field package record; being Serializable, it can be put into an Intent or Bundle whole.
 */
package com.cy.privatespace.entity;

import java.io.Serializable;

/**
 * A video package: a named group of hidden videos.
 */
public class VideoBean implements Serializable {
    public int id;
    public String name;
}
