package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer: its first child is the handle, the others its content. A tap on the handle opens the
 * closed content or closes the open one and tells the listener of each.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	/** Told when the drawer has opened. */
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	/** Told when the drawer has closed. */
	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;
	private boolean open;

	public MultiDirectionSlidingDrawer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerOpenListener(final OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(final OnDrawerCloseListener listener) {
		closeListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setOnClickListener(this);
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}
	}

	public void onClick(final View handle) {
		open = !open;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(open ? View.VISIBLE : View.GONE);
		}
		if (open && openListener != null) {
			openListener.onDrawerOpened();
		} else if (!open && closeListener != null) {
			closeListener.onDrawerClosed();
		}
	}
}
