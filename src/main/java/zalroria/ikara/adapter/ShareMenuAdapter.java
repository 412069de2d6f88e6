/*
 * Provides a fixed three-entry share menu (Facebook, copy link, mail, in that order), rendered as
 * title-and-icon rows with the same row layout the player menu uses. Item ids are the entries'
 * Codes constants, so the click handler can act on the id.
 */
package zalroria.ikara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import zalroria.ikara.Codes;
import zalroria.ikara.v2.R;

public final class ShareMenuAdapter extends BaseAdapter {
	private ArrayList<Codes> items = new ArrayList<Codes>();
	private LayoutInflater inflater;

	public ShareMenuAdapter(Context context) {
		Codes shareFacebook = new Codes(Codes.SHARE_FACEBOOK, context.getResources().getString(R.string.shareFacebook), R.drawable.sharefacebook);
		Codes copyLink = new Codes(Codes.COPY_LINK, context.getResources().getString(R.string.copyLink), R.drawable.copy_icon);
		Codes shareMail = new Codes(Codes.SHARE_MAIL, context.getResources().getString(R.string.shareMail), R.drawable.sharemail);
		items.add(shareFacebook);
		items.add(copyLink);
		items.add(shareMail);
		// Kept for getView, which inflates a row only when none is offered for reuse. On reuse,
		// only the title and icon are rewritten.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's Codes constant rather than its position.
		return items.get(position).code;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.context_dialog_row, null);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		final Codes item = items.get(position);
		title.setText(item.label);
		// iconResId holds a drawable resource id.
		icon.setImageResource(item.iconResId);
		return convertView;
	}
}
