// Stand-in for androidx.recyclerview.widget.RecyclerView (not served here): the called API, no recycling.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Every item is a direct child in adapter order (child index = position). Items are created and
 * bound at the next measure/layout or position query after setAdapter/notify, as the library does;
 * the viewport moves with View.scrollTo. No recycling, animations, decorations or saved state.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    static final int NO_POSITION = -1;

    Adapter adapter;
    LayoutManager layout;
    final ArrayList<ViewHolder> holders = new ArrayList<>();
    boolean dirty;
    int pendingScroll = NO_POSITION;
    int contentEnd; // end of the laid-out items along the scroll axis, padding included

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.views.remove(this);
        for (ViewHolder h : holders) h.position = NO_POSITION;
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) adapter.views.add(this);
        markDirty();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        if (layout != null) layout.view = this;
        markDirty();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void scrollToPosition(int position) {
        pendingScroll = position;
        if (isLaidOut() && !dirty && !isLayoutRequested()) applyPendingScroll();
        else requestLayout();
    }

    /** The holder bound at this adapter position, or null when out of range. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        build();
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** The library's label for its error messages. */
    public String exceptionLabel() {
        return " " + super.toString() + ", adapter:" + adapter + ", layout:" + layout + ", context:" + getContext();
    }

    void markDirty() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    /** Creates, binds and attaches one holder per item (one view type); existing holders are rebound in place. */
    @SuppressWarnings("unchecked")
    void build() {
        if (!dirty || layout == null) return;
        dirty = false;
        int count = adapter == null ? 0 : adapter.getItemCount();
        // Every item is bound on each rebuild, even when off screen, whereas the library binds
        // only the items it lays out in view.
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                ViewHolder h = adapter.onCreateViewHolder(this, 0);
                holders.add(h);
                ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
                addViewInLayout(h.itemView, i, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
            holders.get(i).position = i;
            adapter.onBindViewHolder(holders.get(i), i);
        }
        while (holders.size() > count) {
            ViewHolder h = holders.remove(holders.size() - 1);
            h.position = NO_POSITION;
            removeViewInLayout(h.itemView);
        }
    }

    boolean vertical() {
        return layout == null || layout.orientation() == VERTICAL;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        build();
        boolean vert = vertical();
        int span = layout == null ? 1 : Math.max(1, layout.spanCount());
        int padMain = vert ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int padCross = vert ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossSpec = vert ? widthSpec : heightSpec;
        int crossAvail = MeasureSpec.getSize(crossSpec) - padCross;
        boolean crossKnown = MeasureSpec.getMode(crossSpec) != MeasureSpec.UNSPECIFIED;
        int cell = span > 1 && crossKnown ? Math.max(0, crossAvail / span) : -1;
        int main = 0, cross = 0, lineMain = 0, lineCross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int mMain = vert ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int mCross = vert ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int dimMain = vert ? lp.height : lp.width;
            int dimCross = vert ? lp.width : lp.height;
            int cs = cell >= 0
                    ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), mCross, dimCross)
                    : getChildMeasureSpec(crossSpec, padCross + mCross, dimCross);
            int ms = dimMain >= 0 ? MeasureSpec.makeMeasureSpec(dimMain, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vert) c.measure(cs, ms); else c.measure(ms, cs);
            int cMain = (vert ? c.getMeasuredHeight() : c.getMeasuredWidth()) + mMain;
            int cCross = (vert ? c.getMeasuredWidth() : c.getMeasuredHeight()) + mCross;
            lineMain = Math.max(lineMain, cMain);
            lineCross += cell >= 0 ? cell : cCross;
            if (i % span == span - 1 || i == getChildCount() - 1) {
                main += lineMain;
                cross = Math.max(cross, lineCross);
                lineMain = 0;
                lineCross = 0;
            }
        }
        int w = (vert ? cross + padCross : main + padMain);
        int h = (vert ? main + padMain : cross + padCross);
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        build();
        boolean vert = vertical();
        int span = layout == null ? 1 : Math.max(1, layout.spanCount());
        int crossAvail = vert ? r - l - getPaddingLeft() - getPaddingRight() : b - t - getPaddingTop() - getPaddingBottom();
        int cell = span > 1 ? crossAvail / span : 0;
        int main = vert ? getPaddingTop() : getPaddingLeft();
        int crossStart = vert ? getPaddingLeft() : getPaddingTop();
        int lineMain = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
            int x, y;
            if (vert) {
                x = crossStart + (i % span) * cell + lp.leftMargin;
                y = main + lp.topMargin;
                lineMain = Math.max(lineMain, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                x = main + lp.leftMargin;
                y = crossStart + (i % span) * cell + lp.topMargin;
                lineMain = Math.max(lineMain, c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
            if (i % span == span - 1 || i == getChildCount() - 1) {
                main += lineMain;
                lineMain = 0;
            }
        }
        contentEnd = main + (vert ? getPaddingBottom() : getPaddingRight());
        // Keep the viewport inside the content, then honour a pending scroll or the focused item.
        scrollBy(0, 0);
        if (pendingScroll != NO_POSITION) applyPendingScroll();
        else if (getFocusedChild() != null) reveal(getFocusedChild());
    }

    void applyPendingScroll() {
        int p = pendingScroll;
        pendingScroll = NO_POSITION;
        if (p >= 0 && p < getChildCount()) reveal(getChildAt(p));
    }

    /** Scrolls as little as needed to show the whole child. */
    void reveal(View c) {
        MarginLayoutParams lp = (MarginLayoutParams) c.getLayoutParams();
        boolean vert = vertical();
        int start = vert ? c.getTop() - lp.topMargin - getPaddingTop() : c.getLeft() - lp.leftMargin - getPaddingLeft();
        int end = vert ? c.getBottom() + lp.bottomMargin + getPaddingBottom() : c.getRight() + lp.rightMargin + getPaddingRight();
        int size = vert ? getHeight() : getWidth();
        int pos = vert ? getScrollY() : getScrollX();
        if (start < pos) pos = start;
        else if (end > pos + size) pos = end - size;
        if (vert) scrollTo(0, pos); else scrollTo(pos, 0);
    }

    /**
     * This scrolls, clamped to the laid-out content, whereas the library's RecyclerView ignores
     * scrollTo and only logs a warning.
     */
    @Override
    public void scrollTo(int x, int y) {
        int max = Math.max(0, contentEnd - (vertical() ? getHeight() : getWidth()));
        if (vertical()) super.scrollTo(0, Math.max(0, Math.min(y, max)));
        else super.scrollTo(Math.max(0, Math.min(x, max)), 0);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child.getParent() == this && isLaidOut() && !isLayoutRequested()) reveal(child);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, android.graphics.Rect previouslyFocusedRect) {
        build();
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Without a layout manager this gives vertical-list params, whereas the library throws
        // IllegalStateException.
        return vertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    /** Stand-in for RecyclerView.Adapter: creates and binds one holder per item. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> views = new ArrayList<>();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            for (RecyclerView v : views) v.markDirty();
        }
    }

    /** Stand-in for RecyclerView.ViewHolder. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /**
         * This keeps the old position after notifyDataSetChanged until the next build, whereas the
         * library reports NO_POSITION for holders invalidated by that call.
         */
        public final int getBindingAdapterPosition() {
            return position;
        }
    }

    /** Stand-in for RecyclerView.LayoutParams. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Stand-in for RecyclerView.LayoutManager: orientation and span drive RecyclerView's own layout. */
    public abstract static class LayoutManager {
        RecyclerView view;

        abstract int orientation();

        int spanCount() {
            return 1;
        }

        /** The item view at this adapter position, or null. */
        public View findViewByPosition(int position) {
            ViewHolder h = view == null ? null : view.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView;
        }
    }
}
