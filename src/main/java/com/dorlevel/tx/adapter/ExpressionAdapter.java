/*
 * Each cell is a centred TextView whose top drawable is looked up by the item name among this
 * app's drawables. Only the delete key also gets the text "删除".
 */
package com.dorlevel.tx.adapter;

import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One page of the emoticon panel: a cell per drawable name (ee_N), and the delete key
 * ("delete_expression").
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		String name = getItem(position);
		cell.setText("delete_expression".equals(name) ? "删除" : "");
		// getIdentifier returns 0 for a name with no matching drawable, which leaves the cell
		// without an image.
		cell.setCompoundDrawablesWithIntrinsicBounds(0,
				getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName()), 0, 0);
		return cell;
	}
}
