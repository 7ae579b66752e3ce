/*
 * Stand-in for Android-wheel's ArrayWheelAdapter, in the form the app calls it:
 * new ArrayWheelAdapter(Context, List). A Map item shows its "name", anything else its toString().
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ArrayWheelAdapter implements WheelViewAdapter {
    private final List<?> items;

    public ArrayWheelAdapter(Context context, List<?> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        Object item = items.get(index);
        return String.valueOf(item instanceof Map ? ((Map<?, ?>) item).get("name") : item);
    }
}
