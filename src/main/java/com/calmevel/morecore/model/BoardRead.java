/*
 * Maps String keys to ReadData, starting with an empty map, and keeps a ts string that starts at
 * "0".
 */
package com.calmevel.morecore.model;

import java.util.HashMap;
import java.util.Map;

public class BoardRead {
    public Map<String, ReadData> readDataList = new HashMap<>();
    public String ts = "0";
}
