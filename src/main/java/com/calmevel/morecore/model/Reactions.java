/*
 * Serializable set of five int counters, one for each reaction field.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Reactions implements Serializable {
    public int thumbsup;
    public int thumbsdown;
    public int joy;
    public int thinking_face;
    public int scream;
}
