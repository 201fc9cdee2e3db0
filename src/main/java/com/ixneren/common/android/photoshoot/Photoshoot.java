/*
 * Holds a titled group of PhotoshootMediaInfo items kept in ascending date-taken order. Every add
 * appends and then re-sorts the whole list, and setImageInfoList rebuilds the list through add, so
 * the order holds however items arrive. Start and end times are read from the first and last
 * items, with -1 for an empty group.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Photoshoot implements Proguard.Keep, Cloneable {
    private List<PhotoshootMediaInfo> imageInfoList = new ArrayList<>();

    private String title;

    /**
     * Sorts by date taken, oldest first. Collections.sort is stable, so items with equal dates
     * keep the order in which they were added.
     */
    private final transient Comparator<? super PhotoshootMediaInfo> byDateTakenComparator = new Comparator<PhotoshootMediaInfo>() {
        @Override
        public int compare(PhotoshootMediaInfo lhs, PhotoshootMediaInfo rhs) {
            long t1 = lhs.getDateTaken();
            long t2 = rhs.getDateTaken();
            if(t1 < t2) {
                return -1;
            } else if(t1 == t2) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public Photoshoot() {
    }

    public Photoshoot(List<PhotoshootMediaInfo> imageInfoList) {
        setImageInfoList(imageInfoList);
    }

    public void add(PhotoshootMediaInfo imageInfo) {
        imageInfoList.add(imageInfo);
        Collections.sort(imageInfoList, byDateTakenComparator);
    }

    public List<PhotoshootMediaInfo> getImageInfoList() {
        return Collections.unmodifiableList(imageInfoList);
    }

    public void setImageInfoList(List<PhotoshootMediaInfo> imageInfoList) {
        // Copies the items into a fresh list, so later changes to the passed list don't reach this
        // one. A null list throws at size().
        this.imageInfoList = new ArrayList<>(imageInfoList.size());
        for (PhotoshootMediaInfo i : imageInfoList) {
            add(i);
        }
    }

    public void setImageInfoFaceRects(int index, List<ImageAreaOfInterest2> rects) {
        // The index counts in date-sorted order, not in the order the items were added.
        this.imageInfoList.get(index).setFaceRects( rects);
    }

    public long getStartTime() {
        return imageInfoList.isEmpty() ? -1 : imageInfoList.get(0).getDateTaken();
    }

    public long getEndTime() {
        return imageInfoList.isEmpty() ? -1 : getLastImage().getDateTaken();
    }

    public boolean isEmpty() {
        return imageInfoList.size() == 0;
    }

    public PhotoshootMediaInfo getLastImage() {
        // Throws IndexOutOfBoundsException on an empty group, which is why getEndTime checks
        // isEmpty first.
        return imageInfoList.get(imageInfoList.size() - 1);
    }

    public int size() {
        return imageInfoList.size();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The list is copied but the items are shared, so face rects set on the clone's items also
        // show in the original.
        Photoshoot p = new Photoshoot();
        p.imageInfoList = new ArrayList<>(imageInfoList);
        p.title = title;
        return p;
    }


    @Override
    public String toString() {
        return "Photoshoot{" +
                "imageInfoList=" + imageInfoList +
                ", title='" + title + '\'' +
                '}';
    }
}
