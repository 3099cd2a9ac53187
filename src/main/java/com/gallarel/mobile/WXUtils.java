/*
 * Reports the feature as off, because isWXEnable always returns false.
 */
package com.gallarel.mobile;

public class WXUtils
{
    public static boolean isWXEnable()
    {
        return false;
    }
}
