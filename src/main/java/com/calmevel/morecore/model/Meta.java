/*
 * Serializable pair of a remaining count and a more flag.
 */
package com.calmevel.morecore.model;

import java.io.Serializable;

public class Meta implements Serializable {
    public int remaining;
    public boolean more;
}
