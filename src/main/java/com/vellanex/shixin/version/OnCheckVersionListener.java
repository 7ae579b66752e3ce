/*
 * Turns the installed version name into an offered update; called on a worker thread.
 */
package com.vellanex.shixin.version;

public interface OnCheckVersionListener {
	public Version onCheckVersion(String version);
}
