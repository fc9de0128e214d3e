/*
 * Single callback for implementers to act on once loading ends.
 */
package com.ralnetia.android.interfaces;

public interface INotifyAdapter {

    public void onLoadFinish();

}
