/*
 * Four callbacks that a sync reports through: start, error, success and failure.
 */
package com.dravevex.guardian.database.interfaces;

public interface ISyncCityInfoCallbackListener {
    public void onSyncStart();

    public void onSyncError();

    public void onSyncSuccess();

    public void onSyncFailed();
}
