/* Stand-in for the workflow engine's process definitions: the transition that the designer creates. */
package com.gallarel.template.object.transition;

public class BasicTransition extends Transition {

    public BasicTransition() {
    }

    public BasicTransition(String id, String name, String fromDID, String toDID) {
        setId(id);
        setName(name);
        setFromDID(fromDID);
        setToDID(toDID);
    }
}
