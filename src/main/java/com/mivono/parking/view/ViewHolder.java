/*
 * Caches child views in a SparseArray kept as the parent's tag, so repeat lookups of a found id
 * skip findViewById.
 */
package com.mivono.parking.view;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的ViewHolder，将子View缓存在父View的tag中
 *
 */
public class ViewHolder {
                @SuppressWarnings("unchecked")
                public static <T extends View> T get(View view, int id) {
                                // Any tag other than null or this SparseArray makes this cast
                                // throw ClassCastException.
                                SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
                                if (viewHolder == null) {
                                                viewHolder = new SparseArray<View>();
                                                view.setTag(viewHolder);
                                }
                                View childView = viewHolder.get(id);
                                if (childView == null) {
                                                childView = view.findViewById(id);
                                                viewHolder.put(id, childView);
                                }
                                // Unchecked: a wrong T fails with ClassCastException where the
                                // caller uses the result.
                                return (T) childView;
                }
}
