/*
 * Stand-in for the autoimageslider library's SliderViewAdapter (not served by any registry here).
 * Same shape as the 1.3.x callers use: getCount(), onCreateViewHolder(ViewGroup),
 * onBindViewHolder(VH, int), notifyDataSetChanged(), and ViewHolder with a public itemView.
 * SliderView creates one holder for the page it shows and rebinds on every page change.
 */
package com.smarteist.autoimageslider;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Extends nothing here; the library's adapter is a PagerAdapter.
 */
public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    /** Tells the SliderView showing this adapter to rebind its current page. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Holds one page's view. */
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
