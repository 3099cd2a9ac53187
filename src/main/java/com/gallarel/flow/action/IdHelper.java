/*
 * Ids are built as the current time in milliseconds followed by a three-digit counter. Example:
 * counter 7 gives a suffix of "007". The counter runs from 1 to 99 and then wraps, and it is
 * shared across all callers under the class lock.
 */
package com.gallarel.flow.action;

public class IdHelper
{
	private static int number = 1;

	public static synchronized String getNextId()
	{

		if (number == 100)
		{
			number = 1;
		}

		String numberStr = String.valueOf(number);
		while (numberStr.trim().length() < 3)
		{
			numberStr = "0" + numberStr;
		}

		String id = System.currentTimeMillis() + numberStr;

		number++;

		return id;
	}
}
