/*
 * Tracks a total task count and a completed task count and turns them into a progress fraction.
 * Either count can be set outright or increased, and reset() zeroes both.
 */
package com.ixneren.common.android;

/**
 * a progress reporter on a predefined number of steps
 */
public class SimpleProgressReporter {
    /**
     * A total of zero means no total is known, and getProgress reports that as no progress.
     */
    private volatile int totalTasks=0;
    private volatile int completedTasks=0;
    
    public SimpleProgressReporter() {
        
    }
    
    public SimpleProgressReporter(int totalTasks) {
        this.totalTasks = totalTasks;
    }
    
    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }
    
    public void addTotalTasks(int tasksToAdd) {
        this.totalTasks += tasksToAdd;
    }
    
    public void setCompletedTasks(int completedTasks) {
        this.completedTasks = completedTasks;
    }
    
    public void incrementCompletedTasks() {
        this.completedTasks++;
    }
    
    public void incrementCompletedTasks(int amount) {
        this.completedTasks += amount;
    }
    
    public int getCompletedTasks() {
        return completedTasks;
    }
    
    /**
     * Returns completed divided by total, clamped to 1, and returns 0 when the total is zero. For
     * example, 3 of 4 gives 0.75, and 5 of 4 gives 1.
     */
    public float getProgress() {
        if (totalTasks == 0) {
            return 0.0f;
        }
        float completed = (((float)completedTasks)/((float)totalTasks));
        if (completed > 1f) {
            completed = 1f;  //never report more than full progress
        }
        return completed;
    }
    
    public void reset() {
        this.totalTasks = 0;
        this.completedTasks = 0;
    }
}
