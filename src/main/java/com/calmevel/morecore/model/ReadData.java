/*
 * Holds a String-to-String map that starts empty and a boardSize string that starts at "0".
 */
package com.calmevel.morecore.model;

import java.util.HashMap;
import java.util.Map;

public class ReadData {
    public Map<String, String> todayRead = new HashMap<>();
    public String boardSize = "0";
}
