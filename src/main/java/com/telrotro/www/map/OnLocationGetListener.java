/*
 * Single-method callback interface that hands a PositionEntity to its implementer.
 */
package com.telrotro.www.map;

public interface OnLocationGetListener {
	public void onRegeocodeGet(PositionEntity entity);
}
