/*
 * Empty Spring repository bean with no queries; EditProcessServiceImpl injects it.
 */
package com.gallarel.form.admin.entreflow.foundation;

import org.springframework.stereotype.Repository;

@Repository
public class EditProcessDao {
	
}
