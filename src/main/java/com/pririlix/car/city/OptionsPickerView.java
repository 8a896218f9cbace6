/*
 * The Builder gathers the title, colours, text size and the outside-touch behaviour, and build
 * passes it to the private constructor. The constructor inflates the panel, styles the three
 * wheels, chains their listeners and wraps the panel in a full-width dialog at the bottom of the
 * screen. setPicker must supply the three nested lists before show. The picker keeps the second-
 * and third-level lists, so a change on wheel 1 reloads wheels 2 and 3, and a change on wheel 2
 * reloads wheel 3. Both buttons close the panel with a slide-out animation; only the submit button
 * also reports the positions.
 */
package com.pririlix.car.city;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.utils.PickerViewAnimateUtil;

import java.util.List;

/**
 * 条件选择器: three linked wheels (as province, city, district) in a panel that slides up from
 * the bottom. Turning the first wheel loads the second with that item's list, and the second the
 * third; 确定 hands the three positions to OnOptionsSelectListener.
 */
public class OptionsPickerView implements View.OnClickListener {

    /**
     * Gets the three positions as indexes into the lists given to setPicker, with the submit view
     * as v.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * Defaults are light-grey dividers, black centre text and buttons, 18 sp text, and closing on
     * an outside touch.
     */
    public static class Builder {
        private Context context;
        private OnOptionsSelectListener listener;
        private String titleText;
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private int submitColor = Color.BLACK;
        private int cancelColor = Color.BLACK;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * In sp.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * Whether a touch outside the panel closes it.
         */
        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        /**
         * Each call builds a new picker with its own dialog and inflated panel.
         */
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    /**
     * A list as the items of a wheel.
     */
    private static class ListWheelAdapter implements WheelAdapter<Object> {
        private List<?> items;

        ListWheelAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            // The count drives WheelView's draw loop and the clamp in middleItem.
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public int indexOf(Object o) {
            // -1 when the object isn't among the items.
            return items.indexOf(o);
        }
    }

    private Context context;
    private OnOptionsSelectListener listener;
    private Dialog dialog;
    private View content;
    private WheelView wheel1, wheel2, wheel3;
    /**
     * Kept so the wheel listeners can load the lower wheels after setPicker has returned.
     */
    private List<? extends List<?>> options2Items;
    private List<? extends List<? extends List<?>>> options3Items;

    private OptionsPickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        content = LayoutInflater.from(context).inflate(R.layout.pickerview_options, null);
        ((TextView) content.findViewById(R.id.picker_title)).setText(builder.titleText);
        TextView submit = (TextView) content.findViewById(R.id.picker_submit);
        submit.setTextColor(builder.submitColor);
        submit.setOnClickListener(this);
        TextView cancel = (TextView) content.findViewById(R.id.picker_cancel);
        cancel.setTextColor(builder.cancelColor);
        cancel.setOnClickListener(this);
        wheel1 = (WheelView) content.findViewById(R.id.options1);
        wheel2 = (WheelView) content.findViewById(R.id.options2);
        wheel3 = (WheelView) content.findViewById(R.id.options3);
        // One style for all three wheels; setTextSize also changes each wheel's row height and so
        // its measured height.
        for (WheelView wheel : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheel.setTextSize(builder.contentTextSize);
            wheel.setTextColorCenter(builder.textColorCenter);
            wheel.setDividerColor(builder.dividerColor);
        }
        // Picking on wheel 1 reloads wheel 2, which resets it to item 0, and through setOptions2
        // reloads wheel 3 as well.
        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setOptions2(index);
            }
        });
        // Wheel 3's list depends on both upper positions, so wheel 1's current item is read here.
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                setOptions3(wheel1.getCurrentItem(), index);
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Window window = dialog.getWindow();
        // Bottom gravity with a full-width, wrap-height layout turns the dialog into a sheet along
        // the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * options2Items.get(i) lists the second-level items under item i of options1Items, and
     * options3Items.get(i).get(j) the third-level ones under its item j.
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        // Must run before show and before any wheel is touched; WheelView.onDraw and the listeners
        // use these lists and the adapters set here.
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wheel1.setAdapter(new ListWheelAdapter(options1Items));
        // Starts every wheel at item 0, for example the first province, its first city and that
        // city's first district.
        setOptions2(0);
    }

    private void setOptions2(int option1) {
        // setAdapter resets wheel 2 to item 0, so the third list is loaded for (option1, 0);
        // options2Items.get(option1) needs at least one item, or the get(0) in setOptions3 throws.
        wheel2.setAdapter(new ListWheelAdapter(options2Items.get(option1)));
        setOptions3(option1, 0);
    }

    private void setOptions3(int option1, int option2) {
        // Needs options3Items to match options2Items in shape: one inner list for each
        // second-level item.
        wheel3.setAdapter(new ListWheelAdapter(options3Items.get(option1).get(option2)));
    }

    public void show() {
        dialog.show();
        content.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /**
     * Slides the panel out, then closes it.
     */
    private void dismiss() {
        Animation out = AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        // Fill-after holds the panel at its slid-out position until the delayed dismiss, so it
        // doesn't snap back for a frame.
        out.setFillAfter(true);
        content.startAnimation(out);
        // Waiting the animation's duration lets the slide-out finish before the dialog goes; an
        // immediate dismiss would cut it off.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, out.getDuration());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_submit) {
            // Positions are read now; a row still being dragged counts at its old position,
            // because WheelView changes currentItem only when the finger is lifted.
            listener.onOptionsSelect(wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), v);
        }
        // Runs for both buttons, so cancel just closes.
        dismiss();
    }
}
