/*
 * Empty class with no fields or methods.
 */
package com.calmevel.morecore.model;

public class Footer {
}
