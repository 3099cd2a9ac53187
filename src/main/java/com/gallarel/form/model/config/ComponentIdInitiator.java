/*
 * Gives every component in a tree that lacks an id a generated id, and uses the same suffix for
 * its name when the name is blank. In numeric mode the suffix starts from the larger of a session
 * counter and a number derived from existing components. It is then raised until tag name plus
 * number matches no component in either the container or the root. In UUID mode the suffix is a
 * random UUID with its dashes removed. setSession should be called before numeric mode runs,
 * because getNewNumber reads the stored session.
 */
package com.gallarel.form.model.config;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.matrix.faces.component.MUIComponent;
import javax.servlet.http.HttpSession;

public class ComponentIdInitiator {

	/**
	 * Read only through getSession, and passed to ComponentUtil.getNewComponentNumber.
	 */
	private HttpSession session;

	public void initComponentIdsOfSession(MUIComponent root,
			MUIComponent container, MUIComponent component, boolean isUUID) {
		// Components that already have an id keep it, but their children are still visited below.
		if (component.hasId() == false) {
			String numberStr = null;
			if (isUUID == false) {
				numberStr = getNewNumber(component.getTagName(), component);
				String validNumber = ComponentUtil
						.getValidComponentNumberAfterNumber(container,
								component.getTagName(), numberStr);
				// Keeps the larger of the two candidates. Both must be decimal strings, or
				// Integer.valueOf throws NumberFormatException.
				if (validNumber != null
						&& Integer.valueOf(validNumber).intValue() > Integer
								.valueOf(numberStr).intValue()) {
					numberStr = validNumber;
				}
				String id = component.getTagName() + numberStr;
				// bump the number until the id is unused in both container and root
				while ((ComponentUtil.findComponentById(container, id) != null)
						|| (ComponentUtil.findComponentById(root, id) != null)) {
					int number = Integer.valueOf(numberStr).intValue();
					number++;
					numberStr = String.valueOf(number);
					// Pads to at least three digits: "007" becomes 8 and then "008", and "099"
					// becomes "100". A number that already has more than three digits is left as
					// it is.
					while (numberStr.length() < 3) {
						numberStr = "0" + numberStr;
					}
					id = component.getTagName() + numberStr;
				}
			} else {
				// This branch never checks for collisions and relies on the randomness of the
				// UUID.
				numberStr = UUID.randomUUID().toString();
				numberStr = numberStr.replaceAll("-", "");
			}
			component.setId(component.getTagName() + numberStr);

			// A name that is null, empty or only whitespace gets the same tag-plus-suffix value as
			// the id.
			if ((component.getName() == null)
					|| (component.getName().trim().length() == 0)) {
				component.setName(component.getTagName() + numberStr);
			}
		}

		// Recurses depth-first with the same root and container, so ids assigned earlier in the
		// walk count as taken when later ones are checked.
		List childs = component.getChildren();
		Iterator iter = childs.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if ((obj instanceof MUIComponent)) {
				MUIComponent subCom = (MUIComponent) obj;
				initComponentIdsOfSession(root, container, subCom, isUUID);
			}
		}
	}

	/**
	 * Starts from the session counter and replaces it with ComponentUtil's valid number when that
	 * number is larger. For example, a session value of "003" and a valid number of "010" give
	 * "010".
	 */
	private String getNewNumber(String name, MUIComponent containerCom) {
		HttpSession session = getSession();
		String numberStr = ComponentUtil.getNewComponentNumber(session, name);
		String validNumber = ComponentUtil.getValidComponentNumber(
				containerCom, name);
		if (validNumber != null) {
			if (Integer.valueOf(validNumber).intValue() > Integer.valueOf(
					numberStr).intValue()) {
				numberStr = validNumber;
			}
		}
		return numberStr;
	}

	public void setSession(HttpSession value) {
		this.session = value;
	}

	private HttpSession getSession() {
		return this.session;
	}
}
