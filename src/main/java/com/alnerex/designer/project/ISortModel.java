/*
 * Declares adding one item to an array or to a list, returning the result.
 */
package com.alnerex.designer.project;

import java.util.List;

public interface ISortModel<T> {

	public T[] sort(T old[], T add);

	public List<T> sort(List<T> old, T add);
}
