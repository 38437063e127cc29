/*
 * Serializable holder of an id, a url and a type string.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Jumpable implements Serializable {
    public String id;
    public String url;
    public String type;
}
