/*
 * Single callback asking an implementer to refresh its view.
 */
package com.ralnetia.android.interfaces;

public interface IServerReceiver {

	void refreshView ();
}
