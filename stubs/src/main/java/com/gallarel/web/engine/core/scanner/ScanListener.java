// Stand-in for the web engine's scan listener type: the same thing as the program's
// com.gallarel.form.scanner.ScanListener, so listeners of either kind go to the one scanner.
package com.gallarel.web.engine.core.scanner;

public interface ScanListener extends com.gallarel.form.scanner.ScanListener {
}
