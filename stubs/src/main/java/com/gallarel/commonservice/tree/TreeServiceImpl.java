// Stand-in for the platform's tree service: a dynamic node's children are the objects of its entity
// whose relation property holds the parent's entity id (with the node's condition, in its sequence
// order), read through the data service. The edit callbacks get only the tree, which keeps its own
// nodes, so they have nothing to store and agree.
package com.gallarel.commonservice.tree;

import com.gallarel.commonservice.data.DataService;
import com.gallarel.extention.SpringContextHolder;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.MatrixClientTreeNode;
import com.gallarel.form.model.component.composite.Tree;

import java.util.List;

public class TreeServiceImpl implements TreeService {

	public List loadChildren(MatrixClientTreeNode node, Tree tree, DynamicTreeNode nodeDef) {
		StringBuilder hql = new StringBuilder("from ").append(nodeDef.getEntityType()).append(" where ");
		String relation = nodeDef.getRelationProperty();
		Object[] params;
		if (node == null || node.getEntityId() == null || node.getEntityId().length() == 0) {
			hql.append(relation).append(" is null");
			params = null;
		} else {
			hql.append(relation).append(" = ?");
			params = new Object[] { node.getEntityId() };
		}
		String condition = nodeDef.getCondition();
		if (condition != null && condition.trim().length() > 0) {
			hql.append(" and (").append(condition).append(")");
		}
		String sequence = nodeDef.getSequenceProperty();
		if (sequence != null && sequence.trim().length() > 0) {
			hql.append(" order by ").append(sequence);
		}
		DataService ds = (DataService) SpringContextHolder.getBean("DataService");
		return ds.queryList(hql.toString(), params);
	}

	public boolean removeTreeNode(Tree tree) {
		return true;
	}

	public boolean moveUp(Tree tree) {
		return true;
	}

	public boolean moveDown(Tree tree) {
		return true;
	}

	public boolean dropTreeNode(Tree tree) {
		return true;
	}
}
