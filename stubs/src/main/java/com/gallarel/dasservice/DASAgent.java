// Stand-in for the platform's DAS entry point: hands out the one Hibernate-backed DAS service.
package com.gallarel.dasservice;

public class DASAgent {

	public static DASService getFormDASService() {
		return FormHibernateDASService.INSTANCE;
	}

	public static DASService getDASService() {
		return FormHibernateDASService.INSTANCE;
	}
}
