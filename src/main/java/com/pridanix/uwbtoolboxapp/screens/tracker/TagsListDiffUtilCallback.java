/*
 * Tells DiffUtil how two snapshots of tracked tags differ, so that the tracker list can update
 * only the rows that changed. Two tags match when their name and MAC are equal and their last
 * positions agree as well: either both are missing, or both have the same distance and first
 * angle. The same test is used for item identity and for content equality.
 */
package com.pridanix.uwbtoolboxapp.screens.tracker;

import androidx.recyclerview.widget.DiffUtil;

import com.pridanix.uwbtoolboxapp.model.TrackedTag;

import java.util.List;

public class TagsListDiffUtilCallback extends DiffUtil.Callback {

    private List<TrackedTag> oldList;
    private List<TrackedTag> newList;

    public TagsListDiffUtilCallback(List<TrackedTag> oldList, List<TrackedTag> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity uses the full content test, so a tag whose distance changed is not treated as
        // the same item. DiffUtil then reports it as a removal plus an insertion rather than as a
        // change.
        return areContentsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        TrackedTag oldTag = oldList.get(oldItemPosition);
        TrackedTag newTag = newList.get(newItemPosition);


        // For example, if the old tag has no position and the new tag has one, sameData starts
        // true. The branch below then sets it to false because one position is null.
        boolean sameData = oldTag.getName().equals(newTag.getName()) && oldTag.getMac().equals(newTag.getMac());
        if (sameData) {
            // Both tags without a position count as equal; otherwise both positions must match
            if ((oldTag.getLastPosition() != null || newTag.getLastPosition() != null)) {
               sameData = oldTag.getLastPosition() != null
                       && newTag.getLastPosition() != null
                       && oldTag.getLastPosition().getDistance() == newTag.getLastPosition().getDistance()
                       && oldTag.getLastPosition().getAngle1() == newTag.getLastPosition().getAngle1();
            }
        }

        return sameData;
    }
}
