/*
 * Contract for model elements with a name, a display name and design-time info such as position
 * and type.
 */
package com.alnerex.designer.sca.assemble.model;

public abstract interface DesignTimeInfoService
{
  public abstract void setDesignTimeInfo(ComponentDesignTimeInfo paramComponentDesignTimeInfo);

  public abstract ComponentDesignTimeInfo getDesignTimeInfo();

  public abstract String getName();

  public abstract void setDisplayName(String paramString);

  public abstract String getDisplayName();
}
