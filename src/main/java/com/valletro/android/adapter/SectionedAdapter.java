/*
 * Combines several child adapters into one list in which each section is a header row followed by
 * that child's rows. Position lookups walk the sections in insertion order and subtract each
 * section's size, which is its child's count plus one for the header. Headers are drawn by
 * headerAdapter by section index. addSection and clearSections keep headerAdapter and the map in
 * step.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps sections in the order they were added, which is the order they appear in
     * the list.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();
    public final HeaderAdapter headerAdapter;

    public SectionedAdapter(Context context, int widthResId){
        headerAdapter = new HeaderAdapter(context);
    }

    /**
     * Example with section A holding 2 rows and B holding 3: sizes are 3 and 4, so positions 0 to
     * 2 give 0, positions 3 to 6 give 1, and 7 or more gives -1.
     */
    public int getSectionForPosition(int position) {
        int curpos = 0;
        int sectnum = 0;
        for (Object s : sections.keySet()) {
            Adapter adapter = sections.get(s);
            int size = adapter.getCount() + 1;

            if (position != curpos && position >= curpos + size) {
                curpos += size;
                sectnum++;
            } else {
                return sectnum;
            }
        }

        return -1;
    }

    public int getSectionCount(){
        return sections.size();
    }


    // Returns the position within its section; a section header gives -1
    public int getPositionInSection(int position) {
        // With the A/B example, position 4 gives 4 - 3 - 1 = 0, the first row of B. A position
        // past the end also gives -1, the same as a header.
        int curpos = 0;
        for (Object s : sections.keySet()) {
            Adapter adapter = sections.get(s);
            int size = adapter.getCount() + 1;

            if (position != curpos && position >= curpos + size) {
                curpos += size;
            } else {
                return position - curpos - 1;
            }
        }

        return -1;
    }

    /**
     * The header goes to headerAdapter in the same order as the map entry, so header index n
     * matches the nth section in getView.
     */
    public void addSection(String section, Adapter adapter) {
        this.headerAdapter.add(section);
        this.sections.put(section, adapter);
    }

    public void clearSections() {
        sections.clear();
        headerAdapter.clear();
    }

    @Override
    public int getViewTypeCount() {
        // One type is reserved for headers, plus every type of every child, so each child's row
        // views are recycled only among its own kind.
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get type 0, and each child's types are shifted by the type counts of earlier
        // children. For example, if A has 1 type and B has 2, A's rows get 1 and B's rows get 2 or
        // 3.
        int type = 1;

        for (Object s : sections.keySet()) {
            Adapter adapter = sections.get(s);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return 0;
            }

            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (type 0) cannot be clicked; a position past the end (type -1) counts as
        // enabled.
        return getItemViewType(position) != 0;
    }

    @Override
    public int getCount() {
        // Each section adds one header row even when its child is empty, so an empty section still
        // shows its header.
        int total = 0;
        for (Adapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (Object s: sections.keySet()) {
            Adapter adapter = sections.get(s);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return s;
            }

            if (position < size) {
                return adapter.getItem(position - 1);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object s : this.sections.keySet()) {
            Adapter adapter = sections.get(s);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // Headers are drawn by headerAdapter using the section's index, not the flat
                // position.
                return headerAdapter.getView(sectionnum, convertView, parent);
            }

            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }

        return null;
    }
}
