// Stand-in for the pickerview fork's TimePickerView: only the picker type the app names.
package com.bigkoo.pickerview;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }
}
