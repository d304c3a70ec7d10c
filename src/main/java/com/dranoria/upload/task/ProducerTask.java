/*
 * Base for prioritised runnable jobs that also carry a cancel flag and lists of tags, task ids and
 * group ids to cancel. Its natural order puts higher priority first, so a sorted collection of
 * these yields the largest priority first.
 */
package com.dranoria.upload.task;

import java.util.ArrayList;
import java.util.List;

public abstract class ProducerTask implements Comparable<ProducerTask>, Runnable{

    private String name;
    private int priority;
    private boolean isCancel;
    private List<String> cancelTags = new ArrayList<>();
    private List<Long> cancelIds = new ArrayList<>();
    private List<String> cancelGroups = new ArrayList<>();

    /**
     * Private, so every instance gets its priority from the public constructor.
     */
    private ProducerTask() {
    }

    public ProducerTask(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the list held here, not a copy, so changes made through it are seen by this task.
     */
    public synchronized List<String> getCancelTags(){
        return cancelTags;
    }

    /**
     * Duplicates are kept; each call appends one entry.
     */
    public synchronized void addCancelTags(String tag){
        cancelTags.add(tag);
    }

    public synchronized List<Long> getCancelIds(){
        return cancelIds;
    }

    public synchronized void addCancelIds(long id){
        cancelIds.add(id);
    }

    public synchronized List<String> getCancelGroups(){
        return cancelGroups;
    }

    public synchronized void addCancelGroups(String groupId){
        cancelGroups.add(groupId);
    }

    public synchronized boolean isCancel(){
        return isCancel;
    }

    public synchronized void setCancel(boolean cancel){
        isCancel = cancel;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(ProducerTask o) {
        // The arguments are swapped to sort in descending order: with this at 5 and o at 2,
        // Integer.compare(2, 5) is -1, so the priority-5 task comes first; equal priorities
        // compare as 0.
        return Integer.compare(o.getPriority(), this.getPriority()); // 优先级降序
    }
}
