/*
 * Lays out one month as a 6 by 7 grid of FlagSet cells, using Android's MonthDisplayHelper for the
 * day numbers and for which cells fall inside the shown month. The constructor starts at the
 * current month, and nextMonth, previousMonth and resetToToday move or replace the helper before
 * calling buildCells. Each cell gets its day, a month number corrected for spill-over days,
 * whether it lies in the shown month and whether it sits in column 0, and today's cell is
 * highlighted.
 */
package com.valletro.android;

import android.util.MonthDisplayHelper;

import com.valletro.android.model.FlagSet;

import java.util.Calendar;

public class MonthGridModel {

    private Calendar calendar = null;

    /**
     * Six rows of seven columns; buildCells replaces the entries of this same array, so an array
     * obtained from getCells shows the new month after any navigation call.
     */
    private FlagSet[][] cells = new FlagSet[6][7];
    MonthDisplayHelper helper;

    public MonthGridModel() {
        super();
        initCalendar();
    }

    private void initCalendar() {
        calendar = Calendar.getInstance();
        helper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        buildCells();
    }

    private void buildCells() {
        class DayCell {
            public int day;
            public int month;
            public boolean inMonth;

            public DayCell(int day, int month) {
                this(day, month, false);
            }

            public DayCell(int day, int month, boolean inMonth) {
                this.day = day;
                this.month = month;
                this.inMonth = inMonth;
            }
        }
        DayCell[][] dayCells = new DayCell[6][7];

        int currentMonth = helper.getMonth();
        for (int row = 0; row < dayCells.length; row++) {
            int[] digits = helper.getDigitsForRow(row);
            for (int col = 0; col < digits.length; col++) {
                if (helper.isWithinCurrentMonth(row, col)) {
                    dayCells[row][col] = new DayCell(digits[col], currentMonth, true);
                } else {
                    // Spill-over day from a neighbouring month; it starts with the shown month's
                    // number and is corrected further down.
                    dayCells[row][col] = new DayCell(digits[col], currentMonth);
                }
            }
        }

        Calendar today = Calendar.getInstance();
        // Stays 0 unless the helper shows the current year and month; day numbers start at 1, so 0
        // matches no cell and nothing is highlighted.
        int todaysDate = 0;
        if (helper.getYear() == today.get(Calendar.YEAR) && helper
                .getMonth() == today.get(Calendar.MONTH)) {
            todaysDate = today.get(Calendar.DATE);
        }
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (dayCells[i][j].inMonth) {
                    if (j == 0) {
                        cells[i][j] = new FlagSet(dayCells[i][j].day, dayCells[i][j].month, true, true);
                    } else {
                        cells[i][j] = new FlagSet(dayCells[i][j].day, dayCells[i][j].month, true, false);
                    }
                } else {
                    // Days outside the shown month belong to the previous (high days) or next (low days) month
                    if (dayCells[i][j].day > 15) {
                        dayCells[i][j].month--;
                    } else if (dayCells[i][j].day < 15) {
                        dayCells[i][j].month++;
                    }
                    if (j == 0) {
                        cells[i][j] = new FlagSet(dayCells[i][j].day, dayCells[i][j].month, false, true);
                    } else {
                        cells[i][j] = new FlagSet(dayCells[i][j].day, dayCells[i][j].month, false, false);
                    }
                }
                // The inMonth check keeps a spill-over cell with the same day number, such as the
                // next month's 3rd, from being highlighted.
                if (dayCells[i][j].day == todaysDate && dayCells[i][j].inMonth) {
                    cells[i][j].setHighlighted(true);
                }
            }
        }
    }

    public int getYear() {
        return helper.getYear();
    }

    public int getMonth() {
        return helper.getMonth();
    }

    public void nextMonth() {
        helper.nextMonth();
        buildCells();
    }

    public void previousMonth() {
        helper.previousMonth();
        buildCells();
    }

    public void resetToToday() {
        Calendar today = Calendar.getInstance();
        helper = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        buildCells();
    }

    public FlagSet[][] getCells() {
        return cells;
    }
}
