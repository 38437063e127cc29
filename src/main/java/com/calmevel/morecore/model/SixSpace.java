/*
 * Holds a list of Space that stays null until assigned.
 */
package com.calmevel.morecore.model;

import java.util.List;

public class SixSpace {
    public List<Space> spaces;
}
