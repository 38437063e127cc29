package com.calmevel.morefun.info;

import java.util.List;

public class PermissionInfo {
    /**
     * True only if some entry equals board_id. An empty list gives false, and a null list or null
     * entry throws.
     */
    public static boolean checkPermission(String board_id, List<String> actions){
        boolean flag = false;
        if (actions.size() > 0) {
            for (String action : actions) {
                if (action.equals(board_id)) {
                    flag = true;
                    break;
                }else {
                    flag = false;
                }
            }
        }
        return flag;
    }
}
