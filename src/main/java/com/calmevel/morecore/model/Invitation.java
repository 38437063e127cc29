/*
 * Data holder for an invitation: its id, code, invitee, and used and created timestamps kept as
 * strings.
 */
package com.calmevel.morecore.model;

public class Invitation {
    public String id;
    public String code;
    public User invitee;
    public String used_ts;
    public String created_ts;
}
