package zalroria.ikara.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Sizes itself to cover the space it is given, keeping the drawable's aspect ratio.
 */
public class ScalableImageView extends ImageView
{
	public boolean isScalable = true;
	
	public ScalableImageView(Context context)
	{
		super(context);
	}

	public ScalableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScalableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try
		{			
			// Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
			Drawable d = getDrawable();

			// With no drawable, the view measures 0 by 0.
			if(d == null) {
				setMeasuredDimension(0, 0);
			} else {
				// Get the size of the imageView constraint
				float widthSize = (float)MeasureSpec.getSize(widthMeasureSpec);
			    float heightSize = (float)MeasureSpec.getSize(heightMeasureSpec);

			    // Scale by the larger of the width and height ratios
			    float scaleFactor = widthSize / d.getIntrinsicWidth() > heightSize / d.getIntrinsicHeight() ? 
									  widthSize / d.getIntrinsicWidth()
									 : heightSize / d.getIntrinsicHeight();
				int newWidth = Math.round(d.getIntrinsicWidth() * scaleFactor);
				int newHeight = Math.round(d.getIntrinsicHeight() * scaleFactor);
				setMeasuredDimension(newWidth, newHeight);
			}
		}
		catch (Exception e)
		{
			// On any exception the view falls back to plain ImageView measuring, and isScalable
			// stays false from then on.
			isScalable = false;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
