/*
 * Inserts ten form records through FormInfoDao in one JUnit test, each stamped with the current
 * time for creation and publication, fixed user names, and the loop index as version.
 */
package com.gallarel.form.test.form;

import com.gallarel.form.admin.form.foundation.FormInfoDao;
import com.gallarel.form.admin.form.model.FormInfo;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

public class FormInfoTest
{
    @Test
    public void addFormInfo()
    {
        FormInfoDao formInfoDao = new FormInfoDao();
        int j = 1;
        for (int i = 0; i < 10; i++)
        {
            FormInfo formInfo = new FormInfo();
            formInfo.setCreatedDate(new Timestamp(new Date().getTime()));
            formInfo.setCreatedUser("Tom");
            formInfo.setPublishedDate(new Timestamp(new Date().getTime()));
            formInfo.setPublishedUser("Jerry");
            formInfo.setOperator("lily");
            formInfo.setVersion(i);
            // j starts at 1 and flips before each use, so the states run 2, 1, 2, 1, and so on:
            // i=0 gets 2 and i=1 gets 1.
            if (j == 1)
            {
                j = 2;
            }
            else
            {
                j = 1;
            }
            formInfo.setState(j);
            formInfoDao.addFormInfo(formInfo);
        }
    }

}
