// Stand-in for the pickerview fork's OptionsDialogDate: a dialog with three wheels (platform
// NumberPickers). The second wheel lists the first of its two lists for the first entry of the
// first wheel and the second list otherwise; an entry whose list is empty is not offered, so
// the reported second index is always valid. "确定" reports the three indexes, "取消" closes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialogDate<T> extends Dialog {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel1, wheel2, wheel3;
    private final TextView label1, label2, label3;
    private final List<Integer> offered1 = new ArrayList<Integer>();
    private ArrayList<String> items2, items2Second;
    private OnOptionsSelectListener listener;

    public OptionsDialogDate(Context context, int themeResId) {
        super(context, themeResId);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheel3 = new NumberPicker(context);
        label1 = new TextView(context);
        label2 = new TextView(context);
        label3 = new TextView(context);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(wheel2, list2(), 0);
            }
        });
        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(wheel1);
        wheels.addView(label1);
        wheels.addView(wheel2);
        wheels.addView(label2);
        wheels.addView(wheel3);
        wheels.addView(label3);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(TimePickerViewDialog.button(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        buttons.addView(TimePickerViewDialog.button(context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionsSelect(offered1.get(wheel1.getValue()), wheel2.getValue(), wheel3.getValue());
                }
                dismiss();
            }
        }));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(buttons);
        root.addView(wheels);
        setContentView(root);
    }

    /** With linkage the second wheel follows the first; without it, it always lists options2. */
    public void setPicker(ArrayList<T> options1, ArrayList<String> options2, ArrayList<String> options2Second,
            ArrayList<String> options3, boolean linkage) {
        items2 = options2;
        items2Second = linkage ? options2Second : options2;
        offered1.clear();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < options1.size(); i++) {
            if (!(i == 0 ? items2 : items2Second).isEmpty()) {
                offered1.add(i);
                names.add(String.valueOf(options1.get(i)));
            }
        }
        fill(wheel1, names, 0);
        fill(wheel2, list2(), 0);
        fill(wheel3, options3, 0);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheel1.setWrapSelectorWheel(cyclic1);
        wheel2.setWrapSelectorWheel(cyclic2);
        wheel3.setWrapSelectorWheel(cyclic3);
    }

    /** A null label shows none. */
    public void setLabels(String label1, String label2, String label3) {
        this.label1.setText(label1);
        this.label2.setText(label2);
        this.label3.setText(label3);
    }

    /** Indexes into the lists given to setPicker; one that is not offered selects the first offered. */
    public void setSelectOptions(int options1, int option2, int options3) {
        wheel1.setValue(Math.max(0, offered1.indexOf(options1)));
        fill(wheel2, list2(), option2);
        wheel3.setValue(options3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    private List<String> list2() {
        return offered1.get(wheel1.getValue()) == 0 ? items2 : items2Second;
    }

    private static void fill(NumberPicker wheel, List<String> items, int selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setValue(Math.min(selected, items.size() - 1));
    }
}
