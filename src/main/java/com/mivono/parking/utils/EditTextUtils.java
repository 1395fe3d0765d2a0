/*
 * Clamps a numeric EditText to a range by attaching a TextWatcher that rewrites the text in place
 * and shows a Toast when a bound is hit.
 */
package com.mivono.parking.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class EditTextUtils {
    /**
     * EditText 只能输入区间小数规则
     *
     * @param edit
     * @param MAX_MARK：最大区间
     * @param MIN_MARK：最小区间
     */
    public static void setRegion(final Context context, final EditText edit, final double MIN_MARK, final double MAX_MARK) {
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checks run only once the change starts past the fourth character, so short
                // entries are never clamped here.
                if (start > 3) {
                    double number = Double.parseDouble(s.toString());
                    if (number > MAX_MARK) {
                        s = String.valueOf(MAX_MARK);
                        // setText fires this watcher again with the clamped value, which is in
                        // range, so it stops after one more pass; setSelection then moves the
                        // cursor to the end.
                        edit.setText(s);
                        Toast.makeText(context, "您输入的数值不能大于" + MAX_MARK, Toast.LENGTH_SHORT).show();
                    } else if (number < MIN_MARK) {
                        s = String.valueOf(MIN_MARK);
                        edit.setText(s);
                        Toast.makeText(context, "您输入的数值不能小于" + MIN_MARK, Toast.LENGTH_SHORT).show();
                    }
                    edit.setSelection(s.length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.equals("")) {
                    return;
                }
                // Unparsable text leaves number at 0, and only the upper bound is enforced here,
                // so such text is left alone in this callback.
                double number = 0;
                try {
                    number = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                }
                if (number > MAX_MARK) {
                    edit.setText(String.valueOf(MAX_MARK));
                    edit.setSelection(String.valueOf(MAX_MARK).length());
                    return;
                }
            }
        });
    }

}
