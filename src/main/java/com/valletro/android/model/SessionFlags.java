/*
 * Holds session strings, two booleans and a five-slot day flag array. parseDayFlags fills the
 * slots by character position, and isDayFlagSet reads them by single-letter code. The
 * letter-to-slot map must stay in step with the positions the parser fills. Several setters and
 * getters share fields under names that differ from theirs.
 */
package com.valletro.android.model;

public class SessionFlags
{
	private boolean dirty;
	private String startDate;
	private String endDate;
	private String label;
	private String morningSession;
	private String afternoonSession;
	private String preOpen;
	private String postClose;
	private String accountId;
	private boolean enabled;
	private boolean[] dayFlags;

	public SessionFlags()
	{
		// The four session strings start empty and the flag array starts all false, so getters and
		// isDayFlagSet work before any setter or parse call.
		this.dirty = false;
		this.morningSession = "";
		this.afternoonSession = "";
		this.preOpen = "";
		this.postClose = "";
		this.enabled = false;
		this.dayFlags = new boolean[5];
	}

	/**
	 * Returns morningSession, the field setUserId writes.
	 */
	public String getUserId()
	{
		return morningSession;
	}

	public void setUserId(String morningSession)
	{
		this.morningSession = morningSession;
	}

	/**
	 * Writes enabled, which isRemember returns.
	 */
	public void setRemember(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getPreOpen()
	{
		return preOpen;
	}

	public void setPreOpen(String preOpen)
	{
		this.preOpen = preOpen;
	}

	/**
	 * Writes dirty, which isDirty returns.
	 */
	public void setRepresentative(boolean dirty)
	{
		this.dirty = dirty;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	/**
	 * Returns label, the same field getLabel returns.
	 */
	public String getSecondPasswordPositions()
	{
		return label;
	}

	public void setSecondPasswordPositions(String label)
	{
		this.label = label;
	}

	public boolean isRemember()
	{
		return enabled;
	}

	/**
	 * Writes startDate, which getStartDate returns.
	 */
	public void setSessionToken(String startDate)
	{
		this.startDate = startDate;
	}

	public String getStartDate()
	{
		return startDate;
	}

	/**
	 * Writes preOpen, the same field as setPreOpen, so whichever runs last wins for both
	 * getPassword and getPreOpen.
	 */
	public void setPassword(String preOpen)
	{
		this.preOpen = preOpen;
	}

	public String getPassword()
	{
		return preOpen;
	}

	public void setAfternoonSession(String afternoonSession)
	{
		this.afternoonSession = afternoonSession;
	}

	public String getAfternoonSession()
	{
		return afternoonSession;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	public String getEndDate()
	{
		return endDate;
	}

	/**
	 * Writes postClose, which getSecondPassword returns.
	 */
	public void setSecondPassword(String postClose)
	{
		this.postClose = postClose;
	}

	public String getSecondPassword()
	{
		return postClose;
	}

	public String getLabel()
	{
		return label;
	}

	public void parseDayFlags(String data)
	{
		// Only the first min(5, data.length()) characters are read; "YNY" sets slots 0 to 2 to
		// true, false, true and leaves slots 3 and 4 as they were. Any character other than 'Y',
		// lowercase 'y' included, clears its slot, and a null data throws NullPointerException.
		for (int i = 0; i < dayFlags.length && i < data.length(); ++i)
		{
			if (data.charAt(i) == 'Y')
			{
				dayFlags[i] = true;
			}
			else
			{
				dayFlags[i] = false;
			}
		}
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public boolean isDayFlagSet(String weekday)
	{
		// Anything but exactly one character, including "", gives false; a null weekday throws
		// NullPointerException.
		if (weekday.length() != 1)
		{
			return false;
		}

		// 'L', 'E', 'S', 'A' and 'O' read slots 0, 1, 2, 3 and 4 respectively; lowercase letters
		// fall to the default and give false.
		switch (weekday.charAt(0))
		{
		case 'A':
			return dayFlags[3];
		case 'L':
			return dayFlags[0];
		case 'E':
			return dayFlags[1];
		case 'S':
			return dayFlags[2];
		case 'O':
			return dayFlags[4];
		default:
			return false;
		}
	}
}
