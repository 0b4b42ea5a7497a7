/*
 * Builds and shows a three-column picker for an order time within roughly the next six hours, with
 * columns for day, hour and five-minute mark. showDialogDate fills the lists from the current
 * clock, picks a default minute and hands the lists to OptionsDialogDate. On confirm, the listener
 * turns the three chosen indices back into epoch milliseconds for the caller's TimeSelectListener.
 * Hours for the first and second day are kept in separate lists, and the second list fills only
 * when the window crosses midnight.
 */
package com.telrotro.www.util;

import android.app.Activity;
import android.content.Context;

import com.bigkoo.pickerview.MyDate;
import com.bigkoo.pickerview.OptionsDialogDate;
import com.telrotro.www.R;

import java.util.ArrayList;
import java.util.Calendar;

public class OrderTimeSelectDialog {

    /**
     * Day column: index 0 is today (or tomorrow, after 23:40), and index 1, when present, is the
     * following day.
     */
    private ArrayList<MyDate> options1ItemsTime;
    private ArrayList<String> options2ItemsTime;
    private ArrayList<String> options2ItemsTimeTwo;
    private ArrayList<String> options3ItemsTime;

    /**
     * Created on first call and reused; the selection listener reads these fields at confirm time,
     * so they hold the lists of the most recent show.
     */
    private static OrderTimeSelectDialog mOrderTimeSelectDialog;

    public static OrderTimeSelectDialog getInstance() {
        if (mOrderTimeSelectDialog == null) {
            mOrderTimeSelectDialog = new OrderTimeSelectDialog();
        }
        return mOrderTimeSelectDialog;
    }

    public void showDialogDate(Context context, final TimeSelectListener timeSelectListener) {

        // Returns without showing when the Activity is finishing; other Context types go straight
        // on.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        options1ItemsTime = new ArrayList<MyDate>();
        options2ItemsTime = new ArrayList<String>();
        options2ItemsTimeTwo = new ArrayList<String>();
        options3ItemsTime = new ArrayList<String>();
        final OptionsDialogDate<MyDate> timeDialog = new OptionsDialogDate<MyDate>(context,
                R.style.prompt_progress_dialog_dimenabled);
        //获取当前的时间及分钟
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        options1ItemsTime.add(new MyDate(calendar.getTimeInMillis()));

        int endHour = 0;
        // Past minute 40 the first hour offered is the next one, and the window still spans six
        // hours: at 14:50 the hours are 15 to 20.
        if (minute > 40) {
            endHour = hours + 1 + 6;

        } else {
            endHour = hours + 6;

        }

        // An endHour of 24 or less keeps everything on today; for example, 18:10 gives 18 to 23.
        if (endHour <= 24) {
            if (minute > 40) {
                for (int i = hours + 1; i < endHour; i++) {
                    // Hours are zero-padded, and Integer.parseInt later reads "07" back as 7.
                    if (i < 10) {
                        options2ItemsTime.add("0" + i);
                    } else {
                        options2ItemsTime.add(String.valueOf(i));
                    }
                }


            } else {
                for (int i = hours; i < endHour; i++) {
                    if (i < 10) {
                        options2ItemsTime.add("0" + i);
                    } else {
                        options2ItemsTime.add(String.valueOf(i));
                    }
                }

            }
        } else {

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            options1ItemsTime.add(new MyDate(calendar.getTimeInMillis()));

            if (minute > 40) {

                for (int i = hours + 1; i < 24; i++) {
                    if (i < 10) {
                        options2ItemsTime.add("0" + i);
                    } else {
                        options2ItemsTime.add(String.valueOf(i));
                    }
                }

            } else {
                for (int i = hours; i < 24; i++) {
                    if (i < 10) {
                        options2ItemsTime.add("0" + i);
                    } else {
                        options2ItemsTime.add(String.valueOf(i));
                    }
                }
            }

            // Tomorrow gets the hours still missing from six, counting from 00: at 20:10 today
            // offers 20 to 23, so tomorrow offers 00 and 01.
            for (int i = 0; i < (6 - options2ItemsTime.size()); i++) {
                options2ItemsTimeTwo.add("0" + i);
            }

            // From 23:41 today has no hour left, so the window starts with tomorrow.
            if (options2ItemsTime.isEmpty()) {
                options1ItemsTime.remove(0);
                options2ItemsTime = options2ItemsTimeTwo;
                options2ItemsTimeTwo = new ArrayList<String>();
            }

        }


        // Index of the first five-minute mark at or after the current minute, rounding up: minute
        // 12 gives 3 (15), and minute 15 also gives 3.
        int fiveStart = 0;

        if (minute % 5 == 0) {

            fiveStart = minute / 5;
        } else {

            fiveStart = minute / 5 + 1;
        }


        options3ItemsTime.add("00");
        options3ItemsTime.add("05");
        options3ItemsTime.add("10");
        options3ItemsTime.add("15");
        options3ItemsTime.add("20");
        options3ItemsTime.add("25");
        options3ItemsTime.add("30");
        options3ItemsTime.add("35");
        options3ItemsTime.add("40");
        options3ItemsTime.add("45");
        options3ItemsTime.add("50");
        options3ItemsTime.add("55");

        // The default sits three marks (15 minutes) past that, so minute 12 gives index 6 (30).
        // After minute 40 the hour column already starts an hour later, so the index wraps to the
        // matching early mark: minute 52 gives 2 (10).
        int selectTime = fiveStart + 3;

        if (minute > 55) {
            selectTime = 3;
        } else if (minute > 50) {
            selectTime = 2;
        } else if (minute > 45) {
            selectTime = 1;
        } else if (minute > 40) {
            selectTime = 0;
        } else if (selectTime == 12) {
            selectTime = 11;
        }


        // 三级联动效果
        timeDialog.setPicker(options1ItemsTime, options2ItemsTime, options2ItemsTimeTwo, options3ItemsTime, true);
        // 设置是否循环滚动
        timeDialog.setCyclic(false, false, false);
        timeDialog.setLabels(null, "点", "分");
        // Day and hour default to their first entries, so the default is the earliest hour offered
        // with the computed minute.
        timeDialog.setSelectOptions(0, 0, selectTime); // 设置默认选中的三级项目
        // 监听确定选择按钮
        timeDialog.setOnoptionsSelectListener(new OptionsDialogDate.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // 返回的分别是三个级别的选中位置
                MyDate myDate = options1ItemsTime.get(options1);
                Calendar mDate = Calendar.getInstance();
                mDate.setTimeInMillis(myDate.getTime());
                // Day index 0 takes its hour from the first list and any later day from the
                // second, matching how the lists were filled.
                if (options1 == 0) {
                    mDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(options2ItemsTime.get(option2)));
                } else {
                    mDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(options2ItemsTimeTwo.get(option2)));
                }

                mDate.set(Calendar.MINUTE, Integer.parseInt(options3ItemsTime.get(options3)));
                // Seconds are cleared; milliseconds stay those of the stored timestamp.
                mDate.set(Calendar.SECOND, 0);

                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(mDate.getTimeInMillis());
                }

            }
        });

        timeDialog.show();
    }


    public interface TimeSelectListener {
        void onTimeSelect(long timeMillis);
    }

}
