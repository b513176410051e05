package com.common.android.moregame;

/**
 * Not called when any image fails to save, so a host may never hear back.
 */
public interface MoreGameListener {
    /** Called on the UI thread once every image of the list is saved. */
    void onMoreGameIconDowloaded();
}
