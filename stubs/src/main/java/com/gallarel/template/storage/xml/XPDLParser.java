/* Stand-in for the workflow engine's XML storage: reads a process package from its XML. */
package com.gallarel.template.storage.xml;

import com.gallarel.template.object.WorkflowPackage;

import java.io.IOException;
import java.io.InputStream;

public interface XPDLParser {

    WorkflowPackage parse(InputStream input) throws XPDLXMLException, IOException;
}
