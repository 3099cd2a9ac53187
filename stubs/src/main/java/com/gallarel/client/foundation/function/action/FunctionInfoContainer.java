// Stand-in for the platform client's cache of function (permission) definitions, which the start-up
// servlet creates once; the program asks it for nothing else.
package com.gallarel.client.foundation.function.action;

public class FunctionInfoContainer {

	private static final FunctionInfoContainer INSTANCE = new FunctionInfoContainer();

	public static FunctionInfoContainer getInstance() {
		return INSTANCE;
	}
}
