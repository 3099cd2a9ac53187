/*
 * Compares two lists of IListMatchByName items by getName() alone. It returns the items of the
 * first list that are absent from the second, or the items present in both. Each method is a
 * nested loop, so cost grows with the product of the list sizes, and result order follows aList.
 */
package com.gallarel.form.entity.models.utils;

import java.util.ArrayList;
import java.util.List;

public class ListMatchUtils {
	public static List<IListMatchByName> subtract(List<? extends IListMatchByName> aList,List<? extends IListMatchByName> bList){
		List<IListMatchByName> aHasList = new ArrayList<IListMatchByName>();
		boolean bHas = false;
		for (IListMatchByName i : aList) {
			for (IListMatchByName j : bList) {
				if (i.getName().equals(j.getName())) {
					bHas = true;
					break;
				}
				bHas = false;
			}
			if (!bHas) {
				aHasList.add(i);
			}
		}
		return aHasList;
	}
	public static List<IListMatchByName> intersectionNoDuplication(List<? extends IListMatchByName> aList,List<? extends IListMatchByName> bList) {
		List<IListMatchByName> abHasList = new ArrayList<IListMatchByName>();
		for (IListMatchByName i : aList) {
			for (IListMatchByName j : bList) {
				// contains compares items with equals, not by name, so two distinct aList items
				// that share a name can both appear.
				if (i.getName().equals(j.getName()) && !abHasList.contains(i)) {
					abHasList.add(i);
				}
			}
		}
		return abHasList;
	}
	/**
	 * An aList item is added once for every bList entry with the same name, so one "id" in aList
	 * against two in bList yields "id" twice.
	 */
	public static List<IListMatchByName> intersection(List<? extends IListMatchByName> aList,List<? extends IListMatchByName> bList) {
		List<IListMatchByName> abHasList = new ArrayList<IListMatchByName>();
		for (IListMatchByName i : aList) {
			for (IListMatchByName j : bList) {
				if (i.getName().equals(j.getName())) {
					abHasList.add(i);
				}
			}
		}
		return abHasList;
	}
	
}
