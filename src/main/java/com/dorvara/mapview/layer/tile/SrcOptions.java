/*
 * Holds three flags for a tile lookup: force goes to the URL builder, notify asks for a redraw,
 * and request=false means only cached tiles are returned.
 */
package com.dorvara.mapview.layer.tile;

/**
 * Encapsulation class for source options.
 *
 */
public class SrcOptions {
	boolean force_;
	boolean notify_;
	boolean request_;
	public SrcOptions(boolean force, boolean notify, boolean request) {
		this.force_ = force;
		this.notify_ = notify;
		this.request_ = request;
	}
	boolean getForce() {
		return force_;
	}
	boolean getNotify() {
		return notify_;
	}
	boolean getRequest() {
		return request_;
	}
}
