// Stand-in for the printer maker's SDK class com.android.print.sdk.Table, which can't be had: a
// small replacement written from its callers. The header and each row are split into cells on the
// regular expression and laid out to the column widths; a cell longer than its column goes on
// over the next lines of that column.
package com.android.print.sdk;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private final String mRegularExpression;
    private final int[] mColumnWidth;
    private final List<String> mRows = new ArrayList<>();
    private boolean mAlignRight = false;

    public Table(String column, String regularExpression, int[] columnWidth) {
        mRegularExpression = regularExpression;
        mColumnWidth = columnWidth;
        mRows.add(column);
    }

    public void setColumnAlignRight(boolean alignRight) {
        mAlignRight = alignRight;
    }

    public void addRow(String line) {
        mRows.add(line);
    }

    public String getTableText() {
        StringBuilder text = new StringBuilder();
        for (String row : mRows) {
            String[] cells = row.replace("\n", "").split(mRegularExpression, -1);
            int lines = 1;
            for (int i = 0; i < mColumnWidth.length && i < cells.length; i++) {
                lines = Math.max(lines, (cells[i].length() + mColumnWidth[i] - 1) / mColumnWidth[i]);
            }
            for (int line = 0; line < lines; line++) {
                for (int i = 0; i < mColumnWidth.length; i++) {
                    String cell = i < cells.length ? cells[i] : "";
                    int start = Math.min(line * mColumnWidth[i], cell.length());
                    String part = cell.substring(start, Math.min(start + mColumnWidth[i], cell.length()));
                    text.append(String.format("%" + (mAlignRight ? "" : "-") + mColumnWidth[i] + "s", part));
                }
                text.append('\n');
            }
        }
        return text.toString();
    }
}
