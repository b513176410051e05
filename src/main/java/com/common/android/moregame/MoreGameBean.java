/*
 * Holds the more-games list as parsed from the server. apps keeps the games in list order, and its
 * positions also key MoreGamesReultBean.IconsPath and the rows of the list screen.
 */
package com.common.android.moregame;

import java.util.ArrayList;

/**
 * The more-games list as the server sends it.
 */
public class MoreGameBean {
    public String btn_img;
    public String default_app_icon;
    public String secondary_btn_img;
    public ArrayList<AppsBean> apps;

    public static class AppsBean {
        public String name;
        public String url;
        public String url_scheme;
        public String bundle_id;
        public String click_callback;
        public String icon;
        public int id;
    }
}
