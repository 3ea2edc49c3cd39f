/*
 * Binds RankEntry items to row views for a ranking list. getView inflates the row layout only when
 * no recycled view is given. It caches the root's direct children by id in a ViewHolder stored as
 * the view's tag, then fills five text fields with the entry's rank, name, key, score and time.
 * When the activity's data has a selected id, the row whose key ends in that id gets the
 * highlighted background.
 */
package rank.net;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gh.jranking.RankActivity;

import resources.ResourceLookup;

import java.util.ArrayList;
import java.util.HashMap;

public final class RankAdapter extends ArrayAdapter<Object> {
	public final RankActivity activity;

	public RankAdapter(RankActivity context, int resource, ArrayList items, RankActivity owner) {
		super(context, resource, items);
		activity = owner;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        RankEntry entry = (RankEntry)this.getItem(position);
        final ViewHolder holder;
        if(convertView == null) {
            convertView = activity.inflater.inflate(ResourceLookup.getResource("gr_rankitem", "layout"), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // When selectedId is -1 or less, no background is set, so a recycled row keeps the one it
        // had.
        if(activity.data.selectedId > -1) {
            // the id is the last "_"-separated part of the key
            String id[] = entry.key.split("_");
            // For a key "ab_12", the last part is "12", so k is 12. A last part that isn't an int
            // throws NumberFormatException.
            int k = java.lang.Integer.parseInt(id[id.length - 1]);
            if(activity.data.selectedId == k) holder.root.setBackgroundResource(ResourceLookup.getResource("gr_fillrectroundme", "drawable"));
            else holder.root.setBackgroundResource(ResourceLookup.getResource("gr_fillrectround", "drawable"));
        }
        holder.getTextView(ResourceLookup.getId("gr_t_st0")).setText("" + entry.rank);
        holder.getTextView(ResourceLookup.getId("gr_t_st1")).setText("" + entry.name);
        holder.getTextView(ResourceLookup.getId("gr_t_st2")).setText("" + entry.key);
        holder.getTextView(ResourceLookup.getId("gr_t_st3")).setText("" + entry.score);
        holder.getTextView(ResourceLookup.getId("gr_t_st4")).setText("" + entry.time);

		return convertView;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public final void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	public final class ViewHolder {
        public final View itemView;
        public HashMap views = new HashMap();
        public ViewGroup root = null;

        public ViewHolder(View view) {
            this.itemView = view;
            views.clear();

            root = (ViewGroup) view.findViewById(ResourceLookup.getId("gr_appd_root"));
            // Only direct children of the root are indexed, so getTextView returns null for any id
            // not directly under gr_appd_root.
            for (int i = 0; i < root.getChildCount(); i++) {
                // view is reused as the loop variable, while itemView keeps the row view.
                view = root.getChildAt(i);
                views.put(view.getId(), view);
            }
        }

        @Override
        public final void finalize() throws Throwable {
            super.finalize();
            if(views != null) {
                views.clear();
            }
            views = null;
        }

        public final TextView getTextView(int id) {
            return (TextView)views.get(id);
        }
	}
}
