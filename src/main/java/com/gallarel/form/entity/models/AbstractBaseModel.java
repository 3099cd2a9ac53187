/*
 * Empty abstract base with no state that marks the models as Cloneable and Serializable.
 */
package com.gallarel.form.entity.models;

import java.io.Serializable;

public abstract class AbstractBaseModel implements Cloneable, Serializable {

}
