/*
 * Read-only view of a transition out of an activity: its ids and name, the target activity's ids,
 * how potential owners are chosen, route and force type codes, and condition, sequence and
 * description data.
 */
package com.gallarel.api.template.activity;

public interface AvailableTransition
{

    public abstract String getTdid();

    public abstract String getName();

    public abstract String getToActDID();

    public abstract String getToActTID();

    public abstract boolean isMultiPotentialOwners();

    public abstract boolean isSelectPotentialOwners();

    public abstract boolean isOriginalExecutor();
    
    public abstract boolean getIsAssignedToAll();

    public abstract int getRouteType();

    public abstract int getForceType();
    
    public abstract boolean isConditionFlag();
    
    public abstract String getDesc();
    
    public abstract boolean isMultiSequence();
}
