/*
 * A TextView subclass whose three constructors each replace the typeface with a font file read
 * from the app's assets.
 */
package top.app.videoconverter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceUtil extends TextView {

	/**
	 * Kept for the asset lookup in setTypeface; each constructor assigns it before making that
	 * call.
	 */
	Context context;

	public TypefaceUtil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setTypeface();
	}

	public TypefaceUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setTypeface();
	}

	public TypefaceUtil(Context context) {
		super(context);
		this.context = context;
		setTypeface();
	}

	private void setTypeface() {
		this.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"font/HelveticaNeueLTStd-Lt.otf"));
	}

}
