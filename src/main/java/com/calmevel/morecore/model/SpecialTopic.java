/*
 * Holds an id, a name and an AvatarResponse image.
 */
package com.calmevel.morecore.model;

import com.calmevel.morecore.network.response.AvatarResponse;

public class SpecialTopic {
    public String id;
    public String name;
    public AvatarResponse image;
}
