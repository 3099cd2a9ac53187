// Stand-in for the platform's per-file DAS proxy: adds one entity file (.ds, a Hibernate mapping
// document) to the shared Hibernate DAS service and rebuilds it.
package com.gallarel.dasservice;

import java.io.InputStream;

public class FormDASServiceProxy {

	public void addEntityFile(InputStream in) {
		FormHibernateDASService.INSTANCE.addConfigureFile(in);
	}

	public void instantiate() {
		FormHibernateDASService.INSTANCE.instantiate();
	}
}
