// Stand-in for the outside SlidingLayer widget: a panel stuck to the top edge that a tap opens and
// closes. Closed, only its offset width shows at the bottom of the panel.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout
{
	public interface OnInteractListener
	{
		void onOpen();

		void onClose();

		void c();

		void d();
	}

	private int offsetWidth;
	private boolean opened;
	private OnInteractListener listener;

	public SlidingLayer(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		super.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				opened = !opened;
				place();
				if (listener != null)
				{
					if (opened)
						listener.onOpen();
					else
						listener.onClose();
				}
			}
		});
	}

	// The panel is always stuck to the top edge, the only side the app asks for.
	public void setStickTo(final int stickTo)
	{
	}

	public void setOffsetWidth(final int offsetWidth)
	{
		this.offsetWidth = offsetWidth;
		place();
	}

	// No shadow is drawn.
	public void setShadowWidthRes(final int resId)
	{
	}

	public void setOnInteractListener(final OnInteractListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	// Stuck to the top: closed, the panel slides up until only offsetWidth of it is left in view.
	private void place()
	{
		setTranslationY(opened ? 0 : Math.min(0, offsetWidth - getHeight()));
	}
}
