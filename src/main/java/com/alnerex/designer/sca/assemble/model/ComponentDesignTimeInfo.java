/*
 * Holds a component's diagram position, type, description and external interface. Its static
 * factory picks a free position for a new component in a composite.
 */
package com.alnerex.designer.sca.assemble.model;

import java.io.Serializable;
import java.util.List;

public class ComponentDesignTimeInfo implements Serializable {
    private static final long serialVersionUID = 5618039121110491767L;
    public int x = 100;
    public int y = 100;
    public String extInterface;

    private static final int step = 20;

    private String type;
    private String description;

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getExtInterface() {
        return this.extInterface;
    }

    public void setExtInterface(final String extInterface) {
        this.extInterface = extInterface;
    }

    // Places a new component one step beyond the largest x and y of the existing ones.
    public static final ComponentDesignTimeInfo newComponentDesignTimeInfoForMaxXY(
            final Composite composite) {
        // Every component must have design-time info. Maxima start at 0, so an empty composite
        // yields (20, 20) rather than the field defaults of 100. Components at (100, 100) and
        // (250, 180) yield (270, 200).
        final List<Component> components = composite.getComponents();
        int maxX = 0;
        int maxY = 0;
        String extInterface = null;
        for (final Component comp : components) {
            final ComponentDesignTimeInfo compTimeInfo = comp.getDesignTimeInfo();
            if (compTimeInfo.x > maxX) {
                maxX = compTimeInfo.x;
            }
            if (compTimeInfo.y > maxY) {
                maxY = compTimeInfo.y;
            }
            // Overwritten on each pass, so the result copies the external interface of the last
            // component in list order, not that of the one with the largest coordinates. An empty
            // composite leaves it null.
            extInterface = compTimeInfo.getExtInterface();
        }
        final ComponentDesignTimeInfo componentDesignTimeInfo = new ComponentDesignTimeInfo();
        componentDesignTimeInfo.x = maxX
                + ComponentDesignTimeInfo.step;
        componentDesignTimeInfo.y = maxY
                + ComponentDesignTimeInfo.step;
        componentDesignTimeInfo.extInterface = extInterface;
        return componentDesignTimeInfo;
    }

}
