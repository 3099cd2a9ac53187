/*
 * Collects and renames the references a form model holds to data entities and to included forms.
 * getReleEntities reads form variables and then walks the component tree, adding non-blank entity
 * names and included form ids to a new FormRefs. refactorFormId and refactorFormEntity change the
 * passed model in place: the first touches only IncludeForm components in the tree, while the
 * second visits variables, then the init, submit and action events, then the tree. Every tree walk
 * is a depth-first recursion over getChildren, so each call depends only on the model it is given.
 */
package com.gallarel.form.model.config;

import com.gallarel.form.model.action.FormEvent;
import com.gallarel.form.model.action.InputPO;
import com.gallarel.form.model.action.Operation;
import com.gallarel.form.model.component.composite.DataGrid;
import com.gallarel.form.model.component.composite.DataView;
import com.gallarel.form.model.component.composite.DynamicTreeNode;
import com.gallarel.form.model.component.composite.EditForm;
import com.gallarel.form.model.component.composite.EditList;
import com.gallarel.form.model.component.composite.IncludeForm;
import com.gallarel.form.model.component.composite.QueryForm;
import com.gallarel.form.model.component.composite.QueryList;
import com.gallarel.form.model.component.composite.QueryView;
import com.gallarel.form.model.form.FormModel;
import com.gallarel.form.model.form.FormRefs;
import com.gallarel.form.model.form.FormVariable;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.matrix.faces.component.MUIComponent;
import javax.matrix.faces.component.MUIViewRoot;

/**
 * Holds no fields, so separate calls share no state and each one works only on the model passed
 * in.
 */
public class FormRefactorHelper {

	/**
	 * Collects the entities used by form variables and components, and the form ids of included
	 * forms.
	 */
	public FormRefs getReleEntities(FormModel formModel) {
		// Variables are scanned before the component tree, so their entities reach formRefs first.
		FormRefs formRefs = new FormRefs();
		List<FormVariable> variables = formModel.getFormVariables();
		for (Iterator iter = variables.iterator(); iter.hasNext();) {
			FormVariable variable = (FormVariable) iter.next();
			String entity = variable.getEntity();
			// A blank entity such as "  " trims to length 0 and is skipped.
			if (entity == null || entity.trim().length() <= 0)
				continue;
			formRefs.addEntity(entity);
		}

		MUIViewRoot root = formModel.getViewRoot();
		// The root goes through the same type checks as every other node before its children are
		// visited.
		handleComponent(root, formRefs);
		return formRefs;
	}

	/**
	 * Walks the whole component tree depth-first; blank entity or form ids are skipped.
	 */
	private void handleComponent(MUIComponent component, FormRefs formRefs) {
		// Stays null when the component matches none of the listed types, and then nothing is
		// added for it.
		String entity = null;
		// Only the first matching instanceof branch is used, so a class that passes more than one
		// check reads its entity through the earlier branch.
		if (component instanceof QueryList) {
			entity = ((QueryList) component).getEntity();
		} else if (component instanceof EditList) {
			entity = ((EditList) component).getEntity();
		} else if (component instanceof EditForm) {
			entity = ((EditForm) component).getEntity();
		} else if (component instanceof QueryView) {
			entity = ((QueryView) component).getEntity();
		} else if (component instanceof DataView) {
			entity = ((DataView) component).getEntity();
		} else if (component instanceof DataGrid) {
			DataGrid dataGrid = (DataGrid) component;
			entity = dataGrid.getEntity();
		} else if (component instanceof QueryForm) {
			entity = ((QueryForm) component).getEntity();
		} else if (component instanceof DynamicTreeNode) {
			// This type keeps its entity name under entityType rather than entity.
			entity = ((DynamicTreeNode) component).getEntityType();
		}

		if (entity != null && entity.trim().length() > 0) {
			formRefs.addEntity(entity);
		}

		// Checked apart from the entity chain, so a component could add both an entity and a form.
		if (component instanceof IncludeForm) {
			String subFormId = ((IncludeForm) component).getFormDid();
			if (subFormId != null && subFormId.trim().length() > 0) {
				formRefs.addForm(subFormId);
			}
		}

		// Components without children end the recursion, so the depth of the walk equals the depth
		// of the tree.
		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				MUIComponent child = (MUIComponent) iter.next();
				handleComponent(child, formRefs);
			}
		}
	}

	/**
	 * Renames only IncludeForm references whose form id equals oldFormId exactly.
	 */
	public void refactorFormId(FormModel formModel, String oldFormId, String newFormId) {
		// Variables and events are not read, so form ids that appear only in scripts or service
		// inputs stay unchanged.
		refactorComponentFormId(formModel.getViewRoot(), oldFormId, newFormId);
	}

	/**
	 * Every matching IncludeForm in the subtree is updated, not just the first.
	 */
	private void refactorComponentFormId(MUIComponent component, String oldFormId, String newFormId) {
		if (component instanceof IncludeForm) {
			String subFormId = ((IncludeForm) component).getFormDid();
			// A blank stored id is never replaced, even when oldFormId is blank as well.
			if (subFormId != null && subFormId.trim().length() > 0) {
				// The comparison is case-sensitive, so "OrderForm" does not match "orderform".
				if (subFormId.equals(oldFormId)) {
					((IncludeForm) component).setFormDid(newFormId);
				}
			}
		}

		if (component.getChildCount() > 0) {
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				MUIComponent child = (MUIComponent) iter.next();
				refactorComponentFormId(child, oldFormId, newFormId);
			}
		}
	}

	/**
	 * Renames an entity in variables, service inputs, custom script content and components; only
	 * exact, non-blank matches are changed, except in script content.
	 */
	public void refactorFormEntity(FormModel formModel, String oldEntity, String newEntity) {
		// The for-each loop only calls setters on the elements and never adds or removes any, so
		// it runs safely over the model's live list.
		List<FormVariable> variables = formModel.getFormVariables();
		for (FormVariable variable : variables) {
			String entity = variable.getEntity();
			// The empty branch skips blank entities, so they are not compared with oldEntity.
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				variable.setEntity(newEntity);
			}
		}
		// Either event may be null, and refactorEventFormEntity returns at once in that case.
		refactorEventFormEntity(formModel.getInitEvent(), oldEntity, newEntity);
		refactorEventFormEntity(formModel.getSubmitInitEvent(), oldEntity, newEntity);

		// A null or empty action list is skipped without any change.
		List actions = formModel.getActions();
		if (actions != null && actions.size() > 0) {
			Iterator it = actions.iterator();
			while (it.hasNext()) {
				FormEvent action = (FormEvent) it.next();
				refactorEventFormEntity(action, oldEntity, newEntity);
			}
		}

		// Components are renamed last, after every variable and event.
		refactorComponentFormEntity(formModel.getViewRoot(), oldEntity, newEntity);
	}

	private void refactorEventFormEntity(FormEvent formEvent, String oldEntity, String newEntity) {
		if (formEvent == null)
			return;
		// An event with a null or empty operation list is left as it is.
		List operations = formEvent.getOperations();
		if (operations != null && operations.size() > 0) {
			Iterator it = operations.iterator();
			while (it.hasNext()) {
				Operation operation = (Operation) it.next();
				// Service inputs are replaced only when the whole value equals oldEntity.
				if ("service".equalsIgnoreCase(operation.getType())) {
					List<InputPO> inputpos = operation.getInputs();
					for (InputPO inputpo : inputpos) {
						String value = inputpo.getValue();
						if (value == null || value.trim().length() <= 0) {
						} else if (value.equals(oldEntity)) {
							inputpo.setValue(newEntity);
						}
					}
				} else if ("custom".equalsIgnoreCase(operation.getType())) {
					// oldEntity and newEntity are taken literally, and oldEntity is matched only
					// as a whole name, not inside longer names. Null content is left as it is.
					String content = operation.getContent();
					if (content != null) {
						// For example, with oldEntity "Order" and newEntity "Sale", the content
						// "Order.load(); OrderItem.x; $Order" becomes "Sale.load(); OrderItem.x;
						// $Order": "OrderItem" is followed by a word character and "$Order" is
						// preceded by "$", so neither matches.
						operation.setContent(content.replaceAll("(?<![\\w$])" + Pattern.quote(oldEntity) + "(?![\\w$])", Matcher.quoteReplacement(newEntity)));
					}
				}
			}
		}
	}

	/**
	 * Composite components also rename their nested query form and data grid, and those children
	 * are then reached again by recursion.
	 */
	private void refactorComponentFormEntity(MUIComponent component, String oldEntity, String newEntity) {
		// Each branch renames a component only when its own entity is non-blank and equals
		// oldEntity exactly.
		String entity = null;
		if (component instanceof QueryList) {
			entity = ((QueryList) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((QueryList) component).setEntity(newEntity);
				// The nested query form is set to newEntity whatever its current entity is,
				// provided it exists.
				if (((QueryList) component).getQueryForm() != null) {
					((QueryList) component).getQueryForm().setEntity(newEntity);
				}
				// The nested data grid gets the same unconditional update as the query form above.
				if (((QueryList) component).getDataGrid() != null) {
					((QueryList) component).getDataGrid().setEntity(newEntity);
				}
			}
		} else if (component instanceof EditList) {
			entity = ((EditList) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((EditList) component).setEntity(newEntity);
				// EditList, EditForm and QueryView below repeat the QueryList rule: a matching
				// parent also overwrites its nested query form and data grid.
				if (((EditList) component).getQueryForm() != null) {
					((EditList) component).getQueryForm().setEntity(newEntity);
				}
				if (((EditList) component).getDataGrid() != null) {
					((EditList) component).getDataGrid().setEntity(newEntity);
				}
			}
		} else if (component instanceof EditForm) {
			entity = ((EditForm) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((EditForm) component).setEntity(newEntity);
				if (((EditForm) component).getQueryForm() != null) {
					((EditForm) component).getQueryForm().setEntity(newEntity);
				}
				if (((EditForm) component).getDataGrid() != null) {
					((EditForm) component).getDataGrid().setEntity(newEntity);
				}
			}
		} else if (component instanceof QueryView) {
			entity = ((QueryView) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((QueryView) component).setEntity(newEntity);
				if (((QueryView) component).getQueryForm() != null) {
					((QueryView) component).getQueryForm().setEntity(newEntity);
				}
				if (((QueryView) component).getDataGrid() != null) {
					((QueryView) component).getDataGrid().setEntity(newEntity);
				}
			}
		} else if (component instanceof DataView) {
			// From here on, the remaining types rename only their own field and have no nested
			// parts to update.
			entity = ((DataView) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((DataView) component).setEntity(newEntity);
			}
		} else if (component instanceof DataGrid) {
			DataGrid dataGrid = (DataGrid) component;
			entity = dataGrid.getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((DataGrid) component).setEntity(newEntity);
			}
		} else if (component instanceof QueryForm) {
			entity = ((QueryForm) component).getEntity();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((QueryForm) component).setEntity(newEntity);
			}
		} else if (component instanceof DynamicTreeNode) {
			// The match is tested against entityType, the same field that getReleEntities reads
			// for this type.
			entity = ((DynamicTreeNode) component).getEntityType();
			if (entity == null || entity.trim().length() <= 0) {
			} else if (entity.equals(oldEntity)) {
				((DynamicTreeNode) component).setEntityType(newEntity);
			}
		}

		// Recursion goes on after a match, so nested components are also renamed.
		if (component.getChildCount() > 0) {
			// The loop uses the live child list but only calls setters, so the list's structure
			// stays the same during the iteration.
			for (Iterator iter = component.getChildren().iterator(); iter.hasNext();) {
				MUIComponent child = (MUIComponent) iter.next();
				refactorComponentFormEntity(child, oldEntity, newEntity);
			}
		}
	}
}
