/*
 * Recursive factorial with an empty main.
 */
package com.gallarel.form.test;

public class CatalogTest {
	/**
	 * Any num of 1 or less returns 1, and F(5) is 120. Past 20 the long product wraps.
	 */
	public static long F(long num) {
		if (num <= 1)
			return 1;
		else
			return F(num - 1) * num; // 调用自身
		// return num*(num-1)*(num-2)*...1
	}

	public static void main(String args[]) {
	}
}
