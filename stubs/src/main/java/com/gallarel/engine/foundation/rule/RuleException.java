/* Stand-in for the workflow engine (not in this repository): RuleException, written from its callers. */
package com.gallarel.engine.foundation.rule;

import com.gallarel.engine.foundation.MFFoundationException;

public class RuleException extends MFFoundationException {
	public RuleException() {
		super();
	}

	public RuleException(String message) {
		super(message);
	}
}
