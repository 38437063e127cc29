/*
 * Result codes set on responses: OK is zero, and each local failure kind gets a negative value.
 */
package com.calmevel.morecore.network.koalahttp;

/**
 * @ Description : For Internet Communication
 */

public class NetworkConstants {

    public static final int OK = 0;
    public static final int PARSER_ERROR = -1;
    public static final int NO_RESPONSE = -2;
    public static final int NETWORK_ERROR = -3;

}
