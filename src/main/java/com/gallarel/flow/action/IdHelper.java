package com.gallarel.flow.action;

public class IdHelper
{
	private static int number = 1;

	/**
	 * Returns the current milliseconds followed by a three-digit counter that runs 001 to 099 and
	 * then wraps, for example millis then "042".
	 */
	public static synchronized String getNextId()
	{

		if (number == 100)
		{
			number = 1;
		}

		String numberStr = new StringBuilder(String.valueOf(number)).toString();
		while (numberStr.trim().length() < 3)
		{
			numberStr = new StringBuilder("0").append(numberStr).toString();
		}

		String id = new StringBuilder(String.valueOf(System
				.currentTimeMillis())).append(numberStr).toString();

		number++;

		return id;
	}
}
