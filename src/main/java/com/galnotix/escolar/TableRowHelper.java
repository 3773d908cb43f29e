/*
 * Appends one row to a TableLayout, with one padded text cell per value, in the order given.
 */
package com.galnotix.escolar;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TableRowHelper {
    /**
     * With no values, an empty row is still added.
     */
    public static void addRow(Context context, TableLayout tableLayout, String... values) {
        TableRow tableRow = new TableRow(context);

        for (String value : values) {
            TextView textView = new TextView(context);
            textView.setText(value);
            textView.setPadding(10, 10, 10, 10);
            // Every cell gets weight 1, so cells share the row's spare width equally.
            textView.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT,
                    1.0f));
            tableRow.addView(textView);
        }

        tableLayout.addView(tableRow);
    }
}
