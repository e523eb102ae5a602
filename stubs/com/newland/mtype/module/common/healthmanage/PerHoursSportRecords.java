// Stand-in for the Newland device SDK (no registry serves it): one hour of the sport record.
package com.newland.mtype.module.common.healthmanage;

public class PerHoursSportRecords {
	private int walkCount;
	private int runCount;
	private int walkDistance;
	private int runDistance;
	private int walkTime;
	private int runTime;

	public int getWalkCount() { return walkCount; }
	public void setWalkCount(int walkCount) { this.walkCount = walkCount; }
	public int getRunCount() { return runCount; }
	public void setRunCount(int runCount) { this.runCount = runCount; }
	public int getWalkDistance() { return walkDistance; }
	public void setWalkDistance(int walkDistance) { this.walkDistance = walkDistance; }
	public int getRunDistance() { return runDistance; }
	public void setRunDistance(int runDistance) { this.runDistance = runDistance; }
	public int getWalkTime() { return walkTime; }
	public void setWalkTime(int walkTime) { this.walkTime = walkTime; }
	public int getRunTime() { return runTime; }
	public void setRunTime(int runTime) { this.runTime = runTime; }
}
