// Stand-in for Android-PickerView (com.bigkoo.pickerview), which the registry doesn't serve: the
// settings that TimePickerBuilder and OptionsPickerBuilder collect and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;

    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public View.OnClickListener cancelListener;
    /** Fork member: told the submit button when it is pressed. */
    public View.OnClickListener clickSubmitListener;

    /** year, month, day, hours, minutes, seconds */
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public boolean centerLabel = true;
    public boolean cyclic;

    public boolean dialog;
    public ViewGroup decorView;
    public boolean outSideCancelable = true;
    public int outSideColor = 0x60000000;

    public String cancelText = "取消";
    public String submitText = "确定";
    public String titleText = "";
    /** sp */
    public int titleSize = 18;

    /** sp */
    public int contentTextSize = 18;
    /** px, 0 for the same size as the other items (fork member) */
    public int selectTextSize;
    public int itemsVisibleCount = 7;
    public float lineSpacingMultiplier = 1.6f;
    public boolean alphaGradient;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public int dividerColor = 0xFFD5D5D5;
    public boolean centerBold;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
