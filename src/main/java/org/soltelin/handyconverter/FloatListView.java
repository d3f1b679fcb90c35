/*
 * Keeps the list row at lockPosition pinned to the top or bottom edge once it scrolls out of
 * sight. dispatchDraw finds whether that row lies above or below the visible range, clips normal
 * drawing to leave a band of the row's height at that edge, lets the superclass draw the children,
 * then draws a detached copy of the row (lockView) in the band with a divider. drawChild handles a
 * locked row that is only partly visible by shifting it flush with the edge and setting isInView,
 * so dispatchDraw skips the copy. isInView and the clipHeight field are reset at the start of each
 * dispatchDraw and updated by drawChild while the superclass draws. The key handlers record the
 * d-pad direction so getVerticalFadingEdgeLength can reserve the pinned row's height while the
 * superclass scrolls the selection.
 */
package org.soltelin.handyconverter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Method;

public class FloatListView extends ListView {
    private View lockView;
    private boolean isInView;
    /**
     * Any negative value turns pinning off, and drawChild then just delegates to the superclass.
     */
    private int lockPosition = -1;

    /**
     * Dropping the cached lockView makes the next draw rebuild it from the adapter's current data.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        public void onChanged() {
            lockView = null;
            super.onChanged();
        }

        public void onInvalidated() {
            lockView = null;
            super.onInvalidated();
        }
    };

    public FloatListView(final Context context) {
        super(context);
    }

    public FloatListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public int lockPosition() {
        return lockPosition;
    }

    public void setLockPosition(final int position) {
        lockPosition = position;
        // With a BaseAdapter the notification reaches adapterObserver, which clears the view
        // cached for the previous position; with any other adapter type no notification is sent.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        setAnimationCacheEnabled(false);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only data changes in the
        // current adapter clear lockView.
        final ListAdapter old = getAdapter();
        if (old != null) {
            old.unregisterDataSetObserver(adapterObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        super.setAdapter(adapter);
    }

    /**
     * Signed band size shared by the drawChild calls of one pass: negative means a band of that
     * height at the top, positive a band at the bottom, zero none. The local of the same name in
     * dispatchDraw holds only that method's own decision.
     */
    private int clipHeight = 0;
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        isInView = false;
        this.clipHeight = 0;
        int clipHeight = 0;

        // Check if that view will visible
        if (lockPosition >= 0 && lockPosition < getFirstVisiblePosition()) {
            if (lockView == null) {
                makeView();
            }
            if (lockView != null) {
                // Locked row above the screen: for a 48-pixel row this gives -48, so list drawing
                // is clipped to start at y=48.
                clipHeight = -lockView.getHeight();
            }
        } else if (lockPosition > getLastVisiblePosition()) {
            if (lockView == null) {
                makeView();
            }
            if (lockView != null) {
                // Locked row below the screen: a positive value clips list drawing to end that far
                // above the bottom.
                clipHeight = lockView.getHeight();
            }
        }

        // Fix clipping to avoid divider painting over lock view 
        canvas.save();
        if (clipHeight < 0) {
            canvas.clipRect(0, -clipHeight, getWidth(), getHeight());
        } else if (clipHeight > 0) {
            canvas.clipRect(0, 0, getWidth(), getHeight() - clipHeight);
        }
        // The superclass calls drawChild for each child here, which may set isInView and change
        // the clipHeight field.
        super.dispatchDraw(canvas);
        // Restoring first lets the pinned row be drawn into the band that was just clipped out.
        canvas.restore();

        if (!isInView && lockPosition >= 0) {
            if (lockView == null) {
                makeView();
            }
            if (lockView != null) {
                // The midpoint of the visible range picks the edge: with rows 10 to 20 visible,
                // mid is 15, so position 3 pins to the top and position 30 to the bottom.
                final int mid = (getFirstVisiblePosition() + getLastVisiblePosition()) / 2;
                if (lockPosition < mid) {
                    lockView.layout(0, 0, lockView.getWidth(), lockView.getHeight());
                } else {
                    lockView.layout(0, getHeight() - lockView.getHeight(), lockView.getWidth(), getHeight());
                }
                // Calls the superclass drawChild directly, so the clipping and shifting in this
                // class's drawChild are not applied to the detached view.
                super.drawChild(canvas, lockView, getDrawingTime());
            }
            if (clipHeight != 0) {
                drawDivider(canvas, clipHeight);
            }
        }
    }

    /**
     * Gets a row view through ListView's private makeAndAddView, then detaches it so it is held
     * outside the child list. If the call throws, lockView stays null and nothing is pinned.
     */
    private void makeView() {
        try {
            final Method method = ListView.class.getDeclaredMethod("makeAndAddView", int.class, int.class, boolean.class, int.class, boolean.class);
            method.setAccessible(true);
            lockView = (View) method.invoke(this, lockPosition, 0, true, getListPaddingLeft(), true);
            removeViewInLayout(lockView);
            lockView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Places a divider-high rectangle at the inner edge of the band: for -48 its top is 48, for
     * +48 its top is height - 48 - dividerHeight, just above the band. It is drawn through
     * ListView's private drawDivider by reflection; on failure the exception is printed.
     */
    private void drawDivider(Canvas canvas, int clipHeight) {
        Rect r = new Rect();
        r.left = getPaddingLeft();
        // Right minus left is this view's width, so the rectangle spans it less the horizontal
        // padding.
        r.right = getRight() - getLeft() - getPaddingRight();
        r.top = clipHeight < 0 ? -clipHeight :
                getHeight() - clipHeight - getDividerHeight();
        r.bottom = r.top + getDividerHeight();
        try {
            final Method method = ListView.class.getDeclaredMethod("drawDivider", new Class[] { Canvas.class, Rect.class, int.class });
            method.setAccessible(true);
            method.invoke(this, canvas, r, 0);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * With pinning on, each child is clipped to the band left by the children drawn before it. A
     * partly hidden locked row is shifted to sit flush with the edge, for example a top of -20 is
     * moved down by 20, and its height becomes the band for later children. Children that are not
     * the locked row keep the current band.
     */
    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        boolean more;
        if (lockPosition < 0) {
            more = super.drawChild(canvas, child, drawingTime);
        } else {
            canvas.save();
            int newHeight = clipHeight;
            if (getPositionForView(child) == lockPosition) {
                if (child.getTop() < 0) {
                    // represent the lockPosition view
                    isInView = true;
                    newHeight = -child.getHeight();
                    canvas.translate(0, -child.getTop());
                } else if (child.getTop() + child.getHeight() > getHeight()) {
                    // represent the lockPosition view
                    isInView = true;
                    newHeight = child.getHeight();
                    canvas.translate(0, getHeight() - child.getTop() - child.getHeight());
                } else {
                    isInView = true;
                }
            }
            if (clipHeight < 0) {
                canvas.clipRect(0, -clipHeight, getWidth(), getHeight());
            } else if (clipHeight > 0) {
                canvas.clipRect(0, 0, getWidth(), getHeight() - clipHeight);
            }
            more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            // The divider is redrawn after each child once a band exists, so it stays on top of
            // rows drawn later.
            if (newHeight != 0) {
                drawDivider(canvas, newHeight);
            }
            clipHeight = newHeight;
        }
        return more;
    }

    /**
     * -1 while an up key is handled, 1 while a down key is handled, otherwise 0; it is set only
     * for the length of the superclass call.
     */
    private int keyDirection = 0;
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The direction must be set before the superclass call, because the superclass's selection
        // scrolling reads getVerticalFadingEdgeLength during that call.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyDirection = -1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 1;
        }
        final boolean more = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 0;
        }
        return more;
    }

    @Override
    public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
        // Same bracketing as onKeyDown, so repeated key events also see the direction.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyDirection = -1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 1;
        }
        final boolean more = super.onKeyMultiple(keyCode, repeatCount, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 0;
        }
        return more;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Same bracketing as onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyDirection = -1;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 1;
        }
        final boolean more = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 0;
        }
        return more;
    }

    @Override
    public int getVerticalFadingEdgeLength() {
        // Correct selector scrolling during KeyEvent
        if (!isInView && keyDirection != 0) {
            if (lockView != null) {
                final int mid = (getFirstVisiblePosition() + getLastVisiblePosition()) / 2;
                if (lockPosition < mid && keyDirection < 0) {
                    return lockView.getHeight();
                } else if (lockPosition > mid && keyDirection > 0) {
                    return lockView.getHeight();
                }
            }
            return super.getVerticalFadingEdgeLength();
        } else {
            return super.getVerticalFadingEdgeLength();
        }
    }

}
