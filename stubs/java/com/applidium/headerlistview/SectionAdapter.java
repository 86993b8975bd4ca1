// Stand-in for the HeaderListView library, which is not served: only the members this app calls.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Lays sections out one after another as list positions: a header first when
 * hasSectionHeaderView(section) is true, then the section's rows. Row views come after the
 * header view types, so getViewTypeCount() is getSectionHeaderViewTypeCount() + 1.
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    /**
     * Called for a click on a row; clicks on a section header are ignored.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] place = locate(position);
        if (place[1] >= 0) {
            onRowItemClick(parent, view, place[0], place[1], id);
        }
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
