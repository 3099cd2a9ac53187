/*
 * Loads a service class by name and has ServiceClassHelper turn its methods into Operation models,
 * then prints each operation's input count. Class.forName throws if the class is not on the
 * classpath, and main passes that exception on.
 */
package com.gallarel.form.test.render;

import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.action.ServiceClassHelper;

import java.util.List;

public class TestFormOperation
{
    public static void main(String[] args)
        throws Exception
    {
        List methods = null;
        String interfaceValue = "com.gallarel.commonservice.data.DataServiceImpl";

        Class clazz = Class.forName(interfaceValue);
        ServiceClassHelper helper = new ServiceClassHelper();
        methods = helper.cls2Model(clazz);

        for (int i = 0; i < methods.size(); i++)
        {
            Operation op = (Operation) methods.get(i);
            System.out.println("methodname--" + op.getInputs().size());
        }

    }
}
