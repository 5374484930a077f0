/*
 * Stand-in for the WheelPicker widget: it holds its data and the selected position, shows the
 * selected item as text, and a tap moves the selection to the next item and tells the listener (the
 * widget's scroll, which the stand-in does not draw). Not the library's code.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends TextView {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}

	private List<?> data = new ArrayList<>();
	private int selectedItemPosition;
	private OnItemSelectedListener listener;

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setOnClickListener(view -> {
			if (!data.isEmpty()) {
				setSelectedItemPosition((selectedItemPosition + 1) % data.size());
				if (listener != null) {
					listener.onItemSelected(this, data.get(selectedItemPosition), selectedItemPosition);
				}
			}
		});
	}

	public void setData(List<?> data) {
		this.data = data;
		setSelectedItemPosition(0);
	}

	public void setSelectedItemPosition(int position) {
		selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
		setText(data.isEmpty() ? "" : String.valueOf(data.get(selectedItemPosition)));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setItemTextSize(int size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setSelectedItemTextColor(int color) {
		setTextColor(color);
	}

	/** The curtain, curve and spacing belong to the wheel's drawing, which the stand-in does not do. */
	public void setAtmospheric(boolean atmospheric) {
	}

	public void setCurved(boolean curved) {
	}

	public void setItemSpace(int space) {
	}
}
