/*
 * Supplies a default list form that appends the item only when the list lacks it and returns that
 * same list; the array form returns null.
 */
package com.alnerex.designer.project;

import java.util.List;

/**
 * <p>
 * Title: AbstractSortModel
 * <p>
 * Description:AbstractSortModel
 */
public abstract class AbstractSortModel<T> implements ISortModel<T> {

	@Override
	public List<T> sort(List<T> old, T add) {
		int length = old.size();
		if (length < 1) {
			old.add(add);
		} else {
			if (old.contains(add)) {
				return old;
			}
			old.add(add);
		}
		return old;
	}

	@Override
	public T[] sort(T[] old, T add) {
		return null;
	}

}
