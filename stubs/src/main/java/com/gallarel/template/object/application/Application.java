/* Stand-in for the workflow engine's process definitions: an application (form, URL or class) that activities run. */
package com.gallarel.template.object.application;

public interface Application {

    String getId();

    String getName();

    String getDescription();

    String getLocation();

    String getFormName();

    ApplicationType getApplicationType();

    void setApplicationType(ApplicationType applicationType);
}
