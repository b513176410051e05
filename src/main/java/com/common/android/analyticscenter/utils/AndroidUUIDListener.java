package com.common.android.analyticscenter.utils;

/**
 * The helper shown calls this on a background thread.
 */
public interface AndroidUUIDListener {
    /**
     * @param uuid MD5 of the advertising id as lower-case hex, or null when it can't be read
     */
    void onGetGAIDFinish(String uuid);
}
