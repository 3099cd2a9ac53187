/*
 * Callback pair for a path scanner: eachScan takes one path and postScan takes none.
 */
package com.gallarel.form.scanner;

public interface ScanListener {
   void eachScan(String path);
   void postScan();
}
