package com.common.android.moregame;

import java.util.HashMap;

/**
 * Local paths of the list's saved images; IconsPath maps app position to icon path.
 */
public class MoreGamesReultBean {
    public String defaultAppIconPath;
    public String buttonImagePath;
    public String smallButtonImagePath;
    /**
     * Keyed by position in MoreGameBean.apps; a missing key means that icon is not saved.
     */
    public HashMap<Integer, String> IconsPath = new HashMap<>();
}
