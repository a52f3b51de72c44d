// Stand-in for the AppLovin SDK's mediation debugger list adapter (not served here): the mediated networks, set
// once loaded (which tells its observers), and a listener for taps on them.
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediationAdapter extends BaseAdapter {
    public interface Listener {
    }

    public final AtomicBoolean loaded = new AtomicBoolean();
    public final List<String> networks = new ArrayList<>();
    public Listener listener;

    public void setNetworks(List<String> names) {
        networks.clear();
        networks.addAll(names);
        loaded.set(true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return networks.size();
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(networks.get(position));
        return view;
    }
}
