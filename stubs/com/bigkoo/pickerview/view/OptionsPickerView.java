// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: a picker
// of up to three option wheels. setPicker links them (the second wheel lists options2Items[first],
// the third options3Items[first][second]); setNPicker lets them turn on their own. An item shows
// IPickerViewData.getPickerViewText() when it has one, else toString().
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView[] wheels = new WheelView[3];
    private final int[] selected = new int[3];
    private boolean linked;
    private List<? extends T> items1;
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;
    private List<? extends T> plain2;
    private List<? extends T> plain3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            final int wheel = i;
            wheels[i] = newWheel();
            wheels[i].setOnItemSelectedListener(index -> {
                selected[wheel] = index;
                if (linked) {
                    // Turning a wheel here always sends the later wheels back to their first item.
                    // The library does that only after setRestoreItem(true); otherwise it keeps
                    // their index, clamped to the new list.
                    for (int j = wheel + 1; j < 3; j++) selected[j] = 0;
                    fill(wheel + 1);
                }
                if (options.optionsSelectChangeListener != null) {
                    options.optionsSelectChangeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
                }
            });
        }
    }

    /** Linked wheels; options2Items and options3Items may be null for fewer wheels. */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        linked = true;
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(0);
    }

    /** Independent wheels; a null list has no wheel. */
    public void setNPicker(List<? extends T> options1Items, List<? extends T> options2Items, List<? extends T> options3Items) {
        linked = false;
        items1 = options1Items;
        plain2 = options2Items;
        plain3 = options3Items;
        fill(0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        fill(0);
    }

    /** Fills the wheels from the given one on, keeping each selection within its list. */
    private void fill(int from) {
        for (int i = from; i < 3; i++) {
            List<?> list = listFor(i);
            wheels[i].setVisibility(list == null ? View.GONE : View.VISIBLE);
            if (list == null) list = Collections.emptyList();
            selected[i] = list.isEmpty() ? 0 : Math.max(0, Math.min(selected[i], list.size() - 1));
            List<String> texts = new ArrayList<>();
            for (Object item : list) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
            wheels[i].setItems(texts, selected[i]);
        }
    }

    private List<?> listFor(int wheel) {
        if (wheel == 0) return items1;
        if (!linked) return wheel == 1 ? plain2 : plain3;
        if (wheel == 1) {
            if (items2 == null) return null;
            return selected[0] < items2.size() ? items2.get(selected[0]) : Collections.emptyList();
        }
        if (items3 == null) return null;
        if (selected[0] >= items3.size()) return Collections.emptyList();
        List<? extends List<? extends T>> level = items3.get(selected[0]);
        return level != null && selected[1] < level.size() ? level.get(selected[1]) : Collections.emptyList();
    }

    @Override
    protected void returnData(View clickView) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(selected[0], selected[1], selected[2], clickView);
        }
    }
}
