package com.ti.ccstudio.debug.internal;

/**
 * Interface that may be used by Containers to what type of profiles are are supported.
 * If any of the targets in the container support profiles, only the ones that are supported
 * should provide an answer.  To the container, it should just appear as there is at least
 * an 'ok' implementation for the container.
 * 
 */
public interface IContainerProfileClock
{
    /**
     * Any/All queries aggregate over the container's targets; All and Any can differ when targets
     * disagree.
     */
    public boolean isAnyCapableProfileClock();
    public boolean isAllProfileClockEnabled();
    public boolean isAllProfileClockVisible();
    public boolean isAnyProfileClockEnabled();
    public boolean isAnyProfileClockVisible();
    /**
     * Whether the profile clock setup can be done for this container.
     */
    public boolean canSetupProfileClock();
    public void setProfileClockEnable(boolean enable);
    public void setProfileClockVisible(boolean enable);
    public void resetProfileClock();
}
