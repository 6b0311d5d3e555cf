/*
 * Checks each edit to a numeric text field by building the text that would result and parsing it.
 * The edit is kept if that value lies in [min, max] (the bounds may be given in either order), or
 * if it is a whole-number prefix that more digits could bring into range. Otherwise a toast shows
 * the range and the edit is dropped. The filter also turns a leading "." into "0." and caps the
 * number of digits after the point at decimalLimit. Any parse failure drops the edit without a
 * toast.
 */
package com.belvolix.health.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.belvolix.health.R;
import com.belvolix.health.common.Constants;

/**
 * 输入范围限制和小数位控制，并实现Toast提示消息
 * 
 */
public class InputFilterMinMax implements InputFilter {

	private float min;
	private float max;

	private int decimalLimit;

	private Context context;

	public InputFilterMinMax(Context context, float min, float max,
			int decimallimit) {
		this.context = context;
		this.min = min;
		this.max = max;
		this.decimalLimit = decimallimit;
	}

	/**
	 * decimalLimit stays 0 here, so in text such as "5." an insertion after the point is refused,
	 * because the tail length 1 equals 0 + 1.
	 */
	public InputFilterMinMax(Context context, String min, String max) {
		this.context = context;
		this.min = Float.valueOf(min);
		this.max = Float.valueOf(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// 当dest为""，输入小数点'.'操作
			if (source.equals(".") && dest.toString().length() == 0) {
				// This return skips the range check, so "0." is kept whatever min is.
				return "0.";
			}

			// 当dest已经有小数点'.'，限制小数位数
			if (dest.toString().contains(".")) {
				int index = dest.toString().indexOf(".");
				// mlength counts the point plus the digits after it; for "12.34", index is 2 and
				// mlength is 3, so with decimalLimit 2 any insertion after the point is refused.
				int mlength = dest.toString().substring(index).length();
				Log.d("CharSequence", "source=" + source + ",start=" + start + ",end="
						+ end + ",dest=" + dest.toString() + ",dstart=" + dstart
						+ ",dend=" + dend);
				Log.d("CharSequence", "index=" + index);
				Log.d("CharSequence", "mlength=" + mlength);
				if (dstart > index) {
					if (mlength == decimalLimit + 1) {
						return "";
					}
				}
			}
			Log.d("CharSequence", "input1=" + dest.toString() + source.toString());
			// The candidate is dest with dstart..dend replaced by source. Text that does not parse,
			// such as "-" alone, throws and ends up rejected.
			String candidate = dest.toString().substring(0, dstart)
					+ source.toString() + dest.toString().substring(dend);
			float input1 = Float.valueOf(candidate);
			Log.d("CharSequence", "value=" + candidate);
			Log.d("CharSequence", "input2=" + input1);
			// Returning null keeps the typed text, while "" drops it. A whole-number prefix below
			// the minimum is kept while more digits can still bring it into range.
			if (isInRange(min, max, input1)
					|| (!candidate.contains(".") && canReachRange(min, max, input1))) {
				return null;
			}
			Log.d("CharSequence", "isInRange=" + input1);
			// 出错時消息提示
			Constants.showToast(
					context.getString(R.string.rangenotify) + min + "-" + max
							+ "!", Toast.LENGTH_SHORT);
			// The toast fires for every out-of-range keystroke; returning "" discards the typed
			// text.
			return "";
		} catch (Exception nfe) {

		}
		// A deletion has an empty source, so returning "" still lets it happen; clearing the field
		// parses "" and ends here.
		return "";
	}

	/**
	 * 检查值是否在区间内
	 */
	private boolean isInRange(float a, float b, float c) {
		// Inclusive at both ends, whichever bound is larger.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}

	/**
	 * 检查值是否还能通过继续输入数字进入区间
	 */
	private boolean canReachRange(float a, float b, float c) {
		float lo = Math.min(a, b);
		float hi = Math.max(a, b);
		// Appending digits to a non-negative number only makes it larger, so a negative value, or
		// one already at or above the lower bound, cannot reach the range this way.
		if (c < 0 || c >= lo) {
			return false;
		}
		float low = c;
		float high = c;
		// Each round appends one digit: low appends 0 and high appends 9. With range 30–200 and
		// input 2, round one gives 20–29 (too low) and round two gives 200–299, which overlaps, so
		// the answer is true.
		while (low <= hi) {
			low = low * 10;
			high = high * 10 + 9;
			if (high >= lo && low <= hi) {
				return true;
			}
		}
		return false;
	}
}
