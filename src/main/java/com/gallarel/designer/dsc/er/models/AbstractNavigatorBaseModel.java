/*
 * Marker base for navigator models, serializable and cloneable, with no members.
 */
package com.gallarel.designer.dsc.er.models;

import java.io.Serializable;

public abstract class AbstractNavigatorBaseModel implements Serializable, Cloneable {
}
