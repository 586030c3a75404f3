/*
 * Extends Message with per-level and total volumes, identifiers and message lines.
 */
package com.valletro.net;

import java.util.List;

public interface DepthTick extends Message {
	long getVolumeAt(int iLevel);
	String getSymbol();
	String getName();
	String getCode();
	long getTotalVolume();
	List<String> getMessageLines();
}
