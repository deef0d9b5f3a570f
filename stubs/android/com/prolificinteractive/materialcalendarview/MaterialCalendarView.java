// Stand-in for MaterialCalendarView 2.x: a month of days to pick one from (views built in code), with a maximum date and day decorators.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    private static final int SELECTION_COLOR = Color.parseColor("#2E7D32");
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final TextView[] cells = new TextView[42];
    private final LocalDate[] cellDates = new LocalDate[42];
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private State state = new State(null);
    private CalendarDay selectedDate;
    private YearMonth month = YearMonth.now();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // Layout attributes are not read here; the library styles itself from its mcv_ attributes.
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = cell(header, "\u2039", 1f);
        title = cell(header, "", 5f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        next = cell(header, "\u203A", 1f);
        previous.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        next.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        addView(header);
        LinearLayout weekdays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = cell(weekdays, DayOfWeek.SUNDAY.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()), 1f);
            name.setTextColor(Color.GRAY);
        }
        addView(weekdays);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                cells[index] = cell(week, "", 1f);
                cells[index].setOnClickListener(v -> {
                    if (cellDates[index] != null) setSelectedDate(cellDates[index]);
                });
            }
            addView(week);
        }
        refresh();
    }

    private TextView cell(LinearLayout row, String text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        row.addView(view, new LinearLayout.LayoutParams(0, height, weight));
        return view;
    }

    /** The picked day, or null when none is picked. */
    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /** Picks this day and shows its month. */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null) month = YearMonth.from(day.getDate());
        refresh();
    }

    public void setSelectedDate(LocalDate date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public State state() {
        return state;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        refresh();
    }

    private void showMonth(YearMonth shown) {
        month = shown;
        refresh();
    }

    private void refresh() {
        title.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        LocalDate max = state.maximumDate == null ? null : state.maximumDate.getDate();
        boolean nextOpen = max == null || !month.plusMonths(1).atDay(1).isAfter(max);
        next.setEnabled(nextOpen);
        next.setTextColor(nextOpen ? Color.BLACK : Color.LTGRAY);
        LocalDate first = month.atDay(1);
        // Counts back to the Sunday that starts the first row: a month starting on Sunday gives 7
        // % 7 = 0, one starting on Monday gives 1. Weeks always start on Sunday here, while the
        // library takes its first day from the locale unless firstDayOfWeek is set.
        int offset = first.getDayOfWeek().getValue() % 7;
        for (int i = 0; i < cells.length; i++) {
            LocalDate date = first.plusDays(i - offset);
            TextView view = cells[i];
            if (!YearMonth.from(date).equals(month)) {
                cellDates[i] = null;
                view.setText("");
                view.setEnabled(false);
                view.setBackground(null);
                continue;
            }
            CalendarDay day = CalendarDay.from(date);
            boolean enabled = max == null || !date.isAfter(max);
            boolean selected = day.equals(selectedDate);
            cellDates[i] = enabled ? date : null;
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            SpannableString text = new SpannableString(String.valueOf(date.getDayOfMonth()));
            for (Object span : facade.getSpans()) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            view.setEnabled(enabled);
            view.setTextColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
            Drawable background = facade.getBackground();
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable();
            }
            if (selected) {
                Drawable mark = new SelectionMark();
                background = background == null ? mark : new LayerDrawable(new Drawable[] {background, mark});
            }
            view.setBackground(background);
        }
    }

    /** The calendar's settings; edit() gives a builder whose commit() applies new ones. */
    public class State {
        private final CalendarDay maximumDate;

        private State(CalendarDay maximumDate) {
            this.maximumDate = maximumDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(maximumDate);
        }
    }

    public class StateBuilder {
        private CalendarDay maximumDate;

        private StateBuilder(CalendarDay maximumDate) {
            this.maximumDate = maximumDate;
        }

        /** Days after this one can't be picked, and months after its month can't be shown. */
        public StateBuilder setMaximumDate(LocalDate date) {
            maximumDate = CalendarDay.from(date);
            return this;
        }

        public void commit() {
            state = new State(maximumDate);
            if (maximumDate != null && month.atDay(1).isAfter(maximumDate.getDate())) {
                month = YearMonth.from(maximumDate.getDate());
            }
            refresh();
        }
    }

    /** A filled circle centred in the day, marking the picked one. */
    private static final class SelectionMark extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SelectionMark() {
            paint.setColor(SELECTION_COLOR);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
