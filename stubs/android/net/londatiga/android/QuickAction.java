// Stand-in for the quick-action menu library's QuickAction (net.londatiga.android), which is not
// served by any package repository: a small popup list shown under an anchor view. Each row is a
// plain TextView child of the popup's content LinearLayout; a click calls the listener with the
// row's position and action id, then dismisses unless the item is sticky.
package net.londatiga.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private Context context;
	private PopupWindow window;
	private LinearLayout rows;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		rows = new LinearLayout(context);
		rows.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		rows.setBackgroundColor(0xFF333333);
		window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xFF333333));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionItem item) {
		final int pos = items.size();
		final ActionItem action = item;
		items.add(item);

		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(0xFFFFFFFF);
		row.setPadding(16, 16, 16, 16);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		rows.addView(row);
	}

	public ActionItem getActionItem(int index) {
		return items.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	private void dismiss() {
		window.dismiss();
	}
}
