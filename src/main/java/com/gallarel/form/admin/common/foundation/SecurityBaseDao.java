package com.gallarel.form.admin.common.foundation;

/**
 * Base of the form security DAOs; the same Hibernate access as BaseDao.
 */
public class SecurityBaseDao extends BaseDao {
}
