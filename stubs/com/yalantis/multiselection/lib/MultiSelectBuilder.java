// Stand-in for the multiselection widget (see adapter/BaseAdapter): mounts its two lists side by
// side, the chosen ones in a column of the given width.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * Chained setters store a context, mount point, dp width and two adapters; build then mounts a row
 * holding the left list, stretched over the spare width, beside the right list at that width in
 * pixels, and wraps both adapters in a MultiSelect.
 */
public class MultiSelectBuilder<T extends Comparable<T>> {
    private Context context;
    private ViewGroup mountPoint;
    private float sidebarWidthDp;
    private BaseLeftAdapter<T, ?> leftAdapter;
    private BaseRightAdapter<T, ?> rightAdapter;

    public MultiSelectBuilder(Class<T> itemClass) {
    }

    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    public MultiSelectBuilder<T> mountOn(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    public MultiSelectBuilder<T> withSidebarWidth(float widthDp) {
        sidebarWidthDp = widthDp;
        return this;
    }

    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T, ?> adapter) {
        leftAdapter = adapter;
        return this;
    }

    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T, ?> adapter) {
        rightAdapter = adapter;
        return this;
    }

    public MultiSelect<T> build() {
        LinearLayout row = new LinearLayout(context);
        row.addView(list(leftAdapter), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sidebarWidthDp,
                context.getResources().getDisplayMetrics());
        row.addView(list(rightAdapter), new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        mountPoint.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new MultiSelect<>(leftAdapter, rightAdapter);
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
