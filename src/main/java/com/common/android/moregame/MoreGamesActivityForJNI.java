/*
 * Shows the list that MoreGames.instance holds, building each row in code from an icon and the
 * game's name. The icon is read from its saved file, or from the default app icon when that file
 * is gone. Extras of the launching intent choose the orientation (or) and the opening transition
 * (an). Without a loaded instance, bean or apps list, the activity finishes at once. Rows look up
 * IconsPath by list position, so that map must be keyed the same way as apps.
 */
package com.common.android.moregame;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

/**
 * The more-games screen: one row per game of the list that MoreGames loaded, its icon and its
 * name; a tap opens the game's url. Built in code, as the library ships without resources.
 */
public class MoreGamesActivityForJNI extends ListActivity {
    /** Sent as &platform= in the list request. */
    public static int PLATFORM;
    /** Logs the list request's URL. */
    public static boolean DEBUG_INFO = false;

    /**
     * Icon width and height in pixels, since LinearLayout.LayoutParams takes raw pixels.
     */
    private static final int ICON_SIZE = 128;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An or extra of 0, or no extra at all, gives landscape; any other value gives portrait.
        setRequestedOrientation(intent.getIntExtra("or", 0) == 0
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A nonzero an extra fades the screen in; otherwise the transition is turned off.
        if (intent.getIntExtra("an", 0) != 0) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(0, 0);
        }

        final MoreGames moreGames = MoreGames.instance;
        // If any of these is null there is nothing to show, so the screen closes instead of
        // building an adapter.
        if (moreGames == null || moreGames.moreGameBean == null || moreGames.moreGameBean.apps == null) {
            finish();
            return;
        }
        // Resource id 0 is never inflated: getView builds every row itself and ignores
        // convertView.
        setListAdapter(new ArrayAdapter<MoreGameBean.AppsBean>(this, 0, moreGames.moreGameBean.apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView icon = new ImageView(getContext());
                icon.setBackgroundColor(Color.LTGRAY);
                String path = moreGames.moreGamesReultBean.IconsPath.get(position);
                // A missing entry or a deleted file falls back to the default icon. If that path
                // is null too, the icon shows only its grey background.
                if (path == null || !new File(path).exists()) {
                    path = moreGames.moreGamesReultBean.defaultAppIconPath;
                }
                if (path != null) {
                    icon.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                row.addView(icon, new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE));
                TextView name = new TextView(getContext());
                name.setText(getItem(position).name);
                row.addView(name);
                return row;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the clicked AppsBean back from the list and opens its url with whichever app
        // handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((MoreGameBean.AppsBean) l.getItemAtPosition(position)).url)));
    }
}
