/*
 * Serializable wrapper around a single token string.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Token implements Serializable {
    public String token;
}
