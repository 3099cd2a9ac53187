/*
 * Adds an info model to an array unless an equal one is already present, then orders the enlarged
 * array by name; lists use the inherited append.
 */
package com.alnerex.designer.project;

import com.alnerex.designer.project.model.BaseInfoModel;

import java.util.Arrays;
import java.util.Comparator;

public class NameSortModel<T extends BaseInfoModel> extends
		AbstractSortModel<T> {
	@Override
	public T[] sort(T[] old, T add) {
		int length = old.length;
		if (length < 1) {
			// An empty array gives a new one-element array holding only the item, with no sorting
			// needed.
			old = (T[]) new BaseInfoModel[1];
			old[0] = add;
			return old;
		} else {
			for (int i = 0; i < length; i++) {
				if (old[i].equals(add)) {
					return old;
				}
			}
		}
		// Arrays cannot grow, so, for example, three items are copied into a new four-slot array
		// with the item at index 3 before the name sort.
		BaseInfoModel[] bis = new BaseInfoModel[length + 1];
		System.arraycopy(old, 0, bis, 0, length);
		bis[length] = add;
		old = (T[]) bis;
		Arrays.sort(old, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((BaseInfoModel) o1).getName().compareTo(
						((BaseInfoModel) o2).getName());
			}
		});

		return old;
	}

}
