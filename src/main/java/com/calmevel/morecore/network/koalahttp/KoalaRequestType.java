package com.calmevel.morecore.network.koalahttp;

/**
 * @ Description : For Internet Communication
 */

public enum KoalaRequestType {
    GET, POST, DELETE, PATCH, SET, UPDATE
}
