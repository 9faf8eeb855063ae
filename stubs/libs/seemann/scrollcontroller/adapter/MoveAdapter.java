// Stands in for scrollcontroller's MoveAdapter: 72dp wide text cells, from maps holding "text".
package seemann.scrollcontroller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoveAdapter extends BaseAdapter {

    private final Context context;
    private final int textSize;
    private final int textColor;
    private final List<Map> items = new ArrayList<>();

    public MoveAdapter(Context context, int textSize, String textColor) {
        this.context = context;
        this.textSize = textSize;
        this.textColor = Color.parseColor(textColor);
    }

    public void addObject(Map item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = new TextView(context);
        cell.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (72 * context.getResources().getDisplayMetrics().density + 0.5f),
                ViewGroup.LayoutParams.MATCH_PARENT));
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(textSize);
        cell.setTextColor(textColor);
        cell.setText(String.valueOf(items.get(position).get("text")));
        return cell;
    }
}
