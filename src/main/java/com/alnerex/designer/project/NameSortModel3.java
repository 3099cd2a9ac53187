/*
 * Limits the inherited behaviour to components: the list form appends an item only when it is
 * absent.
 */
package com.alnerex.designer.project;

import com.alnerex.designer.sca.assemble.model.Component;

import java.util.List;

public class NameSortModel3<T extends Component> extends AbstractSortModel<T> {

	@Override
	public List<T> sort(List<T> old, T add) {
		return super.sort(old, add);
	}

}
