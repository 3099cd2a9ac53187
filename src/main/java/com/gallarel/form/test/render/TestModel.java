/*
 * Holds a no-op static add and an avgGrade that always returns 1.
 */
package com.gallarel.form.test.render;

public class TestModel
{
    public TestModel()
    {

    }

    public static void add(int s, String k)
    {

    }

    public static int avgGrade(String s, String k)
    {
        return 1;

    }

}
