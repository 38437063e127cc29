package com.calmevel.morefun.info;

import java.util.List;

public class PermissionInfo {
    /**
     * True only if some entry equals boardId. An empty list gives false, and a null list or null
     * entry throws.
     */
    public static boolean checkPermission(String boardId, List<String> boardIds){
        boolean flag = false;
        if (boardIds.size() > 0) {
            for (String id : boardIds) {
                if (id.equals(boardId)) {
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
