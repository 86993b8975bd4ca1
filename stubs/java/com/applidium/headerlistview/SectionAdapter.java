// Stand-in for the HeaderListView library, which is not served: only the members this app calls.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays sections out one after another as list positions: a header first when
 * hasSectionHeaderView(section) is true, then the section's rows. Row views come after the
 * header view types, so getViewTypeCount() is getSectionHeaderViewTypeCount() + 1.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract boolean hasSectionHeaderView(int section);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    public abstract int getSectionHeaderViewTypeCount();

    public abstract int getSectionHeaderItemViewType(int section);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += sectionSize(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? null : getRowItem(place[0], place[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? getSectionHeaderItemViewType(place[0]) : getSectionHeaderViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] < 0) {
            return getSectionHeaderView(place[0], convertView, parent);
        }
        return getRowView(place[0], place[1], convertView, parent);
    }

    private int sectionSize(int section) {
        return numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
    }

    /**
     * The section and the row within it of a list position, as {section, row}; the row is -1 for
     * a section header.
     */
    private int[] locate(int position) {
        int section = 0;
        while (position >= sectionSize(section)) {
            position -= sectionSize(section);
            section++;
        }
        return new int[] {section, hasSectionHeaderView(section) ? position - 1 : position};
    }
}
