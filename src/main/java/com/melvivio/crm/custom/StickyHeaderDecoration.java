package com.melvivio.crm.custom;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the group at the top of a list pinned while its rows scroll under it; the
 * next group's header pushes it up as it arrives. The adapter tells which rows are headers, which
 * header a row belongs to, the header's layout and how to fill it (StickyHeaderInterface).
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** What a list adapter tells the decoration about its header rows. */
    public interface StickyHeaderInterface {
        /** The position of the header of the group that holds itemPosition. */
        int getHeaderPositionForItem(int itemPosition);

        /** The layout resource of the header at headerPosition. */
        int getHeaderLayout(int headerPosition);

        /** Fills the pinned header view with the data of the header at headerPosition. */
        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface listener;

    public StickyHeaderDecoration(StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = listener.getHeaderPositionForItem(topChildPosition);
        if (headerPosition < 0 || !listener.isHeader(headerPosition)) {
            return;
        }
        View header = headerView(headerPosition, parent);
        View childInContact = childInContact(parent, header.getBottom(), headerPosition);
        if (childInContact != null) {
            int position = parent.getChildAdapterPosition(childInContact);
            if (position != RecyclerView.NO_POSITION && listener.isHeader(position)) {
                // The next header pushes this one up.
                c.save();
                c.translate(0, childInContact.getTop() - header.getHeight());
                header.draw(c);
                c.restore();
                return;
            }
        }
        header.draw(c);
    }

    private View headerView(int headerPosition, RecyclerView parent) {
        View header = LayoutInflater.from(parent.getContext())
                .inflate(listener.getHeaderLayout(headerPosition), parent, false);
        listener.bindHeaderData(header, headerPosition);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    /** The row, other than the current header, that reaches down past contactPoint, if any. */
    private View childInContact(RecyclerView parent, int contactPoint, int currentHeaderPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == currentHeaderPosition) {
                continue;
            }
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    return child;
                }
                break;
            }
        }
        return null;
    }
}
