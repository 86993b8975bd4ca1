/*
 * Draws the letters A to Z in equal vertical bands and turns a touch into a jump of an attached
 * ListView. The paint is set up once from a dimension resource and the app's font colour; until
 * setListView runs, touches go to View's default handling.
 */
package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * The A-Z index beside a list. Touching a letter scrolls the list to the first row of that
 * letter, which the list's adapter (a SectionIndexer) finds from the letter's char code.
 */
public class LexiconTableSidebar extends View {

    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ListView listView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LexiconTableSidebar(Context context) {
        super(context);
        init();
    }

    public LexiconTableSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.lexicon_sidebar_text_size));
        paint.setColor(new AppConfig().getFontColor());
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the band's bottom, raised by half the spare height: a 520 px
            // view gives 20 px bands, and with 16 px text the first baseline is 20 - 2 = 18.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, letterHeight * (i + 1) - (letterHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return super.onTouchEvent(event);
        }
        // E.g. y 130 on a 520 px view gives 6.5, truncated to 6, letter G; the clamp keeps drags
        // past either edge on A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // The letter char passes as its int code; an adapter that is no SectionIndexer throws
        // ClassCastException.
        int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(LETTERS[index]);
        if (position >= 0) {
            listView.setSelection(position);
        }
        return true;
    }
}
