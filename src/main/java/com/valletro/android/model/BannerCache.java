/*
 * Keeps one banner entry per BannerType in a map. Every cache method is synchronized on the cache,
 * and every entry accessor is synchronized on its entry. Callers should ask isBannerValid before
 * reading text.
 */
package com.valletro.android.model;

import java.util.Map;

public class BannerCache
{
	public enum BannerType
	{
		PopupBanner, InnerBanner
	};

	private class BannerEntry
	{
		private String message;
		/**
		 * An entry counts as valid only when this equals 1; any other value, including the default
		 * 0, makes isValid return false.
		 */
		private int state;

		synchronized String getMessage()
		{
			return message;
		}

		synchronized boolean isValid()
		{
			return (state == 1);
		}

		@Override
		public String toString()
		{
			return getMessage() + ":isValid=" + isValid();
		}
	}

	private Map<BannerType, BannerEntry> entries;
	private boolean ready;

	public synchronized String getBannerText(BannerType type)
	{
		// Expects an entry for type to be present; isBannerValid is the call that tolerates a
		// missing one.
		return entries.get(type).getMessage();
	}

	public synchronized boolean isReady()
	{
		return ready;
	}

	public synchronized boolean isBannerValid(BannerType type)
	{
		return (entries.get(type) == null) ? false : entries.get(type)
				.isValid();
	}
}
