// Stand-in for the web engine's class path scanner helper: the same thing as the program's
// com.gallarel.form.core.scanner.ClassPathScannerHelper, whose static methods it shares.
package com.gallarel.web.engine.core.scanner;

public class ClassPathScannerHelper extends com.gallarel.form.core.scanner.ClassPathScannerHelper {
}
